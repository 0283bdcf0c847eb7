/*
 * Records a web play history entry from the item's id, path, position, duration, collection,
 * episode details and paid-content string, all read when the runnable runs.
 */
package com.jalronor.android.view.player;

import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideoPlayItem;

final class PlayerManagerWebHistorySaver
        implements Runnable {
    final PlayerManager  manager;
    final WebVideoPlayItem   item;

    PlayerManagerWebHistorySaver(final PlayerManager manager, final WebVideoPlayItem item) {
        super();
        this.manager = manager;
        this.item = item;
    }

    @Override
    public final void run() {
        WebPlayHistory.insertHistory(item.getWebVideoId(), item.videoPath, item.position, item.duration, item.getCollectionId(), item.getEpisode(), item.getEpisodeId(), item.getEpisodeTitle(), item.getEpisodeDesc(), item.getPaidContentString());
    }
}
