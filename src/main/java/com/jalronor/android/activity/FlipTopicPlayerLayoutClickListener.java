/*
 * Handles a click on the player area exactly as the play-now button does, differing only in the
 * stat label playerLayout: fullscreen when overlayEnabled is set, otherwise
 * notify_playactivity_begin with currentPlayList.
 */
package com.jalronor.android.activity;

import android.view.View;

import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.app.TvAppContext;

final class FlipTopicPlayerLayoutClickListener implements View.OnClickListener {
    final FlipTopicActivity activity;

    FlipTopicPlayerLayoutClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TvAppContext.getInstance();
        TvAppContext.sendStatEvent(this.activity, "click", "playerLayout");
        if (this.activity.overlayEnabled) {
            this.activity.setFullscreen(true);
        } else {
            ObserverManager.getInstance().notify("notify_playactivity_begin", null, this.activity.currentPlayList);
        }
    }
}
