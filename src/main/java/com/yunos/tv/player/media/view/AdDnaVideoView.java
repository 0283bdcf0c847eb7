/*
 * Plays one video with its pre-roll, mid-roll and pause ads on a single surface, by steering an
 * AdVideoPlayer for ads and an AdDnaVideoImpl for content. A request enters through setVideoInfo,
 * which either warms a preload or sends a UPS request through the TopAdDataManager presenter.
 * handleUpsOk then builds the UpsInfoManager and InsertAdManager, enriches the ad params and calls
 * playYkAdContent, which starts a pre-roll or goes straight to playVideoContent. Ad and failure
 * callbacks do not resume content inline; they post messages to a handler that holds the view
 * weakly, and its dispatchMessage resumes content, requests mid ads, retries UPS or reports
 * errors. The stopped and requestingUps flags keep late UPS results from starting playback, and
 * release() tears down both players, the AliPlayer and both managers.
 */
package com.yunos.tv.player.media.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youku.aliplayer.AliPlayer;
import com.youku.aliplayer.AliPlayerCallback;
import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.model.VideoMeta;
import com.youku.aliplayer.ups.AliPlayerUpsClient;
import com.youku.aliplayer.ups.module.AliUpsClientErrorInfo;
import com.youku.aliplayer.ups.module.StreamUrlInfo;
import com.youku.aliplayer.ups.module.YoukuVipInfo;
import com.youku.aliplayercommon.ut.interfaces.AliPlayerUtSdkHelper;
import com.youku.aliplayercommon.ut.model.AppContext;
import com.youku.aliplayercore.AliPlayerType;
import com.youku.aliplayercore.media.extend.InfoExtend;
import com.youku.ups.UpsInfoDelegate;
import com.youku.ups.bean.DvdInfo;
import com.youku.ups.bean.FeeInfo;
import com.youku.ups.bean.ShowInfo;
import com.youku.ups.bean.TrialInfo;
import com.youku.ups.bean.UpsCkeyInfo;
import com.youku.ups.bean.UserInfo;
import com.youku.ups.bean.VideoInfo;
import com.youku.ups.common.AtcLogType;
import com.youku.ups.model.UpsParams;
import com.youku.ups.model.UpsTimeCosts;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.advert.sdk.log.Logger;
import com.yunos.advert.sdk.util.Platform;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.network.NetworkManager;
import com.yunos.tv.common.utils.LongLog;
import com.yunos.tv.common.utils.TimeUtils;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.R;
import com.yunos.tv.player.manager.UpsInfoManager;
import com.yunos.tv.player.ad.AdState;
import com.yunos.tv.player.ad.DefinitionChangingInfo;
import com.yunos.tv.player.ad.DefinitionChangingState;
import com.yunos.tv.player.ad.IAdErrorListener;
import com.yunos.tv.player.ad.IAdStateChangeListener;
import com.yunos.tv.player.ad.IAdvertiseAction;
import com.yunos.tv.player.ad.INotifyListener;
import com.yunos.tv.player.ad.IVideoAdPlayerCallback;
import com.yunos.tv.player.ad.IVideoListener;
import com.yunos.tv.player.ad.VideoEvent;
import com.yunos.tv.player.ad.YkAdUtils;
import com.yunos.tv.player.config.OttGlobal;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.data.IGetYkInfoCallback;
import com.yunos.tv.player.data.IMediaMTopInfo;
import com.yunos.tv.player.data.IPlaybackInfo;
import com.yunos.tv.player.data.IVideoData;
import com.yunos.tv.player.data.MTopInfoBase;
import com.yunos.tv.player.data.MTopYouKuInfo;
import com.yunos.tv.player.data.MediaType;
import com.yunos.tv.player.data.YkAdPlayInfo;
import com.yunos.tv.player.data.MidPointInfo;
import com.yunos.tv.player.data.TopAdDataManager;
import com.yunos.tv.player.data.UpsVideoRequest;
import com.yunos.tv.player.definition.DefinitionNameMapper;
import com.yunos.tv.player.definition.SmoothSwitchConfig;
import com.yunos.tv.player.entity.Definition;
import com.yunos.tv.player.entity.VideoExtraInfo;
import com.yunos.tv.player.entity.YoukuDefinition;
import com.yunos.tv.player.entity.YoukuVideoInfo;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.error.ErrorType;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.error.MediaErrorFactory;
import com.yunos.tv.player.error.TsDownErrorInfo;
import com.yunos.tv.player.listener.OnDefinitionChangedListener;
import com.yunos.tv.player.listener.OnVideoInfoListener;
import com.yunos.tv.player.media.ActivityStateEnum;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.IMediaController;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.IVideo;
import com.yunos.tv.player.media.InsertAdManager;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.media.PreloadVideoInfo;
import com.yunos.tv.player.media.presenter.IAdDnaContract;
import com.yunos.tv.player.media.presenter.IBasePresenter;
import com.yunos.tv.player.media.video.AdDnaVideoImpl;
import com.yunos.tv.player.media.video.AdVideoPlayer;
import com.yunos.tv.player.media.video.IAdVideo;
import com.yunos.tv.player.media.video.IMediaAdPlayer;
import com.yunos.tv.player.tools.PlayerTools;
import com.yunos.tv.player.tools.ResUtils;
import com.yunos.tv.player.top.PlaybackInfo;
import com.yunos.tv.player.top.TopAdInfo;
import com.yunos.tv.player.top.YouKuPlaybackInfo;
import com.yunos.tv.player.ut.TsSegmentInfo;
import com.yunos.tv.player.ut.UtParams;
import com.yunos.tv.player.ut.UtTracker;
import com.yunos.tv.player.ut.UtUploadManager;
import com.yunos.tv.player.ut.vpm.ScreenSizeUtil;
import com.yunos.tv.player.ut.vpm.VpmLogManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Surface view that plays ad-backed video by switching between an AdVideoPlayer for pre-roll and
 * mid-roll ads and an AdDnaVideoImpl for the main content; most IBaseVideo queries go to whichever
 * of the two is active.
 */
public class AdDnaVideoView extends SurfaceView implements IAdvertiseAction, IAdVideo {
    /**
     * Message codes handled in dispatchMessage. They are compared only within this view's own
     * handler, so they need only be distinct from each other.
     */
    private static final int MSG_PLAY_AD_END = 16388;
    private static final int MSG_PLAY_AD_FAIL = 16387;
    /**
     * Handled by calling playAd; no sender for this code appears in this view.
     */
    private static final int MSG_PLAY_AD = 16391;
    private static final int MSG_PLAY_VIDEO_FAIL = 16392;
    /**
     * Posted from onAdPlayTime with a 2 ms delay, so the content stream preload runs on the
     * handler thread and not inside the ad player's time callback.
     */
    private static final int MSG_PRELOAD_VIDEO = 16393;
    /**
     * Carries the mid index in arg1 and the mid point in milliseconds in arg2. It is cancelled on
     * pause and release and replaced each time updateMidPointAdRequest schedules a new request.
     */
    private static final int MSG_REQUEST_MID_AD = 16389;
    /**
     * Posted 500 ms after a UPS failure that scheduleRetryPlay chose to retry. It is cancelled by
     * stopPlayback, release and every new schedule.
     */
    private static final int MSG_RETRY_PLAYYK_VIDEO = 16401;
    /**
     * Handler that moves ad-end, failure, retry and preload work onto the thread that created the
     * view; it holds the view weakly.
     */
    private AdDnaVideoHandler handler;
    /**
     * The context passed to the constructor; network checks and definition switching use it, while
     * content and ad players are built from getContext().
     */
    private Context context;
    /**
     * The generic UPS error. It is used whenever no more specific code is known, both for play
     * failures and for the uploads made by the preload callbacks.
     */
    private static final ErrorCodes upsErrorCode = ErrorCodes.DNA_UPS_ERR_200100000;
    /**
     * Never reassigned in this view, so the extra debug logging, including the Gson dump of VIP
     * info in handleUpsOk, always runs.
     */
    private boolean debugEnabled = true;
    /**
     * Replaced only in initAdVideo. release() and youkuVideoPlay2 release its player but keep the
     * object, so later calls still reach the released instance.
     */
    private AdVideoPlayer adVideo = null;
    /**
     * Outer error listener. Content errors reach it only through MSG_PLAY_VIDEO_FAIL, and its
     * presence decides whether a content error counts as handled.
     */
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoExtendListener infoExtendListener;
    /**
     * Attached to the ad player's inner video in each onAdPrepared. It turns extended info into
     * adChangeListener calls.
     */
    private IMediaPlayer.OnInfoExtendListener adInfoExtendListener;
    /**
     * Called both when an ad break ends and when content completes, so the listener cannot tell
     * the two apart by the call alone.
     */
    private IMediaPlayer.OnCompletionListener completionListener;

    /**
     * Built in initView. It is attached to the ad player when a break starts and detached again
     * when the break ends or fails.
     */
    private IMediaAdPlayer.OnAdChangeListener adChangeListener;
    /**
     * The outer listeners below are only stored by their setters. The forwarders installed by
     * setupVideoListeners read these fields at each event, so replacing a listener needs no
     * rewiring.
     */
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IBaseVideo.OnFirstFrameListener firstFrameListener;
    private OnDefinitionChangedListener definitionChangedListener;
    private IBaseVideo.OnAdRemainTimeListener adRemainTimeListener;
    private IBaseVideo.OnAudioInfoListener audioInfoListener;
    private OnVideoInfoListener videoInfoListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    private IVideo.VideoStateChangeListener videoStateListener;
    private SurfaceHolder.Callback surfaceCallback;
    private IBaseVideo.VideoRequestTsListener requestTsListener;
    private IBaseVideo.VideoHttpDnsListener httpDnsListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IVideoListener videoListener;

    /**
     * Told of ad state changes. Its answer to PREPARED can stop a prepared ad from starting.
     */
    private IAdStateChangeListener adStateChangeListener;
    /**
     * Used only when content resumes from a hold, to report the forced state 3.
     */
    private INotifyListener notifyListener;
    /**
     * Receives the ad's error info when onAdVideoError falls back to content.
     */
    private IAdErrorListener adErrorListener;
    /**
     * Guards initView, so the handler, the two players and the listeners are created only once per
     * view.
     */
    private boolean initialized;
    /**
     * Timestamp of the last state-2 event from the content player. It is cleared on state 3 and in
     * smoothStopVideo2.
     */
    private long bufferStartTime;
    /**
     * The last TS download error reported by the content player. sendPlayFailed attaches it to
     * every play error it builds, so an older segment error can travel with a later failure.
     */
    private TsDownErrorInfo tsDownError;
    /**
     * Remote key counters copied into mid-ad reports and handed to the ad player at each break
     * end. They change only through their public setters, apart from the reset in initView.
     */
    private int okClickTimes;
    private int rightClickTimes;

    /**
     * The content player. It is created once in initView, and most methods here,
     * clearVideoListeners among them, assume it is non-null.
     */
    private AdDnaVideoImpl videoView = null;
    /**
     * Mid-ad schedule for the current video. It is rebuilt from each UPS result, swapped in from a
     * matched preload, and released in release().
     */
    private InsertAdManager insertAdsManager = null;
    /**
     * Playback request for the current video. correctVidAndLanguage, setDefinition and setLanguage
     * change it in place, and it is read back when content restarts after a mid-roll.
     */
    private YouKuPlaybackInfo playbackInfo;
    /**
     * Created lazily by getMtopInfo. It holds the last play error for notifyVideoError.
     */
    private MTopYouKuInfo mtopInfo;
    /**
     * Holds the data of one preloaded video between setVideoInfo calls. Its status moves from IDLE
     * through INITIALED and PRELOADING to PRELOAD_SUCCESS, and reset() returns it to IDLE.
     */
    private PreloadVideoInfo preloadInfo;
    /**
     * Message of the last error passed to sendPlayFailed, returned by getErrorExtMsg.
     */
    private String errorExtMsg = "";
    /**
     * Set when an ad break starts and cleared by the first preload checkpoint in onAdPlayTime.
     */
    private boolean shouldPreload = false;
    /**
     * True while a held content player may be resumed in place. setVideoHolded(false) drops the
     * hold on the AliPlayer as well.
     */
    private boolean videoHolded = false;
    /**
     * Set by stopPlayback and cleared by setVideoInfo. While it is set, UPS results and retries do
     * not start playback.
     */
    private boolean stopped = false;
    /**
     * Counts UPS retries since the last setVideoInfo. Calls one to three of scheduleRetryPlay
     * queue a retry, and the fourth reports a play failure.
     */
    private int retryPlayCount = 0;
    /**
     * Shared AliPlayer, created lazily by getAdPlayer and cleared by release(). Holds, data-source
     * switches and preloads for content go through it too.
     */
    private AliPlayer aliPlayer;
    /**
     * True from the moment a UPS request is sent until its result is handled.
     */
    private boolean requestingUps = false;
    /**
     * UPS result for the current video. It is the source of stream URLs, definitions, mid points
     * and the fields added to the ad params.
     */
    private UpsInfoManager upsInfoManager;
    /**
     * Presenter bound by the main UPS request. It is stopped when either the ad or the content
     * player becomes prepared.
     */
    private IAdDnaContract.AdDnaPresenter adDnaPresenter;

    /**
     * Index of the last ad reported in the current break; it is reset to 0 whenever a break
     * starts, so index 0 never triggers a monitor report.
     */
    int lastAdIndex = 0;
    /**
     * Divisor that turns milliseconds into seconds for ad reports, e.g. 12500 ms becomes 12.
     */
    int timeUnit = 1000;
    /**
     * Wall-clock start of the current ad in milliseconds. It is set when a break starts and at
     * each ad change, and ad reports subtract it from the current time.
     */
    long adStartTime = 0;
    /**
     * null at construction, empty from setVideoInfo until content starts, and the content stream
     * URL afterwards. setDefinition and setLanguage switch streams only when it is non-empty.
     */
    private String currentUrl = null;
    /**
     * Stats of the latest TS segment. setupVideoListeners sends them to UtTracker on extended info
     * 307, and smoothStopVideo2 clears them.
     */
    private TsSegmentInfo tsInfo = null;
    /**
     * Definition of the stream last started or switched to. It is passed as the previous
     * definition in every DefinitionChangingInfo.
     */
    private int lastPlayDefinition = 0;
    /**
     * Never reassigned in this view, so calcScaledSize always keeps the video's own ratio.
     */
    private int aspectMode = 0;
    /**
     * Reused by dispatchDraw for the debug frame, so no Paint is created per draw.
     */
    Paint debugPaint = new Paint();

    /**
     * Every constructor chains to the three-argument one, so initView runs exactly once per
     * construction.
     */
    public AdDnaVideoView(Context context) {
        this(context, null);
    }

