/*
 * Plays pre-roll video ads in a supplied VideoView and reports each stage to the registered
 * IVideoAdPlayerCallback listeners. An ad reaches playback by one of three routes. loadAd either
 * parses embedded ad info, plays a ready URL or requests info over MTop. loadYkAdList asks
 * TopAdDataManager for a pre-roll list and merges its URLs into one stream through
 * AliPlayerMergeUrl. setAdInfo picks a definition URL or builds a DRM URL. Request results and
 * error signals go through AdMessageHandler: 4097 applies info, 4098 reports an error, 4099 polls
 * remaining time every 200 ms, 4100 sends a heartbeat every 500 ms and 4102 retries URL making.
 * The AdState field decides whether late merge and make-URL results are still used.
 */
package com.yunos.tv.player.ad.video;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import com.intertrust.wasabi.media.PlaylistProxy;
import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.mergeurl.AliPlayerMergeUrl;
import com.youku.aliplayer.mergeurl.model.MergedUrl;
import com.youku.aliplayercore.AliPlayerType;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.http.HttpConstant;
import com.yunos.tv.common.network.NetworkManager;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.R;
import com.yunos.tv.player.ad.AdState;
import com.yunos.tv.player.ad.IVideoAdPlayer;
import com.yunos.tv.player.ad.IVideoAdPlayerCallback;
import com.yunos.tv.player.ad.VideoEvent;
import com.yunos.tv.player.callback.MTopVideoCallback;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.data.AdPlayNotifyState;
import com.yunos.tv.player.data.IGetYkInfoCallback;
import com.yunos.tv.player.data.IMediaMTopInfo;
import com.yunos.tv.player.data.IPlaybackInfo;
import com.yunos.tv.player.data.MTopDataManager;
import com.yunos.tv.player.data.MTopInfoBase;
import com.yunos.tv.player.data.MTopTaoTvInfo;
import com.yunos.tv.player.data.MediaType;
import com.yunos.tv.player.data.MTopRequest;
import com.yunos.tv.player.data.TaoTvPlaybackInfo;
import com.yunos.tv.player.data.YkAdMakeUrlInfo;
import com.yunos.tv.player.data.YkAdPlayInfo;
import com.yunos.tv.player.data.ParamMap;
import com.yunos.tv.player.data.ServerTimeDao;
import com.yunos.tv.player.data.TopAdDataManager;
import com.yunos.tv.player.data.VideoProgress;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.error.ErrorDetail;
import com.yunos.tv.player.error.ErrorType;
import com.yunos.tv.player.error.IMediaError;
import com.yunos.tv.player.error.MediaErrorFactory;
import com.yunos.tv.player.log.VideoAdUt;
import com.yunos.tv.player.media.IBaseVideo;
import com.yunos.tv.player.media.IMediaPlayer;
import com.yunos.tv.player.media.MediaPlayer;
import com.yunos.tv.player.media.VideoProxyManager;
import com.yunos.tv.player.media.view.VideoView;
import com.yunos.tv.player.tools.MTopConfig;
import com.yunos.tv.player.top.TopAdInfo;
import com.yunos.tv.player.top.YkAdTopParams;
import com.yunos.tv.player.ut.UtTracker;
import com.yunos.tv.player.ut.UtUploadManager;
import com.yunos.tv.player.ut.vpm.VpmLogManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import yunos.media.drm.DrmManagerBuilder;
import yunos.media.drm.interfc.DrmManager;

/**
 * 处理淘视频广告的播放
 */
public class TaoTvAdPlayer implements IVideoAdPlayer {
    private static final String LOG_TAG = TaoTvAdPlayer.class.getSimpleName();
    /**
     * Read once when the class loads, so changing OttSystemConfig.DEBUG later does not switch
     * these extra logs on or off.
     */
    private static final boolean debugEnabled = OttSystemConfig.DEBUG;
    private Context context;
    private VideoView videoView;

    /**
     * Set only by loadAd. While it is null, setAdInfo falls back to definition 0 and start
     * position 0.
     */
    private TaoTvPlaybackInfo playbackInfo;
    /**
     * A new instance is created for each makeMultipleAdUrls run. releaseProxy shuts it down.
     */
    private VideoProxyManager proxyManager;
    /**
     * Built from the tracker's pre-ad wrapper when a pre-roll list response arrives. Its URL list
     * feeds the merger, and its rsAll string is the fallback stream when merging fails.
     */
    private TopAdInfo topAdInfo;

    /**
     * Seconds left, refreshed from getProgress on each 4099 poll. stopAd and releasePlayer set it
     * back to 0.
     */
    private int adRemainTime;
    /**
     * Supplied from outside by setAdDuration and never computed here. It is only passed to the
     * tracker's seek and to the end-of-play and error reports.
     */
    private long adDuration;
    /**
     * Shared singleton tracker. It is assigned only when a VideoView exists, so with no view every
     * tracker-guarded step below is skipped.
     */
    protected TopAdDataManager adTracker;
    /**
     * Last playable URL from the merge or make-URL path. It is cleared to "" when a new list load
     * starts and on any ad failure.
     */
    private String mergedUrl;

    private DrmManager drmManager;

    /**
     * Shared between the MTop request callback, setAdInfo and the error paths. Error paths store
     * their IMediaError here before sending 4098, so dispatchAdError can hand the info and its
     * error to the callbacks.
     */
    private MTopTaoTvInfo taoTvInfo;
    /**
     * Stays null if creation threw. mergeAdUrlList then goes straight to onMergeFailed, which can
     * still fall back to rsAll.
     */
    private AliPlayerMergeUrl mergeUrl;
    private AdMessageHandler handler;

    /**
     * addVideoAdPlayerCallback keeps this free of duplicates. Every dispatch method walks the
     * whole list and skips null entries.
     */
    private List<IVideoAdPlayerCallback> callbacks;
    private IBaseVideo.OnAdRemainTimeListener remainTimeListener;

    /**
     * Moved to PREPARED, PLAYING, PAUSED, FINISHED, STOPPED or CONTENT by the dispatch and release
     * methods. isFinished treats the last three as ended.
     */
    private AdState state = AdState.IDLE;
    /**
     * Wall-clock milliseconds, reset when a 4097 or 4098 is handled, when playback starts and when
     * getProgress sees the tracker's ad index change. Played time for the reports is the current
     * time minus this value.
     */
    private long playStartTime = 0;
    /**
     * Holds the accumulated played seconds, the monitor playing time and the notify state (start,
     * end, close, error). reportPlayStats reads the notify state to pick which event to send.
     */
    private YkAdPlayInfo playInfo = null;

    /**
     * Receives the result of merging the pre-roll URL list. A non-empty merged URL is handed to
     * the video view as a ParamMap "uri" entry. An empty result or any exception is turned into an
     * ad failure, which ends the ad.
     */
    private AliPlayerMergeUrl.Callback mergeCallback = new AliPlayerMergeUrl.Callback() {
        @Override
        public void onMergeOk(MergedUrl mergedUrl) {
            YLog.d(LOG_TAG, "onMergeOk: mergedUrl=" + mergedUrl);
            try {
                VpmLogManager.getInstance().onAdUrlMergeEnd(getCurrentAdType());
                // A null or empty merged URL counts as a failure. The tracker gets the failure
                // event, the status becomes "6" and handleAdInfoFailed posts dispatchAdEnded.
                if (mergedUrl == null || TextUtils.isEmpty(mergedUrl.getUrl())) {
                    YLog.d(LOG_TAG, "onMergeOk: mergedUrl is null.");
                    if (adTracker != null) {
                        adTracker.onCurrentAdClick(42, AdSites.PROGRAM_PRE, -1);
                    }
                    reportAdStatus("6");
                    handleAdInfoFailed(true, "onMergeOk mergeurl=null.mergedUrl=" + mergedUrl);
                    return;
                }

                if (adTracker != null) {
                    adTracker.onCurrentAdClick(41, AdSites.PROGRAM_PRE, -1);
                    // The merged stream covers every pre-roll ad, so the last ad index is set to
                    // the pre-ad count.
                    adTracker.setLastAdIndex(adTracker.getPreAdCount());
                    adTracker.commitAdEvent(adTracker.createMidRollLog("1"));
                }

                // Only the first path that marks the media info as updated sets its value. Later
                // calls leave it as it is.
                if (!VpmLogManager.getInstance().isMediaInfoUpdated()) {
                    VpmLogManager.getInstance().updateMediaInfo("", "4");
                }

                // This check comes after the tracker reporting, so a merge that finishes after the
                // ad was stopped is still counted but never starts playback.
                if (isFinished()){
                    YLog.d(LOG_TAG, "onMergeOk: ad isFinished, return.");
                    return;
                }

                // Kept in mergedUrl so getMergedUrl can return the stream that is actually
                // playing.
                TaoTvAdPlayer.this.mergedUrl = mergedUrl.getUrl();
                ParamMap extraMap = new ParamMap();
                extraMap.put("uri", TaoTvAdPlayer.this.mergedUrl);
                VpmLogManager.getInstance().setAdUrlSet(true);
                videoView.setVideoInfo(extraMap.toString());
            } catch (Exception e) {
                reportAdStatus("6");
                YLog.w(LOG_TAG, "onMergeOk: mergeUrl exception ", e);
                handleAdInfoFailed(true, "onMergeOk exception.mergedUrl=" + mergedUrl);
            }
        }

        @Override
        public void onMergeFailed(int i, String s) {
            YLog.d(LOG_TAG, "onMergeFailed: " + s);

            // Fallback for a failed merge. If the ad info carries a non-empty rsAll string, it is
            // wrapped as a MergedUrl and fed back through onMergeOk, which records the merge end
            // itself. That is why this branch returns before the failure reporting below.
            if (topAdInfo != null) {
                String rsAll = topAdInfo.getRsAll();
                if (OTTPlayer.isDebug()) {
                    YLog.d(LOG_TAG, "mergeListUrl rsAll=" + rsAll);
                }

                if (!TextUtils.isEmpty(rsAll)) {
                    MergedUrl mergedUrl = new MergedUrl(rsAll, null, 0);
                    mergeCallback.onMergeOk(mergedUrl);
                    return;
                }
            }

            // With no fallback, the merge end and the failure events are recorded and the ad is
            // ended through handleAdInfoFailed.
            VpmLogManager.getInstance().onAdUrlMergeEnd(getCurrentAdType());
            if (adTracker != null) {
                adTracker.onCurrentAdClick(42, AdSites.PROGRAM_PRE, -1);
                adTracker.commitAdEvent(adTracker.createMidRollLog("0"));
            }
            handleAdInfoFailed(true, "onMergeFailed + i=" + i + "" + s);
        }
    };

