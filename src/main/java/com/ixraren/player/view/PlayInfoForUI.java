/*
 * Holds the playback state shared with UI code. The public fields hold the current info, package,
 * program, statuses and player, plus optional parent and spot records, and subclasses keep them
 * current. Listeners added through addListener receive status, inner-info, event, time-tick and
 * switch callbacks; Listener gives empty defaults so a UI piece overrides only the callbacks it
 * needs. Refresh and global config access are left to subclasses through the abstract methods, and
 * the accessors here read from mInfo, mPackage and mPackageStatus.
 */
package com.ixraren.player.view;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;

public abstract class PlayInfoForUI implements Dumpable {
	public WallpaperUIFactory mUIFactory;
	public PlayInfo mInfo;
	public PlayInnerInfo mInnerInfo;
	public PlayStatus mPackageStatus;
	public PlayStatus.ProgramStatus mStatus;
	public PlayPackage mPackage;
	public PlayProgram mProgram;
	public BasePlayer mPlayer;
	public PlayInfoForUI mParentInfo;
	/**
	 * Non-null while a spot record is attached, and hasSpotTask checks exactly this.
	 */
	public PlayInfoForUI mSpotInfo;

	public static interface IListener {
		void onStatusChange(PlayStatus status);
		void onInnerInfoChange(PlayInnerInfo oldInfo, PlayInnerInfo newInfo);
		void onEvent(int what, int arg);
		void onTimeTick(long time);

		void onPlaySwitch(PlayInfo info);
		void onTaskSwitch(BasePlayer player);
		void onPackageReady(PlayPackage pack);
		void onSpotStart(PlayInfoForUI spotInfo);
		void onSpotStop(PlayInfoForUI spotInfo);
	}

	public static class Listener implements IListener {
		@Override
		public void onStatusChange(PlayStatus status) {
		}

		@Override
		public void onInnerInfoChange(PlayInnerInfo oldInfo, PlayInnerInfo newInfo) {
		}

		@Override
		public void onEvent(int what, int arg) {
		}

		@Override
		public void onTimeTick(long time) {
		}

		@Override
		public void onPlaySwitch(PlayInfo info) {
		}

		@Override
		public void onTaskSwitch(BasePlayer player) {
		}

		@Override
		public void onPackageReady(PlayPackage pack) {
		}

		@Override
		public void onSpotStart(PlayInfoForUI spotInfo) {
		}

		@Override
		public void onSpotStop(PlayInfoForUI spotInfo) {
		}

	}

	public abstract void addListener(IListener listener);
	public abstract void update(boolean update);
	public abstract void removeListener(IListener listener);
	public abstract <E> boolean setGlobalConfig(PropMutableKey<E> key, E config, boolean send);
	public abstract <E> E getGlobalConfig(PropMutableKey<E> key, boolean notice);

	public PlayStatus.PackageState getPackageState() {
	    return mPackageStatus.getPackageState();
	}

	/**
	 * Ready means a package is loaded and holds at least one program, so a package with zero
	 * programs counts as not ready.
	 */
	public boolean isPackageReady() {
	    return mPackage != null && mPackage.getProgramCount() != 0;
	}

	public int getProgramIndex() {
		return mInfo.getIndex();
	}

	public PlayStatus.ProgramStatus getProgramStatus() {
		return mInfo.getStatus();
	}

	public PlayStatus.ProgramState getProgramState() {
		return mInfo.getState();
	}

	/**
	 * Unlike the other mInfo accessors, this one accepts a null mInfo and returns false.
	 */
	public boolean isProgramReady() {
		return mInfo != null && mInfo.getStatus().isReady();
	}

	public int getProgramPosition() {
		// update(false) runs first, which gives the subclass a chance to refresh mInfo before the
		// position is read.
		update(false);
		return mInfo.getPosition();
	}

	public <E> E getInfoProp(PropKey<E> key) {
		return mInfo.getProp(key);
	}

	/**
	 * Falls back to def only when the lookup yields null. For example, a stored 0 is returned as
	 * it is, while a missing property gives def.
	 */
	public <E> E getInfoPropDef(PropKey<E> key, E def) {
		E value = getInfoProp(key);
		return value != null ? value : def;
	}

	public boolean hasSpotTask() {
		return mSpotInfo != null;
	}

	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump("mPlayer", mPlayer);
		dumpper.dump("mPackage", mPackage);
		dumpper.dump("mPackageStatus", mPackageStatus);
		dumpper.dump("mInfo", mInfo);
		dumpper.dump("mProgram", mProgram);
		dumpper.dump("mStatus", mStatus);
		dumpper.dump("mSpotInfo", mSpotInfo);
		dumpper.dump("mInnerInfo", mInnerInfo);
	}
}
