package com.jalronor.android.activity;

import android.view.View;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

final class FlipTopicOverlayClickListener implements View.OnClickListener {
    final FlipTopicActivity activity;

    FlipTopicOverlayClickListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TvAppContext.getInstance();
        TvAppContext.sendStatEvent(this.activity, "click", "overLayFullScreen");
        // On TV, focus moves to the play-now button, so the overlay is not left holding focus.
        if (Utility.isTV()) {
            this.activity.playNowButton.requestFocus();
        }
        // Same branch as the other play triggers: inline is handled by the activity, otherwise the
        // play activity opens.
        if (this.activity.overlayEnabled) {
            this.activity.setFullscreen(true);
        } else {
            ObserverManager.getInstance().notify("notify_playactivity_begin", null, this.activity.currentPlayList);
        }
    }
}
