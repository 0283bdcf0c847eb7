package com.jalronor.android.activity;

import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.app.TvAppContext;

final class FlipTopicButtonFocusListener implements View.OnFocusChangeListener {
    final FlipTopicActivity activity;

    FlipTopicButtonFocusListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        String str = "";
        // Only the favorite and play-now buttons are logged; other views leave str empty.
        if (view == this.activity.favoriteButton) {
            str = "favoriteFocused";
        } else if (view == this.activity.playNowButton) {
            str = "playNowFocused";
        }
        // Only focus gains are logged, not focus losses.
        if (z && !Utility.stringIsEmpty(str)) {
            TvAppContext.getInstance();
            TvAppContext.sendStatEvent(this.activity, "viewStatus", str);
        }
    }
}
