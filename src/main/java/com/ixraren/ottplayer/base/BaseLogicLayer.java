package com.ixraren.ottplayer.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.zalnera.qos.QosInfo;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.external.IAdBootListener;
import com.ixraren.ottplayer.external.IAutoPlayNextListener;
import com.ixraren.ottplayer.external.ICarouselPlayerContract;
import com.ixraren.ottplayer.external.IPlayInfoChangeListener;
import com.ixraren.ottplayer.external.IPlayerStatusCallback;
import com.ixraren.ottplayer.module.player.exception.PlayParameterErrorException;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.wallpaperplayer.widget.videoview.InLaiedVideoView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The logic layer behind one player view (OttPlayerManager): it holds the video view and its play
 * package, the app's play parameters, the view the play is shown in and the app's listeners, and
 * declares what the manager asks of a play. playType: 0 vod, 1 carousel, 2 live, 4 boot ad.
 */
public abstract class BaseLogicLayer {
    protected WeakReference<Context> contextRef;
    protected InLaiedVideoView mVideoView;
    /** Paster image ads are shown here. */
    protected ImageView pasterAdImageView;
    /** The settings (quality, zoom mode) every play of this layer is made with. */
    protected PlayPackage mPlayPackage;

    protected int playType = 0;
    /** The app's play parameters (startPlay), completed by the account check. */
    protected HashMap<String, String> playParamMap;
    /** The boot ad's parameters (playBootAd). */
    protected HashMap<String, String> openParamMap;
    /** The vid being played: the program, or the episode of a collection. */
    protected String mvid;
    /** The EPG detail json of the program, kept for its watch history. */
    protected String jsonDetail;
    protected LoadingVideoInfo mLoadingInfo;
    protected boolean initedLoadingData = false;
    /** The program's paster ad is over (or it has none). */
    protected boolean adFinish = false;
    /** A vod started from a carousel, which goes back to the carousel at its end. */
    protected boolean isCarouseToVod = false;
    protected IAdBootListener mBootAdListener;

    public IPlayInfoChangeListener playInfoChangeListener;
    public IAutoPlayNextListener autoPlayNextListener;

    // qos
    protected QosInfo mQosinfo;
    protected int qosFt;
    protected int seekCount;
    protected long mSeekStart;
    /** How long the last seek took, in ms. */
    protected long mSeekEnd;
    protected boolean mIsSeek = false;
    protected boolean mIsSeekFromPrepared = false;
    protected long bufferStartTime;
    /** How long the last stall took, in ms. */
    protected long bufferEndTime;
    /** The last vod position shown, in seconds. */
    protected int lastProgress;
    /** A program of this play got ready before. */
    protected boolean hasReady = false;
    /** The activate view may still be shown once near a carousel program's end. */
    protected boolean activateViewPending = true;

    private IBaseView view;
    private IPlayerStatusCallback playerStatusCallback;
    private boolean logicControllDisable = false;

    /**
     * Takes the view's video view, where every play of this layer runs; false without one.
     */
    public boolean init(Context context, InLaiedVideoView videoView, ImageView pasterImageView) {
        contextRef = new WeakReference<Context>(context);
        mVideoView = videoView;
        pasterAdImageView = pasterImageView;
        mPlayPackage = new PlayPackage();
        return videoView != null;
    }

    /**
     * Takes the completed play parameters of startPlay; a vod or live play needs its vid.
     */
    public void parseUrl(HashMap<String, String> params) throws PlayParameterErrorException {
        if (playType != 1 && TextUtils.isEmpty(params.get("vid"))) {
            throw new PlayParameterErrorException("play parameter vid is empty");
        }
        playParamMap = params;
    }

    public HashMap<String, String> getPlayMap() {
        return playParamMap;
    }

    public IBaseView getView() {
        return view;
    }

    public void setView(IBaseView view) {
        this.view = view;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public IPlayerStatusCallback getPlayerStatusCallback() {
        return playerStatusCallback;
    }

    public void setPlayerStatusCallback(IPlayerStatusCallback playerStatusCallback) {
        this.playerStatusCallback = playerStatusCallback;
    }

    /** With logic control disabled the app draws its own controls: the layer shows none. */
    public void disableLogicControll(boolean disable) {
        logicControllDisable = disable;
    }

    public boolean isLogicControllDisable() {
        return logicControllDisable;
    }

    public void setCarouseToVod(boolean carouseToVod) {
        isCarouseToVod = carouseToVod;
    }

    public ICarouselPlayerContract.IPresenter getCarouselPresenter() {
        return this instanceof ICarouselPlayerContract.IPresenter ? (ICarouselPlayerContract.IPresenter) this : null;
    }

    /** The data of the play is loaded and its vid known: play it. */
    public abstract void playAfterGetData();

    /** Listens to the play of url (a "pptv&ad:" url is an ad); returns url. */
    public abstract String addLaiedListener(String url);

    /** A new program starts loading. */
    public abstract void onInitialized();

    public abstract void initPlayingData(VideoBean videoBean, int type, EpgVideoBean.VBean.VideoListBean.Playlink2Bean childVideo, String jsonDetail) throws PlayParameterErrorException;

    public abstract void getEpgVideoInfo();

    public abstract void getCarouseInfo();

    public abstract void getLiveShelterInfo();

    public abstract void playBootAd(HashMap<String, String> bootParam, IAdBootListener bootAdListener);

    public abstract void changeFt(int ftIndex);

    public abstract void changeScaleType(int screenType);

    public abstract void setAutoSkip(boolean isAutoSkip);

    /** true resumes, false pauses. */
    public abstract void pauseOrResume(boolean autoPlay);

    /** Position in seconds. */
    public abstract void seekTo(int position);

    /** Current position in seconds. */
    public abstract int getCurrentDuration();

    /** Duration in seconds. */
    public abstract int getTotalDuration();

    public abstract void removeCurrentTask();

    /** The view went away (onPause): stop, and resumePlay later. */
    public abstract void stop();

    public abstract void resumePlay();

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract void onDestroy();
}
