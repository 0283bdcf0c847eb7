/*
 * Wraps an IPlayTask for spots playback so the base package is fetched remotely once and then
 * served from a local copy.
 */
package com.ixraren.wallpaperplayer.media;

import android.os.RemoteException;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.debug.Log;
import com.ixraren.wallpaperplayer.player.PlayTaskWrapper;

class SpotPlayTask extends PlayTaskWrapper {
    private static final String TAG = "SpotPlayTask";

    SpotPlayTask(IPlayTask task) {
        super(task);
        Log.e(TAG, "create");
    }

    private PlayPackage mBasePackage;

    @Override
    public PlayPackage getBasePackage() throws RemoteException {
        // Props and context are copied into a new PlayPackage; a null result is not cached, so the
        // next call fetches again.
        if (mBasePackage == null) {
            PlayPackage pkg = super.getBasePackage();
            if (pkg != null) {
                mBasePackage = new PlayPackage();
                mBasePackage.apply(pkg);
                mBasePackage.setContext(pkg.getContext());
            }
        }
        return mBasePackage;
    }
}
