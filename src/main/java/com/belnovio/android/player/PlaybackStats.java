/*
 * Collects timing for one playback attempt: load start and end, buffering episodes, paused and
 * playing time, the error code and switch or reconnect flags. It renders them either as a URL
 * query string or as a JSON report. reset() starts each session and installs a BandwidthEstimator.
 * Most event methods forward their figures to that estimator when it is non-null. startLoading()
 * stamps the start, finishLoading() the end, onBufferProgress() opens and closes buffering
 * episodes, and onError() freezes playing time once per session. toQueryString() also zeroes
 * playing and paused time in timeout and error cases, so calling it changes what later reports
 * show.
 */
package com.belnovio.android.player;

import android.net.Uri;

import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaybackStats {
    public static boolean enabled = false;
    private int bufferCount = 0;
    /**
     * loading is 1 between startLoading and finishLoading, 0 after finishLoading, and -1 after
     * reset. Buffering is only tracked while it is not 1.
     */
    private int loading = 0;
    private int pauseFlag = 0;
    /**
     * loadStage is set to 1 by onError so an error is recorded only once. startLoading sets it
     * back to 0 and reset sets it to -1, which also lets onError run again.
     */
    private int loadStage = 0;
    /**
     * Start time in ms of the buffering episode currently open; it is only meaningful while
     * bufferingNow is true.
     */
    private long bufferStart = 0;
    private boolean bufferingNow = false;
    /**
     * These two lists are parallel: index i of each describes the same closed episode. Both are
     * appended together only in recordBuffering.
     */
    private ArrayList<Long> bufferStartTimes = new ArrayList<Long>();
    private ArrayList<Long> bufferDurations = new ArrayList<Long>();
    /**
     * Set to 2 by markRetrying and lowered by one per closed buffering episode, stopping at 0.
     */
    private int retryCount = 0;
    private long startTime = 0;
    private long endTime = 0;
    /**
     * pausePlayback adds elapsed pause time only when this is above zero; reset sets it to 0.
     */
    private long pauseStart = 0;
    private long playingTime = 0;
    private long pausedTime = 0;
    private int errorCode;
    private String errorType;
    private String errorMsg;
    /**
     * reconnectFlag and switchFlag hold 0 or 1. switchReason holds the code that toQueryString
     * maps to a reason name.
     */
    private int reconnectFlag = 0;
    private int switchFlag = 0;
    private int switchReason = 0;
    BandwidthEstimator listener = null;
    private Object sourceData = null;
    private Object parseInfo = null;

    /**
     * Returns every counter to a fresh session and replaces the listener; passing null turns off
     * all forwarding. loading and loadStage become -1 rather than 0, so a stats object that was
     * reset but never started still counts buffering and lets onError run. errorType and errorMsg
     * keep their previous values until setErrorInfo is called again.
     */
    public final void reset(BandwidthEstimator listener) {
        this.bufferCount = 0;
        this.pauseFlag = -1;
        this.loading = -1;
        this.loadStage = -1;
        this.startTime = 0;
        this.endTime = 0;
        this.pauseStart = 0;
        this.playingTime = 0;
        this.pausedTime = 0;
        this.pausedTime = 0;
        this.errorCode = 0;
        this.retryCount = 0;
        this.switchFlag = 0;
        this.switchReason = 0;
        this.reconnectFlag = 0;
        this.bufferStartTimes.clear();
        this.bufferDurations.clear();
        this.sourceData = null;
        this.parseInfo = null;
        this.listener = listener;
    }

    public final void setSourceData(Object url) {
        this.sourceData = url;
    }

    public final Object getSourceData() {
        return this.sourceData;
    }

    /**
     * toQueryString casts this to JSONObject and reads beginParse and endParse as Long values, so
     * a caller must store them as Long.
     */
    public final void setParseInfo(Object info) {
        this.parseInfo = info;
    }

    public final Object getParseInfo() {
        return this.parseInfo;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    /**
     * Returns the estimator's subState, which setSwitchReason sets to the latest reason; returns
     * -1 when there is no listener.
     */
    public final int getListenerState() {
        if (this.listener != null) {
            return this.listener.subState;
        }
        return -1;
    }

    /**
     * Builds the query string from the current fields. Unlike toJsonReport it reports buffering
     * totals instead of per-episode entries, and it adds a reason field chosen from the reconnect,
     * switch and error flags.
     */
    public final String toQueryString() {
        long beginParse = 0;
        long endParse = 0;
        String parsedUrl = null;
        boolean isParsing = false;
        // JSONObject.get throws JSONException for a missing key. Each read is caught on its own,
        // so an absent key leaves 0 or null and the other keys are still read.
        if (this.parseInfo != null) {
            JSONObject jParseInfo = (JSONObject) this.parseInfo;
            try {
                beginParse = ((Long) jParseInfo.get("beginParse")).longValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                endParse = ((Long) jParseInfo.get("endParse")).longValue();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                parsedUrl = (String) jParseInfo.get("parsedURL");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (parsedUrl == null && beginParse > 0) {
                parsedUrl = "error://unknown";
            }
        }
        // For example, beginParse 1000 and endParse 1250 give 250. Without an end, the time is
        // measured up to now and isParsing is set. A parse that began never reports 0; a
        // difference of 0 becomes 1.
        long parsing = 0;
        if (beginParse > 0) {
            if (endParse > 0) {
                parsing = endParse - beginParse;
            } else {
                parsing = System.currentTimeMillis() - beginParse;
                isParsing = true;
            }
            if (parsing == 0) {
                parsing = 1;
            }
        }
        // Measured up to now unless finishLoading stamped endTime. For example, start 5000 and end
        // 7400 give 2400.
        long loadingTime = System.currentTimeMillis() - this.startTime;
        if (this.endTime > 0) {
            loadingTime = this.endTime - this.startTime;
        }
        String status = this.errorCode == 0 ? "ok" : "unknown";
        if (this.errorCode == 0) {
            if (this.loading == 1) {
                status = isParsing ? "parsing_timeout" : "loading_timeout";
                this.playingTime = 0;
                this.pausedTime = 0;
            }
        } else {
            this.playingTime = 0;
            this.pausedTime = 0;
            status = (parsedUrl == null || parsedUrl.length() <= 8 || !parsedUrl.startsWith("error://")) ? isParsing ? "parsing_timeout" : "unknown"
                    : Uri.encode(parsedUrl);
        }
        StringBuilder query = new StringBuilder();
        query.append("start_time=").append(this.startTime)
                .append("&loading=").append(loadingTime)
                .append("&parsing=").append(parsing)
                .append("&err=").append(status)
                .append("&errortype=").append(Utility.encode(this.errorType))
                .append("&errormsg=").append(Utility.encode(this.errorMsg))
                .append("&playing=").append(this.playingTime)
                .append("&paused=").append(this.pausedTime);
        long totalBufferTime = 0;
        // Sums over the recorded durations; bufferCount rises when a buffer episode opens but a
        // duration is added only when it closes, so an open episode is not included in the sum.
        for (int i = 0; i < this.bufferDurations.size(); i++) {
            totalBufferTime += bufferDurations.get(i).longValue();
        }
        query.append("&bfc=").append(this.bufferCount)
                .append("&bft=").append(totalBufferTime);
        // Precedence is reconnect, then switch, then end or error. For example, switchFlag 1 with
        // switchReason 9 gives SwitchSourceUnknown.
        query.append("&reason=");
        if (this.reconnectFlag == 1) {
            query.append("reconnect");
        } else if (this.switchFlag == 1) {
            if (this.switchReason == 1) {
                query.append("SwitchSource");
            } else if (this.switchReason == 2) {
                query.append("SwitchSourceToNext");
            } else if (this.switchReason == 3) {
                query.append("ReconnectSource");
            } else if (this.switchReason == 4) {
                query.append("RetrySource");
            } else if (this.switchReason == 5) {
                query.append("SwitchSourceAuto");
            } else if (this.switchReason == 6) {
                query.append("SwitchSourceWithIndex");
            } else {
                query.append("SwitchSourceUnknown");
            }
        } else if (this.errorCode == 0) {
            query.append("MediaEnd");
        } else {
            query.append("MediaError");
        }
        return query.toString();
    }

    /**
     * Produces one of three shapes. A load timeout gives error Ok plus a loading object with
     * Timeout and a duration up to now. A finished load adds the per-episode bufferingState list
     * and playing and paused time. An error gives only the decimal error code and, when either
     * string is non-empty, the error type and message. Any exception makes the result null.
     */
    public final Object toJsonReport() {
        JSONObject json;
        try {
            json = new JSONObject();
            if (this.errorCode == 0) {
                json.put("error", "Ok");
                long duration;
                JSONObject loading;
                SimpleDateFormat simpleDateFormat;
                JSONArray bufferingState;
                int i;
                JSONObject bufferingInfo;
                // After reset without startLoading, loading is -1, so this else branch runs with
                // endTime and startTime both 0 and reports a duration of 0.
                if (this.loading == 1) {
                    duration = System.currentTimeMillis() - this.startTime;
                    loading = new JSONObject();
                    loading.put("errorMsg", "Timeout");
                    loading.put("start", this.startTime);
                    // SimpleDateFormat uses the device's default locale and time zone.
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    loading.put("startTime", simpleDateFormat.format(new Date(this.startTime)));
                    loading.put("duration", duration);
                    json.putOpt("loading", loading);
                    if (this.reconnectFlag == 1) {
                        json.put("reconnect", "1");
                    }
                    if (this.switchFlag == 1) {
                        json.put("switch", "1");
                    }
                } else {
                    duration = this.endTime - this.startTime;
                    loading = new JSONObject();
                    loading.put("errorMsg", "Ok");
                    loading.put("start", this.startTime);
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    loading.put("startTime", simpleDateFormat.format(new Date(this.startTime)));
                    loading.put("duration", duration);
                    json.putOpt("loading", loading);
                    bufferingState = new JSONArray();
                    // Indexing both lists with the size of bufferDurations relies on
                    // recordBuffering appending to both together.
                    for (i = 0; i < this.bufferDurations.size(); ++i) {
                        long startTime = this.bufferStartTimes.get(i).longValue();
                        long duration2 = this.bufferDurations.get(i).longValue();
                        bufferingInfo = new JSONObject();
                        bufferingInfo.put("starting", startTime);
                        bufferingInfo.put("duration", duration2);
                        bufferingState.put(bufferingInfo);
                    }
                    json.put("bufferingState", bufferingState);
                    // firstframevideo repeats the load duration computed above.
                    json.putOpt("firstframevideo", duration);
                    json.putOpt("playing", this.playingTime);
                    json.putOpt("paused", this.pausedTime);
                    if (this.reconnectFlag == 1) {
                        json.put("reconnect", "1");
                    }
                    if (this.switchFlag == 1) {
                        json.put("switch", "1");
                    }
                }
            } else {
                json.put("error", Integer.toString(this.errorCode, 10));
                if (!Utility.stringIsEmpty(this.errorType) || !Utility.stringIsEmpty(this.errorMsg)) {
                    json.put("errorType", Utility.checkNullString(this.errorType));
                    json.put("errorMsg", Utility.checkNullString(this.errorMsg));
                }
            }
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    public static void doNothing() {
    }

    /**
     * Re-arms onError through loadStage 0. loading 1 makes onBufferProgress ignore buffering until
     * finishLoading.
     */
    public final void startLoading() {
        this.loadStage = 0;
        this.loading = 1;
        this.startTime = System.currentTimeMillis();
        if (this.listener != null) {
            this.listener.reset();
        }
    }

    /**
     * When pauseStart is positive, the listener is dereferenced directly, so it must have been set
     * by reset.
     */
    public final void pausePlayback() {
        this.pauseFlag = 1;
        if (this.pauseStart > 0) {
            this.pausedTime = (System.currentTimeMillis() - this.pauseStart) + this.pausedTime;
            this.listener.setOffset(this.pausedTime);
        }
    }

    /**
     * Clearing loading enables buffering tracking; the estimator receives the load duration in ms.
     */
    public final void finishLoading() {
        this.endTime = System.currentTimeMillis();
        this.loading = 0;
        if (this.listener != null) {
            this.listener.setRate(this.endTime - this.startTime);
        }
    }

    public final void markReconnect() {
        if (this.listener != null) {
            this.listener.incrementCount();
        }
        this.reconnectFlag = 1;
    }

    /**
     * Calls made while loading is 1 are ignored. The first later call opens an episode and counts
     * it, and a percent of 100 closes it. For example, calls with 30, 70 and 100 give one episode
     * whose duration spans the first call to the last. A lone 100 opens and closes at once.
     */
    public final void onBufferProgress(int percent) {
        if (this.loading != 1) {
            if (!this.bufferingNow) {
                this.bufferingNow = true;
                this.bufferCount++;
                this.bufferStart = System.currentTimeMillis();
            }
            if (percent > 99 && this.bufferingNow) {
                recordBuffering();
            }
        }
    }

    /**
     * Appends the start and duration together to keep the lists aligned, and mirrors them to the
     * estimator. Clearing bufferingNow makes the next progress call open a new episode.
     */
    private void recordBuffering() {
        long end = System.currentTimeMillis();
        this.bufferStartTimes.add(this.bufferStart);
        this.bufferDurations.add(end - this.bufferStart);
        if (this.listener != null) {
            this.listener.addSample(this.bufferStart, end - this.bufferStart);
        }
        if (this.retryCount > 0) {
            --this.retryCount;
        }
        this.bufferingNow = false;
    }

    /**
     * Updates the estimator's count and subState directly; getListenerState later returns that
     * subState.
     */
    public final void setSwitchReason(int reason) {
        if (this.listener != null) {
            BandwidthEstimator estimator = this.listener;
            estimator.count++;
            estimator.subState = reason;
        }
        this.switchFlag = 1;
        this.switchReason = reason;
    }

    /**
     * With retryCount at 2, two closed buffering episodes bring it back to 0.
     */
    public final void markRetrying(int stallDuration) {
        this.retryCount = 2;
        if (this.listener != null) {
            this.listener.recordBufferedSize(stallDuration);
        }
    }

    /**
     * Runs once per session because loadStage is set to 1. It stores the argument as errorCode,
     * and a value of 0 still marks the stage, so the reports treat the session as a normal end.
     * Playing time is wall time since start minus paused time. For example, start 10000, now 70000
     * and paused 15000 give 45000.
     */
    public final void onError(int bufferedSize) {
        if (this.loadStage != 1) {
            this.loadStage = 1;
            this.errorCode = bufferedSize;
            if (bufferedSize > 0 && this.listener != null) {
                this.listener.setForcedValue(bufferedSize);
            }
            if (this.bufferingNow) {
                recordBuffering();
            }
            if (this.startTime > 0) {
                this.playingTime = (System.currentTimeMillis() - this.startTime) - this.pausedTime;
                if (this.listener != null) {
                    this.listener.setTiming(this.playingTime, this.pausedTime);
                }
            }
            if (this.listener != null) {
                this.listener.updateEstimate();
            }
        }
    }

    public final void setErrorInfo(String type, String message) {
        this.errorType = type;
        this.errorMsg = message;
    }
}
