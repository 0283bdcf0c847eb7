/*
 * Receives end-of-media callbacks and reports whether brightness control is supported.
 */
package com.jalronor.android.view.player;

public interface PlayerEventListener {
    void onMediaEnd();

    boolean isSupportBrightness();
}
