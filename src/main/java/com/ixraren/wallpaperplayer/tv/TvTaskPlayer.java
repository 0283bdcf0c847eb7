/*
 * Plays TV through a task player whose task is wrapped in TvPlayTask. Starting loads the package
 * directly when none, or an empty one, is available. Playing hands the request to TvManager for
 * input selection, and configuration goes to TvManager first.
 */
package com.ixraren.wallpaperplayer.tv;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.wallpaperplayer.player.TaskPlayer;

public class TvTaskPlayer extends TaskPlayer {

    private TvManager mManager;
    
    public TvTaskPlayer(IPlayTask task) {
        super(new TvPlayTask(task));
        mManager = TvManager.getInstance(null);
    }

    @Override
    protected boolean doStart() {
        PlayPackage playPackage = getPackage();
        if (playPackage == null || playPackage.getProgramCount() == 0) {
            loadPackageDirect();
        }
        return true;
    }
    
    @Override
    protected boolean doPlay(PlayInfo playInfo) {
        mManager.selectTvInput(this, playInfo);
        return true;
    }

    @Override
    protected <E> boolean doConfig(PropConfigurableKey<E> key, E val) {
        // The parent handles the key only when the manager reports that it did not.
        return mManager.config(key, val) ? true : super.doConfig(key, val);
    }

    @Override
    protected boolean doStop() {
        return true;
    }

}
