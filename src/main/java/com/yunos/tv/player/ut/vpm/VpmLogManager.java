/*
 * Collects quality metrics for each playback and reports them through MotuVideoPlayerMonitor when
 * VpmSwitch.enabled is 1. onVideoToPlay resets all per-playback state and must come first for each
 * playback. URL request/receive and prepare start/end callbacks record timestamps, and onAdStart
 * and the first-frame callbacks turn them into first-frame and buffer latencies.
 * sendVideoPlayBegin sends the begin report once, and onVideoPlayEnd commits the accumulated end
 * report once. Metric values are kept as named entries in the info objects held by videoInfo and
 * read back with defaults. Stalls are opened and closed by onImpairmentStart and onImpairmentEnd
 * and enriched with segment download data from onTsInfo, which share the open record and the
 * pending list under a lock on the class object.
 */
package com.yunos.tv.player.ut.vpm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.motu.videoplayermonitor.MotuMediaInfo;
import com.alibaba.motu.videoplayermonitor.MotuStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.MotuVideoPlayerMonitor;
import com.alibaba.motu.videoplayermonitor.errorStatistics.MotuVideoPlayErrInfo;
import com.alibaba.motu.videoplayermonitor.impairmentStatistics.ImpairmentStatisticsInfo;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaBase;
import com.alibaba.motu.videoplayermonitor.model.MotuMediaType;
import com.alibaba.motu.videoplayermonitor.model.MotuVideoCode;
import com.yunos.advert.sdk.core.AdSites;
import com.yunos.tv.common.common.TimeLogFree;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.ut.UtParams;
import com.yunos.tv.player.ut.UtTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * VPM日志统计模块
 */
public class VpmLogManager {
    /** 日志TAG定义 */
    private static final String TAG = "VpmLogManager";

    /** 是否调试模式 */
    private boolean debugEnabled = OTTPlayer.isDebug();

    /** 是否已开始卡顿 */
    private boolean impairmentStarted = false;
    /** 是否收到过TS回调 */
    private boolean tsInfoSet = false;

    /** 卡顿记录 */
    private ImpairmentRecord currentImpairment = null;
    /**
     * Ended stalls still waiting for after-stall segment data. onImpairmentEnd adds to it, and
     * onTsInfo fills, commits and clears it, both while holding the class lock.
     */
    private ArrayList<ImpairmentRecord> impairmentRecords = new ArrayList<ImpairmentRecord>();

    /** 累计卡顿次数与时长ms */
    private int impairmentOrder = 0;
    /**
     * impairmentOrder and impairmentDurationSum count only stalls longer than 100 ms and feed
     * im_frequency and im_duration. onVideoToPlay resets both for each playback.
     */
    private int impairmentDurationSum = 0;

    /** 总累计卡顿次数与时长ms */
    private int impairmentFrequencyTotal = 0;
    /**
     * Unfiltered counterparts: every closed stall adds one to the frequency and its full duration
     * in ms, with no 100 ms threshold. Both go into the extra statistics of the end report.
     */
    private int impairmentDurationTotal = 0;

    /** TS 回调信息 */
    private long tsReceivedTime = 0;
    /**
     * Latest segment callback values, overwritten by each onTsInfo. onImpairmentStart copies them
     * into a new stall record as its before-stall data. tsReceivedTime is wall-clock ms, not the
     * elapsed-realtime clock used by the timing fields.
     */
    private int tsIndex = 0;
    private long tsFirstSend = 0;
    private long tsFirstBack = 0;
    private long tsLastBack = 0;
    private long tsBitRate = 0;
    private long tsDuration = 0;
    private long tsLength = 0;
    private String tsIp = "";
    private String tsHeader = "";
    private String tsUrl = "";
    /**
     * Segment servers in order of change: consecutive callbacks from the same IP update one entry,
     * so IPs A, A, B, A give three entries. Cleared on a new playback or when the stall listener
     * returns true.
     */
    private ArrayList<TsInfo> tsList = new ArrayList<TsInfo>();

    /** 播放信息中存放vid和视频名 */
    private String videoId = "";
    /**
     * Reset to empty for each playback and copied into error reports; an empty value is reported
     * as an empty string.
     */
    private String videoName = "";

    /** seek时间点 */
    private int seekCount = 0;
    /**
     * playStartTime marks the start of the currently counted play span in elapsed-realtime ms.
     * seekEndTime stays 0 until the first seek ends, so the time-since-seek test in the stall gate
     * then measures from 0.
     */
    private long playStartTime = 0;
    private long seekStartTime = 0;
    private long seekEndTime = 0;
    /**
     * Holds only playWay, set to net on each new playback. Error and stall reports read it and
     * fall back to net when it is empty.
     */
    private Map<String, String> playInfoMap = new HashMap<String, String>();

    /** 是否在seek停顿中 */
    private boolean isSeeking = false;

    /** 是否在变清晰切换中 */
    private boolean isChangingDefinition = false;

    /** 卡顿列表回调 */
    private OnImpairmentListener impairmentListener = null;

    /**
     * vvBeginSent makes sendVideoPlayBegin report once per playback, and vvEnded makes
     * onVideoPlayEnd commit at most once. onVideoPlayStop sets vvEnded without sending, so a later
     * end does nothing until the next onVideoToPlay.
     */
    private boolean vvBeginSent = false;
    private boolean vvEnded = false;

    /**
     * Accumulated played time in ms. Reset by onVideoToPlay and sendVideoPlayBegin, and extended
     * by updatePlayDuration and at commit time.
     */
    private double playDuration = 0;

    /**
     * Set by the first prepare-start callback for the ad or the main video. onVideoError treats
     * either flag as meaning playback was under way.
     */
    private boolean advertPlayBefore = false;
    private boolean videoPlayBefore = false;

    /** 时间统计 */
    private TimeLogFree timeLog = null;

    /**
     * Holds the media, statistics and stall info objects. onVideoToPlay replaces them through
     * initMediaInfo and initVideoPlayStatisticsInfo; the constructor starts it as a
     * DefaultVideoInfo.
     */
    protected IVideoInfo videoInfo;

    /**开始切换清晰度*/
    public void onChangeDefinitionStart() {
        YLog.d(TAG, "onChangeDefinitionStart ...");
        // While set, onImpairmentStart ignores stalls and onImpairmentEnd does not close an open
        // one, so stalls during a definition switch are not counted.
        isChangingDefinition = true;
    }

    /**切换清晰度完成*/
    public void onChangeDefinitionEnd() {
        YLog.d(TAG, "onChangeDefinitionEnd ...");
        // Clearing the flag lets later stall callbacks pass the gate again.
        isChangingDefinition = false;
    }

    /**开始拖动*/
    public void onSeekStart() {
        // A second onSeekStart before onSeekEnd neither raises seek_count nor moves seekStartTime,
        // so a drag made of several start events is timed from the first one.
        if (!isSeeking) {
            // 原来进度
            isSeeking = true;
            seekCount++;
            seekStartTime = SystemClock.elapsedRealtime();
            // seek_count is the total for this playback, stored as a double in the statistics.
            updateVideoPlayStatistics("seek_count", seekCount);
        }
    }
    /**拖动结束*/
    public void onSeekEnd() {
        // Recorded even when no seek is open, so any end call restarts the ten-second window that
        // the stall gate measures from seekEndTime.
        seekEndTime = SystemClock.elapsedRealtime();
        if (isSeeking) {
            // 纠正连续拖动
            double time1 = getSeekDuration2();
            double time2 = seekEndTime - seekStartTime;
            // 事件错误
            if (time2 < 0 || time2 > 60 * 60 * 1000) {
                seekStartTime = 0;
            } else {
                // Goes through the singleton rather than this; the constructor is private and the
                // holder creates the only instance, so both refer to the same object.
                getInstance().updateVideoPlayStatistics("seek_duration", time1 + time2);
                seekStartTime = 0;
                isSeeking = false;
            }
        }
    }
    /**
     * Returns the stored ad_play_duration, or 0 when videoInfo has no statistics object, so
     * callers can add to the result directly.
     */
    public double getAdPlayDuration2() {
        double adPlayDuration = 0;
        if (videoInfo != null && videoInfo.getVideoPlayStatisticsInfo() != null) {
            adPlayDuration = videoInfo.getVideoPlayStatisticsInfo().getAdPlayDuration();
        }
        return adPlayDuration;
    }
    /**
     * Same pattern for seek_duration; onSeekEnd adds the new seek to this value.
     */
    public double getSeekDuration2() {
        double seekDuration = 0;
        if (videoInfo != null && videoInfo.getVideoPlayStatisticsInfo() != null) {
            seekDuration = videoInfo.getVideoPlayStatisticsInfo().getSeekDuration();
        }
        return seekDuration;
    }
    /**
     * Returns false on every call.
     */
    public boolean isSkippingStatistics() {
        boolean isSkipping = false;
        return isSkipping;
    }
    public boolean isSeeking() {
        return isSeeking;
    }

    /** 判断卡顿的最小时间限制, 10秒 */
    private static final long TIME_LIMITED = 10000;
    /**
     * URL load and prepare timings in elapsed-realtime ms. Each start field is set in
     * onVideoToPlay and moved by its request or prepare-start callback. Each time field is a
     * measured span that onAdStart and the first-frame callbacks add up.
     */
    private long videoPlayUrlLoadingTime;
    private long advertPlayUrlLoadingStart;
    private long videoPlayUrlLoadingStart;
    private boolean advertPlayUrlRequested;
    private boolean videoPlayUrlRequested;
    private long advertPlayUrlLoadingTime;
    private long advertPlayPreparingStart;
    private long videoPlayPreparingStart;
    private long advertPlayPreparingTime;
    private long videoPlayPreparingTime;
    /**
     * adStartTime and adPlayStartTime are both set when an ad starts. onAdEnd moves adStartTime to
     * the ad's end, which b_latency then measures from when an ad was played.
     */
    private long adStartTime;
    /**
     * Costs passed in by onUpsOk and sent as ckeyCost, netCost, serverCost and jsonParserCost in
     * the extra statistics of both the begin and the end report.
     */
    public long ckeyCost;
    /**
     * Once any ad starts, hadAd stays true for the rest of the playback. It switches the
     * buffer-latency formula from a sum of measured spans to the time since adStartTime.
     */
    private boolean hadAd;
    private long adPlayStartTime;
    /**
     * Only onPlayResume reads these. onPlayPause sets the start so the resume can compute the
     * pause length.
     */
    private long pauseStartTime;
    private long pauseEndTime;
    /**
     * firstFrameShown gates stall tracking and the one-time work in onFirstFrameShow.
     * privateFirstFrameShown does the same for onPrivateFirstFrameShow, independently.
     */
    private boolean firstFrameShown;
    private long firstFrameShowTime;
    /**
     * isAdStarted keeps onAdStart and onAdEnd from acting twice in a row.
     */
    private boolean isAdStarted;
    private boolean privateFirstFrameShown;
    public long netCost;
    public long serverCost;
    public long jsonParserCost;
    /**
     * Timing of the pre-roll ad URL merge. It is measured only for AdSites.PROGRAM_PRE and
     * reported as adMergeUrlCost.
     */
    private long advertMergeUrlStart, advertMergeUrlCost;
    /**
     * Set through setPlayMethod and cleared in onVideoToPlay. onVideoError skips reporting for one
     * specific value.
     */
    private String playMethod;

