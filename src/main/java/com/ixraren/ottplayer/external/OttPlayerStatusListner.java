package com.ixraren.ottplayer.external;

import android.graphics.Rect;

/**
 * The logic layer's own status listener: each event goes to the view, then to the app's
 * IPlayerStatusCallback.
 */
public interface OttPlayerStatusListner {
    void onAdCountDown(int seconds);

    void onAdError(int what, int extra);

    void onAdFinished();

    void onAdLoading();

    void onAdSizeChanged(int width, int height);

    void onAdStarted();

    void onBufferEnd();

    void onBufferStart();

    void onBufferingUpdate(int percent);

    void onCompletion();

    void onError(String errMsg);

    void onPaused();

    void onProgressUpdate(int current, int total);

    /** The program loaded and can be shown. */
    void onReady();

    void onResolutionChanged(int ft);

    void onStarted();

    void onStoped();

    void onVideoSizeChanged(Rect rect);
}
