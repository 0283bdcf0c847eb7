/*
 * Hosts one inner IBaseVideo player in a FrameLayout and keeps two states: mCurrentState, what the
 * player has reported, and mTargetState, what the caller requested. Requests like setVideoInfo,
 * start, pause, seekTo and setDefinition update the target and delegate to the player. Player and
 * ad callbacks reconcile both states through setCurrentState, which performs every state change in
 * this class. That method drives the prepare timeout, the position poll, pause ads, the ad
 * strategy and tracking, all timed through one weakly held handler whose unknown codes go to the
 * ad strategy. The view also reparents itself for full screen, sizes the player by a dimension
 * mode, and delegates playlists to a carousel proxy.
 */
package com.yunos.tv.player.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.ut.device.UTDevice;
import com.zalmefen.ad.api.ISDKAdControl;
import com.zalmefen.ad.api.SDKAdControl;
import com.zalmefen.ad.event.IAdPlayerListener;
import com.zalmefen.ad.util.Utils;
import com.youku.aliplayer.AliPlayerFactory;
import com.yunos.adoplayer.aidl.InfoExtend;
import com.yunos.advert.sdk.IAdInfo;
import com.yunos.advert.sdk.IAdWrapper;
import com.yunos.advert.sdk.consts.Config;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.advert.sdk.log.Logger;
import com.yunos.advert.sdk.util.Platform;
import com.yunos.advert.sdk.util.StringUtils;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.ad.AdState;
import com.yunos.tv.player.ad.DefinitionChangingInfo;
import com.yunos.tv.player.ad.DefinitionChangingState;
import com.yunos.tv.player.ad.IAdErrorListener;
import com.yunos.tv.player.ad.IAdStateChangeListener;
import com.yunos.tv.player.ad.IAdvertiseAction;
import com.yunos.tv.player.ad.INotifyListener;
import com.yunos.tv.player.ad.IOnDrmInfoListener;
import com.yunos.tv.player.ad.IVideoListener;
import com.yunos.tv.player.ad.VideoEvent;
import com.yunos.tv.player.ad.YkAdMediaPlayer;
import com.yunos.tv.player.ad.YkAdUtils;
import com.yunos.tv.player.ad.paused.IPauseAdCallback;
import com.yunos.tv.player.ad.paused.PauseAdData;
import com.yunos.tv.player.ad.paused.PauseAdManager;
import com.yunos.tv.player.config.ConfigManager2;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.data.IMediaMTopInfo;
import com.yunos.tv.player.data.MTopInfoBase;
import com.yunos.tv.player.data.TopAdDataManager;
import com.yunos.tv.player.entity.OttVideoInfo;
import com.yunos.tv.player.entity.TrueViewAdInfo;
import com.yunos.tv.player.entity.YoukuDefinition;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.error.MediaErrorFactory;
import com.yunos.tv.player.error_detect.ErrorMessageStore;
import com.yunos.tv.player.listener.FullScreenChangedListener;
import com.yunos.tv.player.listener.OnDefinitionChangedListener;
import com.yunos.tv.player.listener.OnPlayerUTListener;
import com.yunos.tv.player.listener.OnVideoInfoListener;
import com.yunos.tv.player.manager.ScreenWakeManager;
import com.yunos.tv.player.media.ActivityStateEnum;
import com.yunos.tv.player.media.CarouselListPlayer;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.IListPlayer;
import com.yunos.tv.player.media.IMediaController;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.IVideoSimple;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.media.PreloadController;
import com.yunos.tv.player.media.video.IAdVideo;
import com.yunos.tv.player.plugin.PluginManager2;
import com.yunos.tv.player.proxy.TsProxyManager;
import com.yunos.tv.player.strategy.AdStrategy;
import com.yunos.tv.player.tools.PlayerTools;
import com.yunos.tv.player.tools.SystemProUtils;
import com.yunos.tv.player.top.PlaybackInfo;
import com.yunos.tv.player.top.YkAdTopParams;
import com.yunos.tv.player.ut.UtParams;
import com.yunos.tv.player.ut.UtTracker;
import com.yunos.tv.player.ut.vpm.ScreenSizeUtil;
import com.yunos.tv.player.ut.vpm.VpmLogManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.util.List;

import yunos.media.drm.interfc.DrmManager;

/**
 * setVideoView registers this view as nearly every listener of the inner video. Each player or ad
 * callback therefore reaches this class first, updates local fields and state, and is then passed
 * on to the outer listener stored in the matching field, when one is set.
 */