    public AdDnaVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDnaVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);
    }

    /**
     * The initialized guard makes this run once even if more than one constructor path reaches it.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        if (!initialized) {
            initialized = true;

            // A Handler made with no Looper argument binds to the constructing thread's Looper, so
            // the view must be created on a thread that has one, as views normally are.
            handler = new AdDnaVideoHandler(this);
            this.context = context;

            // The content player must exist before setupVideoListeners, because that method
            // returns early when videoView is null.
            videoView = new AdDnaVideoImpl(getContext(), this, false);
            setupVideoListeners();

            // initAdVideo receives the context stored just above; the ad player is created after
            // the content listeners are wired.
            initAdVideo(this.context, this);
            // Seeds the global mid-ad request clock, so isNeedRequestOrPlay measures from view
            // creation until the first ad ends.
            InsertAdManager.setLastRequestTime(System.currentTimeMillis());
            // Key counters start at zero for each new view; ad reports read them until the setters
            // change them.
            okClickTimes = 0;
            rightClickTimes = 0;
            // Installed on the ad's inner video in onAdPrepared, not here, because that inner
            // video may not exist yet.
            adInfoExtendListener = new IMediaPlayer.OnInfoExtendListener() {
                @Override
                public boolean onInfoExtend(Object player, int extendType, int extraType, Object extraInfo) {

                    if (extraInfo instanceof InfoExtend) {
                        InfoExtend infoExtend = (InfoExtend) extraInfo;

                        // Only extra type 417 carries a new play number within an ad break; other
                        // extended info is ignored here.
                        if (417 == extraType) {
                            // The play number is the ad's position within the break, which
                            // adChangeListener compares with lastAdIndex.
                            int index = infoExtend.getPlayNumber();
                            if (null != adChangeListener) {
                                adChangeListener.onAdChange(index);
                            }
                        }
                    }
                    // Returning false means the event is not consumed.
                    return false;
                }
            };
            // Driven by adInfoExtendListener. It closes the monitor of the ad that just ended and
            // opens one for the next, choosing mid or pre reports by the ad player's current type.
            adChangeListener = new IMediaAdPlayer.OnAdChangeListener() {
                @Override
                public void onAdChange(int index) {
                    if (debugEnabled) {
                        if (adVideo != null)
                            Log.d("AdDnaVideoView", "AdDnaVideo onInfoExtend: curAdType = " + adVideo.getCurrentAdType() + " playNumber = [ " + index + " ]");
                    }
                    // A report is made only when the play number changes, so repeated events for
                    // the same ad do not close and reopen its monitor twice.
                    if (index != lastAdIndex && adVideo != null) {
                        // Marks the current site and the new index in TopAdDataManager before the
                        // reports, so code reading the shared manager sees the ad that is
                        // starting.
                        if (adVideo.getCurrentAdType() == AdSites.PROGRAM_MID) {
                            TopAdDataManager.getInstance().setCurrentSite(adVideo.getCurrentAdType());
                            // Closes the previous mid ad's monitor with its elapsed seconds before
                            // adStartTime is reset for the next one; the two steps must stay in
                            // this order.
                            adVideo.reportMidAdMonitor(1, insertAdsManager.getCurrentPoint() / timeUnit, duration, okClickTimes, rightClickTimes, (int) ((System.currentTimeMillis() - adStartTime) / timeUnit), true);
                            TopAdDataManager.getInstance().setCurrentAdIndex(index);
                            adStartTime = System.currentTimeMillis();
                            // The mid point and the content duration are given in seconds, for
                            // example point 600000 ms gives 600, while duration stays in
                            // milliseconds as start() stored it.
                            adVideo.reportMidAdBegin(0, insertAdsManager.getCurrentPoint() / timeUnit, duration, okClickTimes, rightClickTimes);
                            if (debugEnabled) {
                                YLog.d("AdDnaVideoView", "AdDnaVideo onInfoExtend: AdSites.PROGRAM_MID adIndex = [ " + index + " ]");
                            }

                        } else if (adVideo.getCurrentAdType() == AdSites.PROGRAM_PRE) {
                            TopAdDataManager.getInstance().setCurrentSite(adVideo.getCurrentAdType());
                            // Read before the report, because the pre-roll monitor needs the
                            // planned play time of the ad info.
                            YkAdPlayInfo mpi = adVideo.getAdPlayInfo();
                            // -1 stands for unknown ad length when no play info is available.
                            int adDuration = mpi == null ? -1 : mpi.getYoukuMonitorAdPlayingTime();
                            // Unlike the mid path, the elapsed time is passed as a string in
                            // milliseconds, for example "15230", and the play count as a string as
                            // well.
                            adVideo.reportPreAdMonitor(adDuration, "" + (System.currentTimeMillis() - adStartTime), "" + adVideo.getAdPlayCount(), true, null);
                            TopAdDataManager.getInstance().setCurrentAdIndex(index);
                            adStartTime = System.currentTimeMillis();
                            // Opens the next pre-roll monitor with the same planned duration; -1
                            // passes through when no play info exists.
                            adVideo.startPreAdMonitor(adDuration);

                            if (debugEnabled)
                                YLog.d("AdDnaVideoView", "AdDnaVideo onInfoExtend: AdSites.PROGRAM_PRE adIndex = [ " + index + " ]");
                        }

                        // Updated for both mid and pre ads, so the next change is compared against
                        // the ad just started.
                        lastAdIndex = index;
                    }
                }
            };


            // Created last in initView. mUpsCallback and setVideoInfo test it for null and do
            // nothing with a preload until it exists.
            preloadInfo = new PreloadVideoInfo();
        }
    }

    /**
     * Content duration in milliseconds, captured in start() and passed into ad reports; it stays 0
     * until content has been started.
     */
    private int duration = 0;
    /**
     * Callback for preload UPS requests only; it fills preloadInfo and never starts playback.
     */
    AliPlayerUpsClient.Callback mUpsCallback = new AliPlayerUpsClient.Callback() {
        @Override
        public void onUpsOk(VideoMeta videoMeta) throws IOException {
            // Runs in the preload UPS path only. The main request goes to handleUpsOk, so nothing
            // here touches playbackInfo or the live managers.
            YLog.d("AdDnaVideoView", "onUpsOk()" + " preload called with: videoMeta = [" + videoMeta + "]");
            if (preloadInfo != null) {
                if (videoMeta != null && videoMeta.getUpsInfoDelegate() != null) {
                    // Stamps the preload's load time before its managers are stored.
                    preloadInfo.updateLoadTime();
                    // Language and vid corrections below are written into this preload copy, and
                    // usePreloadVideoInfo carries them to playbackInfo later.
                    final YouKuPlaybackInfo ykpi = preloadInfo.getPlaybackInfo();
                    // A fresh UpsInfoManager owned by the preload. The live upsInfoManager is left
                    // untouched until the preload is used.
                    UpsInfoManager um = new UpsInfoManager(videoMeta);
                    // Mid points come from the preload's own UPS result, so a later switch to this
                    // preload brings its ad schedule with it.
                    InsertAdManager ad = new InsertAdManager(um.getMidPoints(0));
                    DvdInfo dvd = um.getUpsInfoDelegate().getDvdInfo();
                    // Fixes the preload's language and vid before the stream URL is chosen in
                    // preloadVideoSource.
                    correctVidAndLanguage(ykpi, dvd);
                    // Marked PRELOAD_SUCCESS before the managers are attached. A setVideoInfo for
                    // another preload can then replace this one.
                    preloadInfo.setStatus(PreloadVideoInfo.PreloadStatus.PRELOAD_SUCCESS);
                    preloadInfo.setInsertAdManager(ad);
                    preloadInfo.setUpsInfoManager(um);
                    // Hands the preload's stream URL to the AliPlayer preload, when a player
                    // exists, so content can start faster if this video is chosen next.
                    preloadVideoSource(um, ykpi);
                } else {
                    YLog.d("AdDnaVideoView", "onUpsOk() called with: videoMeta = [" + videoMeta + "]");
                    // Always true here because of the outer check.
                    if (preloadInfo != null) {
                        preloadInfo.reset();
                    }
                    // Code "21" marks a preload UPS success that carried no usable data; "22"
                    // below marks a failure with no error info.
                    UtUploadManager.getInstance().uploadError("DNA_UPS_ERROR", upsErrorCode.getCode() + "", "21", upsErrorCode.getMessage());
                }
            }
        }

        @Override
        public void onUpsFailed(AliUpsClientErrorInfo aliUpsClientErrorInfo) {
            // Any UPS failure for the preload returns it to IDLE, so the same video can be
            // preloaded again.
            if (preloadInfo != null) {
                preloadInfo.reset();
            }

            // A null error info is uploaded under the generic UPS code; otherwise the server's own
            // code, extra and message are uploaded.
            if (aliUpsClientErrorInfo == null) {
                YLog.d("AdDnaVideoView", "onUpsFailed() called with: aliUpsClientErrorInfo = [" + aliUpsClientErrorInfo + "]");
                UtUploadManager.getInstance().uploadError("DNA_UPS_ERROR", upsErrorCode.getCode() + "", "22", upsErrorCode.getMessage());
            } else {
                int error = aliUpsClientErrorInfo.code;
                YLog.d("AdDnaVideoView", "onUpsFailed()"
                        + " called with: aliUpsClientErrorInfo"
                        + " code=" + aliUpsClientErrorInfo.code
                        + ",msg=" + aliUpsClientErrorInfo.msg
                        + ", extra=" + aliUpsClientErrorInfo.extra);

                UtUploadManager.getInstance().uploadError("DNA_UPS_ERROR", aliUpsClientErrorInfo.code + "", aliUpsClientErrorInfo.extra, aliUpsClientErrorInfo.msg);
            }

        }
    };

    /**
     * Callbacks from the ad player. They forward ad state to outside listeners and decide when
     * content playback resumes.
     */
    private IVideoAdPlayerCallback adPlayerCallback = new IVideoAdPlayerCallback() {

        @Override
        public void onAdStart() {
            // Logged only in debug builds; the listener reference helps trace which outer listener
            // gets the start event.
            if (OTTPlayer.isDebug())
                YLog.d("AdDnaVideoView", "onAdStart adPlayerCallback mVideoListener=" + videoListener);
            // The first ad change in the break always differs from 0, so the first index reported
            // by the player opens a monitor.
            lastAdIndex = 0;
            // Starts timing the first ad of the break; adChangeListener and onAdEnded measure from
            // here.
            adStartTime = System.currentTimeMillis();
            if (null != adStateChangeListener) {
                adStateChangeListener.onAdStateChange(AdState.PLAYING);
            }
            // Arms a single content preload per ad break; onAdPlayTime clears it after use.
            shouldPreload = true;
            if (null != videoListener) {
                // true marks an ad start, and the site says which break it belongs to.
                videoListener.onVideoStart(true, TopAdDataManager.getInstance().getCurrentSite());
            }

            // Attached at every break start, because onAdEnded and onAdError detach it.
            if (adVideo != null)
                adVideo.setOnAdChangeListener(adChangeListener);
        }

        @Override
        public void onAdVolumeChanged(int percent) {
        }

        @Override
        public void onAdPrepared(Object object) {
            // Stops the presenter that served the UPS request, since the ad is now ready.
            if (adDnaPresenter != null) {
                adDnaPresenter.stop();
                adDnaPresenter = null;
            }
            // Auto-start is the default when no state listener is set.
            boolean start = true;
            if (null != adStateChangeListener) {
                // An outside listener can veto auto-start by returning false; in that case the ad
                // stays prepared and is not played.
                start = adStateChangeListener.onAdStateChange(AdState.PREPARED);
            }

            // Both the ad player and its inner video are checked, since the inner video can be
            // null before the first prepare.
            if (adVideo != null && adVideo.getAdVideo() != null) {
                // Re-attached on every prepare, because the player behind the ad can change
                // between breaks.
                adVideo.getAdVideo().setOnInfoExtendListener(adInfoExtendListener);
            }
            YLog.i("AdDnaVideoView", "onAdPrepared start=" + start);
            if (null != preparedListener) {
                // Without a prepared listener the ad is neither played nor reported, even when
                // start is true.
                if (start) {
                    playAd();
                }
                YLog.d("AdDnaVideoView", "onAdPrepared: reportAtcLog AD_START");

                // The ATC start log goes through the shared presenter only when one is registered.
                if (TopAdDataManager.getInstance().getAdDnaPresenter() != null)
                    TopAdDataManager.getInstance().getAdDnaPresenter().reportAtcLog(AtcLogType.AD_START);

                // Records which player core served the ad: "1" for the core type and "0" for any
                // other.
                VpmLogManager.getInstance().updateMediaInfo("play_core", AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Core ? "1" : "0");

            } else {
                YLog.w("AdDnaVideoView", "mOnPreparedListener is null");
            }
        }

        @Override
        public void onAdPause() {
            // Only the outer state listener is told; content stays stopped during an ad pause.
            YLog.d("AdDnaVideoView", "onAdPause() called");

            if (null != adStateChangeListener) {
                adStateChangeListener.onAdStateChange(AdState.PAUSED);
            }
        }

        @Override
        public void onAdEvent(IMediaMTopInfo info, VideoEvent event) {
            // Ad events pass through unchanged to the outer video listener.
            if (videoListener != null) {
                videoListener.onVideoEvent(info, event);
            }
        }

        @Override
        public void onAdError(IMediaMTopInfo info, IMediaError err) {
            // Every ad error marks the state as ERROR first, whatever its type.
            YLog.d("AdDnaVideoView", "onAdError() called with: info = [" + info + "], error = [" + err + "]");

            if (null != adStateChangeListener) {
                adStateChangeListener.onAdStateChange(AdState.ERROR);
            }
            // Only DNA player errors are routed to MSG_PLAY_AD_FAIL, which falls back to content;
            // other ad errors just update the state.
            if (handler != null && info != null && info.getErrorInfo() != null) {
                if (ErrorType.DNA_PLAYER_ERROR == info.getErrorInfo().getErrorType()) {
                    YLog.d("AdDnaVideoView", "onAdError: DNA_PLAYER_ERROR");
                    // The pending message is removed first so a burst of errors produces one
                    // fallback.
                    handler.removeMessages(MSG_PLAY_AD_FAIL);
                    handler.sendEmptyMessage(MSG_PLAY_AD_FAIL);
                }
            }

            // Detached so that late extended info from a failed break cannot report ad changes.
            if (adVideo != null)
                adVideo.setOnAdChangeListener(null);
        }

        @Override
        public void onAdBufferedComplete() {
        }

        @Override
        public void onAdFirstFrame() {
            YLog.d("AdDnaVideoView", "onAdFirstFrame() called");

            if (null != adStateChangeListener) {
                adStateChangeListener.onAdStateChange(AdState.PLAYING);
            }
            if (null != firstFrameListener) {
                firstFrameListener.onFirstFrame();
            }
        }

        @Override
        public void onAdEnded() {
            // The stats are handed to the ad player before listeners run, since those listeners
            // may read them.
            if (adVideo != null) {
                // The current mid point is recorded only when a mid schedule exists; pre-rolls
                // leave the ad player's value as it was.
                if (insertAdsManager != null) {
                    adVideo.setMidAdPoint(insertAdsManager.getCurrentPoint());
                }
                adVideo.setOkClickTimes(okClickTimes);
                adVideo.setRightClickTimes(rightClickTimes);
                adVideo.setVideoDuration(duration);
                // Whole seconds of the last ad, for example 15800 ms gives 15.
                adVideo.setAdPlayedTime((int) ((System.currentTimeMillis() - adStartTime) / timeUnit));
            }

            YLog.d("AdDnaVideoView", "onAdEnded() called");

            if (null != adStateChangeListener) {
                adStateChangeListener.onAdStateChange(AdState.FINISHED);
            }

            // The completion listener gets whichever player getIMediaPlayer picks at this moment,
            // ad or content.
            if (completionListener != null) {
                completionListener.onCompletion(getIMediaPlayer());
            } else {
                YLog.w("AdDnaVideoView", "mOnCompletionListener is null");
            }

            if (videoListener != null) {
                // true marks the stop of an ad, reported with the current site.
                videoListener.onVideoStop(true, TopAdDataManager.getInstance().getCurrentSite());
            }

            // Resets the shared last-request time at the end of every break, so the next mid-ad
            // request is spaced from now.
            InsertAdManager.setLastRequestTime(System.currentTimeMillis());

            // Content is resumed through the handler rather than inline, so it happens after the
            // ad player has finished its own end handling.
            if (handler != null) {
                handler.sendEmptyMessage(MSG_PLAY_AD_END);
            }

            if (adVideo != null)
                adVideo.setOnAdChangeListener(null);
        }

        @Override
        public void onInsertAdWillPlay() {
            if (videoListener != null) {
                videoListener.onInsertAdWillPlay();
            }
        }

        // Called when a mid-roll takes over. Content listeners are removed first so the stopped
        // content player fires no callbacks into this view during the ad.
        @Override
        public void onInsertAdPlay() {
            // Called when a mid-roll takes the screen from content.
            YLog.d("AdDnaVideoView", "onInsertAdPlay() called");

            clearVideoListeners();

            // playbackInfo can be null if no video was set; then the resume position is not saved.
            if (playbackInfo != null) {
                // Saves the content position so playVideoContent resumes from the same spot after
                // the ad.
                playbackInfo.putValue("position", getPlayPosition(false));
            }

            if (videoView != null) {
                // A smooth stop with callback, used so content can be resumed after the ad.
                smoothStopVideo2(true);

                if (videoListener != null) {
                    // Reported as a content stop at the mid site, so the outer listener sees
                    // content halt before the ad starts.
                    videoListener.onVideoStop(false, AdSites.PROGRAM_MID);
                }
            }
            if (null != adStateChangeListener) {
                adStateChangeListener.onAdStateChange(AdState.PLAYING);
            }
            if (videoListener != null) {
                videoListener.onInsertAdPlay();
            }
            // Same per-break reset as onAdStart, because a mid-roll break does not go through
            // onAdStart here.
            lastAdIndex = 0;
            adStartTime = System.currentTimeMillis();

            if (adVideo != null)
                adVideo.setOnAdChangeListener(adChangeListener);
        }

        @Override
        public void onAdLoaded(boolean isSuccess, int midPoint, Object object, AdSites adSites) {
            // midPoint is the content position in milliseconds that this ad result belongs to.
            YLog.d("AdDnaVideoView", " InsertAd onAdLoaded() isSuccess=" + isSuccess + " info = [" + object + "], adSites = [" + adSites + "]");

            try {
                // Any other object type leaves topAdInfo null, which sendAdPlayMessage2 treats as
                // no ad.
                TopAdInfo topAdInfo = null;
                if (object instanceof TopAdInfo) {
                    topAdInfo = (TopAdInfo) object;
                }

                if (insertAdsManager != null) {
                    // Clears the pending-request flag before storing the result, so the next mid
                    // point can be requested.
                    insertAdsManager.clearPendingRequest();
                    // Stored by mid point, so later calls of updateMidPointAdRequest and
                    // checkMidAdPoint can find a loaded ad without requesting it again.
                    insertAdsManager.putAdInfo(midPoint, topAdInfo);
                }
                // Scheduling is skipped while paused; resume() reschedules through
                // checkMidAdPoint.
                if (!isPause()) {
                    sendAdPlayMessage2(isSuccess, midPoint, topAdInfo);
                }

            } catch (Exception e) {
                // Exceptions are only printed, so a bad ad result never reaches the ad player that
                // delivered it.
                e.printStackTrace();
            }

        }

        @Override
        public boolean onAdClicked(View view, KeyEvent event) {
            // With no video listener, clicks on an ad are not consumed.
            return videoListener != null ? videoListener.onAdClicked(view, event) : false;
        }

    };

    /**
     * Chooses the player type recorded in OttSystemConfig, then creates the AliPlayer unless an
     * asynchronous release is still running, in which case aliPlayer stays null.
     */
    private void initMediaPlayer() {
        // The factory type decides the index stored globally in OttSystemConfig.player_type; any
        // type other than the core counts as the system player.
        AliPlayerType type = AliPlayerFactory.getAliPlayerType();

        if (type == AliPlayerType.AliPlayerType_Core) {
            OttSystemConfig.player_type = MediaPlayer.Type.DNA_PLAYER.getIndex();
        } else {
            OttSystemConfig.player_type = MediaPlayer.Type.SYSTEM_PLAYER.getIndex();
        }

        YLog.d("AdDnaVideoView", "initMediaPlayer" + " playerType=" + type.getType());

        // While another view's player is still being released in the background, no new player is
        // made and aliPlayer stays null until a later getAdPlayer call.
        if (OttGlobal.isReleaseInProgress()) {
            YLog.e("AdDnaVideoView", "initMediaPlayer still releasing");
        } else {
            // The callback only records P2P details; it takes no part in playback control.
            aliPlayer = AliPlayerFactory.createAliPlayer(OTTPlayer.getAppContext(), new AliPlayerCallback() {
                @Override
                public void onP2PInfo(String p2pVersion, String cdnUrl, boolean isP2p) {
                    YLog.d("AdDnaVideoView", "onP2PInfo:" +
                            "p2pVersion=" + p2pVersion +
                            " cdnUrl=" + cdnUrl +
                            " isP2p=" + isP2p);
                    // The P2P flag and version are stored in the shared UtParams singleton for
                    // later reports.
                    UtParams.getInstance().isP2p = isP2p;
                    UtParams.getInstance().p2pVersion = p2pVersion;
                    // The CDN field is set to "1" only when P2P is in use; otherwise it is left as
                    // it was.
                    if (isP2p) {
                        VpmLogManager.getInstance().updateMediaInfo("isCDN", "1");
                    }

                }
            });
        }

    }

    /**
     * Handles a UPS result for the main video. The timing stats are logged even when the view has
     * since stopped, but playback only starts when it has not.
     */
    private void handleUpsOk(VideoMeta videoMeta) throws IOException {
        // Recorded before the stopped check, so the statistics log the URL result even for a
        // stopped view.
        VpmLogManager.getInstance().onVideoPlayUrlReceive(false);

        // Cleared first so both the success path and the early return leave the request flag
        // reset.
        requestingUps = false;

        YLog.d("AdDnaVideoView", "onUpsOk() called with: videoMeta = [" + videoMeta + "]");
        // Time costs are logged whenever the meta has a delegate; a missing cost object only skips
        // the logging.
        if (videoMeta != null && videoMeta.getUpsInfoDelegate() != null) {
            UpsTimeCosts costs = videoMeta.getUpsInfoDelegate().getUpsTimeCosts();
            if (costs != null) {
                VpmLogManager.getInstance().onUpsOk(costs.ckeyCostTs,
                        costs.netCostTs,
                        costs.serverCostTs,
                        costs.jsonParserCostTs);
                YLog.d("AdDnaVideoView", "onUpsOk() called"
                        + " ckeyCostTs = [" + costs.ckeyCostTs + "]"
                        + " netCostTs = [" + costs.netCostTs + "]"
                        + " serverCostTs = [" + costs.serverCostTs + "]"
                        + " jsonParserCostTs = [" + costs.jsonParserCostTs + "]");
            }
        }

        // A result that arrives after stopPlayback is dropped here, after the flag reset and
        // timing stats above.
        if (stopped) {
            Log.w("AdDnaVideoView", "onUpsOk() called when has stopped" + " isStopped = " + stopped);
            return;
        }

        if (videoMeta != null && videoMeta.getUpsInfoDelegate() != null) {
            // The old UPS data is released before it is replaced, so a repeat response does not
            // leak the previous manager.
            releaseUpsInfo();
            upsInfoManager = new UpsInfoManager(videoMeta);

            // The psid of the new result goes to UtParams for later statistics.
            if (null != upsInfoManager.getUpsInfoDelegate() && null != upsInfoManager.getUpsInfoDelegate().getUpsCkeyInfo()) {
                String psid = upsInfoManager.getUpsInfoDelegate().getUpsCkeyInfo().getPsid();
                UtParams.getInstance().psid = psid;
            }

            // The old mid schedule is released before a new one is built, so no pending point of
            // the previous video stays live.
            releaseInsertAds();
            // Mid points are rebuilt from the new UPS data; a mid ad schedule never carries over
            // between videos.
            insertAdsManager = new InsertAdManager(upsInfoManager.getMidPoints(0));

            // Debug logging of mid points, each shown in milliseconds and as a duration, e.g.
            // 600000 is shown alongside TimeUtils.getDuration(600).
            if (debugEnabled) {
                List<MidPointInfo> points = upsInfoManager.getMidPoints(0);

                if (null != points && points.size() > 0) {
                    int size = points.size();
                    YLog.d("AdDnaVideoView", "InsertAd points size=" + size);
                    for (int i = 0; i < size; i++) {
                        // getPoint() is in milliseconds here, which is why it is divided by 1000
                        // before formatting.
                        int mpi = points.get(i).getPoint();
                        YLog.d("AdDnaVideoView", "InsertAd points[" + i + "]=" + mpi + " " + TimeUtils.getDuration(mpi / 1000));
                    }
                } else {
                    YLog.d("AdDnaVideoView", "InsertAd points empty");
                }

                // The JSON dump is guarded because Gson may fail on the VIP object; a failure only
                // logs.
                try {
                    LongLog.d("AdDnaVideoView", "onUpsOk() called with: vipInfo=" + new Gson().toJson(videoMeta.getYoukuVipInfo(), YoukuVipInfo.class));
                } catch (Exception e1) {
                    YLog.e("AdDnaVideoView", "onUpsOk VideoMeta to json failed");
                    e1.printStackTrace();
                }
            }

            if (upsInfoManager != null) {
                DvdInfo dvdInfo = upsInfoManager.getUpsInfoDelegate().getDvdInfo();

                // Language and vid must be corrected before hasVideoPlayUrl is checked against the
                // language.
                correctVidAndLanguage(playbackInfo, dvdInfo);
            }

            // hasVideoPlayUrl depends on the language correctVidAndLanguage may just have set.
            if (upsInfoManager != null && upsInfoManager.hasVideoPlayUrl(playbackInfo.getLanguage())) {
                if (playbackInfo != null) {
                    // The enriched ad params must exist before playYkAdContent reads
                    // getAdRequestParams for the pre-roll.
                    updateAdRequestParams2(playbackInfo);
                }
                // false marks this as the first video info for the video; setLanguage sends true
                // for updates.
                updateVideoInfo2(false);


                // Another UPS request or a stop may have happened during the updates above, so
                // both flags are checked again before playback starts.
                if (!requestingUps && !stopped) {
                    playYkAdContent(playbackInfo);
                } else {
                    YLog.w("AdDnaVideoView", "onUpsOk mIsRequestingUps=" + requestingUps + " isStopped=" + stopped);
                }
            } else {
                // A failed lookup still sends the play-begin statistic, so the statistics record
                // an attempt that ended in error.
                VpmLogManager.getInstance().sendVideoPlayBegin();
                YLog.d("AdDnaVideoView", "onUpsOk: hasVideoPlayUrl=false.");
                // This UPS result had data but no stream for the chosen language.
                sendPlayFailed(ErrorType.DNA_UPS_ERROR, ErrorCodes.DNA_UPS_ERR_200100001, 0, "hasVideoPlayUrl=f");
            }

        } else {
            // A meta without a delegate is treated as a UPS failure under the generic code.
            VpmLogManager.getInstance().sendVideoPlayBegin();
            YLog.d("AdDnaVideoView", "onUpsOk() called with: videoMeta = [" + videoMeta + "]");
            sendPlayFailed(ErrorType.DNA_UPS_ERROR, upsErrorCode, 0, "infonull");
        }
    }

    /**
     * Maps a UPS failure to a play error. The -3006 case with streams present is treated as a
     * success, so content still plays.
     */
    private void handleUpsFailed(AliUpsClientErrorInfo aliUpsClientErrorInfo) {
        // Cleared before the stopped check, just as handleUpsOk does, so a later request is not
        // blocked.
        requestingUps = false;

        // Unlike handleUpsOk, a stopped view returns before any statistics are sent.
        if (stopped) {
            Log.w("AdDnaVideoView", "onUpsFailed() called when has stopped" + " isStopped = " + stopped);
            return;
        }


        // Marks the URL request as finished even though it failed.
        VpmLogManager.getInstance().onVideoPlayUrlReceive(false);
        if (aliUpsClientErrorInfo == null) {
            VpmLogManager.getInstance().sendVideoPlayBegin();
            YLog.d("AdDnaVideoView", "onUpsFailed() called with: aliUpsClientErrorInfo = [" + aliUpsClientErrorInfo + "]");
            //发送失败通知
            sendPlayFailed(ErrorType.DNA_UPS_ERROR, upsErrorCode, 0, "ups info is null");
        } else {
            YLog.d("AdDnaVideoView", "onUpsFailed()"
                    + " called with: aliUpsClientErrorInfo"
                    + " code=" + aliUpsClientErrorInfo.code
                    + ",msg=" + aliUpsClientErrorInfo.msg
                    + ", extra=" + aliUpsClientErrorInfo.extra);

            // Starts from the client's own code; it is replaced below only for the -3006 case.
            int error = aliUpsClientErrorInfo.code;

            try {
                VideoMeta videoMeta = aliUpsClientErrorInfo.videoMeta;

                // -3006 from the UPS error info is reported under code 21003006.
                if (getUpsErrorCode(videoMeta) == -3006) {
                    error = 21003006;
                }

                // The -3006 shortcut also needs at least one stream in the failed meta, so a -3006
                // with no streams still falls through to the error path.
                if (videoMeta != null
                        && videoMeta.getUpsInfoDelegate() != null
                        && getUpsErrorCode(videoMeta) == -3006
                        && videoMeta.getUpsInfoDelegate().getStreamInfo() != null
                        && videoMeta.getUpsInfoDelegate().getStreamInfo().size() > 0) {

                    YLog.d("AdDnaVideoView", "201003006 vip not allowed to share.");

                    // Streams are still present even though the UPS call failed, so playback goes
                    // ahead on this meta.
                    handleUpsOk(aliUpsClientErrorInfo.videoMeta);

                    return;
                }
            } catch (Throwable t) {
                YLog.w("AdDnaVideoView", " handle onUpsFailed exception ", t);
            }

            // The play-begin statistic is sent once before the failure is posted.
            VpmLogManager.getInstance().sendVideoPlayBegin();

            String msg = null;
            // Known codes use their own message, for example 21003006 from the -3006 case; unknown
            // codes fall through to the ranges below.
            ErrorCodes temp = ErrorCodes.get(error);

            if (null == temp) {
                // Codes not in ErrorCodes fall into ranges: 200000100-200000399,
                // 200000400-200000499 and 200000500-200000599 each share one message; anything
                // else gets the generic UPS message.
                if (error > 200000099 && error < 200000400) {
                    msg = ErrorCodes.DNA_UPS_ERR_200000100.getMessage();
                } else if (error > 200000399 && error < 200000500) {
                    msg = ErrorCodes.DNA_UPS_ERR_200000400.getMessage();
                } else if (error > 200000499 && error < 200000600) {
                    msg = ErrorCodes.DNA_UPS_ERR_200000500.getMessage();
                } else {
                    msg = upsErrorCode.getMessage();
                }
            } else {
                msg = temp.getMessage();
            }

            // Passes the resolved code with the client's message as module point text.
            sendPlayFailed(ErrorType.DNA_UPS_ERROR, error, msg, aliUpsClientErrorInfo.msg);
        }
    }

    /**
     * Returns -1 when any link in the meta → delegate → error-info chain is null.
     */
    private int getUpsErrorCode(VideoMeta videoMeta) {
        // -1 also serves as the "no code" value in updateVideoInfo2's -3006 check.
        int code = -1;

        if (videoMeta != null && videoMeta.getUpsInfoDelegate() != null && videoMeta.getUpsInfoDelegate().getErrorInfo() != null) {
            code = videoMeta.getUpsInfoDelegate().getErrorInfo().getCode();
        }

        return code;
    }

    /**
     * Returns null unless meta, delegate and VIP info are all present; updateVideoInfo2 searches
     * this reason for the device-limit text.
     */
    private String getVipReason(VideoMeta videoMeta) {
        String vipReason = null;

        if (videoMeta != null && videoMeta.getUpsInfoDelegate() != null && videoMeta.getUpsInfoDelegate().getVipInfo() != null) {
            vipReason = videoMeta.getUpsInfoDelegate().getVipInfo().reason;
        }

        return vipReason;
    }

    /**
     * Swaps in the UPS and mid-ad managers from a matched preload and starts playback. It returns
     * true only when playback was started; otherwise the preload is reset and false is returned.
     */
    private boolean usePreloadVideoInfo() {

        // Stays false throughout, so the true result below is the only success signal.
        boolean bHasVideoPlayUrl = false;

        // Returns before any manager is touched, so a mismatch leaves the live state intact.
        if (!isPreloadMatched()) {
            YLog.w("AdDnaVideoView", "usePreloadVideoInfo mPreloadVideoInfo=null.");
            return false;
        }

        // The current managers are released before the preloaded ones take their place, since the
        // preload now owns the state for this video.
        if (upsInfoManager != null) {
            upsInfoManager.release();
            upsInfoManager = null;
        }
        // Ownership of the preload's managers moves to this view; the preload keeps its own
        // references until reset.
        upsInfoManager = preloadInfo.getUpsInfoManager();

        if (insertAdsManager != null) {
            insertAdsManager.release();
            insertAdsManager = null;
        }
        insertAdsManager = preloadInfo.getInsertAdManager();

        // The preload copy holds the language and vid corrected in mUpsCallback.
        YouKuPlaybackInfo pi = preloadInfo.getPlaybackInfo();

        // Both checks guard the copy: only fields that exist on the preload overwrite the current
        // request.
        if (playbackInfo != null && pi != null) {
            // Only the fields that correctVidAndLanguage may have changed on the preload copy are
            // carried over.
            if (pi.hasValue("language")) {
                playbackInfo.putValue("language", pi.getLanguage());
            }
            if (pi.hasValue("filed_id")) {
                playbackInfo.putValue("filed_id", pi.getFiledId());
            }
        }

        // Updates the psid for statistics just as handleUpsOk does.
        if (null != upsInfoManager.getUpsInfoDelegate() && null != upsInfoManager.getUpsInfoDelegate().getUpsCkeyInfo()) {
            String psid = upsInfoManager.getUpsInfoDelegate().getUpsCkeyInfo().getPsid();
            UtParams.getInstance().psid = psid;
        }

        // Refreshes the session and vid in the UT context; the UPS path does the same in
        // preparePlayYkVideo, which is skipped here.
        initSdkUtParam();

        // Same stream check as handleUpsOk, but an empty result only uploads an error and lets
        // setVideoInfo fall back to a UPS request.
        if (upsInfoManager != null && playbackInfo != null
                && upsInfoManager.hasVideoPlayUrl(playbackInfo.getLanguage())) {

            updateAdRequestParams2(playbackInfo);
            updateVideoInfo2(false);

            // A UPS request still in flight or a stop blocks use of the preload.
            if (!requestingUps && !stopped) {
                playYkAdContent(playbackInfo);
                if (preloadInfo != null) {
                    // Marked used only after playback starts, so a failed attempt does not consume
                    // the preload.
                    preloadInfo.markUsed();
                }
                return true;
            } else {
                YLog.w("AdDnaVideoView", "onUpsOk mIsRequestingUps=" + requestingUps + " isStopped=" + stopped);
            }
        } else {
            VpmLogManager.getInstance().sendVideoPlayBegin();
            YLog.d("AdDnaVideoView", "onUpsOk: hasVideoPlayUrl=false.");
            // "20" marks a preload with no stream for the language; nothing is posted to the error
            // listener, because the caller retries through UPS.
            UtUploadManager.getInstance().uploadError("DNA_UPS_ERROR", ErrorCodes.DNA_UPS_ERR_200100001.getCode() + "", "20", "hasVideoPlayUrl=f");
        }

        // Every unsuccessful use clears the preload, whichever branch failed.
        if (preloadInfo != null) {
            preloadInfo.reset();
        }

        // bHasVideoPlayUrl is never set, so every path that does not return true earlier returns
        // false.
        return bHasVideoPlayUrl;
    }

    /**
     * Releases any earlier ad player first, so a view never holds two.
     */
    private void initAdVideo(Context context, IVideo view) {

        // Releases the old player's resources before the reference is replaced.
        if (null != adVideo) {
            adVideo.releasePlayer();
            adVideo = null;
        }

        // Always true after the block above, so a new ad player is made on each call.
        if (null == adVideo) {
            adVideo = new AdVideoPlayer(context, this);
        }
    }

    /**
     * Does nothing in this view.
     */
    public void setOnScreenKeep(boolean keep) {
    }

    /**
     * Returns null whatever the state; only a missing content player is logged.
     */
    @Override
    public IMediaController getMediaController() {
        if (videoView == null) {
            YLog.w("AdDnaVideoView", "getMediaController videoview is null");
        }

        return null;
    }

    /**
     * The same AliPlayer backs content holds, definition switches and preloads, despite the
     * method's name.
     */
    @Override
    public AliPlayer getAdPlayer() {

        // The AliPlayer is created lazily on first use; it can still be null while a release is in
        // progress.
        if (aliPlayer == null) {
            initMediaPlayer();
        }

        if (aliPlayer == null) {
            YLog.e("AdDnaVideoView", "getAdPlayer null");
        }
        return aliPlayer;
    }

    /**
     * The controller is not stored; only a missing content player is logged.
     */
    @Override
    public void setMediaController(IMediaController controller) {
        if (videoView == null) {
            YLog.w("AdDnaVideoView", "setMediaController videoView is null");
        }
    }

    /**
     * Does nothing in this view; dimensions go through setDimension.
     */
    @Override
    public void setDimensionMode(int mode) {
    }

    @Override
    public void setVideoListener(IVideoListener l) {
        videoListener = l;
    }

    /**
     * Only logs the values; no effect is applied.
     */
    @Override
    public void applyEffectAfterNextFrame(int first, int second) {
        YLog.d("AdDnaVideoView", "applyEffectAfterNextFrame() called with: var1 = [" + first + "], var2 = [" + second + "]");
    }

    @Override
    public void setOnVideoStateChangeListener(IVideo.VideoStateChangeListener l) {
        videoStateListener = l;
    }

    @Override
    public void setOnVideoSizeChangeListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        videoSizeListener = l;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        bufferingListener = l;
    }

    @Override
    public void setOnInfoExtendListener(IMediaPlayer.OnInfoExtendListener l) {
        infoExtendListener = l;
    }

    @Override
    public void setOnAudioInfoListener(IBaseVideo.OnAudioInfoListener l) {
        audioInfoListener = l;
    }

    /**
     * Also gates pre-roll: onAdPrepared plays and reports an ad only when this listener is set.
     */
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        preparedListener = l;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        errorListener = l;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        YLog.d("AdDnaVideoView", "setOnInfoListener() called with: l = [" + l + "]");
        infoListener = l;
    }

    /**
     * The same listener hears ad break ends and content completion.
     */
    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        completionListener = l;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    @Override
    public void setOnFirstFrameListener(IBaseVideo.OnFirstFrameListener l) {
        firstFrameListener = l;
    }

    /**
     * Fed only by onAdPlayTime, which the ad player calls through the listener set in
     * prepareAdPlayback.
     */
    @Override
    public void setOnAdRemainTimeListener(IBaseVideo.OnAdRemainTimeListener l) {
        adRemainTimeListener = l;
    }

    /**
     * Forwarded from the content player's surface callback once setupVideoListeners runs.
     */
    @Override
    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        surfaceCallback = callback;
    }

    @Override
    public void setIgnoreDestroy(boolean ignore) {
        // Goes to the ad's view during an unfinished ad and to the content player otherwise, so
        // the flag is set on only one of them.
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            video.setIgnoreDestroy(ignore);
        }

        YLog.d("AdDnaVideoView", "setIgnoreDestroy() called with: ignore = [" + ignore + "]");
    }

    @Override
    public boolean getIgnoreDestroy() {
        // Returns false when neither view exists.
        boolean iDestroy = false;
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            iDestroy = video.getIgnoreDestroy();
        } else {
            YLog.d("AdDnaVideoView", "getIgnoreDestroy() called");
        }

        return iDestroy;
    }

    @Override
    public void setOnDefinitionChangedListener(OnDefinitionChangedListener l) {
        definitionChangedListener = l;
    }

    @Override
    public void setOnVideoInfoListener(OnVideoInfoListener l) {
        videoInfoListener = l;
    }

    /**
     * Like the other getters below, this reads from the ad view during an unfinished ad and from
     * the content player otherwise; an empty string stands in when neither exists.
     */
    @Override
    public String getCodecInfo() {
        String info = "";
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            info = video.getCodecInfo();
        } else {
            YLog.d("AdDnaVideoView", "getCodecInfo() called");
        }

        return info;
    }

    @Override
    public long getSourceBitrate() {
        // 0 is returned when no view exists.
        long bitrate = 0;

        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            bitrate = video.getSourceBitrate();
        } else {
            YLog.d("AdDnaVideoView", "getSourceBitrate() called");
        }

        return bitrate;
    }

    @Override
    public String getNetSourceURL() {
        String url = "";
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            url = video.getNetSourceURL();
        } else {
            YLog.d("AdDnaVideoView", "getNetSourceURL() called");
        }
        return url;
    }

    @Override
    public String getHttpHeader() {
        String header = "";

        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            header = video.getHttpHeader();
        } else {
            YLog.d("AdDnaVideoView", "getHttpHeader() called");
        }
        return header;
    }

    @Override
    public void setHttpDNS(String httpDns) {
        // Applied only to the view active now; a later switch between ad and content does not
        // carry it over.
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            video.setHttpDNS(httpDns);
        }
        YLog.d("AdDnaVideoView", "setHttpDNS() called with: httpDns = [" + httpDns + "]");
    }

    @Override
    public void setNetAdaption(String netAdaption) {
        // Same routing as setHttpDNS: only the active view is updated.
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            video.setNetAdaption(netAdaption);
        }
        YLog.d("AdDnaVideoView", "setNetAdaption() called with: netAdaption = [" + netAdaption + "]");
    }

    @Override
    public void setOnVideoRequestTsListener(IBaseVideo.VideoRequestTsListener l) {
        YLog.d("AdDnaVideoView", "setOnVideoRequestTsListener() called with: l = [" + l + "]");
        // Stored and forwarded by the content player's request-TS forwarder.
        requestTsListener = l;
    }

    @Override
    public void setOnVideoHttpDnsListener(IBaseVideo.VideoHttpDnsListener l) {
        YLog.d("AdDnaVideoView", "setOnVideoHttpDnsListener() called with: l = [" + l + "]");
        // Stored and forwarded by the content player's HTTP DNS forwarder.
        httpDnsListener = l;
    }

    @Override
    public IMediaPlayer getIMediaPlayer() {
        // adVideo and its inner video are assumed non-null whenever isAdPlaying is true, and
        // videoView non-null otherwise.
        return isAdPlaying() ? adVideo.getAdVideo().getIMediaPlayer() : videoView.getIMediaPlayer();
    }

    @Override
    public boolean isVR() {
        // This view never reports VR content.
        return false;
    }

    @Override
    public void onActivityResume(Activity activity) {
        // Only the active view is told; the other player does not get the activity event.
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            video.onActivityResume(activity);
        }

        YLog.d("AdDnaVideoView", "onActivityResume() called with: activity = [" + activity + "]");
    }

    @Override
    public void onActivityStop(Activity activity) {
        // Mirrors onActivityResume for the stop event.
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            video.onActivityStop(activity);
        }

        YLog.d("AdDnaVideoView", "onActivityStop() called with: activity = [" + activity + "]");

    }

    /**
     * The ad's view is used only while an ad is in a playback state and not finished; otherwise
     * the content view is used.
     */
    private IBaseVideo getCurrentVideoView() {
        // The ad view can also be null while an ad is in playback state, in which case the content
        // player is used.
        IBaseVideo video = null;
        if (isAdInPlaybackState() && !isAdFinished()) {
            video = adVideo.getVideoView();
        }
        video = null == video ? videoView : video;

        return video;
    }

    private MTopYouKuInfo getMtopInfo() {
        // Created on first error; notifyVideoError reads null info until then.
        if (mtopInfo == null) {
            mtopInfo = new MTopYouKuInfo();
        }

        return mtopInfo;
    }

    @Override
    public int getVideoViewType() {
        // Fixed type id reported for this view.
        return 4;
    }

    /**
     * Entry point for a new video. A preload request only warms up data; a request that matches
     * the preload uses it; anything else starts a fresh UPS request.
     */
    @Override
    public void setVideoInfo(Object... object) {
        // Clears a previous stop so that the UPS callbacks for this request are not ignored.
        stopped = false;
        // A new request gets a fresh retry budget of three.
        retryPlayCount = 0;
        // A parse failure leaves tempInfo null and returns at once, so the previous video's state
        // is kept.
        YouKuPlaybackInfo tempInfo = parsePlaybackInfo(object);

        if (null == tempInfo) {
            YLog.e("AdDnaVideoView", "setVideoInfo playbackInfo==null");
            return;
        } else if (tempInfo.isPreLoad() && preloadInfo != null) {
            YLog.i("AdDnaVideoView", "isPreload preloadStatus=" + preloadInfo.getStatus());

            // A new preload starts only from IDLE, or when a different video already preloaded
            // successfully; a preload in progress is never replaced.
            if (preloadInfo.getStatus() == PreloadVideoInfo.PreloadStatus.IDLE
                    || (!preloadInfo.equals(tempInfo) && preloadInfo.getStatus() == PreloadVideoInfo.PreloadStatus.PRELOAD_SUCCESS)) {
                YLog.i("AdDnaVideoView", "preload start.");
                // Resetting first drops any data from an older preload before the new request is
                // stored.
                preloadInfo.reset();
                preloadInfo.setStatus(PreloadVideoInfo.PreloadStatus.INITIALED);
                preloadInfo.setPlaybackInfo(tempInfo);
                // The preload UPS request uses the current playbackInfo to fill missing tokens, so
                // preloads made while a video plays borrow its tokens.
                preloadPreparePlayYkVideo2();
            } else {
                // equals decides whether the same video is already preloading or preloaded.
                if (preloadInfo.equals(tempInfo)) {
                    YLog.i("AdDnaVideoView", "preloading or preloaded return.");
                } else {
                    YLog.i("AdDnaVideoView", "preload do nothing.");
                }
            }
            // Preload requests end here in every case.
            return;

        } else if (preloadInfo != null && preloadInfo.equals(tempInfo)) {
            // Set before usePreloadVideoInfo, since isPreloadMatched compares the preload with
            // playbackInfo.
            playbackInfo = tempInfo;

            // An empty URL means no content is playing yet, which blocks setDefinition and
            // setLanguage from switching streams.
            currentUrl = "";

            // On success, playback was already started inside usePreloadVideoInfo.
            if (usePreloadVideoInfo()) {
                YLog.i("AdDnaVideoView", "usePreloadVideoInfo to play.");
                return;
            } else {
                YLog.i("AdDnaVideoView", "usePreloadVideoInfo false.");
                // The preload was reset inside usePreloadVideoInfo; the request now goes through
                // UPS like any other.
                playbackInfo = tempInfo;
            }
        } else {
            playbackInfo = tempInfo;
        }

        // Drops any hold kept from the previous video, so playVideoContent loads a new URL.
        setVideoHolded(false);
        currentUrl = "";

        // Only requests that want ads reset the ad player; others leave it as it is.
        if (adVideo != null && playbackInfo != null && playbackInfo.isNeedAd()) {
            adVideo.resetToIdle();
        }

        if (videoListener != null) {
            // Cancels any definition change in progress from the previous video.
            DefinitionChangingInfo info = new DefinitionChangingInfo(DefinitionChangingState.CANCEL, 0, null);
            // The cancel event reports the definition that was last played.
            info.setLastDefinition(lastPlayDefinition);
            videoListener.onDefinitionChanging(info);
        }

        if (null == playbackInfo) {
            sendPlayFailed(ErrorType.DATA_ERROR, ErrorCodes.MTOP_VideoNotExist.getCode(), "No video address.", "svideo_null");
        } else {
            // Goes through UPS, both for new videos and for a preload that could not be used.
            preparePlayYkVideo();
        }
    }

    /**
     * Accepts either a JSON string or a YouKuPlaybackInfo as the first argument; anything else, or
     * a parse failure, yields null.
     */
    private YouKuPlaybackInfo parsePlaybackInfo(Object... object) {
        YouKuPlaybackInfo tempInfo = null;
        // Both a null array and an empty one count as bad input.
        if (null == object || object.length == 0) {
            YLog.w("AdDnaVideoView", "setVideoInfo error params! params is empty");
            return tempInfo;
        }

        try {
            // A string is used only if Gson can parse it; invalid JSON yields null without an
            // exception.
            if (object[0] instanceof String && isJsonValid((String) object[0])) {
                tempInfo = new YouKuPlaybackInfo((String) object[0]);
            } else if (object[0] instanceof YouKuPlaybackInfo) {
                tempInfo = (YouKuPlaybackInfo) object[0];
            }
        } catch (Exception e) {
            YLog.w("AdDnaVideoView", Log.getStackTraceString(e));
        }

        return tempInfo;
    }

    private boolean isJsonValid(String jsonInString) {
        boolean isValid = false;

        // Null and empty strings count as invalid without a parse attempt.
        if (!TextUtils.isEmpty(jsonInString)) {
            try {
                // The parsed tree is discarded; only whether parsing throws matters.
                JsonParser p = new JsonParser();
                p.parse(jsonInString);
                isValid = true;
            } catch (Exception e) {
                YLog.w("AdDnaVideoView", Log.getStackTraceString(e));
            }
        }

        return isValid;
    }

    /**
     * Pre-roll runs only when pre-ad params exist, ads are needed and a stream URL exists. Without
     * ads, content plays directly; with no UPS data, the UPS request is made again.
     */
    public void playYkAdContent(YouKuPlaybackInfo info) {
        // Any exception in the choice below becomes a play failure, typed by whether the network
        // is up.
        try {
            if (null == info) {
                YLog.w("AdDnaVideoView", "preparePlayTaoTvVideo param is null.");
            } else if ((null != info.getAdRequestParams(AdSites.PROGRAM_PRE)) && info.isNeedAd()
                    && upsInfoManager != null && upsInfoManager.hasVideoPlayUrl(playbackInfo.getLanguage())) {
                YLog.d("AdDnaVideoView", "playYkAdVideoContent: hasVideoPlayInfo ------> preparePlayAdYkVideo");
                prepareAdPlayback(info);

            } else if (upsInfoManager != null && upsInfoManager.hasVideoPlayUrl(playbackInfo.getLanguage())) {
                YLog.d("AdDnaVideoView", "playYkAdVideoContent: preparePlayYkVideo");
                playVideoContent();
            } else {
                if (upsInfoManager != null) {
                    // UPS data exists but has no URL for this language, so a retry would return
                    // the same result.
                    sendPlayFailed(ErrorType.DNA_UPS_ERROR, upsErrorCode, 0, "upsInfo is null");
                } else {
                    // No UPS data at all yet, so the request starts again through UPS.
                    preparePlayYkVideo();
                }
            }
        } catch (Exception e) {
            // A down network is reported as a network error with the exception attached.
            if (!NetworkManager.isNetworkAvailable(context)) {
                sendPlayFailed(ErrorType.NETWORK_ERROR, ErrorCodes.NETWORK_UNAVAILABLE, 0, e, "p_yk_v_c_e");
            } else {
                // Otherwise the exception is reported as a custom play error with its own code.
                sendPlayFailed(ErrorType.DNA_CUSTOM_PLAY_ERROR, 730101, 0, null, e, "p_yk_v_c_e");
            }

            YLog.w("AdDnaVideoView", "playYkAdVideoContent->" + Log.getStackTraceString(e));
        }
    }

    private String getAdDefinition() {
        String definition = null;

        // 0 is used as the definition when no request exists.
        int def = null != playbackInfo ? playbackInfo.getDefinition() : 0;
        definition = YoukuDefinition.getYoukuDefinition(def);

        YLog.d("AdDnaVideoView", "getAdDefinition " + definition);

        return definition;
    }

    /**
     * Enriches the ad request JSON with UPS video, show, user and token fields. It stores two
     * variants: one with the pause-ad site and position for pause ads, and the original one for
     * video ads.
     */
    private void updateAdRequestParams2(YouKuPlaybackInfo pi) {
        // Runs after UPS data arrives and again on language change. It writes "pause_ad_params"
        // and "ad_video_params" into the request itself.
        YLog.d("AdDnaVideoView", "updateAdRequestParams() called with: playbackInfo = [" + pi + "]");

        try {
            if (pi == null) {
                YLog.d("AdDnaVideoView", "updateAdRequestParams: playback info null.");
                return;
            }

            if (upsInfoManager == null || upsInfoManager.getUpsInfoDelegate() == null) {
                YLog.d("AdDnaVideoView", "updateAdRequestParams: upsinfo null.");
                return;
            }

            // The raw params are read through a null site; nothing is written if they are empty.
            String apStr = pi.getAdRequestParams(null);

            if (TextUtils.isEmpty(apStr)) {
                return;
            }

            // A malformed params string throws and is caught below, so no entry is written.
            JSONObject obj = new JSONObject(apStr);

            if (obj != null) {

                UpsInfoDelegate upsDelegate = upsInfoManager.getUpsInfoDelegate();

                // Starts empty, so "cs" is "" when no subcategory has a name.
                String classify = "";

                //视频信息
                VideoInfo videoInfo = upsDelegate.getVideoInfo();
                if (videoInfo != null) {
                    // Video length is cut to whole seconds, e.g. 1234.9 becomes 1234.
                    int videoLength = (int) videoInfo.getSeconds();

                    // These fields depend on the video info; without it they are left as they are
                    // in the raw params.
                    obj.put("site", "1");
                    obj.put("vl", videoLength);
                    obj.put("ct", videoInfo.getcategoryLetterId());
                    // Depends on fullScreen being set before this call; setFullScreen refreshes
                    // only the "fu" field afterwards.
                    obj.put("fu", fullScreen ? "1" : "0");

                    List<VideoInfo.Subcategories> list = videoInfo.getSubcategories();
                    if (list != null && list.size() > 0) {
                        int size = list.size();
                        classify = "";

                        // Subcategory ids with a non-empty name are joined with "|".
                        for (int i = 0; i < size; i++) {
                            VideoInfo.Subcategories s = list.get(i);

                            if (s != null && !TextUtils.isEmpty(s.getName())) {
                                classify += s.getId();

                                // A separator is skipped only after the last index, so a trailing
                                // empty entry can leave a trailing "|", e.g. ids 5 and 7 with an
                                // empty third entry give "5|7|".
                                if (i != (size - 1)) {
                                    classify += "|";
                                }
                            }
                        }
                    }
                    obj.put("cs", classify == null ? "" : classify);
                    obj.put("v", videoInfo.getId());
                    // Tags are joined with "|", or "" when the list is null.
                    obj.put("k", videoInfo.getTags() == null ? "" : TextUtils.join("|", videoInfo.getTags()));
                    obj.put("pver", AliPlayerFactory.getVersion());
                    obj.put("u", videoInfo.getUserid());
                    obj.put("ti", videoInfo.getTitle());
                }

                // Trial type is added only when the UPS result has trial info.
                TrialInfo tiralInfo = upsDelegate.getTrialInfo();
                if (tiralInfo != null) {
                    obj.put("tt", tiralInfo.getType());
                }

                //appc
                if ("com.evvidor.tv".equals(OTTPlayer.getCurAppInfo().packageName)) {
                    obj.put("appc", "1");
                } else if ("com.yunos.tv.yingshi.boutique".equals(OTTPlayer.getCurAppInfo().packageName)) {
                    obj.put("appc", "2");
                } else if ("com.yunos.tv.edu".equals(OTTPlayer.getCurAppInfo().packageName)) {
                    obj.put("appc", "3");
                } else {
                    obj.put("appc", "4");
                }


                //showinfo
                ShowInfo showInfo = upsDelegate.getShowInfo();
                // Show fields come from the UPS show info and are skipped when it is missing.
                if (showInfo != null) {
                    obj.put("paid", showInfo.getVideo_pay());
                    obj.put("s", showInfo.getId());
                    obj.put("vit", showInfo.getShow_videotype());
                }

                //user info
                UserInfo userInfo = upsDelegate.getUserInfo();
                if (userInfo != null) {
                    // VIP status is sent as 1 or 0.
                    obj.put("vip", userInfo.isVip() ? 1 : 0);
                }

                // pi was already null-checked above, so this check always passes; each token is
                // added only when present.
                if (null != pi) {
                    String ptoken = pi.getPToken();
                    if (null != ptoken) {
                        obj.put("ptoken", ptoken);
                    }

                    String stoken = pi.getSToken();
                    if (null != stoken) {
                        obj.put("stoken", stoken);
                    }

                    String atoken = pi.getAToken();
                    if (null != atoken) {
                        obj.put("atoken", atoken);
                    }

                    String clientId = pi.getClientId();
                    if (null != clientId) {
                        obj.put("client_id", clientId);
                    }
                    String uk = pi.getYkid();
                    if (null != uk) {
                        // The id is encoded with PlayerTools before it is written as "uk".
                        uk = PlayerTools.encode(uk);
                        obj.put("uk", uk);
                    }
                }

                UpsCkeyInfo upsCkeyInfo = upsDelegate.getUpsCkeyInfo();
                if (upsCkeyInfo != null) {
                    // The session id comes from the UPS ckey info, the same psid given to
                    // UtParams.
                    obj.put("sid", upsCkeyInfo.getPsid());
                }
                // "dq" carries the definition string from getAdDefinition.
                obj.put("dq", getAdDefinition());

                // "de" holds nested JSON as a string, and its "systemInfo" nests one more level,
                // so both are parsed, changed and written back as strings.
                String deString = obj.optString("de");

                if (!TextUtils.isEmpty(deString)) {
                    JSONObject deObj = new JSONObject(deString);

                    String sysDe = deObj.optString("systemInfo");

                    if (!TextUtils.isEmpty(sysDe)) {
                        JSONObject sysObj = new JSONObject(sysDe);
                        if (sysObj != null) {

                            // These system fields are written only when a non-empty systemInfo
                            // exists.
                            sysObj.put("from", "7");
                            // videoInfo can be null here even though it was null-checked above;
                            // the outer catch then drops all later updates.
                            sysObj.put("channel_type", videoInfo.getcategoryLetterId());
                            sysObj.put("view_type", classify == null ? "" : classify);
                            sysObj.put("program_id", pi.getProgramId());
                            sysObj.put("tags", "");
                            //feeInfo
                            FeeInfo feeInfo = upsDelegate.getFeeInfo();
                            // A missing fee info leaves paid_type null, which counts as not paid
                            // below.
                            List<String> paid_type = null;
                            if (feeInfo != null) {
                                paid_type = feeInfo.paid_type;
                            }

                            // "mon" in paid_type gives charge_type "5"; everything else, including
                            // missing fee info, gives "2".
                            boolean pay = paid_type != null && paid_type.contains("mon");

                            sysObj.put("charge_type", pay ? "5" : "2");

                            // Written back innermost first: systemInfo into de, then de into the
                            // params.
                            deObj.put("systemInfo", sysObj.toString());
                            obj.put("de", deObj.toString());
                        }
                    }
                }

                // If "de" is absent, new JSONObject("") throws and neither params variant is
                // stored.
                String deOriginal = obj.optString("de");
                // The original position is kept so it can be restored after the pause variant is
                // built.
                String midPos = obj.optString("p");
                JSONObject object = new JSONObject(deOriginal);
                object.put("siteTypes", AdSites.PROGRAM_PAUSE.getName());
                // The pause variant changes both the site name inside "de" and the "p" position.
                obj.put("p", AdSites.PROGRAM_PAUSE.getPos());
                obj.put("de", object.toString());
                // The pause variant is stored first; "de" and "p" are then restored so the
                // video-ad params are not given the pause site.
                pi.putValue("pause_ad_params", obj.toString());
                obj.put("de", deOriginal);
                obj.put("p", midPos);
                // The video-ad variant keeps the enriched fields with the original "de" and "p".
                pi.putValue("ad_video_params", obj.toString());
            }

        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "updatePlaybackInfo failed, e=" + e.toString());
        }
    }

    /**
     * Refreshes only the full-screen flag in the stored ad params, starting from the raw request
     * params.
     */
    private void updateAdVideoParams(YouKuPlaybackInfo pi) {
        // Called from setFullScreen, so a full-screen change updates the ad params without waiting
        // for UPS.
        YLog.d("AdDnaVideoView", "updateAdRequestParams() called with: playbackInfo = [" + pi + "]");

        try {
            if (pi == null) {
                YLog.d("AdDnaVideoView", "updateAdRequestParams: playback info null.");
                return;
            }


            // Nothing is written when the request has no raw ad params.
            String apStr = pi.getAdRequestParams(null);

            if (TextUtils.isEmpty(apStr)) {
                return;
            }

            JSONObject obj = new JSONObject(apStr);

            if (obj != null) {
                obj.put("fu", fullScreen ? "1" : "0");
                // Only "ad_video_params" is replaced; "pause_ad_params" keeps whatever
                // updateAdRequestParams2 wrote.
                pi.putValue("ad_video_params", obj.toString());
            }
        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "updatePlaybackInfo failed, e=" + e.toString());
        }
    }

    /**
     * Loads the pre-roll list for the request; the ad callbacks then drive playback and the return
     * to content.
     */
    private void prepareAdPlayback(IPlaybackInfo playbackInfo) {
        if (adVideo == null) {
            return;
        }

        // Adds rather than replaces; this relies on the ad player not adding the same callback
        // twice.
        setAdPlayerCallabck(adPlayerCallback);

        // The ad player's remain-time ticks go to onAdPlayTime, which runs preloads and forwards
        // them outward.
        adVideo.setOnAdRemainTimeListener(new IBaseVideo.OnAdRemainTimeListener() {
            @Override
            public void onAdRemainTime(int adRemainTime) {
                onAdPlayTime(adRemainTime);
            }
        });

        // Content callbacks are removed while the pre-roll loads; playVideoContent installs them
        // again.
        clearVideoListeners();

        // The ad player is reset to idle before loading, so state from an earlier break does not
        // affect the new list.
        adVideo.resetToIdle();
        adVideo.loadYkAdList(playbackInfo, "");
    }

    /**
     * Runs on the handler when MSG_REQUEST_MID_AD fires; index and point come from that message's
     * args.
     */
    private void preparePlayMidAd(int index, final int point) {
        Logger.d("AdDnaVideoView", "InsertAd preparePlayMidYkAd() called with: midIndex = [" + index + "], midPoint = [" + point + "]");
        // Without an ad player the mid request is dropped, and nothing reschedules it here.
        if (adVideo == null) {
            return;
        }

        // The same callback object serves pre and mid breaks.
        setAdPlayerCallabck(adPlayerCallback);

        try {

            // Works on a copy so that mid-ad changes to "ad_video_params" do not reach the shared
            // playbackInfo.
            YouKuPlaybackInfo playbackInfo = new YouKuPlaybackInfo(this.playbackInfo.toString());
            // The mid-site params are read from the copy; a missing entry throws and is logged
            // below.
            JSONObject obj = new JSONObject(playbackInfo.getAdRequestParams(AdSites.PROGRAM_MID));

            JSONObject deObj = new JSONObject(obj.optString("de"));

            deObj.put("siteTypes", AdSites.PROGRAM_MID.getName());
            obj.put("de", deObj.toString());
            // "ps" is the index of the mid point, counted by InsertAdManager.
            obj.put("ps", index);
            // The content position in seconds at the time of the request.
            obj.put("pt", getPlayPosition(false) / 1000);

            // Only an existing params entry is overwritten; if none exists the copy keeps no
            // mid-ad params.
            if (playbackInfo.hasValue("ad_video_params")) {
                playbackInfo.putValue("ad_video_params", obj.toString());
            }

            adVideo.resetToIdle();
            // The content duration and key counters are passed so the ad request and reports can
            // use them.
            adVideo.loadMidAdList(playbackInfo, point, getDuration(), rightClickTimes, okClickTimes);
        } catch (Exception e) {
            // Any failure only logs; the mid point is left without an ad.
            Logger.d("AdDnaVideoView", " InsertAd preparePlayMidYkAd Exception = " + Log.getStackTraceString(e));
        }

    }

    /**
     * Starts a UPS request for the main video. Play types 2 and 3 skip UPS and play the given URI
     * directly.
     */
    private void preparePlayYkVideo() {
        if (playbackInfo == null) {
            YLog.d("AdDnaVideoView", "preparePlayYkVideo: error. mPlaybackInfo=null.");
            return;
        }

        // Types 2 and 3 carry their own URI and never go through UPS.
        int playType = playbackInfo.getVideoType();

        if ((playType == 2 || playType == 3)) {
            if (playbackInfo.hasVideoUri()) {
                // Listeners are rewired before the URI is played, so the content callbacks are
                // live for this play.
                clearVideoListeners();
                setupVideoListeners();
                // Starts at position 0 with no backup URL or DNS.
                youkuVideoPlay2(playbackInfo.getVideoUri(), "", "", 0, "", "");
            } else {
                Log.d("AdDnaVideoView", "live or url do not have video uri");
            }
            return;
        }

        // UtTracker is attached to this view before the request, so its reports can read this
        // view.
        UtTracker.getInstance().attachVideoView(this);
        initSdkUtParam();

        String yktk = null;

        // An empty token leaves yktk null in the request.
        if (!TextUtils.isEmpty(playbackInfo.getYktk())) {
            // The cookie fragment takes the form "yktk=<token>;".
            yktk = "yktk=" + playbackInfo.getYktk() + ";";
        }

        UpsParams upsParams = new UpsParams();
        upsParams.vid = playbackInfo.getFiledId();
        upsParams.yktk = yktk;
        upsParams.stoken = playbackInfo.getSToken();
        upsParams.ptoken = playbackInfo.getPToken();
        upsParams.client_id = playbackInfo.getClientId();
        upsParams.atoken = playbackInfo.getAToken();
        // Both retry settings come from the request.
        upsParams.retryCount = playbackInfo.getRetryCount();
        upsParams.retryTimesInOneConnect = playbackInfo.getUpsRetryCount();
        // The app version is sent only when app info is available.
        if (OTTPlayer.getCurAppInfo() != null) {
            upsParams.app_ver = String.valueOf(OTTPlayer.getCurAppInfo().versionCode);
        }

        YLog.d("AdDnaVideoView", "preparePlayVideo() getVideoMetaByUpsParams called with: playbackInfo = [" + playbackInfo + "]");

        // "5" is written to the CDN field only when statistics are not skipped.
        if (!VpmLogManager.getInstance().isSkippingStatistics()) {
            VpmLogManager.getInstance().updateMediaInfo("isCDN", "5");
        }
        VpmLogManager.getInstance().onVideoPlayUrlRequest(false);

        // Set before the async load, so a handleUpsOk from an earlier request cannot start
        // playback while this one runs.
        requestingUps = true;

        YLog.d("AdDnaVideoView", "preparePlayYkVideo curr thread is: " + Thread.currentThread().getId());

        // The request is also stored in TopAdDataManager, so other parts can read the current UPS
        // request.
        UpsVideoRequest request = new UpsVideoRequest(upsParams);
        TopAdDataManager.getInstance().setUpsRequest(request);
        TopAdDataManager.getInstance().getAdDnaPresenter().loadUpsVideoData(request, new IAdDnaContract.View() {
            @Override
            public void setPresenter(IBasePresenter presenter) {
                // The presenter handed back is kept, so the first prepared player can stop it.
                bindPresenter((IAdDnaContract.AdDnaPresenter) presenter);
            }

            @Override
            public void onUpsOk(IVideoData.Result<VideoMeta> result) throws IOException {
                YLog.d("AdDnaVideoView", "onUpsOk curr thread is: " + Thread.currentThread().getId());
                // The result value goes to handleUpsOk, which checks the stopped and requestingUps
                // flags itself.
                handleUpsOk(result.value);
            }

            @Override
            public void onUpsFail(Throwable t) {
                YLog.w("AdDnaVideoView", "preparePlayYkVideo: play failed.");

                // Only VideoError carries a source object; other throwables take the generic path
                // below.
                if (t instanceof IVideoData.VideoError) {
                    IVideoData.VideoError error = (IVideoData.VideoError) t;
                    Object o = error.getSource();

                    // Player exceptions are retried after 500 ms; UPS client errors go to
                    // handleUpsFailed and are not retried.
                    if (o instanceof AliPlayerException) {
                        AliPlayerException e = (AliPlayerException) o;
                        UtUploadManager.getInstance().uploadError("DNA_UPS_ERROR", e.getErrorCode() + "", e.getSubErrorCode() + "", e.getErrorInfo());

                        scheduleRetryPlay();
                        return;
                    } else if (o instanceof AliUpsClientErrorInfo) {
                        handleUpsFailed((AliUpsClientErrorInfo) o);
                        return;
                    }
                }

                // Unknown failure types are uploaded under a fixed code with sub-code "-1", then
                // retried.
                UtUploadManager.getInstance().uploadError("DNA_UPS_ERROR", ErrorCodes.DNA_UPS_ERR_90000103.getCode() + "", "-1", ErrorCodes.DNA_UPS_ERR_90000103.getMessage());
                scheduleRetryPlay();
            }

            public void bindPresenter(IAdDnaContract.AdDnaPresenter presenter) {
                adDnaPresenter = presenter;
            }
        });
    }

    /**
     * Replaces any pending retry so that only one is queued at a time.
     */
    private void scheduleRetryPlay() {
        // The pending retry is removed first, even when the code then returns without queuing
        // another.
        handler.removeMessages(MSG_RETRY_PLAYYK_VIDEO);
        // isNetworkAvailable posts a network failure itself when the network is down, so no retry
        // and no UPS error follow.
        if (stopped || !isNetworkAvailable()) {
            return;
        }
        // The counter is raised before the check: calls one to three queue a retry, and the fourth
        // fails with the retry error code.
        if (++retryPlayCount > 3) {
            sendPlayFailed(ErrorType.DNA_UPS_ERROR, ErrorCodes.DNA_UPS_ERR_90000103, 0, "ups_retry");
            return;
        }
        // The retry re-runs preparePlayYkVideo with the current playbackInfo after 500 ms.
        handler.sendEmptyMessageDelayed(MSG_RETRY_PLAYYK_VIDEO, 500);
    }

    /**
     * A match requires a preload that has both playback and UPS data, and the same video as the
     * one now requested.
     */
    private boolean isPreloadMatched() {
        boolean result = false;

        // A preload that is still loading has no UpsInfoManager yet and never matches.
        if (null == preloadInfo || null == preloadInfo.getPlaybackInfo() || null == preloadInfo.getUpsInfoManager()) {
            YLog.w("AdDnaVideoView", "usePreloadVideoInfo mPreloadVideoInfo=null.");
        } else if (preloadInfo.getPlaybackInfo().equals(playbackInfo)) {
            result = true;
        }

        return result;
    }

    /**
     * Makes a UPS request for the preload video. Tokens missing from the preload are filled from
     * the current video, but its retry counts always override the preload's.
     */
    private void preloadPreparePlayYkVideo2() {
        // A preload with no request is reset, so the next preload can start from IDLE.
        if (preloadInfo == null || preloadInfo.getPlaybackInfo() == null) {

            YLog.d("AdDnaVideoView", "preloadPreparePlayYkVideo: error. mPreloadVideoInfo=null.");
            if (preloadInfo != null)
                preloadInfo.reset();
            return;
        }

        final YouKuPlaybackInfo pb = preloadInfo.getPlaybackInfo();

        // Only requests flagged as preload are sent; the status stays INITIALED otherwise.
        if (!pb.isPreLoad()) {
            YLog.w("AdDnaVideoView", "preloadPreparePlayYkVideo: error. not preload.");
            return;
        }


        int playType = pb.getVideoType();
        if (playType == 2
                || playType == 3) {
            if (pb.hasVideoUri()) {
                // With no UPS manager, preloadVideoSource uses the request's own URI.
                preloadVideoSource(null, pb);
            } else {
                Log.d("AdDnaVideoView", "live or url do not have video uri");
            }
            return;
        }

        // Builds the same UPS params as preparePlayYkVideo, from the preload request.
        String yktk = null;

        if (!TextUtils.isEmpty(pb.getYktk())) {
            yktk = "yktk=" + pb.getYktk() + ";";
        }

        UpsParams upsParams = new UpsParams();
        upsParams.vid = pb.getFiledId();
        upsParams.yktk = yktk;
        upsParams.stoken = pb.getSToken();
        upsParams.ptoken = pb.getPToken();
        upsParams.client_id = pb.getClientId();
        upsParams.atoken = pb.getAToken();
        upsParams.retryCount = pb.getRetryCount();
        upsParams.retryTimesInOneConnect = pb.getUpsRetryCount();
        if (OTTPlayer.getCurAppInfo() != null) {
            upsParams.app_ver = String.valueOf(OTTPlayer.getCurAppInfo().versionCode);
        }

        // Fills gaps from the current video's request, which is set only when a video is already
        // playing.
        if (playbackInfo != null) {
            if (TextUtils.isEmpty(upsParams.yktk) && !TextUtils.isEmpty(playbackInfo.getYktk())) {
                upsParams.yktk = "yktk=" + playbackInfo.getYktk() + ";";
            }

            // 以下参数如果preload不带入，则使用video的
            if (TextUtils.isEmpty(upsParams.stoken)) {
                upsParams.stoken = playbackInfo.getSToken();
            }
            if (TextUtils.isEmpty(upsParams.ptoken)) {
                upsParams.ptoken = playbackInfo.getPToken();
            }
            if (TextUtils.isEmpty(upsParams.client_id)) {
                upsParams.client_id = playbackInfo.getClientId();
            }
            if (TextUtils.isEmpty(upsParams.atoken)) {
                upsParams.atoken = playbackInfo.getAToken();
            }
            upsParams.retryCount = playbackInfo.getRetryCount();
            upsParams.retryTimesInOneConnect = playbackInfo.getUpsRetryCount();

        }

        YLog.d("AdDnaVideoView", "preloadPreparePlayYkVideo()"
                + " getVideoMetaByUpsParams called with: playbackInfo = [" + pb + "]");

        // Marked PRELOADING before the request, so a repeated setVideoInfo for the same preload is
        // ignored.
        preloadInfo.setStatus(PreloadVideoInfo.PreloadStatus.PRELOADING);
        // The preload request also replaces the request stored in TopAdDataManager.
        UpsVideoRequest request = new UpsVideoRequest(upsParams);
        TopAdDataManager.getInstance().setUpsRequest(request);
        TopAdDataManager.getInstance().getAdDnaPresenter().loadUpsVideoData(request, new IAdDnaContract.View() {
            @Override
            public void setPresenter(IBasePresenter presenter) {
                bindPresenter((IAdDnaContract.AdDnaPresenter) presenter);
            }

            @Override
            public void onUpsOk(IVideoData.Result<VideoMeta> result) throws IOException {
                YLog.d("AdDnaVideoView", "preloadPreparePlayYkVideo onUpsOk curr thread is: " + Thread.currentThread().getId());
                // Both results go to mUpsCallback, which updates only preloadInfo.
                mUpsCallback.onUpsOk(result.value);
            }

            @Override
            public void onUpsFail(Throwable t) {
                YLog.w("AdDnaVideoView", "preloadPreparePlayYkVideo preparePlayYkVideo: play failed.");

                if (t instanceof IVideoData.VideoError) {
                    IVideoData.VideoError error = (IVideoData.VideoError) t;
                    // error cannot be null after the instanceof check, so getSource always runs.
                    Object o = error == null ? null : error.getSource();

                    // Only UPS client errors reset the preload; other failures leave it in
                    // PRELOADING.
                    if (!(o instanceof AliPlayerException) && o instanceof AliUpsClientErrorInfo) {
                        mUpsCallback.onUpsFailed((AliUpsClientErrorInfo) o);
                    }
                }
            }

            // The preload presenter is not stored, so the prepared callbacks do not stop it.
            public void bindPresenter(IAdDnaContract.AdDnaPresenter presenter) {

            }
        });
    }

    /**
     * A null callback is ignored rather than passed on.
     */
    private void setAdPlayerCallabck(IVideoAdPlayerCallback adPlayerCallabck) {
        if (null != adVideo) {
            if (null != adPlayerCallabck) {
                adVideo.addVideoAdPlayerCallback(adPlayerCallabck);
            }
        }
    }

    /**
     * Hands a content URI to the content player and starts it. Any ad player is released first so
     * the two do not hold players at the same time.
     */
    private void youkuVideoPlay2(String uriInfo, String backupUrlInfo, String httpDns, int position, String lowUrl, String vrInfo) {
        // Without a content player nothing happens and no failure is posted.
        if (videoView == null)
            return;

        // When the network is down, a failure is posted and nothing is played.
        if (!isNetworkAvailable())
            return;

        // The ad player's resources are released before content loads.
        if (adVideo != null)
            adVideo.releasePlayer();

        if (debugEnabled) {
            YLog.d("AdDnaVideoView", "youkuVideoPlay() called with: uriInfo = [" + uriInfo + "], backupUrl = [" + backupUrlInfo + "], position = [" + position + "], lowUrl = [" + lowUrl + "], vrinfo = [" + vrInfo + "]");
        }

        // The content player takes its source as one JSON string with the URI, start position and
        // play options.
        JsonObject jo = new JsonObject();
        // The start position is in milliseconds, taken from the saved request position.
        jo.addProperty("datasource_start_time_ms", position);
        jo.addProperty("uri", uriInfo);


        if (playbackInfo != null) {

            // The play type is included only when a request exists.
            jo.addProperty("play_type", playbackInfo.getVideoType());
        }


        // An empty backup URL is left out of the JSON.
        if (!TextUtils.isEmpty(backupUrlInfo)) {
            jo.addProperty("backup_uri", backupUrlInfo);
        }

        fillPlaybackParams(jo, playbackInfo);
        if (videoView != null) {

            // "4" is written to the CDN field only when statistics are not skipped.
            if (!VpmLogManager.getInstance().isSkippingStatistics()) {
                VpmLogManager.getInstance().updateMediaInfo("isCDN", "4");
            }
            VpmLogManager.getInstance().onVideoPlayBeforeStart(false);

            // The JSON is passed as a string; the content player reads the options from it.
            videoView.setVideoInfo(jo.toString());
        }

        // State 3 is the one start() is skipped for; in every other state start() is called.
        if (getCurrentState() != 3) {
            start();
        }

        // An empty DNS string is not applied.
        if (!TextUtils.isEmpty(httpDns)) {
            setHttpDNS(httpDns);
        }
    }

    /**
     * Optional timeouts are added only when positive or non-empty, so the player keeps its own
     * defaults otherwise.
     */
    private void fillPlaybackParams(JsonObject jo, PlaybackInfo pb) {
        // Name, id and the two timeouts are always written, even when empty or zero.
        jo.addProperty("video-name", pb.getVideoName());
        jo.addProperty("video-id", pb.getFiledId());
        jo.addProperty("m3u8_timeout", pb.getM3u8Timeout());
        jo.addProperty("cdn_timeout", pb.getCdnTimeout());

        if (pb.getBufferTimeout() > 0) {
            jo.addProperty("datasource_bufferstart_timeout_ms", pb.getBufferTimeout());
        }

        if (pb.getSysBufferTimeout() > 0) {
            jo.addProperty("datasource_sys_bufferstart_timeout_ms", pb.getSysBufferTimeout());
        }

        if (pb.getTsBufferForwardTime() > 0) {
            jo.addProperty("ts_buffer_forward_time", pb.getTsBufferForwardTime());
        }

        if (!TextUtils.isEmpty(pb.getPacketBufferEndRange())) {
            jo.addProperty("packet_buffer_end_range", pb.getPacketBufferEndRange());
        }

        if (pb.getTsNetworkDetectTimeout() > 0) {
            jo.addProperty("ts_network_detect_timeout", pb.getTsNetworkDetectTimeout());
        }

        // Arrays are written as given, and only when present and non-empty.
        if (null != pb.getTsConnectTimeoutArray() && !pb.getTsConnectTimeoutArray().isEmpty()) {
            jo.addProperty("ts_connect_timeout_array", pb.getTsConnectTimeoutArray());
        }

        if (null != pb.getTsReadTimeoutArray() && !pb.getTsReadTimeoutArray().isEmpty()) {
            jo.addProperty("ts_read_timeout_array", pb.getTsReadTimeoutArray());
        }

        // The proxy flag is written only when true.
        if (pb.getSystemPlayerUseTsProxy()) {
            jo.addProperty("system_player_use_ts_proxy", pb.getSystemPlayerUseTsProxy());
        }
    }

    @Override
    public String getAdReqParams() {
        // null when no request is set.
        return null != playbackInfo ? playbackInfo.getYkAdParamsStr() : null;
    }


    /**
     * Schedules a mid ad relative to the content position. Ad message 4103 is a 10-second advance
     * notice, 4101 plays the ad and 4102 reports that none is available.
     */
    private void sendAdPlayMessage2(boolean isSuccess, int point, TopAdInfo topAdInfo) {
        // The advance notice is 10 seconds before the ad.
        int tip = 10;
        // Positive time is how many ms remain until the point, e.g. point 120000 at position
        // 100000 gives 20000.
        int time = point - getPlayPosition(false);

        // A point up to 30 ms behind still counts as due now; further behind, the ad is dropped.
        // For example, point 60000 at position 60020 gives -20, which still passes the check.
        if (time < 0 && Math.abs(time) > 30) {
            time = -1;
        }

        // Example: point 120000 at position 100000 gives time 20000 and tipTime 10000.
        int tipTime = time - tip * 1000;
        YLog.d("AdDnaVideoView", " InsertAd sendAdPlayMessage() called with:"
                + " isSuccess = [" + isSuccess + "],"
                + " midPoint = [" + point + "],"
                + " playNextTime = [" + time + "],"
                + " tipTime = [" + tipTime + "]" + topAdInfo);

        // A point more than 30 ms behind, set to -1 above, schedules nothing.
        if (time < 0) {
            return;
        }

        // Only a successful, non-empty result schedules the ad; anything else reports that none is
        // available.
        if (isSuccess && null != topAdInfo && !topAdInfo.isDataEmpty()) {
            // The ad info is handed to the ad player before the timers, so it is ready when 4101
            // fires.
            adVideo.setTopAdInfo(topAdInfo);
            YLog.d("AdDnaVideoView", " InsertAd sendAdPlayMessage() called with:"
                    + " isSuccess = " + isSuccess
                    + " topAdInfo.isDataEmpty = " + (null != topAdInfo && topAdInfo.isDataEmpty()));

            // A notice is sent only when it falls in the future, e.g. point 5000 ms away gives
            // tipTime -5000 and no notice.
            if (tipTime > 0) {
                adVideo.removeMidAdMessage(4103);
                adVideo.sendMidAdPlayMessage2(4103, tipTime);
            }

            // The previous pending play message is removed first, so only one play timer exists.
            adVideo.removeMidAdMessage(4101);
            adVideo.sendMidAdPlayMessage2(4101, time);

        } else {
            YLog.d("AdDnaVideoView", " InsertAd sendAdPlayMessage() called with:"
                    + " isSuccess = " + isSuccess
                    + " topAdInfo.isDataEmpty = " + (null != topAdInfo && topAdInfo.isDataEmpty()));
            // The no-ad message is sent at once, replacing any pending one.
            adVideo.removeMidAdMessage(4102);
            adVideo.sendMidAdPlayMessage2(4102, 0);
        }

    }


    @Override
    public void setMediaPlayerType(MediaPlayer.Type type) {
        // Applied only to the active view.
        IBaseVideo video = getCurrentVideoView();

        if (video != null) {
            video.setMediaPlayerType(type);
        } else {
            YLog.w("AdDnaVideoView", "setMediaPlayerType videoView is null");
        }
    }

    @Override
    public MediaPlayer.Type getMediaPlayerType() {

        // Reads the factory's global type; only the Android type maps to SYSTEM_PLAYER.
        AliPlayerType type = AliPlayerFactory.getAliPlayerType();

        if (type == AliPlayerType.AliPlayerType_Android) {
            return MediaPlayer.Type.SYSTEM_PLAYER;
        } else {
            return MediaPlayer.Type.DNA_PLAYER;
        }
    }

    @Override
    public boolean isInPlaybackState() {

        // Content only; the ad player's state is read through isAdInPlaybackState.
        if (videoView != null)
            return videoView.isInPlaybackState();
        YLog.w("AdDnaVideoView", "isInPlaybackState video view is null");
        return false;
    }

    @Override
    public int getCurrentState() {
        // 0 is returned when no content player exists.
        if (videoView != null)
            return videoView.getState();
        YLog.w("AdDnaVideoView", "getCurrentState video view is null");
        return 0;
    }

    @Override
    public int getTargetState() {
        // Same fallback of 0 as getCurrentState.
        if (videoView != null)
            return videoView.getTargetState();
        YLog.w("AdDnaVideoView", "getCurrentState video view is null");
        return 0;
    }

    @Override
    public boolean isPause() {
        // Reports the content player only; the ad player's pause is checked separately in start().
        if (videoView != null)
            return videoView.isPaused();
        YLog.w("AdDnaVideoView", "isPause video view is null");
        return false;
    }

    @Override
    public void start() {
        // An unfinished ad takes priority: start() resumes or plays it instead of content.
        if (isAdInPlaybackState() && !isAdFinished()) {
            YLog.d("AdDnaVideoView", "start: isAdvertiseFinished=false");

            if (adVideo.isPause()) {
                YLog.d("AdDnaVideoView", "start: resumeAd");
                adVideo.resumeAd();
            } else {
                YLog.d("AdDnaVideoView", "start: playAd");
                playAd();
            }

        } else {
            YLog.d("AdDnaVideoView", "start: play video.");
            if (videoView != null) {
                videoView.start();
                // The duration is read right after start() and stored for ad reports.
                duration = videoView.getDuration();

                // The start event is sent only when the content player is already in playback
                // state.
                if (videoView.isInPlaybackState()) {
                    if (videoListener != null) {
                        videoListener.onVideoStart(false, null);
                    }
                }
            }
        }
    }

    /**
     * After a resume, reschedules the mid ad if it is more than 3 whole seconds past the saved
     * position.
     */
    private void checkMidAdPoint() {
        // -1 means no schedule, and also no saved position.
        int point = insertAdsManager == null ? -1 : insertAdsManager.getCurrentPoint();
        final int lastCurrentPoint = playbackInfo != null ? playbackInfo.getPosition() : -1;
        YLog.d("AdDnaVideoView", " InsertAd start() called"
                + " point = " + point
                + " lastCurrentPoint = " + lastCurrentPoint);
        // Whole seconds are compared, e.g. point 65000 with saved position 60000 gives 65 > 63, so
        // the ad is rescheduled.
        if (point / 1000 > lastCurrentPoint / 1000 + 3) {
            sendAdPlayMessage2(true, point, insertAdsManager.getAdInfo(point));
        }
    }

    @Override
    public void resume() {
        if (isAdInPlaybackState() && !isAdFinished()) {
            // An unfinished ad is replayed through playAd rather than resumed.
            playAd();
        } else {
            if (videoView != null)
                videoView.resume();

            // After a content resume the mid-ad timer is rebuilt from the saved position.
            checkMidAdPoint();
        }
    }

    @Override
    public void pause() {
        // While content plays, pending mid-ad timers and requests are cancelled; resume()
        // schedules them again.
        if (isAdPlaying()) {
            // An ad in progress is paused by the ad player; content is not touched.
            YLog.d("AdDnaVideoView", "pause() called");
            if (adVideo != null) {
                adVideo.pauseAd();
            }
        } else {
            if (adVideo != null) {
                adVideo.clearMidAdMessages();
            }

            if (handler != null) {
                handler.removeMessages(MSG_REQUEST_MID_AD);
            }

            if (videoView != null) {
                videoView.pause();
            }

        }
    }

    @Override
    public void stopPlayback() {
        // Set first, so UPS results arriving later are dropped.
        stopped = true;
        if (handler != null) {
            handler.removeMessages(MSG_RETRY_PLAYYK_VIDEO);
        }
        // false gives a full stop with a stop event to the outer listener.
        smoothStopVideo2(false);
    }

    /**
     * Stops both players. With needcallback, content uses a smooth stop and no stop event is sent;
     * without it, listeners get an ad-site stop event or a content one.
     */
    public void smoothStopVideo2(boolean needcallback) {
        YLog.d("AdDnaVideoView", "smoothStopVideo() called with: flag = [" + needcallback + "]");

        // Stays null unless an ad is active, which marks the stop event as a content stop.
        AdSites site = null;
        bufferStartTime = 0;
        // Listeners are cleared before stopping, so the stopping player sends no callbacks into
        // this view.
        clearVideoListeners();
        // Read after the listeners are cleared; with update true, this read can still schedule a
        // mid-ad request.
        int currentPos = getCurrentPosition();

        if (currentPos > 0) {
            // The current position is stored into UtTracker's bitrate field here.
            UtTracker.getInstance().bitrate = currentPos;
        }

        if (null != adVideo) {
            // The site is captured before stopAd, since stopping may change the ad player's state.
            if (adVideo.isInPlaybackState() && !adVideo.isFinished()) {
                site = adVideo.getCurrentAdType();
            }

            // The ad is stopped in both modes.
            adVideo.stopAd();
        }

        if (null != videoView) {
            if (needcallback) {
                videoView.smoothStopPlayback();
            } else {
                videoView.stopPlayback();
                if (videoListener != null) {
                    // The stop event reports an ad stop when a site was captured.
                    videoListener.onVideoStop(null == site ? false : true, site);
                }
            }
        }
        // Segment stats are cleared so they are not reported for the next play.
        tsInfo = null;
    }

    @Override
    public void release() {
        YLog.d("AdDnaVideoView", "release() called");
        // Pending mid-ad requests and retries are cancelled first, so none can fire during
        // teardown.
        if (handler != null) {
            handler.removeMessages(MSG_REQUEST_MID_AD);
            handler.removeMessages(MSG_RETRY_PLAYYK_VIDEO);
        }

        // Content callbacks are cleared before the players are released.
        clearVideoListeners();

        if (adVideo != null) {
            adVideo.releasePlayer();

        }

        if (videoView != null) {
            videoView.release();
        }

        try {
            if (aliPlayer != null) {

                // In async mode the global release flag is set before posting, so initMediaPlayer
                // refuses to create a player until the background release ends.
                if (OttGlobal.asyncReleaseEnabled) {
                    YLog.d("AdDnaVideoView", "async_stop call execute");
                    // Captured so the background task releases this player even after the field is
                    // cleared below.
                    final AliPlayer player = aliPlayer;
                    OttGlobal.setReleaseInProgress(true);
                    OttGlobal.postAsync(new Runnable() {
                        @Override
                        public void run() {
                            // Set again on the background thread before the steps; the earlier
                            // call covers the time before the task starts.
                            OttGlobal.setReleaseInProgress(true);
                            OttGlobal.notifyReleaseStart();
                            YLog.d("AdDnaVideoView", "async_stop execute begin");
                            try {
                                player.cancelPreLoadDataSource();
                                player.stop();
                                player.reset();
                                player.release();
                                player.recycle();
                            } catch (Throwable t) {
                                YLog.e("AdDnaVideoView", "async_stop execute error", t);
                            }
                            // The flag is cleared even when a step threw, so initMediaPlayer is
                            // not blocked for good.
                            OttGlobal.setReleaseInProgress(false);
                            OttGlobal.notifyReleaseEnd();
                            YLog.d("AdDnaVideoView", "async_stop execute end");
                        }
                    });
                } else {
                    // The synchronous path runs the same five steps on the calling thread.
                    OttGlobal.notifyReleaseStart();
                    aliPlayer.cancelPreLoadDataSource();
                    aliPlayer.stop();
                    aliPlayer.reset();
                    aliPlayer.release();
                    aliPlayer.recycle();
                    OttGlobal.notifyReleaseEnd();
                }

                // The field is cleared right away, even when the old player is still being
                // released in the background.
                aliPlayer = null;
            }
        } catch (Throwable throwable) {
            YLog.w("AdDnaVideoView", "release: ", throwable);
        }

        // Both managers are released last; either one may already be null.
        releaseInsertAds();
        releaseUpsInfo();
    }

    private void releaseInsertAds() {
        // Releases and clears, so a second call does nothing.
        if (insertAdsManager != null) {
            insertAdsManager.release();
            insertAdsManager = null;
        }
    }

    private void releaseUpsInfo() {
        // Releases and clears, so a second call does nothing.
        if (upsInfoManager != null) {
            upsInfoManager.release();
            upsInfoManager = null;
        }
    }

    @Override
    public boolean isPlaying() {
        // An active ad counts as playing whatever the content state.
        if (isAdPlaying()) {
            return true;
        } else if (videoView != null) {
            return videoView.isPlaying();
        }

        return false;
    }

    @Override
    public void seekTo(int pos) {
        YLog.d("AdDnaVideoView", "seekTo() called with: pos = [" + pos + "]");
        // Seeks during an ad are ignored.
        if (isAdPlaying()) {
            YLog.d("AdDnaVideoView", "seekTo: pos=" + pos + ",isAdPlaying=" + isAdPlaying());
            return;
        }

        if (videoView != null)
            videoView.seekTo(pos);
    }

    @Override
    public int getDuration() {
        // During an unfinished ad this returns the ad's duration, not the content's.
        IBaseVideo video = getCurrentVideoView();
        int duration = 0;

        if (video != null) {
            duration = video.getDuration();
        }

        return duration;
    }

    @Override
    public int getCurrentPosition() {

        // Passes update true, so reading the position while content plays can schedule the next
        // mid-ad request.
        return getPlayPosition(true);
    }

    @Override
    public int getAdRemainTime() {
        // 0 when no ad is playing.
        if (isAdPlaying())
            return adVideo.getAdRemainTime();

        return 0;
    }

    /**
     * With update set, reading the position while content plays also schedules the next mid-ad
     * request.
     */
    private int getPlayPosition(boolean update) {
        int currentPos = 0;
        // During an ad the ad player's position is returned and no mid-ad scheduling happens.
        if (isAdPlaying()) {
            currentPos = adVideo.getCurrentPos();
        } else {
            if (videoView != null) {
                currentPos = videoView.getCurrentPosition();
            }

            // Scheduling needs update true, an unpaused player, playing content and a positive
            // position.
            if (update) {
                if (!isPause()) {
                    YLog.d("AdDnaVideoView", " getCurrentPosition() called" + " current position = " + currentPos);
                    if (isPlaying() && currentPos > 0) {
                        updateMidPointAdRequest(currentPos);
                    }
                }
            }
        }

        return currentPos;
    }

    @Override
    public int getVideoWidth() {
        int dimension;
        IBaseVideo video = getCurrentVideoView();
        // The view's own size is the fallback when no player view exists.
        if (video != null) {
            dimension = video.getVideoWidth();
        } else {
            dimension = getWidth();
        }

        return dimension;
    }

    @Override
    public int getVideoHeight() {
        int dimension;
        IBaseVideo video = getCurrentVideoView();
        if (video != null) {
            dimension = video.getVideoHeight();
        } else {
            dimension = getHeight();
        }

        return dimension;
    }

    @Override
    public void setDimension(int width, int height) {
        YLog.d("AdDnaVideoView", "setDimension() called with: width = [" + width + "], height = [" + height + "]");
        // Only the content player gets the size; onMeasure uses it when both sides are positive.
        if (videoView != null) {
            videoView.setDimension(width, height);
        }
    }

    @Override
    public void setStretch(boolean stretch) {
        YLog.d("AdDnaVideoView", "setStretch() called with: isStreach = [" + stretch + "]");
        // Stretching decides whether onMeasure keeps the video ratio.
        if (videoView != null) {
            videoView.setStretch(stretch);
        }
    }

    @Override
    public View getPlayerView() {
        // This surface view is the player view for both ads and content.
        return this;
    }

    @Override
    public SurfaceView getSurfaceView() {
        return this;
    }

    @Override
    public boolean canPause() {
        // Pausing and seeking are refused while an ad plays, and when no content player exists.
        return !isAdPlaying() && videoView != null && videoView.canPause();
    }

    @Override
    public boolean canSeekForward() {
        return !isAdPlaying() && videoView != null && videoView.canSeekForward();
    }

    @Override
    public boolean canSeekBackward() {
        return !isAdPlaying() && videoView != null && videoView.canSeekBackward();

    }

    @Override
    public int getAudioType() {
        IBaseVideo video = getCurrentVideoView();
        int audio = 0;
        // Like the getters above: active view first, 0 when none.
        if (video != null) {
            audio = video.getAudioType();
        } else {
            YLog.d("AdDnaVideoView", "getAudioType() called videoview is null.");
        }
        return audio;
    }

    @Override
    public long getRadio() {
        IBaseVideo video = getCurrentVideoView();
        long radio = 0;
        if (video != null) {
            radio = video.getRadio();
        } else {
            YLog.d("AdDnaVideoView", "getRadio() called videoview is null.");
        }
        return radio;
    }

    @Override
    public long getBitRate() {
        IBaseVideo video = getCurrentVideoView();
        long bitRate = 0;
        if (video != null) {
            bitRate = video.getBitRate();
        } else {
            YLog.d("AdDnaVideoView", "getBitRate() called videoview is null.");
        }
        return bitRate;
    }

    @Override
    public boolean isAdPlaying() {
        // An ad counts as playing only when it is in playback state, not finished, and the ad
        // player says it is playing.
        return isAdInPlaybackState() && !isAdFinished() && adVideo.playing();
    }

    private boolean isAdInPlaybackState() {
        return null != adVideo && adVideo.isInPlaybackState();
    }

    private boolean isAdFinished() {
        // A missing ad player counts as finished, so content routing applies.
        return null == adVideo || adVideo.isFinished();
    }

    @Override
    public int getErrorCode() {
        // Always 0; error details come through getErrorExtend and getErrorInfoExtend.
        return 0;
    }

    @Override
    public int getErrorExtend() {
        // The active view's extra error value, 0 when there is none.
        IBaseVideo video = getCurrentVideoView();
        YLog.i("AdDnaVideoView", "getErrorExtend videoView=" + video);
        int error = 0;
        if (video != null) {
            error = video.getErrorExtend();
        } else {
            YLog.d("AdDnaVideoView", "getErrorExtend() called videoview is null.");
        }
        return error;
    }

    @Override
    public Object getErrorInfoExtend() {
        IBaseVideo video = getCurrentVideoView();
        Object extend = null;
        if (video != null) {
            extend = video.getErrorInfoExtend();
        } else {
            YLog.d("AdDnaVideoView", "getErrorInfoExtend() called videoview is null.");
        }
        return extend;
    }

    @Override
    public String getErrorMsg() {
        // Always null here; getErrorExtMsg holds the last message.
        return null;
    }

    @Override
    public String getErrorReason() {
        return null;
    }

    @Override
    public void setViewDirection(double longitude, double latitude) {
        // Forwarded only to the content player.
        if (videoView != null) {
            videoView.setViewDirection(longitude, latitude);
        }
    }

    @Override
    public boolean isCanSkipAd() {
        // A skip is possible only while an ad plays and the ad player allows it.
        return isAdPlaying() && adVideo != null && adVideo.isCanSkipAd();
    }

    @Override
    public void onAuthorityResult(boolean result, MTopInfoBase mTopInfo) {

    }

    @Override
    public boolean isAngleReset() {
        // Content player only; false when it is missing.
        if (videoView != null) {
            return videoView.isAngleReset();
        }
        YLog.d("AdDnaVideoView", "isAngleReset() called");
        return false;
    }

    @Override
    public void performAdSkipClick() {
        YLog.d("AdDnaVideoView", "performAdSkipClick() called");
        if (adVideo != null) {
            // Closing the ad is left to the ad player, whose end or error callbacks then resume
            // content.
            adVideo.closeAd();
        }
    }

    public String getErrorExtMsg() {
        return errorExtMsg;
    }

    private void sendPlayFailed(ErrorType type, int errorCode, int subErrorCode, String errorMsg, Throwable exception, String modulePoint) {
        YLog.d("AdDnaVideoView", "sendMsgVideoPlayFailed() called with: type = [" + type + "], errorCode = [" + errorCode + "], extra = [" + subErrorCode + "], errorMsg = [" + errorMsg + "], e = [" + exception + "]");
        // Without a handler nothing is recorded or sent.
        if (handler != null) {
            // Stored before posting, so getErrorExtMsg returns this message once the error is
            // seen.
            errorExtMsg = errorMsg;
            IMediaError err = MediaErrorFactory.createErrorWithDetails(MediaType.FROM_YOUKU, type, errorCode, subErrorCode, errorMsg, exception, modulePoint);
            // The last TS download error, if any, is attached as environment info.
            err.setMediaEnvInfo(tsDownError);
            // The error goes into the mtop holder, which notifyVideoError reads on the handler.
            getMtopInfo().setMediaError(err);
            // Any pending failure message is replaced, so a burst of failures gives one notice
            // that carries the latest error.
            handler.removeMessages(MSG_PLAY_VIDEO_FAIL);
            handler.sendEmptyMessage(MSG_PLAY_VIDEO_FAIL);
        }
    }

    /**
     * The enum overloads take code and message from ErrorCodes; all of them end in the
     * six-argument form.
     */
    private void sendPlayFailed(ErrorType type, ErrorCodes errorCode, int subErrorCode, Throwable t, String modulePoint) {
        YLog.d("AdDnaVideoView", "sendMsgVideoPlayFailed() called with: type = [" + type + "], errorCode = [" + errorCode + "], extra = [" + subErrorCode + "]");
        sendPlayFailed(type, errorCode.getCode(), subErrorCode, errorCode.getMessage(), t, modulePoint);
    }

    private void sendPlayFailed(ErrorType type, ErrorCodes errorCode, int extra, String modulePoint) {
        YLog.d("AdDnaVideoView", "sendMsgVideoPlayFailed() called with: type = [" + type + "], errorCode = [" + errorCode + "], extra = [" + extra + "]");
        sendPlayFailed(type, errorCode.getCode(), extra, errorCode.getMessage(), modulePoint);
    }

    /**
     * No exception is attached in this form.
     */
    private void sendPlayFailed(ErrorType type, int errorCode, int subErrorCode, String errorMsg, String modulePoint) {
        YLog.d("AdDnaVideoView", "sendMsgVideoPlayFailed() called with: type = [" + type + "], errorCode = [" + errorCode + "], extra = [" + subErrorCode + "], errorMsg = [" + errorMsg + "]");
        sendPlayFailed(type, errorCode, subErrorCode, errorMsg, null, modulePoint);
    }

    /**
     * The sub-code is 0 in this form.
     */
    private void sendPlayFailed(ErrorType type, int errorCode, String errorMsg, String modulePoint) {
        YLog.d("AdDnaVideoView", "sendMsgVideoPlayFailed() called with: type = [" + type + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
        sendPlayFailed(type, errorCode, 0, errorMsg, null, modulePoint);
    }

    private void notifyVideoError() {
        // The error listener gets the error stored by sendPlayFailed, or null if none was stored.
        if (errorListener != null) {
            errorListener.onError(mtopInfo == null ? null : mtopInfo.getErrorInfo());
        } else {
            YLog.w("AdDnaVideoView", "onError mVideoErrorListener is null");
        }
    }

    private void onAdVideoError(IMediaMTopInfo info, IMediaError error) {
        if (adErrorListener != null) {
            // The ad error listener hears first, with the ad's own error info.
            adErrorListener.onAdError(info, null == info ? null : info.getErrorInfo());
        }

        if (adVideo != null) {
            AdSites site = null;

            // The site is taken before stopAd, since stopping can change the ad state.
            if (adVideo.isInPlaybackState() && !adVideo.isFinished()) {
                site = adVideo.getCurrentAdType();
            }

            adVideo.stopAd();

            if (videoListener != null) {
                // The stop event marks an ad stop; the site is null if the ad was not active.
                videoListener.onVideoStop(true, site);
            }
        }

        YLog.d("AdDnaVideoView", "onAdVideoError play content video");

        // Content resumes through the same message as a normal ad end, which also counts the
        // break.
        if (handler != null) {
            handler.sendEmptyMessage(MSG_PLAY_AD_END);
        }

        if (adVideo != null)
            adVideo.setOnAdChangeListener(null);
    }

    /**
     * Clears the stored mid-ad state and timers, then schedules from the given position; it runs
     * after a seek or when playback starts.
     */
    private void resetMidAdRequest(int position) {
        if (insertAdsManager != null) {
            insertAdsManager.reset();
        }
        if (adVideo != null) {
            adVideo.clearMidAdMessages();
        }
        updateMidPointAdRequest(position);
    }

    private void updateMidPointAdRequest(int position) {
        // Nothing is scheduled when no mid schedule exists.
        if (this.insertAdsManager == null) {
            Logger.d("AdDnaVideoView", " InsertAd updateMidPointAdRequest() called mInsertAdsManager = " + this.insertAdsManager);
        } else {
            try {
                // A negative delay means no mid point is ahead.
                int adRequestTime = this.insertAdsManager.getAdRequestTime(position);
                if (adRequestTime < 0) {
                    Logger.d("AdDnaVideoView", " InsertAd updateMidPointAdRequest() called adRequestTime<0, return curr = " + getPlayPosition(false));
                } else if (!InsertAdManager.isNeedRequestOrPlay(System.currentTimeMillis())) {
                    Logger.d("AdDnaVideoView", " InsertAd updateMidPointAdRequest() isNeedRequestOrPlay false");
                } else {
                    // Index and point are read from the manager after getAdRequestTime, since they
                    // depend on the position passed to it.
                    int midIndex = this.insertAdsManager.getNextPointIndex();
                    int midPoint = this.insertAdsManager.getNextPoint();
                    TopAdInfo topAdInfo = this.insertAdsManager.getAdInfo(midPoint);
                    // A point whose ad is already loaded is scheduled right away; otherwise a
                    // request is posted to run adRequestTime ms later.
                    if (topAdInfo != null && !topAdInfo.isDataEmpty()) {
                        Logger.d("AdDnaVideoView", " InsertAd sendAdPlayMessage() midPoint = " + midPoint);
                        sendAdPlayMessage2(true, midPoint, topAdInfo);
                    } else if (handler != null) {
                        // Only one request timer exists; each call replaces the pending one.
                        handler.removeMessages(MSG_REQUEST_MID_AD);
                        Logger.d("AdDnaVideoView", " InsertAd sendEmptyMessageDelayed() adRequestTime = " + adRequestTime + " curr = " + getPlayPosition(false));
                        Message message = Message.obtain();
                        message.what = MSG_REQUEST_MID_AD;
                        // The handler reads index and point back from arg1 and arg2.
                        message.arg1 = midIndex;
                        message.arg2 = midPoint;
                        handler.sendMessageDelayed(message, adRequestTime);
                    }
                }
            } catch (Exception e) {
                YLog.w("AdDnaVideoView", " InsertAd updateMidPointAdRequest() called exception ", e);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // While destroy is ignored, the view skips window-visibility and detach handling so the
        // surface survives.
        if (!getIgnoreDestroy()) {
            super.onWindowVisibilityChanged(visibility);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Same rule as onWindowVisibilityChanged: the detach handling is skipped while destroy is
        // ignored.
        if (!getIgnoreDestroy()) {
            super.onDetachedFromWindow();
        }
    }

    public int getOKClickTimes() {
        return okClickTimes;
    }

    public void setOKClickTimes(int okClickTimes) {
        this.okClickTimes = okClickTimes;
    }

    public int getRightClickTimes() {
        return rightClickTimes;
    }

    public void setRightClickTimes(int rightClickTimes) {
        this.rightClickTimes = rightClickTimes;
    }

    public void setFullScreenPlayTime(long time) {
        // The time goes to the ad player only; nothing is kept here.
        if (adVideo != null) {
            adVideo.setAdStartTime(time);
        }
    }

    public String getCurrentPlayUrl() {
        // The ad URL during an unfinished ad; otherwise the content URL, which may be empty or
        // null.
        return isAdInPlaybackState() && !isAdFinished() ? adVideo.getPlayUrl() : currentUrl;
    }

    public String getYkGuid() {
        return YkAdUtils.getYkGuid(getContext());
    }

    public TopAdDataManager getYkAdDataManager() {
        // null when no ad player exists.
        return adVideo != null ? adVideo.getAdDataManager() : null;
    }

    /**
     * Defaults to false, so ad params carry "fu" "0" until setFullScreen(true).
     */
    private boolean fullScreen;

    public void setFullScreen(boolean full_screen){
        this.fullScreen = full_screen;

        // Refreshes "fu" in the stored params at once; the full enrichment runs again only on the
        // next UPS result or language change.
        updateAdVideoParams(playbackInfo);
    }

    public void setOnNotifyListener(INotifyListener listener) {
        this.notifyListener = listener;
    }

    public void setAdErrorListener(IAdErrorListener adErrorListener) {
        this.adErrorListener = adErrorListener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // draws a red frame around the surface when surface debugging is on
        if (OTTPlayer.isDebugSurface()) {
            // The frame covers the full view bounds.
            int width = getWidth();
            int height = getHeight();
            YLog.d("AdDnaVideoView", "dispatchDraw width=" + width + " height=" + height);
            // -65536 is opaque red (0xFFFF0000).
            debugPaint.setColor(-65536);
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setStrokeWidth(5.0F);
            canvas.drawRect(0.0F, 0.0F, width, height, debugPaint);
        }
    }

    protected static class AdDnaVideoHandler extends Handler {
        /**
         * Holds the view weakly, so pending messages do not keep a released view alive.
         */
        protected WeakReference<AdDnaVideoView> activityRef;

        public AdDnaVideoHandler(AdDnaVideoView activity) {
            this.activityRef = new WeakReference<AdDnaVideoView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the view is collected are dropped.
            AdDnaVideoView activity = activityRef.get();

            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    private void dispatchMessage(Message msg) {
        // A null message is logged and ignored.
        if (msg == null) {
            YLog.w("AdDnaVideoView", "handleMessage msg is null");
            return;
        }

        switch (msg.what) {
            case MSG_PLAY_VIDEO_FAIL:
                YLog.d("AdDnaVideoView", "handleMessage() called with: msg = [MSG_PLAY_VIDEO_FAIL]");

                // Drops any content hold before the error goes out.
                setVideoHolded(false);
                notifyVideoError();
                break;

            case MSG_PLAY_AD_END:
                YLog.d("AdDnaVideoView", "handleMessage() called with: msg = [MSG_PLAY_AD_END]");

                // With no ad player, the ended ad counts as a pre-roll.
                AdSites type = adVideo == null ? AdSites.PROGRAM_PRE : adVideo.getCurrentAdType();

                // Pre-rolls and mid-rolls are counted separately in TopAdDataManager.
                if (type == AdSites.PROGRAM_PRE) {
                    TopAdDataManager.getInstance().addPreAdCount();
                } else {
                    TopAdDataManager.getInstance().addMidAdCount();
                }

                YLog.d("AdDnaVideoView", "handleMessage: reportAtcLog AD_STOP");

                if (TopAdDataManager.getInstance().getAdDnaPresenter() != null)
                    TopAdDataManager.getInstance().getAdDnaPresenter().reportAtcLog(AtcLogType.AD_STOP);

                // Content starts at the saved definition and position after every break end,
                // including an ad failure that went through onAdVideoError.
                playVideoContent();
                break;

            case MSG_REQUEST_MID_AD:
                YLog.d("AdDnaVideoView", " InsertAd handleMessage() called with: msg = [MSG_REQUEST_MID_AD] + arg1 = " + msg.arg1 + " arg2 = " + msg.arg2);
                // arg1 is the mid index and arg2 the point in milliseconds.
                preparePlayMidAd(msg.arg1, msg.arg2);
                break;

            case MSG_PLAY_AD_FAIL:
                YLog.d("AdDnaVideoView", "handleMessage() called with: msg = [MSG_PLAY_AD_FAIL]");
                YLog.d("AdDnaVideoView", "handleMessage: reportAtcLog AD_STOP");

                if (TopAdDataManager.getInstance().getAdDnaPresenter() != null)
                    TopAdDataManager.getInstance().getAdDnaPresenter().reportAtcLog(AtcLogType.AD_STOP);

                // The ad's TopAdInfo, if any, carries the error forwarded to the ad error
                // listener.
                TopAdInfo topAdInfo = adVideo != null ? adVideo.getTopAdInfo() : null;
                onAdVideoError(topAdInfo, topAdInfo != null ? topAdInfo.getErrorInfo() : null);
                break;

            case MSG_PLAY_AD:
                YLog.d("AdDnaVideoView", "handleMessage() called with: msg = [MSG_PLAY_AD]");
                // Plays the prepared ad, if an ad player exists.
                playAd();
                break;

            case MSG_PRELOAD_VIDEO:
                YLog.d("AdDnaVideoView", "handleMessage() called with: msg = [MSG_PRELOAD_VIDEO]");
                // Preloads the current video's stream from the live managers.
                preloadDataSource();
                break;

            case MSG_RETRY_PLAYYK_VIDEO:
                YLog.d("AdDnaVideoView", "handleMessage() called with: msg = [MSG_RETRY_PLAYYK_VIDEO]");
                // The retry sends a fresh UPS request with the current playbackInfo.
                preparePlayYkVideo();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAdPlayTime(int remainTime) {
        // Content preload starts once when the remaining ad time reaches one of these checkpoints,
        // and never during mid-rolls.
        if (remainTime == 64 || remainTime == 48 || remainTime == 36 || remainTime == 24 || remainTime == 12) {
            YLog.d("AdDnaVideoView", "onAdPlayTime()"
                    + " called with: time = [" + remainTime + "]"
                    + ", mShouldPreload=" + shouldPreload);
            // Cleared before the site check, so a mid-roll also uses up the break's single preload
            // chance.
            if (handler != null && shouldPreload) {
                shouldPreload = false;
                AdSites site = TopAdDataManager.getInstance().getCurrentSite();
                if (site != AdSites.PROGRAM_MID) {
                    handler.removeMessages(MSG_PRELOAD_VIDEO);
                    // The preload runs on the handler after 2 ms.
                    handler.sendEmptyMessageDelayed(MSG_PRELOAD_VIDEO, 2);
                }
            }
        } else {
            YLog.d("AdDnaVideoView", "onAdPlayTime time = " + remainTime);
        }

        // Every tick is forwarded outward, checkpoint or not.
        if (null != adRemainTimeListener) {
            adRemainTimeListener.onAdRemainTime(remainTime);
        } else {
            YLog.w("AdDnaVideoView", "onAdPlayTime mOnAdRemainTimeListener is null");
        }
    }

    @Override
    public void playAd() {
        // Nothing happens without an ad player.
        if (null != adVideo) {
            adVideo.playAd();
        }
    }

    /**
     * Wires content player callbacks to the outside listeners. It must be called again after every
     * clearVideoListeners.
     */
    private void setupVideoListeners() {
        if (videoView == null) {
            YLog.w("AdDnaVideoView", "prepareVideoViewListener mVideoView is null");
            return;
        }

        // The forwarders below read the outer fields at each event, so listeners set later take
        // effect at once.
        videoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(Object player, int percent) {
                if (null != bufferingListener) {
                    bufferingListener.onBufferingUpdate(player, percent);
                } else {
                    YLog.w("AdDnaVideoView", "mOnBufferingUpdateListener is null");
                }
            }
        });

        // State changes also drive buffering time and the mid-ad schedule before the outer
        // listener hears them.
        videoView.setOnVideoStateChangeListener(new IVideo.VideoStateChangeListener() {
            @Override
            public void onStateChange(int state) {


                // State 2 starts a buffering timer; on state 3 the mid-ad schedule is rebuilt from
                // the current position.
                if (state == 2) {
                    bufferStartTime = System.currentTimeMillis();
                } else if (state == 3) {
                    if (bufferStartTime > 0) {
                        long bufferTime = System.currentTimeMillis() - bufferStartTime;
                        bufferStartTime = 0;
                    }
                    // Clears stored mid-ad state and timers and schedules again from the current
                    // position.
                    resetMidAdRequest(getPlayPosition(false));
                }

                if (null != videoStateListener) {
                    videoStateListener.onStateChange(state);
                } else {
                    YLog.w("AdDnaVideoView", "mVideoStateChangeListener is null");
                }
            }
        });

        // Size changes pass through unchanged.
        videoView.setOnVideoSizeChangeListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(Object player, int width, int height) {
                if (null != videoSizeListener) {
                    videoSizeListener.onVideoSizeChanged(player, width, height);
                } else {
                    YLog.w("AdDnaVideoView", "mOnVideoSizeChangedListener is null");
                }
            }
        });

        videoView.setOnInfoExtendListener(new IMediaPlayer.OnInfoExtendListener() {
            @Override
            public boolean onInfoExtend(Object player, int what, int extra, Object extraInfo) {
                // Group 304: extra 414 carries TS segment stats or a download error; extra 418
                // reports the result of a smooth definition switch.
                if (what == 304) {
                    // Type 1 is a download error and type 0 a completed segment; other types are
                    // only logged.
                    if (extra == 414 && extraInfo instanceof InfoExtend) {
                        InfoExtend infoExtend = (InfoExtend) extraInfo;
                        YLog.d("AdDnaVideoView", "onInfoExtend :" + infoExtend.getTsDownInfoType());
                        if (infoExtend.getTsDownInfoType() == 1) {
                            if (debugEnabled) {
                                YLog.d("AdDnaVideoView", "TsErrorInfo getTsDownErrorCode:" + infoExtend.getTsDownErrorCode());
                                YLog.d("AdDnaVideoView", "TsErrorInfo getTsDownErrorIndex:" + infoExtend.getTsDownErrorIndex());
                                YLog.d("AdDnaVideoView", "TsErrorInfo getTsDownReTryCount:" + infoExtend.getTsDownReTryCount());
                                YLog.d("AdDnaVideoView", "TsErrorInfo getTsDownCdnIp:" + infoExtend.getTsDownCdnIp());
                                YLog.d("AdDnaVideoView", "TsErrorInfo getTsDownErrorBW:" + infoExtend.getTsDownErrorBW());
                            }
                            // Kept for sendPlayFailed, which attaches it to the next play error.
                            tsDownError = new TsDownErrorInfo(
                                    infoExtend.getTsDownInfoType(),
                                    infoExtend.getTsDownErrorCode(),
                                    infoExtend.getTsDownErrorIndex(),
                                    infoExtend.getTsDownReTryCount(),
                                    infoExtend.getTsDownCdnIp(),
                                    infoExtend.getTsDownErrorBW());


                        } else if (infoExtend.getTsDownInfoType() == 0) {

                            // Segment stats are read before the player calls below, so the
                            // statistics call gets them even when those calls fail.
                            int tsIndex = infoExtend.getTsSegmentNumber();
                            long tsFirstSend = infoExtend.getTsFirstSendTime();
                            long tsFirstBack = infoExtend.getTsFirstBackTime();
                            long tsLastBack = infoExtend.getTsLastBackTime();
                            long tsBitRate = infoExtend.getTsBitRate();
                            long tsDuration = infoExtend.getTsDuration();
                            long tsLength = infoExtend.getTsLength();
                            String tsIp = infoExtend.getTsIp();
                            String httpProtoHeader = "null";
                            String tsPath = "null";
                            // aliPlayer may be null here; any failure skips the tsInfo update and
                            // leaves the header and path as "null".
                            try {
                                httpProtoHeader = aliPlayer.getParameter(1507).getUrlResponseHeader();
                                tsPath = aliPlayer.getParameter(1501).getVideoUrl();
                                tsInfo = new TsSegmentInfo();
                                tsInfo.segmentNumber = tsIndex;
                                tsInfo.firstSendTime = tsFirstSend;
                                tsInfo.firstBackTime = tsFirstBack;
                                tsInfo.lastBackTime = tsLastBack;
                                tsInfo.bitRate = tsBitRate;
                                tsInfo.duration = tsDuration;
                                tsInfo.length = tsLength;
                                tsInfo.ip = tsIp;
                                tsInfo.responseHeader = httpProtoHeader;
                                tsInfo.videoUrl = tsPath;
                            } catch (Throwable th) {

                            }
                            if (debugEnabled) {
                                YLog.d("AdDnaVideoView", "TSINFO: tsIndex=" + tsIndex);
                                YLog.d("AdDnaVideoView", "        tsFirstSend=" + tsFirstSend);
                                YLog.d("AdDnaVideoView", "        tsFirstBack=" + tsFirstBack);
                                YLog.d("AdDnaVideoView", "        tsLastBack=" + tsLastBack);
                                YLog.d("AdDnaVideoView", "        tsBitRate=" + tsBitRate);
                                YLog.d("AdDnaVideoView", "        tsDuration=" + tsDuration);
                                YLog.d("AdDnaVideoView", "        tsLength=" + tsLength);
                                YLog.d("AdDnaVideoView", "        tsIp=" + tsIp);
                            }
                            // The statistics get the stats even when tsInfo was not updated.
                            VpmLogManager.getInstance().onTsInfo(tsIndex, tsFirstSend, tsFirstBack, tsLastBack, tsBitRate, tsDuration, tsLength, tsIp, httpProtoHeader, tsPath);
                        }
                    }
                    if (extra == 418 && extraInfo instanceof InfoExtend) {
                        InfoExtend infoExtend = (InfoExtend) extraInfo;
                        YLog.d("AdDnaVideoView", "onInfoExtend changedatasource result:" + infoExtend.getChangeDataSourceResult() + ",tag:" + infoExtend.getChangeDataSourceTag());
                        // Without a video listener the event is not consumed, and the definition
                        // is not recorded.
                        if (videoListener == null) {
                            return false;
                        }

                        DefinitionChangingInfo info = null;
                        // A result of 0 counts as success; any other value is reported as FAILED
                        // and lastPlayDefinition is kept.
                        if (infoExtend.getChangeDataSourceResult() == 0) {
                            YLog.d("AdDnaVideoView", "DefinitionChangingState.COMPLETE" + " lastPlayDefinition=" + lastPlayDefinition);
                            info = new DefinitionChangingInfo(DefinitionChangingState.COMPLETE, infoExtend.getChangeDataSourceTag(), DefinitionNameMapper.getName(infoExtend.getChangeDataSourceTag()));
                            info.setLastDefinition(lastPlayDefinition);
                            // The new definition is recorded only when the switch succeeds.
                            lastPlayDefinition = infoExtend.getChangeDataSourceTag();
                            videoListener.onDefinitionChanging(info);
                        } else {
                            info = new DefinitionChangingInfo(DefinitionChangingState.FAILED, infoExtend.getChangeDataSourceTag(), DefinitionNameMapper.getName(infoExtend.getChangeDataSourceTag()));
                            info.setLastDefinition(lastPlayDefinition);
                            videoListener.onDefinitionChanging(info);
                        }
                    }
                } else if (what == 300) {
                    // Group 300 reports only download errors, and these also go to UtTracker at
                    // once.
                    if (extra == 414 && extraInfo instanceof InfoExtend) {
                        InfoExtend infoExtend = (InfoExtend) extraInfo;
                        YLog.d("AdDnaVideoView", "onInfoExtend :" + infoExtend.getTsDownInfoType());
                        if (infoExtend.getTsDownInfoType() == 1) {
                            if (debugEnabled) {
                                YLog.d("AdDnaVideoView", "skip TsErrorInfo getTsDownErrorCode:" + infoExtend.getTsDownErrorCode());
                                YLog.d("AdDnaVideoView", "skip TsErrorInfo getTsDownErrorIndex:" + infoExtend.getTsDownErrorIndex());
                                YLog.d("AdDnaVideoView", "skip TsErrorInfo getTsDownReTryCount:" + infoExtend.getTsDownReTryCount());
                                YLog.d("AdDnaVideoView", "skip TsErrorInfo getTsDownCdnIp:" + infoExtend.getTsDownCdnIp());
                                YLog.d("AdDnaVideoView", "skip TsErrorInfo getTsDownErrorBW:" + infoExtend.getTsDownErrorBW());
                            }
                            tsDownError = new TsDownErrorInfo(
                                    infoExtend.getTsDownInfoType(),
                                    infoExtend.getTsDownErrorCode(),
                                    infoExtend.getTsDownErrorIndex(),
                                    infoExtend.getTsDownReTryCount(),
                                    infoExtend.getTsDownCdnIp(),
                                    infoExtend.getTsDownErrorBW());
                            UtTracker.getInstance().onTsDownError(tsDownError);
                        }
                    }
                } else if (what == 307) {
                    // Sends the last stored segment stats, which may be null or older than this
                    // event.
                    UtTracker.getInstance().reportTsInfo(AdDnaVideoView.this, tsInfo);
                }

                // The event is consumed only if the outer listener says so.
                boolean handle = false;

                if (null != infoExtendListener) {
                    handle = infoExtendListener.onInfoExtend(player, what, extra, extraInfo);
                } else {
                    YLog.w("AdDnaVideoView", "mOnInfoExtendListener is null");
                }


                return handle;
            }
        });

        // Info events go outward after the keyframe check.
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(Object player, int what, int extra) {
                // The 950/9999 pair is reported as "ts_keyframe_0".
                if (what == 950 && extra == 9999) {
                    YLog.d("AdDnaVideoView", "onInfo keyframe0");
                    // Reports the current id, definition and URL.
                    reportKeyframeZero();
                }

                boolean result = false;

                if (null != infoListener) {
                    result = infoListener.onInfo(player, what, extra);
                } else {
                    YLog.w("AdDnaVideoView", "mOnInfoListener is null");
                }

                return result;
            }
        });

        // Audio info passes through unchanged.
        videoView.setOnAudioInfoListener(new IBaseVideo.OnAudioInfoListener() {
            @Override
            public void onAudioInfo(int i) {
                if (null != audioInfoListener) {
                    audioInfoListener.onAudioInfo(i);
                } else {
                    YLog.w("AdDnaVideoView", "mOnAudioInfoListener is null");
                }
            }
        });

        // The surface callback forwards all three events to the outer callback when set.
        videoView.setSurfaceCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                YLog.d("AdDnaVideoView", "surfaceCreated() called with:"
                        + " holder = [" + holder + "]");

                if (null != surfaceCallback) {
                    surfaceCallback.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                YLog.d("AdDnaVideoView", "surfaceChanged() called with:"
                        + " holder = [" + holder + "],"
                        + " format = [" + format + "],"
                        + " width = [" + width + "],"
                        + " height = [" + height + "]");

                if (null != surfaceCallback) {
                    surfaceCallback.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                YLog.d("AdDnaVideoView", "surfaceDestroyed() called with:" + " holder = [" + holder + "]");

                if (null != surfaceCallback) {
                    surfaceCallback.surfaceDestroyed(holder);
                }
            }
        });

        // TS requests pass through unchanged.
        videoView.setOnVideoRequestTsListener(new IBaseVideo.VideoRequestTsListener() {
            @Override
            public void onRequestTs(Object o) {
                if (null != requestTsListener) {
                    requestTsListener.onRequestTs(o);
                } else {
                    YLog.w("AdDnaVideoView", "mVideoRequestTsListener is null");
                }
            }
        });

        // HTTP DNS timings pass through unchanged.
        videoView.setOnVideoHttpDnsListener(new IBaseVideo.VideoHttpDnsListener() {
            @Override
            public void onHttpDns(long l) {
                if (null != httpDnsListener) {
                    httpDnsListener.onHttpDns(l);
                } else {
                    YLog.w("AdDnaVideoView", "mVideoHttpDnsListener is null");
                }
            }
        });

        // Content completion uses the same outer listener as ad break ends.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(Object player) {
                if (null != completionListener) {
                    completionListener.onCompletion(player);
                } else {
                    YLog.w("AdDnaVideoView", "mOnCompletionListener is null");
                }
            }
        });

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(Object player) {
                // The UPS presenter is stopped once content is prepared.
                if (adDnaPresenter != null) {
                    adDnaPresenter.stop();
                    adDnaPresenter = null;
                }

                // Closes the pre-play statistics and sends play-begin before the outer listener
                // runs.
                VpmLogManager.getInstance().onVideoPlayBeforeEnd(false);
                VpmLogManager.getInstance().sendVideoPlayBegin();
                reportPlayerType();
                YLog.d("AdDnaVideoView", "onPrepared() called with: mp = [" + player + "]");

                // A null player skips the listener and the ATC start log.
                if (player != null) {
                    if (null != preparedListener) {
                        preparedListener.onPrepared(player);
                    } else {
                        YLog.w("AdDnaVideoView", "mOnPreparedListener is null");
                    }
                    YLog.d("AdDnaVideoView", "onPrepared: reportAtcLog ZP_START");
                    if (TopAdDataManager.getInstance().getAdDnaPresenter() != null)
                        TopAdDataManager.getInstance().getAdDnaPresenter().reportAtcLog(AtcLogType.ZP_START);
                }
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaError err) {
                // An error before playback also closes the pre-play statistics.
                if (!isPlaying()) {
                    VpmLogManager.getInstance().onVideoPlayBeforeEnd(false);
                    VpmLogManager.getInstance().sendVideoPlayBegin();
                }

                // A null error is not consumed.
                if (err != null) {
                    YLog.d("AdDnaVideoView", "onError() called with: what = [" + err.getCode() + "], extra = [" + err.getExtra() + "]");
                } else {
                    return false;
                }

                int what = err.getCode();
                int extra = err.getExtra();
                String msg = err.getErrorMsg();

                // For HTTP-range errors the response header replaces the message.
                if (what == 100000300 && isHttpErrorCode(extra)) {
                    try {
                        msg = aliPlayer.getParameter(1507).getUrlResponseHeader();
                    } catch (Exception e) {
                        YLog.w("AdDnaVideoView", "onError: 4xx 5xx", e);
                    }
                }

                YLog.d("AdDnaVideoView", "onError()"
                        + " called with: errorMsg = [" + (null == msg ? "null" : msg) + "], "
                        + "what = [" + what + "],"
                        + " extra = [" + extra + "]");

                boolean result = false;

                // An error counts as handled when a listener exists, or silently when the network
                // is down.
                if (null != errorListener) {
                    // The outer listener is not called here; sendPlayFailed posts
                    // MSG_PLAY_VIDEO_FAIL and the handler calls it later.
                    sendPlayFailed(err.getErrorType(), what, extra, msg, err.getErrorReason());
                    result = true;
                } else if (!NetworkManager.isNetworkAvailable(context)) {
                    YLog.w("AdDnaVideoView", "AdDnaVideoView network error! NetworkManager.isNetworkAvailable() is false!");
                    result = true;
                }

                return result;
            }
        });

        videoView.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                // A finished seek rebuilds the mid-ad schedule from the new position before the
                // outer listener runs.
                resetMidAdRequest(getPlayPosition(false));
                if (null != seekCompleteListener) {
                    seekCompleteListener.onSeekComplete();
                } else {
                    YLog.w("AdDnaVideoView", "mOnSeekCompleteListener is null");
                }
            }
        });

        // Content first frames use the same outer listener as ad first frames.
        videoView.setOnFirstFrameListener(new IBaseVideo.OnFirstFrameListener() {

            @Override
            public void onFirstFrame() {
                YLog.d("AdDnaVideoView", " onFirstFrame called");

                if (null != firstFrameListener) {
                    firstFrameListener.onFirstFrame();
                } else {
                    YLog.w("AdDnaVideoView", "mOnFirstFrameListener is null");
                }
            }
        });

        // Definition changes pass through unchanged.
        videoView.setOnDefinitionChangedListener(new OnDefinitionChangedListener() {
            @Override
            public void onDefinitionChange(boolean changed, int newDefinition) {
                if (null != definitionChangedListener) {
                    definitionChangedListener.onDefinitionChange(changed, newDefinition);
                } else {
                    YLog.w("AdDnaVideoView", "mOnDefinitionChangedListener is null");
                }
            }
        });
    }

    /**
     * Both ends are inclusive.
     */
    private boolean isHttpErrorCode(int code) {
        // Codes from 510001 to 530504 are treated as HTTP errors.
        if (510001 <= code && code <= 530504) {
            return true;
        }

        return false;
    }

    /**
     * Uses videoView without a null check; callers rely on it being set in initView.
     */
    private void clearVideoListeners() {
        // Each of the fifteen content listeners set by setupVideoListeners is cleared here.
        videoView.setOnBufferingUpdateListener(null);
        videoView.setOnCompletionListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setOnVideoStateChangeListener(null);
        videoView.setOnVideoSizeChangeListener(null);
        videoView.setOnInfoExtendListener(null);
        videoView.setOnInfoListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnSeekCompleteListener(null);
        videoView.setOnAudioInfoListener(null);
        videoView.setOnFirstFrameListener(null);
        videoView.setSurfaceCallback(null);
        videoView.setOnVideoRequestTsListener(null);
        videoView.setOnVideoHttpDnsListener(null);
        videoView.setOnDefinitionChangedListener(null);
    }

    /**
     * Starts content at the stored definition and position. A held player is resumed in place when
     * possible; otherwise a new URL is loaded.
     */
    @Override
    public void playVideoContent() {
        // Stays null unless the request asks for a backup URL.
        String backupUrl = null;
        // This reads playbackInfo.getLanguage() before the null check below, so that check cannot
        // catch a null playbackInfo.
        if (upsInfoManager != null && upsInfoManager.hasVideoPlayUrl(playbackInfo.getLanguage())) {
            YLog.d("AdDnaVideoView", "playVideoContent: preparePlayYkVideo");
            if (playbackInfo == null) {
                YLog.w("AdDnaVideoView", "playVideoContent: playback info is null.");
            } else {
                // Listeners are rewired before each play, since ad breaks and stops clear them.
                clearVideoListeners();
                setupVideoListeners();
                int definition = playbackInfo.getDefinition();
                // The lookup may return a stream of another definition, which becomes the one
                // recorded below.
                StreamUrlInfo streamUrlInfo = upsInfoManager.getVideoPlayUrlByDefinition(playbackInfo.getLanguage(), definition);
                if (streamUrlInfo == null) {
                    YLog.w("AdDnaVideoView", "playVideoContent: streamUrlInfo is null. definition=" + definition);
                } else {
                    int defenitionFromStreamInfo = YkAdUtils.getDefenitionFromStreamInfo(streamUrlInfo);
                    VpmLogManager.getInstance().updateMediaInfo("v_format", ScreenSizeUtil.getVideoFormat(defenitionFromStreamInfo));
                    // The request is updated to the stream's definition, so later restarts ask for
                    // what actually played.
                    playbackInfo.putValue("definition", defenitionFromStreamInfo);
                    lastPlayDefinition = defenitionFromStreamInfo;
                    YLog.d("AdDnaVideoView", "playVideoContent lastPlayDefinition=" + lastPlayDefinition);
                    YLog.d("AdDnaVideoView", "playVideoContent: toPlay definition=" + defenitionFromStreamInfo);
                    // Resuming from hold skips reloading the URL; the state-3 notifications stand
                    // in for the usual prepare path.
                    if (getVideoHolded()) {
                        YLog.d("AdDnaVideoView", "playVideoContent() resume");
                        try {
                            // The hold path runs only when the AliPlayer exists and supports
                            // holds.
                            if (getAdPlayer() != null && getAdPlayer().isEnableHold()) {
                                YLog.d("AdDnaVideoView", "playVideoContent() resume enableHold");
                                if (videoListener != null) {
                                    YLog.d("AdDnaVideoView", "playVideoContent() add onVideoStart");
                                    videoListener.onVideoStart(false, null);
                                }
                                if (videoView != null) {
                                    // The held source is resumed and the state forced to 3 without
                                    // a new prepare.
                                    videoView.resumeFromHold();
                                    videoView.setCurrentState(3);
                                }
                                if (notifyListener != null) {
                                    notifyListener.notifyState(3);
                                }
                                if (videoStateListener != null) {
                                    videoStateListener.onStateChange(3);
                                } else {
                                    YLog.w("AdDnaVideoView", "mVideoStateChangeListener is null");
                                }
                                // The AliPlayer is resumed after the listeners hear the state,
                                // then the hold flag is cleared.
                                getAdPlayer().resume();
                                setVideoHolded(false);
                                return;
                            }
                        } catch (AliPlayerException e) {
                            YLog.w("AdDnaVideoView", "playVideoContent: ", e);
                        }
                    }
                    // The hold is dropped before a new URL is loaded.
                    setVideoHolded(false);
                    currentUrl = streamUrlInfo.getM3u8Url();
                    if (playbackInfo.getUseBackupUrl()) {
                        backupUrl = upsInfoManager.getBackupM3u8Url(streamUrlInfo.getStreamFormatType());
                        if (OTTPlayer.isDebug()) {
                            YLog.d("AdDnaVideoView", "playVideoContent backupUrl=" + backupUrl);
                        }
                    }
                    // Content starts at the request's saved position, e.g. where a mid-roll
                    // interrupted it.
                    youkuVideoPlay2(currentUrl, backupUrl, "", playbackInfo.getPosition(), "", "");
                    if (definitionChangedListener != null) {
                        // Reports changed=true when the stream found has a different definition
                        // from the one requested.
                        definitionChangedListener.onDefinitionChange(defenitionFromStreamInfo != definition, defenitionFromStreamInfo);
                    }
                }
            }
        }
    }

    @Override
    public boolean getVideoHolded() {
        // Nothing in this view sets this to true; only the outer callers can.
        return videoHolded;
    }

    /**
     * Setting false also cancels any hold on the player, so the held data is dropped.
     */
    @Override
    public void setVideoHolded(boolean holded) {
        videoHolded = holded;

        try {
            YLog.d("AdDnaVideoView", "setVideoHolded: holded=" + holded + "?donothing:cancelHold.");
            // Only clearing the flag touches the player; setting true only stores it.
            if (aliPlayer != null && !holded && aliPlayer.isEnableHold()) {
                aliPlayer.cancelHold();
            }
        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "setVideoHolded: ", e);
        }
    }

    public void onActivityStateChange(ActivityStateEnum state) {
        YLog.d("AdDnaVideoView", "onActivityStateChange: state=" + state);

        // An activity pause drops any hold.
        if (state == ActivityStateEnum.STATE_PAUSED) {
            setVideoHolded(false);
        }
    }

    /**
     * Only definitions 0 to 4 that have a stream are listed; other values are skipped.
     */
    private List<Definition> buildDefinitions(List<Integer> supportDefs) {
        List<Definition> definitions = new ArrayList<Definition>();
        // A null list gives an empty result.
        int size = supportDefs == null ? 0 : supportDefs.size();

        for (int i = 0; i < size; i++) {
            Integer d = supportDefs.get(i);

            if (null != d) {
                // Each definition is looked up for the current language; missing streams are
                // skipped.
                StreamUrlInfo streamInfo = upsInfoManager.getVideoPlayUrlByDefinition(playbackInfo.getLanguage(), d);

                if (streamInfo != null) {
                    Definition definition = new Definition();
                    // The entry carries the stream URL with its definition number.
                    definition.setUrl(streamInfo.getM3u8Url());

                    if (d == 0) {
                        definition.setDefinition(0);
                    } else if (d == 1) {
                        definition.setDefinition(1);
                    } else if (d == 2) {
                        definition.setDefinition(2);
                    } else if (d == 3) {
                        definition.setDefinition(3);
                    } else if (d == 4) {
                        definition.setDefinition(4);
                    } else {
                        continue;
                    }
                    definitions.add(definition);
                }
            }
        }

        return definitions;
    }



    private void updateVideoInfo2(boolean isAnother) {

        try {
            YLog.d("AdDnaVideoView", "updateVideoInfo() called");

            // Without UPS data no info is built, even if a listener exists.
            if (null == upsInfoManager || null == upsInfoManager.getUpsInfoDelegate()) {

                YLog.w("AdDnaVideoView", "updateVideoInfo upsDelegate==null");
                return;
            }

            // The whole info is built only when someone listens.
            if (videoInfoListener != null) {
                YoukuVideoInfo info = new YoukuVideoInfo();
                if (playbackInfo != null) {
                    // The pause params come from the request, as written by
                    // updateAdRequestParams2.
                    info.setPauseParams(playbackInfo.getPauseAdParams());
                }

                if (upsInfoManager.getUpsInfoDelegate().getShowInfo() != null) {
                    String encodeId = upsInfoManager.getUpsInfoDelegate().getShowInfo().getEncodeid();
                    YLog.d("AdDnaVideoView", "onVideoInfoReady encodeId=" + encodeId);
                    info.setShowId(encodeId);
                    // A pay value of 0 marks the show free.
                    info.setFree(upsInfoManager.getUpsInfoDelegate().getShowInfo().getPay() == 0);
                } else {
                    YLog.d("AdDnaVideoView", "ups showInfo==null");
                }

                if (upsInfoManager.getUpsInfoDelegate().getUserInfo() != null) {
                    info.setUserId(upsInfoManager.getUpsInfoDelegate().getUserInfo().getUid());
                    info.setVip(upsInfoManager.getUpsInfoDelegate().getUserInfo().isVip());
                }

                DvdInfo dvdInfo = upsInfoManager.getUpsInfoDelegate().getDvdInfo();

                if (dvdInfo != null) {
                    // Head and tail times are set only from digit strings; a parse failure leaves
                    // them unset.
                    if (!TextUtils.isEmpty(dvdInfo.getHead()) && TextUtils.isDigitsOnly(dvdInfo.getHead())) {
                        try {
                            info.setHeadTime(Integer.parseInt(dvdInfo.getHead()));
                        } catch (Exception e) {
                        }
                    }

                    if (!TextUtils.isEmpty(dvdInfo.getTail()) && TextUtils.isDigitsOnly(dvdInfo.getTail())) {
                        try {
                            info.setTailTime(Integer.parseInt(dvdInfo.getTail()));
                        } catch (Exception e) {
                        }
                    }

                    // Mid points are copied as floats in milliseconds.
                    if (insertAdsManager != null && insertAdsManager.points != null) {
                        int size = insertAdsManager.points.size();

                        if (size > 0) {
                            ArrayList<Float> points = new ArrayList<Float>();

                            for (int i = 0; i < size; i++) {
                                MidPointInfo pointInfo = insertAdsManager.points.get(i);
                                points.add(Float.valueOf(pointInfo.getPoint()));
                            }

                            info.setMidPoints(points);
                        }
                    }

                    // Audio languages are listed only when DVD info exists.
                    info.setAudiolangs(dvdInfo.getAudiolang());
                }

                TrialInfo tiralInfo = upsInfoManager.getUpsInfoDelegate().getTrialInfo();
                if (tiralInfo != null) {
                    String trialType = tiralInfo.getType();
                    String time = tiralInfo.getTime();

                    YLog.d("AdDnaVideoView", "updateTrailInfo trialType=" + trialType + " time=" + time);
                    // No trial type means no preview; "cannot" is a preview with time 0; any other
                    // type is a preview with the given time.
                    if (TextUtils.isEmpty(trialType)) {
                        info.setPreview(false);
                        info.setPreviewTime(0);
                    } else if ("cannot".equals(trialType)) {
                        info.setPreview(true);
                        info.setPreviewTime(0);
                    } else {
                        info.setPreview(true);

                        try {
                            // A bad time string leaves the preview time unset.
                            info.setPreviewTime(Integer.parseInt(time));
                        } catch (Exception e) {
                        }
                    }
                }

                // Supported definitions are read for the current language, after any correction.
                List<Integer> supportDefs = upsInfoManager.getSupportDefinitions(playbackInfo.getLanguage());

                info.setDefinitions(buildDefinitions(supportDefs));
                // The raw UPS meta travels with the info as extra data.
                info.setExtra(upsInfoManager.getVideoMeta());
                info.setUpdate(isAnother);

                VideoExtraInfo extra = new VideoExtraInfo();
                // Starts false and turns true only for -3006 or a matching VIP reason.
                extra.setVipShareLimited(false);

                // -3006 always marks a VIP share limit; otherwise the VIP reason text is checked
                // for the device-limit string.
                int code = getUpsErrorCode((upsInfoManager.getVideoMeta()));

                if (code == -3006) {
                    extra.setVipShareLimited(true);
                } else if (!TextUtils.isEmpty(getVipReason(upsInfoManager.getVideoMeta()))) {
                    try {
                        // The device-limit text comes from app resources; a failure leaves the
                        // flag false.
                        String message = ResUtils.getString(R.string.ups_vip_device_limited);
                        extra.setVipShareLimited(getVipReason(upsInfoManager.getVideoMeta()).contains(message));
                    } catch (Exception e) {
                        YLog.w("AdDnaVideoView", "setVipShareLimited e=", e);
                    }
                }

                info.setVideoExtraInfo(extra);
                videoInfoListener.onVideoInfoReady(info);
            }
        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "updateVideoInfo: ", e);
        }
    }

    @Override
    public void setOnAdStateChangeListener(IAdStateChangeListener adStateChangeListener) {
        this.adStateChangeListener = adStateChangeListener;
    }

    private boolean isNetworkAvailable() {
        // The check posts a network failure itself, so callers only need to stop.
        boolean result = true;
        if (!NetworkManager.isNetworkAvailable(context)) {
            YLog.w("AdDnaVideoView", "AdDnaVideoView network error! NetworkManager.isNetworkAvailable() is false!");
            sendPlayFailed(ErrorType.NETWORK_ERROR, ErrorCodes.NETWORK_UNAVAILABLE, 0, "network_not_available");
            result = false;
        }

        return result;
    }

    /**
     * Resolves language and vid against the DVD audio list. A "default" language takes the
     * language of the entry whose vid matches; a named language takes that entry's vid; otherwise
     * the first entry's language is used. With no list, the language is set to "default".
     */
    private void correctVidAndLanguage(YouKuPlaybackInfo pb, DvdInfo dinfo) {
        YLog.d("AdDnaVideoView", "correctVidAndLanguage called");

        // Without DVD info the request is left unchanged.
        if (dinfo == null) {

            YLog.w("AdDnaVideoView", "correctVidAndLanguage DvdInfo null");
            return;
        }

        // 1 once the first or second pass has matched.
        int matched = 0;
        List<DvdInfo.Audiolang> list = dinfo.getAudiolang();

        if (pb != null) {
            if (list != null && list.size() > 0) {
                String lang = pb.getLanguage();
                String vid = pb.getFiledId();
                int index;

                YLog.d("AdDnaVideoView", "correctVidAndLanguage lang=" + lang + " vid=" + vid);

                // Example: entries {vid A, lang x} and {vid B, lang y}, with "default" and vid B,
                // set the language to y.
                if (!TextUtils.isEmpty(vid) && "default".equals(lang)) {
                    for (index = 0; index < list.size(); index++) {
                        if (vid.equals(list.get(index).vid)) {
                            pb.putValue("language", list.get(index).langcode);
                            YLog.d("AdDnaVideoView", "correctVidAndLanguage update lang:" + list.get(index).langcode);
                            matched = 1;
                            break;
                        }
                    }
                }

                // A named language that the first pass did not match looks up its vid; e.g. lang x
                // sets vid A.
                if (matched == 0 && !TextUtils.isEmpty(lang) && !"default".equals(lang)) {

                    for (index = 0; index < list.size(); index++) {
                        if (lang.equals(list.get(index).langcode)) {
                            pb.putValue("filed_id", list.get(index).getVid());
                            YLog.d("AdDnaVideoView", "correctVidAndLanguage update vid:" + list.get(index).getVid());
                            matched = 1;
                            break;
                        }
                    }
                }

                // No match sets the first entry's language and leaves the vid.
                if (matched == 0) {
                    pb.putValue("language", list.get(0).getLangcode());
                    YLog.d("AdDnaVideoView", "correctVidAndLanguage update lang:" + list.get(0).getLangcode());
                }
            } else {
                // An empty or missing list always resets the language to "default".
                pb.putValue("language", "default");
                YLog.d("AdDnaVideoView", "correctVidAndLanguage update lang:default");
            }
        }
    }

    @Override
    public void setDefinition(int value, int resetPrebuff) {
        // The second argument is stored as the position to resume from.
        YLog.d("AdDnaVideoView", "setDefinition() called with: definition = [" + value + "], currentPosition = [" + resetPrebuff + "]");
        try {
            // An empty request is created so the definition and position can be stored before any
            // video is set.
            if (null == playbackInfo) {
                JSONObject obj = new JSONObject();
                playbackInfo = new YouKuPlaybackInfo(obj.toString());
            }

            playbackInfo.putValue("definition", value);
            playbackInfo.putValue("position", resetPrebuff);
            YLog.d("AdDnaVideoView", "setDefinition mCurrentUrl=" + currentUrl);

            // Definition switches only once content has a URL; before that the value is stored for
            // the next play.
            if (!TextUtils.isEmpty(currentUrl)) {
                // The switch keeps the current position inside smoothPlayNewDefinition2.
                smoothPlayNewDefinition2(value);
            }
        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "setDefinition: ", e);
        }
    }

    public void setLanguage(String lang) {
        YLog.d("AdDnaVideoView", "setLanguage() called with: langCode = [" + lang);

        try {
            if (null == playbackInfo) {
                JSONObject obj = new JSONObject();
                playbackInfo = new YouKuPlaybackInfo(obj.toString());
            }

            // The same language, or null, changes nothing.
            if (null != lang && !lang.equals(playbackInfo.getLanguage())) {
                String originLang = playbackInfo.getLanguage();
                playbackInfo.putValue("language", lang);

                if (null != upsInfoManager) {
                    // With UPS data, the new language is corrected against the DVD list before
                    // anything reloads.
                    DvdInfo dinfo = upsInfoManager.getUpsInfoDelegate().getDvdInfo();
                    correctVidAndLanguage(playbackInfo, dinfo);
                    String newLang = playbackInfo.getLanguage();

                    // Correction may map the new language back to the current one; no reload
                    // happens in that case.
                    if (!TextUtils.isEmpty(newLang) && newLang.equals(originLang)) {
                        Log.d("AdDnaVideoView", "setLanguage after correct, lang not change");
                        return;
                    }
                }

                // Ad params and video info are rebuilt for the new language; true marks the info
                // as an update.
                updateAdRequestParams2(playbackInfo);
                updateVideoInfo2(true);

                YLog.d("AdDnaVideoView", "setLanguage mCurrentUrl=" + currentUrl);

                if (!TextUtils.isEmpty(currentUrl)) {
                    // The current position is saved so the reload continues from the same point.
                    playbackInfo.putValue("position", getCurrentPosition());
                    playVideoContent();
                }
            }
        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "setLanguage: ", e);
        }
    }

    public String getCurrentLanguage() {
        // "default" is returned when no request exists.
        return null != playbackInfo ? playbackInfo.getLanguage() : "default";
    }

    /**
     * Switches definition with changeDataSource when allowed, keeping the position. If the switch
     * is refused or throws, content is reloaded in full; nothing happens while an ad plays.
     */
    private void smoothPlayNewDefinition2(int definition) {
        Log.d("AdDnaVideoView", "smoothPlayNewDefinition() called with: definition = [" + definition + "]");
        // Nothing happens during an ad or while no AliPlayer can be made.
        if (getAdPlayer() != null && !isAdPlaying()) {
            if (canSmoothSwitch()) {
                Log.d("AdDnaVideoView", "smoothPlayNewDefinition: true");
                // The stream lookup uses the request's language; a missing stream aborts without a
                // reload.
                StreamUrlInfo streamUrlInfo = upsInfoManager.getVideoPlayUrlByDefinition(playbackInfo.getLanguage(), definition);
                if (streamUrlInfo == null) {
                    Log.w("AdDnaVideoView", "playVideoContent: streamUrlInfo is null. definition=" + definition);
                    return;
                }
                // The stream's own definition is used, so a requested value without a stream maps
                // to what exists.
                int defenitionFromStreamInfo = YkAdUtils.getDefenitionFromStreamInfo(streamUrlInfo);
                VpmLogManager.getInstance().updateMediaInfo("v_format", ScreenSizeUtil.getVideoFormat(defenitionFromStreamInfo));
                playbackInfo.putValue("definition", defenitionFromStreamInfo);
                // Drops any hold before switching sources.
                setVideoHolded(false);
                // The headers carry the resume position, the name and the definition as tag;
                // extended info 418 later returns that tag.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("datasource_start_time_ms", String.valueOf(getCurrentPosition()));
                headers.put("video-name", playbackInfo.getVideoName());
                headers.put("datasource_source_tag", String.valueOf(defenitionFromStreamInfo));
                // The current URL changes before the switch, even if the call then fails.
                currentUrl = streamUrlInfo.getM3u8Url();
                try {
                    aliPlayer.changeDataSource(this.context, Uri.parse(currentUrl), headers);
                    if (videoListener != null) {
                        DefinitionChangingInfo info = new DefinitionChangingInfo(DefinitionChangingState.START,
                                defenitionFromStreamInfo, DefinitionNameMapper.getName(defenitionFromStreamInfo));
                        YLog.d("AdDnaVideoView", "smoothPlayNewDefinition lastPlayDefinition=" + lastPlayDefinition);
                        info.setLastDefinition(lastPlayDefinition);
                        videoListener.onDefinitionChanging(info);
                    }
                    // The completion comes later through extended info 418.
                    return;
                } catch (AliPlayerException e) {
                    Log.w("AdDnaVideoView", "smoothPlayNewDefinition: failed", e);
                } catch (Exception e) {
                }
            }
            // A refused or failed smooth switch falls back to a full reload at the stored
            // definition and position.
            playVideoContent();
        }
    }

    /**
     * States 6 and 1 never allow a smooth switch; otherwise the config flag and player support
     * both decide.
     */
    public boolean canSmoothSwitch() {
        boolean result = true;
        // The current state is read twice from the content player.
        if (getCurrentState() != 6 && getCurrentState() != 1) {
            boolean enabled = SmoothSwitchConfig.isEnabled();
            YLog.d("AdDnaVideoView", "smoothSwitch=" + enabled);
            // Any of a disabled config, a missing player or a player without data-source switching
            // refuses the switch.
            if (!enabled || aliPlayer == null || !aliPlayer.isSupprotChangeDataSource()) {
                result = false;
            }
        } else {
            YLog.d("AdDnaVideoView", "smoothSwitch false: currentState=" + getCurrentState());
            result = false;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoView != null) {
            // A size set through setDimension wins over any calculation.
            if (videoView.getDimensionWidth() > 0 && videoView.getDimensionHeight() > 0) {
                int dimensionWidth = videoView.getDimensionWidth();
                int dimensionHeight = videoView.getDimensionHeight();
                YLog.d("AdDnaVideoView", "onmeasure1 (" + dimensionWidth + "," + dimensionHeight + ")");
                setMeasuredDimension(dimensionWidth, dimensionHeight);
            } else {
                int videoWidth = getVideoWidth();
                int videoHeight = getVideoHeight();
                int width;
                int height;
                // Unstretched video is fitted to its ratio; stretched video fills the suggested
                // size.
                if (!videoView.isStretched()) {
                    width = getDefaultSize(videoWidth, widthMeasureSpec);
                    height = getDefaultSize(videoHeight, heightMeasureSpec);
                    if (videoWidth > 0 && videoHeight > 0) {
                        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                        height = View.MeasureSpec.getSize(heightMeasureSpec);
                        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                            // Letterboxes inside exact bounds by comparing cross products, e.g. a
                            // 1920x1080 video in 1000x1000 gives 1000x562.
                            if (videoWidth * height < widthSize * videoHeight) {
                                width = height * videoWidth / videoHeight;
                            } else if (videoWidth * height > widthSize * videoHeight) {
                                height = widthSize * videoHeight / videoWidth;
                                width = widthSize;
                            } else {
                                width = widthSize;
                            }
                        } else if (widthMode == View.MeasureSpec.EXACTLY) {
                            // Example: 1920x1080 in an exact width of 1000 gives height 562,
                            // unless an AT_MOST height is smaller.
                            int scaledHeight = widthSize * videoHeight / videoWidth;
                            if (heightMode == View.MeasureSpec.AT_MOST && scaledHeight > height) {
                                width = widthSize;
                            } else {
                                height = scaledHeight;
                                width = widthSize;
                            }
                        } else if (heightMode == View.MeasureSpec.EXACTLY) {
                            // Width follows the exact height, capped by an AT_MOST width.
                            width = height * videoWidth / videoHeight;
                            if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
                                width = widthSize;
                            }
                        } else {
                            // With no exact side, the video's own size is used, shrunk to fit each
                            // AT_MOST bound.
                            if (heightMode == View.MeasureSpec.AT_MOST && videoHeight > height) {
                                width = height * videoWidth / videoHeight;
                            } else {
                                height = videoHeight;
                                width = videoWidth;
                            }
                            if (widthMode == View.MeasureSpec.AT_MOST && width > widthSize) {
                                height = widthSize * videoHeight / videoWidth;
                                width = widthSize;
                            }
                        }
                    }
                } else {
                    // Stretched video takes the size the spec allows.
                    width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
                    height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
                }
                // The final size is fitted once more to the aspect mode; null keeps the size
                // above.
                int[] scaled = calcScaledSize(width, height);
                if (scaled != null) {
                    width = scaled[0];
                    height = scaled[1];
                }
                YLog.d("AdDnaVideoView", "onmeasure2 (" + width + "," + height + ")");
                setMeasuredDimension(width, height);
            }
        }
    }

    /**
     * aspectMode 0 keeps the video ratio, 2 forces 16:9, 3 forces 4:3, and anything else fills the
     * measured box; non-positive results fall back to the box.
     */
    private int[] calcScaledSize(int width, int height) {
        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        int[] size;
        // Any non-positive input skips the fit and returns null.
        if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            int ratioWidth;
            // Mode 0 keeps the video's own ratio.
            if (aspectMode == 0) {
                ratioWidth = getVideoWidth();
            } else if (aspectMode == 2) {
                ratioWidth = 16;
                videoHeight = 9;
            } else if (aspectMode == 3) {
                ratioWidth = 4;
                videoHeight = 3;
            } else {
                videoHeight = height;
                ratioWidth = width;
            }
            // Example: mode 2 in 1000x1000 gives fitSize(1000, 1000, 16, 9), which returns
            // 1000x562.
            size = fitSize(width, height, ratioWidth, videoHeight);
            if (size[0] <= 0 || size[1] <= 0) {
                size[0] = width;
                size[1] = height;
            }
        } else {
            size = null;
        }
        return size;
    }

    /**
     * Example: 1920x1000 at 16:9 gives 17280 > 16000, so the height is kept and the width is
     * 1000*16/9 = 1777.
     */
    private int[] fitSize(int width, int height, int ratioWidth, int ratioHeight) {
        // The long casts come after the int multiply, so they do not prevent overflow.
        return (long) (width * ratioHeight) > height * ratioWidth ? new int[]{(int) ((long) (height * ratioWidth) / ratioHeight), height}
                : new int[]{width, (int) ((long) (width * ratioHeight) / ratioWidth)};
    }


    @Override
    public void preloadDataSource() {
        // Preloads the current video with the live managers.
        preloadVideoSource(upsInfoManager, playbackInfo);
    }

    public void preloadVideoSource(UpsInfoManager um, YouKuPlaybackInfo pb) {
        // A null request is logged and ignored.
        if (null == pb) {
            YLog.d("AdDnaVideoView", "preloadDataSource video info, playbackInfo=null.");
            return;
        }

        if (debugEnabled) {
            YLog.d("AdDnaVideoView", "preloadDataSource upsInfoManager=" + um + ",playbackInfo=" + pb);
        }

        try {
            String videoUrl = null;
            String backup = null;

            // UPS data with a stream for the language is preferred; otherwise the request's own
            // URI is used.
            if (um != null && um.hasVideoPlayUrl(pb.getLanguage())) {
                YLog.d("AdDnaVideoView", "preloadDataSource video info");
                // The request's definition picks the stream, with no fallback to another.
                int d = pb.getDefinition();
                StreamUrlInfo streamUrlInfo = um.getVideoPlayUrlByDefinition(pb.getLanguage(), d);

                // streamUrlInfo can be null here; the resulting exception is caught and the
                // preload is skipped.
                videoUrl = streamUrlInfo.getM3u8Url();

                if (pb.getUseBackupUrl()) {
                    backup = um.getBackupM3u8Url(streamUrlInfo.getStreamFormatType());

                    if (OTTPlayer.isDebug())
                        YLog.d("AdDnaVideoView", "preloadDataSource backupUrl=" + backup);
                }
            } else {
                if (pb.hasVideoUri()) {
                    videoUrl = pb.getVideoUri();
                }
            }

            YLog.d("AdDnaVideoView", "preLoadDataSource videoUrl=" + videoUrl);

            // Nothing is preloaded without a URL.
            if (!TextUtils.isEmpty(videoUrl)) {
                JsonObject jo = new JsonObject();
                // The preload starts at the request's saved position.
                jo.addProperty("datasource_start_time_ms", pb.getPosition());
                jo.addProperty("uri", videoUrl);

                if (!TextUtils.isEmpty(backup)) {
                    jo.addProperty("backup_uri", backup);
                }

                fillPlaybackParams(jo, pb);

                // The JSON is parsed back by AdDnaVideoImpl.DnaVideo, so the preload gets the same
                // URI and headers a real play would.
                AdDnaVideoImpl.DnaVideo dnaVideo = new AdDnaVideoImpl.DnaVideo(jo.toString());
                Uri uri = dnaVideo.getUri();

                // The content player builds the headers from the same options used for playback.
                startPreLoad(OTTPlayer.getAppContext(), uri, videoView.getDataSourceHeaders(dnaVideo));
            }

        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "preloadDataSource: ", e);
        }
    }

    public void startPreLoad(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException, AliPlayerException {
        YLog.d("AdDnaVideoView", "preLoadDataSource() called");

        // Only one data source is preloaded at a time.
        cancelPreLoad();

        // Without an AliPlayer the call does nothing.
        if (aliPlayer != null)
            aliPlayer.preLoadDataSource(context, uri, headers);
    }

    public void cancelPreLoad() {

        YLog.d("AdDnaVideoView", "cancelPreLoadDataSource() called");

        // Without an AliPlayer the call does nothing.
        if (aliPlayer != null)
            aliPlayer.cancelPreLoadDataSource();
    }

    @Override
    public void loadPauseAd(IGetYkInfoCallback callback) {
        if (playbackInfo == null) {
            return;
        }

        // The params come from updateAdRequestParams2; before UPS data arrives, none exist and
        // nothing is requested.
        String pauseAdParams = playbackInfo.getPauseAdParams();
        YLog.d("AdDnaVideoView", "loadPauseAd PauseAdParams=" + pauseAdParams);

        if (TextUtils.isEmpty(pauseAdParams)) {
            return;
        }

        TopAdDataManager manager = getYkAdDataManager();
        // Without an ad player there is no data manager and nothing is requested.
        if (null != manager) {
            manager.requestPauseAd(pauseAdParams, callback);
        }
    }

    private void reportPlayerType(){
        // "3" is written to the CDN field only when statistics are not skipped.
        if (!VpmLogManager.getInstance().isSkippingStatistics()) {
            VpmLogManager.getInstance().updateMediaInfo("isCDN", "3");
        }
        VpmLogManager.getInstance().updateMediaInfo("play_core", AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Core ? "1" : "0");
    }

    private void reportKeyframeZero(){
        // Nothing is reported without a request.
        if(playbackInfo != null){
            String id = playbackInfo.getFiledId();
            int definition = playbackInfo.getDefinition();

            // The report also records whether an ad is playing and the player type.
            UtUploadManager.getInstance().upload2("ts_keyframe_0", "id", id, "isAd", "" + isAdPlaying(), "definition", "" + definition,
                    "playUrl", currentUrl, "mediaType", getMediaPlayerType() == null ? "" : getMediaPlayerType().getName());
        }
    }

    public void initSdkUtParam() {
        try {
            // Failures, including a null request, are only logged.
            AppContext appContext = AliPlayerUtSdkHelper.getInstance().getAppContext();

            if (null != appContext) {
                // A new session id is made on every call.
                appContext.setSessionId(Platform.createSessionId(context));
                appContext.setVid(playbackInfo.getFiledId());
            }
        } catch (Exception e) {
            YLog.w("AdDnaVideoView", "initSDKUtParam: ", e);
        }
    }
}
