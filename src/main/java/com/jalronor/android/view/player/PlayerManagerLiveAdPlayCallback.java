/*
 * Live-stream ad callback like the open-source one, except that after logging the ad end, freeing
 * the ad view and restoring full screen it plays the manager's current item.
 */
package com.jalronor.android.view.player;

import com.jalronor.android.app.TvAppContext;

final class PlayerManagerLiveAdPlayCallback
        implements AdPlayerController.AdCallback {
    final PlayerManager  manager;
    final String         url;

    PlayerManagerLiveAdPlayCallback(final PlayerManager manager, final String url) {
        super();
        this.manager = manager;
        this.url = url;
    }

    @Override
    public final void onNoAd() {
        TvAppContext.getInstance()
                .sendStatEvent(manager.context, "play", "playAdEnd", new String[]{"url","endTime"}, new Object[]{url, Long.valueOf(System.currentTimeMillis())});
        if (manager.adView != null) {
            manager.adView.release();
            manager.adView = null;
        }
        // statusListener may be null.
        if ( manager.statusListener!=null) {
            manager.statusListener.setFullScreen(true);
        }
        manager.playPlayItem();
    }
}
