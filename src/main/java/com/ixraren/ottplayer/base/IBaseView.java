package com.ixraren.ottplayer.base;

import android.graphics.Rect;

import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.player.core.PlayStatus;

import java.util.List;

/**
 * The view a play is shown in (OTTPlayerManager keeps one player per view): the logic layer
 * tells it the play's state, progress in seconds, qualities and the paster ad.
 */
public interface IBaseView {
    /** 0 vod, 1 carousel, 2 live. */
    void setPlayType(int playType);

    void onStatus(PlayStatus.ProgramState state);

    void onLoading(boolean isLoading);

    /** Loading the program's data (EPG, carousel). */
    void onInfoLoading(boolean isLoading);

    void onReady(int lastWatchSeconds, boolean autoPlay);

    void onStarted();

    void onStoped();

    void onPaused();

    void onCompletion();

    void onError(String errorMsg, boolean isShowBufferingStuckToast);

    void onBufferStart();

    void onBufferEnd(boolean isBufferingEnd);

    void onBufferingUpdate(int percent);

    void onProgressUpdate(int pos, int dura);

    void onResolutionChanged(int resolution);

    /** state 1: switching to resolution, else switched. */
    void onSwitchEvent(int state, int resolution);

    void onVideoSizeChanged(Rect rect);

    /** videoInfo null: the paster ad comes first. */
    void initUIWithVideoInfo(LoadingVideoInfo videoInfo, int currentFt);

    void setFtlist(int currentFt, List ftList);

    void showScaleType(int type, List scaleList);

    void onAdStarted();

    void onAdLoading();

    void onAdError(int errorType, int errorCode);

    void onAdFinished();

    void onAdCountDown(int time);

    void showAd(boolean isShow);

    void dismissAllView(boolean isDismiss);
}
