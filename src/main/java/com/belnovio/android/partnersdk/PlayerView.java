package com.belnovio.android.partnersdk;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.ixraren.ottplayer.base.ILiveVideoView;
import com.ixraren.ottplayer.data.bean.LiveShelterBean;
import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.wallpaperplayer.widget.videoview.InLaiedVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view a PptvPlayer plays in: the OTT player's video view, filling it. The host draws the
 * player's controls itself, so the OTT player's own controls (activate view, toasts, settings,
 * ad countdown) are not drawn here; the view keeps whether they would show, and the play's
 * qualities (getCurrentFt, getFtlist) for PptvPlayer.
 */
public class PlayerView extends FrameLayout implements ILiveVideoView {
    private static final String TAG = "PptvPlayerView";
    private final InLaiedVideoView mVideoView;
    private int currentFt = 0;
    private ArrayList<Integer> ftList = null;
    private boolean activateViewShow = false;
    private boolean bufferingStuckToastShow = false;
    private boolean playSettingShow = false;

    public PlayerView(Context context) {
        super(context);
        mVideoView = new InLaiedVideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        OTTPlayerManager.getInstance(this).initVideoView(context, mVideoView, null);
    }

    public InLaiedVideoView getVideoView() {
        return mVideoView;
    }

    /** The quality being played, as the OTT player numbers them (PlayPackage.Quality). */
    public int getCurrentFt() {
        return currentFt;
    }

    /** The program's qualities; null before the program is ready. */
    public ArrayList<Integer> getFtlist() {
        return ftList;
    }

    @Override
    public void setPlayType(int playType) {
    }

    @Override
    public void onStatus(PlayStatus.ProgramState state) {
        LogUtils.v(TAG, "status " + state);
    }

    @Override
    public void setFtlist(int currentFt, List ftList) {
        this.currentFt = currentFt;
        this.ftList = new ArrayList<Integer>();
        for (Object ft : ftList) {
            this.ftList.add((Integer) ft);
        }
    }

    @Override
    public void onResolutionChanged(int resolution) {
        currentFt = resolution;
    }

    @Override
    public void onSwitchEvent(int state, int resolution) {
        if (state != 1) {
            currentFt = resolution;
        }
    }

    @Override
    public void initUIWithVideoInfo(LoadingVideoInfo videoInfo, int currentFt) {
        this.currentFt = currentFt;
        activateViewShow = false;
        if (videoInfo != null) {
            LogUtils.d(TAG, "play " + videoInfo.currentVid + " " + videoInfo.currentTitle);
        }
    }

    @Override
    public void onLoading(boolean isLoading) {
        LogUtils.v(TAG, "loading " + isLoading);
    }

    @Override
    public void onInfoLoading(boolean isLoading) {
        LogUtils.v(TAG, "info loading " + isLoading);
    }

    @Override
    public void onReady(int lastWatchSeconds, boolean autoPlay) {
        LogUtils.d(TAG, "ready at " + lastWatchSeconds);
    }

    @Override
    public void onStarted() {
        activateViewShow = false;
    }

    @Override
    public void onStoped() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onError(String errorMsg, boolean isShowBufferingStuckToast) {
        LogUtils.e(TAG, "error " + errorMsg);
    }

    @Override
    public void onBufferStart() {
        LogUtils.v(TAG, "buffering");
    }

    @Override
    public void onBufferEnd(boolean isBufferingEnd) {
        bufferingStuckToastShow = false;
    }

    @Override
    public void onBufferingUpdate(int percent) {
        LogUtils.v(TAG, "buffered " + percent);
    }

    @Override
    public void onProgressUpdate(int pos, int dura) {
        LogUtils.v(TAG, "progress " + pos + "/" + dura);
    }

    @Override
    public void onVideoSizeChanged(Rect rect) {
        LogUtils.v(TAG, "video rect " + rect);
    }

    @Override
    public void showScaleType(int type, List scaleList) {
        LogUtils.v(TAG, "zoom mode " + type);
    }

    @Override
    public void onAdStarted() {
        LogUtils.d(TAG, "ad started");
    }

    @Override
    public void onAdLoading() {
        LogUtils.d(TAG, "ad loading");
    }

    @Override
    public void onAdError(int errorType, int errorCode) {
        LogUtils.d(TAG, "ad error " + errorType + "/" + errorCode);
    }

    @Override
    public void onAdFinished() {
        LogUtils.d(TAG, "ad finished");
    }

    @Override
    public void onAdCountDown(int time) {
        LogUtils.v(TAG, "ad " + time);
    }

    @Override
    public void showAd(boolean isShow) {
        LogUtils.v(TAG, "show ad " + isShow);
    }

    @Override
    public void dismissAllView(boolean isDismiss) {
        if (isDismiss) {
            activateViewShow = false;
            bufferingStuckToastShow = false;
            playSettingShow = false;
        }
    }

    @Override
    public void showActivateView(boolean isActivateViewShow) {
        activateViewShow = isActivateViewShow;
    }

    @Override
    public boolean isActivateViewShow() {
        return activateViewShow;
    }

    @Override
    public void showBufferingStuckToast(boolean isShow, int duration) {
        bufferingStuckToastShow = isShow;
    }

    @Override
    public boolean isBufferingStuckToastShow() {
        return bufferingStuckToastShow;
    }

    @Override
    public void setLiveShelterLogo(LiveShelterBean bean) {
    }

    @Override
    public void showTitleBar(boolean isShow) {
    }

    @Override
    public boolean isToastShow() {
        return bufferingStuckToastShow;
    }

    @Override
    public void showPlaySetting(boolean isShow) {
        playSettingShow = isShow;
    }

    @Override
    public boolean isPlaySettingViewShow() {
        return playSettingShow;
    }
}
