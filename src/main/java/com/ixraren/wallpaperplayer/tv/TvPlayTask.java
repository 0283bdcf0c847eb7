/*
 * Adapts a remote play task so that the player sees TV packages: the base package is wrapped in
 * TvBasePackage, and TvManager derives the playable package from it. getPackage fetches the base
 * on first use. getProgram reads from the package that getPackage built, so getPackage must be
 * called first.
 */
package com.ixraren.wallpaperplayer.tv;

import android.os.RemoteException;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.wallpaperplayer.player.PlayTaskWrapper;

class TvPlayTask extends PlayTaskWrapper {

    private TvPlayPackage mPackageNew;
    private TvPlayPackage mPackageOld;

    TvPlayTask(IPlayTask task) {
        super(task);
    }

    @Override
    public PlayPackage getBasePackage() throws RemoteException {
        PlayPackage playPackage = mTask.getBasePackage();
        if (playPackage == null) {
            return null;
        }
        mPackageOld = new TvBasePackage(playPackage);
        return mPackageOld;
    }

    @Override
    public PlayPackage getPackage() throws RemoteException {
        if (mPackageOld == null) {
            getBasePackage();
        }
        if (mPackageOld != null) {
            // Rebuilt from the cached base on every call; if the base stays null, the last built
            // package is returned unchanged.
            mPackageNew = TvManager.getInstance(null).getPackage(mPackageOld);
        }
        return mPackageNew;
    }

    @Override
    public PlayProgram getProgram(int index, PlayInfo program) {
        // The PlayInfo argument is not used.
        return mPackageNew.getProgram(index);
    }

    @Override
    public boolean cancel(int index) {
        return false;
    }

    @Override
    public PlayStatus.DataStatus getDataStatus(int index) {
        return null;
    }

}
