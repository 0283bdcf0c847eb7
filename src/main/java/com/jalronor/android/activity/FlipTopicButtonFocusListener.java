/*
 * Sends a viewStatus stat event when the activity's favorite or play-now button gains focus.
 */
package com.jalronor.android.activity;

import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

/**
 * One instance can serve both buttons, because the view argument, not the instance, decides which
 * event is sent.
 */
final class FlipTopicButtonFocusListener implements View.OnFocusChangeListener {
    final FlipTopicActivity activity;

    FlipTopicButtonFocusListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        String event = "";
        // Only the favorite and play-now buttons are logged; other views leave event empty.
        if (view == this.activity.favoriteButton) {
            event = "favoriteFocused";
        } else if (view == this.activity.playNowButton) {
            event = "playNowFocused";
        }
        // Only gaining focus is logged; losing focus is ignored.
        if (hasFocus && !Utility.stringIsEmpty(event)) {
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "viewStatus", event);
        }
    }
}
