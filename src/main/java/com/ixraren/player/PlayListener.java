package com.ixraren.player;

import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.provider.PlayProvider;

/**
 * A PlayStatusChangeListener that compares each status with the one before and calls
 * onPackageStateChanged, onProgramStateChanged and onBuffering only for what changed; during a
 * callback getProvider, getProgramStatus, getProgram and the others describe the new status.
 */
public abstract class PlayListener implements PlayStatusChangeListener {
	private PlayProvider mProvider;
	private PlayStatus.PackageState mPackageState;
	private PlayStatus.ProgramStatus mProgramStatus;
	private PlayStatus.ProgramState mProgramState;
	private boolean mBuffering;

	@Override
	public void onStatusChange(PlayProvider provider, PlayStatus newStatus) {
		mProvider = provider;
		PlayStatus.PackageState pkgState = newStatus.getPackageState();
		PlayStatus.ProgramStatus prgStatus = newStatus.getProgramStatus();
		mProgramStatus = prgStatus;
		if (pkgState != mPackageState) {
			mPackageState = pkgState;
			onPackageStateChanged(pkgState);
		}
		PlayStatus.ProgramState prgState = prgStatus == null ? null : prgStatus.getState();
		if (prgState != mProgramState) {
			mProgramState = prgState;
			if (prgState != null) {
				onProgramStateChanged(prgState);
			}
		}
		boolean buffering = prgStatus != null && prgStatus.isBuffering();
		if (buffering != mBuffering) {
			mBuffering = buffering;
			onBuffering(buffering);
		}
	}

	public void onPackageStateChanged(PlayStatus.PackageState state) {
	}

	public void onProgramStateChanged(PlayStatus.ProgramState state) {
	}

	public void onBuffering(boolean start) {
	}

	public PlayProvider getProvider() {
		return mProvider;
	}

	public PlayStatus.PackageState getPackageState() {
		return mPackageState;
	}

	public PlayStatus.ProgramStatus getProgramStatus() {
		return mProgramStatus;
	}

	public int getIndex() {
		return mProgramStatus == null ? -1 : mProgramStatus.getIndex();
	}

	public PlayPackage getPackage() {
		return mProvider == null ? null : mProvider.getPackage();
	}

	public PlayProgram getProgram() {
		PlayPackage pkg = getPackage();
		int index = getIndex();
		return pkg == null || index < 0 || index >= pkg.getProgramCount() ? null : pkg.getProgram(index);
	}
}