    /**
     * Returns the single instance that the holder class creates when first accessed. Java class
     * initialization runs that creation once.
     */
    public static final VpmLogManager getInstance() {
        return SingletonHolder.s_instance;
    }

    private static class SingletonHolder {
        private final static VpmLogManager s_instance = new VpmLogManager();
    }

    /**
     * Private, so the holder's instance is the only one. Starting with a DefaultVideoInfo gives
     * calls made before onVideoToPlay a target.
     */
    private VpmLogManager() {
        videoInfo = new DefaultVideoInfo();
    }

    /**
     * Writes one media field, such as media_type or play_type. The PlayMediaInfo getters read keys
     * with these names.
     */
    public void updateMediaInfo(String key, Object value) {
        videoInfo.updateMediaInfo(key, value);
    }

    /**
     * 判断视频播放相关统计信息是否已经存在
     *
     * @param key 视频播放相关统计信息Key
     */
    public boolean hasVideoPlayStatistics(String key) {
        // Lets a caller record a value only once: when the key already exists, the update is
        // skipped.
        return videoInfo.hasVideoPlayStatisticsInfo(key);
    }

    /**
     * 更新统计信息
     *
     * @param key 视频播放相关统计信息Key
     * @param value 视频播放相关统计信息值(Double)
     */
    public void updateVideoPlayStatistics(String key, double value) {
        // Every metric, timings included, passes through here as a named double. The
        // PlayStatisticsInfo getters read the same names, with 0 as the default.
        if (debugEnabled) {
            YLog.d(TAG, "updateVideoPlayStatisticsInfo key " + key + " value " + value);
        }
        videoInfo.updateVideoPlayStatisticsInfo(key, value);
    }

