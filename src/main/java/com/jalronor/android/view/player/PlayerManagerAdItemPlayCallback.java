/*
 * Ad callback that, when no ad plays, logs an ad-end stat with the ad item's id, duration, log URL
 * and times, frees the ad view, restores full screen, and plays the manager's current item.
 */
package com.jalronor.android.view.player;

import com.belnovio.android.extend.ad.AdItem;
import com.jalronor.android.app.TvAppContext;

final class PlayerManagerAdItemPlayCallback
        implements AdPlayerController.AdCallback {
    final PlayerManager  manager;
    final AdItem         adItem;

    PlayerManagerAdItemPlayCallback(final PlayerManager manager, final AdItem adItem) {
        super();
        this.manager = manager;
        this.adItem = adItem;
    }

    @Override
    public final void onNoAd() {
        TvAppContext.getInstance()
                        .sendStatEvent(manager.context, "play", "playAdEnd", new String[] {"id", "duration", "log", "startTime", "endTime"}, new Object[]{Integer.valueOf(adItem.adid),Integer.valueOf(adItem.getDuration()),adItem.logUrl,Long.valueOf(adItem.startTime),Long.valueOf(adItem.endTime)});
        if (manager.adView != null) {
            manager.adView.release();
            manager.adView = null;
        }

        if (manager.statusListener!=null) {
            manager.statusListener.setFullScreen(true);
        }
        // Unlike the open-source variant, this callback continues with playPlayItem.
        manager.playPlayItem();
    }
}
