/*
 * Turns subtitles off for the current item by clearing its subtitle, marking it ready and playing
 * it again.
 */
package com.jalronor.android.view.player;

import android.view.View;

final class PlayerManagerSubtitleOffListener
        implements View.OnClickListener {
    final PlayerManager  manager;

    PlayerManagerSubtitleOffListener(final PlayerManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onClick(final View view) {
        manager.currentItem.subTitle="";
        manager.currentItem.isSubTitleReady = true;
        manager.playPlayItem();
    }
}
