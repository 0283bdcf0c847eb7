/*
 * Runnable that posts a web-video position-change notification for an item at a fixed position.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.model.WebVideoPlayItem;

final class PlayerManagerItemPositionNotifier
        implements Runnable {
    final PlayerManager  manager;
    final WebVideoPlayItem   item;
    final int            position;

    PlayerManagerItemPositionNotifier(final PlayerManager manager, final WebVideoPlayItem item, final int position) {
        super();
        this.manager = manager;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void run() {
        // The episode is read from the item when the runnable runs, not when it is constructed.
        ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", Integer.valueOf(item.getEpisode()), Integer.valueOf(position));
    }
}
