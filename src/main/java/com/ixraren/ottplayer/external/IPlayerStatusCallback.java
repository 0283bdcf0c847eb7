package com.ixraren.ottplayer.external;

/**
 * What the app hears of a play (OTTPlayerManager.setPlayerStatusCallback): loading, the paster ad,
 * buffering, progress in seconds, seeks, pause/resume, completion and errors.
 */
public interface IPlayerStatusCallback {
    /** The program's data (EPG, carousel) could not be loaded. */
    void onLoadingdataError(int what, String extra);

    void onAdCountDown(int seconds);

    void onAdError(int what, int extra);

    void onAdFinished();

    void onAdLoading();

    void onAdStarted();

    void onAdSizeChanged(int width, int height);

    void onAdWebViewVisibleChanged(int visible);

    void onBufferingUpdate(int percent);

    void onBufferStart();

    void onBufferEnd();

    void onCompletion();

    void onError(String errorString);

    void onLoading(boolean loading);

    void onPrepared();

    /** Position and duration in seconds. */
    void onProgressUpdate(int curSec, int durSec);

    void onPaused();

    void onResumed();

    void onResolutionChanged(int resolution);

    void onStarted();

    void onStoped();

    void onSeekStartFromUser();

    void onSeekComplete(int value, int all);

    void onStatus(int code);

    void onSizeChanged(int width, int height);
}