    /**
     * 视频开始播放
     */
    public void onVideoToPlay(boolean live) {
        // Resets all per-playback state: new media and statistics objects, cleared stall and
        // segment data, cleared seek flags, and every timing start set to now. Because the starts
        // are set to now, a span closed before its own start callback is measured from this call
        // rather than from 0.
        try {
            vvBeginSent = false;
            vvEnded = false;

            if (playInfoMap != null) {
                playInfoMap.clear();
                playInfoMap.put("playWay", "net");// null==net
            }

            videoInfo.updateImpairmentInfo(null);
            videoInfo.initMediaInfo(new PlayMediaInfo());
            videoInfo.initVideoPlayStatisticsInfo(new PlayStatisticsInfo());

            // 卡顿初始化
            impairmentStarted = false;
            currentImpairment = null;
            impairmentRecords.clear();
            impairmentOrder = 0;
            impairmentDurationSum = 0;

            impairmentFrequencyTotal = 0;
            impairmentDurationTotal = 0;

            // TS回调信息初始化
            tsReceivedTime = 0;
            tsIndex = 0;
            tsFirstSend = 0;
            tsFirstBack = 0;
            tsLastBack = 0;
            tsBitRate = 0;
            tsDuration = 0;
            tsLength = 0;
            tsIp = "";
            tsHeader = "";
            tsUrl = "";
            tsInfoSet = false;
            tsList.clear();

            // vid与视频名
            videoId = "";
            videoName = "";

            // seek相关
            seekCount = 0;
            playStartTime = SystemClock.elapsedRealtime();
            seekStartTime = 0;
            seekEndTime = 0;
            isSeeking = false;
            isChangingDefinition = false;
            playDuration = 0;

            // 1 for live, 0 otherwise. toMediaType later matches this number against MotuMediaType
            // values and falls back to VOD.
            videoInfo.updateMediaInfo("media_type", live == true ? 1 : 0);
            videoPlayUrlLoadingStart = SystemClock.elapsedRealtime();
            advertPlayUrlLoadingStart = SystemClock.elapsedRealtime();
            videoPlayUrlRequested = false;
            advertPlayUrlRequested = false;
            advertPlayBefore = false;
            videoPlayBefore = false;
            advertPlayUrlLoadingTime = 0;
            videoPlayUrlLoadingTime = 0;
            advertPlayPreparingStart = SystemClock.elapsedRealtime();
            videoPlayPreparingStart = SystemClock.elapsedRealtime();
            advertPlayPreparingTime = 0;
            videoPlayPreparingTime = 0;
            adStartTime = SystemClock.elapsedRealtime();
            hadAd = false;
            adPlayStartTime = SystemClock.elapsedRealtime();
            pauseStartTime = SystemClock.elapsedRealtime();
            pauseEndTime = SystemClock.elapsedRealtime();
            firstFrameShowTime = SystemClock.elapsedRealtime();
            firstFrameShown = false;
            isAdStarted = false;
            privateFirstFrameShown = false;

            ckeyCost = 0;
            netCost = 0;
            serverCost = 0;
            jsonParserCost = 0;
            advertMergeUrlStart = SystemClock.elapsedRealtime();
            advertMergeUrlCost = 0;
            playMethod = null;

            YLog.d(TAG, "onVideoToPlay statistic : " + videoInfo.getVideoPlayStatisticsInfo());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // In debug builds, dumps the previous time log, which also starts a fresh one, and records
        // this call as a split.
        if (debugEnabled) {
            dumpTimeLog();
            addTimeSplit("onVideoToPlay");
        }
    }

    /**
     * 视频播放停止
     */
    public void onVideoPlayStop() {
        // Ends the playback without sending an end report. sendVideoPlayBegin can still send
        // again, but onVideoPlayEnd commits nothing until the next onVideoToPlay.
        try {
            vvBeginSent = false;
            vvEnded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Adds the span since playStartTime to playDuration and restarts the span, so no time is
     * counted twice: calls at +4000 and +6000 ms add 4000 and then 2000.
     */
    public void updatePlayDuration() {
        playDuration += (SystemClock.elapsedRealtime() - playStartTime);
        playStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Restarts the counted play span without adding the time since the previous start.
     */
    public void onStart() {
        if (debugEnabled) {
            addTimeSplit("onStart");
        }
        playStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * Stores the four request costs as given. They are read only when a report is built, so a call
     * after sendVideoPlayBegin affects only the end report.
     */
    public void onUpsOk(long ckeyCost, long netCost,
            long serverCost, long jsonParserCost) {
        YLog.d(TAG, "onUpsOK: ckeyCost = " + ckeyCost + " netCost = " + netCost
                + " serverCost = " + serverCost + " jsonParserCost = " + jsonParserCost);
        if (debugEnabled) {
            addTimeSplit("onUpsOK");
        }

        this.ckeyCost = ckeyCost;
        this.netCost = netCost;
        this.serverCost = serverCost;
        this.jsonParserCost = jsonParserCost;
    }

    /**
     * Only the first request of each kind in a playback starts a timer. Later requests do not move
     * the start, so url_req_time and ad_urt are measured from the first request.
     */
    public void onVideoPlayUrlRequest(boolean adURL) {
        if (debugEnabled) {
            addTimeSplit("onVidoPlayUrlRequest." + adURL);
        }
        YLog.d(TAG, "onVidoPlayUrlRequest isAdvert:" + adURL + " ,advertPlayBefore : " + advertPlayBefore + " videoPlayBefore : " + videoPlayBefore);
        if (adURL) {
            if (!advertPlayUrlRequested) {
                advertPlayUrlRequested = true;
                advertPlayUrlLoadingStart = SystemClock.elapsedRealtime();
                YLog.d(TAG, "videoPlayBeforeUrlStart advertPlayUrlLoadingTimeStart:"
                                + advertPlayUrlLoadingStart);
            }
        } else {
            if (!videoPlayUrlRequested) {
                videoPlayUrlRequested = true;
                videoPlayUrlLoadingStart = SystemClock.elapsedRealtime();
                YLog.d(TAG, "videoPlayBeforeUrlStart videoPlayUrlLoadingTimeStart:"
                                + videoPlayUrlLoadingStart);
            }
        }
    }

    /**
     * Writes the span since the first request. With no prior request, nothing is written and the
     * stored time keeps its old value. Each repeated receive overwrites the statistic with a
     * longer span.
     */
    public void onVideoPlayUrlReceive(boolean adURL) {
        if (debugEnabled) {
            addTimeSplit("onVidoPlayUrlReceive." + adURL);
        }
        YLog.d(TAG, "onVidoPlayUrlReceive isAdvert:" + adURL + " ,advertPlayBefore : " + advertPlayBefore + " videoPlayBefore : " + videoPlayBefore);
        if (adURL) {
            if (advertPlayUrlRequested) {
                advertPlayUrlLoadingTime = SystemClock.elapsedRealtime() - advertPlayUrlLoadingStart;
                updateVideoPlayStatistics("ad_urt",
                        advertPlayUrlLoadingTime);
                YLog.d(TAG, "onVidoPlayUrlReceive advertPlayUrlLoadingTime:" + advertPlayUrlLoadingTime);
            }
        } else {
            if (videoPlayUrlRequested) {
                videoPlayUrlLoadingTime = SystemClock.elapsedRealtime() - videoPlayUrlLoadingStart;
                updateVideoPlayStatistics("url_req_time",
                        videoPlayUrlLoadingTime);
                YLog.d(TAG, "onVidoPlayUrlReceive videoPlayUrlLoadingTime:" + videoPlayUrlLoadingTime);
            }
        }
    }

    /**
     * Starts the prepare timer for the ad or the main video once per playback; the flag it sets
     * also marks playback as started for error reports. The log line prints the old start value
     * before it is replaced.
     */
    public void onVideoPlayBeforeStart(boolean adURL) {
        if (debugEnabled) {
            addTimeSplit("videoPlayBeforeStart." + adURL);
        }
        YLog.d(TAG, "videoPlayBeforeStart isAdvert:" + adURL + " ,advertPlayBefore : " + advertPlayBefore + " videoPlayBefore : " + videoPlayBefore);
        if (adURL) {
            if (!advertPlayBefore) {
                advertPlayBefore = true;
                YLog.d(TAG, "videoPlayBeforeStart advertPlayPreparingTimeStart:"
                                + advertPlayPreparingStart);
                advertPlayPreparingStart = SystemClock.elapsedRealtime();
            }
        } else {
            if (!videoPlayBefore) {
                videoPlayBefore = true;
                YLog.d(TAG, "videoPlayBeforeStart videoPlayBeforePreparingTimeStart:"
                                + videoPlayPreparingStart);
                videoPlayPreparingStart = SystemClock.elapsedRealtime();
            }
        }
    }

    /**
     * Records ad_prepare or player_prepare once; the existence check stops a later end call from
     * overwriting the first measurement. With no prior start, nothing is recorded and the prepare
     * time stays 0.
     */
    public void onVideoPlayBeforeEnd(boolean adURL) {
        if (debugEnabled) {
            addTimeSplit("videoPlayBeforeEnd." + adURL);
        }
        YLog.d(TAG, "videoPlayBeforeEnd isAdvert:" + adURL + " ,advertPlayBefore : " + advertPlayBefore + " videoPlayBefore : " + videoPlayBefore);
        if (adURL) {
            if (advertPlayBefore && !hasVideoPlayStatistics("ad_prepare")) {
                advertPlayPreparingTime = SystemClock.elapsedRealtime() - advertPlayPreparingStart;
                updateVideoPlayStatistics("ad_prepare",
                        advertPlayPreparingTime);
            }
        } else {
            if (videoPlayBefore && !hasVideoPlayStatistics("player_prepare")) {
                videoPlayPreparingTime = SystemClock.elapsedRealtime() - videoPlayPreparingStart;
                updateVideoPlayStatistics("player_prepare",
                        videoPlayPreparingTime);
                YLog.d(TAG, "videoPlayBeforeEnd videoPlayBeforePreparingTime:" + videoPlayPreparingTime);
            }
        }
    }

    /**
     * Only the pre-roll site is timed; other sites only produce a debug split. In debug builds
     * adtype must be non-null, because getName is called on it.
     */
    public void onAdUrlMergeStart(AdSites adtype) {
        if (debugEnabled) {
            addTimeSplit("onAdUrlMergeStart." + adtype.getName());
        }
        if (adtype == AdSites.PROGRAM_PRE) {
            YLog.d(TAG, "onAdUrlMergeStart advertMergeUrlTimeStart:" + advertPlayPreparingStart);
            advertMergeUrlStart = SystemClock.elapsedRealtime();
        }
    }

    /**
     * The cost is measured from the last merge start, or from onVideoToPlay when no start came. It
     * is kept in a field and sent as adMergeUrlCost.
     */
    public void onAdUrlMergeEnd(AdSites adtype) {
        if (debugEnabled) {
            addTimeSplit("onAdUrlMergeEnd." + adtype.getName());
        }
        if (adtype == AdSites.PROGRAM_PRE) {
            advertMergeUrlCost = SystemClock.elapsedRealtime() - advertMergeUrlStart;
            YLog.d(TAG, "onAdUrlMergeStart advertMergeUrlCost:" + advertMergeUrlCost);
        }
    }

    public void onPlayPause() {
        // Records when the pause began; onPlayResume measures from here.
        pauseStartTime = SystemClock.elapsedRealtime();
        pauseEndTime = SystemClock.elapsedRealtime();
    }

    /**
     * Adds the pause length to ad_play_duration only when it lies strictly between 0 and 180 s. A
     * 5000 ms pause with 20000 already stored writes 25000; a 200000 ms pause is ignored.
     */
    public void onPlayResume() {
        pauseEndTime = SystemClock.elapsedRealtime();
        long pausePlayTime = pauseEndTime - pauseStartTime;
        YLog.d(TAG, " pausePlayTime = " + pausePlayTime);
        if (pausePlayTime > 0 && pausePlayTime < 180 * 1000) {
            double playedTime = getInstance().getAdPlayDuration2();
            getInstance().updateVideoPlayStatistics("ad_play_duration",
                    (pausePlayTime + playedTime));
        }
        pauseEndTime = SystemClock.elapsedRealtime();
    }

    public boolean isAdStarted() {
        return isAdStarted;
    }

    public void onAdStart() {
        if (debugEnabled) {
            addTimeSplit("onAdStart");
            dumpTimeLog();
            YLog.d(TAG, "onAdStart isAdStart = " + isAdStarted);
        }
        // Runs once per ad start. onAdEnd clears isAdStarted, so a later ad recomputes and
        // overwrites ff_duration.
        if (!isAdStarted) {
            isAdStarted = true;
            hadAd = true;
            adPlayStartTime = SystemClock.elapsedRealtime();
            adStartTime = SystemClock.elapsedRealtime();
            // ff_duration is the sum of the measured URL, prepare and merge times plus
            // adUrlCDNCost, which is the time since ad prepare began minus the prepare time
            // itself. Example: 300 + 200 + 150 + 50 = 700; with 900 ms since prepare start,
            // adUrlCDNCost is 900 - 200 = 700, so ff_duration is 1400.
            long videoFirstFrameDuration = videoPlayUrlLoadingTime + advertPlayPreparingTime
                    + advertPlayUrlLoadingTime + advertMergeUrlCost;
            long adUrlCDNCost = (SystemClock.elapsedRealtime() - advertPlayPreparingStart)
                    - advertPlayPreparingTime;
            updateVideoPlayStatistics("ff_duration",
                    (videoFirstFrameDuration + adUrlCDNCost));
            YLog.d(TAG, "onAdStart videoFirstFrameDuration:" + videoFirstFrameDuration
                            + " videoPlayUrlLoadingTime : " + videoPlayUrlLoadingTime
                            + " advertPlayPreparingTime : " + advertPlayPreparingTime
                            + " advertPlayUrlLoadingTime : " + advertPlayUrlLoadingTime
                            + " advertMergeUrlCost : " + advertMergeUrlCost
                            + " adUrlCDNCost : " + adUrlCDNCost);
        }
    }

    public void onAdEnd() {
        if (isAdStarted) {
            // Moves adStartTime to the end of the ad. adPlayStartTime follows, so a later ad's
            // logged duration starts from here.
            adStartTime = SystemClock.elapsedRealtime();
            YLog.d(TAG, "adPlayDuration = " + (adStartTime - adPlayStartTime));
            adPlayStartTime = adStartTime;
            isAdStarted = false;
        }
    }

    /**
     * Variant of onFirstFrameShow with its own once-flag. It writes cdn_url_reqd and b_latency
     * without checking for existing values, so it overwrites anything onFirstFrameShow stored.
     */
    public void onPrivateFirstFrameShow() {
        if (debugEnabled) {
            addTimeSplit("onPrivateFirstFrameShow");
        }
        if (!privateFirstFrameShown) {
            // cdnUrlReqTime is the time since the main video's prepare began minus the measured
            // prepare time, floored at 0: 1200 ms since start with 500 ms of prepare gives 700.
            // Only a positive value is stored.
            long cdnUrlReqTime = (SystemClock.elapsedRealtime() - videoPlayPreparingStart)
                    - videoPlayPreparingTime;
            if (cdnUrlReqTime < 0) {
                cdnUrlReqTime = 0;
            }
            if (cdnUrlReqTime > 0) {
                getInstance().updateVideoPlayStatistics("cdn_url_reqd",
                        cdnUrlReqTime);
            }
            long bufferLatency;
            // With an ad, buffer latency is the time since adStartTime: the ad's end if onAdEnd
            // ran, otherwise its start. Without an ad, it is URL load plus prepare plus CDN
            // request time, e.g. 300 + 0 + 500 + 700 = 1500.
            if (hadAd) {
                YLog.d(TAG, "onPrivateFirstFrameShow hadAd = "
                        + hadAd + " onFirstFrameShow : " + (SystemClock.elapsedRealtime() - adStartTime));
                firstFrameShowTime = SystemClock.elapsedRealtime();
                bufferLatency = SystemClock.elapsedRealtime() - adStartTime;
                updateVideoPlayStatistics("b_latency", bufferLatency);
            } else {
                YLog.d(TAG, "onPrivateFirstFrameShow hadAd = "
                                + hadAd
                                + " onFirstFrameShow : "
                                + (videoPlayUrlLoadingTime + advertPlayUrlLoadingTime + videoPlayPreparingTime));
                firstFrameShowTime = SystemClock.elapsedRealtime();
                bufferLatency = videoPlayUrlLoadingTime + advertPlayUrlLoadingTime
                        + videoPlayPreparingTime + cdnUrlReqTime;
                updateVideoPlayStatistics("b_latency",
                        bufferLatency);
            }
            YLog.d(TAG, "onPrivateFirstFrameShow hadAd = "
                            + hadAd + " bufferLatency : " + bufferLatency
                            + " videoPlayUrlLoadingTime : " + videoPlayUrlLoadingTime
                            + " advertPlayUrlLoadingTime : " + advertPlayUrlLoadingTime
                            + " videoPlayPreparingTime : " + videoPlayPreparingTime
                            + " cdnUrlCost : " + cdnUrlReqTime);
            privateFirstFrameShown = true;
        }
    }

    public void onFirstFrameShow() {
        if (debugEnabled) {
            addTimeSplit("onFirstFrameShow");
            if (!hadAd) {
                dumpTimeLog();
            }
        }
        // Runs once per playback. Unlike the private variant, it writes cdn_url_reqd and b_latency
        // only if they are absent, so it never overwrites earlier values.
        if (!firstFrameShown) {
            long cdnUrlReqTime = (SystemClock.elapsedRealtime() - videoPlayPreparingStart)
                    - videoPlayPreparingTime;
            if (cdnUrlReqTime < 0) {
                cdnUrlReqTime = 0;
            }
            if (!hasVideoPlayStatistics("cdn_url_reqd") && cdnUrlReqTime > 0) {
                getInstance().updateVideoPlayStatistics("cdn_url_reqd",
                        cdnUrlReqTime);
            }
            // Stays 0 in the log when b_latency was already present.
            long bufferLatency = 0;
            if (hadAd) {
                YLog.d(TAG, "onFirstFrameShow hadAd = "
                        + hadAd
                        + " onFirstFrameShow : "
                        + (SystemClock.elapsedRealtime() - adStartTime));
                if (!hasVideoPlayStatistics("b_latency")) {
                    firstFrameShowTime = SystemClock.elapsedRealtime();
                    bufferLatency = SystemClock.elapsedRealtime() - adStartTime;
                    updateVideoPlayStatistics("b_latency", bufferLatency);
                }
            } else {
                YLog.d(TAG, "onFirstFrameShow hadAd = "
                        + hadAd
                        + " onFirstFrameShow : "
                        + (videoPlayUrlLoadingTime + advertPlayUrlLoadingTime + videoPlayPreparingTime));
                if (!hasVideoPlayStatistics("b_latency")) {
                    firstFrameShowTime = SystemClock.elapsedRealtime();
                    bufferLatency = videoPlayUrlLoadingTime + advertPlayUrlLoadingTime
                            + videoPlayPreparingTime + cdnUrlReqTime;
                    updateVideoPlayStatistics("b_latency", bufferLatency);
                }
            }
            YLog.d(TAG, "onFirstFrameShow hadAd = "
                    + hadAd + " bufferLatency : " + bufferLatency
                    + " videoPlayUrlLoadingTime : " + videoPlayUrlLoadingTime
                    + " advertPlayUrlLoadingTime : " + advertPlayUrlLoadingTime
                    + " videoPlayPreparingTime : " + videoPlayPreparingTime
                    + " cdnUrlCost : " + cdnUrlReqTime);
            // From here on, onImpairmentStart may open stalls, subject to its other conditions.
            firstFrameShown = true;
        }
    }

    /**
     * 开始播放视频
     */
    public void sendVideoPlayBegin() {
        // Skipped when a begin report was already sent for this playback. Resets playDuration and
        // restarts the play span, so the end report's duration counts from here.
        try {
            // VV开始尚未上报
            if (vvBeginSent == false) {
                playDuration = 0;
                playStartTime = SystemClock.elapsedRealtime();

                IMediaInfo mediaInfo = videoInfo ==  null ? null : videoInfo.getMediaInfo();
                MotuMediaInfo mediaParams = new MotuMediaInfo();
                mediaParams.playType = "begin";
                // Play way and media type come from the media info, with net and 0 as fallbacks;
                // an empty play way also becomes net.
                mediaParams.playWay = mediaInfo == null ? "net" : mediaInfo.getPlayWay();
                if(TextUtils.isEmpty(mediaParams.playWay)) {
                    mediaParams.playWay = "net";
                }
                mediaParams.mediaType = toMediaType(mediaInfo == null ? 0 : mediaInfo.getMediaType());
                Map<String, String> extInfoMap = new HashMap<String, String>();
                // The numeric isCDN value is mapped by getCdnName, so "3" is sent as cdn.
                extInfoMap.put("isCDN", getCdnName(mediaInfo.getPlayCdn()));
                if (debugEnabled && extInfoMap != null) {
                    // Debug builds add the elapsed-realtime ms at send time under the extra key
                    // shown.
                    extInfoMap.put("aliyingshiTime", SystemClock.elapsedRealtime() + "");
                }
                mediaParams.extInfoData = extInfoMap;
                vvBeginSent = true;
                MotuStatisticsInfo statisticsParams = new MotuStatisticsInfo();
                ConcurrentHashMap<String, Double> extStatisticsData = new ConcurrentHashMap<String, Double>();
                putCostInfo(extStatisticsData);
                // The begin report always carries zero stall totals; the end report sends the
                // accumulated ones.
                extStatisticsData.put("impairmentFrequencyTotal", 0D);
                extStatisticsData.put("impairmentDurationTotal", 0D);
                statisticsParams.extStatisticsData = extStatisticsData;

                if (debugEnabled && mediaParams != null && statisticsParams != null) {
                    YLog.d(TAG, "VVBegin \n MotuMediaInfo : " + mediaParams.toMap().toString()
                            + " \n MotuStatisticsInfo : " + statisticsParams.toMap().toString());
                }

                // Sent only when VpmSwitch.enabled is 1; otherwise everything above still runs and
                // the begin flag is still set.
                if (VpmSwitch.enabled == 1) {
                    MotuVideoPlayerMonitor.commitPlayKeyStatistics(mediaParams, statisticsParams);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the five stored costs, each converted from long to double; a null map is ignored.
     */
    private void putCostInfo(Map<String, Double> extStatisticsData) {
        if (extStatisticsData != null) {
            extStatisticsData.put("ckeyCost", ckeyCost * 1.0);
            extStatisticsData.put("netCost", netCost * 1.0);
            extStatisticsData.put("serverCost", serverCost * 1.0);
            extStatisticsData.put("jsonParserCost", jsonParserCost * 1.0);
            extStatisticsData.put("adMergeUrlCost", advertMergeUrlCost * 1.0);
        }
    }

    /**
     * 提交视频播放统计信息
     */
    private void commitVideoPlayStatistics(String playType) {
        // Builds and sends the end report, and does nothing when there is no media info. The play
        // type is written into the media info first, so getPlayType returns it.
        MotuMediaInfo mediaParams = null;
        MotuStatisticsInfo statisticsParams = null;
        IVideoPlayStatisticsInfo playStatisticsInfo = null;
        IMediaInfo mediaInfo = videoInfo == null ? null : videoInfo.getMediaInfo();
        mediaParams = new MotuMediaInfo();
        if (mediaInfo != null) {
            mediaInfo.updateValue("play_type", playType);
            mediaParams.videoFormat = mediaInfo.getVideoFormat();
            mediaParams.mediaType = toMediaType(mediaInfo.getMediaType());
            mediaParams.videoWidth = mediaInfo.getVideoWidth();
            mediaParams.videoHeight = mediaInfo.getVideoHeight();
            mediaParams.videoCode = toVideoCode(mediaInfo.getVideoCode());
            mediaParams.screenSize = mediaInfo.getScreenSize();
            mediaParams.beforeDurationAdtype = mediaInfo.getBeforeDurationAdType();
            mediaParams.playType = mediaInfo.getPlayType();
            mediaParams.playerCore = mediaInfo.getPlayerCore();
            mediaParams.videoProtocol = mediaInfo.getVideoProtocol();
            mediaParams.playWay = mediaInfo.getPlayWay();
            if(TextUtils.isEmpty(mediaParams.playWay)) {
                mediaParams.playWay = "net";
            }
            Map<String, String> extInfoMap = new HashMap<String, String>();
            extInfoMap.put("isCDN", getCdnName(mediaInfo.getPlayCdn()));
            if (debugEnabled) {
                extInfoMap.put("aliyingshiTime", SystemClock.elapsedRealtime() + "");
            }
            mediaParams.extInfoData = extInfoMap;

            if (debugEnabled) {
                YLog.d(TAG, "commitVideoPlayStatisticsInfo: videoFormat = " + mediaParams.videoFormat
                                + " mediaType = " + mediaParams.mediaType + " adtype = " + mediaParams.beforeDurationAdtype
                                + " playType = " + mediaParams.playType);
            }

            if (videoInfo != null) {
                playStatisticsInfo = videoInfo.getVideoPlayStatisticsInfo();
            }
            statisticsParams = new MotuStatisticsInfo();
            if (playStatisticsInfo != null) {
                // Closes the current play span into playDuration and stores it as duration before
                // reading the statistics back, so the report counts time up to this call.
                playDuration += (SystemClock.elapsedRealtime() - playStartTime);
                updateVideoPlayStatistics("duration", playDuration);
                statisticsParams.videoFrameRate = playStatisticsInfo.getVideoFrameRate();
                statisticsParams.avgVideoBitrate = playStatisticsInfo.getAvgVideoBitrate();
                statisticsParams.avgKeyFrameSize = playStatisticsInfo.getAvgKeyFrameSize();
                statisticsParams.impairmentFrequency = playStatisticsInfo.getImpairmentFrequency();
                statisticsParams.impairmentDuration = playStatisticsInfo.getImpairmentDuration();
                statisticsParams.impairmentDegree = playStatisticsInfo.getImpairmentDegree();
                // Timing values are floored at 0; frame rate, bitrate, stall and seek values are
                // sent as stored.
                statisticsParams.adPlayDuration = Math.max(0, playStatisticsInfo.getAdPlayDuration());
                statisticsParams.videoPlayDuration = playStatisticsInfo.getVideoPlayDuration();
                statisticsParams.bufferLatency = Math.max(0, playStatisticsInfo.getBufferLatency());
                statisticsParams.videoFirstFrameDuration = Math.max(0, playStatisticsInfo.getVideoFirstFrameDuration());
                YLog.d(TAG, "cost bufferLatency = " + statisticsParams.bufferLatency
                                + " videoFirstFrameDuration = " + statisticsParams.videoFirstFrameDuration
                                + " ckeyCost = " + ckeyCost + " netCost = " + netCost
                                + " serverCost = " + serverCost + " jsonCost = " + jsonParserCost);
                // duration is capped by the stored video_play_duration and floored at 0: a
                // duration of 90000 with a video_play_duration of 60000 reports 60000.
                statisticsParams.duration = Math.max(0, Math.min(statisticsParams.videoPlayDuration, playStatisticsInfo.getDuration()));
                statisticsParams.adUrlReqTime = Math.max(0, playStatisticsInfo.getAdUrlReqTime());
                statisticsParams.adPlayerPrepare = Math.max(0, playStatisticsInfo.getAdPlayerPrepare());
                statisticsParams.videoUrlReqTime = Math.max(0, playStatisticsInfo.getVideoUrlReqTime());
                statisticsParams.videoPlayerPrepare = Math.max(0, playStatisticsInfo.getVideoPlayerPrepare());
                statisticsParams.seekDuration = playStatisticsInfo.getSeekDuration();
                statisticsParams.seekCount = playStatisticsInfo.getSeekCount();
                statisticsParams.cdnUrlReqDuration = Math.max(0,
                        playStatisticsInfo.getCdnUrlReqDuration());
                statisticsParams.videoLocalCacheSize = playStatisticsInfo.getVideoLocalCacheSize();
                // The extra statistics carry the request costs and the unfiltered stall totals,
                // which also include the stalls of 100 ms or less left out of im_frequency and
                // im_duration.
                ConcurrentHashMap<String, Double> extStatisticsData = new ConcurrentHashMap<String, Double>();
                putCostInfo(extStatisticsData);
                extStatisticsData.put("impairmentFrequencyTotal", (double) impairmentFrequencyTotal);
                extStatisticsData.put("impairmentDurationTotal", (double) impairmentDurationTotal);
                statisticsParams.extStatisticsData = extStatisticsData;
            }

            if (debugEnabled) {
                YLog.d(TAG, "commitVideoPlayStatisticsInfo: impairmentFrequency = "
                                + statisticsParams.impairmentFrequency + " bufferLatency = " + statisticsParams.bufferLatency
                                + " videoFirstFrameDuration = " + statisticsParams.videoFirstFrameDuration
                                + " duration = " + statisticsParams.duration + " seekDuration = " + statisticsParams.seekDuration
                                + " seekCount = " + statisticsParams.seekCount);

                if (mediaParams != null && statisticsParams != null) {
                    YLog.d(TAG, "VVEnd \n MotuMediaInfo : " + mediaParams.toMap().toString()
                                    + " \n MotuStatisticsInfo : " + statisticsParams.toMap().toString());
                }
            }

            if (VpmSwitch.enabled == 1) {
                MotuVideoPlayerMonitor.commitPlayKeyStatistics(mediaParams, statisticsParams);
            }
        }
    }


    /**
     * 视频播放结束
     */
    public void onVideoPlayEnd() {
        // Commits only after a begin report and before any end. A second call, or a call after
        // onVideoPlayStop, does nothing until onVideoToPlay resets the flags.
        if (vvBeginSent && !vvEnded) {
            commitVideoPlayStatistics("end");
            vvEnded = true;
        }
    }

    /**
     * 提交播放错误信息
     */
    public void onVideoError(int errCode, String errSource, int subCode, String errMsg,
            String cdnStr, final String url, final String tsUrl) {
        // Errors are not reported for one play-method value set through setPlayMethod.
        if (playMethod != null && playMethod.equals("dlan_youku")) {
            YLog.d(TAG, "onVideoError ignore, because mPlayMethod is " + playMethod);
            return;
        }

        // 如果当前在播广告 或者正片，则认为在播放
        // 如果广告和正片都没有播过，则认为没有播放
        boolean inPlay = false;
        // An error counts as in-play once the ad or the main video has reached its prepare-start
        // callback. This picks the business-type text (error during play or before play) and the
        // flag passed to the monitor.
        if (advertPlayBefore || videoPlayBefore) {
            inPlay = true;
        }
        final String subCodeText = "subCode:" + subCode;
        final boolean isErrInplay = inPlay;
        final int finalErrCode = errCode;
        IMediaInfo mediaInfo = videoInfo == null ? null : videoInfo.getMediaInfo();
        // The anonymous error object captures final copies; its message is only the subcode text,
        // so subCode 31901 gives subCode:31901.
        IMediaError errorInfo = new IMediaError() {
            @Override
            public String getErrorCode() {
                return "" + finalErrCode;
            }
            @Override
            public String getErrorMsg() {
                return subCodeText;
            }
            @Override
            public String getBussinessType() {
                return isErrInplay ? "播放中出错" : "播放前出错";
            }
        };
        // Wraps the media and error data; missing media info yields -1, 0 or empty defaults.
        IVideoPlayErrorInfo plauErrorInfo = new PlayErrorInfo(mediaInfo, errorInfo);
        MotuVideoPlayErrInfo errParams = new MotuVideoPlayErrInfo();

        errParams.videoFormat = plauErrorInfo.getVideoFormat();
        errParams.mediaType = toMediaType(plauErrorInfo.getMediaType());
        errParams.sourceIdentity = plauErrorInfo.getSourceIdentity();
        errParams.isSuccess = false;
        errParams.errorMsg = plauErrorInfo.getErrorMsg();
        errParams.errorCode = plauErrorInfo.getErrorCode();
        errParams.bussinessType = plauErrorInfo.getBussinessType();
        // A missing or empty CDN string is reported as -1.
        errParams.cdnIP = TextUtils.isEmpty(cdnStr) ? "-1" : cdnStr;
        errParams.playWay = playInfoMap == null ? null : playInfoMap.get("playWay");
        if(TextUtils.isEmpty(errParams.playWay)) {
            errParams.playWay = "net";
        }
        Map<String, String> extInfoData = new HashMap<String, String>();
        // Here isCDN comes from the error codes via getErrorSource, not from the media info as in
        // the begin and end reports.
        extInfoData.put("isCDN", getErrorSource(errCode, subCode));
        // Null or empty strings are stored as empty strings, so every extra key is present.
        if (TextUtils.isEmpty(url)) {
            extInfoData.put("URL", "");
        } else {
            extInfoData.put("URL", url);
        }
        if (TextUtils.isEmpty(videoId)) {
            extInfoData.put("videoId", "");
        } else {
            extInfoData.put("videoId", videoId);
        }
        if (TextUtils.isEmpty(videoName)) {
            extInfoData.put("videoName", "");
        } else {
            extInfoData.put("videoName", videoName);
        }
        if (TextUtils.isEmpty(tsUrl)) {
            extInfoData.put("tsUrl", "");
        } else {
            extInfoData.put("tsUrl", tsUrl);
        }
        errParams.extInfoData = extInfoData;
        if (debugEnabled && errParams != null) {
            YLog.d(TAG, "onVideoError \n VideoPlayErrorInfo : " + errParams.toMap().toString());
        }
        if (VpmSwitch.enabled == 1) {
            MotuVideoPlayerMonitor.commitPlayErrInfoStatistics(errParams, inPlay);
        }
    }

    /**
     * TS回调信息
     * @param ts_index ts分片的序号
     * @param ts_first_send_time 首次请求该ts分片的时间戳
     * @param ts_first_back_time 首次收到响应该ts分片的时间戳
     * @param ts_last_back_time 最后一次收到响应该ts分片的时间戳
     * @param ts_bit_rate 该ts对应的比特率
     * @param ts_duration 该ts对应的时长
     * @param ts_length 该ts对应的文件内容长度
     * @param ts_ip 收到该ts的IP
     */
    public void onTsInfo(int ts_index, long ts_first_send_time, long ts_first_back_time,
            long ts_last_back_time, long ts_bit_rate, long ts_duration, long ts_length,
            String ts_ip, String tsHeader, String tsUrl) {
        // Wall-clock ms, the same clock as the stall records' startTime and endTime.
        long currentTime = System.currentTimeMillis();

        tsInfoSet = true;
        // Flattens a multi-line header to one line: CRLF pairs become "; " when any are present,
        // otherwise bare newlines do. A header that has both forms keeps its lone newlines.
        if (tsHeader != null) {
            if (tsHeader.indexOf("\r\n") >= 0) {
                tsHeader = tsHeader.replace("\r\n", "; ");
            } else {
                tsHeader = tsHeader.replace("\n", "; ");
            }
        }

        if (debugEnabled) {
            YLog.d(TAG, "TSINFO: tsIndex=" + ts_index);
            YLog.d(TAG, "        tsFirstSend=" + ts_first_send_time);
            YLog.d(TAG, "        tsFirstBack=" + ts_first_back_time);
            YLog.d(TAG, "        tsLastBack=" + ts_last_back_time);
            YLog.d(TAG, "        tsBitRate=" + ts_bit_rate);
            YLog.d(TAG, "        tsDuration=" + ts_duration);
            YLog.d(TAG, "        tsLength=" + ts_length);
            YLog.d(TAG, "        tsIp=" + ts_ip);
            YLog.d(TAG, "        currentTime=" + currentTime);
            YLog.d(TAG, "        current-tsLastBack=" + (currentTime - ts_last_back_time));
        }

        // 回调时间，取当前时间
        tsReceivedTime = currentTime;

        tsIndex = ts_index;
        tsFirstSend = ts_first_send_time;
        tsFirstBack = ts_first_back_time;
        tsLastBack = ts_last_back_time;
        tsBitRate = ts_bit_rate;
        tsDuration = ts_duration;
        tsLength = ts_length;
        tsIp = ts_ip;
        this.tsHeader = tsHeader;
        this.tsUrl = tsUrl;

        // Takes the class lock shared with onImpairmentStart and onImpairmentEnd. An open stall
        // still at status 1 gets this segment as its after-stall data and moves to status 2, which
        // lets onImpairmentEnd commit it at once.
        synchronized (VpmLogManager.class) {
            // 正在统计卡顿信息，则表示正在卡顿， 补充卡顿信息
            if (currentImpairment != null) {
                if (currentImpairment.status == 1) {
                    currentImpairment.status = 2;

                    currentImpairment.receivedTime = tsReceivedTime;
                    currentImpairment.tsIndex = tsIndex;
                    currentImpairment.tsSendTime = tsFirstSend;
                    currentImpairment.tsBackTime = tsFirstBack;
                    currentImpairment.tsLastBackTime = tsLastBack;
                    currentImpairment.tsBitRate = tsBitRate;
                    currentImpairment.tsDuration = tsDuration;
                    currentImpairment.tsLength = tsLength;
                    currentImpairment.tsIp = tsIp;
                    currentImpairment.tsHeader = tsHeader;
                    currentImpairment.tsUrl = tsUrl;
                }
            }

            // 之前的卡顿记录数据补充完整
            int count = impairmentRecords.size();
            // Records in the list were added by onImpairmentEnd at status 1 with an end time, so
            // each one gets this segment as its after-stall data and is committed. The list is
            // then cleared.
            for (int index = 0; index < count; index++) {
                ImpairmentRecord record = impairmentRecords.get(index);
                if (record != null) {
                    if (record.status == 1 && record.endTime != 0) {
                        record.status = 2;

                        // 使用当前收到ts信息来作为卡顿的TS信息。
                        record.receivedTime = tsReceivedTime;
                        record.tsIndex = tsIndex;
                        record.tsSendTime = tsFirstSend;
                        record.tsBackTime = tsFirstBack;
                        record.tsLastBackTime = tsLastBack;
                        record.tsBitRate = tsBitRate;
                        record.tsDuration = tsDuration;
                        record.tsLength = tsLength;
                        record.tsIp = tsIp;
                        record.tsHeader = tsHeader;
                        record.tsUrl = tsUrl;

                        commitImpairmentStatistic(record);
                    }
                }
            }
            impairmentRecords.clear();
        }

        // 收集tsList，有卡顿时回调相关信息
        if (!TextUtils.isEmpty(ts_ip) && !TextUtils.isEmpty(tsHeader) && !TextUtils.isEmpty(tsUrl)) {
            if (tsList.size() == 0) {
                // 第一次记录
                TsInfo ti = new TsInfo();
                ti.tsIndex = ts_index;
                ti.tsIp = ts_ip;
                ti.tsHeader = tsHeader;
                ti.tsUrl = tsUrl;
                tsList.add(ti);
            } else {
                // A callback from the same IP as the last entry updates that entry in place; a
                // different IP appends one, so the list tracks IP changes rather than every
                // segment.
                TsInfo last = tsList.get(tsList.size() - 1);
                if (last != null && ts_ip.equals(last.tsIp)) {
                    // 更新最后一个
                    last.tsIndex = ts_index;
                    last.tsHeader = tsHeader;
                    last.tsUrl = tsUrl;
                } else {
                    // 新IP
                    TsInfo ti = new TsInfo();
                    ti.tsIndex = ts_index;
                    ti.tsIp = ts_ip;
                    ti.tsHeader = tsHeader;
                    ti.tsUrl = tsUrl;
                    tsList.add(ti);
                }
            }
        }
    }

    /**
     * Maps a numeric string to a label: 1 to 5 give p2p, k, cdn, m3u8 and ups. Any other number, a
     * string that is not all digits, or a parse failure (caught) gives def. Example: "3" gives cdn
     * and "7" gives def.
     */
    private String getCdnName(String str) {
        String cdnName = "def";
        int cdnValue = 0;
        if (TextUtils.isDigitsOnly(str)) {
            try {
                cdnValue = Integer.valueOf(str);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        switch(cdnValue) {
        case 1:
            cdnName = "p2p";
            break;
        case 2:
            cdnName = "k";
            break;
        case 3:
            cdnName = "cdn";
            break;
        case 4:
            cdnName = "m3u8";
            break;
        case 5:
            cdnName = "ups";
            break;
        }
        return cdnName;
    }

    /**
     * Membership test on four fixed codes; getErrorSource uses it only for prefix 11.
     */
    private boolean isRetryableError(int errCode) {
        if (errCode == -1003 || errCode == -1017 || errCode == 701 || errCode == 30020) {
            return true;
        }
        return false;
    }

    /**
     * Subcodes counted as download errors for errCode 100000300. 30020 is also in the retryable
     * set.
     */
    private boolean isDownloadErrorCode(int errCode) {
        if (errCode == -11 || errCode == 31901 || errCode == 31902 || errCode == 30020) {
            return true;
        }
        return false;
    }

    /**
     * The four consecutive subcodes 34900 to 34903, which map to m3u8 for errCode 100000300.
     */
    private boolean isM3u8ErrorCode(int errCode) {
        if (errCode == 34900 || errCode == 34901 || errCode == 34902 || errCode == 34903) {
            return true;
        }
        return false;
    }

    /**
     * A single subcode that also maps to cdn for errCode 100000300.
     */
    private boolean isSpecialErrorCode(int errCode) {
        if (errCode == 11070) {
            return true;
        }
        return false;
    }

    /**
     * Classifies an error by errCode / 10000000 with integer division, so 100000300 gives 10 and
     * 220000001 gives 22. Codes whose magnitude is below 10000000, negatives included, give 0 and
     * stay def.
     */
    private String getErrorSource(int errCode, int subCode) {
        String source = "def";
        int prefixCode = errCode / 10000000;
        switch(prefixCode){
        case 10:
            if (errCode == 100000300 && isDownloadErrorCode(subCode)) {
                source = "cdn";
            } else if (errCode == 100000300 && isM3u8ErrorCode(subCode)) {
                source = "m3u8";
            } else if (errCode == 100000300 && isSpecialErrorCode(subCode)) {
                source = "cdn";
            } else {
                // For prefix 10 with no special match, the subcode's thousands decide: 31 gives
                // cdn, 34 gives m3u8, 32 and 33 keep def, and anything outside 31 to 34 gives cdn.
                // Example: subCode 34905 gives 34 and m3u8; subCode 500 gives 0 and cdn.
                int subPrefixCode = subCode / 1000;
                if (subPrefixCode >= 31 && subPrefixCode <= 34) {
                    if (34 == subPrefixCode) {
                        source = "m3u8";
                    } else if (31 == subPrefixCode){
                        source = "cdn";
                    }
                } else {
                    source = "cdn";
                }
            }
            break;
        case 11:
            // Prefix 11 gives cdn only for the retryable subcodes and def otherwise.
            if (isRetryableError(subCode)) {
                source = "cdn";
            }
            break;
        case 12:
            source = "conf";
            break;
        case 20:
            source ="ups";
            break;
        case 21:
            source ="p2p";
            break;
        case 22:
            source ="sdk";
            break;
        case 23:
            source ="hl";
            break;
        case 24:
            source ="dxva";
            break;
        }
        return source;
    }

    /**
     * 开始卡顿
     *
     * @param playPos 卡顿时即时视频播放位置(Position)
     */
    public void onImpairmentStart(int playPos) {
        // Opens a stall only when the begin report was sent, the first frame was shown, no seek or
        // definition change is under way, and at least 10 s have passed both since main-video
        // prepare began and since the last seek ended. Example: a stall 8000 ms after a seek ends
        // is ignored; at 12000 ms it is tracked.
        long currentTime = SystemClock.elapsedRealtime();
        long time1 = currentTime - videoPlayPreparingStart;
        long time2 = currentTime - seekEndTime;
        YLog.d(TAG, "onImpairmentStart isSendVVBegin = " + vvBeginSent
                        + " isFirstFrameShow = " + firstFrameShown
                        + " isSeeking = " + isSeeking
                        + " isChangeDefinition = " + isChangingDefinition
                        + " time1 = " + time1
                        + " time2 = " + time2);
        if (!vvBeginSent || !firstFrameShown ||
                isSeeking || isChangingDefinition ||
                time1 < VpmLogManager.TIME_LIMITED || time2 < VpmLogManager.TIME_LIMITED) {
            return;
        }

        // Marks the stall as open for onImpairmentEnd. A second start before an end replaces
        // currentImpairment and its stall statistics.
        impairmentStarted = true;

        // Under the lock shared with onTsInfo, a new record at status 1 takes the latest segment
        // values as its before-stall data. startTimeInVv is ms since the current play span began;
        // startTime is wall-clock ms, the clock onTsInfo uses.
        synchronized (VpmLogManager.class) {
            currentImpairment = new ImpairmentRecord();
            currentImpairment.startTimeInVv = currentTime - playStartTime;
            currentImpairment.videoPosition = playPos;

            currentImpairment.startTime = System.currentTimeMillis();
            currentImpairment.status = 1;

            currentImpairment.prevTsReceived = tsReceivedTime;
            currentImpairment.prevTsIndex = tsIndex;
            currentImpairment.prevTsSend = tsFirstSend;
            currentImpairment.prevTsBack = tsFirstBack;
            currentImpairment.prevTsLastBack = tsLastBack;
            currentImpairment.prevTsBitRate = tsBitRate;
            currentImpairment.prevTsDuration = tsDuration;
            currentImpairment.prevTsLength = tsLength;
            currentImpairment.prevTsIp = tsIp;
            currentImpairment.prevTsHeader = tsHeader;
            currentImpairment.prevTsUrl = tsUrl;
        }

        // 独立分支计算卡顿频率与卡顿时长
        IImpairmentStatisticsInfo impairmentInfo = new ImpairmentStats();
        impairmentInfo.setStartTime(currentTime);
        videoInfo.updateImpairmentInfo(impairmentInfo);
    }

    /**
     * 停止卡顿
     */
    public void onImpairmentEnd() {
        // Closes a stall only under the same conditions that open one, plus impairmentStarted.
        // Otherwise the stall stays open and currentImpairment is kept.
        long currentTime = SystemClock.elapsedRealtime();
        long time1 = currentTime - videoPlayPreparingStart;
        long time2 = currentTime - seekEndTime;
        ImpairmentRecord currentRecord = null;
        ImpairmentRecord toCommit = null;
        YLog.d(TAG, "onImpairmentEnd isSendVVBegin = " + vvBeginSent
                        + " isImpairmentStart = " + impairmentStarted
                        + " isFirstFrameShow = " + firstFrameShown
                        + " isSeeking = " + isSeeking
                        + " isChangeDefinition = " + isChangingDefinition
                        + " time1 = " + time1
                        + " time2 = " + time2);
        if (impairmentStarted == true && vvBeginSent == true && firstFrameShown == true &&
                isSeeking != true && isChangingDefinition != true &&
                time1 >= VpmLogManager.TIME_LIMITED && time2 >= VpmLogManager.TIME_LIMITED) {
            synchronized (VpmLogManager.class) {
                if (currentImpairment != null) {
                    currentImpairment.endTime = System.currentTimeMillis();
                    currentImpairment.impairmentDuration = currentImpairment.endTime - currentImpairment.startTime;
                    // A record that already has after-stall segment data (status 2) is committed
                    // now, as is any record when no segment callback has arrived this playback.
                    // Otherwise it waits in impairmentRecords for the next onTsInfo.
                    if (currentImpairment.status == 2 || !tsInfoSet) {
                        toCommit = currentImpairment;
                    } else {
                        impairmentRecords.add(currentImpairment);
                    }
                    currentRecord = currentImpairment;
                    currentImpairment = null;
                }
            }
            IImpairmentStatisticsInfo impairmentStats = videoInfo.getImpairmentStatisticsInfo();
            if (impairmentStats != null) {
                impairmentStats.setEndTime(currentTime);
                // The duration comes from the elapsed-realtime stats object, truncated to int.
                // Every closed stall adds to the totals; only stalls over 100 ms add to
                // impairmentOrder and impairmentDurationSum and set degree to 100. Example: stalls
                // of 80 and 250 ms give totals of 2 and 330 ms, but im_frequency 1 and im_duration
                // 250.
                int impairmentDuration = (int)impairmentStats.getImpairmentDuration();
                impairmentFrequencyTotal ++;
                impairmentDurationTotal += impairmentDuration;

                if (impairmentDuration > 100) {
                    impairmentOrder ++;
                    impairmentDurationSum += impairmentDuration;
                    updateVideoPlayStatistics("degree", 100);
                }
                // Saves both counters and the interval on the record, so a later commit from
                // onTsInfo reports the values as they were at this stall.
                if (currentRecord != null) {
                    currentRecord.impairmentOrderReal = impairmentFrequencyTotal;
                    currentRecord.impairmentOrder = impairmentOrder;
                    currentRecord.impairmentInterval = (long)impairmentStats.getImpairmentInterval();
                }
                updateVideoPlayStatistics("im_frequency", impairmentOrder);
                updateVideoPlayStatistics("im_duration", impairmentDurationSum);

                // Commits the record now when it was chosen above; a deferred record is committed
                // by onTsInfo instead.
                if(toCommit != null || !tsInfoSet) {
                    commitImpairmentStatistic(toCommit);
                }
            }

            // Clearing the flag lets the next onImpairmentStart pair with a later end.
            impairmentStarted = false;
        }
    }

    /**
     * 提交卡顿统计信息
     */
    private void commitImpairmentStatistic(ImpairmentRecord impairment) {
        // Builds a media part (format, type, source, plus extra strings with play way, tracker
        // values and segment IPs, header and URL) and a stall statistics part. It then hands them
        // to the listener and the monitor.
        if (videoInfo == null) {
            return;
        }
        IMediaBase baseInfo = videoInfo.getMediaInfo();
        MotuMediaBase baseParams = null;

        if (baseInfo != null) {
            baseParams = new MotuMediaBase();
            baseParams.videoFormat = baseInfo.getVideoFormat();
            baseParams.mediaType = toMediaType(baseInfo.getMediaType());
            baseParams.sourceIdentity = baseInfo.getSourceIdentity();

            Map<String, String> extInfoData = new HashMap<String, String>();
            String playWay = playInfoMap == null ? null : playInfoMap.get("playWay");
            if(TextUtils.isEmpty(playWay)){
               playWay ="net";
            }
            extInfoData.put("playWay", playWay);

            // A missing record is replaced by an empty one, so the extra strings get its empty
            // defaults.
            if (impairment == null) {
                impairment = new ImpairmentRecord();
            }

            extInfoData.put("videoType", String.valueOf(UtTracker.getInstance().videoType));
            extInfoData.put("decodingType", UtTracker.getInstance().decodingType);
            extInfoData.put("vid", UtParams.getInstance().videoId);
            extInfoData.put("impairmentCurTsIp", impairment.tsIp);
            extInfoData.put("impairmentPrevTsIp", impairment.prevTsIp);
            extInfoData.put("impairmentCurTsHeader", impairment.tsHeader);
            extInfoData.put("impairmentCurTsUrl", impairment.tsUrl);

            baseParams.extInfoData = extInfoData;
        }

        ImpairmentStatisticsInfo params = null;

        IImpairmentStatisticsInfo info2 = videoInfo.getImpairmentStatisticsInfo();

        // The local counters start as the current totals; for a record with after-stall data, they
        // switch to the values saved on it.
        ImpairmentRecord info = impairment;
        int impairmentOrder = this.impairmentOrder;
        int impairmentOrderReal = this.impairmentFrequencyTotal;

        if (info2 != null || info != null) {
            params = new ImpairmentStatisticsInfo();
            // When segment data is present and the record is at status 2, the duration is the
            // record's wall-clock span and the interval is the one saved on it. Otherwise both
            // come from the stats object.
            if(tsInfoSet && info != null && info.status == 2){
                params.impairmentDuration = info.endTime - info.startTime;
                params.impairmentInterval = info.impairmentInterval;
            } else {
                params.impairmentDuration = info2.getImpairmentDuration();
                params.impairmentInterval = info2.getImpairmentInterval();
            }

            HashMap<String, Double> extStatisticsData = new HashMap<String, Double>();

            if(tsInfoSet && info != null && info.status == 2){
                extStatisticsData.put("impairmentOrder", (double) info.impairmentOrder);
                extStatisticsData.put("impairmentOrderReal", (double) info.impairmentOrderReal);
                impairmentOrder = info.impairmentOrder;
                impairmentOrderReal = this.impairmentFrequencyTotal;
            } else {
                extStatisticsData.put("impairmentOrder", (double) this.impairmentOrder);
                extStatisticsData.put("impairmentOrderReal", (double) this.impairmentFrequencyTotal);
            }

            if (info == null) {
                info = new ImpairmentRecord();
            }

            // All times and sizes are sent as doubles; fields that were never filled stay 0.
            extStatisticsData.put("impairmentStartTimeVV",(double) info.startTimeInVv);
            extStatisticsData.put("impairmentVideoPosition", (double) info.videoPosition);

            extStatisticsData.put("impairmentStartTime",(double) info.startTime);
            extStatisticsData.put("impairmentEndTime",(double) info.endTime);

            extStatisticsData.put("impairmentCurTsReceived", (double) info.receivedTime);
            extStatisticsData.put("impairmentCurTsIndex", (double) info.tsIndex);
            extStatisticsData.put("impairmentCurTsSend", (double) info.tsSendTime);
            extStatisticsData.put("impairmentCurTsBack", (double) info.tsBackTime);
            extStatisticsData.put("impairmentCurTsLastBack", (double) info.tsLastBackTime);
            extStatisticsData.put("impairmentCurTsBitRate", (double) info.tsBitRate);
            extStatisticsData.put("impairmentCurTsDuration", (double) info.tsDuration);
            extStatisticsData.put("impairmentCurTsLength", (double) info.tsLength);

            extStatisticsData.put("impairmentPrevTsReceived", (double) info.prevTsReceived);
            extStatisticsData.put("impairmentPrevTsIndex", (double) info.prevTsIndex);
            extStatisticsData.put("impairmentPrevTsSend", (double) info.prevTsSend);
            extStatisticsData.put("impairmentPrevTsBack", (double) info.prevTsBack);
            extStatisticsData.put("impairmentPrevTsLastBack", (double) info.prevTsLastBack);
            extStatisticsData.put("impairmentPrevTsBitRate", (double) info.prevTsBitRate);
            extStatisticsData.put("impairmentPrevTsDuration", (double) info.prevTsDuration);
            extStatisticsData.put("impairmentPrevTsLength", (double) info.prevTsLength);

            params.extStatisticsData = extStatisticsData;
        }

        // 启动 CUT 进行卡顿征集
        if (params != null) {
            // The listener is called only for stalls over 100 ms and only after at least one
            // segment callback. If it returns true, tsList is cleared so the next stall starts
            // with a fresh server list. The version string passed is a fixed literal.
            if(params.impairmentDuration > 100 &&
                impairmentListener != null && tsInfoSet) {
                String ver = "1.0.1.77";
                if (impairmentListener.onImpairment(tsList, info, impairmentOrder, impairmentOrderReal, ver)) {
                    tsList.clear();
                }
            }
        }

        if (debugEnabled) {
            YLog.d(TAG, "impairmentStatistic: imDuration = " + params.impairmentDuration
                            + " imInterval = " + params.impairmentInterval);

            if (baseParams != null && params != null) {
                YLog.d(TAG, "impairmentStatistic \n MotuMediaBase :  " + baseParams.toBaseMap().toString()
                        + " \n ImpairmentStatisticsInfo : " + params.toMap().toString());
            }
        }

        // 独立卡顿统计相关的API
        if (VpmSwitch.enabled == 1) {
            MotuVideoPlayerMonitor.commitImpairmentStatistic(baseParams, params);
        }
    }

    /**
     * 转换媒体类型
     *
     * @param mediaType 输入自定义媒体类型
     * @return 返回第三方媒体类型
     */
    private MotuMediaType toMediaType(int mediaType) {
        // Searches the enum for the matching numeric value; an unknown value gives VOD.
        MotuMediaType type = MotuMediaType.VOD;
        MotuMediaType[] types = MotuMediaType.values();
        for (int index = 0; index < types.length; index++) {
            if (types[index].getValue() == mediaType) {
                type = types[index];
                break;
            }
        }
        return type;
    }

    /**
     * 转换视频编码方式
     *
     * @param videoCode 输入自定义视频编码方式
     * @return 返回第三方视频编码方式
     */
    private MotuVideoCode toVideoCode(int videoCode) {
        // Same search for codecs, with OTHER as the fallback; PlayMediaInfo's default v_code is 5.
        MotuVideoCode code = MotuVideoCode.OTHER;
        MotuVideoCode[] codes = MotuVideoCode.values();
        for (int index = 0; index < codes.length; index++) {
            if (codes[index].getValue() == videoCode) {
                code = codes[index];
                break;
            }
        }
        return code;
    }

    /**
     * TS信息.
     */
    public class TsInfo {

        /** TS索引 */
        public int tsIndex = 0;

        /** TSIP */
        public String tsIp = "";

        /** TS头信息 */
        public String tsHeader = "";

        /** TSURL */
        public String tsUrl = "";
    }

    /**
     * Receives stall reports with the segment server list. Returning true tells the caller the
     * list was consumed and clears it.
     */
    public interface OnImpairmentListener {

        /**
         * 卡顿回调事件.
         *
         * @param tsList ts列表
         * @param current 当前ts数据
         */
        public boolean onImpairment(ArrayList<TsInfo> tsList, ImpairmentRecord current,
                int impairOrder, int impairOrderReal, String version);
    }

    /**
     * A non-static inner class, so each record belongs to the manager instance. status moves from
     * 1 at stall start to 2 once a segment callback fills the current-segment fields. startTime,
     * endTime and receivedTime are wall-clock ms.
     */
    public class ImpairmentRecord {

        /** vv */
        public long startTimeInVv = 0; // ms, 相对于vv开始时间

        /** 视频位置 */
        public int videoPosition = 0;

        /** 卡顿时长 */
        public long impairmentDuration = 0;

        /** 卡顿开始时间 */
        public long startTime = 0;

        /** 卡顿结束时间 */
        public long endTime = 0;

        /** 卡顿记录状态，0: 未补充数据记录，1: 仅仅补充卡顿前ts信息，2: 补充完卡顿前后的ts信息 */
        public int status = 0;

        /** 回调时间ms */
        public long receivedTime = 0;

        /** TS索引 */
        public int tsIndex = 0;

        /** TS请求时间 */
        public long tsSendTime = 0;

        /** TS回调时间 */
        public long tsBackTime = 0;

        /** TS完成回调时间 */
        public long tsLastBackTime = 0;

        /** TS码率 */
        public long tsBitRate = 0;

        /** TS时长 */
        public long tsDuration = 0;

        /** TS大小 */
        public long tsLength = 0;

        /** TS服务器地址 */
        public String tsIp = "";

        /** TS信息 */
        public String tsHeader = "";

        /** TSUrl */
        public String tsUrl = "";

        /** 前一个TS回调时间 */
        public long prevTsReceived = 0;

        /** 前一个TS索引 */
        public int prevTsIndex = 0;

        /** 前一个TS请求时间 */
        public long prevTsSend = 0;

        /** 前一个TS回调时间 */
        public long prevTsBack = 0;

        /** 前一个TS完成回调时间 */
        public long prevTsLastBack = 0;

        /** 前一个TS码率 */
        public long prevTsBitRate = 0;

        /** 前一个TS时长 */
        public long prevTsDuration = 0;

        /** 前一个TS大小 */
        public long prevTsLength = 0;

        /** 前一个TS服务器地址 */
        public String prevTsIp = "";

        /** 前一个TS信息 */
        public String prevTsHeader = "";

        /** 前一个TSUrl */
        public String prevTsUrl = "";

        /** 卡顿次数 */
        public int impairmentOrder = 0;

        /** 真实播放卡顿次数 */
        public int impairmentOrderReal = 0;

        /** 卡顿间隔 */
        public long impairmentInterval = 0;
    }

    /**
     * 视频播放媒体信息
     */
    private class PlayMediaInfo extends JsonInfoBase implements IMediaInfo {

        /**
         * 视频播放媒体信息
         * @throws Exception 抛出异常
         */
        public PlayMediaInfo() throws Exception {
        }

        /**
         * 获取视频宽度
         *
         * @return 返回视频宽度
         */
        @Override
        public int getVideoWidth() {
            // Each getter reads one JSON key and returns a default when it is absent, e.g. 5 for
            // v_code and net for play_way. optInt also converts numeric strings.
            return (int) this.getJson().optInt("v_width", 0);
        }

        /**
         * 获取视频高度
         *
         * @return 返回视频高度
         */
        @Override
        public int getVideoHeight() {
            return (int) this.getJson().optInt("v_height", 0);
        }

        /**
         * 获取视频编码
         *
         * @return 返回视频编码
         */
        @Override
        public int getVideoCode() {
            return (int) this.getJson().optInt("v_code", 5);
        }

        /**
         * 获取屏幕尺寸
         *
         * @return 返回屏幕尺寸
         */
        @Override
        public double getScreenSize() {
            return (double) this.getJson().optDouble("screen_size", 0);
        }

        /**
         * 获取广告类型
         *
         * @return 返回广告类型
         */
        @Override
        public String getBeforeDurationAdType() {
            return (String) this.getJson().optString("ad_type", "-1");
        }

        /**
         * 获取播放类型
         *
         * @return 返回播放类型
         */
        @Override
        public String getPlayType() {
            return (String) this.getJson().optString("play_type", "-1");
        }

        /**
         * 获取播放方式
         *
         * @return 返回播放方式
         */
        @Override
        public String getPlayWay() {
            return (String) this.getJson().optString("play_way", "net");
        }

        /**
         * 获取视频协议
         *
         * @return 返回视频协议
         */
        @Override
        public String getVideoProtocol() {
            return (String) this.getJson().optString("v_protocol", "HTTP");
        }

        @Override
        public String getPlayCdn() {
            // Returns the raw isCDN value, default "0", which getCdnName maps to def.
            return (String) this.getJson().optString("isCDN", "0");
        }

        /**
         * 获取媒体类型
         *
         * @return 返回媒体类型
         */
        @Override
        public int getMediaType() {
            return (int) this.getJson().optInt("media_type", 0);
        }

        /**
         * 获取视频格式
         *
         * @return 返回视频格式
         */
        @Override
        public String getVideoFormat() {
            return (String) this.getJson().optString("v_format", "-1");
        }

        /**
         * 获取视频来源标志
         *
         * @return 返回视频来源标志
         */
        @Override
        public String getSourceIdentity() {
            return this.getJson().optString("source_identity", "-1");
        }

        /**
         * 获取视频播放器内核
         *
         * @return 返回视频播放器内核
         */
        @Override
        public String getPlayerCore() {
            return this.getJson().optString("play_core", "0");
        }
    }

    /**
     * Adapter over media info and error info; each getter substitutes a default when its source is
     * null.
     */
    private class PlayErrorInfo implements IVideoPlayErrorInfo {

        IMediaBase mediaInfo = null;
        IMediaError errorInfo = null;

        PlayErrorInfo(IMediaBase mediaInfo, IMediaError errorInfo) {
            this.mediaInfo = mediaInfo;
            this.errorInfo = errorInfo;
        }

        @Override
        public int getMediaType() {
            return (mediaInfo == null ? 0 : mediaInfo.getMediaType());
        }

        @Override
        public String getVideoFormat() {
            return (mediaInfo == null ? "-1" : mediaInfo.getVideoFormat());
        }

        @Override
        public String getSourceIdentity() {
            return (mediaInfo == null ? "-1" : mediaInfo.getSourceIdentity());
        }

        @Override
        public String getPlayerCore() {
            return (mediaInfo == null ? "0" : mediaInfo.getPlayerCore());
        }

        @Override
        public String getErrorCode() {
            return (errorInfo == null ? "" : errorInfo.getErrorCode());
        }

        @Override
        public String getErrorMsg() {
            return (errorInfo == null ? "" : errorInfo.getErrorMsg());
        }

        @Override
        public String getBussinessType() {
            return (errorInfo == null ? "" : errorInfo.getBussinessType());
        }
    }

    /**
     * 视频播放统计信息
     */
    private class PlayStatisticsInfo extends JsonInfoBase implements IVideoPlayStatisticsInfo {

        /**
         * 视频播放统计信息
         * @throws Exception 抛出异常
         */
        public PlayStatisticsInfo() throws Exception {

        }

        /**
         * 获取视频帧速率
         *
         * @return 返回视频帧速率
         */
        @Override
        public double getVideoFrameRate() {
            // Reads the keys written through updateVideoPlayStatistics, each 0 when absent;
            // b_latency, ff_duration and cdn_url_reqd, for instance, come from the ad and
            // first-frame callbacks.
            return (double) this.getJson().optDouble("frame_rate", 0);
        }

        /**
         * 获取平均视频码率
         *
         * @return 返回平均视频码率
         */
        @Override
        public double getAvgVideoBitrate() {
            return (double) this.getJson().optDouble("bit_rate", 0);
        }

        /**
         * 获取平均关键帧大小
         *
         * @return 返回平均关键帧大小
         */
        @Override
        public double getAvgKeyFrameSize() {
            return (double) this.getJson().optDouble("ak_frame_size", 0);
        }

        /**
         * 获取卡顿频率
         *
         * @return 返回卡顿频率
         */
        @Override
        public double getImpairmentFrequency() {
            return (double) this.getJson().optDouble("im_frequency", 0);
        }

        /**
         * 获取卡顿时长
         *
         * @return 返回卡顿时长
         */
        @Override
        public double getImpairmentDuration() {
            return (double) this.getJson().optDouble("im_duration", 0);
        }

        /**
         * 获取卡顿程度
         *
         * @return 返回卡顿程度
         */
        @Override
        public double getImpairmentDegree() {
            return (double) this.getJson().optDouble("degree", 0);
        }

        /**
         * 获取广告播放时长
         *
         * @return 返回广告播放时长
         */
        @Override
        public double getAdPlayDuration() {
            return (double) this.getJson().optDouble("ad_play_duration", 0);
        }

        /**
         * 获取视频播放时长
         *
         * @return 返回视频播放时长
         */
        @Override
        public double getVideoPlayDuration() {
            return (double) this.getJson().optDouble("video_play_duration", 0);
        }

        /**
         * 获取缓冲延迟
         *
         * @return 返回缓冲延迟
         */
        @Override
        public double getBufferLatency() {
            return (double) this.getJson().optDouble("b_latency", 0);
        }

        /**
         * 获取首帧时长
         *
         * @return 返回首帧时长
         */
        @Override
        public double getVideoFirstFrameDuration() {
            return (double) this.getJson().optDouble("ff_duration", 0);
        }

        /**
         * 视频播放总时长
         *
         * @return 返回总时长
         */
        @Override
        public double getDuration() {
            return (double) this.getJson().optDouble("duration", 0);
        }

        /**
         * 广告URL请求时长
         *
         * @return 返回URL请求时长
         */
        @Override
        public double getAdUrlReqTime() {
            return (double) this.getJson().optDouble("ad_urt", 0);
        }

        /**
         * 广告播放器准备时长
         *
         * @return 返回广告播放器准备时长
         */
        @Override
        public double getAdPlayerPrepare() {
            return (double) this.getJson().optDouble("ad_prepare", 0);
        }

        /**
         * 视频URL请求时长
         *
         * @return 返回视频URL请求时长
         */
        @Override
        public double getVideoUrlReqTime() {
            return (double) this.getJson().optDouble("url_req_time", 0);
        }

        /**
         * 视频播放器准备时长
         *
         * @return 返回视频播放器准备时长
         */
        @Override
        public double getVideoPlayerPrepare() {
            return (double) this.getJson().optDouble("player_prepare", 0);
        }

        /**
         * 获取seek播放时长
         *
         * @return 返回seek播放时长
         */
        @Override
        public double getSeekDuration() {
            return (double) this.getJson().optDouble("seek_duration", 0);
        }

        /**
         * 获取seek播放次数
         *
         * @return 返回seek播放次数
         */
        @Override
        public double getSeekCount() {
            // seek_count is stored as a number and read back as a double.
            return (double) this.getJson().optDouble("seek_count", 0);
        }

        /**
         * 获取CDN请求时长
         *
         * @return 返回CDN请求时长
         */
        @Override
        public double getCdnUrlReqDuration() {
            return (double) this.getJson().optDouble("cdn_url_reqd", 0);
        }

        /**
         * 获取缓冲数据大小
         *
         * @return 返回视频缓冲数据大小
         */
        @Override
        public double getVideoLocalCacheSize() {
            return (double) this.getJson().optDouble("cache_size", 0);
        }
    }

    /**
     * JSON storage shared by the media and statistics info. The constructor always creates the
     * object, so json is non-null after construction.
     */
    private class JsonInfoBase implements IStatisticsInfo {

        private JSONObject json = null;

        public JsonInfoBase() throws Exception {
            json = new JSONObject();
        }

        /**
         * 获取统计信息数据
         *
         * @return 返回统计信息数据
         */
        public JSONObject getJson() {
            return json;
        }

        /**
         * 判断信息是否存在
         *
         * @param key 统计信息项Key
         * @return 如果信息存在则返回true, 不存在则返回false.
         */
        public boolean hasValue(String key) {
            if (json == null) {
                return false;
            }
            return json.has(key);
        }

        /**
         * 更新统计信息
         *
         * @param key 统计信息项Key
         * @param value 统计信息项值
         */
        public void updateValue(String key, Object value) {
            // Null or empty keys are skipped. Errors from JSONObject.put, such as for a NaN or
            // infinite double, are printed and swallowed.
            if (!TextUtils.isEmpty(key)) {
                try {
                    json.put(key, value);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public String toString() {
            if (json == null) {
                return "{}";
            }
            return json.toString();
        }

        /**
         * 将统计信息对象转换为Map
         *
         * @return 返回null
         */
        @Override
        public Map toMap() {
            // Returns null, so a caller converting these objects to maps gets no data.
            return null;
        }
    }

    /**
     * The duration is end minus start, or 0 when the end is earlier. setStartTime resets the end
     * to the start, so the duration reads 0 until setEndTime is called.
     */
    private class ImpairmentStats implements IImpairmentStatisticsInfo {

        private final String simpleName = ImpairmentStats.class.getSimpleName();
        private double startTime = 0;
        private double endTime = startTime;
        private double interval = 0;

        @Override
        public double getImpairmentDuration() {
            return endTime >= startTime ? endTime - startTime: 0.0;
        }

        @Override
        public double getImpairmentInterval() {
            return interval;
        }

        @Override
        public void setImpairmentInterval(double interval) {
            // The interval is whatever a caller last set; this class never computes it.
            this.interval = interval;
        }

        @Override
        public double getStartTime() {
            return startTime;
        }

        @Override
        public void setStartTime(double time) {
            this.startTime = time;
            this.endTime = this.startTime;
        }

        @Override
        public double getEndTime() {
            return endTime;
        }

        @Override
        public void setEndTime(double time) {
            this.endTime = time;
        }

        @Override
        public boolean hasValue(String key) {
            // Named values are not stored here: hasValue returns false and updateValue only logs.
            return false;
        }

        @Override
        public void updateValue(String key, Object value) {
            YLog.d(simpleName, "updateValue: do nothing");
        }

        @Override
        public Map toMap() {
            return null;
        }
    }

    /**
     * Only debug builds keep a time log; otherwise timeLog stays null and the split and dump calls
     * do nothing.
     */
    public void createTimeLog() {
        if (debugEnabled) {
            timeLog = new TimeLogFree("VpmLogManager", "vpm");
        }
    }

    public void addTimeSplit(String name) {
        if (debugEnabled) {
            if (timeLog != null) {
                YLog.d(TAG, "splitTime name = " + name);
                timeLog.addSplit(name);
            }
        }
    }

    /**
     * Writes the collected splits to the log and replaces the time log with a new one, so later
     * splits start fresh.
     */
    private void dumpTimeLog() {
        if (debugEnabled) {
            if (timeLog != null) {
                timeLog.dumpToLog();
                createTimeLog();
            }
        }
    }

    /**
     * onVideoToPlay resets this to null, so a value set before that call is lost.
     */
    public void setPlayMethod(String playMethod) {
        this.playMethod = playMethod;
    }

}
