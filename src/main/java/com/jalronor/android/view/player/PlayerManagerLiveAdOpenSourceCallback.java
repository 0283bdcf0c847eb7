/*
 * Live-stream ad callback that, when no ad plays, logs an ad-end stat with the stream URL, frees
 * the ad view, restores full screen, and opens the manager's source.
 */
package com.jalronor.android.view.player;

import com.jalronor.android.app.TvAppContext;

final class PlayerManagerLiveAdOpenSourceCallback
        implements AdPlayerController.AdCallback {
    final PlayerManager  manager;
    final String         url;

    PlayerManagerLiveAdOpenSourceCallback(final PlayerManager manager, final String url) {
        super();
        this.manager = manager;
        this.url = url;
    }

    @Override
    public final void onNoAd() {
        // The end time is taken when the callback fires.
        TvAppContext.getInstance().sendStatEvent(manager.context, "play", "playAdEnd", new String[]{"url", "endTime"}, new Object[]{url,Long.valueOf(System.currentTimeMillis())});
        if (manager.adView != null) {
            manager.adView.release();
            manager.adView = null;
        }
        if (manager.statusListener != null) {
            manager.statusListener.setFullScreen(true);
        }
        manager.openSource();
    }
}
