/*
 * Deferred start for a web video item: it acts only if that same object is still the manager's
 * current item and the context is not a finishing Activity, then starts the player, or reports the
 * item invalid when videoPath is empty.
 */
package com.jalronor.android.view.player;

import android.app.Activity;

import com.belnovio.android.util.Utility;
import com.jalronor.android.model.WebVideoPlayItem;

final class PlayerManagerDeferredStart
        implements Runnable {
    final PlayerManager  manager;
    final WebVideoPlayItem   item;

    PlayerManagerDeferredStart(final PlayerManager manager, final WebVideoPlayItem item) {
        super();
        this.manager = manager;
        this.item = item;
    }

    @Override
    public final void run() {
        // A null or non-Activity context passes the finishing check.
        if (manager.currentItem!=null && (manager.context==null || !(manager.context instanceof Activity) || !((Activity)manager.context).isFinishing()) && manager.currentItem==item) {
            if (!Utility.stringIsEmpty(manager.currentItem.videoPath)) {
                manager.startPlayer();
                return;
            }
            manager.onPlayItemInvalid();
        }
    }
}
