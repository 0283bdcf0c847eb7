/*
 * Ad callback that, when no ad plays, logs an ad-end stat from the ad item, frees the ad view,
 * returns the status listener to full screen, and opens the manager's source.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.extend.ad.AdItem;
import com.jalronor.android.app.TvAppContext;

final class PlayerManagerAdItemOpenSourceCallback
        implements AdPlayerController.AdCallback {
    final PlayerManager  manager;
    final AdItem         adItem;

    PlayerManagerAdItemOpenSourceCallback(final PlayerManager manager, final AdItem adItem) {
        super();
        this.manager = manager;
        this.adItem = adItem;
    }

    @Override
    public final void onNoAd() {
        TvAppContext.getInstance()
                        .sendStatEvent(manager.context, "play", "playAdEnd", new String[]{"id","duration","log","startTime","endTime"}, new Object[]{Integer.valueOf(adItem.adid),Integer.valueOf(adItem.getDuration()),adItem.logUrl,Long.valueOf(adItem.startTime),Long.valueOf(adItem.endTime)});
        // The ad view is released and nulled before the source opens, so the manager stops holding
        // it; statusListener may be null.
        if ( manager.adView != null) {
            manager.adView.release();
            manager.adView = null;
        }
        if (manager.statusListener!=null) {
            manager.statusListener.setFullScreen(true);
        }
        manager.openSource();
    }
}
