/*
 * Records the index chosen in a subtitle dialog on the manager, for the apply listener to read
 * later.
 */
package com.jalronor.android.view.player;

import android.content.DialogInterface;

final class PlayerManagerSubtitleChoiceListener
        implements DialogInterface.OnClickListener {
    final PlayerManager  manager;

    PlayerManagerSubtitleChoiceListener(final PlayerManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        manager.subtitleIndex = i;
    }
}
