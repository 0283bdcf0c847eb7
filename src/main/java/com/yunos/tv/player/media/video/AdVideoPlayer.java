/*
 * Plays pre-roll and mid-roll ads on the main player's SurfaceView and reports their progress to
 * TopAdDataManager and the logging managers. Ad lists are requested through TopAdDataManager and
 * come back as TopAdInfo. prepareAd, setAdInfo and mergeAdUrlList then merge the ad URLs into one
 * playable URL with AliPlayerMergeUrl, or take the ready rsAll URL, and mergeCallback passes it to
 * an AdDnaVideoImpl. Player events (prepared, first frame, completion, error, key clicks) are
 * relayed to every registered IVideoAdPlayerCallback, and the caller starts playback with playAd.
 * One AdHandler runs load results, a 500 ms remaining-time countdown and a 500 ms reporting tick.
 * adState gates late results: once it is FINISHED, STOPPED or CONTENT, isFinished makes request,
 * merge and success paths return early, while adSites selects pre-roll or mid-roll reporting
 * everywhere.
 */
package com.yunos.tv.player.media.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.mergeurl.AliPlayerMergeUrl;
import com.youku.aliplayer.mergeurl.model.MergedUrl;
import com.youku.aliplayercore.AliPlayerType;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.advert.sdk.log.Logger;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.network.NetworkManager;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.R;
import com.yunos.tv.player.ad.AdState;
import com.yunos.tv.player.ad.IVideoAdPlayer;
import com.yunos.tv.player.ad.IVideoAdPlayerCallback;
import com.yunos.tv.player.data.AdPlayNotifyState;
import com.yunos.tv.player.data.AdPlaybackInfo;
import com.yunos.tv.player.data.IAdPlaybackInfo;
import com.yunos.tv.player.data.IGetYkInfoCallback;
import com.yunos.tv.player.data.IMediaMTopInfo;
import com.yunos.tv.player.data.IPlaybackInfo;
import com.yunos.tv.player.data.MediaType;
import com.yunos.tv.player.data.YkAdPlayInfo;
import com.yunos.tv.player.data.TopAdDataManager;
import com.yunos.tv.player.data.VideoProgress;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.error.ErrorType;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.error.MediaErrorFactory;
import com.yunos.tv.player.media.IBaseAdVideo;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.media.view.VideoView;
import com.yunos.tv.player.top.PlaybackInfo;
import com.yunos.tv.player.top.TopAdInfo;
import com.yunos.tv.player.ut.UtTracker;
import com.yunos.tv.player.ut.UtUploadManager;
import com.yunos.tv.player.ut.vpm.VpmLogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdVideoPlayer implements IVideoAdPlayer {

    /**
     * Handler message codes. The public ones can be posted or cancelled by callers through
     * sendMidAdPlayMessage and removeMidAdPlayMessage. The values 4097 to 4103 must stay distinct,
     * because one switch in handleAdMessage dispatches all of them.
     */
    private static final int MSG_PLAY_AD_SUCCESS = 4097;
    public static final int MSG_PLAY_AD_FAIL = 4098;
    private static final String TAG = AdVideoPlayer.class.getSimpleName();
    public static final int MSG_PLAY_AD_COUNTDOWN = 4099;
    private static final int MSG_UPDATE_AD_TBS_TIME = 4100;
    public static final int MSG_PLAY_MID_AD_SUCCESS = 4101;
    public static final int MSG_PLAY_MID_AD_FAIL = 4102;
    public static final int MSG_PLAY_MID_AD_TIP = 4103;

    /**
     * Filled from TopAdDataManager.getInstance() in the constructor when still null. Most methods
     * guard it for null, but the request and success paths call it directly.
     */
    protected TopAdDataManager adDataManager;
    /**
     * Slot of the ad being handled. loadYkAdList sets PROGRAM_PRE and loadMidAdList sets
     * PROGRAM_MID. Until either runs it is null, so every pre/mid comparison fails and no
     * slot-specific report is sent.
     */
    private AdSites adSites;
    private Context context;
    private SurfaceView surfaceView;
    private IBaseAdVideo adVideo;
    /**
     * Lifecycle state read by isFinished, isInPlaybackState and isPause. onAdEnded ends with
     * CONTENT, because releasePlayer overwrites the FINISHED it sets first.
     */
    private AdState adState = AdState.IDLE;
    private AdHandler handler ;
    /**
     * Only set through setAdStartTime; sent as a decimal string in the pre-roll end reports.
     */
    private long adStartTime;
    /**
     * Wall-clock milliseconds of the last load result, start or pre-roll end event. End reports
     * send the difference to the current time.
     */
    private long lastUpdateTime = 0;
    /**
     * Last remaining time pushed to onAdRemainTimeListener, already clamped to zero or more; reset
     * to 0 by releasePlayer and stopAd.
     */
    private int adRemainTime;
    private AdPlaybackInfo adPlaybackInfo;
    /**
     * The five mid-roll fields are only forwarded to mid-roll reporting in tbsStart, tbsEnd and
     * reportAdEnd. midAdCount is set only by setMidAdCount.
     */
    private int midAdCount;
    private int midAdPoints;
    private int midAdStart;
    private int midAdEnd;
    private int midAdDuration;
    /**
     * Per-ad playback record. reportAdEnd reads its notify state (START, END, CLOSE or ERROR), and
     * getProgress updates its cumulative and monitored playing times.
     */
    private YkAdPlayInfo ykAdPlayInfo = null;
    /**
     * Set by prepareAd and cleared on end or failure. tbsEnd sends its failure report only while
     * this is true, so an ad that never reached prepare is not reported as ended.
     */
    private boolean adStarted;
    /**
     * Empty until a merge succeeds; cleared when a new pre-roll load starts and whenever ad info
     * fails.
     */
    private String mergedUrl = "";
    private TopAdInfo topAdInfo ;
    /**
     * Defaults to true. mergeAdUrlList uses the ready rsAll URL instead of the merge service only
     * when this is false and the AliPlayer type is AliPlayerType_Android.
     */
    private boolean remoteMergeLocal = true;
    /**
     * Callbacks are notified in insertion order. addVideoAdPlayerCallback keeps out duplicates,
     * and every notification loop skips null entries.
     */
    private List<IVideoAdPlayerCallback> callbackList;
    private AliPlayerMergeUrl aliPlayerMergeUrl;
    private IBaseVideo.OnAdRemainTimeListener onAdRemainTimeListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IBaseVideo.OnFirstFrameListener onFirstFrameListener;
    /**
     * Passed to updateAdIndex on each getProgress call so it can hear about ad index changes;
     * stopAd clears it.
     */
    private IMediaAdPlayer.OnAdChangeListener adChangeListener = null;
    /**
     * Receives merge results from AliPlayerMergeUrl. onMergeFailed and mergeAdUrlList also call it
     * directly when an rsAll URL stands in for a merge, so both routes share the same reporting.
     */
    private AliPlayerMergeUrl.Callback mergeCallback = new AliPlayerMergeUrl.Callback() {
        @Override
        public void onMergeOk(MergedUrl mergedUrl) {
            YLog.d(TAG, "onMergeOk: mergedUrl=" + mergedUrl);
            try {
                VpmLogManager.getInstance().onMergeUrlEnd(adSites);
                // Only a non-null result with a non-empty URL counts as success. Anything else
                // takes the failure branch below, even though the merge service reported OK.
                if ((mergedUrl != null) && (!TextUtils.isEmpty(mergedUrl.getUrl()))) {
                    if (null != adDataManager) {
                        // On success, reports code 41 for the slot, records the slot's ad count as
                        // the last ad index, and commits the slot's log event with "1" (pre-roll
                        // uses createMidRollLog and mid-roll uses createPauseLog, as written).
                        adDataManager.onCurrentAdClick(41, adSites, -1);
                        if ((adSites == AdSites.PROGRAM_PRE)) {
                            adDataManager.setLastAdIndex(adDataManager.getPreAdCount());
                            adDataManager.commitAdEvent(adDataManager.createMidRollLog("1"));
                        } else if (adSites == AdSites.PROGRAM_MID) {
                            adDataManager.setLastAdIndex(adDataManager.getMidAdCount());
                            adDataManager.commitAdEvent(adDataManager.createPauseLog("1"));
                        }
                    }
                    // The isCDN value is written only if none has been reported yet. onPrepared
                    // applies the same guard with a different value.
                    if (!VpmLogManager.getInstance().isCdnReported()) {
                        VpmLogManager.getInstance().putValue("isCDN", "4");
                    }
                    // Checked after the reports so a merge that lands after the ad ended or was
                    // stopped is still logged, but is never loaded into a released player.
                    if (isFinished()) {
                        YLog.d(TAG, "onMergeOk: ad isFinished, return.");
                        return;
                    }
                    // Stored before setVideoInfo, so getMergedUrl returns the URL even if loading
                    // it throws below.
                    AdVideoPlayer.this.mergedUrl = mergedUrl.getUrl();
                    VpmLogManager.getInstance().setAdPrepareStart(true);
                    adVideo.setVideoInfo(mergedUrl);
                } else {
                    YLog.d(TAG, "onMergeOk: mergedUrl is null.");
                    if(null != adDataManager){
                        adDataManager.onCurrentAdClick(42, adSites, -1);
                        if(adSites == AdSites.PROGRAM_PRE){
                            adDataManager.commitAdEvent(adDataManager.createMidRollLog("0"));
                        }else if(adSites == AdSites.PROGRAM_MID){
                            adDataManager.commitAdEvent(adDataManager.createPauseLog("0"));
                        }
                    }
                    // Status "6" marks the merge failure. onAdInfoFailed gets isSuccess true so it
                    // does not overwrite the status with "3".
                    reportAdStatus("6");
                    onAdInfoFailed(true, "onMergeOk mergeurl=null.mergedUrl=" + mergedUrl);
                }
            } catch (Exception e) {
                // Any exception during reporting or loading ends the ad the same way an empty
                // merge result does.
                YLog.w(TAG, "onMergeOk: mergeUrl exception ", e);
                reportAdStatus("6");
                onAdInfoFailed(true, "onMergeOk exception.mergedUrl="+mergedUrl);
            }


        }

        @Override
        public void onMergeFailed(int i, String s) {
            YLog.d(TAG, "onMergeFailed: " + s);
            if (null != topAdInfo) {
                String rsAll = topAdInfo.getRsAll();
                if (OTTPlayer.isDebug()) {
                    YLog.d(TAG, "mergeListUrl rsAll=" + rsAll);
                }
                if (!TextUtils.isEmpty(rsAll)) {
                    MergedUrl mergedUrl = new MergedUrl(rsAll, null, 0);
                    mergeCallback.onMergeOk(mergedUrl);
                    return;
                }
            }
            // getCurrentAdType returns adSites, so this closes the merge timing opened by
            // onMergeUrlStart for the same slot.
            VpmLogManager.getInstance().onMergeUrlEnd(getCurrentAdType());
            if(null != adDataManager){
                adDataManager.onCurrentAdClick(42, adSites, -1);
                if(adSites == AdSites.PROGRAM_PRE){
                    adDataManager.commitAdEvent(adDataManager.createMidRollLog("0"));
                }else if(adSites == AdSites.PROGRAM_MID){
                    adDataManager.commitAdEvent(adDataManager.createPauseLog("0"));
                }
            }
            // isSuccess is true here, so onAdInfoFailed skips status "3".
            onAdInfoFailed(true, "onMergeFailed + i=" + i + ",s=" + s);
        }
    };

    /**
     * Builds the ad player around the surface of the given video player. The handler is created
     * with Handler's no-argument constructor, so it binds to the Looper of the constructing
     * thread, and all handler messages run there. If the merge service cannot be created, the
     * error is uploaded and aliPlayerMergeUrl stays null; mergeAdUrlList then routes every ad
     * through onMergeFailed. The data manager is finally reset to pre-roll, index 0.
     */
    public AdVideoPlayer(Context context, IAdVideo videoPlayer) {
        this.context = context;
        this.surfaceView = videoPlayer.getSurfaceView();
        handler = new AdHandler(this);
        callbackList = new ArrayList<IVideoAdPlayerCallback>();
        ykAdPlayInfo = new YkAdPlayInfo();
        adVideo = new AdDnaVideoImpl(context, videoPlayer, true);

        try {
            // AliPlayerException uploads its own error and sub-error codes. Any other Throwable
            // uploads the fixed DNA_MERGE_URL_ERR_90000103 code with sub-code "-1".
            aliPlayerMergeUrl = AliPlayerFactory.createAliPlayerMergeUrl(
                    OTTPlayer.getAppContext(), mergeCallback);
        } catch (AliPlayerException e) {
            UtUploadManager.getInstance().uploadError("DNA_MERGE_URL_ERROR", e.getErrorCode()+"", e.getSubErrorCode()+"", e.getErrorInfo());
        } catch (Throwable throwable) {
            Log.e(TAG, "createAliPlayerMergeUrl error", throwable);
            ErrorCodes errorCode = ErrorCodes.DNA_MERGE_URL_ERR_90000103;
            UtUploadManager.getInstance().uploadError("DNA_MERGE_URL_ERROR", errorCode.getCode()+"", "-1" , errorCode.getMessage());
        }
        if (adDataManager == null) {
            adDataManager = TopAdDataManager.getInstance();
        }
        adDataManager.setCurrentSite(AdSites.PROGRAM_PRE);
        adDataManager.setCurrentAdIndex(0);
    }

    /**
     * Forwards mid-roll play progress only while the mid-roll slot is active. Events for other
     * slots are dropped silently.
     */
    public void onMidAdEvent(int pointTime, int start, int end, int duration, int count) {
        if (null != adDataManager && adSites == AdSites.PROGRAM_MID) {
            adDataManager.onMidAdPlay(start, end, duration, count, adDataManager.isAdPlaying());
            UtTracker.getInstance().onAdPlay(AdSites.PROGRAM_MID);
        }
    }

    /**
     * Forwards the mid-roll end to onMidAdEndBasic with the current isAdPlaying flag, only for the
     * mid-roll slot.
     */
    public void onMidAdEndEvent(int adCount, int pointTime, int start, int end, int midDuration, int jumpTime, boolean jumpPlay) {
        if (null != adDataManager && adSites == AdSites.PROGRAM_MID) {
            adDataManager.onMidAdEndBasic(pointTime, start, end, midDuration, adDataManager.isAdPlaying(), jumpTime);
            UtTracker.getInstance().onAdEnd(AdSites.PROGRAM_MID);
        }
    }

    /**
     * Pre-roll progress counterpart of onMidAdEvent, ignored outside the pre-roll slot.
     */
    public void onPreAdProgressEvent(int progress) {
        if (null != adDataManager && adSites == AdSites.PROGRAM_PRE) {
            adDataManager.onPreAdPlay(progress);
            UtTracker.getInstance().onAdPlay(AdSites.PROGRAM_PRE);
        }
    }

    /**
     * Reports the pre-roll end only for the pre-roll slot, but refreshes lastUpdateTime in every
     * case, so later elapsed-time reports count from here.
     */
    public void onPreAdEndEvent(int totalTime, String errorMsg, String failType, boolean jumpPlay, String duration) {
        if (null != adDataManager) {
            if (adSites == AdSites.PROGRAM_PRE) {
                adDataManager.onPreAdEndDetailed(totalTime, errorMsg, failType, jumpPlay, duration);
                UtTracker.getInstance().onAdEnd(AdSites.PROGRAM_PRE);
            } else {
                YLog.d(TAG, "onPreAdEndEvent currentAdType is not PROGRAM_PRE ");
            }
        } else {
            YLog.d(TAG, "onPreAdEndEvent mTopAdDataManager is null ");
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public AdSites getCurrentAdType() {
        return adSites;
    }

    public TopAdDataManager getAdDataManager() {
        return adDataManager;
    }

    public String getMergedUrl() {
        return mergedUrl;
    }

    public IBaseVideo getAdVideo() {
        return adVideo;
    }

    /**
     * Called by prepareAd for each ad to be shown. It installs fresh listeners on adVideo,
     * replacing earlier ones, and tags the surface as showing an ad; releasePlayer removes that
     * tag.
     */
    private void initVideoView() {
        if (null == adVideo) {
            YLog.w(TAG, "initVideoView mAdVideoImpl is null");
            return;
        }
        surfaceView.setTag(R.integer.video_view_ad_tag_type, true);
        onFirstFrameListener = new IBaseVideo.OnFirstFrameListener() {
            @Override
            public void onFirstFrame() {
                onAdFirstFrame();
            }
        };
        adVideo.setOnFirstFrameListener(onFirstFrameListener);
        // Marks the notify state END before onAdEnded, so reportAdEnd sends the completed-ad
        // report (code 1) rather than the skip report. A final remaining time of 0 is pushed to
        // the listener.
        onCompletionListener = new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(Object object) {
                if (ykAdPlayInfo != null) {
                    ykAdPlayInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_END);
                }
                stopCountdown();
                if (null != onAdRemainTimeListener) {
                    onAdRemainTimeListener.onAdRemainTime(0);
                }
                onAdEnded();
            }
        };
        adVideo.setOnCompletionListener(onCompletionListener);

        // Only moves to PREPARED and notifies callbacks. Playback starts when a caller answers
        // onAdPrepared with playAd.
        onPreparedListener = new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(Object obj) {
                VpmLogManager.getInstance().setAdPrepareEnd(true);
                if (!VpmLogManager.getInstance().isCdnReported()) {
                    VpmLogManager.getInstance().putValue("isCDN", "3");
                }
                adState = AdState.PREPARED;
                if (!isCallbackListEmpty(callbackList)) {
                    for (IVideoAdPlayerCallback callback : callbackList) {
                        if (null != callback) {
                            callback.onAdPrepared(obj);
                        }
                    }
                } else {
                    YLog.w(TAG, "onPrepared callback list is null");
                }
            }
        };
        adVideo.setOnPreparedListener(onPreparedListener);

        // With a non-null error this always returns true and leads to one MSG_PLAY_AD_FAIL. When
        // the network is up, the player error is stored and the message posted here; when it is
        // down, checkNetworkAvailable stores a network error and posts the message itself. A null
        // error returns false and posts nothing.
        onErrorListener = new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaError mediaError) {
                boolean handled = false;
                VpmLogManager.getInstance().setAdPrepareEnd(true);
                if (null != mediaError) {
                    if (checkNetworkAvailable()) {
                        if (topAdInfo != null) {
                            topAdInfo.setMediaError(mediaError);
                        }
                        handler.sendEmptyMessage(MSG_PLAY_AD_FAIL);
                    }
                    handled = true;
                }
                return handled;
            }
        };
        adVideo.setOnErrorListener(onErrorListener);

        // Key presses reach this listener as the KeyEvent stored on the view under
        // VideoView.TAG_KEY_EVENT. Center, Enter, Space and Right go to the callbacks as ad
        // clicks. Down skips the ad only when isCanSkipAd allows it. Other keys do nothing.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = null;
                if (v != null) {
                    tag = v.getTag(VideoView.TAG_KEY_EVENT);
                }
                if (v != null && tag != null) {
                    KeyEvent keyEvent = null;
                    if (tag instanceof KeyEvent) {
                        keyEvent = (KeyEvent) tag;
                    }
                    if (keyEvent != null) {
                        int keyCode = Integer.valueOf(keyEvent.getKeyCode());
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_SPACE:
                            case KeyEvent.KEYCODE_DPAD_RIGHT:
                                onAdClicked(v, keyEvent);
                                break;
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                // isCanSkipAd runs getProgress, which also updates play times, so
                                // this logging call and the check below each run it once.
                                YLog.d(TAG, "isCanSkipAd=" + isCanSkipAd());
                                if (isCanSkipAd()) {
                                    if (ykAdPlayInfo != null) {
                                        // The CLOSE state makes reportAdEnd send the skip report
                                        // (code 8 and status "8") instead of the completion
                                        // report.
                                        ykAdPlayInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_CLOSE);
                                    }
                                    onAdEnded();
                                }
                                return;
                        }
                    }
                }

            }
        });
    }

    /**
     * Only a TopAdInfo is accepted; any other type, or null, leaves the current info unchanged.
     */
    public void setTopAdInfo(IMediaMTopInfo topAdInfo) {
        if (topAdInfo instanceof TopAdInfo) {
            this.topAdInfo = (TopAdInfo) topAdInfo;
        }
    }

    /**
     * Sets the state back to PREPARED and ORs every callback's result, so one consuming callback
     * makes the result true. The key listener ignores the returned value.
     */
    private boolean onAdClicked(View v, KeyEvent keyEvent) {
        YLog.d(TAG, "onAdClicked");
        adState = AdState.PREPARED;
        boolean handle = false;
        if (!isCallbackListEmpty(callbackList)) {
            for (IVideoAdPlayerCallback callback : callbackList) {
                if (null != callback) {
                    handle |= callback.onAdClicked(v, keyEvent);
                }
            }
        } else {
            YLog.w(TAG, "onAdClicked callback list is null");
        }
        return handle;
    }

    /**
     * Stops the reporting tick before anything else, so the restart at the end leaves a single
     * tick loop. The countdown and onAdStart callbacks run only when the player is in playback
     * state, while the slot, the ad index, the START notify state and the per-ad reset happen
     * regardless.
     */
    private void onAdStart() {
        YLog.d(TAG, "onAdStart called");
        stopTbsTimer();
        if (null != adVideo) {
            adState = AdState.PLAYING;
            if (adVideo.isInPlaybackState()) {
                startCountdown();
                lastUpdateTime = System.currentTimeMillis();
                if (!isCallbackListEmpty(callbackList)) {
                    for (IVideoAdPlayerCallback callback : callbackList) {
                        if (null != callback) {
                            callback.onAdStart();
                        }
                    }
                } else {
                    YLog.w(TAG, "onAdStart callback list is null");
                }
            } else {
                YLog.d(TAG, "onAdStart called not inPlaybackState");
            }

            if (null != (adDataManager)) {
                adDataManager.setCurrentSite(adSites);
                adDataManager.setCurrentAdIndex(0);

                if (ykAdPlayInfo != null) {
                    ykAdPlayInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_START);
                }
            }
            resetAdPlayInfo();
            startTbsTimer();
        }
    }

    /**
     * Sends the slot's start report. For pre-roll it passes the monitored playing time (-1 without
     * play info) and writes an ad_type label that depends on whether the current ad can be
     * skipped, or a separate label when there are no pre-roll ads. For mid-roll the arguments are
     * forwarded as they are. Exceptions are logged and swallowed, so reporting never stops
     * playback.
     */
    private void tbsStart(final int adIndex, final int adDuration, final int adTotalDuration, final int preAdJumpPlayTime) {
        try {
            if (null != adDataManager) {
                if (adSites == AdSites.PROGRAM_PRE) {
                    if (adDataManager.getPreAdCount() > 0) {
                        int currentTime = ykAdPlayInfo == null ? -1 : ykAdPlayInfo.getYoukuMonitorAdPlayingTime();
                        adDataManager.onPreAdPlay(currentTime);
                        VpmLogManager.getInstance().putValue("ad_type", adDataManager.canSkipCurrentAd() ? "trueView" : "视频");
                    } else {
                        VpmLogManager.getInstance().putValue("ad_type", "无广告");
                    }
                } else if (adSites == AdSites.PROGRAM_MID) {
                    if (adDataManager.getMidAdCount() > 0) {
                        adDataManager.onMidAdPlay(adIndex, adDuration, adTotalDuration,
                                preAdJumpPlayTime, adDataManager.isAdPlaying());
                    }
                }
            }
        } catch (Exception e) {
            YLog.w(TAG, "tbsStart: ", e);
        }
    }

    /**
     * The state becomes PAUSED even if the player was not playing. The pause, the countdown stop
     * and the callbacks happen only while it is actually playing.
     */
    private void onAdPause() {
        if (null != adVideo) {
            adState = AdState.PAUSED;
            if (adVideo.isPlaying()) {
                adVideo.pause();
                stopCountdown();
                if (!isCallbackListEmpty(callbackList)) {
                    for (IVideoAdPlayerCallback callback : callbackList) {
                        if (null != callback) {
                            callback.onAdPause();
                        }
                    }
                } else {
                    YLog.w(TAG, "onAdPause callback list is empty");
                }
            }
        }
    }

    /**
     * Ends the current ad. FINISHED is set first so late load and merge results are dropped, and
     * releasePlayer then moves the state to CONTENT. reportAdEnd reads ykAdPlayInfo before
     * resetAdPlayInfo resets it. Callers pick the report by setting the notify state beforehand:
     * END for completion, CLOSE for a skip, ERROR for failure.
     */
    private void onAdEnded() {
        if (null != adVideo) {
            adState = AdState.FINISHED;

            stopCountdown();
            releasePlayer();
            if (!isCallbackListEmpty(callbackList)) {
                for (IVideoAdPlayerCallback callback : callbackList) {
                    if (null != callback) {
                        callback.onAdEnded();
                    }
                }
            } else {
                YLog.w(TAG, "onAdEnded callback list is empty");
            }
            stopTbsTimer();
            if (null != adDataManager) {
                // Position "0" overwrites any failure status set earlier through reportAdStatus.
                adDataManager.setAdPosition("0");
            }
            reportAdEnd();
            resetAdPlayInfo();
            adStarted = false;
        }
    }

    /**
     * Callbacks fire only if the player is already playing at the first frame, but the per-ad
     * timing is reset either way, so play time counts from the first rendered frame.
     */
    private void onAdFirstFrame() {
        if (null != adVideo) {
            if (adVideo.isPlaying()) {
                if (!isCallbackListEmpty(callbackList)) {
                    for (IVideoAdPlayerCallback callback : callbackList) {
                        if (null != callback) {
                            callback.onAdFirstFrame();
                        }
                    }
                } else {
                    YLog.w(TAG, "onAdFirstFrame callback list is empty");
                }
            }
            resetAdPlayInfo();
        }
    }

    /**
     * Also puts the data manager's ad index back to 0, matching the fresh play info.
     */
    private void resetAdPlayInfo() {
        if (ykAdPlayInfo != null) {
            ykAdPlayInfo.resetYkAdPlayInfo();
        }
        if (adDataManager != null) {
            adDataManager.setCurrentAdIndex(0);
        }
    }

    /**
     * Treats a null list the same as an empty one.
     */
    private boolean isCallbackListEmpty(List callbackList) {
        if (null == callbackList || callbackList.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when there is no network, and in that case also stores a network error on
     * topAdInfo, sets status "7" and posts MSG_PLAY_AD_FAIL. Callers must not post a second
     * failure for the same case.
     */
    private boolean checkNetworkAvailable() {
        boolean networkAvailable = true;
        if (!NetworkManager.isNetworkAvailable(context)) {
            YLog.w(TAG,
                    "taoTvVideoPlay network error! NetworkManager.isNetworkAvailable() is false!");
            if (topAdInfo != null) {
                topAdInfo.setMediaError(MediaErrorFactory.createErrorWithExtra(
                        MediaType.FROM_YOUKU, ErrorType.NETWORK_ERROR, ErrorCodes.NETWORK_UNAVAILABLE, 0));
            }
            reportAdStatus("7");
            networkAvailable = false;
            handler.sendEmptyMessage(MSG_PLAY_AD_FAIL);
        }
        return networkAvailable;
    }

    /**
     * Null callbacks can be added; the notification loops skip them. A callback that is already
     * registered is logged and not added twice.
     */
    @Override
    public void addVideoAdPlayerCallback(IVideoAdPlayerCallback callback) {
        if (null == callbackList) {
            YLog.w(TAG, "addVideoAdPlayerCallback mCallbackList is null");
            return;
        }
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        } else {
            YLog.w(TAG, "addVideoAdPlayerCallback callback is exist");
        }
    }

    /**
     * An AdPlaybackInfo chooses one of three paths. Embedded ad JSON is parsed into a new
     * TopAdInfo and handled as a load success. A direct ad URL goes to startDnaPlayback with the
     * stored definition and position. With neither, no playback starts. Other IPlaybackInfo types
     * are only logged.
     */
    @Override
    public void loadAd(IPlaybackInfo playbackInfo) throws Exception {
        if (playbackInfo instanceof AdPlaybackInfo) {
            adPlaybackInfo = (AdPlaybackInfo) playbackInfo;
            if (adPlaybackInfo.hasAdPlayInfo()) {
                topAdInfo = new TopAdInfo();
                topAdInfo.parseFromJson(adPlaybackInfo.getAdPlayInfo());
                handler.sendEmptyMessage(MSG_PLAY_AD_SUCCESS);
            } else if (adPlaybackInfo.hasAdVideoUrl()) {
                int position = adPlaybackInfo.getADPosition();
                int definition = adPlaybackInfo.getADDefinition();
                startDnaPlayback(Uri.parse(adPlaybackInfo.getAdVideoUrl()).toString(), getPlayerType(), definition, position);
            } else {
                adPlaybackInfo.getAdFiledId();
            }
        }else{
            YLog.d(TAG, "loadAd playbackInfo is invalidate");
        }
    }

    /**
     * Runs only when adVideo exists and the network is up; a failed network check has already
     * posted the failure message. Both branches load the video info the same way, and only the
     * non-DNA player type seeks, and only for a positive position. Exceptions are printed and do
     * not end the ad.
     */
    private void startDnaPlayback(String adUris, MediaPlayer.Type type, int definition, int position) {
        if ((null != adVideo) && checkNetworkAvailable()) {
            try{
                AdDnaVideoImpl.DnaVideo dnaVideo = new AdDnaVideoImpl.DnaVideo("");
                if (adVideo.getMediaPlayerType() == MediaPlayer.Type.DNA_PLAYER) {
                    VpmLogManager.getInstance().setAdPrepareStart(true);
                    adVideo.setVideoInfo(dnaVideo.toString());
                } else {
                    YLog.d(TAG, "uri=" + adUris + " definition=" + definition + " position=" + position);
                    VpmLogManager.getInstance().setAdPrepareStart(true);
                    adVideo.setVideoInfo(dnaVideo.toString());
                    if (position > 0) {
                        adVideo.seekTo(position);
                        YLog.i(TAG, "taoTvVideoPlay seek to:" + position);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            YLog.w(TAG, "taoTvVideoPlay mVideoView is null or network can not use");
        }
    }

    /**
     * Starts a pre-roll request. It stops the countdown, clears the previous merged URL and
     * selects the pre-roll slot before the request, and reads remoteMergeLocal from a
     * PlaybackInfo. If rebuilding adPlaybackInfo from the info's string form throws, the previous
     * value is kept. buildAdRequestParams returns null for infos that are not IAdPlaybackInfo.
     */
    @Override
    public void loadYkAdList(final IPlaybackInfo playbackInfo, String url) {
        stopCountdown();
        mergedUrl = "";
        adSites = AdSites.PROGRAM_PRE;
        if(playbackInfo instanceof PlaybackInfo){
            this.remoteMergeLocal = ((PlaybackInfo)playbackInfo).getRemoteSystemPlayerMergeLocal();
        }
        TopAdDataManager.getInstance().setCurrentSite(adSites);
        try {
            adPlaybackInfo = new AdPlaybackInfo(playbackInfo.toString());
        } catch (Exception e) {
            Logger.d(TAG, Log.getStackTraceString(e));
        }
        VpmLogManager.getInstance().setAdRequestStart(true);

        IGetYkInfoCallback callback = new IGetYkInfoCallback() {
            @Override
            public void onGetInfoResult(boolean isSuccess, Object result) {
                try {
                    VpmLogManager.getInstance().setAdRequestEnd(true);
                    stopCountdown();
                    if (isFinished()) {
                        YLog.d(TAG, "onGetInfoResult: ad isFinished, return.");
                        return;
                    }
                    adSites = AdSites.PROGRAM_PRE;
                    TopAdDataManager.getInstance().setCurrentSite(adSites);
                    if (null != adDataManager) {
                        adDataManager.setCurrentSite(AdSites.PROGRAM_PRE);
                    }
                    // Sends the pre-roll start report. The index and duration arguments are only
                    // used for mid-roll.
                    tbsStart(-1, 0, 0, 0);
                    if (null != result) {
                        // topAdInfo is replaced only for a non-null result. Playback needs both
                        // isSuccess and non-empty ad data; anything else ends the ad through
                        // onAdInfoFailed.
                        topAdInfo = new TopAdInfo(adDataManager.getPreAdWrapper());
                    }
                    if (isSuccess && !topAdInfo.isDataEmpty()) {
                        handler.sendEmptyMessage(MSG_PLAY_AD_SUCCESS);
                    } else {
                        onAdInfoFailed(isSuccess, result);
                    }
                } catch (Exception e) {
                    YLog.w(TAG, "loadYkAdList caused exception, e=" + e.toString());
                    onAdInfoFailed(isSuccess, e);
                }
            }
        };
        String params = buildAdRequestParams(
                playbackInfo, AdSites.PROGRAM_PRE);
        adDataManager.requestPreRollAd(params, callback);
    }

    /**
     * Requests mid-roll ads but does not play them. The result only reaches callbacks through
     * onAdLoaded with jumpTime, and playback begins when MSG_PLAY_MID_AD_SUCCESS is handled, for
     * example after sendMidAdPlayMessage posts it. mergedUrl is not cleared here, unlike
     * loadYkAdList.
     */
    public void loadMidAdList(final IPlaybackInfo playbackInfo, final int jumpTime, int adDuration, int remainDuration, int totalDuration) {
        adSites = AdSites.PROGRAM_MID;
        if(playbackInfo instanceof PlaybackInfo){
            this.remoteMergeLocal = ((PlaybackInfo)playbackInfo).getRemoteSystemPlayerMergeLocal();
        }
        TopAdDataManager.getInstance().setCurrentSite(adSites);
        stopCountdown();
        try {
            adPlaybackInfo = new AdPlaybackInfo(playbackInfo.toString());
        } catch (Exception e) {
            Logger.d(TAG, Log.getStackTraceString(e));
        }
        YLog.d(TAG, "InsertAd loadMidYkAdList points =" + jumpTime);

        // The arguments are stored in a crossed order: adDuration goes to midAdStart,
        // remainDuration to midAdDuration and totalDuration to midAdEnd. The mid-roll reports read
        // them in that order.
        midAdPoints = jumpTime;
        midAdStart = adDuration;
        midAdDuration = remainDuration;
        midAdEnd = totalDuration;

        IGetYkInfoCallback callback = new IGetYkInfoCallback() {
            @Override
            public void onGetInfoResult(boolean isSuccess, Object result) {
                try {
                    YLog.d(TAG, "InsertAd loadMidYkAdList onGetInfoResult");
                    stopCountdown();
                    if (isFinished()) {
                        YLog.d(TAG, "InsertAd onGetInfoResult: ad isFinished, return.");
                        return;
                    }
                    // Reselects the mid-roll slot, since a pre-roll load may have changed adSites
                    // while this request was pending.
                    adSites = AdSites.PROGRAM_MID;
                    TopAdDataManager.getInstance().setCurrentSite(adSites);
                    if(null != adDataManager){
                        adDataManager.setCurrentSite(AdSites.PROGRAM_MID);
                    }
                    if (null != result) {
                        topAdInfo = new TopAdInfo(adDataManager.getMidAdWrapper());
                    }

                    if (!isCallbackListEmpty(callbackList)) {
                        for (IVideoAdPlayerCallback callback : callbackList) {
                            if (null != callback) {
                                callback.onAdLoaded(isSuccess, jumpTime, topAdInfo, AdSites.PROGRAM_MID);
                            }
                        }
                    }
                } catch (Exception e) {
                    YLog.w(TAG, "InsertAd loadMidYkAdList caused exception, e=" + e.toString());
                }
            }
        };

        String params = buildAdRequestParams(
                playbackInfo, AdSites.PROGRAM_MID);
        adDataManager.requestMidRollAd(params, callback);
    }

    /**
     * Ends the current ad after a load, merge or setup failure. Status "3" is set only when the
     * request itself failed, and the pre-roll slot also writes its no-ad label. The notify state
     * becomes ERROR, so reportAdEnd sends neither the completion nor the skip report. onAdEnded is
     * posted to the handler rather than called, so it runs later on the handler's thread, after
     * the current callback returns.
     */
    private void onAdInfoFailed(boolean isSuccess, Object result) {
        YLog.d(TAG, "getAdInfoFailedSkipAd skip ad playing. isSuccess="+isSuccess+",msg="+result);
        if(!isSuccess){
            reportAdStatus("3");
        }
        if(adSites == AdSites.PROGRAM_PRE){
            VpmLogManager.getInstance().putValue("ad_type", "无广告");
        }
        mergedUrl = "";
        if (null != handler) {
            if (null != adDataManager) {
                ykAdPlayInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_ERROR);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onAdEnded();
                }
            });
        }
    }

    /**
     * Cancels pending mid-roll messages and the countdown only. It does not stop the player or
     * change adState.
     */
    public void closeAd() {
        removeMidAdPlayMessage(MSG_PLAY_MID_AD_TIP);
        removeMidAdPlayMessage(MSG_PLAY_MID_AD_SUCCESS);
        removeMidAdPlayMessage(MSG_PLAY_MID_AD_FAIL);
        stopCountdown();
    }

    /**
     * Removes every queued message with this code, including delayed ones.
     */
    public void removeMidAdPlayMessage(int what) {
        if (null != handler) {
            Logger.d(TAG, " InsertAd removeMidAdPlayMessage() called with: msg = [" + what + "]");
            handler.removeMessages(what);
        }
    }

    /**
     * Delay is in milliseconds. Without a handler the message is dropped and an error is logged.
     */
    public void sendMidAdPlayMessage(int what, int time) {
        if (null != handler) {
            Logger.d(TAG, " InsertAd sendMidAdPlayMessage() called with: msg = [" + what + "], delay = [" + time + "]");
            handler.sendEmptyMessageDelayed(what, time);
        } else {
            Logger.e(TAG, "sendMidAdPlayMessage error handler null");
        }
    }

    /**
     * Returns null for infos that are not IAdPlaybackInfo, and that null is passed on to the ad
     * request.
     */
    private String buildAdRequestParams(final IPlaybackInfo playbackInfo,
            AdSites adSite) {
        if (playbackInfo instanceof IAdPlaybackInfo) {
            return ((IAdPlaybackInfo) playbackInfo).getAdRequestParams(adSite);
        } else {
            return null;
        }
    }

    /**
     * Falls back to DNA_PLAYER when there is no ad video.
     */
    private MediaPlayer.Type getPlayerType() {
        MediaPlayer.Type type = MediaPlayer.Type.DNA_PLAYER;
        if (null != adVideo) {
            type = adVideo.getMediaPlayerType();
        }
        return type;
    }

    /**
     * Runs on the handler's thread for every message the player posts to itself.
     */
    private void handleAdMessage(Message msg) {
        if(null == msg){
            YLog.w(TAG, "message is null.");
            return;
        }
        YLog.d(TAG, "message.what=" + msg.what);
        switch (msg.what) {
            // A success that arrives after the ad was finished or stopped is dropped. Otherwise
            // prepareAd starts the merge, and the slot is pushed to the data manager afterwards.
            case MSG_PLAY_AD_SUCCESS:
                if (isFinished()) {
                    YLog.d(TAG, "MSG_PLAY_AD_SUCCESS: ad isFinished, return.");
                    return;
                }
                lastUpdateTime = System.currentTimeMillis();
                prepareAd();
                adDataManager.setCurrentSite(adSites);
                break;
            // onAdError notifies callbacks and stops reporting. tbsEnd then sends the failure end
            // report only if an ad had been prepared, and adStarted is cleared so a second failure
            // is not reported again.
            case MSG_PLAY_AD_FAIL:
                lastUpdateTime = System.currentTimeMillis();
                onAdError();
                tbsEnd();
                adStarted = false;
                break;
            // Self-repeating countdown. Each pass sends the remaining time, clamped at 0, to the
            // listener and reposts itself after 500 ms, even without a listener, until
            // stopCountdown removes it.
            case MSG_PLAY_AD_COUNTDOWN:
                if (null != onAdRemainTimeListener) {
                    VideoProgress videoProgress = this.getProgress();
                    if (videoProgress != null) {
                        int oldAdRemainTime = this.adRemainTime;
                        this.adRemainTime = (int) videoProgress.getRemainTime();
                        YLog.d(TAG, "mAdRemainTime = " + this.adRemainTime);
                        if (this.adRemainTime < 0) {
                            this.adRemainTime = 0;
                        }
                        onAdRemainTimeListener.onAdRemainTime(this.adRemainTime);
                    }
                }
                handler.sendEmptyMessageDelayed(MSG_PLAY_AD_COUNTDOWN, 500);
                break;
            // Self-repeating reporting tick. Every 500 ms it reports code 3 with the monitored
            // playing time for the current slot, until stopTbsTimer removes it.
            case MSG_UPDATE_AD_TBS_TIME:
                if(null != adDataManager && null != ykAdPlayInfo){
                    adDataManager.onCurrentAdClick(3, adSites,
                            ykAdPlayInfo.getYoukuMonitorAdPlayingTime());
                }
                if (null != handler) {
                    handler.sendEmptyMessageDelayed(msg.what, 500);
                }
                break;
            // Mid-roll counterpart of MSG_PLAY_AD_SUCCESS. Callbacks hear onInsertAdPlay before
            // the merge starts, and the start report uses the stored mid-roll fields.
            case MSG_PLAY_MID_AD_SUCCESS:
                if (isFinished()) {
                    YLog.d(TAG, "MSG_PLAY_MID_AD_SUCCESS: ad isFinished, return.");
                    return;
                }
                lastUpdateTime = System.currentTimeMillis();
                try {
                    Logger.d(TAG, " InsertAd handleMessage() called with: message = [ MSG_PLAY_MID_AD_SUCCESS ]");
                    if (!isCallbackListEmpty(callbackList)) {
                        for (IVideoAdPlayerCallback callback : callbackList) {
                            if (null != callback) {
                                callback.onInsertAdPlay();
                            }
                        }
                    }
                    prepareAd();
                    adDataManager.setCurrentSite(adSites);
                    tbsStart(midAdPoints, midAdStart, midAdEnd, midAdDuration);
                } catch (Exception e) {
                    Logger.d(TAG, " Exception = " + Log.getStackTraceString(e));
                }
                break;
            // Stores a data error with code 90000101 and notifies callbacks. Unlike
            // MSG_PLAY_AD_FAIL it does not call tbsEnd, so no failure end report is sent.
            case MSG_PLAY_MID_AD_FAIL:
                lastUpdateTime = System.currentTimeMillis();
                if (null != topAdInfo) {
                    topAdInfo.setMediaError(MediaErrorFactory.createErrorFromCodes(
                            MediaType.FROM_YOUKU, ErrorType.DATA_ERROR, 90000101, 0));
                }
                onAdError();
                adStarted = false;
                break;
            // Tells callbacks that a mid-roll ad is about to play and clears adStarted.
            case MSG_PLAY_MID_AD_TIP:
                if (!isCallbackListEmpty(callbackList)) {
                    for (IVideoAdPlayerCallback callback : callbackList) {
                        if (null != callback) {
                            callback.onInsertAdWillPlay();
                        }
                    }
                }
                adStarted = false;
                break;
            default:
                break;
        }
    }

    public YkAdPlayInfo getYkAdPlayInfo() {
        return ykAdPlayInfo;
    }

    /**
     * Passes topAdInfo and its error info to each callback, with null error info when there is no
     * ad info. It also stops the reporting tick and resets per-ad timing.
     */
    private void onAdError() {
        if (!isCallbackListEmpty(callbackList)) {
            for (IVideoAdPlayerCallback callback : callbackList) {
                if (null != callback) {
                    callback.onAdError(topAdInfo, topAdInfo == null ? null : topAdInfo.getErrorInfo());
                }
            }
        } else {
            YLog.w(TAG, "onAdError callback list is null");
        }
        stopTbsTimer();
        resetAdPlayInfo();
    }

    /**
     * Failure end report, sent only for an ad that reached prepareAd. For pre-roll the second
     * argument is the milliseconds since lastUpdateTime, for example "2500" when it was set 2.5 s
     * earlier, and the error message joins the player's error code and message. Mid-roll sends the
     * stored mid fields and midAdCount instead.
     */
    private void tbsEnd() {
        if (adStarted) {
            try {
                if (null != adDataManager && null != ykAdPlayInfo) {
                    ykAdPlayInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_ERROR);
                }
                String errorMsg = null;
                if (null != adVideo) {
                    errorMsg = "code:" + adVideo.getErrorCode() + ",msg:" + adVideo.getErrorMsg();
                }
                if (null != adDataManager) {
                    if (adSites == AdSites.PROGRAM_PRE) {
                        if (adDataManager.getPreAdCount() > 0) {
                            int currentTime = ykAdPlayInfo == null ? -1 : ykAdPlayInfo.getYoukuMonitorAdPlayingTime();
                            adDataManager.onPreAdEndDetailed(currentTime,
                                    "" + (System.currentTimeMillis() - lastUpdateTime),
                                    "" + adStartTime, false, errorMsg);
                            UtTracker.getInstance().onAdEnd(AdSites.PROGRAM_PRE);
                        }
                    } else if (adSites == AdSites.PROGRAM_MID) {
                        if (adDataManager.getMidAdCount() > 0) {
                            adDataManager.onMidAdEndDetailed(midAdPoints, midAdStart, midAdEnd,
                                    midAdDuration, adDataManager.isAdPlaying(), midAdCount, false, errorMsg);
                            UtTracker.getInstance().onAdEnd(AdSites.PROGRAM_MID);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "tbsEnd: ", e);
            }
        }
    }

    /**
     * Removes any queued countdown before posting a new one, so repeated calls never run two loops
     * at once. The first tick runs immediately.
     */
    public void startCountdown() {
        if (null != handler) {
            handler.removeMessages(MSG_PLAY_AD_COUNTDOWN);
            handler.sendEmptyMessage(MSG_PLAY_AD_COUNTDOWN);
        }
    }

    public void stopCountdown() {
        if (null != handler) {
            handler.removeMessages(MSG_PLAY_AD_COUNTDOWN);
        }
    }

    /**
     * adStarted is set before setup so that a failure during merging still produces tbsEnd's
     * report. setAdInfo reads the current topAdInfo.
     */
    protected void prepareAd() {
        adStarted = true;
        initVideoView();
        setAdInfo(topAdInfo);
    }

    /**
     * Stops the countdown even when the player is not actually playing.
     */
    @Override
    public void pauseAd() {
        YLog.d(TAG, "pauseAd() called");
        stopCountdown();
        onAdPause();
    }

    /**
     * Needs non-null, non-empty data of type TopAdInfo. Anything else ends the ad with isSuccess
     * false, which sets status "3". The ad position is only compared with the data's duration and
     * logged (a position of 30 against a duration of 15 logs a change to 0), and it is not applied
     * here.
     */
    @Override
    public void setAdInfo(IMediaMTopInfo topInfo) {
        int duration = 0;
        int dataDuration = 0;
        YLog.d(TAG, "setAdInfo");
        if (topInfo != null && !topInfo.isDataEmpty() && topInfo instanceof TopAdInfo) {
            adState = AdState.PREPARING;
            TopAdInfo topDetailInfo = (TopAdInfo) topInfo;
            if (adPlaybackInfo != null) {
                adPlaybackInfo.getADDefinition();
            }
            if (adPlaybackInfo != null) {
                duration = adPlaybackInfo.getADPosition();
            }
            if (topInfo.getDataResult() != null) {
                dataDuration = topDetailInfo.getDuration();
                if (dataDuration != 0 && duration >= dataDuration) {
                    YLog.w(TAG, "position change from " + duration + " to 0");
                } else {
                    YLog.w(TAG, "position = " + duration);
                }
            }
            mergeAdUrlList();
        } else {
            onAdInfoFailed(false, "setAdInfo info=" + topInfo);
        }
    }

    /**
     * Logs a "-1" slot event, records the ad count for tracking, sets status "4" and opens the
     * merge timing before either merge route. Results always come back through mergeCallback,
     * either from the merge service or from the direct rsAll call.
     */
    private void mergeAdUrlList() {
        YLog.d(TAG, "mergeUriList2Url");
        try {
            if (null != aliPlayerMergeUrl) {
                if (null != adDataManager) {
                    if(adSites == AdSites.PROGRAM_PRE){
                        adDataManager.commitAdEvent(adDataManager.createMidRollLog("-1"));
                    }else if(adSites == AdSites.PROGRAM_MID){
                        adDataManager.commitAdEvent(adDataManager.createPauseLog("-1"));
                    }
                }


                if ((topAdInfo.getAdUrlList() != null)
                        && (topAdInfo.getAdUrlList().size() > 0)) {
                    YLog.d(TAG,
                            "mergeUriList2Url: adCount=" + topAdInfo.getAdUrlList().size());
                    UtTracker.getInstance().adListInfo.adCount = topAdInfo.getAdUrlList().size();
                    UtTracker.getInstance().adListInfo.hasAdList = true;
                } else {
                    YLog.d(TAG, "mergeUriList2Url: adCount=0");
                }
                YLog.d(TAG, "mergeListUrl called");
                reportAdStatus("4");
                VpmLogManager.getInstance().onMergeUrlStart(adSites);

                // The ready rsAll URL is used only for the Android AliPlayer type with remote
                // merging off. Every other case asks the merge service to combine the URL list.
                if (topAdInfo != null
                        && AliPlayerFactory.getAliPlayerType() == AliPlayerType.AliPlayerType_Android
                        && !remoteMergeLocal) {
                    String listUrl = topAdInfo.getRsAll();
                    if (OTTPlayer.isDebug()) {
                        YLog.d(TAG, "mergeListUrl rsAll=" + listUrl);
                    }
                    if (!TextUtils.isEmpty(listUrl)) {
                        MergedUrl mergedUrl = new MergedUrl(listUrl, null, 0);
                        mergeCallback.onMergeOk(mergedUrl);
                    }
                } else {
                    aliPlayerMergeUrl.mergeListUrl(topAdInfo.getAdUrlList());
                }
            } else {
                // Without a merge service, onMergeFailed still tries the rsAll fallback before
                // failing the ad.
                mergeCallback.onMergeFailed(0, "AliPlayerMergeUrl create fail.");
            }
        } catch (Exception e) {
            YLog.w(TAG, "mergeUriList2Url failed: ", e);
            onAdInfoFailed(true, "mergeUriList2Url exception");
        }
    }



    /**
     * Starts the player and the countdown, then runs the start logic only if the player has
     * entered playback state. Otherwise the countdown runs without the onAdStart callbacks.
     */
    @Override
    public void playAd() {
        if (null != adVideo) {
            adVideo.start();
            startCountdown();
            if (adVideo.isInPlaybackState()) {
                onAdStart();
            } else {
                YLog.d(TAG, "onAdStart playAd called not inPlaybackState");
            }
        }
    }

    /**
     * Removes one registered callback; unknown callbacks are ignored.
     */
    @Override
    public void removeCallback(IVideoAdPlayerCallback callback) {
        if (null != callbackList && callbackList.contains(callback)) {
            callbackList.remove(callback);
        }
    }

    /**
     * Restarts the player and the countdown. adState is left as it is.
     */
    @Override
    public void resumeAd() {
        if (null != adVideo) {
            adVideo.start();
            startCountdown();
        }
    }

    /**
     * Stops the ad without going through onAdEnded, so no callbacks fire. The end report is sent
     * only if a media player exists. The listeners are detached before stopPlayback so stopping
     * does not trigger completion handling.
     */
    @Override
    public void stopAd() {
        YLog.d(TAG, "stopAd...");
        stopCountdown();
        resetToIdle();
        adState = AdState.STOPPED;
        if (null != adVideo) {
            if (null != adVideo.getIMediaPlayer()) {
                reportAdEnd();
            }
            surfaceView.setOnClickListener(null);
            adVideo.setOnPreparedListener(null);
            adVideo.setOnCompletionListener(null);
            adVideo.setOnFirstFrameListener(null);
            adVideo.stopPlayback();
        }
        adRemainTime = 0;
        adChangeListener = null;
        resetAdPlayInfo();
    }

    /**
     * These setters feed the stored mid-roll values used by the MSG_PLAY_MID_AD_SUCCESS start
     * report and by the mid-roll end reports.
     */
    public void setMidAdPoints(int points) {
        this.midAdPoints = points;
    }

    public void setMidAdStart(int start) {
        this.midAdStart = start;
    }

    public void setMidAdEnd(int end) {
        this.midAdEnd = end;
    }

    public void setMidAdDuration(int duration) {
        this.midAdDuration = duration;
    }

    public void setMidAdCount(int count) {
        this.midAdCount = count;
    }

    /**
     * Sends the end reports for the current ad. An END notify state sends code 1, and a CLOSE
     * state sends the skip report with the monitored playing time plus status "8". Then the slot's
     * end report goes out if that slot has any ads. Exceptions are logged, so ending an ad never
     * throws from here.
     */
    private void reportAdEnd() {
        try {
            if (null != adDataManager) {
                if (ykAdPlayInfo != null
                        && ykAdPlayInfo.getYkAdPlayNotifyState() == AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_END) {
                    adDataManager.onCurrentAdClick(1, adSites, -1);
                } else if (ykAdPlayInfo != null
                        && ykAdPlayInfo.getYkAdPlayNotifyState() == AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_CLOSE) {
                    adDataManager.onSkipAdClick(8, adSites, ykAdPlayInfo.getYoukuMonitorAdPlayingTime());
                    reportAdStatus("8");
                }
            }
            if (null != adDataManager) {
                if (adSites == AdSites.PROGRAM_PRE) {
                    if (adDataManager.getPreAdCount() > 0) {
                        int currentTime = ykAdPlayInfo == null ? -1 : ykAdPlayInfo.getYoukuMonitorAdPlayingTime();
                        // Pre-roll end: monitored time (-1 without play info), milliseconds since
                        // lastUpdateTime, and adStartTime, all with a false flag.
                        adDataManager.onPreAdEnd(currentTime,
                                "" + (System.currentTimeMillis() - lastUpdateTime),
                                "" + adStartTime, false);
                    }
                } else if (adSites == AdSites.PROGRAM_MID) {
                    if (adDataManager.getMidAdCount() > 0) {
                        adDataManager.onMidAdEnd(midAdPoints, midAdStart, midAdEnd, midAdDuration,
                                adDataManager.isAdPlaying(), midAdCount, false);
                    }
                }
            }
        } catch (Exception e) {
            YLog.w(TAG, "tbsEnd: ", e);
        }
    }

    /**
     * Writes a status code to the data manager's ad position, which onAdEnded later resets to "0".
     */
    private void reportAdStatus(String status) {
        if (null != adDataManager) {
            adDataManager.setAdPosition(status);
        }
    }

    @Override
    public boolean playing() {
        if (null == adVideo) {
            return false;
        }
        return adVideo.isPlaying();
    }

    @Override
    public void onBufferedComplete() {
        if (!isCallbackListEmpty(callbackList)) {
            for (IVideoAdPlayerCallback callback : callbackList) {
                if (null != callback) {
                    callback.onAdBufferedComplete();
                }
            }
        } else {
            YLog.w(TAG, "onBufferedComplete callback list is empty");
        }
    }

    /**
     * Returns cumulative ad progress in milliseconds and updates ykAdPlayInfo and the data
     * manager's ad index as a side effect. Finished ads give (0, 0), and a non-playing player or
     * missing data gives VIDEO_TIME_NOT_READY. The total in seconds is the larger of the player
     * duration and the current ad offset minus 1: a 15000 ms video with offset 31 gives max(15,
     * 30) = 30. Reported play time never decreases.
     */
    @Override
    public VideoProgress getProgress() {
        if (isFinished()) {
            YLog.d(TAG, "getProgress: ad is finished, return.");
            return new VideoProgress(0, 0);
        }
        if ((null == adVideo) || (!adVideo.isPlaying()) || (null == adDataManager) || (null == ykAdPlayInfo)) {
            YLog.d(TAG, "getProgress  return null. ad is not playing");
            return VideoProgress.VIDEO_TIME_NOT_READY;
        }
        int duration = adVideo.getDuration();
        int adDuration = adDataManager.getCurrentAdOffset();
        adDuration = Math.max(duration / 1000, adDuration - 1);
        if (adDuration < 0) {
            YLog.w(TAG, "getProgress  return null. video source duration is zero");
            return VideoProgress.VIDEO_TIME_NOT_READY;
        }

        int currentTimeMils = adVideo.getCurrentPosition(); // ms
        int currentTime = currentTimeMils / 1000;//s
        VideoProgress videoProcess = new VideoProgress();
        // Preset with the previously stored play time, so the early returns below report the last
        // known progress.
        videoProcess.setProgress(ykAdPlayInfo.getmCurrenAdPlayTime() * 1000, adDuration * 1000);

        if (currentTime < 0) {
            YLog.w(TAG, "getProgress return null. currentTimeSeconds<0");
            return videoProcess;
        }
        if (currentTimeMils < 0) {
            YLog.w(TAG, "getProgress return null. currentTimeMils<0");
            return videoProcess;
        }
        int lastAdPlayTotalTime = ykAdPlayInfo.getmCurrenAdPlayTime();
        YLog.d(TAG, "getProgress" + " currentTimeMils=" + currentTimeMils + "ms," +
                "currentTime=" + currentTime + "s,lastAdPlayTotalTime=" + lastAdPlayTotalTime
                + "s, duration=" + adDuration + "s,videoDuration="
                + duration);
        // The index update uses whichever is further along, the player position or the stored
        // cumulative time, so a position that resets for a new segment does not move the index
        // backwards.
        adDataManager.updateAdIndex(Math.max(currentTimeMils, lastAdPlayTotalTime * 1000),
                false, 0, 0, false, adChangeListener);

        int lastAdDuration;
        if (adSites == AdSites.PROGRAM_PRE) {
            lastAdDuration = adDataManager.getPreAdElapsed(adDataManager.getCurrentAdIndex() - 1);
        } else {
            lastAdDuration = adDataManager.getMidAdElapsed(adDataManager.getCurrentAdIndex() - 1);
        }

        ykAdPlayInfo.getYoukuMonitorAdPlayingTime();

        int adPlayTime;
        int adElapsedTime;
        // When the position has caught up with the stored time, the ad counts as complete within
        // 100 ms of the end (29950 ms of a 30000 ms video counts as the full total). Otherwise the
        // play time is the position. Elapsed time in the current ad is the position minus the
        // previous ads' elapsed time.
        if (currentTime >= lastAdPlayTotalTime) {
            if (currentTimeMils + 100 >= duration && duration > 0) { // 100为误差处理
                adPlayTime = adDuration;
            } else {
                adPlayTime = currentTime;
            }
            adElapsedTime = currentTime - lastAdDuration;
        } else {
            // When the position is behind the stored time, the previous ads' elapsed time is added
            // back, unless that overshoots. For stored 20 s, position 5 s and previous elapsed 15
            // s, the play time is 20 and the elapsed time is 5.
            if (currentTime + lastAdDuration <= lastAdPlayTotalTime) {
                adPlayTime = currentTime + lastAdDuration;
            } else {
                adPlayTime = Math.max(currentTime, lastAdPlayTotalTime);
            }
            adElapsedTime = currentTime;
        }

        // Keeps reported progress from moving backwards; a smaller value leaves the stored times
        // unchanged.
        if (adPlayTime < ykAdPlayInfo.getmCurrenAdPlayTime()) {
            YLog.d(TAG, "getProgress  return null. AdPlayTime decrease, do not update. currentAdPlayTime=" + adPlayTime + "<lastAdPlayTotalTime");
            return videoProcess;
        }

        // clamp the monitored playing time to [0, adDuration]
        int tempMonitorTime = 0;
        // For example, an elapsed time of 35 s with a 30 s total is stored as 30, and -2 is stored
        // as 0.
        if (adElapsedTime >= 0) {
            tempMonitorTime = adElapsedTime > adDuration ? adDuration : adElapsedTime;
        }

        ykAdPlayInfo.setmCurrenAdPlayTime(adPlayTime);
        ykAdPlayInfo.setYoukuMonitorAdPlayingTime(tempMonitorTime);

        YLog.d(TAG,
                "getProgress currentTime=" + currentTime + ",adIndex=" + adDataManager.getCurrentAdIndex()
                        + ",adPlayTotalTime=" + ykAdPlayInfo.getmCurrenAdPlayTime() + "s"
                        + ",lastAdDuration=" + lastAdDuration + "s"
                        + ",duration=" + adDuration + "ms"
                        + ",currentTime=" + currentTime + "ms"
                        + ",tempYoukuMonitorAdPlayingTime=" + tempMonitorTime
        );
        // Seconds are converted back to milliseconds for VideoProgress.
        videoProcess.setProgress(ykAdPlayInfo.getmCurrenAdPlayTime() * 1000, adDuration * 1000);
        return videoProcess;
    }

    /**
     * Player position in milliseconds, or 0 without an ad video.
     */
    @Override
    public int getCurrentPos() {
        if (null == adVideo) {
            return 0;
        } else {
            return adVideo.getCurrentPosition();
        }
    }

    @Override
    public IBaseVideo getVideoView() {
        return adVideo;
    }

    @Override
    public void setOnAdRemainTimeListener(IBaseVideo.OnAdRemainTimeListener onAdRemainTimeListener) {
        this.onAdRemainTimeListener = onAdRemainTimeListener;
    }

    /**
     * True in every state except ERROR, IDLE and INITIALIZED, so finished states also count.
     */
    @Override
    public boolean isInPlaybackState() {
        return (adVideo != null) && (adState != AdState.ERROR) && (adState != AdState.IDLE) && (adState != AdState.INITIALIZED);
    }

    /**
     * A player in any of these states ignores late load, merge and success results.
     */
    @Override
    public boolean isFinished() {
        return (adState == AdState.FINISHED) || (adState == AdState.STOPPED) || (adState == AdState.CONTENT);
    }

    @Override
    public boolean isPause() {
        return (adState == AdState.PAUSED);
    }

    /**
     * Releases the ad player and hands the surface back by clearing its ad tag. adState becomes
     * CONTENT, which isFinished treats as finished. onAdEnded calls this.
     */
    @Override
    public void releasePlayer() {
        stopCountdown();
        resetToIdle();
        adState = AdState.CONTENT;
        if (null != adVideo) {
            surfaceView.setOnClickListener(null);
            adVideo.setOnBufferingUpdateListener(null);
            adVideo.setOnPreparedListener(null);
            adVideo.setOnCompletionListener(null);
            adVideo.release();
            surfaceView.setTag(R.integer.video_view_ad_tag_type, null);
        }
        adRemainTime = 0;
    }

    public TopAdInfo getTopAdInfo() {
        return topAdInfo;
    }

    @Override
    public int getAdRemainTime() {
        return adRemainTime;
    }

    /**
     * Asks the data manager whether the current progress allows skipping. getProgress also updates
     * play times as a side effect. Any exception gives false.
     */
    @Override
    public boolean isCanSkipAd() {
        boolean canSkipAd = false;
        try {
            if (TopAdDataManager.getInstance() != null) {
                VideoProgress videoProgress = getProgress();
                canSkipAd = TopAdDataManager.getInstance().canSkipAtProgress(videoProgress);
            }
        }catch(Exception e){

        }
        return canSkipAd;
    }

    /**
     * Ends the ad as skipped: the CLOSE state makes onAdEnded send the skip report.
     */
    public void closeAdPlayback() {
        if (ykAdPlayInfo != null) {
            ykAdPlayInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_CLOSE);
        }
        onAdEnded();
    }

    /**
     * Only stops the reporting tick; adState is left unchanged, and setIdleState is the method
     * that sets it.
     */
    public void resetToIdle() {
        stopTbsTimer();
    }

    public void setIdleState() {
        adState = AdState.IDLE;
    }

    public void setAdStartTime(long adStartTime) {
        this.adStartTime = adStartTime;
    }

    public long getAdStartTime() {
        return adStartTime;
    }

    /**
     * Stored listener is handed to updateAdIndex in getProgress; stopAd clears it.
     */
    public void setOnAdChangeListener(IMediaAdPlayer.OnAdChangeListener onAdChangeListener) {
        this.adChangeListener = onAdChangeListener;
    }

    /**
     * Removes any pending tick before posting one, so only one reporting loop exists; the first
     * tick runs immediately.
     */
    private void startTbsTimer(){
        if(null != handler){
            handler.removeMessages(MSG_UPDATE_AD_TBS_TIME);
            handler.sendEmptyMessage(MSG_UPDATE_AD_TBS_TIME);
        }
    }

    private void stopTbsTimer(){
        if(null != handler){
            handler.removeMessages(MSG_UPDATE_AD_TBS_TIME);
        }
    }


    /**
     * Holds the player weakly, so the repeating 500 ms messages do not keep it reachable. Once it
     * is collected, messages are dropped and the loops stop reposting.
     */
    protected static class AdHandler extends Handler {

        protected WeakReference<AdVideoPlayer> adRef;

        public AdHandler(AdVideoPlayer activity) {
            adRef = new WeakReference<AdVideoPlayer>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AdVideoPlayer videoPlayer = adRef.get();
            if (null != videoPlayer) {
                videoPlayer.handleAdMessage(msg);
            }
        }
    }
}
