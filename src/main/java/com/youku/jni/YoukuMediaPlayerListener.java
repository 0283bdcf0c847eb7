package com.youku.jni;

/**
 * Events of the native Youku media player, as YoukuMediaPlayer forwards them.
 */
public interface YoukuMediaPlayerListener {
    void onErrorReport(int type, int arg1, int arg2);

    void onPrepared();

    void onComplete();

    void onVideoSizeChanged(int width, int height);

    void onRenderVideoFrame(Object bitmap, Object rect);

    void onCatonAnalysis(String info);

    void onBufferingUpdate(int percent);

    void onBufferingSize(int size);

    void onDecodeTypeChange(int currentDecodeType);

    void onOpenSucess();

    void onBufferingStart(boolean isSeek);

    void onBufferingEnd(boolean isDragBuffering);

    void onWillPlay();

    void onUpdatePlayPosition(int pos);

    void onUpdateDuration(int duration);

    void onUpdateSegments(int currentSegment, int totalSegment);

    void onUpdateSegmentInfo(int currentSeg, String fileSize, String videoUrl, String m3u8);

    void onSwitchDefintion(boolean start, int vid);

    void onPlayMidAdvert(int action, int time);
}
