package com.ixraren.player;

import android.content.Context;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.provider.PlayProvider;

/**
 * The spots (inserted clips) task of a player: one task whose binder the owner's config carries
 * (PlayTaskBox.setSpotsTask) and whose provider follows the spots URL given to set; with no URL
 * it has no package.
 */
public class PlaySpotsTask implements Dumpable {
	private PlayTaskBox mOwner;
	private String mUrl;
	private PlayProvider mProvider;

	private final IPlayTask.Stub mTask = new IPlayTask.Stub() {
		@Override
		public String getUrl() {
			return mUrl;
		}

		@Override
		public PlayPackage getBasePackage() {
			PlayProvider p = mProvider;
			return p == null ? null : p.getBasePackage();
		}

		@Override
		public PlayPackage getPackage() {
			PlayProvider p = mProvider;
			return p == null ? null : p.getPackage();
		}

		@Override
		public PlayProgram getProgram(int index, PlayInfo info) {
			PlayProvider p = mProvider;
			return p == null ? null : p.getProgram(index, info);
		}

		@Override
		public boolean cancel(int index) {
			PlayProvider p = mProvider;
			return p != null && (index < 0 ? p.cancelGetPackage() : p.cancelGetProgram(index));
		}

		@Override
		public void onStatusChange(PlayStatus status) {
		}

		@Override
		public PlayStatus.DataStatus getDataStatus(int index) {
			PlayProvider p = mProvider;
			return p == null ? null : p.getDataStatus(index);
		}
	};

	public PlaySpotsTask(Context context) {
	}

	void setOwner(PlayTaskBox owner) {
		mOwner = owner;
	}

	IPlayTask getTask() {
		return mTask;
	}

	/**
	 * Sets the spots URL; its provider comes from the owner's provider factories, so the owner must
	 * be set first. An empty or unknown URL leaves the task without a provider.
	 */
	public void set(String url) {
		mUrl = url;
		mProvider = (url == null || url.length() == 0 || mOwner == null) ? null : mOwner.create(url);
	}

	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump("mUrl", mUrl);
		dumpper.dump("mProvider", mProvider);
	}
}
