/*
 * Handles the play-now button: after the click stat, the overlay player goes fullscreen when
 * overlayEnabled is set; otherwise notify_playactivity_begin passes currentPlayList to observers.
 */
package com.jalronor.android.activity;

import android.view.View;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.app.TvAppContext;

final class FlipTopicPlayNowClickListener implements View.OnClickListener {
    final FlipTopicActivity activity;

    FlipTopicPlayNowClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TvAppContext.getInstance();
        TvAppContext.sendStatEvent(this.activity, "click", "topicPlayNow");
        // Here the overlay is only switched to fullscreen; startPlayback is not called.
        if (this.activity.overlayEnabled) {
            this.activity.setFullscreen(true);
        } else {
            ObserverManager.getInstance().notify("notify_playactivity_begin", null, this.activity.currentPlayList);
        }
    }
}
