/*
 * Moves focus to the topic list when D-pad left is pressed and consumes that key; other keys
 * return false, so normal handling continues.
 */
package com.jalronor.android.activity;

import android.view.KeyEvent;
import android.view.View;

final class FlipTopicLeftKeyListener implements View.OnKeyListener {
    final FlipTopicActivity activity;

    FlipTopicLeftKeyListener(FlipTopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            this.activity.topicListView.requestFocus();
            handled = true;
        }
        return handled;
    }
}
