/*
 * Runnable that posts a web-video position-change notification carrying the episode and position
 * fixed at construction.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.util.ObserverManager;

final class PlayerManagerEpisodePositionNotifier
        implements Runnable {
    final PlayerManager  manager;
    final int            episode;
    final int            position;

    PlayerManagerEpisodePositionNotifier(final PlayerManager manager, final int episode, final int position) {
        super();
        this.manager = manager;
        this.episode = episode;
        this.position = position;
    }

    @Override
    public final void run() {
        // The episode goes in the first argument slot and the position in the second.
        ObserverManager.getInstance().notify("notify_webvideoplayposition_changed", Integer.valueOf(episode), Integer.valueOf(position));
    }
}
