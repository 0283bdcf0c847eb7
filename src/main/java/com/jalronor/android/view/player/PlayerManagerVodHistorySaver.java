/*
 * Writes a VOD playlist history entry for the manager's current item, using its episode id when it
 * is a web video item and 0 otherwise.
 */
package com.jalronor.android.view.player;

import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;

final class PlayerManagerVodHistorySaver
        implements Runnable {
    final PlayerManager  manager;
    final PlayList       playList;
    final WebVideoPlayList   webPlayList;

    PlayerManagerVodHistorySaver(final PlayerManager manager, final PlayList playList, final WebVideoPlayList webPlayList) {
        super();
        this.manager = manager;
        this.playList = playList;
        this.webPlayList = webPlayList;
    }

    @Override
    public final void run() {
        if (manager.currentItem instanceof WebVideoPlayItem) {
            WebVideoPlayItem webvideoplayitem = (WebVideoPlayItem) manager.currentItem;
            // Nothing is written when playList is null, and webPlayList is dereferenced whenever
            // it is not; position and duration come from the current item at run time.
            if (playList!=null) {
                VodPlayListHistory.insertHistory(webPlayList.getId(), playList.getId(), webvideoplayitem.getEpisodeId(), manager.currentItem.position, manager.currentItem.duration);
            }
        } else if(playList!=null) {
            VodPlayListHistory.insertHistory(webPlayList.getId(), playList.getId(), 0, manager.currentItem.position, manager.currentItem.duration);
        }
    }
}