public class OTTVideoView extends FrameLayout implements SurfaceHolder.Callback, IAdErrorListener,
        IAdStateChangeListener, INotifyListener, IVideoListener, OnDefinitionChangedListener, OnVideoInfoListener,
        IBaseVideo.OnAdRemainTimeListener, IBaseVideo.OnAudioInfoListener, IBaseVideo.OnFirstFrameListener,
        IBaseVideo.VideoHttpDnsListener, IBaseVideo.VideoRequestTsListener, IListPlayer,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnCurrentPositionChanged, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoExtendListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener, IVideo, IVideoSimple {
    /**
     * onVideoStart sets these playing types to PRE_AD, MID_AD or NORMAL. onVideoStop and a
     * non-smooth setDefinition put them back to NONE. onCompletion acts only when the type is not
     * NONE, and it reports content completion only for NORMAL.
     */
    public static final int PLAYING_NONE = 0;
    public static final int PLAYING_PRE_AD = 1;
    public static final int PLAYING_MID_AD = 2;
    public static final int PLAYING_NORMAL = 3;

    /**
     * No case in dispatchMessage matches this code, so a message posted with it to mHandler
     * reaches mAdStrategy.handleMessage through the default branch.
     */
    public static final int MESSAGE_AD_BLOCK = 10000 + 4;


    /**
     * sendGetPositionMessage posts this code and removeGetPositionMessage cancels it. Together
     * they keep at most one poll message pending.
     */
    public static final int MESSAGE_POSITION_CHANGE = 10000 + 5;

    private static final String TAG = "OTTVideoView";
    /**
     * setVideoInfo picks its start path from this value, and setVideoFrom compares it with
     * fromToType to decide whether the current video can be kept. isDNAVideoView and
     * isTaoTvVideoView also test it, together with the class of mVideo.
     */
    public int mVideoViewType = 4;//0:VideoView，4:DNAVideoView,DNAVideoView2;5:PluginVideoView;6:PluginVideoView2
    /**
     * Set only by setVideoFrom. It selects AdDnaVideoView2 over AdDnaVideoView for type 4, is
     * passed to a new AdVideoView, and makes loadPauseAd return without loading.
     */
    protected boolean mIsVr = false;

    /**
     * When true, fullScreen wraps this view in a black container with a blur ImageView, and
     * unFullScreen removes that container. unFullScreen reads the flag again, so changing it while
     * in full screen changes which removal path runs.
     */
    private boolean mEnableSWSX = true;

    /**
     * The single inner player. Most public methods delegate to it behind a null check, and only
     * setVideoView replaces it.
     */
    protected IBaseVideo mVideo = null;

    /**
     * mReqMediaType keeps the type the caller asked for, so setVideoView can re-apply it to a new
     * video. mMediaType holds what the video reports back after accepting the request.
     */
    protected MediaPlayer.Type mReqMediaType = MediaPlayer.Type.SYSTEM_PLAYER;
    protected MediaPlayer.Type mMediaType = MediaPlayer.Type.SYSTEM_PLAYER;

    /**
     * mCurrentState reflects player reports. mTargetState is set by start, pause, resume, seekTo,
     * setDefinition and stop, and is applied later by onPrepared, buffering end, onSeekComplete
     * and onVideoStop.
     */
    protected int mCurrentState = STATE_IDLE;
    protected int mTargetState = STATE_IDLE;

    /**
     * unFullScreen re-adds the view to mParent at this index. With the default 0 it is inserted as
     * the first child, whatever its original slot was.
     */
    protected int mVideoViewPosition = 0;//全屏后在父试图中的位置

    /**
     * getCurrentPosition raises it with Math.max, and onBufferingUpdate overwrites it with any
     * non-zero read. setVideoInfoEntrance and onCompletion set it back to 0.
     */
    protected int mCurrentPositionTmp=0;//保存当前播放位置

    /**
     * onError and showError fill the error fields. Other paths write different no-error codes:
     * setCurrentState(PLAYING) and buffering end set -1, while resume sets 0.
     */
    protected int mErrorCode = 0;
    protected int mErrorExtend = 0;
    protected String mErrorMsg = "";
    protected String mErrorReason ="";
    protected IMediaError mMediaError = null;


    /**
     * These margins are applied by createVideoViewLayoutParams when the player view is added.
     * setDimensionByDimenMode subtracts them from the origin size outside full screen.
     */
    protected int mVideoLeftMargin = 0;
    protected int mVideoTopMargin = 0;
    protected int mVideoRightMargin = 0;
    protected int mVideoBottomMargin = 0;

    //非全屏size
    protected int mOriginWidth = 0;
    /**
     * onMeasure captures the origin size from the first measure taken outside full screen while
     * either value is still not positive.
     */
    protected int mOriginHeight = 0;

    //全屏size
    protected int mFullWidth = 0;
    /**
     * initParams fills these from the display metrics when either is 0. fullScreen overwrites them
     * with its arguments or the target group's size.
     */
    protected int mFullHeight = 0;


    //可以视频宽高/全屏宽高
    protected int mCurrentWidth = 0;
    /**
     * These hold the last size passed on by setDimension, which skips repeats. stopPlayback and
     * surfaceDestroyed reset them to 0 so the next size is applied again.
     */
    protected int mCurrentHeight = 0;

    /**
     * This is the delay for MESSAGE_PREPARE_TIMEOUT. It is armed on entry to PREPARING and
     * restarted by download progress in onInfoExtend.
     */
    protected int mPreparingTimeout = PREPARING_DEFAULT_TIMEOUT;
    /**
     * This flag lets start(false) and seekTo reach the player. onPrepared, the ad PREPARED state
     * and onSeekComplete set it. setVideoInfoEntrance, stopPlayback, release and a non-smooth
     * setDefinition clear it.
     */
    protected boolean mbPrepared = false;
    /**视频片前贴片播放开画时间*/
    protected long mVideoAdShowTime = 0;
    /**
     * Set when the pause-ad manager reports a shown ad. onAdClicked subtracts it for the pause-ad
     * progress report, and the close report receives it directly.
     */
    protected long mPauseShowTime = 0;

    /**
     * Only its setter changes this flag. setVideoInfoEntrance passes it to
     * VpmLogManager.onVideoToPlay.
     */
    private boolean mMediaTypeLive = false;

    //是否正在销毁播放器
    protected boolean mIsReleased = false;
    /**
     * The last info accepted by setVideoInfoEntrance. getMediaInfoAndPlayInfo reads its video type
     * and file id.
     */
    protected PlaybackInfo mVideoInfoParams;

    protected OnVideoInfoListener mOnVideoInfoListener;
    /**
     * Stored by onVideoInfoReady and returned by getVideoInfo.
     */
    protected OttVideoInfo mOttVideoInfo;

    /**
     * Starts at -1. It takes the definition from each new PlaybackInfo, then follows COMPLETE
     * definition-changing events and onDefinitionChange.
     */
    protected int mCurrentDefinition = -1;

    /**
     * Taken from YkAdMediaPlayer in initAdControl, so it stays null until the first
     * setVideoInfoEntrance. Many callbacks forward to it behind a null check.
     */
    protected IAdPlayerListener mAdPlayerListener = null;

    /**
     * Both are created lazily by initAdControl. release drops mAdControl but keeps mAdMediaPlayer,
     * so a later initAdControl builds a new control around the same ad player.
     */
    private YkAdMediaPlayer mAdMediaPlayer;
    private ISDKAdControl mAdControl;

    /**
     * getShowAdView defaults this container to the view itself on first use.
     */
    protected ViewGroup mShowAdViewContainer;

    /**
     * Guards init, which each of the three constructors calls.
     */
    private boolean mInit = false;
    /**
     * Created on each content start, or on an error if none exists yet. It collects basic info,
     * the play URL and error text.
     */
    private ErrorMessageStore mErrorDetector = null;

    protected static final int PREPARING_DEFAULT_TIMEOUT = 30000;
    protected static final int TS_MAX_TIME = 1000;

    /**
     * The local message codes run from 10001 to 10005 across the class, including MESSAGE_AD_BLOCK
     * and MESSAGE_POSITION_CHANGE above.
     */
    private static final int MESSAGE_POOR_QUALITY_NETWORK = 10002;
    private static final int POOR_QUALITY_NETWORK_DELAY = 10000;
    /**
     * LOADING_TOO_LONG_DELAY is 120000 ms. Both buffering checks are posted on buffering start.
     */
    private static final int LOADING_TOO_LONG_DELAY = 60000 * 2;
    private static final int MESSAGE_LOADING_TOO_LONG_SHOW_ERROR = 10003;
    protected static final int MESSAGE_PREPARE_TIMEOUT = 10000 + 1;

    /**
     * setVideoFrom records the last code here. getMediaInfoAndPlayInfo only prints it.
     */
    private int mVideoFrom;

    /**
     * Created on first use by setPlayList, appendPlayList or setPlaylistListener, and never
     * cleared in this class.
     */
    private CarouselListPlayer mCarouselPlayProxy = null;

    /**
     * Every constructor calls init, and mInit makes later calls do nothing.
     */
    public OTTVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public OTTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OTTVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        if (!mInit) {
            mInit = true;
            mVideoViewType = 4;
            mIsVr = false;
            // mVideo is assigned before setVideoView, so that method takes its replacement path
            // with the same object. It clears this video's listeners, stops it, and binds them
            // again. Because removeOldView is false, the view added on the next line stays in
            // place.
            mVideo = new AdDnaVideoView(getContext());
            addView(mVideo.getPlayerView(), createVideoViewLayoutParams());
            setVideoView(mVideo, false);
            // The handler is created after the video is bound. setVideoView does not call
            // setCurrentState, which needs it.
            mHandler = new ViewHandler(this);
            initPauseAdLoader();
            // The ad strategy and preload controller both receive this view. The strategy also
            // handles message codes that dispatchMessage does not match.
            mAdStrategy = new AdStrategy(this);
            mPreloadManager = new PreloadController(this);
        }
    }


    /**
     * The handler holds the view only weakly, so pending delayed messages do not keep a detached
     * view alive. Once the view is collected, messages are dropped.
     */
    protected static class ViewHandler extends Handler {
        private final WeakReference<OTTVideoView> viewRef;

        public ViewHandler(OTTVideoView view) {
            viewRef = new WeakReference<OTTVideoView>(view);
        }

        /**
         * Replacing dispatchMessage rather than handleMessage sends every message on this handler
         * to the view's switch, including any posted Runnable. setCurrentState therefore uses
         * View.post for its Runnable.
         */
        @Override
        public void dispatchMessage(Message msg) {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().dispatchMessage(msg);
            }
        }
    }

    /**
     * getHandler returns this field, so callers receive the ViewHandler even before the view is
     * attached.
     */
    protected ViewHandler mHandler;

    /**
     * Runs on the looper of the thread that built the handler in init.
     */
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_PREPARE_TIMEOUT:
                YLog.w(TAG, "dispatch message preparing timeout");
                // dispatchPreparingTimeout and the two buffering hooks below are empty in this
                // class. The timers only have an effect through an override.
                dispatchPreparingTimeout();
                break;
            case MESSAGE_POOR_QUALITY_NETWORK:
                YLog.w(TAG, "dispatch message MESSAGE_POOR_QUALITY_NETWORK");
                // The state check lets a message that fires after buffering left through another
                // path, such as an error, do nothing.
                if(getCurrentState() == STATE_BUFFERING){
                    dispatchLoadingOverTime();
                }
                break;
            case MESSAGE_LOADING_TOO_LONG_SHOW_ERROR:
                YLog.w(TAG, "dispatch message MESSAGE_LOADING_TOO_LONG_SHOW_ERROR");
                if(getCurrentState() == STATE_BUFFERING){
                    dispatchLoadingTooLong();
                }
                break;
            // This is the position poll. While playing real content it reschedules itself every
            // 500 ms. Listeners are notified only when the whole-second value differs from the
            // last reported one, so 1200 then 1900 ms reports once, and 2000 ms reports again.
            // When the state leaves PLAYING the message is not re-posted, which ends the loop.
            case MESSAGE_POSITION_CHANGE:
                if(!isAdPlaying() && (getCurrentState()== STATE_PLAYING)){
                    int currPosition = getCurrentPosition();
                    // mLastPlayPosition starts at -1 and -1/1000 is 0 in Java, so a first read of
                    // 400 ms matches it and is not reported. The first report comes once the
                    // position reaches 1000 ms.
                    if(currPosition > -1 && currPosition/1000 != mLastPlayPosition/1000){
                        // getCurrentPosition() is called a second time here, so the reported value
                        // can differ from currPosition.
                        onPositionChanged(getCurrentPosition());
                    }
                    // The next poll is scheduled whether or not this tick reported anything.
                    sendGetPositionMessage(500);
                }
                break;
            // Message codes not handled here belong to the ad strategy. New local codes must not
            // collide with the ones it uses.
            default:
                mAdStrategy.handleMessage(msg);

                break;
        }

    }

    /**
     * These hooks are the targets of the three timed messages, for subclasses to fill.
     */
    public void dispatchPreparingTimeout(){}
    public void dispatchLoadingOverTime(){}
    public void dispatchLoadingTooLong(){}

    public boolean isVrVideo() {
        return this.mIsVr;
    }

    /**
     * For DNA views, the info is flagged as a preload. It is either handed to the preload
     * controller or applied immediately. Other view types only accept it if they are AdVideoView.
     */
    public void setPreLoadVideoInfo(PlaybackInfo playbackInfo) {

        if(playbackInfo == null){
            YLog.w(TAG, "setPreLoadVideoInfo info=null.");
            return ;
        }
        YLog.d(TAG, "setPreLoadVideoInfo info=" + playbackInfo.toString()+",mVideo="+mVideo);

        if(mVideo == null){
            YLog.w(TAG, "setPreLoadVideoInfo videoView is not created!");
            return ;
        }
        // Only the two DNA view types accept a preload through the controller. An AdVideoView gets
        // the info directly, and other types ignore it.
        if((mVideo instanceof AdDnaVideoView)||(mVideo instanceof AdDnaVideoView2)){
            // The flag is written only when the info is not already marked as a preload.
            if(!playbackInfo.isPreLoad()){
                playbackInfo.putValue("pre_load_video",true);
            }
            // With the default strategy the preload controller decides when to apply the info.
            if(playbackInfo.getDefaultPreLoad()){
                YLog.i(TAG, "use default preload strategy.");
                mPreloadManager.setPreloadInfo(playbackInfo);
            }else{
                YLog.i(TAG, "preload video immediately.");
                mVideo.setVideoInfo(playbackInfo.toString());
            }
        }else if(mVideo instanceof AdVideoView){
            mVideo.setVideoInfo(playbackInfo.toString());
        }

    }

    /**
     * Always throws; callers must use the two-argument form.
     */
    @Override
    public void setVideoInfo(Object... videoInfoParams) {
        throw new IllegalArgumentException("this method is deprecated, pls call setVideoInfo(PlaybackInfo, String) instead ");
    }

    /**
     * Shared setup before any start(). It ensures the ad control exists, clears cached ads, marks
     * the view as preparing and not prepared, and resets the cached position and definition from
     * the new info.
     */
    private void setVideoInfoEntrance(PlaybackInfo playbackInfo, String autoPlay){

        // setVideoInfo already checks mVideo, but this repeated check covers direct callers.
        if (mVideo == null) {
            YLog.e(TAG, "setVideoInfo videoView is not created!");
            return;
        }
        if(playbackInfo == null){
            return;
        }
        // The ad control is built on the first call and again after release has dropped it.
        if (mAdControl == null) {
            initAdControl(OTTPlayer.getAppContext());
        }

        // Broadcasts are enabled on each new video. stopPlayback disables them again.
        if(mAdControl != null){
            mAdControl.enableBroadCast();
        }
        VpmLogManager.getInstance().onVideoToPlay(isMediaTypeLive());

        mVideoInfoParams = playbackInfo;

        // Cached ad data from the previous video is cleared before the new one is set up.
        clearTopAdDataManagerCallback();

        // The token is updated before the info is turned into a string below.
        playbackInfo.updateTokenInfo();

        // Entering PREPARING arms the prepare timeout; see setCurrentState.
        setCurrentState(STATE_PREPARING);

        // With mbPrepared false, start(false) only records the target until onPrepared.
        mbPrepared = false;

        // The ad phase counts as unfinished until a content start or a completion sets it back to
        // true.
        setAdComplete(false);

        if (mAdPlayerListener != null) {
            mAdPlayerListener.onRequestVideo(playbackInfo.getFiledId());
        }


        // The video receives only the string form, so every value put into the info beforehand,
        // such as ad params and need_ad, must already be present.
        mVideo.setVideoInfo(playbackInfo.toString());

        // The cached position is reset for the new video, and the definition is taken from the
        // info.
        mCurrentPositionTmp=0;
        mCurrentDefinition = playbackInfo.getDefinition();

        // The tracker is a singleton, so the view that most recently set info owns its UT
        // listener. setOnPlayerUTListener releases it only while it still holds this view's
        // listener.
        UtTracker.getInstance().setPlayerUTListener(mOnPlayerUTListener);
        UtTracker.getInstance().onSetVideoInfo(this, playbackInfo);

    }

    /**
     * Only video type 1 with view type 4 starts immediately. The ad parameters and need_ad are
     * placed into the info first, because they are serialized with it. Types 2 and 3 need a URI.
     * Exceptions in the type-4 path are swallowed after printing.
     */
    @Override
    public void setVideoInfo(PlaybackInfo playbackInfo, String autoPlay) {
        // This line reads playbackInfo before the null check below, so a null argument fails here
        // rather than with the explicit IllegalArgumentException.
        YLog.d(TAG, "setVideoInfo playbackInfo=" + playbackInfo.toString());
         // autoPlay is stored on the tracker before any check, so a call that is later rejected
         // still changes it.
         UtTracker.getInstance().autoPlay = autoPlay;
        if (mVideo == null) {
            YLog.e(TAG, "setVideoInfo videoView is not created!");
            return;
        }

        if (playbackInfo == null) {
            throw new IllegalArgumentException("info==null");
        }
        // External-mode extras are added before the type check, for every video type.
        addExtraVideoInfo(playbackInfo);

        if (playbackInfo.hasVideoType()) {

            int type = playbackInfo.getVideoType();

            // The tracker records the video type even for types that are then rejected.
            UtTracker.getInstance().videoType=type;

            if (type == 1) {

                if (mVideoViewType == 4) {
                    // An empty program id is replaced by "0" before the ad parameters are built.
                    if (TextUtils.isEmpty(playbackInfo.getProgramId())) {
                        playbackInfo.putValue("program_id", "0");
                    }
                    try {

                        // generateAdParams returns null after any exception. In that case
                        // ad_video_params is left out and playback still starts.
                        YkAdTopParams adParams = generateAdParams(AdSites.PROGRAM_PRE,playbackInfo);
                        if(adParams!=null){
                            playbackInfo.putValue("ad_video_params",adParams.toString());
                        }
                        if(mAdStrategy!=null){
                            // need_ad is computed by the ad strategy from the info itself.
                            playbackInfo.putValue("need_ad", mAdStrategy.getNeedAd(getContext(), playbackInfo));
                        }
                        setVideoInfoEntrance(playbackInfo,autoPlay);
                        // start(true) calls mVideo.start() at once, even though
                        // setVideoInfoEntrance has just cleared mbPrepared. The other branches
                        // call start(), which only records PLAYING as the target.
                        start(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mVideoViewType == 0) {
                    // This view type always receives pre_load_video as false, unlike the DNA
                    // preload path.
                    playbackInfo.putValue("pre_load_video", false);
                    if (isVrVideo()) {
                    }
                    //设置广告条件
                    if(mAdStrategy!=null){
                        playbackInfo.putValue("need_ad", mAdStrategy.getNeedAd(getContext(), playbackInfo));
                    }
                    setVideoInfoEntrance(playbackInfo,autoPlay);
                    start();
                } else if (mVideoViewType == 5) {
                    // Plugin view types 5 and 6 get no ad parameters and no need_ad value.
                    setVideoInfoEntrance(playbackInfo,autoPlay);
                    start();
                } else if(mVideoViewType == 6){
                    setVideoInfoEntrance(playbackInfo,autoPlay);
                    start();
                }else {
                    YLog.e(TAG, "setVideoInfo unsupport video type:" + mVideoViewType);
                }

            } else if (type == 2 || type == 3) {
                // Live and URL types require a URI. Without one, nothing is set up and the view's
                // state stays as it was.
                if(playbackInfo.hasVideoUri()){
                    setVideoInfoEntrance(playbackInfo,autoPlay);
                    start();
                }else{
                    YLog.e(TAG, "setVideoInfo no video uri");
                }
            }else {

                YLog.e(TAG, "setVideoInfo unsupported video type:" + type);

            }

        } else {

            YLog.e(TAG, "setVideoInfo no video type");

        }

    }

    /**
     * This applies only in external mode. The proxy flag comes from the configuration singleton.
     */
    protected void addExtraVideoInfo(PlaybackInfo info){
        if(OTTPlayer.externalMode && info!=null){
                info.putValue("system_player_use_ts_proxy", ConfigManager2.getInstance().getSystemPlayerUseTsProxy());
        }
    }

    @Override
    public void setMediaPlayerType(MediaPlayer.Type playerType) {
        YLog.d(TAG, "setMediaPlayerType type=" + playerType);
        // The requested type is stored before the video is asked, and mMediaType is then replaced
        // by the type the video reports.
        mMediaType = playerType;
        mReqMediaType =  playerType;
        if (mVideo != null) {
            mVideo.setMediaPlayerType(playerType);
            mMediaType = mVideo.getMediaPlayerType();

        }
    }

    @Override
    public MediaPlayer.Type getMediaPlayerType(){
        return mMediaType;
    }

    /**
     * fullScreen and unFullScreen set this flag to true and back to false around each reparenting,
     * which overwrites any value set here.
     */
    @Override
    public void setIgnoreDestroy(boolean ignore) {
        mVideo.setIgnoreDestroy(ignore);
    }

    @Override
    public boolean getIgnoreDestroy() {
        // onDetachedFromWindow reads this to decide whether to dispose the controller and hide the
        // pause ad. With no video it is false.
        return mVideo!=null?mVideo.getIgnoreDestroy():false;
    }

    /**
     * Repeated sizes are skipped. The view's dimension mode is passed to the video before the new
     * size.
     */
    @Override
    public void setDimension(int width, int height) {
        YLog.d(TAG, "setDimension:width:" + width + ",height:" + height);
        if (width == mCurrentWidth && height == mCurrentHeight) {
            YLog.d(TAG, "setDimension same size!");
            return;
        }
        // The size is cached only when a video exists, so a call made with no video is not
        // remembered and the same size is applied later.
        if (mVideo != null) {

            mCurrentWidth = width;
            mCurrentHeight = height;
            // The current dimension mode is passed along with each new size.
            if(mVideo instanceof IVideo){
                ((IVideo)mVideo).setDimensionMode(mDimenMode);
            }
            mVideo.setDimension(width,height);
        }
    }

    @Override
    public void start() {
        YLog.d(TAG, "start");

        start(false);
    }

    /**
     * With playImmediately false, a view that is still preparing only records PLAYING as the
     * target, and onPrepared starts the player.
     */
    public void start(boolean playImmediately) {

        YLog.d(TAG, "start " + playImmediately);

        // The player is started only once prepared, unless the caller forces it. Otherwise only
        // the target state is recorded, and onPrepared starts playback later.
        if (mVideo!=null && (mbPrepared||playImmediately)) {
            mVideo.start();

            // Only a paused view is moved to PLAYING here. Other states wait for player callbacks.
            if (mCurrentState == STATE_PAUSED)
                setCurrentState(STATE_PLAYING);
            VpmLogManager.getInstance().onStart();
        }
        // Any existing carousel proxy is started too, even when the player itself was not started.
        if(carouselIsValid()){
            mCarouselPlayProxy.start();
        }
        // The target is set last, in every case.
        mTargetState = STATE_PLAYING;

    }

    /**
     * The ad strategy is told before any branch. During an ad the player is paused directly. While
     * buffering, only the target is set, so buffering end applies the pause. Otherwise the content
     * is paused only if actually playing, but the target becomes PAUSED in every case.
     */
    @Override
    public void pause() {
        YLog.d(TAG, "pause isAdPlaying=" + isAdPlaying());

        // The ad strategy hears every pause request, including those that then change nothing.
        mAdStrategy.onPause();

        if (isAdPlaying()) {
            YLog.w(TAG, "ad pause,");

            if(mVideo!=null){
                mVideo.pause();
            }

            // A view in BUFFERING keeps that state on pause. The pause is applied once buffering
            // ends.
            if (isInPlaybackState() && (mCurrentState != STATE_BUFFERING)) {
                setCurrentState(STATE_PAUSED);
            }
            mTargetState = STATE_PAUSED;
            return;
        }


        // Pausing while buffering leaves the player running. Buffering end then pauses it, because
        // the target is PAUSED.
        if (isInPlaybackState() && (mCurrentState == STATE_BUFFERING)) {
            YLog.d(TAG, "pause when loading");
            mTargetState = STATE_PAUSED;
            return;
        }

        // If the player is not playing, for example while preparing, only the target changes, and
        // onPrepared later pauses the player.
        if (mVideo != null && mVideo.isPlaying()) {

            mVideo.pause();
            // Play duration is updated only when content is actually paused.
            VpmLogManager.getInstance().updatePlayDuration();


            if (isInPlaybackState() && (mCurrentState != STATE_BUFFERING)) {
                setCurrentState(STATE_PAUSED);
            }
        }
        mTargetState = STATE_PAUSED;

    }

    @Override
    public void resume() {
        YLog.d(TAG, "resume");
        // Resume clears the last error only when the player was not already playing.
        if (mVideo != null && !mVideo.isPlaying()) {
            // The error code is reset to 0 here, while other no-error paths use -1.
            mErrorCode = 0;
            mErrorExtend = 0;
            mVideo.resume();
            // A view still preparing stays in PREPARING. Only the target moves to PLAYING.
            if (isInPlaybackState())
                setCurrentState(STATE_PLAYING);
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * Stopping resets the size, so the next setDimension call is never skipped as unchanged. It
     * removes every pending handler message, including the position poll and the buffering checks.
     */
    @Override
    public void stopPlayback() {
        YLog.d(TAG, "stopPlayback start");


        // The pause ad is hidden before anything else is stopped.
        hidePauseAd();
        mCurrentWidth = 0;
        mCurrentHeight = 0;
        mbPrepared = false;

        // All ads are dismissed and broadcasts are disabled. setVideoInfoEntrance enables them
        // again.
        if(mAdControl!=null){
            mAdControl.dismissAllAd();
            mAdControl.disableBroadCast();
        }



        // Without a video neither the state nor the target changes, although the handler messages
        // are still removed.
        if (mVideo != null) {

            // The content-end log entry is skipped while an ad is playing. The stop entry is
            // always logged.
            if (!isAdPlaying()) {
                VpmLogManager.getInstance().onVideoPlayEnd();
            }
            VpmLogManager.getInstance().onVideoPlayStop();
            mVideo.stopPlayback();
            // Entering IDLE through setCurrentState stops the position poll and posts a pause-ad
            // hide.
            setCurrentState(STATE_IDLE);
            mTargetState = STATE_IDLE;
        }

        // Removing with a null token drops every message and callback on the handler, including
        // any ad-strategy code posted to it.
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PREPARE_TIMEOUT);
            mHandler.removeCallbacksAndMessages(null);
        }

        UtTracker.getInstance().onStopPlayback(this);

        YLog.d(TAG, "stopPlayback end");
    }

    /**
     * After release the ad control is dropped and recreated on the next setVideoInfo. The video
     * object and its listeners are kept.
     */
    @Override
    public void release() {
        YLog.d(TAG, "release start");
        // mIsReleased is set here. No method in this class sets it back.
        mIsReleased = true;
        mbPrepared = false;
        mMediaError = null;

        // IDLE is set before the video is released, so state listeners and the ad strategy hear it
        // first.
        if (mVideo != null) {
            setCurrentState(STATE_IDLE);
            mTargetState = STATE_IDLE;
            mVideo.release();
        }

        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PREPARE_TIMEOUT);
            mHandler.removeCallbacksAndMessages(null);
        }

        // The ad control is released and set to null, and the next setVideoInfoEntrance builds a
        // new one.
        if(mAdControl!=null){
            mAdControl.release();
            mAdControl = null;
        }

        // Only the pause-ad cache is cleared. The loader and its callback stay for reuse.
        if(mPauseAdLoader!=null){
            mPauseAdLoader.clearCache();
        }
        YLog.d(TAG, "release end");

    }

    public boolean isReleased() {
        return mIsReleased;
    }

    @Override
    public int getDuration() {
        // The result is -1 outside a playback state. Inside one, isInPlaybackState guarantees
        // mVideo is not null.
        int duration = -1;
        if (isInPlaybackState()) {
            duration = mVideo.getDuration();
        }
        return duration;
    }

    /**
     * Returns 0 outside a playback state. The largest position read so far is kept in
     * mCurrentPositionTmp.
     */
    @Override
    public int getCurrentPosition() {
        int pos = 0;

        if (mVideo!=null&&isInPlaybackState()) {
            pos = mVideo.getCurrentPosition();
        }

        // After a backward seek from 50000 to 10000 ms this still holds 50000, until
        // onBufferingUpdate overwrites it with a non-zero read or onCompletion clears it.
        mCurrentPositionTmp=Math.max(mCurrentPositionTmp,pos);

        if(OTTPlayer.isDebug())
            YLog.d(TAG, "getCurrentPosition " + pos);
        return  pos;
    }

    /**
     * 获取保存的播放位置（取获取过的最大播放位置和缓冲回调中的位置）
     * */
    public int getCurrentPositionTmp() {
        if(OTTPlayer.isDebug())
            YLog.d(TAG, "getCurrentPositionTmp " + mCurrentPositionTmp);
        return  mCurrentPositionTmp;
    }

    /**
     * Seeks are clamped to one second before the end, unless the player is the ado player or the
     * duration is unknown. For a 60000 ms video, seekTo(59900) becomes 59000. Before preparation
     * the call is dropped, not queued.
     */
    @Override
    public void seekTo(int msec) {
        YLog.d(TAG, "seekTo pos=" + msec);

        if (mVideo != null&&mbPrepared) {
            // getDuration returns -1 outside a playback state, which skips the clamp and logs the
            // warning.
            int duration = getDuration();
            if(duration>0&&!isAdoPlayer()){
                if(msec>= duration -1000){
                    msec=duration -1000;
                }
            }else{
                YLog.w(TAG, "not in playback state or duration <= 0");
            }
            // The seek goes to the player before the target is set, so a seek during an ad goes to
            // the ad player.
            mVideo.seekTo(msec);


            // A seek implies playback, so onSeekComplete restarts the player unless a pause is
            // requested again.
            mTargetState = STATE_PLAYING;
            YLog.d(TAG, "seekTo " + msec+" isInPlaybackState:"+isInPlaybackState()+",duration:"+duration);

            UtTracker.getInstance().onSeekTo(this,msec);
        }else{
            YLog.w(TAG,"seeTo invoke before videoView is created!");
        }
    }

    @Override
    public boolean isPlaying() {

        // isInPlaybackState also guards against a null video, but the null check below repeats it.
        boolean ret = false;
        if (!isInPlaybackState())
            return false;

        if (mVideo != null)
            ret = mVideo.isPlaying();
        return ret;
    }

    @Override
    public boolean isPause() {
        return isInPlaybackState()&&mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean isInPlaybackState() {
        // This is true for PREPARED, PLAYING, PAUSED, PLAYBACK_COMPLETED and BUFFERING, and false
        // for ERROR, IDLE, PREPARING or a missing video.
        return (mVideo != null && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
    }

    @Override
    public boolean canPause() {
        if (mVideo != null)
            return mVideo.canPause();
        else
            return false;
    }

    @Override
    public boolean canSeekBackward() {
        if (mVideo != null)
            return mVideo.canSeekBackward();
        else
            return false;
    }

    @Override
    public boolean canSeekForward() {
        if (mVideo != null)
            return mVideo.canSeekForward();
        else
            return false;
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public int getTargetState() {
        return mTargetState;
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }


    @Override
    public String getErrorMsg() {
        return mErrorMsg;
    }

    @Override
    public String getErrorReason(){
        return mErrorReason;
    }

    /**优酷dna广告请求参数*/
    @Override
    public String getAdReqParams() {
        // The result is null when there is no video.
        String adParams = null;
        if (mVideo != null)
            adParams = mVideo.getAdReqParams();
        YLog.d(TAG, "getAdReqParams:" + adParams);
        return adParams;
    }

    /**
     * onError and onAdError set this, and release clears it.
     */
    public IMediaError getMediaError() {
        return this.mMediaError;
    }

    protected IMediaController mMediaController;

    @Override
    public IMediaController getMediaController() {
        return mMediaController;
    }

    /**
     * The previous controller is disposed. A click on the new one is turned into a synthetic
     * center key press, so it goes through the same ad-click handling.
     */
    @Override
    public void setMediaController(IMediaController controller) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "setMediaController");
        }
        // Passing the current controller again disposes it before it is reattached.
        if (mMediaController != null) {
            mMediaController.dispose();
        }
        mMediaController = controller;
        if(mMediaController!=null){
            mMediaController.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Only ACTION_DOWN with the center key is built. onAdClicked treats it as a
                  // request to open the current ad's link.
                  KeyEvent event=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
                    onAdClicked(v, event);
                }
            });
        }
        // attachMediaController runs for a null controller too, where it does nothing.
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            // The controller is enabled only in a playback state. onPrepared enables it again
            // later.
            mMediaController.setEnabled(isInPlaybackState());
            if (isInPlaybackState())
                mMediaController.showOnFirstPlay();
        }
    }

    @Override
    public int getAudioType() {
        int audioType = -1;
        if (mVideo != null)
            audioType = mVideo.getAudioType();
        return audioType;
    }

    /**
     * An ad error ends the ad phase as if it had completed. Full-screen time is reported first if
     * in full screen, all pending handler messages are dropped, and the state becomes
     * PLAYBACK_COMPLETED.
     */
    @Override
    public boolean onAdError(IMediaMTopInfo adInfo, IMediaError err) {
        YLog.d(TAG, "onAdError");
        // Only mMediaError is updated. getErrorCode keeps whatever value it had before this ad
        // error.
        mMediaError = err;

        int errCode = 0;
        int errExtra = 0;

        if(err!=null){
            errCode = err.getCode();
            errExtra = err.getExtra();
        }

        // Time spent in full screen is passed to the video only when the view is in full screen
        // now. It is cleared in either case.
        if(isFullScreen()){
            updateFullScreenPlayTime();
            setFullScreenPlayTime();
        }
        resetFullScreenPlayTime();

        // Clearing every message also stops the position poll and both buffering checks.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }

        mFullScreenPlayTime = 0;
        // Because the target also becomes PLAYBACK_COMPLETED, a later buffering end on a prepared
        // view starts nothing and keeps the state COMPLETED.
        mTargetState = STATE_PLAYBACK_COMPLETED;
        setCurrentState(mTargetState);
        setAdComplete(true);

        // The ad strategy hears the error after the state has changed.
        if (mAdStrategy != null){
            mAdStrategy.onError(err);
        }

        return true;
    }

    @Override
    public void onVideoEvent(IMediaMTopInfo info, VideoEvent event) {
        if (mVideoListener != null) {
            mVideoListener.onVideoEvent(info, event);

            // The tracker hears a video event only when an outer listener is set.
            UtTracker.getInstance().onVideoEvent(this, info, event);


        } else {
            YLog.w(TAG, "mVideoListener is null");
        }
    }

    @Override
    public void onPauseAdShow() {
        // This is the video's own callback. mPauseCallback also forwards onPauseAdShow to the same
        // outer listener, so that listener can hear it through both paths.
        VpmLogManager.getInstance().onPlayPause();

        if (mVideoListener != null) {
            mVideoListener.onPauseAdShow();
        } else {
            YLog.w(TAG, "mVideoListener is null");
        }
    }

    @Override
    public void onPauseAdHide() {
        VpmLogManager.getInstance().onPlayResume();

        if (mVideoListener != null) {
            mVideoListener.onPauseAdHide();
        } else {
            YLog.w(TAG, "mVideoListener is null");
        }
    }

    /**
     * The error store is recreated for each content start only, so error details describe the
     * current content. For ads, the show time is recorded here for click-progress reporting in
     * onAdClicked.
     */
    @Override
    public void onVideoStart(boolean isAd, AdSites adType) {
        YLog.d(TAG, "onVideoStart isAd=" + isAd + " adType=" + adType);

        // In debug builds the status overlay is refreshed on every start, ad or content.
        if (OTTPlayer.isDebug())
            showPlayerStatus();

        if(!isAd){
            mErrorDetector = new ErrorMessageStore(getContext());
            mErrorDetector.saveBasicInfo(getMediaInfoAndPlayInfo());
            mErrorDetector.savePlayUrl(getCurrentPlayUrl());
        }

        // The ad strategy is told before any state changes.
        mAdStrategy.onVideoStart(isAd, adType);

        if (isAd) {
            VpmLogManager.getInstance().onAdStart();

            // Full-screen time is counted per ad, and the show time feeds the click-progress
            // report.
            mFullScreenPlayTime = 0;
            mVideoAdShowTime = System.currentTimeMillis();

            // An ad counts as PLAYING as soon as it starts, without waiting for other player
            // reports.
            setCurrentState(STATE_PLAYING);

            setAdComplete(false);
            // Any ad site other than PROGRAM_PRE is counted as a mid-ad.
            setPlayingType(adType == AdSites.PROGRAM_PRE ? PLAYING_PRE_AD : PLAYING_MID_AD);
            if (mAdPlayerListener != null) {
                mAdPlayerListener.onAdBegin(1);
            }
        } else {
            // A content start marks the ad phase as complete and sends a remaining time of -1
            // through onAdRemainTime. That runs the same ad-finished branch a player report would.
            setPlayingType(PLAYING_NORMAL);
            setAdComplete(true);
            onAdRemainTime(-1);

            // The first-frame log entry is written at content start. onFirstFrame writes the
            // private first-frame entry separately.
            VpmLogManager.getInstance().onFirstFrameShow();
            if (mAdPlayerListener != null) {
                mAdPlayerListener.onRealVideoStart();
            }
        }

        if (mVideoListener != null) {
            mVideoListener.onVideoStart(isAd, adType);
        } else {
            YLog.w(TAG, "mVideoListener is null");
        }

        UtTracker.getInstance().onVideoStart(this, isAd, adType);
    }

    /**
     * After a pre-ad, or any ad except a mid-roll, the view goes to BUFFERING until content
     * begins. A pause requested during the ad survives. Full-screen ad time is reported and reset
     * before the ad-end callbacks, and zeroed again after them.
     */
    @Override
    public void onVideoStop(boolean isAd, AdSites adType) {
        YLog.d(TAG, "onVideoStop isAd=" + isAd + " adType=" + adType);
        // The playing type goes to NONE on every stop, so a completion arriving afterwards is
        // ignored by onCompletion.
        setPlayingType(PLAYING_NONE);
        mAdStrategy.onVideoStop(isAd, adType);

        if (isAd) {
            // A mid-roll ad end keeps the current state, while other ad ends move to BUFFERING.
            if (adType != AdSites.PROGRAM_MID) {
                setCurrentState(STATE_BUFFERING);
            }
            //片前单独事件
            if(adType == AdSites.PROGRAM_PRE){
                VpmLogManager.getInstance().sendVideoPlayBegin();
            }
            //已请求暂停时保持STATE_PAUSED
            YLog.d(TAG, "onVideoStop mTargetState="+mTargetState);
            if(mTargetState != STATE_PAUSED){
                mTargetState = STATE_PLAYING;
            }
            // updateFullScreenPlayTime counts time since mFullScreenPlayStart even if the view is
            // no longer in full screen, since that start time is not cleared.
            updateFullScreenPlayTime();
            setFullScreenPlayTime();
            resetFullScreenPlayTime();
            VpmLogManager.getInstance().onAdEnd();
            if (mAdPlayerListener != null) {
                mAdPlayerListener.onAdEnd(1);
            }
        }

        if (mVideoListener != null) {
            mVideoListener.onVideoStop(isAd, adType);
        } else {
            YLog.w(TAG, "mVideoListener is null");
        }

        // The tracker is notified after the outer listener.
        UtTracker.getInstance().onVideoStop(this,isAd,adType);

        if(isAd){
            mFullScreenPlayTime = 0;
        }
    }

    @Override
    public void onInsertAdPlay() {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onInsertAdPlay");
        }
        if(mVideoListener!=null){
            mVideoListener.onInsertAdPlay();
        }
    }

    @Override
    public void onInsertAdWillPlay() {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onInsertAdWillPlay");
        }
        if(mVideoListener!=null){
            mVideoListener.onInsertAdWillPlay();
        }
    }

    @Override
    public void onDefinitionChanging(DefinitionChangingInfo info) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onDefinitionChange state=" + info);
        }

        // Only a COMPLETE change updates the stored definition. Other states are just forwarded.
        if(info!=null){
            if(info.getState()== DefinitionChangingState.COMPLETE){
                mCurrentDefinition = info.getDefinition();
            }
        }

        if(mVideoListener!=null){
            mVideoListener.onDefinitionChanging(info);
        }

    }
    /**
     * The result is null for a null info.
     */
    public String getIntentUrl(IAdInfo info)
    {
        return info!=null?info.getIntentUrl():null;
    }

    /**
     * Builds a VIEW intent from the ad URL. Links ending in .mp4 that start with http open as
     * video. Other valid network URLs are wrapped in the app's detail scheme. Anything else is
     * used as is, and known schemes are rewritten for the cibn package. Returns null for a blank
     * URL.
     */
    private Intent getDefaultIntent(IAdInfo topAdInfo){
        Intent intent = null;
        String intentUrl = this.getIntentUrl(topAdInfo);
        if (StringUtils.isNotBlank(intentUrl)) {
            intent = new Intent();
            // The mp4 test runs first, so an http link ending in .mp4 opens as video and is never
            // wrapped.
            if (intentUrl.endsWith(".mp4") && intentUrl.startsWith("http")) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(intentUrl), "video/*");
            } else if (URLUtil.isNetworkUrl(intentUrl) && URLUtil.isValidUrl(intentUrl)) {
                // A valid network URL is encoded and wrapped in the detail scheme. The first host
                // package uses its own scheme, while the second gets the same value as the
                // default.
                intent.setAction(Intent.ACTION_VIEW);
                String url = "yunos_newactivity://detail?webtype=yunos&url=" + Uri.encode(intentUrl);
                String appp = OTTPlayer.getCurAppInfo().packageName;
                if("com.evvidor.tv".equals(appp)){
                    url = "cibnblitzweb://detail?url="+Uri.encode(intentUrl);
                } else if("com.yunos.tv.yingshi.boutique".equals(appp)){
                    url = "yunos_newactivity://detail?webtype=yunos&url=" + Uri.encode(intentUrl);
                }
                intent.setData(Uri.parse(url));
            } else {
                // For other URLs only the first host package has known prefixes rewritten. Every
                // other package keeps the URL unchanged.
                intent.setAction(Intent.ACTION_VIEW);
                if("com.evvidor.tv".equals(OTTPlayer.getCurAppInfo().packageName)){
                    if(intentUrl.startsWith("yunos_newactivity://detail?webtype=yunos&url=")){
                        intentUrl = intentUrl.replace("yunos_newactivity://detail?webtype=yunos&url=","cibnblitzweb://detail?url=");
                    }else if(intentUrl.startsWith("tvblitzweb://detail?url=")){
                        intentUrl =  intentUrl.replace("tvblitzweb://detail?url=","cibnblitzweb://detail?url=");
                    }
                }
                intent.setData(Uri.parse(intentUrl));
            }
            // The log line is written only when an intent was built.
            Logger.dv(TAG,"intent url = "+ intent.toString());
        }
        return intent;
    }

    /**
     * Partner ads always go through the default mapping. Youku ads use click type 1 for a wrapped
     * web link, and types 2 and 8 to use the URL as given, with the scheme rewritten for the cibn
     * package. Returns null for an empty URL.
     */
    public Intent getIntent(IAdInfo topAdInfo) {
        String intentUrl = this.getIntentUrl(topAdInfo);
        // A null info counts as not flagged, but getIntentUrl then returns null and the method
        // returns null anyway.
        boolean isFromYouku = topAdInfo!=null?topAdInfo.isFromYouku():false;
        if (!TextUtils.isEmpty(intentUrl)) {
            if (!isFromYouku) { // 合作方广告
                return getDefaultIntent(topAdInfo);
            } else { // 优酷广告
                if(topAdInfo != null){
                    // The click type chooses the mapping: 1 wraps the URL, 2 and 8 use it as
                    // given, and any other type falls back to getDefaultIntent.
                    int type = topAdInfo.getClickEventType();
                    YLog.d(TAG,"getIntent type="+ type+" intentUrl="+intentUrl);
                    if (type == 1) { // 协议
                        // This wrapping matches getDefaultIntent's network-URL branch. The URL is
                        // encoded before it is placed in the scheme.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String url = "yunos_newactivity://detail?webtype=yunos&url=" + Uri.encode(intentUrl);
                        String appp = OTTPlayer.getCurAppInfo().packageName;
                        if("com.evvidor.tv".equals(appp)){
                            url = "cibnblitzweb://detail?url="+Uri.encode(intentUrl);
                        } else if("com.yunos.tv.yingshi.boutique".equals(appp)){
                            url = "yunos_newactivity://detail?webtype=yunos&url=" + Uri.encode(intentUrl);
                        }

                        intent.setData(Uri.parse(url));
                        return intent;
                    } else if (type == 2 || type == 8) { // 网页-地址
                        // These URLs are used as given, apart from rewriting the two prefixes for
                        // the first host package.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        if("com.evvidor.tv".equals(OTTPlayer.getCurAppInfo().packageName)){
                            if(intentUrl.startsWith("yunos_newactivity://detail?webtype=yunos&url=")){
                                intentUrl = intentUrl.replace("yunos_newactivity://detail?webtype=yunos&url=","cibnblitzweb://detail?url=");
                            }else if(intentUrl.startsWith("tvblitzweb://detail?url=")){
                                intentUrl =  intentUrl.replace("tvblitzweb://detail?url=","cibnblitzweb://detail?url=");
                            }

                        }

                        intent.setData(Uri.parse(intentUrl));
                        return intent;
                    } else {
                        return getDefaultIntent(topAdInfo);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The outer listener gets the first chance at the key. If it does not handle the key, up opens
     * the pause ad's link while a pause ad is showing, and center, enter or space open the current
     * ad's link. Down skips the ad. Each of these returns true even when no intent could be built.
     */
    @Override
    public boolean onAdClicked(View view,KeyEvent keyevent){

        YLog.d(TAG, "onAdClicked");

        boolean processed = false;

        // Without an outer listener, processed stays false and the local key handling below runs.
        if(mVideoListener!=null){
            processed = mVideoListener.onAdClicked(view,keyevent);
        }else{
            YLog.w(TAG, "onAdClicked mVideoListener is null");
        }

        int keyCode = keyevent.getKeyCode();



        if(!processed){

            // Without an ad data manager, unhandled keys are ignored.
            if(TopAdDataManager.getInstance()==null){
                // Without a data manager, even keys that would otherwise be consumed return false.
                return false;
            }
            // If no pause ad is showing, an up key falls through to the final return false.
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP){

                //暂停广告
                if(mPauseAdLoader!=null&&mPauseAdLoader.isShowing()){
                    YLog.d(TAG, "onAdClicked yk ad pause");
                    IAdWrapper adw = TopAdDataManager.getInstance().getPauseAdWrapper();
                    IAdInfo topAdInfo = null;
                    if(adw != null){
                        List<IAdInfo> ads = adw.getAllAdInfo();
                        if(ads != null && ads.size() > 0){
                            // Only the first ad in the pause-ad wrapper is used.
                            topAdInfo = ads.get(0);
                        }
                    }

                    if (topAdInfo!= null) {
                        Intent intent = getIntent(topAdInfo);
                        if (intent != null) {
                            try {
                                // Display time is reported before launching, measured from the
                                // pause ad or video ad show time.
                                TopAdDataManager.getInstance().reportPauseAdProgress(OTTPlayer.getAppContext(),System.currentTimeMillis()-mPauseShowTime);
                                // NEW_TASK is needed because the activity is started from the
                                // application context.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                OTTPlayer.getAppContext().startActivity(intent);
                            } catch (Exception e) {
                                YLog.w(TAG, "onYingshiAdClicked: startActivity failed.",e);
                            }
                        }
                    }
                    return true;
                }
            }else if(keyCode ==KeyEvent.KEYCODE_DPAD_CENTER
                    ||keyCode ==KeyEvent.KEYCODE_ENTER
                    ||keyCode ==KeyEvent.KEYCODE_SPACE){
                IAdInfo topAdInfo = TopAdDataManager.getInstance().getCurrentAdInfo();
                if (topAdInfo!= null) {
                    Intent intent = getIntent(topAdInfo);
                    if (intent != null) {
                        try {
                            // The progress reported is the time since mVideoAdShowTime, which
                            // onVideoStart set for the current ad.
                            TopAdDataManager.getInstance().reportAdProgress(OTTPlayer.getAppContext(),System.currentTimeMillis()-mVideoAdShowTime);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            OTTPlayer.getAppContext().startActivity(intent);
                        } catch (Exception e) {
                            YLog.w(TAG, "onAdClicked: startActivity", e);
                        }
                    }
                }
                return true;
            }else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
                // performAdSkipClick skips only when isCanSkipAd allows it, but the key is
                // consumed either way.
                performAdSkipClick();
                return true;
            }
        }
        return false;
    }

    /**
     * The album id, album name and show id are passed only to an AdVideoView. Other video types
     * ignore them.
     */
    public void setAlbumId(String albumid){
        if(mVideo instanceof AdVideoView){
            ((AdVideoView)mVideo).setAlbumId(albumid);
        }
    }
    public void setAlbumName(String albumname){
        if(mVideo instanceof AdVideoView){
            ((AdVideoView)mVideo).setAlbumName(albumname);
        }
    }


    /**
     * This returns the same singleton that onAdClicked and getAdAction use.
     */
    public TopAdDataManager getYkAdDataManager(){
        return TopAdDataManager.getInstance();
    }

    public void setShowId(String showId){
        if(mVideo instanceof AdVideoView){
            ((AdVideoView)mVideo).setShowId(showId);
        }
    }

    /**
     * Order matters here. The error is normalized and stored first, then playback is stopped, and
     * the state is set to ERROR only after stopPlayback, because stopPlayback itself sets IDLE.
     * Listeners thus read the final error code from getErrorCode().
     */
    @Override
    public boolean onError(IMediaError error) {

        if(OTTPlayer.isDebug()){
            showPlayerStatus();
        }

        // A null argument is logged with a stack trace but not rejected.
        IMediaError me = error;
        if(me==null){
            YLog.e(TAG,"onError error==null",new Throwable());
        }

        // A null error gets past this point. Every use below guards for null, and code and extra
        // default to 0.
        me = TsProxyManager.convertErrorCode(me);
        // mMediaError stores the converted error before the purchase-code replacement below.
        // getMediaError can therefore report the original code while getErrorCode reports
        // MTOP_NoSupportedTrialResource.
        mMediaError = me;

        int errorCode = me==null?0:me.getCode();
        int errorExtend = me==null?0:me.getExtra();
        // The reason comes from the converted error and is kept even when the code is replaced.
        mErrorReason = me==null?"": me.getErrorReason();

        YLog.d(TAG, "onError code=" + errorCode + " extra=" + errorExtend);

        // Both of these codes are reported to listeners as MTOP_NoSupportedTrialResource. Only the
        // code is replaced; the extra keeps the original value.
        if(errorCode == ErrorCodes.DNA_UPS_ERR_201003001.getCode()||
                errorCode == ErrorCodes.DNA_UPS_ERR_201003007.getCode()){
            YLog.d(TAG, "onError need buy, code="+errorCode);
            // This branch uses me without a null check. It is only reached when the code is
            // non-zero, which a null error cannot produce.
            IMediaError err = MediaErrorFactory.createError(me.getMediaType(),me.getErrorType(),ErrorCodes.MTOP_NoSupportedTrialResource);
            me = err;
            errorCode = ErrorCodes.MTOP_NoSupportedTrialResource.getCode();
        }

        mErrorCode = errorCode;
        mErrorExtend = errorExtend;
        // The message comes from the replacement error when one was created.
        mErrorMsg = me==null?"":me.getErrorMsg();

        // The tracker receives the replacement error, not the one stored in mMediaError.
        UtTracker.getInstance().onError(this,me);


        // An error that arrives before any content start creates the store here with basic info
        // only.
        if (mErrorDetector == null) {
            mErrorDetector = new ErrorMessageStore(getContext());
            mErrorDetector.saveBasicInfo(getMediaInfoAndPlayInfo());
        }
        
        // Error text and URL are saved only for a non-null error.
        if (me != null) {
            mErrorDetector.saveErrorMsg(me.getErrorMsg() + "errorCode: " + errorCode + " errorEx: " + errorExtend);
            mErrorDetector.savePlayUrl(getCurrentPlayUrl());
        }

        stopPlayback();

        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }

        // The outer listener runs while the state is still IDLE from stopPlayback, if a video
        // existed. ERROR is set right after it returns.
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(me);
        }
        setCurrentState(STATE_ERROR);

        if (mAdStrategy != null){
            mAdStrategy.onError(me);
        }

        // The ad listener gets the possibly replaced code and the stored message.
        if(mAdPlayerListener!=null){
            mAdPlayerListener.onError(errorCode,mErrorMsg);
        }
        return true;
    }

    @Override
    public void onVideoInfoReady(OttVideoInfo info) {
        YLog.d(TAG, "onVideoInfoReady info=" + info);

        mOttVideoInfo = info;
        if (mOnVideoInfoListener != null) {
            mOnVideoInfoListener.onVideoInfoReady(info);
        }

        // mAdPlayerListener is set only together with mAdMediaPlayer in initAdControl, so a
        // non-null listener means the ad player exists.
        if(mAdPlayerListener!=null){
            mAdPlayerListener.onVideoInfoGetted(mAdMediaPlayer.getVideoInfo(),null);
        }

        // The tracker is notified last, after both listeners.
        UtTracker.getInstance().onVideoInfoReady(this,info);
    }

    public OttVideoInfo getVideoInfo() {
        return mOttVideoInfo;
    }

    /**
     * State 3 from the notifier means playback really began. Keeping the screen on is only applied
     * in full screen.
     */
    @Override
    public void notifyState(int state) {
        YLog.d(TAG, "notifyState() called with: state = [" + state + "]");
        if (state == 3) {// 视频开始播放，更改状态
            setCurrentState(STATE_PLAYING);
            // The surface background is cleared as soon as playback begins.
            clearVideoViewBg();

            try {
                // A failure here is only logged, and the state change above still stands.
                if(isFullScreen()){
                    ScreenWakeManager.getInstance().setScreenAlwaysOn(true);
                    setScreenOnWhilePlaying(true);
                }

            } catch (Exception e) {
                YLog.w(TAG, "notifyState: ", e);
            }


        }
    }

    // activity state
    public void onActivityStateChange(ActivityStateEnum state) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onActivityStateChange " + state);
        }
        // Each DNA variant receives the state through its own method. Other video types are not
        // told.
        if (mVideo instanceof AdDnaVideoView) {
            ((AdDnaVideoView) mVideo).onActivityStateChange(state);
        }
        if(mVideo instanceof AdDnaVideoView2){
            ((AdDnaVideoView2)mVideo).handleActivityState(state);
        }

        // Only pause, resume and destroy are passed to the ad control. Other activity states are
        // ignored.
        if(mAdControl!=null){
            if(state==ActivityStateEnum.STATE_PAUSED){
                mAdControl.onActivityPause();
            }else if(state== ActivityStateEnum.STATE_RESUMED){
                mAdControl.onActivityResume();
            }else if (state== ActivityStateEnum.STATE_DESTROIED){
                mAdControl.onActivityDestroy();
            }
        }
    }

    /**
     * This overrides View.getHandler, so it returns the ViewHandler rather than the attached
     * window's handler.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }


    /**
     * It starts at -1 and holds the last reported position. The poll compares whole seconds
     * against it.
     */
    private int mLastPlayPosition = -1;

    @Override
    public void onPositionChanged(int pos) {
        YLog.d(TAG, "onPositionChanged position="+pos+", lastPosition="+mLastPlayPosition);
        // The value is stored before any listener runs, so the next poll compares with it even if
        // a listener throws.
        mLastPlayPosition = pos;
        if(mAdPlayerListener!=null){
            mAdPlayerListener.onCurrentPositionChanged(pos);
        }
        if(mOnCurrentPositionChanged != null){
            mOnCurrentPositionChanged.onPositionChanged(pos);
        }
    }

    private IMediaPlayer.OnCurrentPositionChanged mOnCurrentPositionChanged;

    /**
     * Only the last listener set is kept. Passing null stops the forwarding.
     */
    public void setOnPositionChangedListener(IMediaPlayer.OnCurrentPositionChanged listener) {
        this.mOnCurrentPositionChanged = listener;
    }

    /**
     * Outside playback the state is ERROR, IDLE or PREPARING. isInPlaybackState treats every other
     * value as playback.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * The checks in onInfo, onBufferingUpdate and onInfoExtend use state < STATE_BUFFERING, which
     * covers every state except PLAYING and BUFFERING. BUFFERING has to stay the largest value for
     * those checks to mean the same.
     */
    private static final int STATE_BUFFERING = 6;

    /**
     * This is the single point where mCurrentState changes. Every call first cancels the pending
     * prepare timeout. Re-entering PREPARING while already PREPARING re-arms that timeout instead
     * of notifying anyone. Listeners, the ad strategy and tracking only hear real transitions.
     */
    public void setCurrentState(int state) {
        YLog.d(TAG, "setCurrentState state:" + state+" mCurrentState="+mCurrentState);
        // mHandler is used without a null check here, so this method must not run before init()
        // has created the handler.
        mHandler.removeMessages(MESSAGE_PREPARE_TIMEOUT);
        if(state ==STATE_PREPARING&&mCurrentState ==state){
            YLog.d(TAG, "send timeout delay");
            mHandler.sendEmptyMessageDelayed(MESSAGE_PREPARE_TIMEOUT, mPreparingTimeout);
        }else{

            // Entering PLAYING resets the error code to -1 rather than 0, even when the state does
            // not change. 0 is what resume() writes.
            if (state ==STATE_PLAYING) {
                mErrorCode = -1;
                mErrorExtend = 0;
            }

            if (state == STATE_PREPARING) {
                YLog.d(TAG, "send timeout delay");
                mHandler.sendEmptyMessageDelayed(MESSAGE_PREPARE_TIMEOUT, mPreparingTimeout);
            }

            if (mCurrentState != state) {

                mCurrentState = state;
                // A pause ad is requested only on entry to PAUSED, in full screen, and outside an
                // ad. Every other new state hides it. The hide is posted, so it runs after the
                // current callback chain returns.
                if(mCurrentState == STATE_PAUSED){

                    if (isFullScreen() && !isAdPlaying()) {
                        loadPauseAd();
                    }
                }else{
                    post(new Runnable(){
                        @Override
                        public void run() {
                            hidePauseAd();
                        }
                    });
                }
                // The local hook runs first, then the ad strategy, then the tracker.
                onStateChange(mCurrentState);
                if(mAdStrategy != null){
                    mAdStrategy.onStateChange(this, state);
                }

                UtTracker.getInstance().onStateChange(this, state);

                YLog.d(TAG, "isAdPlaying="+isAdPlaying()+",isYouKuVideoView="+isDNAVideoView());
            }
        }

    }

    /**
     * Entering PLAYING starts the position poll at once. Any other state stops it, so
     * MESSAGE_POSITION_CHANGE never keeps running outside playback.
     */
    protected void onStateChange(int state) {
        YLog.d(TAG, "onStateChange " + state);

        // The outer state listener is called before the preload controller and the position poll.
        if (mOnVideoStateChangeListener != null) {
            mOnVideoStateChangeListener.onStateChange(state);
        }

        if(mPreloadManager!=null){
            mPreloadManager.onVideoStateChange(state);
        }
        // Every state change either starts or stops the poll, so PLAYING is the only state in
        // which it runs.
        if(state==STATE_PLAYING){
            sendGetPositionMessage(0);
        }else{
            removeGetPositionMessage();
        }

        // PREPARED, IDLE, ERROR and PLAYBACK_COMPLETED produce no call to the ad listener.
        if(mAdPlayerListener!=null){
             if(state==STATE_PAUSED){
                 mAdPlayerListener.onVideoPause();
             }else if(state==STATE_PLAYING){
                 mAdPlayerListener.onLoaded();
                 mAdPlayerListener.onVideoStart();
             }else if(state==STATE_BUFFERING){
                 mAdPlayerListener.onLoading();
             }
        }
    }

    private void sendGetPositionMessage(int delayTime){
        // Any pending poll is removed first, so at most one poll message is queued. A delay of 0
        // posts it at once.
        removeGetPositionMessage();
        if(mHandler!=null){
            if(delayTime>0){
                mHandler.sendEmptyMessageDelayed(MESSAGE_POSITION_CHANGE,delayTime);
            }else{
                mHandler.sendEmptyMessage(MESSAGE_POSITION_CHANGE);
            }
        }
    }
    /**
     * This removes only the poll code and leaves the timeout and buffering messages.
     */
    private void removeGetPositionMessage(){
       if(mHandler != null)
           mHandler.removeMessages(MESSAGE_POSITION_CHANGE);
    }
    private void initAdControl(Context context) {
        // The ad player and its listener are created once and kept for the view's lifetime.
        if (mAdMediaPlayer == null) {
            mAdMediaPlayer = new YkAdMediaPlayer(this);
            mAdPlayerListener = mAdMediaPlayer.getAdPlayerListener();
        }
        if (mAdControl == null) {
            //只在初始化时设置一次
            mAdControl = new SDKAdControl();
            // The container is read only when the control is created, so a later change to
            // mShowAdViewContainer does not move an existing control's ads.
            mAdControl.init(context,mAdMediaPlayer,getShowAdView());
        } else {
            YLog.d(TAG, "initAdControl not null");
        }
    }

    /**
     * Subclasses can set mShowAdViewContainer before the first ad control is built.
     */
    protected ViewGroup getShowAdView() {
        if(mShowAdViewContainer == null){
            mShowAdViewContainer = this;
        }
        return mShowAdViewContainer;
    }

    /**
     * Detaches every listener from the previous video before attaching this view to the new one,
     * so the old player cannot call back into this view. With removeOldView the old player is
     * released and all children are removed, including the debug status view. The new player view
     * is then re-added with the current margins.
     */
    protected void setVideoView(IBaseVideo video, boolean removeOldView) {
        if(video == null){
            YLog.e(TAG,"video is null");
            return;
        }
        if (mVideo != null) {
            YLog.w(TAG, "videoView already set,remove prev video");
            mVideo.setOnPreparedListener(null);
            mVideo.setOnErrorListener(null);
            mVideo.setOnInfoListener(null);
            mVideo.setOnInfoExtendListener(null);
            mVideo.setOnCompletionListener(null);
            mVideo.setOnBufferingUpdateListener(null);
            mVideo.setOnSeekCompleteListener(null);
            mVideo.setOnAdRemainTimeListener(null);
            mVideo.setOnAudioInfoListener(null);
            mVideo.setSurfaceCallback(null);
            mVideo.setOnVideoSizeChangeListener(null);
            mVideo.setOnFirstFrameListener(null);
            mVideo.setOnVideoHttpDnsListener(null);
            mVideo.setOnVideoRequestTsListener(null);
            mVideo.setOnDefinitionChangedListener(null);
            mVideo.setOnVideoInfoListener(null);
            mVideo.setVideoListener(null);

            if(mVideo instanceof AdVideoView){
                ((AdVideoView)mVideo).setAdErrorListener(null);
            }
            if(mVideo instanceof IAdVideo){
                ((IAdVideo)mVideo).setOnAdStateChangeListener(null);
            }
            if(mVideo instanceof  AdDnaVideoView){
                ((AdDnaVideoView)mVideo).setOnAdStateChangeListener(null);
                ((AdDnaVideoView)mVideo).setOnNotifyListener(null);
            }else if(mVideo instanceof AdDnaVideoView2){
                ((AdDnaVideoView2)mVideo).setOnAdStateChangeListener(null);
                ((AdDnaVideoView2)mVideo).setOnNotifyListener(null);
            }
            // The old video is always stopped, but it is released and its view removed only when
            // removeOldView is true.
            mVideo.stopPlayback();
            if(removeOldView){
                mVideo.release();
                removeView(mVideo.getPlayerView());

            }
        }
        // The new video is stored before listeners are bound, so callbacks arriving during binding
        // see it as mVideo.
        mVideo = video;

        if(mVideo!=null){
            mVideo.setOnPreparedListener(this);
            mVideo.setOnErrorListener(this);
            mVideo.setOnInfoListener(this);
            mVideo.setOnInfoExtendListener(this);
            mVideo.setOnCompletionListener(this);
            mVideo.setOnBufferingUpdateListener(this);
            mVideo.setOnSeekCompleteListener(this);
            mVideo.setOnAdRemainTimeListener(this);
            mVideo.setOnAudioInfoListener(this);
            mVideo.setSurfaceCallback(this);
            mVideo.setOnVideoSizeChangeListener(this);
            mVideo.setOnFirstFrameListener(this);
            mVideo.setOnVideoHttpDnsListener(this);
            mVideo.setOnVideoRequestTsListener(this);
            mVideo.setOnDefinitionChangedListener(this);
            mVideo.setOnVideoInfoListener(this);
            mVideo.setVideoListener(this);


            // Only AdVideoView gets the DRM listener, and only the DNA views get the notify
            // listener. AdVideoView also gets the ad-error listener.
            if(mVideo instanceof AdVideoView){
                ((AdVideoView)mVideo).setAdErrorListener(this);
                ((AdVideoView)mVideo).setDrmInfoListener(new IOnDrmInfoListener() {
                    @Override
                    public void onInfo(DrmManager mgr, int infoId, int arg2, int arg3) {
                        if(OTTPlayer.isDebug()){
                            YLog.d(TAG, "onDrmInfo statusId=" + infoId);
                        }

                        // The device id is an empty string when the DRM manager is null.
                        String deviceuid = mgr!=null?mgr.getDeviceId():"";
                        UtTracker.getInstance().onDrmInfo(deviceuid, infoId, arg2, arg3);

                        if(mOnDrmInfoListener!=null){
                            mOnDrmInfoListener.onInfo(mgr, infoId,arg2,arg3);
                        }
                    }
                });
            }else if((mVideo instanceof AdDnaVideoView)){
                ((AdDnaVideoView)mVideo).setAdErrorListener(this);
                ((AdDnaVideoView)mVideo).setOnNotifyListener(this);
            }else if(mVideo instanceof AdDnaVideoView2){
                ((AdDnaVideoView2)mVideo).setAdErrorListener(this);
                ((AdDnaVideoView2)mVideo).setOnNotifyListener(this);
            }

            if(mVideo instanceof IAdVideo){
                ((IAdVideo)mVideo).setOnAdStateChangeListener(this);
            }

            // Stretching is enabled on every bound video, matching setStretch, which ignores its
            // argument.
            mVideo.setStretch(true);

            YLog.d(TAG,"setVideoView mReqMediaType="+mReqMediaType +" mMediaType="+mMediaType);
            // The requested player type is re-applied. The type actually used is read back,
            // because the video may choose a different one.
            mVideo.setMediaPlayerType(mReqMediaType);
            mMediaType = mVideo.getMediaPlayerType();

            if (removeOldView) {
                // removeAllViewsInLayout skips the layout request. The addView that follows
                // requests one.
                removeAllViewsInLayout();


                // The debug overlay is gone now, so showPlayerStatus will build a new one.
                mTvPlayStatus = null;

                if(mVideo!=null&&mVideo.getPlayerView()!=null){
                    addView(mVideo.getPlayerView(), createVideoViewLayoutParams());
                }
            }

        }


    }

    /**
     * This form always replaces the old view and releases the old video.
     */
    protected void setVideoView(IBaseVideo video) {

        setVideoView(video,true);
    }



    private FrameLayout.LayoutParams createVideoViewLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The player view fills the view minus the four margins and is centered.
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = mVideoLeftMargin;
        lp.topMargin = mVideoTopMargin;
        lp.rightMargin = mVideoRightMargin;
        lp.bottomMargin = mVideoBottomMargin;
        return lp;
    }

    @Override
    public void setVideoFrom(int videoFrom){
        setVideoFrom(videoFrom,false);
    }

    /**
     * Maps a video-from code to a view type. Codes without a case fall back to 4.
     */
    private int fromToType(int videoFrom){

        // For example, 10 maps to 5, 11 to 6, 0 and 1 to 0, and unlisted codes such as 2 keep the
        // default 4.
        int type = 4;
        switch (videoFrom) {
            case 0: //AdVideoView
            case 1:
                type = 0;
                break;
            case 7: //DNAVideoView
            case 9:
                type = 4;
                break;
            case 10: //PlugVideoView
                type = 5;
                break;
            case 11:
                type = 6;
                break;

        }
        return type;
    }

    /**
     * When the VR flag and the mapped view type both already match, the current video is kept and
     * its listeners are rebound. Plugin codes create a plugin view and return early. Failure to
     * create it is rethrown as IllegalArgumentException.
     */
    @Override
    public void setVideoFrom(int videoFrom, boolean isThreedimension) {


        YLog.d(TAG, "setVideoFrom from=" + videoFrom+" isVR="+isThreedimension);
        // The play flag and mVideoFrom are recorded before any check, even if the call later
        // throws.
        UtParams.getInstance().playFlag= videoFrom;
        mVideoFrom=videoFrom;

        // For example, with type 4, no VR and code 9, fromToType gives 4 and the video is kept.
        // This path still stops the current video inside setVideoView.
        if(mVideo!=null&&(isThreedimension==mIsVr)&&(mVideoViewType==fromToType(videoFrom))){
            YLog.i(TAG,"setVideoFrom no need change: from="+videoFrom+" isVr="+isThreedimension);
            setVideoView(mVideo,false);
            return ;
        }

        // The VR flag is updated before the new view is built, so isVrVideo below returns the new
        // value.
        mIsVr = isThreedimension;

        switch (videoFrom) {
            case 0: //AdVideoView
            case 1:
                mVideoViewType = 0;
                break;
            case 7: //DNAVideoView
            case 9:
                mVideoViewType = 4;
                break;
            // An unsupported code that is not a plugin keeps the previous mVideoViewType. A new
            // view of that type is still built below.
            default:
                if(PluginManager2.getInstance().isPluginSupported(videoFrom)){
                    try {
                        // The plugin view replaces the old one before mVideoViewType changes. If
                        // creation throws, the type stays as it was, although mIsVr has already
                        // changed.
                        setVideoView(PluginManager2.createVideoView(PluginManager2.getInstance().getPluginType(Integer.valueOf(videoFrom)),getContext()),true);
                        mVideoViewType= fromToType(videoFrom);
                        return;

                    } catch (Exception e) {
                        throw new IllegalArgumentException("create plugin video type failed." + videoFrom);
                    }
                }
                // An unsupported non-plugin code falls through. If the previous type was 5 or 6,
                // the else branch below throws.
                break;

        }

        IBaseVideo videoView;
        // Type 0 builds an AdVideoView that receives the VR flag.
        if (mVideoViewType == 0) {

            videoView  = new AdVideoView(getContext(),isVrVideo());

        } else if (mVideoViewType == 4) {

            //如果是vr视频，用3D播放器AdDnaVideoView2
            videoView = isVrVideo()?new AdDnaVideoView2(getContext()):new AdDnaVideoView(getContext());

        } else{

            throw new IllegalArgumentException("unsupport video from:" + videoFrom);
        }
        // The new view replaces the old one, which is released and removed.
        setVideoView(videoView,true);
    }

    /**
     * Both the type and the class of mVideo must match for these checks. isYouKuVideoView is true
     * for either DNA variant.
     */
    public boolean isDNAVideoView(){
        return (mVideoViewType==4)&&(mVideo instanceof  AdDnaVideoView);
    }

    public boolean isDNAVideoViewCubic(){
        return (mVideoViewType==4)&&(mVideo instanceof  AdDnaVideoView2);
    }

    public boolean isTaoTvVideoView(){

        return (mVideoViewType==0)&&((mVideo instanceof VideoView)||(mVideo instanceof AdVideoView));
    }

    public boolean isYouKuVideoView(){
        return isDNAVideoView()||isDNAVideoViewCubic();
    }

    @Override
    public int getVideoViewType() {
        return mVideoViewType;
    }

    protected void showError(int errorCode,int extra,String msg) {

        // A new message replaces the stored one only when it is not empty, and the code and extra
        // are always replaced.
        this.mErrorCode=errorCode;
        this.mErrorExtend=extra;
        if(!TextUtils.isEmpty(msg)){
            this.mErrorMsg=msg;
        }
        // Playback is stopped only when playing. A stop would set IDLE first, and ERROR is set
        // after it.
        if (isPlaying()) {
            stopPlayback();
        }
        setCurrentState(STATE_ERROR);
    }
    /**
     * Only AdVideoView and VideoView can report the ado player. Every other video returns false.
     */
    protected boolean isAdoPlayer(){
        if (mVideo instanceof AdVideoView) {
            return ((AdVideoView)mVideo).isAdoPlayer();
        }else if (mVideo instanceof VideoView) {
            return ((VideoView)mVideo).isAdoPlayer();
        }
        return false;
    }

    @Override
    public int getVideoWidth() {
        return mVideo != null ? mVideo.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mVideo != null ? mVideo.getVideoHeight() : 0;
    }

    @Override
    public View getPlayerView() {
        return mVideo != null ? mVideo.getPlayerView() : null;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mVideo != null ? mVideo.getSurfaceView() : null;
    }

    /**
     * If the player cannot switch smoothly, the view drops back to unprepared and no playing type,
     * so the switch goes through preparation again. A pause requested before that is kept;
     * otherwise the target becomes PLAYING.
     */
    @Override
    public void setDefinition(int definition, int msec) {

        YLog.d(TAG, "setDefinition definition=" + definition + " currentPosition=" + msec);

        // Cached ad data is cleared for every definition change, smooth or not.
        clearTopAdDataManagerCallback();

        if (mVideo != null) {

            // A non-smooth switch clears mbPrepared, so seekTo and start(false) wait for the next
            // onPrepared.
            if(!canSmoothChangeDataSource()){
                YLog.d(TAG, "setDefinition canSmoothChangeDataSource false");
                mbPrepared=false;

                setPlayingType(PLAYING_NONE);
            }else{
                YLog.d(TAG, "setDefinition canSmoothChangeDataSource true");
            }

            mVideo.setDefinition(definition, msec);

            // With a smooth switch mbPrepared keeps its value, so a prepared view whose target is
            // PAUSED gets target PLAYING here.
            if(!mbPrepared&&mTargetState==STATE_PAUSED){
                YLog.d(TAG, "setDefinition mTargetState==STATE_PAUSED");
            }else{
                mTargetState = STATE_PLAYING;
            }

            UtTracker.getInstance().onSetDefinition(this, definition);

        }else{
            YLog.w(TAG, "setDefinition,bug mVideo not created!");
        }
    }

    /**
     * The two DNA variants expose this through differently named methods. Every other video
     * reports false.
     */
    public boolean canSmoothChangeDataSource(){
        if(mVideo instanceof  AdDnaVideoView){
           return ((AdDnaVideoView)mVideo).isSmoothSwitchSupported();
        }else if((mVideo instanceof AdDnaVideoView2)){
            return ((AdDnaVideoView2)mVideo).isSmoothSwitchEnabled();
        }
        return false;
    }

    /**
     * Language changes reach only the DNA views. getCurrentLanguage returns null for other types.
     */
    @Override
    public void setLanguage(String code) {
        YLog.d(TAG, "setLanguage langCode=" + code);
        if(mVideo instanceof  AdDnaVideoView){
            ((AdDnaVideoView)mVideo).setLanguage(code);
        }else if((mVideo instanceof AdDnaVideoView2)){
            ((AdDnaVideoView2)mVideo).setLanguage(code);
        }
    }

    @Override
    public String getCurrentLanguage(){
        if(mVideo instanceof  AdDnaVideoView){
            return ((AdDnaVideoView)mVideo).getCurrentLanguage();
        }else if((mVideo instanceof AdDnaVideoView2)){
            return ((AdDnaVideoView2)mVideo).getCurrentLanguage();
        }
        return null;
    }

    /**
     * This is the definition cached from the info and from change callbacks, not a value read from
     * the player.
     */
    public int getCurrentDefinition(){
        return mCurrentDefinition;
    }

    /**
     * The argument is ignored; stretching is always enabled.
     */
    @Override
    public void setStretch(boolean useStretch) {
        if (mVideo != null) {
            mVideo.setStretch(true);
        }
    }

    @Override
    public boolean isAdPlaying() {
        return mVideo != null?mVideo.isAdPlaying():false;
    }

    /**
     * The result is -1 when there is no video.
     */
    @Override
    public int getAdRemainTime() {
        return mVideo != null?mVideo.getAdRemainTime():-1;
    }

    @Override
    public void onActivityResume(Activity activity) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onActivityResume ");
        }
        // The ad control is resumed even with no video. onActivityStateChange also resumes it for
        // STATE_RESUMED, so a host calling both notifies it twice.
        if (mVideo != null)
            mVideo.onActivityResume(activity);

        if(mAdControl!=null){
            mAdControl.onActivityResume();
        }
    }

    @Override
    public void onActivityStop(Activity activity) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onActivityStop ");
        }
        // An activity stop runs the full stopPlayback, which includes dismissing ads and clearing
        // handler messages.
        stopPlayback();
    }

    /**
     * Each outer listener field below holds one listener, and setting it again replaces the
     * previous one.
     */
    protected IBaseVideo.OnAudioInfoListener mOnAudioInfoListener;

    @Override
    public void setOnAudioInfoListener(IBaseVideo.OnAudioInfoListener listener) {
        mOnAudioInfoListener = listener;
    }

    @Override
    public void onAudioInfo(int audioType) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onAudioInfo:" + audioType);
        }

        if (mMediaController != null) {
            mMediaController.onAudio(audioType);
        }
        if (mOnAudioInfoListener != null) {
            mOnAudioInfoListener.onAudioInfo(audioType);
        }
    }

    protected IVideo.VideoStateChangeListener mOnVideoStateChangeListener;

    @Override
    public void setOnVideoStateChangeListener(IVideo.VideoStateChangeListener listener) {
        mOnVideoStateChangeListener = listener;
    }


    protected IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    @Override
    public void setOnVideoSizeChangeListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    protected IBaseVideo.OnFirstFrameListener mOnFirstFrameListener;
    @Override
    public void setOnFirstFrameListener(IBaseVideo.OnFirstFrameListener listener){
        this.mOnFirstFrameListener=listener;
    }

    protected IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener){
        this.mOnBufferingUpdateListener=listener;
    }

    protected IMediaPlayer.OnInfoExtendListener mOnInfoExtendListener;
    @Override
    public void setOnInfoExtendListener(IMediaPlayer.OnInfoExtendListener l){
        this.mOnInfoExtendListener=l;
    }

    /**
     * This listener is called from onPrepared after the local start or pause has been applied.
     */
    protected IMediaPlayer.OnPreparedListener mOnPreparedListener;
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l){
        this.mOnPreparedListener=l;
    }

    protected IMediaPlayer.OnErrorListener mOnErrorListener;
    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l){
        this.mOnErrorListener=l;
    }

    protected IMediaPlayer.OnInfoListener mOnInfoListener;
    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l){
        this.mOnInfoListener=l;
    }
    protected IMediaPlayer.OnCompletionListener mOnCompletionListener;
    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l){
        this.mOnCompletionListener=l;
    }
    protected IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l){
        this.mOnSeekCompleteListener=l;
    }

    /**
     * mVideoListener receives start, stop, event, click and pause-ad callbacks. Missing it is only
     * logged.
     */
    protected IVideoListener mVideoListener;
    public IVideoListener getVideoListener() {
        return mVideoListener;
    }
    @Override
    public void setVideoListener(IVideoListener listener) {
        mVideoListener = listener;
    }

    protected IAdStateChangeListener mAdStateChangeListener;
    public void setOnAdStateChangeListener(IAdStateChangeListener listener) {
        mAdStateChangeListener = listener;
    }

    /**
     * PREPARED marks the view as prepared, so start() can proceed during ads. Returning false for
     * a pending pause, or after a stop (where the ad is also stopped), tells the caller not to go
     * on. A registered listener's result is overwritten in those two cases.
     */
    @Override
    public boolean onAdStateChange(AdState state) {
        YLog.d(TAG, "onAdStateChange() called with: state = [" + state + "]");
        // The result starts as true, so with no listener the ad may go on unless the target says
        // otherwise.
        boolean result = true;

        // An ad reaching PREPARED marks the view prepared, which lets start(false) and seekTo
        // reach the player during ads.
        if(state==AdState.PREPARED){//广告prepared，设置状态
            mbPrepared=true;
        }
        // These ad states mark the ad phase as unfinished.
        if((state ==AdState.PLAYING)||(state==AdState.PAUSED)||(state==AdState.PREPARED)||(state==AdState.FINISHED)){
            setAdComplete(false);
        }
        if (mAdStateChangeListener != null) {
            result = mAdStateChangeListener.onAdStateChange(state);
        }

        // The target overrides whatever the outer listener returned.
        if(state==AdState.PREPARED&&mVideo!=null){
            if(mTargetState==STATE_PAUSED){
                YLog.d(TAG, "onAdStateChange() ad prepared when paused");
                result = false;
            }else if(mTargetState==STATE_IDLE){
                YLog.d(TAG, "onAdStateChange() ad prepared when stopped");
                // Only the inner video is stopped, so the view's own state stays unchanged.
                mVideo.stopPlayback();
                result = false;
            }
        }

        return result;
    }

    /**
     * Both onAdRemainTime calls and the ad listener's count update receive the same time value.
     */
    protected IBaseVideo.OnAdRemainTimeListener mOnAdRemainTimeListener;
    @Override
    public void setOnAdRemainTimeListener(IBaseVideo.OnAdRemainTimeListener listener) {
        mOnAdRemainTimeListener = listener;
    }

    protected IOnDrmInfoListener mOnDrmInfoListener;
    public void setDrmInfoListener(IOnDrmInfoListener listener) {
        mOnDrmInfoListener = listener;
    }



    /**
     * This outer callback is called after the local surface handling.
     */
    protected SurfaceHolder.Callback mSurfaceCallback;

    @Override
    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        mSurfaceCallback = callback;
    }

    /**
     * Surface callbacks are forwarded to the outer listener after local handling.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "surfaceCreated");
        }
        if (mSurfaceCallback != null) {
            mSurfaceCallback.surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "surfaceChanged width=" + width + " height=" + height);
        }
        if (mSurfaceCallback != null) {
            mSurfaceCallback.surfaceChanged(holder, format, width, height);
        }
    }

    /**
     * Losing the surface resets the size and moves the state to IDLE. It also clears all pending
     * messages before the outer callback runs.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "surfaceDestroyed");
        }
        // The size is reset so the next setDimension after a new surface is applied.
        mCurrentWidth = 0;
        mCurrentHeight = 0;
        setCurrentState(STATE_IDLE);
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PREPARE_TIMEOUT);
            mHandler.removeCallbacksAndMessages(null);
        }

        if (mSurfaceCallback != null) {
            mSurfaceCallback.surfaceDestroyed(holder);
        }
    }

    @Override
    public void onAdRemainTime(int time) {
        if(OTTPlayer.isDebug()){
            YLog.d(TAG, "onAdRemainTime " + time);
        }
        // The strategy sees each remaining time before any listener does.
        mAdStrategy.onAdRemainTime(time);

        if (mOnAdRemainTimeListener != null) {
            mOnAdRemainTimeListener.onAdRemainTime(time);
        }


        if (mAdPlayerListener != null) {
            mAdPlayerListener.onAdCountUpdate(time);
        }

        //广告开始播放时去掉背景
        if(time>0){
            // backGroundBlack is true only until clearVideoViewBg runs, so for remaining times 15,
            // 14, 13 only the 15 tick clears the background. setVideoViewBg arms it again.
            if(backGroundBlack)
            clearVideoViewBg();
        }


        // A remaining time of -1 signals that the ad is over (onVideoStart sends it for content).
        // setCurrentState(mCurrentState) changes no state but re-arms the prepare timeout if still
        // preparing.
        if (time == -1) {
            YLog.d(TAG, "ad finished!");
            // When the player already plays, ad end moves the view to PLAYING, which also sets the
            // error code to -1.
            if (isPlaying()) {
                setCurrentState(STATE_PLAYING);
            } else {
                setCurrentState(mCurrentState);
            }
        }
    }

    /**
     * The result is an empty string for any non-DNA video.
     */
    public String getYkGuid() {

        return isDNAVideoView() ? ((AdDnaVideoView) mVideo).getYkGuid()
                : isDNAVideoViewCubic()?((AdDnaVideoView2)mVideo).getYkGuid():"";
    }

    @Override
    public void onSeekComplete() {
        YLog.d(TAG, "onSeekComplete ");

        // Outer listeners, the preload controller, the ad listener and the tracker are all told
        // before playback resumes.
        if (mOnSeekCompleteListener != null) {
            mOnSeekCompleteListener.onSeekComplete();
        }

        if(mPreloadManager!=null){
            mPreloadManager.onSeekComplete();
        }

        if(mAdPlayerListener!=null){
            mAdPlayerListener.onSeekComplete();
        }
        UtTracker.getInstance().onSeekComplete(this);

        // After a seek, the view counts as prepared again and resumes playing unless a pause was
        // requested. In preview mode it only resumes while the position is before mPreviewEndTime;
        // otherwise the state is just set to the target.
        if(mTargetState!=STATE_PAUSED){
            mbPrepared=true;
            if (!isPlaying()) {
                if(!mIsPreview){
                    start();
                }else if(getCurrentPosition()<mPreviewEndTime){
                    start();
                }else{
                    setCurrentState(mTargetState);
                }
            }else{
                setCurrentState(mTargetState);
            }
        }
    }

    @Override
    public void onBufferingUpdate(Object obj, int percent) {

        // The cached position is refreshed only from a non-zero current position, so a zero read
        // during buffering does not wipe the last known position.
        int duration = mCurrentPositionTmp;

        // getCurrentPosition may already have raised mCurrentPositionTmp by Math.max before this
        // code runs.
        int p = this.getCurrentPosition();

        if(p!=0){
            duration= p;
            // This overwrites rather than takes the maximum. After a backward seek, a read of
            // 10000 ms replaces a cached 50000.
            mCurrentPositionTmp = duration;
        }

        if(mCurrentState<STATE_BUFFERING&&mVideo!=null&&mVideo.isPlaying()&&mCurrentState!=STATE_PLAYING){
            if( mTargetState!= STATE_PAUSED){
                setCurrentState(STATE_PLAYING);
            }else{
                YLog.d(TAG, "onBufferingUpdate state paused");
            }
        }
        // The buffering percent is stored before the outer listener is called.
        mProgressPercent=percent;
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(obj, percent);
        }
    }

    /**
     * Preparation applies whatever the caller requested meanwhile: a pending start starts the
     * player, and a pending pause pauses it. The inner mTargetState != STATE_PAUSED test is always
     * true within this branch.
     */
    @Override
    public void onPrepared(Object obj) {
        YLog.d(TAG, "onPrepared:"+mTargetState);
        // mbPrepared is set before the state change, so state listeners already see the view as
        // prepared.
        mbPrepared = true;
        // The player size is recomputed now that the video size is known.
        setDimensionByDimenMode();

        // Entering PREPARED stops the position poll and posts a pause-ad hide.
        setCurrentState(STATE_PREPARED);

        // A target of IDLE or PLAYBACK_COMPLETED leaves the player as prepared, neither started
        // nor paused.
        if (mTargetState == STATE_PLAYING) {
            if (mVideo!=null&&mbPrepared && mTargetState != STATE_PAUSED) {
                mVideo.start();
            }

        } else if (mTargetState == STATE_PAUSED) {
            if (mVideo != null) {
                mVideo.pause();
            }
        }

        // The controller is enabled because PREPARED counts as a playback state.
        if (mMediaController != null) {
            mMediaController.setEnabled(isInPlaybackState());
            mMediaController.showOnFirstPlay();
        }

        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(obj);
        }

        if(mAdPlayerListener!=null){
            mAdPlayerListener.onPrepared();
        }

        // The media info is logged after all listeners have run.
        onVpmMediaInfoPrepared();
    }

    private void onVpmMediaInfoPrepared(){
        VpmLogManager.getInstance().updateMediaInfo("v_width",getVideoWidth());
        VpmLogManager.getInstance().updateMediaInfo("v_height",getVideoHeight());
        // The screen size is logged only when the context is an Activity.
        if(getContext()  instanceof Activity){
            VpmLogManager.getInstance().updateMediaInfo("screen_size",ScreenSizeUtil.getScreenSize((Activity)getContext()));
        }

        // The codec match ignores case, so "H265" maps to HEVC. A null or empty codec maps to
        // OTHER.
        String codec = getCodecInfo();
        if(!TextUtils.isEmpty(codec)){
            if(codec.equalsIgnoreCase("h265")){
                VpmLogManager.getInstance().updateMediaInfo("v_code", MotuVideoCode.HEVC.getValue());
            }
            else if(codec.equalsIgnoreCase("h264")){
                VpmLogManager.getInstance().updateMediaInfo("v_code", MotuVideoCode.H264.getValue());
            }
            else
                VpmLogManager.getInstance().updateMediaInfo("v_code", MotuVideoCode.OTHER.getValue());
        }
        else
            VpmLogManager.getInstance().updateMediaInfo("v_code", MotuVideoCode.OTHER.getValue());

        // Only non-DNA views set play_core, and DNA views leave it unset here.
        if(!isDNAVideoView())
            VpmLogManager.getInstance().updateMediaInfo("play_core","0");
        // Duration is logged only for content in a playback state.
        if(!isAdPlaying()&&isInPlaybackState())
            VpmLogManager.getInstance().updateVideoPlayStatistics("video_play_duration",getDuration());
    }

    @Override
    public void onCompletion(Object obj) {
        YLog.d(TAG, "onCompletion ");

        // This choice follows VpmLogManager's own ad flag, not the view's playing type.
        if(!VpmLogManager.getInstance().isAdStarted()){
            VpmLogManager.getInstance().onVideoPlayEnd();
        }else{
            VpmLogManager.getInstance().onAdEnd();
        }

        YLog.d(TAG, "onCompletion isAdComplete="+isAdComplete()+" mPlayingType="+getPlayingType());

        // The cached position is cleared on every completion, so getCurrentPositionTmp reports 0
        // until playback moves again.
        mCurrentPositionTmp = 0;

        // Completion is handled only while something is playing. Ad completions and content
        // completions both set PLAYBACK_COMPLETED. Only a content completion after the ads is
        // reported as onComplete and advances the carousel to the next index.
        if (getPlayingType() != PLAYING_NONE) {

            mTargetState = STATE_PLAYBACK_COMPLETED;
            setCurrentState(mTargetState);

            // For example, a pre-ad completion has type PRE_AD and the ad phase unfinished, so the
            // state becomes COMPLETED without onComplete. The phase is then marked complete at the
            // end.
            if(isAdComplete()&&getPlayingType()== PLAYING_NORMAL){
                if (mAdPlayerListener!=null) {
                    mAdPlayerListener.onComplete();
                }
            }

            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(obj);
            }

            YLog.d(TAG, "onCompletion isAdComplete="+isAdComplete()+" mPlayingType="+getPlayingType());

            // The tracker and the carousel react only to content completion.
            if(getPlayingType() == PLAYING_NORMAL){
                UtTracker.getInstance().onCompletion(this);

                YLog.i(TAG, " carsousel is valid == "+ carouselIsValid());
                // 循环播放剧集
                if (carouselIsValid()) {
                    // The next index is the current one plus 1. How an index past the end is
                    // handled is up to the carousel proxy.
                    mCarouselPlayProxy.playItemIndex(getCurrentItemIndex()+1);
                }

            }
        }

        // After any completion, including one ignored as PLAYING_NONE, the ad phase counts as
        // complete.
        if (!isAdComplete()) {
            setAdComplete(true);
        }
    }

    private int mPlayingType = PLAYING_NONE;

    /**
     * The value is stored as given, and no range check is made.
     */
    protected void setPlayingType(int playingType) {
        YLog.d(TAG, "setPlayingType "+playingType);
        mPlayingType = playingType;
    }

    @Override
    public int getPlayingType() {
        return mPlayingType;
    }

    /**
     * This starts as true, so before any video the ad phase counts as complete.
     */
    private boolean isAdComplete = true;

    protected boolean isAdComplete() {
        return isAdComplete;
    }

    protected void setAdComplete(boolean complete) {
        if(OTTPlayer.isDebug())
        YLog.d(TAG, "setAdComplete:"+complete);

        this.isAdComplete = complete;
    }

    @Override
    public boolean onInfo(Object obj, int what, int extra) {
        // A listener that returns true consumes the event, and then none of the local state
        // handling below runs.
        boolean ret = false;
        if (mOnInfoListener != null) {
            ret = mOnInfoListener.onInfo(obj, what, extra);
        }

        // When the outer listener consumes the event, ret is returned as true and no state
        // changes.
        if (!ret) {

            switch (what) {
                // Buffering start arms two checks: a poor-network notice after 10 s and a too-long
                // error after 2 minutes. Both fire only if the state is still BUFFERING, and
                // buffering end cancels both.
                case 701: // 缓冲开始
                    YLog.d(TAG, "onInfo buffer start!");
                    if(mCurrentState!=STATE_BUFFERING){
                        setCurrentState(STATE_BUFFERING);
                    }
                    if(mHandler != null){
                        // Every extra 701 queues another pair of messages without removing earlier
                        // ones. A single 702 removes all of them.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_POOR_QUALITY_NETWORK), POOR_QUALITY_NETWORK_DELAY);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_LOADING_TOO_LONG_SHOW_ERROR), LOADING_TOO_LONG_DELAY);
                    }
                    ret = true;
                    break;
                case 702: // 缓冲结束
                    YLog.d(TAG, "onInfo buffer end! mbPrepared="+mbPrepared +" mTargetState="+mTargetState);
                    // Buffering end resets the error code to -1 and the extra to 0.
                    mErrorCode = -1;
                    mErrorExtend = 0;

                    // Before preparation, buffering end keeps the BUFFERING state, because
                    // starting the player is left to onPrepared. After preparation, the requested
                    // target state is applied to the player and then to the view.
                    if(mbPrepared){

                        if(mTargetState ==STATE_PAUSED){
                            mVideo.pause();
                        }else if(mTargetState ==STATE_PLAYING){
                            mVideo.start();
                        }
                        // For example, target PLAYING starts the player and sets PLAYING. Target
                        // PLAYBACK_COMPLETED, as after onAdError, starts nothing and sets
                        // COMPLETED.
                        setCurrentState(mTargetState);
                    }else{
                        setCurrentState(STATE_BUFFERING);
                    }

                    // Buffering end cancels both pending checks, whatever state results.
                    if(mHandler != null){
                        mHandler.removeMessages(MESSAGE_POOR_QUALITY_NETWORK);
                        mHandler.removeMessages(MESSAGE_LOADING_TOO_LONG_SHOW_ERROR);
                    }
                    ret = true;
                    break;
                // Any other info event while the player reports playing lifts a lagging state
                // (below BUFFERING and not PLAYING) to PLAYING. A requested pause is respected.
                // The same rule is repeated in onBufferingUpdate and onInfoExtend.
                default:
                    if(mCurrentState<STATE_BUFFERING&&mVideo!=null&&mVideo.isPlaying()&&mCurrentState!=STATE_PLAYING){

                        if( mTargetState!= STATE_PAUSED){
                            setCurrentState(STATE_PLAYING);
                        }else{
                            YLog.d(TAG, "onInfo state paused");
                        }
                    }
                    break;
            }
        }
        return ret;
    }

    /**
     * 获取错误扩展消息
     */
    public String getErrorExtMsg() {
        String errorExtMsg = mErrorMsg;
        // The DNA views supply their own message. Other videos are asked by reflection for a
        // public getErrorExtMsg.
        if (isDNAVideoView()) {
            errorExtMsg = ((AdDnaVideoView) mVideo).getErrorExtMsg();
        } else if (isDNAVideoViewCubic()) {
            errorExtMsg = ((AdDnaVideoView2) mVideo).getErrorExtMsg();
        }else {
            // If the reflective call throws one of the three caught exceptions, the stored
            // mErrorMsg is returned instead.
            try {
                errorExtMsg = (String) mVideo.getClass().getMethod("getErrorExtMsg").invoke(mVideo);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return errorExtMsg;
    }

    /**
     * This drops every cached ad in the shared data manager. It runs on new video info and on
     * definition changes.
     */
    private void clearTopAdDataManagerCallback(){

        if(TopAdDataManager.getInstance()!=null){
            TopAdDataManager.getInstance().clearAllAds();
        }

    }

    @Override
    public void onFirstFrame() {
        YLog.d(TAG, "onFirstFrame");
        // The private first-frame entry is logged only for content. The outer listener hears both
        // ad and content first frames.
        if(!isAdPlaying()){
            VpmLogManager.getInstance().onPrivateFirstFrameShow();
        }
        if(mOnFirstFrameListener!=null){
            mOnFirstFrameListener.onFirstFrame();
        }
    }

    @Override
    public boolean onInfoExtend(Object arg0, int arg1, int arg2,Object infoObj){
        // Both player cores deliver this progress event with their own InfoExtend type. While
        // preparing, any progress above zero restarts the prepare timeout, so a slow but advancing
        // load is not cut off.
        if((304==arg1)&&(infoObj instanceof InfoExtend)){
            InfoExtend  extend = (InfoExtend)infoObj;
            if(extend.getProgressPrecent()>0){
                mHandler.removeMessages(MESSAGE_PREPARE_TIMEOUT);
                if(mCurrentState==STATE_PREPARING){
                    YLog.d(TAG, "send timeout delay");
                    mHandler.sendEmptyMessageDelayed(MESSAGE_PREPARE_TIMEOUT, mPreparingTimeout);
                }
            }
            // The download speed is stored for either core whether or not progress was above zero.
            UtParams.getInstance().downloadSpeed = extend.getCurrentDownRatio();
        }else if((304 == arg1)&&(infoObj instanceof  com.youku.aliplayercore.media.extend.InfoExtend)){
            com.youku.aliplayercore.media.extend.InfoExtend  extend = (com.youku.aliplayercore.media.extend.InfoExtend)infoObj;
            if(extend.getProgressPrecent()>0){
                mHandler.removeMessages(MESSAGE_PREPARE_TIMEOUT);
                if(mCurrentState==STATE_PREPARING){
                    YLog.d(TAG, "send timeout delay");
                    mHandler.sendEmptyMessageDelayed(MESSAGE_PREPARE_TIMEOUT, mPreparingTimeout);
                }
            }
            UtParams.getInstance().downloadSpeed = extend.getCurrentDownRatio();
        }

        if(mCurrentState<STATE_BUFFERING&&mVideo!=null&&mVideo.isPlaying()&&mCurrentState!=STATE_PLAYING){
            if( mTargetState!= STATE_PAUSED){
              setCurrentState(STATE_PLAYING);
            }else{
                YLog.d(TAG, "onInfoExtend state paused");
            }
        }

        // The outer listener's result is returned. Without one the event counts as not consumed.
        if (mOnInfoExtendListener != null) {
            return mOnInfoExtendListener.onInfoExtend(arg0, arg1, arg2,infoObj);
        }
        return false;
    }

    @Override
    public void onVideoSizeChanged(Object obj, int width, int height) {
        YLog.d(TAG, "onVideoSizeChanged width" + width + " height=" + height);
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(obj, width, height);
        }
    }

    protected IBaseVideo.VideoHttpDnsListener mOnVideoHttpDnsListener;

    @Override
    public void setOnVideoHttpDnsListener(IBaseVideo.VideoHttpDnsListener listener) {
        mOnVideoHttpDnsListener = listener;
    }

    @Override
    public void onHttpDns(long httpDnsTime) {
        if (mOnVideoHttpDnsListener != null) {
            mOnVideoHttpDnsListener.onHttpDns(httpDnsTime);
        }
    }

    protected IBaseVideo.VideoRequestTsListener mOnVideoRequestTsListener;

    @Override
    public void setOnVideoRequestTsListener(IBaseVideo.VideoRequestTsListener listener) {
        mOnVideoRequestTsListener = listener;
    }

    @Override
    public void onRequestTs(Object obj) {
        if (mOnVideoRequestTsListener != null) {
            mOnVideoRequestTsListener.onRequestTs(obj);
        }

        // The tracker is told after the outer listener, for every request.
        UtTracker.getInstance().onRequestTs(this,obj);
    }

    @Override
    public IMediaPlayer getIMediaPlayer() {
        return mVideo != null ? mVideo.getIMediaPlayer() : null;
    }

    /**
     * These delegating getters return 0, null or -1 when no video exists rather than failing.
     */
    @Override
    public long getRadio() {
        return mVideo != null ? mVideo.getRadio() : 0;
    }

    @Override
    public long getBitRate() {
        return mVideo != null ? mVideo.getBitRate() : 0;
    }

    @Override
    public int getErrorExtend()
    {
        return mErrorExtend;
    }

    @Override
    public Object getErrorInfoExtend()
    {
        return mVideo != null ? mVideo.getErrorInfoExtend() : null;
    }

    @Override
    public String getCodecInfo()
    {
        return mVideo != null ? mVideo.getCodecInfo() : null;
    }

    @Override
    public long getSourceBitrate()
    {
        return mVideo != null ? mVideo.getSourceBitrate() : 0;
    }

    @Override
    public String getNetSourceURL()
    {
        return mVideo != null ? mVideo.getNetSourceURL() : null;
    }

    @Override
    public String getHttpHeader()
    {
        return mVideo != null ? mVideo.getHttpHeader() : null;
    }

    /**
     * Without a video the value is dropped after a warning and not kept for a later video.
     */
    @Override
    public void setHttpDNS(String dns){
        if(mVideo!=null){
            mVideo.setHttpDNS(dns);
        }else{
            YLog.w(TAG,"setHttpDNS error! mVideo is null!");
        }
    }

    @Override
    public void setNetAdaption(String info){
        if(mVideo!=null){
            mVideo.setNetAdaption(info);
        }else{
            YLog.w(TAG,"setNetadaption error! mVideo is null!");
        }
    }

    protected OnDefinitionChangedListener mDefinitionChangedListenter;

    @Override
    public void setOnDefinitionChangedListener(OnDefinitionChangedListener listener) {
        mDefinitionChangedListenter = listener;
    }

    @Override
    public void setOnVideoInfoListener(OnVideoInfoListener listener) {
        mOnVideoInfoListener = listener;
    }

    @Override
    public void onDefinitionChange(boolean success, int def) {
        YLog.d(TAG, "onDefinitionChange changed=" + success+ " def="+def);
        // The definition is stored even when success is false.
        mCurrentDefinition = def;
        if (mDefinitionChangedListenter != null) {
            mDefinitionChangedListenter.onDefinitionChange(success,def);
        }

        // The preload controller and ad listener hear every definition change, successful or not.
        if(mPreloadManager!=null){
            mPreloadManager.onDefinitionChange(success,def);

        }
        if(mAdPlayerListener!=null){
            mAdPlayerListener.onVideoQualityChanged();
        }

        UtTracker.getInstance().onDefinitionChange(this,success,def);
    }

    @Override
    public void onAuthorityResult(boolean authority, MTopInfoBase baseInfo) {
        YLog.d(TAG, "onAuthorityResult isSuccess=" + authority + " result=" + baseInfo);
        // The authority result goes only to the inner video.
        if(mVideo!=null){
            mVideo.onAuthorityResult(authority,baseInfo);
        }
    }

    @Override
    public boolean isCanSkipAd() {
        return mVideo!=null?mVideo.isCanSkipAd():false;
    }

    /**
     * performAdSkipClick checks isCanSkipAd first, while skipAd below calls the player's skip
     * without that check.
     */
    @Override
    public void performAdSkipClick() {
        YLog.d(TAG, "performAdSkipClick isCanSkipAd=" + isCanSkipAd());
        if (mVideo != null && isCanSkipAd()) {
            mVideo.performAdSkipClick();
        }
    }

    public void skipAd() {
        if (mVideo != null) {
            mVideo.performAdSkipClick();
        }
    }

    /**
     * Only the superclass runs, and attaching starts nothing.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setViewDirection(double viewLatitude, double viewLontitude) {
        if (mVideo != null) {
            mVideo.setViewDirection(viewLatitude, viewLontitude);
        }
    }

    /**
     * With no video the angle counts as reset.
     */
    @Override
    public boolean isAngleReset() {
        return mVideo != null ? mVideo.isAngleReset() : true;
    }

    /**
     * Whether the current ad can be skipped comes only from the ad data manager, and is false
     * without one.
     */
    @Override
    public boolean isTrueViewAd() {
        return TopAdDataManager.getInstance()!=null?TopAdDataManager.getInstance().canSkipCurrentAd():false;
    }

    @Override
    public TrueViewAdInfo getTrueViewAdInfo() {

        return TopAdDataManager.getInstance()!=null?TopAdDataManager.getInstance().getTrueViewAdInfo():null;
    }

    @Override
    public IAdInfo getAdAction() {
        // The ad is chosen as in onAdClicked: the pause ad's first entry while it shows, otherwise
        // the current ad.
        IAdInfo adInfo = null;
        //暂停广告
        if(mPauseAdLoader!=null&&mPauseAdLoader.isShowing()){
            IAdWrapper adw = TopAdDataManager.getInstance().getPauseAdWrapper();
            if(adw != null){
                List<IAdInfo> ads = adw.getAllAdInfo();
                if(ads != null && ads.size() > 0){
                    adInfo = ads.get(0);
                }
            }
        }else {
            adInfo = TopAdDataManager.getInstance().getCurrentAdInfo();
        }
        return adInfo;
    }

    /**
     * Builds the ad request parameters. Any exception is swallowed after printing, and null is
     * returned. The de value is itself an encoded parameter set nested inside the outer set.
     */
    public YkAdTopParams generateAdParams(AdSites adType,PlaybackInfo info) {

        YkAdTopParams result = null;

        try {

            //de参数
            YkAdTopParams.Builder deParamsBuilder = new YkAdTopParams.Builder();
            // The inner set carries the ad site's name and the system info for the device model.
            deParamsBuilder.put("siteTypes",adType.getName());
            String mode = PlayerTools.getDeviceModel();
            deParamsBuilder.put("systemInfo",OttSystemConfig.getSystemInfoObject(mode).toString());

            YkAdTopParams.Builder paramsBuilder = new YkAdTopParams.Builder();
            // The inner set is stored as its string form under the key de.
            paramsBuilder.put("de",deParamsBuilder.toString());

            paramsBuilder.put("site", "11") //广告位id固定 11
                    .put("p",adType.getPos())
                    .put("pid", OTTPlayer.getPid());

            paramsBuilder.put("pver",AliPlayerFactory.getVersion())
                    .put("sid", Platform.createSessionId(OttSystemConfig.getApplicationContext()))
                    .put("wintype","mdevice")
                    .put("fu",0)
                    .put("os",Platform.checkIsYunos()?"yunos":"Android")
                    .put("guid",Utils.getGUID(OttSystemConfig.getApplicationContext()))
                    .put("net",Utils.getNetworkTypeCode(OttSystemConfig.getApplicationContext()));

            paramsBuilder.put("bd", YkAdUtils.getBrand())
                    .put("bt","tv")
                    .put("mac",OttSystemConfig.getMacAddress(OttSystemConfig.walnmac))
                    .put("mdl",Utils.getTextEncoder(mode))
                    .put("dvw",Utils.getScreenWidth(OttSystemConfig.getApplicationContext()))
                    .put("dvh",Utils.getScreenHeight(OttSystemConfig.getApplicationContext()))
                    .put("dprm",Utils.getScreenDensity(OttSystemConfig.getApplicationContext()))
                    .put("osv", Utils.getTextEncoder(Build.VERSION.RELEASE))
                    .put("im", Utils.getIMEI(OttSystemConfig.getApplicationContext()))
                    .put("aid", YkAdUtils.getYkAid(OttSystemConfig.getApplicationContext()))
                    .put("isvert",0)
                    .put("utdid", URLEncoder.encode(UTDevice.getUtdid(OttSystemConfig.getApplicationContext())))
                    .put("uuid",OttSystemConfig.getUUID())
                    .put("lid","");

            paramsBuilder.put("aw","a")
                    .put("dq", YoukuDefinition.getYoukuDefinition(info.getDefinition()))
                    .put("vr",0)
                    .put("rst","m3u8")
                    .put("td",0)
                    .put("uk", PlayerTools.encodeYkid(info.getYkid()));

            // appc is added after every other key, so it is the last entry built.
            paramsBuilder.put("vs","1.0");


            // The appc value depends only on the host package name, and unknown packages get "4".
            if("com.evvidor.tv".equals(OTTPlayer.getCurAppInfo().packageName)){
                paramsBuilder.put("appc","1");
            }else if ("com.yunos.tv.yingshi.boutique".equals(OTTPlayer.getCurAppInfo().packageName)){
                paramsBuilder.put("appc","2");
            }else if ("com.yunos.tv.edu".equals(OTTPlayer.getCurAppInfo().packageName)){
                paramsBuilder.put("appc","3");
            }else {
                paramsBuilder.put("appc","4");
            }

            // result stays null if any step above throws, and the exception is printed.
            result = paramsBuilder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
    //////////////////////////////////////////////////////暂停广告////////////////////////////////////////////////////
    protected PauseAdManager mPauseAdLoader;
    /**
     * A received pause ad is shown only if the view is still paused and in full screen, because
     * the load is asynchronous.
     */
    IPauseAdCallback mPauseCallback = new IPauseAdCallback(){

        // The check runs when the ad arrives, so a resume or a full-screen exit during loading
        // drops the ad.
        @Override
        public void onPauseAdReceive(PauseAdData data) {
            YLog.d(TAG, "onPauseAdReceive");
            if(isPause()&&isFullScreen()){
                mPauseAdLoader.showPauseAd(data);
            }
        }

        @Override
        public void onPauseAdShow() {
            YLog.d(TAG, "onPauseAdShow");
            // The show time is stored before the outer listener runs, so the listener can read it.
            mPauseShowTime = System.currentTimeMillis();
            if (mVideoListener != null) {
                mVideoListener.onPauseAdShow();
            }
            // The report uses the content position and duration. Failures are printed and
            // swallowed.
            try{
                if(TopAdDataManager.getInstance()!=null){
                    TopAdDataManager.getInstance().onPauseAdShow2(getCurrentPosition(),getDuration());
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onPauseAdHide() {
            YLog.d(TAG, "onPauseAdHide");
            if (mVideoListener != null) {
                mVideoListener.onPauseAdHide();
            }

            // The close report passes the original show time. mPauseShowTime itself is left
            // unchanged.
            try{
                if(TopAdDataManager.getInstance()!=null){
                    TopAdDataManager.getInstance().onPauseAdClose2(getCurrentPosition(),getDuration(),mPauseShowTime);
                }
            }catch (Exception e){
                if (e!=null) {
                e.printStackTrace();
               }
            }
        }

    };

    /**
     * The manager receives the data manager instance that exists at init time.
     */
    public void initPauseAdLoader(){
        mPauseAdLoader = new PauseAdManager(this,TopAdDataManager.getInstance());
        mPauseAdLoader.setCallback(mPauseCallback);
    }

    /**
     * This always returns true here, and it is a hook for subclasses.
     */
    protected boolean needLoadPauseAd(){
        return true;
    }

    /**
     * No pause ads load for VR content, or when the video cannot load them.
     */
    protected  void loadPauseAd(){

        if(!needLoadPauseAd()){
            return ;
        }

        if(mIsVr){
            return ;
        }
        // Only videos implementing IAdvertiseAction can load pause ads. The manager's result
        // callback then delivers to mPauseCallback.
        if(mPauseAdLoader!=null){
            if(mVideo instanceof IAdvertiseAction){
                ((IAdvertiseAction)mVideo).loadPauseAd(mPauseAdLoader.getResultCallback());
            }
        }
    }
    /**
     * This does nothing until initPauseAdLoader has run.
     */
    public void hidePauseAd(){
        if (mPauseAdLoader != null) {
            mPauseAdLoader.hidePauseAd();
        }
    }

    @Override
    public void setPauseAdLayoutParams(FrameLayout.LayoutParams layoutParams){

        if(mPauseAdLoader!=null){
            mPauseAdLoader.setLayoutParams(layoutParams);
        }
    }
    @Override
    public void closePauseAdvert(){
        hidePauseAd();
    }

    /**
     * AdDnaVideoView2 is checked before AdDnaVideoView. Every other video yields an empty string.
     */
    public String getCurrentPlayUrl(){
        return mVideo instanceof AdVideoView ? ((AdVideoView)mVideo).getCurrentPlayUrl() : mVideo instanceof AdDnaVideoView2 ? ((AdDnaVideoView2)mVideo).getCurrentPlayUrl() : mVideo instanceof AdDnaVideoView ? ((AdDnaVideoView)mVideo).getCurrentPlayUrl() : "";
    }

    //////////////////////////////////////////////////////////播放器状态展示，////////////////////////////////////////////////
    protected FrameLayout.LayoutParams flParams;
    /**
     * The debug overlay view is created on demand by showPlayerStatus and dropped by setVideoView
     * when the old view is removed.
     */
    private TextView mTvPlayStatus = null;

    /**
     * Builds the text used for the debug overlay and for error reports. mVideo is dereferenced
     * without a check, so it needs a created video.
     */
    private String getMediaInfoAndPlayInfo(){
        String mediaInfo = "sdk_version=1.0.1.77";

        mediaInfo += "\nisThirdParty="+OTTPlayer.externalMode;

        // Server types other than 0, 1 and 2 add no server line.
        if(OTTPlayer.getSeverType()==0){
            mediaInfo +="\nserver_type=线上";
        }else if(OTTPlayer.getSeverType()==1){
            mediaInfo +="\nserver_type=预发";
        }else if(OTTPlayer.getSeverType()==2){
            mediaInfo +="\nserver_type=测试";
        }

        mediaInfo +="\nad_env="+ Config.getAdEnv();
        mediaInfo +="\nlicense="+OTTPlayer.getLicense();
        mediaInfo +="\nccode="+OTTPlayer.getCCode();
        mediaInfo +="\npid="+OTTPlayer.getPid();

        mediaInfo +="\nbuild_mode="+android.os.Build.MODEL;
        mediaInfo +="\napi_level="+Build.VERSION.SDK_INT;
        mediaInfo +="\nchip="+ SystemProUtils.getSystemProperties("ro.hardware");

        mediaInfo +="\np2p_open="+OTTPlayer.isP2POpen();

        mediaInfo +="\nvideo_from="+mVideoFrom;

        mediaInfo +="\nisVr="+mIsVr;

        // Only video types 1, 2 and 3 get a type label. Only type 1 adds the file id.
        if((mVideoInfoParams!=null)){

            if(mVideoInfoParams.getVideoType()==1){
                mediaInfo +="\nvideo_type=vod";
                mediaInfo +="\nvideo_id="+mVideoInfoParams.getFiledId();
            }else if(mVideoInfoParams.getVideoType()==2){
                mediaInfo +="\nvideo_type=live";
            }else if(mVideoInfoParams.getVideoType()==3){
                mediaInfo +="\nvideo_type=url";
            }
        }
        mediaInfo +="\nvideoview_type="+mVideoViewType;

        //展示当前播放器类型

        MediaPlayer.Type type= mVideo.getMediaPlayerType();

        // A null player type is printed as the text null.
        mediaInfo +="\nplayer_type="+(type==null?"null":type.name());

        return mediaInfo;
    }

    private void showPlayerStatus() {

        YLog.d(TAG,"showPlayerStatus isDebug="+OTTPlayer.isDebug());

        if (OTTPlayer.isDebug()) {
            CharSequence mediaInfo = getMediaInfoAndPlayInfo();

            // The overlay is added once at the top-left with 20 px margins, and later calls only
            // replace its text.
            if (mTvPlayStatus == null) {
                mTvPlayStatus = new TextView(getContext());
                mTvPlayStatus.setTextColor(Color.RED);
                mTvPlayStatus.setFocusable(false);

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = 20;
                lp.topMargin = 20;
                mTvPlayStatus.setText(mediaInfo);
                addView(mTvPlayStatus, lp);
            } else {
                mTvPlayStatus.setText(mediaInfo);
            }
        }
    }


    /**
     * The play method goes straight to the logging singleton, and the view keeps no copy.
     */
    public void setPlayMethod(String playMethod){
        VpmLogManager.getInstance().setPlayMethod(playMethod);
    }

    /**
     * With ignore-destroy set, for example during a full-screen move, detaching keeps the
     * controller and pause ad.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // These are skipped while ignore-destroy is set, for example during the reparenting done
        // by fullScreen and unFullScreen.
        if(!getIgnoreDestroy()){
            if(mMediaController != null){
                mMediaController.dispose();
            }
            hidePauseAd();
        }
    }

    //////////////////////////////// 片中预览///////////////////////////////////////////////////////

    protected boolean mIsPreview;
    /**
     * onSeekComplete reads both preview fields, and no other method shown here assigns them.
     */
    protected int mPreviewEndTime;
    /**
     * Package-private so classes in this package can reach the preload controller. It also
     * receives state, seek and definition events.
     */
    PreloadController mPreloadManager;
    /**
     * onBufferingUpdate stores the last buffering percent here.
     */
    protected int mProgressPercent;

    //////////////////////////////////////////////片中贴/////////////////////////////////////////////////////////////////////////////////////////////
    protected AdStrategy mAdStrategy;

   ///////////////////////////////////////////////////////////////////////屏幕常亮处理///////////////////////////////////////////////////

    @Override
    public void setScreenOnWhilePlaying(boolean isScreenOn) {
        // The keep-screen-on flag is set both on this view and on the surface holder, when a
        // surface exists.
        YLog.d(TAG, "setScreenOnWhilePlaying() called with: isScreenOn = [" + isScreenOn + "], isFullScreen = [" + mIsFullScreen + "].");
        // 设置屏幕高亮
        setKeepScreenOn(isScreenOn);
        // 判断当前的SurfaceView是否存在
        if (getSurfaceView() != null) {
            SurfaceHolder surfaceHolder = getSurfaceView()
                    .getHolder();
            if (surfaceHolder != null) {
                // 设置屏幕高亮
                surfaceHolder.setKeepScreenOn(isScreenOn);
            }
        }
    }

    //////////////////////////////////////////////////////////////页面布局相关代码//////////////////////////////////////////////////////////////////////////
    protected ViewGroup mParent, mRootView;
    /**
     * mOriginLayoutParams, mParent and mRootView are captured by initParams and used by
     * unFullScreen to restore the view.
     */
    protected ViewGroup.LayoutParams mOriginLayoutParams = null;
    protected FrameLayout.LayoutParams mFullScreenLayoutParams = null;
    protected FullScreenChangedListener mFullScreenChangedListener = null;
    /**
     * The container and blur view are created once and reused on later full-screen toggles.
     */
    protected FrameLayout flContainer;
    protected ImageView mBlurBg;
    protected boolean mIsFullScreen = false;
    /**
     * mFullScreenPlayStart is set on each full-screen entry. mFullScreenPlayTime accumulates from
     * it and is passed to the video by setFullScreenPlayTime.
     */
    protected long mFullScreenPlayStart = 0;
    protected long mFullScreenPlayTime = 0;

    /**
     * All five values must be present. Either screen size at 0 counts as not set.
     */
    private boolean isInit() {
        return mOriginLayoutParams != null && mParent != null
                && mRootView != null && mFullWidth != 0 && mFullHeight != 0;
    }

    /**
     * Records the non-fullscreen layout, parent, root and screen size once, so the view can be
     * moved out and back. isInit() reports whether all of them are set.
     */
    public void initParams() {
        if (!isInit()) {
            // 全屏放大需要记录该视频的一些尺寸参数
            if (mOriginLayoutParams == null)
                mOriginLayoutParams = this.getLayoutParams();

            // If the view has no parent yet, mParent stays null and is tried again on the next
            // call.
            if (mParent == null)
                mParent = (ViewGroup) getParent();

            if (mRootView == null)
                mRootView = (ViewGroup) getRootView();

            // Display metrics are read only when a stored size is 0, so sizes set by fullScreen
            // are kept.
            if (mFullWidth == 0 || mFullHeight == 0) {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                mFullWidth = dm.widthPixels;
                mFullHeight = dm.heightPixels;
            }
        }
    }


    // 全屏放大与还原
    public void setFullScreenChangedListener(
            FullScreenChangedListener fullScreenChangedListener) {
        mFullScreenChangedListener = fullScreenChangedListener;
    }

    public boolean isFullScreen(){
        return mIsFullScreen;
    }

    /**
     * The flag goes to either DNA variant and to UtParams. Other video types only keep it locally.
     */
    @Override
    public void setIsFullScreen(boolean isFullScreen){
        mIsFullScreen = isFullScreen;
        if(mVideo instanceof AdDnaVideoView){
            ((AdDnaVideoView)mVideo).setFullScreen(isFullScreen);
        }
        if(mVideo instanceof AdDnaVideoView2){
            ((AdDnaVideoView2)mVideo).setFullScreen(isFullScreen);
        }
        UtParams.getInstance().isFullscreen = mIsFullScreen;
    }

    public void setVideoViewPosition(int index){
        mVideoViewPosition = index;
    }

    /**
     * The direction is chosen from mIsFullScreen alone.
     */
    public void toggleScreen() {
        // 如果已经全屏则变为小屏
        if (isFullScreen()) {
            unFullScreen();
        } else {
            fullScreen();
        }
    }

    public void fullScreen() {
        // The root is captured once. Its current size is passed, and a size of 0 makes the
        // overload read the same root size again.
        if(mRootView == null){
            mRootView = (ViewGroup)getRootView();
        }
        fullScreen(mRootView, mRootView.getWidth(), mRootView.getHeight());
    }

    /**
     * Detaches the view from its parent and re-adds it under viewGroup at full size, optionally
     * inside a black container with a blur layer. The ignore-destroy flag is held on during the
     * move, so the player survives being detached.
     */
    public void fullScreen(ViewGroup viewGroup,int fullWidth,int fullHeight) {


        initParams();

        // initParams runs first, and the move is refused until all captured values exist.
        if (!isInit() || mVideo == null) {
            YLog.w(TAG, "fullscreen,but params not inited!");
            return;
        }

        if (viewGroup == null) {
            YLog.d(TAG, "fullscreen viewGroup == null!");
            return;
        }
        if (mIsFullScreen) {
            YLog.d(TAG, "already fullScreen!");
            return;
        }

        // 全屏前外部的处理
        if (mFullScreenChangedListener != null) {
            // Checks that return early above notify no listener.
            mFullScreenChangedListener.onBeforeFullScreen();
        }

        if(mAdPlayerListener != null){
            mAdPlayerListener.onPlayerSizeChange(true, -1, -1);
        }

        YLog.d(TAG, "fullScreen isSWSXEnable="+isSWSXEnable());
        setActivated(true);

        // The flag is set before reparenting, so setDimensionByDimenMode below takes the
        // full-screen branch.
        setIsFullScreen(true);

        // 开始全屏
        // 将主体视频从列表中移除出来
        mVideo.setIgnoreDestroy(true);
        // The view is removed from mParent, the parent captured by initParams, not from whatever
        // parent it has now.
        mParent.removeView(this);

        // A non-positive size falls back to the target group's current size, which is 0 before
        // that group has been laid out.
        if(fullWidth>0&&fullHeight>0){
            mFullWidth =fullWidth;
            mFullHeight= fullHeight;
        }else{
            mFullWidth = viewGroup.getWidth();
            mFullHeight = viewGroup.getHeight();
        }

        YLog.d(TAG, "fullScreen mFullWidth="+mFullWidth+" mFullHeight="+mFullHeight);

        setDimensionByDimenMode();

        mFullScreenLayoutParams = new FrameLayout.LayoutParams(
                mFullWidth,
                mFullHeight);

        // With SWSX the view fills a black container that holds the blur view behind it, and the
        // container gets the full-screen size.
        if (isSWSXEnable()) { // 是否支持SWSX
            if (flContainer == null || mBlurBg == null) {
                flContainer = new FrameLayout(getContext());
                flContainer.setBackgroundColor(Color.BLACK);
                mBlurBg = new ImageView(getContext());
            }

            FrameLayout.LayoutParams lp0 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // The container is reused across toggles, so the views must have been removed by
            // unFullScreen before being added again here.
            flContainer.addView(mBlurBg,lp0);
            flParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            flContainer.addView(this, flParams);
            viewGroup.addView(flContainer,mFullScreenLayoutParams);
        } else { // 不支持SWSX,放大
            viewGroup.addView(this, mFullScreenLayoutParams);
        }
        // Ignore-destroy is cleared right after the view is re-added.
        mVideo.setIgnoreDestroy(false);
        // 初始化焦点
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // Full-screen time is measured from here until updateFullScreenPlayTime runs.
        mFullScreenPlayStart = System.currentTimeMillis();

        // 全屏放大后外部的处理
        if (mFullScreenChangedListener != null) {
            mFullScreenChangedListener.onAfterFullScreen();
        }
    }

    /**
     * Reverses fullScreen and puts the view back at its recorded index with its original layout
     * params. Time spent in full screen during an ad is reported on exit.
     */
    public void unFullScreen() {

        if (!isInit() || mVideo == null) {
            YLog.w(TAG, "unFullScreen,but params not inited!");
            return;
        }

        if (!mIsFullScreen) {
            YLog.d(TAG, "already unFullScreen!");
            return;
        }
        // 全屏缩小前外部的处理
        if (mFullScreenChangedListener != null) {
            mFullScreenChangedListener.onBeforeUnFullScreen();
        }

        if (mAdPlayerListener != null) {
            mAdPlayerListener.onPlayerSizeChange(false, -1, -1);
        }

        YLog.d(TAG, "unFullScreen isSWSXEnable="+isSWSXEnable());
        setActivated(false);

        // The flag is cleared before resizing, so the fixed or origin size is used below.
        setIsFullScreen(false);

        // 开始变小
        mVideo.setIgnoreDestroy(true);
        if (isSWSXEnable() && flContainer != null) {
            // The container's current parent is read before the container is emptied.
            ViewGroup vg = (ViewGroup) flContainer.getParent();
            flContainer.removeView(this);
            flContainer.removeView(mBlurBg);
            vg.removeView(flContainer);
        } else {
            ((ViewGroup) getParent()).removeView(this);
        }

        setDimensionByDimenMode();

        // The view returns to mParent at mVideoViewPosition with the layout params captured before
        // the first full screen.
        mParent.addView(this, mVideoViewPosition, mOriginLayoutParams);
        mVideo.setIgnoreDestroy(false);


        // 全屏缩小后外部的处理
        if (mFullScreenChangedListener != null) {
            mFullScreenChangedListener.onAfterUnFullScreen();
        }

        // Full-screen time is reported on exit only while an ad plays. onVideoStop reports it at
        // ad end otherwise.
        if(isAdPlaying()){
            updateFullScreenPlayTime();
            setFullScreenPlayTime();
            resetFullScreenPlayTime();
        }
    }

    /**
     * Each of the three video types receives the accumulated time through its own setter. Other
     * types are skipped.
     */
    private void setFullScreenPlayTime(){
        if(mVideo instanceof AdVideoView){
            ((AdVideoView)mVideo).setFullScreenPlayTime(mFullScreenPlayTime);
        }
        if(mVideo instanceof AdDnaVideoView2){
            ((AdDnaVideoView2)mVideo).setFullScreenPlayTime(mFullScreenPlayTime);
        }
        if(mVideo instanceof AdDnaVideoView){
            ((AdDnaVideoView)mVideo).setFullScreenPlayTime(mFullScreenPlayTime);
        }
    }

    /**
     * Adds the time since the last full-screen start. mFullScreenPlayStart is not cleared here, so
     * a second call adds the same span again.
     */
    private void updateFullScreenPlayTime(){
        if(mFullScreenPlayStart > 0)
            mFullScreenPlayTime += System.currentTimeMillis() - mFullScreenPlayStart;
    }

    /**
     * This clears only the accumulated total and leaves the start time.
     */
    private void resetFullScreenPlayTime(){
        mFullScreenPlayTime = 0;
    }

    public void setSWSXEnable(boolean enable) {
        mEnableSWSX =enable;
    }

    public boolean isSWSXEnable() {
        return mEnableSWSX;
    }

    /**
     * setVideoViewBg uses this color only when no background resource id is set, since an id of 0
     * means none.
     */
    private int mVideoViewBgColor = Color.BLACK;

    private int mVideoViewBgId = 0;

    public void setVideoViewBackgrounodColor(int color){
        mVideoViewBgColor = color;
    }

    public void setVideoViewBgId(int bgId){
        mVideoViewBgId = bgId;
    }

    /**
     * true means the surface background is still showing. onAdRemainTime clears it once per
     * arming.
     */
    private boolean backGroundBlack = true;

    /**
     * 将播放器表面的背景去掉
     */
    @Override
    public void clearVideoViewBg(){

        YLog.d(TAG, "setPlayingBg surfaceView="+getSurfaceView());

        // Without a surface nothing is cleared and the flag stays as it was.
        if (getSurfaceView() != null) {
            backGroundBlack = false;
            getSurfaceView().setBackgroundColor(0);
        }
    }

    @Override
    public void setVideoViewBg(){

        YLog.d(TAG, "setBgBlack surfaceView="+getSurfaceView());

        // Without a surface the background and the flag are left unchanged.
        if (getSurfaceView() != null) {

            backGroundBlack = true;

            if(mVideoViewBgId!=0){
                getSurfaceView().setBackgroundResource(mVideoViewBgId);
            }else{
                getSurfaceView().setBackgroundColor(mVideoViewBgColor);
            }
        }
    }

    /**
     * Mode 0 keeps the video ratio, 2 and 3 force fixed ratios, and other values fill the layout.
     */
    protected int mDimenMode = 0;

    @Override
    public void setDimensionMode(int mode) {
        YLog.d(TAG, "setDimensionMode "+mode);
        // An unchanged mode causes no resize.
        if (mode == mDimenMode) {
            return;
        }
        mDimenMode = mode;
        setDimensionByDimenMode();
    }

    /**
     * Returns the largest {width, height} that fits inside maxWidth x maxHeight at the ratio
     * prpW:prpH. The cross products are compared instead of dividing, so no precision is lost. For
     * example, a 1920x1080 box at 4:3 gives 1920*3=5760 and 1080*4=4320; since 5760 > 4320 the
     * height limits the size, and the result is {1440, 1080}.
     */
    private int[] getLargestSizeByProportion(int maxWidth,int maxHeight,int prpW, int prpH){

        int[] size = new int[2];

        // The multiplication is done in int and only then widened to long, so very large inputs
        // can overflow before the assignment.
        long mW = maxWidth * prpH;
        long mH = maxHeight * prpW;
        if (mW > mH) { // 以高为基准

            size[0] = (int)(mH / prpH);
            size[1] = maxHeight;

        } else { // 以宽为基准

            size[0] = maxWidth;
            size[1] = (int) (mW / prpW);

        }
        return size;
    }

    protected   void setDimensionByDimenMode() {

        // initParams runs first so full-screen sizes exist before they are read.
        initParams();

        // Without a video nothing is sized.
        if (mVideo != null) {

            // A fixed non-fullscreen size overrides every dimension mode. All three branches
            // currently apply the same size.
            if(!isFullScreen() && (mFixedWidth >0 && mFixedHeight>0)){
                YLog.d(TAG, "setDimensionByDimenMode unFullscreen mFixedWidth="+mFixedWidth+" mFixedHeight="+mFixedHeight);

                if (mVideo instanceof AdDnaVideoView) {
                    setDimension(mFixedWidth,mFixedHeight);
                }else if(mVideo instanceof AdDnaVideoView2){
                    setDimension(mFixedWidth,mFixedHeight);
                }else{
                    setDimension(mFixedWidth,mFixedHeight);
                }

                return ;
            }

            int vWidth = getVideoWidth();
            int vHeight =getVideoHeight();

            // For example, an origin of 1280x720 with 10 px margins on every side gives a 1260x700
            // layout.
            int layoutWidth = isFullScreen() ? mFullWidth: mOriginWidth- mVideoLeftMargin-mVideoRightMargin;
            int layoutHeight =isFullScreen() ? mFullHeight: mOriginHeight-mVideoTopMargin-mVideoBottomMargin;

            YLog.d(TAG, "setDimensionByDimenMode: " +

                    "vWidth=" + getVideoWidth() +
                    " vHeight=" + vHeight +
                    " layoutWidth=" + layoutWidth+
                    " layoutHeight" + layoutHeight);

            // In full screen, a missing layout size or video size is replaced by the screen size,
            // so a size is still applied before the video dimensions are known. Outside full
            // screen the method returns early instead.
            if(isFullScreen()){
                if(layoutWidth<=0||layoutHeight<=0){
                    layoutWidth=mFullWidth;
                    layoutHeight=mFullHeight;
                    YLog.w(TAG, "setDimensionByDimenMode "+"layout size==0, use default("+layoutWidth+","+layoutHeight+")");
                }

                if(vWidth<=0||vHeight<=0){
                    vWidth=mFullWidth;
                    vHeight=mFullHeight;
                    YLog.w(TAG, "setDimensionByDimenMode "+"video size==0, use default("+vWidth+","+vHeight+")");
                }
            }

            // Outside full screen, before onMeasure has captured an origin, the layout size is 0
            // or negative, so this returns without sizing.
            if (vWidth <= 0 || vHeight <= 0 || layoutWidth <= 0 || layoutHeight <= 0) {
                YLog.w(TAG,"setDimensionByDimenMode size < 0");
                return;
            }



            YLog.d(TAG, "setDimensionByDimenMode: mDimenMode="+mDimenMode+" isFullscreen="+isFullScreen());

            int prwidth = vWidth;
            int prheight = vHeight;

            // Mode 0 keeps the video's own aspect ratio, 2 forces 16:9 and 3 forces 4:3. Any other
            // mode uses the layout's own ratio, which makes the video fill the layout.
            if (mDimenMode != 0) {

                if (mDimenMode == 2) {
                    prwidth = 16;
                    prheight = 9;
                } else if (mDimenMode == 3) {
                    prwidth = 4;
                    prheight = 3;
                } else {// 全屏
                    prwidth  = layoutWidth;
                    prheight = layoutHeight;
                }

            }

            // In any mode other than 0, 2 and 3, the ratio equals the layout, so the result is the
            // whole layout.
            int[] size = getLargestSizeByProportion(layoutWidth,layoutHeight,prwidth,prheight);


            int  mW = size[0];
            int  mH = size[1];

            // If the ratio math yields a zero side, for example from integer division, the video
            // falls back to the whole layout area.
            if(mW<=0||mH<=0){
              mW = layoutWidth;
              mH = layoutHeight;
            }
            YLog.d(TAG, "setDimensionByDimenMode "+
            "layout size("+layoutWidth+","+layoutHeight+ ")"+
            ",video("+mW+","+mH+ ")"+
            ",pw:"+prwidth+",ph:"+prheight+",size:"+size[0]+","+size[1]);

            // setDimension skips the call when the size matches the last one.
            setDimension(mW, mH);
        }
    }


    /**
     * A fixed size is used only when both values are positive, so 0 in either turns it off.
     */
    private int mFixedWidth =0;

    private int mFixedHeight =0;

    //局部小窗口，单位px
    public void setUnfullscreenFixedSize(int width, int height){
        // The new size takes effect on the next setDimensionByDimenMode, for example at the next
        // measure.
        mFixedWidth = width;
        mFixedHeight =height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        YLog.d(TAG, "onMeasure in");
        YLog.d(TAG, "onMeasure: isFullScreen="+isFullScreen() + " mOriginWidth=" + mOriginWidth + " mOriginHeight=" + mOriginHeight);

        // Once both origin values are positive they are not measured again, so a later change in
        // the parent's size does not update them.
        if (!isFullScreen() && (mOriginWidth <= 0 || mOriginHeight <= 0)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            mOriginWidth = getMeasuredWidth();
            mOriginHeight = getMeasuredHeight();
        }

        // The player is resized on every measure pass before the final measure of the children.
        setDimensionByDimenMode();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        YLog.d(TAG, "onMeasure width=" + mOriginWidth + " height=" + mOriginHeight);
    }


    /**
     * Layout is left entirely to FrameLayout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        YLog.d(TAG, "onLayout in");
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The listener is kept here and handed to the tracker on each setVideoInfoEntrance.
     */
    private OnPlayerUTListener mOnPlayerUTListener;

    /**
     * Clearing the listener also unregisters it from the tracker, but only if the tracker still
     * holds this view's listener.
     */
    @Override
    public void setOnPlayerUTListener(OnPlayerUTListener utListener){
        if((utListener==null)&&(UtTracker.getInstance().getPlayerUTListener()==mOnPlayerUTListener)){
            UtTracker.getInstance().setPlayerUTListener((OnPlayerUTListener) null);
        }
        mOnPlayerUTListener=utListener;
    }

    public boolean isMediaTypeLive() {
        return mMediaTypeLive;
    }

    public void setMediaTypeLive(boolean mMediaTypeLive) {
        this.mMediaTypeLive = mMediaTypeLive;
    }

    /**
     * This reports mbPrepared, which an ad's PREPARED state can also set.
     */
    public boolean isPrepared(){
        return mbPrepared;
    }


    /**
     * Playlist calls do nothing until a list, listener or append has created the proxy.
     */
    private boolean carouselIsValid() {
        return mCarouselPlayProxy != null;
    }

    @Override
    public void setPlayList(List<PlaybackInfo> newPlayList, String playListName) {
        String listName = playListName;
        // An empty list name falls back to the hosting context's class name.
        if (mCarouselPlayProxy == null) {
            mCarouselPlayProxy = new CarouselListPlayer(this);
        }

        // For example, an empty name from an activity named PlayerActivity becomes PlayerActivity.
        if (TextUtils.isEmpty(playListName)) {
            listName = getContext().getClass().getSimpleName();
        }
        mCarouselPlayProxy.setPlayList(newPlayList, listName);
    }

    @Override
    public void playItemIndex(int itemIndex) {
        if (carouselIsValid()) {
            mCarouselPlayProxy.playItemIndex(itemIndex);
        }
    }

    @Override
    public void playItemIndex(int groupIndex, int itemIndex) {
        if (carouselIsValid()) {
            mCarouselPlayProxy.playItemIndex(groupIndex, itemIndex);
        }
    }

    @Override
    public int getCurrentItemIndex() {
        // The result is -1 when no proxy exists. onCompletion then asks for index 0 only if a
        // proxy exists.
        return carouselIsValid() ? mCarouselPlayProxy.getCurrentItemIndex() : -1;
    }

    /**
     * The carousel proxy is created on first use, both here and in setPlaylistListener.
     */
    @Override
    public void appendPlayList(List<PlaybackInfo> appendedPlayList) {
        // Appending with no proxy creates one, so later playlist calls and completions go through
        // it.
        if (carouselIsValid()) {
            mCarouselPlayProxy.appendPlayList(appendedPlayList);
        } else {
            mCarouselPlayProxy = new CarouselListPlayer(this);
            mCarouselPlayProxy.appendPlayList(appendedPlayList);
        }
    }

    @Override
    public void setPlaylistListener(IListPlayer.PlaylistListener listener) {
        if (carouselIsValid()) {
            mCarouselPlayProxy.setPlaylistListener(listener);
        } else {
            mCarouselPlayProxy = new CarouselListPlayer(this);
            mCarouselPlayProxy.setPlaylistListener(listener);
        }
    }

}