    /**
     * Kept as fields so the same listener instances stay installed on the view until stopAd or
     * releasePlayer clears them.
     */
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IBaseVideo.OnFirstFrameListener firstFrameListener;
    @Override
    public IBaseVideo getVideoView() {
        return getPlayerView();
    }
    /**
     * The handler and the callback list must exist before initVideoView installs listeners that
     * use them. If the merger cannot be created, mergeUrl stays null and the failure is uploaded.
     */
    public TaoTvAdPlayer(Context context, VideoView videoView) {
        this.context = context;
        this.videoView = videoView;
        this.handler = new AdMessageHandler(this);
        callbacks = new ArrayList<IVideoAdPlayerCallback>();
        playInfo = new YkAdPlayInfo();
        initVideoView();
        createMergeUrl();
    }

    /**
     * Marks the view as an ad view with a tag that releasePlayer removes. It then installs the
     * first-frame, completion, prepared, error and click listeners that drive this class, and
     * attaches the shared tracker. With a null view nothing is installed.
     */
    private void initVideoView() {
        if (videoView == null) {
            YLog.w(LOG_TAG, "initVideoView mVideoView is null");
        } else {
            videoView.setTag(R.integer.video_view_ad_tag_type, true);
            firstFrameListener = new IBaseVideo.OnFirstFrameListener() {
                @Override
                public void onFirstFrame() {
                    dispatchFirstFrame();
                }
            };
            videoView.setOnFirstFrameListener(firstFrameListener);
            // The END notify state is set before dispatchAdEnded so that reportPlayStats sends the
            // completion event. The remain-time listener gets a final 0.
            completionListener = new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(Object mp) {
                    if (TaoTvAdPlayer.this.playInfo != null) {
                        TaoTvAdPlayer.this.playInfo
                                .setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_END);
                    }

                    stopRemainTimer();
                    if (TaoTvAdPlayer.this.remainTimeListener != null) {
                        TaoTvAdPlayer.this.remainTimeListener.onAdRemainTime(0);
                    }
                    dispatchAdEnded();
                }
            };
            videoView.setOnCompletionListener(completionListener);
            preparedListener = new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(Object mp) {
                    dispatchAdPrepared(mp);
                }
            };
            videoView.setOnPreparedListener(preparedListener);

            // Returns true for any non-null error. When the network is down, checkNetwork stores a
            // network error and sends 4098 itself; otherwise the view's error is stored and 4098
            // is sent. Either way one error message follows.
            videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaError error) {
                    if (error != null) {
                        if (checkNetwork()) {
                            getOrCreateTaoTvInfo().setMediaError(error);
                            handler.sendEmptyMessage(4098);
                        }

                    } else {
                        // A null error is reported as not handled by this listener.
                        return false;
                    }

                    return true;
                }
            });

            // The view stores the triggering KeyEvent under TAG_KEY_EVENT. Centre, enter, space
            // and right count as an ad click, down skips the ad when skipping is allowed, and
            // every other key is ignored.
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = null;
                    if (v != null) {
                        o = v.getTag(VideoView.TAG_KEY_EVENT);
                    }

                    if (v == null || o == null) {
                        return;
                    }

                    KeyEvent event = null;
                    if (o instanceof KeyEvent) {
                        event = (KeyEvent) o;
                    }

                    if (event == null) {
                        return;
                    }

                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SPACE:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            dispatchAdClicked(v, event);
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            YLog.d(LOG_TAG, "isCanSkipAd=" + isCanSkipAd());
                            // isCanSkipAd runs getProgress, which also updates the played-time
                            // counters. Marking CLOSE makes reportPlayStats send a skip event with
                            // the played time and status "8".
                            if (isCanSkipAd()) {
                                if (TaoTvAdPlayer.this.playInfo != null) {
                                    TaoTvAdPlayer.this.playInfo
                                            .setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_CLOSE);
                                }
                                dispatchAdEnded();
                            }
                            break;
                    }
                }
            });

            if (adTracker == null) {
                adTracker = TopAdDataManager.getInstance();
            }
        }
    }

    /**
     * Any failure is uploaded as DNA_MERGE_URL_ERROR, with the exception's own codes when it is an
     * AliPlayerException and a fixed code otherwise, and leaves mergeUrl null.
     */
    private void createMergeUrl() {
        try {
            mergeUrl = AliPlayerFactory.createAliPlayerMergeUrlByType(OTTPlayer.getAppContext(), mergeCallback,
                    AliPlayerType.AliPlayerType_Android);
        } catch (AliPlayerException e) {
            UtUploadManager.getInstance().uploadError("DNA_MERGE_URL_ERROR", e.getErrorCode() + "", e.getSubErrorCode() + "",
                    e.getErrorInfo());
        } catch (Exception e) {
            UtUploadManager.getInstance().uploadError("DNA_MERGE_URL_ERROR", ErrorCodes.DNA_MERGE_URL_ERR_90000103.getCode()+"", "-1",
                    ErrorCodes.DNA_MERGE_URL_ERR_90000103.getMessage());
        }
    }

    /**
     * Created lazily so that error paths always have an object to store the error on, even before
     * any ad info has arrived.
     */
    public MTopTaoTvInfo getOrCreateTaoTvInfo() {
        if (taoTvInfo == null) {
            this.taoTvInfo = new MTopTaoTvInfo();
        }

        return taoTvInfo;
    }

    /**
     * Calls every callback, because |= does not short-circuit, and returns true if any of them
     * reported the click as consumed. The state is set to PREPARED first, so a clicked ad no
     * longer counts as paused or finished.
     */
    private boolean dispatchAdClicked(View view, KeyEvent keyEvent) {
        YLog.d(LOG_TAG, "onAdClicked");
        state = AdState.PREPARED;
        boolean result = false;

        if(!isEmptyList(callbacks)){
            for (IVideoAdPlayerCallback callback : callbacks) {
                if (callback != null) {
                    result |= callback.onAdClicked(view, keyEvent);
                }
            }
        } else {
            YLog.w(LOG_TAG, "onAdClicked callback list is null");
        }

        return result;
    }

    /**
     * Marks the ad as prepared for the VPM log and sets the media info only if no earlier path has
     * set it, then notifies every callback.
     */
    private void dispatchAdPrepared(Object mp) {
        VpmLogManager.getInstance().setAdPrepared(true);
        if (!VpmLogManager.getInstance().isMediaInfoUpdated()) {
            VpmLogManager.getInstance().updateMediaInfo("", "3");
        }

        state = AdState.PREPARED;
        if (!isEmptyList(callbacks)) {
            for (IVideoAdPlayerCallback callback : callbacks) {
                if (callback != null) {
                    callback.onAdPrepared(mp);
                }
            }
        } else {
            YLog.w(LOG_TAG, "onPrepared callback list is null");
        }
    }

    /**
     * Does nothing without a view, so DRM play events are dropped after the view is gone.
     */
    private void dispatchAdEvent(IMediaMTopInfo info, VideoEvent event) {
        if (videoView == null) {
            return;
        }

        if(!isEmptyList(callbacks)) {
            for(IVideoAdPlayerCallback callback : callbacks){
                if(callback != null){
                    callback.onAdEvent(info, event);
                }
            }
        } else {
            YLog.w(LOG_TAG, "onAdEvent callback list is null");
        }
    }

    /**
     * onAdStart and the remaining-time poll run only when the view is already in a playback state.
     * The state becomes PLAYING either way. The heartbeat is stopped first and restarted at the
     * end, so only one 500 ms 4100 chain exists. The counters are reset between the START mark and
     * the heartbeat.
     */
    private void startAdPlayback() {
        stopHeartbeat();
        if (videoView != null) {
            state = AdState.PLAYING;
            if (videoView.isInPlaybackState()) {
                startRemainTimer();
                playStartTime = System.currentTimeMillis();

                if (!isEmptyList(callbacks)) {
                    for (IVideoAdPlayerCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onAdStart();
                        }
                    }
                } else {
                    YLog.w(LOG_TAG, "onAdStart callback list is null");
                }
            }

            if (adTracker != null) {
                adTracker.onCurrentAdClick(0, AdSites.PROGRAM_PRE, -1);

                if (playInfo != null) {
                    playInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_START);
                }
            }
            resetPlayInfo();
            startHeartbeat();
        }
    }

    /**
     * Called when the pre-roll list result arrives. It reports the monitor playing time, or -1
     * without play info, and sets the VPM ad_type to "trueView" only when there are pre-roll ads
     * and the current one can be skipped.
     */
    private void reportAdEnd() {
        if (adTracker == null) {
            return;
        }

        int adPlayingTime = playInfo == null ? -1 : playInfo.getYoukuMonitorAdPlayingTime();
        adTracker.onPreAdPlay(adPlayingTime);
        UtTracker.getInstance().trackAdInfoLoaded(AdSites.PROGRAM_PRE);

        if (adTracker.getPreAdCount() > 0) {
            String adType = adTracker.canSkipCurrentAd() ? "trueView" : "";
            VpmLogManager.getInstance().updateMediaInfo("ad_type", adType);
        } else {
            VpmLogManager.getInstance().updateMediaInfo("ad_type", "");
        }
    }

    /**
     * Callbacks are told about the first frame only while the view is actually playing. The
     * counters are reset in every case, so played time is measured from the first frame.
     */
    private void dispatchFirstFrame() {
        if (videoView == null) {
            return;
        }

        if (videoView.isPlaying()) {
            if (!isEmptyList(callbacks)) {
                for (IVideoAdPlayerCallback callback : callbacks) {
                    if (callback != null) {
                        callback.onAdFirstFrame();
                    }
                }
            } else {
                YLog.w(LOG_TAG, "onAdFirstFrame callback list is empty");
            }
        }

        resetPlayInfo();
    }

    /**
     * The state becomes PAUSED even if the view was not playing. The pause, the timer stop and the
     * callbacks happen only while it plays.
     */
    private void dispatchAdPause() {
        if (videoView != null) {
            state = AdState.PAUSED;
            if (videoView.isPlaying()) {
                videoView.pause();
                stopRemainTimer();

                if (!isEmptyList(callbacks)) {
                    for (IVideoAdPlayerCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onAdPause();
                        }
                    }
                } else {
                    YLog.w(LOG_TAG, "onAdPause callback list is empty");
                }
            }
        }
    }

    /**
     * The state is set to FINISHED before anything else, so merge and make-URL results that arrive
     * later are dropped. releasePlayer then changes it to CONTENT, which isFinished also treats as
     * ended. The stats are reported before resetPlayInfo, because reportPlayStats reads the notify
     * state and the played time that the reset clears.
     */
    private void dispatchAdEnded() {
        if (videoView == null) {
            return;
        }

        state = AdState.FINISHED;
        stopRemainTimer();
        releasePlayer();

        if (!isEmptyList(callbacks)) {
            for (IVideoAdPlayerCallback callback : callbacks) {
                if (callback != null) {
                    callback.onAdEnded();
                }
            }
        } else {
            YLog.w(LOG_TAG, "onAdEnded callback list is empty");
        }

        stopHeartbeat();

        if (adTracker != null) {
            adTracker.setAdPosition("0");
        }

        reportPlayStats();
        resetPlayInfo();
    }

    @Override
    public void addVideoAdPlayerCallback(IVideoAdPlayerCallback callback) {
        if (callbacks == null) {
            YLog.w(LOG_TAG, "addVideoAdPlayerCallback mCallbackList is null");
            return;
        }

        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        } else {
            YLog.w(LOG_TAG, "addVideoAdPlayerCallback callback is exist");
        }
    }

    @Override
    public VideoProgress getProgress() {
        if (isFinished()) {
            YLog.d(LOG_TAG, "getProgress: ad is finished, return.");
            return new VideoProgress(0L, 0L);
        } else if (videoView == null || !videoView.isPlaying() || adTracker == null || playInfo == null) {
            YLog.d(LOG_TAG, "getProgress  return null. ad is not playing");
            return VideoProgress.VIDEO_TIME_NOT_READY;
        }

        int videoDuration = videoView.getDuration();
        // The total length in seconds is the larger of the view's duration and the tracker's
        // current ad offset minus one. For example, a 30000 ms video with offset 16 gives max(30,
        // 15) = 30.
        int duration = Math.max(videoDuration / 1000, adTracker.getCurrentAdOffset() - 1);
        if (duration < 0) {
            YLog.w(LOG_TAG, "getProgress  return null. video source duration is zero");
            return VideoProgress.VIDEO_TIME_NOT_READY;
        }

        int currentTimeMils = videoView.getCurrentPosition();
        int currentTime = currentTimeMils / 1000;

        VideoProgress progress = new VideoProgress();

        // The progress is first filled with the stored played time, so every early return below
        // still reports the last accepted value.
        progress.setProgress(playInfo.getmCurrenAdPlayTime() * 1000, duration * 1000);

        if (currentTime < 0) {
            YLog.w(LOG_TAG, "getProgress return null. currentTimeSeconds<0");
            return progress;
        }
        if (currentTimeMils < 0) {
            YLog.w(LOG_TAG, "getProgress return null. currentTimeMils<0");
            return progress;
        }
        int lastAdPlayTotalTime = playInfo.getmCurrenAdPlayTime();
        YLog.d(LOG_TAG, ("getProgress currentTimeMils=" + currentTimeMils
            + "ms,currentTime=" + currentTime + "s,lastAdPlayTotalTime=" + lastAdPlayTotalTime + "s"
            + ", duration=" + duration + "s,videoDuration=" + videoDuration));

        long currentAdPlayedTime = System.currentTimeMillis() - playStartTime;
        int lastAdIndex = adTracker.getCurrentAdIndex();
        // 设置播放进度
        adTracker.seekAd(Math.max(currentTimeMils, lastAdPlayTotalTime * 1000), false, (int) currentAdPlayedTime, (int) adDuration);

        if (adTracker.getCurrentAdIndex() != lastAdIndex) {
            playStartTime = System.currentTimeMillis();
        }

        int lastAdDuration = adTracker.getPreAdElapsed(adTracker.getCurrentAdIndex() - 1);
        int lastAdPlayingTime = playInfo.getYoukuMonitorAdPlayingTime();
        int currentAdPlayTime = currentTime;
        int youkuAdPlayingTime = currentTime;
        // Three cases. In the first, the player is at or past the stored total, so the value moves
        // forward; within 100 ms of the end it snaps to the full duration (29950 of 30000 ms
        // becomes 30 s). In the second, the position plus the previous ad's elapsed time still
        // fits within the stored total, so they are added (12 + 8 <= 20 gives 20). Otherwise the
        // larger of position and stored total is used.
        if (currentTime >= lastAdPlayTotalTime) {
            currentTimeMils = currentTimeMils + 100;
            if (currentTimeMils >= videoDuration && videoDuration > 0) {
                currentAdPlayTime = duration;
            }
            youkuAdPlayingTime = currentTime - lastAdDuration;
        } else if (currentTime + lastAdDuration <= lastAdPlayTotalTime) {
            currentAdPlayTime = currentTime + lastAdDuration;
        } else {
            currentAdPlayTime = Math.max(currentTime, lastAdPlayTotalTime);
        }

        // A smaller result than the stored value is ignored, so the bar and the remaining time
        // never go backwards.
        if (currentAdPlayTime < playInfo.getmCurrenAdPlayTime()) {
            YLog.d(LOG_TAG, "getProgress  return null. AdPlayTime decrease, do not update. currentAdPlayTime=" + currentAdPlayTime + "<lastAdPlayTotalTime");
            return progress;
        }

        // The monitor playing time is clamped to 0..duration. With 12 s played and 5 s elapsed on
        // the previous ad, the monitor time is 7.
        if (youkuAdPlayingTime < 0) {
            youkuAdPlayingTime = 0;
        } else if (youkuAdPlayingTime > duration) {
            youkuAdPlayingTime = duration;
        }

        // 累计视频广告播放时间
        playInfo.setmCurrenAdPlayTime(currentAdPlayTime);
        playInfo.setYoukuMonitorAdPlayingTime(youkuAdPlayingTime);
        YLog.d(LOG_TAG, "getProgress currentTime=" + currentTime + ",adIndex=" + adTracker.getCurrentAdIndex()
                        + ",adPlayTotalTime=" + playInfo.getmCurrenAdPlayTime()
                        + "s,lastAdDuration=" + lastAdDuration + "s,duration=" + duration);

        progress.setProgress(playInfo.getmCurrenAdPlayTime() * 1000, duration * 1000);

        return progress;
    }

    @Override
    public void loadAd(IPlaybackInfo playbackInfo) throws Exception {
        if(!(playbackInfo instanceof TaoTvPlaybackInfo)) {
            YLog.d(LOG_TAG, "loadAd playbackInfo is invalidate");
            return;
        }
        this.playbackInfo = (TaoTvPlaybackInfo) playbackInfo;
        if (this.playbackInfo.hasAdPlayInfo()) {
            taoTvInfo = new MTopTaoTvInfo();
            taoTvInfo.parseFromJson(this.playbackInfo.getAdPlayInfo());
            handler.sendEmptyMessage(4097);
        } else if (this.playbackInfo.hasAdVideoUrl()) {
            int preAdType = this.playbackInfo.getADPosition();
            int adDefinition = this.playbackInfo.getADDefinition();

            Uri uri = Uri.parse(this.playbackInfo.getAdVideoUrl());
            if (!VpmLogManager.getInstance().isMediaInfoUpdated()) {
                VpmLogManager.getInstance().updateMediaInfo("", "4");
            }
            VpmLogManager.getInstance().setAdUrlSet(true);
            playVideoUri(uri.toString(), "", getPlayerType(), adDefinition, preAdType);
        } else {
            requestTaoTvInfo((TaoTvPlaybackInfo) playbackInfo);
        }
    }

    /**
     * The request body is a JSON object holding videoId and a systemInfo string built from the
     * token. The same values are also copied onto the request's own fields.
     */
    private MTopRequest createVideoRequest(String videoId, String ppInfo) throws Exception {
        JSONObject object = new JSONObject();
        object.put("videoId", videoId);
        JSONObject paramsObj = OttSystemConfig.getSystemInfoObject(ppInfo, null);
        object.put("systemInfo", paramsObj.toString());
        MTopRequest video = createRequest(MTopConfig.getDomain(), MTopConfig.API_NAME,
                object.toString(), OTTPlayer.getMTopAppKey(),
                OTTPlayer.getMTopAppSecret());
        video.videoId = videoId;
        video.systemInfo = ppInfo;
        return video;
    }

    private MTopRequest createRequest(String domain, String apiName, String jsonBody, String appkey, String secret) {
        return new MTopRequest(domain, MTopConfig.API_VERSION, apiName,
                appkey, secret, jsonBody,
                MTopConfig.SECURITY_LEVEL, MTopConfig.CACHE_TYPE, MTopConfig.RETRY_COUNT, null);
    }

    /**
     * Created lazily and set to null by releasePlayer, so a later request gets a new manager and
     * hasDataResult reports false until then.
     */
    protected MTopDataManager dataManager;
    private MTopDataManager getDataManager() {
        if (this.dataManager == null) {
            this.dataManager = new MTopDataManager(this.context);
        }

        return this.dataManager;
    }

    public TopAdDataManager getAdTracker() {
        return adTracker;
    }

    /**
     * Any request still running is cancelled first. The request itself is built lazily in
     * beforeDoProgress, which returns null if building fails. A success sends 4097, which applies
     * the info. A failure or an exception stores an error and sends 4098. A cancel only ends the
     * VPM request timing.
     */
    public void requestTaoTvInfo(TaoTvPlaybackInfo playbackInfo) throws Exception {
        cancelDataRequest();
        MTopDataManager dataManager = getDataManager();
        final String videoId = playbackInfo.getAdFiledId();
        final String ppInfo = playbackInfo.getToken();

        VpmLogManager.getInstance().setAdRequestStart(true);
        MTopVideoCallback callback = new MTopVideoCallback() {
            @Override
            public MTopRequest beforeDoProgress() {
                MTopRequest request = null;
                try {
                    request = createVideoRequest(videoId, ppInfo);
                    request.serverTime = ServerTimeDao.getServerTime(context, MediaPlayer.Type.ADO_PLAYER);
                    if (debugEnabled) {
                        YLog.w(LOG_TAG, "beforeDoProgress ServerTimeDao.getServerTime = " + request.serverTime);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    request = null;
                }

                return request;
            }

            @Override
            public void onError(Exception e) {
                VpmLogManager.getInstance().setAdRequestEnd(true);
                if (debugEnabled) {
                    YLog.w(LOG_TAG, "onError e = " + Log.getStackTraceString(e));
                }

                // Codes stay 0 unless the exception is an ErrorDetail that carries its own code
                // and extra value.
                int errorCode = 0;
                int errorExtra = 0;
                if(e instanceof ErrorDetail){
                    errorCode = ((ErrorDetail) e).getCode();
                    errorExtra = ((ErrorDetail) e).getExtra();
                }

                getOrCreateTaoTvInfo().setMediaError(MediaErrorFactory.createErrorFromCodes(MediaType.FROM_TAOTV, getErrorType(), errorCode, errorExtra));
                handler.sendEmptyMessage(4098);
            }

            public MTopTaoTvInfo toResult(MTopTaoTvInfo data) throws Exception {
                return data;
            }

            public void handleResult(boolean isSuccess, MTopTaoTvInfo result) {
                VpmLogManager.getInstance().setAdRequestEnd(true);
                // The result is stored even on failure, so dispatchAdError can pass whatever came
                // back to the callbacks.
                taoTvInfo = result;
                if (isSuccess) {
                    handler.sendEmptyMessage(4097);
                } else {
                    handler.sendEmptyMessage(4098);
                }
            }

            @Override
            public void onCancel(boolean isSuccess) {
                VpmLogManager.getInstance().setAdRequestEnd(true);
                if (debugEnabled) {
                    YLog.w(LOG_TAG, "onCancel isSuccess = " + isSuccess);
                }
            }

            @Override
            public void onPre() throws Exception {
                if (debugEnabled) {
                    YLog.w(LOG_TAG, "");
                }
            }

            @Override
            public Object doProgress(Object v) throws Exception {
                return toResult((MTopTaoTvInfo) v);
            }

            @Override
            public void onPost(boolean isSuccess, Object result) {
                handleResult(isSuccess, (MTopTaoTvInfo) result);
            }

            @Override
            public void onUpdate(Object... values) throws Exception {
                if (debugEnabled) {
                    YLog.w(LOG_TAG, "values = " + values);
                }
            }
        };
        dataManager.request(MediaType.FROM_TAOTV, HttpConstant.HttpMethod.GET, callback, MTopTaoTvInfo.class);
    }

    @Override
    public void loadYkAdList(IPlaybackInfo playbackInfo, String playSource) throws Exception {
        stopRemainTimer();
        mergedUrl = "";
        VpmLogManager.getInstance().setAdRequestStart(true);
        IGetYkInfoCallback<Object> callbacks = new IGetYkInfoCallback<Object>() {
            @Override
            public void onGetInfoResult(boolean isSuccess, Object response) {
                VpmLogManager.getInstance().setAdRequestEnd(true);
                try {
                    stopRemainTimer();
                    reportAdEnd();
                    if (isFinished()) {
                        YLog.d(LOG_TAG, "onGetInfoResult: ad isFinished, return.");
                        return;
                    }

                    if (adTracker != null) {
                        adTracker.setCurrentSite(AdSites.PROGRAM_PRE);
                    }

                    // topAdInfo is replaced only when the response is non-null. Otherwise the
                    // check below uses the value left from an earlier load.
                    if (response != null) {
                        topAdInfo = new TopAdInfo(TaoTvAdPlayer.this.adTracker.getPreAdWrapper());
                    }

                    if (isSuccess && !topAdInfo.isDataEmpty()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mergeAdUrlList();
                            }
                        });
                    } else {
                        handleAdInfoFailed(isSuccess, response);
                    }
                } catch (Exception e) {
                    YLog.w(LOG_TAG, "multipleYoukuAdToPlay caused exception, e=" + e.toString());
                    handleAdInfoFailed(isSuccess, e);
                }
            }
        };

        YkAdTopParams params = toYkAdParams(playbackInfo);
        YLog.d(LOG_TAG, "loadYkAdList params=" + params);

        // Nothing is requested when the playback info supplies no parameters, for example when it
        // is not a TaoTvPlaybackInfo.
        if (params != null) {
        	if (playbackInfo != null && playbackInfo instanceof TaoTvPlaybackInfo) {
				TaoTvPlaybackInfo taoPlayback = (TaoTvPlaybackInfo) playbackInfo;
				String ptoken = taoPlayback.getPToken();
				// Each token is added only when it is present, so missing tokens are left out of
				// the request instead of being sent as null.
				if (ptoken != null) {
					params.putValue("ptoken", ptoken);
				}
				
				String stoken = taoPlayback.getSToken();
		        if (stoken != null) {
		        	params.putValue("stoken", stoken);
		        }
		        
		        String atoken = taoPlayback.getAToken();
		        if (atoken != null) {
		        	params.putValue("atoken", atoken);
		        }
		        
		        String client_id = taoPlayback.getClientId();
		        if (client_id != null) {
		        	params.putValue("client_id", client_id);
		        }
		        // The appc value depends on the current app's package name. A name that matches
		        // none of the strings tested gets "4".
		        if ("".equals(OTTPlayer.getCurAppInfo().packageName)) {
		        	params.putValue("appc", "1");
		        } else if ("com.yunos.tv.yingshi.boutique".equals(OTTPlayer.getCurAppInfo().packageName)){
		        	params.putValue("appc", "2");
		        } else if ("".equals(OTTPlayer.getCurAppInfo().packageName)) {
		        	params.putValue("appc", "3");
		        } else {
		        	params.putValue("appc", "4");
		        }
				// Builds a pause-ad copy of the same parameters: the nested site data is switched
				// to the pause site type and position and stored on the playback info as
				// "pause_ad_params". Failures are only printed, so the pre-roll request is still
				// sent.
				try {
					String paramStr = params.toString();
			    	if (!TextUtils.isEmpty(paramStr)) {
			    		JSONObject param = new JSONObject(paramStr);
						if(param != null) {
							JSONObject jSitesDataObject = new JSONObject(param.optString(""));
							jSitesDataObject.put("siteTypes", AdSites.PROGRAM_PAUSE.getName());
							param.put("", AdSites.PROGRAM_PAUSE.getPos());
							param.put("", jSitesDataObject.toString());
							taoPlayback.putValue("pause_ad_params", param.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
        	
        	adTracker.requestPreRollAd(params.toString(), callbacks); 
        }
    }

    /**
     * Status "3" is set only when the request itself did not succeed. The merged URL is cleared
     * and the VPM ad_type is emptied. dispatchAdEnded is posted rather than called, so it runs on
     * the handler's thread after the current callback returns.
     */
    private void handleAdInfoFailed(boolean isSuccess,Object msg) {
        YLog.d(LOG_TAG, "getAdInfoFailedSkipAd skip ad playing. msg=" + msg);

        if (!isSuccess) {
            reportAdStatus("3");
        }

        //广告播放失败需告知记录vpm需要失败
        VpmLogManager.getInstance().updateMediaInfo("ad_type", "");

        // 广告播放失败时清空广告的mergedUrl
        mergedUrl = "";

        // 广告加载失败，直接跳过
        if (handler != null) {
            if (adTracker != null) {
                // The ERROR notify state is set only when a tracker exists, which means
                // reportPlayStats then sends neither a completion nor a skip event.
                playInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_ERROR);
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchAdEnded();
                }
            });
        }
    }

    /**
     * Returns null for any playback info that is not a TaoTvPlaybackInfo.
     */
    private YkAdTopParams toYkAdParams(IPlaybackInfo playbackInfo) {
        YkAdTopParams result = null;

        if(playbackInfo instanceof TaoTvPlaybackInfo){
            TaoTvPlaybackInfo taoTvPlaybackInfo = (TaoTvPlaybackInfo)playbackInfo;
            result = taoTvPlaybackInfo.getYkAdParams();
        }


        return result;
    }

    /**
     * Falls back to ADO_PLAYER when there is no view.
     */
    private MediaPlayer.Type getPlayerType() {
        MediaPlayer.Type type = MediaPlayer.Type.ADO_PLAYER;
        if (videoView != null) {
            type = videoView.getMediaPlayerType();
        }
        return type;
    }

    /**
     * Only the system player maps to SYSTEM_PLAYER_ERROR. Any other player type gets
     * ADO_PLAYER_ERROR.
     */
    private ErrorType getErrorType() {
        MediaPlayer.Type type = getPlayerType();
        ErrorType errorType = ErrorType.ADO_PLAYER_ERROR;
        if (type == MediaPlayer.Type.SYSTEM_PLAYER) {
            errorType = ErrorType.SYSTEM_PLAYER_ERROR;
        }
        return errorType;
    }

    private void handleAdMessage(Message msg) {
        if(msg == null) {
            YLog.w(LOG_TAG, "message is null.");
            return;
        }
        YLog.d(LOG_TAG, "message.what=" + msg.what);
        switch (msg.what) {
            case 4097:
                // Both the success and the error message restart the played-time clock used by the
                // error and end reports.
                playStartTime = System.currentTimeMillis();
                applyAdInfo();
                break;
            case 4098:
                playStartTime = System.currentTimeMillis();
                dispatchAdError();
                break;
            // Reschedules itself every 200 ms whether or not a listener is set, so the poll runs
            // until stopRemainTimer removes it. getProgress also advances the tracker on each
            // tick.
            case 4099:
                if (this.remainTimeListener != null) {
                    VideoProgress progress = getProgress();
                    if (progress != null) {
                        int lastAdRemainTime = adRemainTime;
                        adRemainTime = (int) progress.getRemainTime();
                        YLog.d(LOG_TAG, "mAdRemainTime = " + adRemainTime);
                        IBaseVideo.OnAdRemainTimeListener listener = this.remainTimeListener;
                        listener.onAdRemainTime(adRemainTime);
                    }
                }
                handler.sendEmptyMessageDelayed(4099, 200);
                break;
            // Heartbeat that reports the current monitor playing time to the tracker and then
            // repeats every 500 ms until stopHeartbeat.
            case 4100:
                if (adTracker != null && playInfo != null) {
                    adTracker.onCurrentAdClick(3, AdSites.PROGRAM_PRE, playInfo.getYoukuMonitorAdPlayingTime());
                }

                if (handler != null) {
                    handler.sendEmptyMessageDelayed(msg.what, 500);
                }
                break;
            // Retries URL making with bHasRetried set to true, so a second -10002 error fails the
            // ad instead of retrying again. A message without a bundle, or an exception, ends the
            // ad.
            case 4102:
                YLog.d(LOG_TAG, "MSG_RETRY_START_HULK_MAKE_URL_SERVICE");
                try {
                    android.os.Bundle bundle = msg.getData();
                    ArrayList<YkAdMakeUrlInfo> makeUrlList = null;
                    String httpDns = "";
                    if (bundle != null) {
                        makeUrlList = bundle.getParcelableArrayList("makeUrlList");
                        httpDns = bundle.getString("httpDns");
                        makeMultipleAdUrls(makeUrlList, httpDns, true);
                        return;
                    }
                } catch (Exception e) {
                    YLog.w(LOG_TAG, "" + e.toString());
                }
                handleAdInfoFailed(true,"");
                break;
            default:
                break;
        }
    }

    /**
     * Passes the stored info and its error to every callback, stops the heartbeat and marks ERROR.
     * It then commits a before-play-end event with the content ids, the ad list details, the
     * 1-based index, the milliseconds since playStartTime and the view's error code and message.
     * Unlike dispatchAdEnded, it neither changes the state nor releases the player.
     */
    private void dispatchAdError(){
        if(!isEmptyList(callbacks)) {
            for(IVideoAdPlayerCallback callback : callbacks){
                if(callback != null){
                    callback.onAdError(taoTvInfo, taoTvInfo == null ? null : taoTvInfo.getErrorInfo());
                }
            }
        } else {
            YLog.w(LOG_TAG, "onAdError callback list is null");
        }

        stopHeartbeat();

        if (adTracker != null) {
            if (playInfo != null) {
                playInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_ERROR);
            }

            VideoAdUt.AdEventBuilder builder = VideoAdUt.createEventBuilder("AD_Video_Befor_Play_End", VideoAdUt.AdEventBuilder.class);
            builder.setContentIds(adTracker.getChannelId(), adTracker.getShowId(), adTracker.getVideoId(),
                    adTracker.getSourceId(), adTracker.getAlbumId());
            builder.setAdDurations(adTracker.getAdDurations(AdSites.PROGRAM_PRE));
            builder.setAdTypes(adTracker.getAdTypes(AdSites.PROGRAM_PRE));
            builder.setAdFrom(adTracker.getAdFrom(AdSites.PROGRAM_PRE));
            builder.setSitePos(adTracker.getSitePos(AdSites.PROGRAM_PRE));
            builder.setAdResourceIds(adTracker.getAdResourceIds(AdSites.PROGRAM_PRE));
            builder.setAdIndex("" + (adTracker.getCurrentAdIndex() + 1));
            builder.setPlayDuration("" + (System.currentTimeMillis() - playStartTime));
            builder.setAdDuration("" + adDuration);
            builder.setTrueView(adTracker.canSkipCurrentAd() ? "1" : "0");
            builder.setAdPosition(adTracker.getAdPosition());
            builder.setErrorInfo("code:" + videoView.getErrorCode() + ",msg:" + videoView.getErrorMsg());
            adTracker.commitAdEvent(builder);
            UtTracker.getInstance().trackAdEnd(AdSites.PROGRAM_PRE);
        }

        resetPlayInfo();
    }

    /**
     * Pending polls are removed first because 4099 reschedules itself. Sending a second one would
     * start a second chain and double the polling rate.
     */
    private void startRemainTimer() {
        handler.removeMessages(4099);
        handler.sendEmptyMessage(4099);
    }

    private void stopRemainTimer(){
        handler.removeMessages(4099);
    }

    /**
     * Applies whatever info is stored, which can be null. setAdInfo then ignores it.
     */
    private void applyAdInfo(){
        this.setAdInfo(taoTvInfo);
    }
    @Override
    public void playAd() {
        if(videoView != null) {
            videoView.start();
            startRemainTimer();
            if (videoView.isInPlaybackState()) {
                startAdPlayback();
            }
        }
    }

    @Override
    public void pauseAd() {
        if(videoView != null){
            if(videoView.isInPlaybackState()){
                dispatchAdPause();
            }
            videoView.pause();
            stopRemainTimer();
        }
    }

    @Override
    public void setAdInfo(IMediaMTopInfo info) {
        if(!(info instanceof MTopTaoTvInfo)) {
            return;
        }
        MTopTaoTvInfo taoTvInfo = (MTopTaoTvInfo)info;
        if (!hasDataResult() && taoTvInfo != null && !taoTvInfo.isDataEmpty()) {
            int definition = playbackInfo == null ? 0 : playbackInfo.getADDefinition();
            int position = playbackInfo == null ? 0 : playbackInfo.getADPosition();
            if (taoTvInfo.getDataResult() != null) {
                int count = taoTvInfo.getDataResult().urlCount;
                // When the order is not valid, a start position at or past the URL count goes back
                // to 0. For example, with count 3 and position 5 the ad starts at 0. A count of 0
                // keeps the position.
                if (!isOrderValid(taoTvInfo)) {
                    if (count != 0 && position >= count) {
                        YLog.w(LOG_TAG, "position change from " + position + "" );
                        position = 0;
                    } else {
                        YLog.w(LOG_TAG, "position = " + position);
                    }
                }

                String uriInfo = getUrlByDefinition(taoTvInfo.getDataResult(), definition);
                String playUrl = getPlayUrl(taoTvInfo.getDataResult());
                int uriDefinition = definition;
                if (isEmptyUri(uriInfo)) {
                    uriDefinition = getFirstUriIndex(taoTvInfo.getDataResult(), definition);
                    uriInfo = getUrlByDefinition(taoTvInfo.getDataResult(), uriDefinition);
                    YLog.w(LOG_TAG, "playVideoContent uriInfo is empty, use search definition = " + uriDefinition);
                }

                // When no slot has a URL, a get-URL error is stored and 4098 is sent.
                if(TextUtils.isEmpty(uriInfo)){
                    getOrCreateTaoTvInfo().setMediaError(
                            MediaErrorFactory.createErrorWithExtra(MediaType.FROM_TAOTV,
                                    getErrorType(), ErrorCodes.MTOP_GETURL_FAIL, 0));
                    handler.sendEmptyMessage(4098);
                }
                if (isEmptyUrl(playUrl)) {
                    if (!TextUtils.isEmpty(uriInfo)) {
                        playVideoUri(uriInfo, getHttpDnsInfo(taoTvInfo), getPlayerType(), uriDefinition, position);
                    } else {
                        YLog.w(LOG_TAG, "playVideoContent uriInfo is empty");
                    }
                } else {
                    playDrmUrl(uriInfo, getHttpDnsInfo(taoTvInfo), playUrl, getPlayerType(), position);
                }
            } else {
                YLog.w(LOG_TAG, "setAdInfo data result is null");
            }
        } else {
            YLog.w(LOG_TAG, "setAdInfo info is invalid");
        }
    }

    /**
     * Order status "1" or "2" is valid. Otherwise a trial item is invalid and any other item is
     * valid. Info of any other type is treated as invalid.
     */
    private boolean isOrderValid(MTopInfoBase mTopInfo) {
        if (mTopInfo != null && mTopInfo instanceof MTopTaoTvInfo) {
            MTopTaoTvInfo taoTvInfo = (MTopTaoTvInfo) mTopInfo;
            if ((!TextUtils.isEmpty(taoTvInfo.getOrderStatus()))
                    && (taoTvInfo.getOrderStatus().equals("1") || taoTvInfo.getOrderStatus().equals("2"))) {
                return true;
            } else if (taoTvInfo.isTrial()) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Slots 0 to 4 come from the definition URLs, and slot 5 holds the fallback only when there is
     * no DRM playUrl. Start index 5 is replaced with -1, and so with 2, for non-ADO players or
     * when playUrl is set. The search goes left from the start, then right. Starting at 3 with
     * slots 3 and 2 empty and slot 1 set, it returns 1. It returns 0 when every slot is empty.
     */
    private int getFirstUriIndex(MTopTaoTvInfo.SourceInfo dataResult, int startIndex) {
        if (dataResult != null && dataResult.urls != null) {
            SparseArray<String> videoUrls = new SparseArray<String>();
            videoUrls.put(0, dataResult.urls.uriIndex0);
            videoUrls.put(1, dataResult.urls.uriIndex1);
            videoUrls.put(2, dataResult.urls.uriIndex2);
            videoUrls.put(3, dataResult.urls.uriIndex3);
            videoUrls.put(4, dataResult.urls.uriIndex4);
            if (isEmptyUrl(dataResult.playUrl)) {
                videoUrls.put(5, dataResult.fallbackUri);
            }

            int size = videoUrls.size();
            if ((getPlayerType() != MediaPlayer.Type.ADO_PLAYER || !TextUtils.isEmpty(dataResult.playUrl)) && startIndex == 5) {
                startIndex = -1;
                if (debugEnabled) YLog.w(LOG_TAG, "getFirstUriIndexFromSourceInfo path1 change index 5 to -1");
            }

            int startPos = startIndex >= 0 ? startIndex : 2;

            int pos = -1;

            // 查找左边第一个不为空的index
            if (startPos >= 0) {
                for (int i = startPos; i >= 0; i--) {
                    // The keys are added in order from 0 with no gaps, so valueAt(i) returns the
                    // URL for slot i.
                    if (!TextUtils.isEmpty(videoUrls.valueAt(i))) {
                        pos = i;
                        break;
                    } else {
                        YLog.w(LOG_TAG, String.format("getFirstUriIndexFromSourceInfo videoUrls[%d] is empty", i));
                    }
                }

                // 如果指定的index对应的uri为空，或者左边没有非空的index，那么查找右边第一个不为空的index
                if (pos < 0) {
                    for (int i = startPos + 1; i < size; i++) {
                        if (!TextUtils.isEmpty(videoUrls.valueAt(i))) {
                            pos = i;
                            break;
                        } else {
                            YLog.w(LOG_TAG, String.format("getFirstUriIndexFromSourceInfo videoUrls[%d] is empty", i));
                        }
                    }
                }
            }

            return pos >= 0 ? pos : 0;
        }

        return 0;
    }

    /**
     * Builds "<name>, DNS=<server>, URI=\"<uri>\"" from the info's HTTP DNS entry, or "" when
     * there is none. Callers skip setHttpDNS for an empty string.
     */
    private String getHttpDnsInfo(MTopTaoTvInfo mTopInfo) {
        MTopTaoTvInfo.HttpDnsInfo httpDns = null;

        if (mTopInfo != null) {
            httpDns = mTopInfo.getHttpDns();
        } else {
            YLog.w(LOG_TAG, "getHttpDnsFromInfo MTopTaoTvInfo is null");
        }

        String dnsInfo = httpDns != null ? ("" + httpDns.name + ", DNS=" + httpDns.dnsServer + ", URI=\"" + httpDns.uri + "\"") : "";
        return dnsInfo;
    }

    /**
     * The network is checked first, and checkNetwork sends its own error when offline. The ADO
     * player gets the start position inside the ParamMap. Other players get only the URI and then
     * seek when the position is above 0.
     */
    private void playVideoUri(String uri, String httpDnsInfo, MediaPlayer.Type playerType, int definition, int position) {
        if (null == videoView || !checkNetwork()) {
            YLog.w(LOG_TAG, "taoTvVideoPlay mVideoView is null or network can not use");
            return;
        }

        ParamMap paramMap = new ParamMap();
        if (videoView.getMediaPlayerType() == MediaPlayer.Type.ADO_PLAYER) {
            paramMap.put("uri", uri);
            paramMap.put("starttime", position);
            if (!VpmLogManager.getInstance().isMediaInfoUpdated()) {
                VpmLogManager.getInstance().updateMediaInfo("", "4");
            }
            VpmLogManager.getInstance().setAdUrlSet(true);
            videoView.setVideoInfo(paramMap.toString());
        } else {
            YLog.d(LOG_TAG, "uri=" + uri + " definition=" + definition + " position=" + position);
            paramMap.put("uri", uri);
            if (!VpmLogManager.getInstance().isMediaInfoUpdated()) {
                VpmLogManager.getInstance().updateMediaInfo("", "4");
            }
            VpmLogManager.getInstance().setAdUrlSet(true);
            videoView.setVideoInfo(paramMap.toString());
            if (position > 0) {
                videoView.seekTo(position);
                YLog.i(LOG_TAG, "taoTvVideoPlay seek to:" + position);
            }
        }

        if (!TextUtils.isEmpty(httpDnsInfo)) {
            videoView.setHttpDNS(httpDnsInfo);
        }
    }

    private boolean isEmptyUrl(String playUrl) {
        return TextUtils.isEmpty(playUrl);
    }

    private String getPlayUrl(MTopTaoTvInfo.SourceInfo taoTvInfo) {
        if(taoTvInfo == null) {
            return "";
        }

        return taoTvInfo.playUrl;
    }

    private boolean isEmptyUri(String uriInfo) {
        return TextUtils.isEmpty(uriInfo);
    }

    /**
     * Definitions 0 to 4 map to the URL slots of the same number, 5 maps to the fallback URI only
     * when there is no DRM playUrl, and any other value gives "".
     */
    private String getUrlByDefinition(MTopTaoTvInfo.SourceInfo source,int definition){
        String currentUrl = "";
        if (source != null && source.urls != null) {
            switch (definition) {
                case 0:
                    currentUrl = source.urls.uriIndex0;
                    break;
                case 1:
                    currentUrl = source.urls.uriIndex1;
                    break;
                case 2:
                    currentUrl = source.urls.uriIndex2;
                    break;
                case 3:
                    currentUrl = source.urls.uriIndex3;
                    break;
                case 4:
                    currentUrl = source.urls.uriIndex4;
                    break;
                case 5:
                    if (isEmptyUrl(source.playUrl)) {
                        currentUrl = source.fallbackUri;
                    }
                    break;
                default:
                    break;
            }
        }

        return currentUrl;
    }

    @Override
    public void removeCallback(IVideoAdPlayerCallback callback) {
        if(callbacks != null && callbacks.contains(callback)){
            callbacks.remove(callback);
        }
    }

    @Override
    public void resumeAd() {

    }

    @Override
    public void stopAd() {
        YLog.d(LOG_TAG, "stopAd...");
        stopRemainTimer();
        cancelDataRequest();
        releaseDrm();
        releaseProxy();

        state = AdState.STOPPED;
        if(videoView != null) {
            if (videoView.getIMediaPlayer() != null) {
                reportPlayStats();
            }
            videoView.setOnClickListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnFirstFrameListener(null);
            videoView.stopPlayback();
        }
        adRemainTime = 0;
        resetPlayInfo();
    }

    /**
     * The END notify state sends the completion event. CLOSE sends a skip event with the monitor
     * playing time and status "8". Then the play end is always reported, with milliseconds since
     * playStartTime and the set ad duration, or with -1 as the playing time when there is no play
     * info.
     */
    private void reportPlayStats() {
        final int preAdPos = -1;

        if (adTracker != null) {
            if ((playInfo != null) && (playInfo.getYkAdPlayNotifyState() == AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_END)) {
                adTracker.onCurrentAdClick(1, AdSites.PROGRAM_PRE, preAdPos);
            } else if ((playInfo != null) && (playInfo.getYkAdPlayNotifyState() == AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_CLOSE)) {
                adTracker.onSkipAdClick(8, AdSites.PROGRAM_PRE,
                        playInfo.getYoukuMonitorAdPlayingTime());
                reportAdStatus("8");
            }

            long endTime = System.currentTimeMillis();
            long adPlayedTime = endTime - playStartTime;
            int youkuMonitorAdPlayingTime = playInfo == null ? preAdPos : playInfo
                    .getYoukuMonitorAdPlayingTime();

            adTracker.reportAdPlayEnd(youkuMonitorAdPlayingTime, ""
                    + adPlayedTime, "" + adDuration, false, null);
            UtTracker.getInstance().trackAdEnd(AdSites.PROGRAM_PRE);

            // Only spans of more than 0 and less than 6 minutes (360000 ms) are added to the
            // running VPM ad_play_duration. For example, 15000 ms played is added to the existing
            // total.
            if (adPlayedTime > 0 && adPlayedTime < 6 * 60 * 1000) {
                double adPlayDuration = VpmLogManager.getInstance().getAdPlayDuration2();
                VpmLogManager.getInstance().updateVideoPlayStatistics("ad_play_duration", adPlayDuration + Double.valueOf(adPlayedTime));
            }
        }
    }

    @Override
    public boolean playing() {
        return videoView == null ? false : videoView.isPlaying();
    }

    @Override
    public int getCurrentPos() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    @Override
    public void onBufferedComplete() {
        if (!isEmptyList(callbacks)) {
            for (IVideoAdPlayerCallback callback : callbacks) {
                if (callback != null) {
                    callback.onAdBufferedComplete();
                }
            }
        } else {
            YLog.w(LOG_TAG, "onBufferedComplete callback list is empty");
        }
    }

    private boolean isEmptyList(List list){
        return list == null || list.size() == 0;
    }

    public VideoView getPlayerView(){
        return videoView;
    }

    @Override
    public void setOnAdRemainTimeListener(IBaseVideo.OnAdRemainTimeListener onAdRemainTimeListener) {
        this.remainTimeListener = onAdRemainTimeListener;
    }

    @Override
    public boolean isInPlaybackState() {
        return videoView == null ? false : videoView.isInPlaybackState();
    }

    public final void cancelDataRequest() {
        if (dataManager != null) {
            dataManager.cancel();
        }
    }

    public final boolean hasDataResult() {
        return dataManager != null ? dataManager.hasResult() : false;
    }
    @Override
    public boolean isCanSkipAd() {
        boolean result = false;
        if(adTracker != null){
            VideoProgress progress = getProgress();
            result = adTracker.canSkipAtProgress(progress);
        }

        return result;
    }
    @Override
    public AdSites getCurrentAdType() {
        return AdSites.PROGRAM_PRE;
    }
    /**
     * Marks CLOSE so that the end report counts this as a skip, then ends the ad the same way as
     * natural completion.
     */
    public void skipAd() {
        if (playInfo != null) {
            playInfo.setYkAdPlayNotifyState(AdPlayNotifyState.AD_PLAY_NOTIFY_STATE_CLOSE);
        }
        dispatchAdEnded();
    }

    @Override
    public void releasePlayer() {
        stopRemainTimer();
        cancelDataRequest();
        releaseProxy();
        releaseDrm();
        drmManager = null;

        state = AdState.CONTENT;
        if (videoView != null) {
            videoView.setOnClickListener(null);
            videoView.setOnBufferingUpdateListener(null);
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.release();
            videoView.setTag(R.integer.video_view_ad_tag_type, null);
        }

        dataManager = null;
        adRemainTime = 0;
    }

    public MTopTaoTvInfo getTaoTvInfo(){
        return taoTvInfo;
    }

    @Override
    public int getAdRemainTime() {
        return adRemainTime;
    }

    public void setAdTrackTag(String tag) {
        if(adTracker != null){
            adTracker.setVideoId(tag);
        }
    }

    public void setAdTrackExtra(String extra) {
        if (adTracker != null) {
            adTracker.setSourceId(extra);
        }
    }

    public void setAdDuration(long duration) {
        this.adDuration = duration;
    }

    public void setAdTrackSource(String source) {
        if(adTracker != null){
            adTracker.setAlbumId(source);
        }
    }

    @Override
    public boolean isPause() {
        return state == AdState.PAUSED;
    }

    /**
     * All three end states count as finished. Merge results, make-URL results and list results
     * check this to drop work that arrives after the ad ended.
     */
    @Override
    public boolean isFinished() {
        return state == AdState.FINISHED || state == AdState.STOPPED || state == AdState.CONTENT;
    }

    /**
     * Shutdown exceptions are swallowed. The reference is kept here and is set to null only by
     * releasePlayer.
     */
    public void releaseDrm(){
        try {
            if (drmManager != null) {
                drmManager.shutDown();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Also stops the heartbeat, so every path that releases the proxy ends the 500 ms reporting.
     */
    public void releaseProxy(){
       try {
           if (proxyManager != null) {
               proxyManager.shutDown();
           }
       } catch (Exception e) {

       }

       stopHeartbeat();
    }

    /**
     * When offline, stores a network error, sets status "7" and sends 4098 itself. Callers only
     * need to return when it gives false.
     */
    private boolean checkNetwork() {
        if(!NetworkManager.isNetworkAvailable(context)) {
            YLog.w(LOG_TAG, "taoTvVideoPlay network error! NetworkManager.isNetworkAvailable() is false!");
            getOrCreateTaoTvInfo().setMediaError(MediaErrorFactory.createErrorWithExtra(
                    MediaType.FROM_TAOTV, ErrorType.NETWORK_ERROR, ErrorCodes.NETWORK_UNAVAILABLE, 0));
            reportAdStatus("7");
            handler.sendEmptyMessage(4098);
            return false;
        }

        return true;
    }
    /**
     * Builds a DrmManager from the chosen URI and asks it to turn playUrl into a playable HLS URI.
     * The result arrives in onComplete. A runtime DRM error, an empty made URI and a build
     * exception store different error types and each sends 4098.
     */
    private void playDrmUrl(final String uriInfo, final String httpDnsInfo, final String playUrl, final MediaPlayer.Type playerType, final int position) {
        if (checkNetwork()) {
            try {
                if (!VpmLogManager.getInstance().isMediaInfoUpdated()) {
                    VpmLogManager.getInstance().updateMediaInfo("", "4");
                }
                drmManager = new DrmManagerBuilder(uriInfo, context).build();
                drmManager.setOnDrmErrorListener(new DrmManager.DrmErrorListener() {

                    @Override
                    public void onErrorListener(DrmManager drmManager, int what, int extra, Object object) {
                        TaoTvAdPlayer.this.getOrCreateTaoTvInfo().setMediaError(
                                MediaErrorFactory.createErrorWithMessage(MediaType.FROM_TAOTV,
                                        ErrorType.DRM_PLAY_ERROR, what, extra, object == null ? "" : object.toString()));
                        TaoTvAdPlayer.this.handler.sendEmptyMessage(4098);
                    }
                });

                drmManager.makeUrl(playUrl, PlaylistProxy.MediaSourceType.HLS, new PlaylistProxy.MediaSourceParams(), new DrmManager.ICallBack() {
                    @Override
                    public void onComplete(Uri uri, int errorCode) {
                        if (null != uri && uri.toString().length() > 0) {
                            // The ADO player takes the start position with the URI. Other players
                            // are seeked after the URI is set.
                            if (playerType == MediaPlayer.Type.ADO_PLAYER) {
                                VpmLogManager.getInstance().setAdUrlSet(true);
                                videoView.setVideoInfo(uri, position);
                            } else {
                                VpmLogManager.getInstance().setAdUrlSet(true);
                                videoView.setVideoInfo(uri);
                                videoView.seekTo(position);
                            }

                            if (!TextUtils.isEmpty(httpDnsInfo)) {
                                videoView.setHttpDNS(httpDnsInfo);
                            }

                            // Callbacks get a DRM_PLAY event only after the proxied URI has been
                            // set on the view.
                            dispatchAdEvent(taoTvInfo, VideoEvent.DRM_PLAY);
                        } else {
                            YLog.w(LOG_TAG, "drmManager Exception:errorCode=" + errorCode);
                            getOrCreateTaoTvInfo().setMediaError(MediaErrorFactory.createErrorFromCodes(MediaType.FROM_TAOTV, ErrorType.DRM_MAKE_URL_ERROR, errorCode, 0));
                            handler.sendEmptyMessage(4098);
                        }
                    }

                });
            } catch (Exception e) {
                YLog.w(LOG_TAG, "drmManager Exception = " + Log.getStackTraceString(e));
                getOrCreateTaoTvInfo().setMediaError(MediaErrorFactory.createErrorWithExtra(MediaType.FROM_TAOTV, getErrorType(), ErrorCodes.DRM_INIT, 0));
                handler.sendEmptyMessage(4098);
            }
        }
    }

    /**
     * With no merger, onMergeFailed is called directly so the rsAll fallback and the failure
     * reporting still apply. Otherwise the URL count is recorded, status "4" is set and the list
     * is merged. Any exception ends the ad.
     */
    private void mergeAdUrlList() {
        YLog.d(LOG_TAG, "");
        try {
            if (mergeUrl == null) {
                mergeCallback.onMergeFailed(0,"AliPlayerMergeUrl create fail.");//在失败的回调中统计失败信息
                return;
            } else if (topAdInfo.getAdUrlList() != null && topAdInfo.getAdUrlList().size() > 0) {
                YLog.d(LOG_TAG, "" + topAdInfo.getAdUrlList().size());
                UtTracker.getInstance().adUrlStats.urlCount = topAdInfo.getAdUrlList().size();
                UtTracker.getInstance().adUrlStats.hasUrls = true;
            } else {
                YLog.d(LOG_TAG, "");
            }

            YLog.d(LOG_TAG, "mergeListUrl called");
            reportAdStatus("4");
            VpmLogManager.getInstance().onAdUrlMergeStart(getCurrentAdType());
            mergeUrl.mergeListUrl(topAdInfo.getAdUrlList());
        } catch (Exception e) {
            YLog.w(LOG_TAG, "", e);
            handleAdInfoFailed(true,"");
        }
    }

    /**
     * Makes playable URLs for a list of ads through a new VideoProxyManager. The offline check
     * comes first and any queued retry is cancelled. The list may be cut down by
     * getRestrictedAdParams. On success the returned URL is set on the view; on -10002 the cache
     * is re-initialised and one retry is queued; any other error fails the ad.
     */
    private void makeMultipleAdUrls(final ArrayList<YkAdMakeUrlInfo> params, final String httpDns, final boolean bHasRetried) {
        if (!checkNetwork()) {
            return;
        }

        if (handler != null) {
            handler.removeMessages(4102);
        }

        try {
            reportAdUrlResult(params, 0, -1);
            proxyManager = new VideoProxyManager();
            proxyManager.shutDown();

            reportAdStatus("4");
            final List<YkAdMakeUrlInfo> urls = getRestrictedAdParams(params);
            VideoProxyManager.MakeCallBack callback = new VideoProxyManager.MakeCallBack(){
                @Override
                public void callbackResult(String url, int errorCode, String errorMsg) {
                    int errorAdIndex = 0;
                    // A positive error code carries the number of ads that succeeded in its low 16
                    // bits. For example, 0x00010002 gives 2. Otherwise every requested URL counts,
                    // so 3 URLs give 3.
                    if (errorCode > 0) {
                        errorAdIndex = errorCode & 0xffff;
                    } else if (urls != null) {
                        errorAdIndex = urls.size();
                    }

                    YLog.e("", "errorCode=" + errorCode + "=======url=====" + url + ",errorAdIndex = " + errorAdIndex
                                + ",paramsList(AdCount)=" + (params == null ? "" : params.size()));

                    try {
                        if(isFinished()){
                            YLog.d(LOG_TAG, "multipleYoukuAdToPlay->makeUrl->callbackResult: ad isFinished, return.");
                            return;
                        }

                        // Success needs a non-empty URL, at least one good ad and a non-negative
                        // code. The tracker's last index and the per-ad events are then set from
                        // that count.
                        if (url != null && url.length() > 0 && errorAdIndex > 0 && errorCode >= 0) {
                            if (adTracker != null) {
                                adTracker.setLastAdIndex(errorAdIndex);
                            }

                            reportAdUrlResult(params, 1, errorAdIndex);
                            Uri uri = Uri.parse(url);
                            ParamMap paramMap = new ParamMap();
                            paramMap.put("uri", uri.toString());
                            VpmLogManager.getInstance().setAdUrlSet(true);
                            videoView.setVideoInfo(paramMap.toString());

                            if (!TextUtils.isEmpty(httpDns)) {
                                videoView.setHttpDNS(httpDns);
                            }

                            mergedUrl = uri.toString();
                            return;
                        }
                    } catch (Exception e) {
                        YLog.w(LOG_TAG, "Ad Play Exception.e=" + (e == null ? "" : e.toString()));
                        handleAdInfoFailed(true,"");
                        return;
                    }

                    // This retry path needs the stream service to exist. Once bHasRetried is set,
                    // the same code falls through to the failure handling.
                    if ((OTTPlayer.transStream != null) && ("-10002".equalsIgnoreCase(String.valueOf(errorCode)))) {
                        YLog.d(LOG_TAG, "ErrorCode -10002, try init.");
                        reInitHulkCache();
                        if (!bHasRetried) {
                            sendRetryMakeUrl(params, httpDns);
                            return;
                        }
                    }

                    reportAdStatus("6");
                    reportAdUrlResult(params, 1, -1);
                    handleAdInfoFailed(true,"errorCode=" + errorCode + ",errorMsg=" + errorMsg);
                }
            };

            proxyManager.makeUrl(urls, "", callback);

        } catch (Exception e) {
            reportAdStatus("6");
            reportAdUrlResult(params, 1, -1);
            YLog.w(LOG_TAG, "multipleYoukuAdToPlay Exception = " + Log.getStackTraceString(e));
            handleAdInfoFailed(true, "makeUrl exception=" + (e == null ? "" : e.toString()));
        }

    }

    /**
     * Errors from re-initialising are only logged, so the retry or failure below still runs.
     */
    private void reInitHulkCache() {
        try {
            OTTPlayer.transStream.reInit();
        } catch (Exception e) {
            YLog.w(LOG_TAG, "reInitHulkCacheService ErrorCode -10002 exception=" + (e == null ? "" : e.toString()));
        }
    }

    /**
     * The retry is delayed by 100 ms and carries the original list and DNS in the bundle, which is
     * read back when the 4102 message is handled.
     */
    private void sendRetryMakeUrl(ArrayList<YkAdMakeUrlInfo> params, String httpDns) {
        YLog.d(LOG_TAG, "sendRetryStartHulkMakeUrlService");
        if (null != handler) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 4102;
            Bundle bundle = new Bundle();
            bundle.putString("httpDns", httpDns);
            bundle.putParcelableArrayList("makeUrlList", params);
            msg.setData(bundle);
            handler.sendMessageDelayed(msg, 100);
        }
    }

    /**
     * A skippable current ad is cut down to the first entry alone. When the view restricts the ad
     * count and the config also requires it, a list of more than two is cut to the first two; with
     * four entries only the first two are made. If either of those two has the wrong type, the
     * full list is returned unchanged.
     */
    private List<YkAdMakeUrlInfo> getRestrictedAdParams(List<YkAdMakeUrlInfo> paramsList) {
        YLog.d(LOG_TAG, "getRestrictedPreAdsParamsList ");
        List<YkAdMakeUrlInfo> tmplist = new ArrayList<YkAdMakeUrlInfo>();

        if (paramsList != null && paramsList.size() >= 1 && (paramsList.get(0) instanceof YkAdMakeUrlInfo)
                    && adTracker != null && adTracker.canSkipCurrentAd()) {
            tmplist.add((YkAdMakeUrlInfo)paramsList.get(0));
            return tmplist;
        }

        if (paramsList != null &&  paramsList.size() > 2 && videoView != null && videoView.isAdCountRestricted() &&
                    OttSystemConfig.shouldRestrictPreAdsLessThan3()) {
            for (int i = 0; i < 2; i++) {
                if (paramsList.get(i) instanceof YkAdMakeUrlInfo) {
                    tmplist.add((YkAdMakeUrlInfo)paramsList.get(i));
                } else {
                    tmplist.clear();
                    YLog.w(LOG_TAG, "getRestrictedPreAdsParamsList paramsList.get(i) not instance of YkAdMakeUrlInfo");
                    return paramsList;
                }
            }

            return tmplist;
        }

        return paramsList;
    }

    /**
     * The status code is stored as the tracker's ad position, which later reports read.
     * dispatchAdEnded puts it back to "0".
     */
    private void reportAdStatus(String adPosition) {
        if (adTracker != null) {
            adTracker.setAdPosition(adPosition);
        }
    }

    /**
     * State 0 sends nothing. Otherwise each index below errorAdIndex gets the first event code and
     * each index at or above it gets the second. An index of -1 puts every ad in the second group.
     * With 3 ads and index 2, ads 0 and 1 get the first code and ad 2 the second.
     */
    private void reportAdUrlResult(List<YkAdMakeUrlInfo> params, int state, int errorAdIndex) {
        if (params == null || adTracker == null) {
            return;
        }

        for (int i = 0; i < params.size(); i++) {
            if (state != 0)
            {
                if (i >= errorAdIndex) {
                    adTracker.onAdResourceRequest(42, AdSites.PROGRAM_PRE, i);
                } else {
                    adTracker.onAdResourceRequest(41, AdSites.PROGRAM_PRE, i);
                }
            }
        }
    }

    private void stopHeartbeat() {
        if (handler != null) {
            handler.removeMessages(4100);
        }
    }

    /**
     * Besides clearing the played-time counters, this also points the tracker back at ad index 0,
     * which getProgress reads on the next tick.
     */
    private void resetPlayInfo() {
        if (playInfo != null) {
            playInfo.resetYkAdPlayInfo();
        }

        if (adTracker != null) {
            adTracker.setCurrentAdIndex(0);
        }
    }

    public String getMergedUrl() {
        return mergedUrl;
    }

    /**
     * Pending heartbeats are removed first for the same reason as the remaining-time poll: the
     * message reschedules itself.
     */
    private void startHeartbeat() {
        if (handler != null) {
            handler.removeMessages(4100);
            handler.sendEmptyMessage(4100);
        }
    }

    /**
     * Holds the player only through a weak reference, so queued delayed messages do not keep it
     * alive. Messages that arrive after the player has been collected are dropped.
     */
    protected static class AdMessageHandler extends Handler {
        protected WeakReference<TaoTvAdPlayer> ownerRef;

        public AdMessageHandler(TaoTvAdPlayer player) {
            ownerRef = new WeakReference<TaoTvAdPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            TaoTvAdPlayer player = ownerRef.get();
            if (player != null) {
                player.handleAdMessage(msg);
            }
        }
    }
}
