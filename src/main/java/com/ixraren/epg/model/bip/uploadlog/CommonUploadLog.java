/*
 * Schedules one log upload as a GET request and retries it on failure, with a try limit and delays
 * chosen by log type. uploadLog posts mUploadRunnable on the given Handler after a delay; the
 * runnable starts a new thread that calls realUploadLog. That method counts the attempt, registers
 * response and error listeners on the shared BipHttpVolleyBase and sends the request. A reply of
 * exactly "ok" is success; any other reply or a network error makes handleReponse post the
 * runnable again while the attempt count is below the try limit. Each delay is taken from the
 * type's delay table, indexed by the number of attempts made so far.
 */
package com.ixraren.epg.model.bip.uploadlog;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixraren.epg.model.bip.entity.LogType;
import com.ixraren.epg.model.bip.utils.LogConfig;

public class CommonUploadLog implements IUploadLog {
    private boolean result = false;
    private String mUrl;
    private Handler mHandler;
    /**
     * Maximum number of attempts; handleReponse stops retrying once mRealUploadTime reaches it.
     */
    private final int TRY_TIME;
    /**
     * Delays in milliseconds; for non-activation types entry i is the wait before attempt i+1.
     */
    private final long[] TIMES;
    private final Enum<LogType> mType;
    /**
     * True until the first attempt runs; only the activation delay rule reads it.
     */
    private boolean mActivationFirst;
    /**
     * Attempts started so far, incremented at the start of realUploadLog, before any reply
     * arrives.
     */
    protected int mRealUploadTime;
    private Context mContext;

    private static final String TAG = "Gank";

    private Runnable mUploadRunnable = new Runnable() {

        @Override
        public void run() {
            // The handler only triggers the attempt; the request is built and queued on a new
            // thread, one per attempt.
            Thread mUploadThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.v(TAG, "CommonUploadLog -- Type: " + mType.toString() + " mUploadRunnable -- Run");
                    realUploadLog();
                }


            });

            mUploadThread.start();

        }

    };

    public CommonUploadLog(Context context, String url, Handler handler, Enum<LogType> type) {
        Log.v(TAG, "Log: " + url);
        mUrl = url;
        mHandler = handler;
        mRealUploadTime = 0;
        mType = type;
        mActivationFirst = true;
        mContext = context;

        // Picks the try limit and delay table by type; start reuses the time_count values, and any
        // type not listed gets the default constants.
        if (mType.equals(LogType.boot)) {
            TRY_TIME = UploadLogInfo.BOOT_TRY_TIMES;
            TIMES = UploadLogInfo.BOOT_TIMES;
        } else if (mType.equals(LogType.shutdown)) {
            TRY_TIME = UploadLogInfo.SHUTDOWN_TRY_TIMES;
            TIMES = UploadLogInfo.SHUTDOWN_TIMES;
        } else if (mType.equals(LogType.multi_play)) {
            TRY_TIME = UploadLogInfo.APPINFO_TRY_TIMES;
            TIMES = UploadLogInfo.APPINFO_TIMES;
        } else if (mType.equals(LogType.activation)) {
            TRY_TIME = UploadLogInfo.ACTIVATION_TRY_TIMES;
            // Activation pairs its own try limit with its own delay table.
            TIMES = UploadLogInfo.ACTIVATION_TIMES;
        } else if (mType.equals(LogType.time_count)) { // 时长上报
            TRY_TIME = UploadLogInfo.TIMECOUNT_TRY_TIMES;
            TIMES = UploadLogInfo.TIMECOUNT_TIMES;
        } else if (mType.equals(LogType.start)) { // 启动上报
            TRY_TIME = UploadLogInfo.TIMECOUNT_TRY_TIMES;
            TIMES = UploadLogInfo.TIMECOUNT_TIMES;
        } else if (mType.equals(LogType.end)) { // 结束上报
            TRY_TIME = UploadLogInfo.END_TRY_TIMES;
            TIMES = UploadLogInfo.END_TIMES;
        } else {
            TRY_TIME = UploadLogInfo.DEFAULT_TRY_TIMES;
            TIMES = UploadLogInfo.DEFAULT_TIMES;
        }
    }

    @Override
    public void uploadLog() {
        Log.v(TAG, "CommonUploadLog -- Type: " + mType.toString() + " uploadLog: Time: " + getUploadDelayTime());
        // The first delay is read with mRealUploadTime at 0, e.g. boot waits TIMES[0] = 30000 ms
        // before its first try.
        mHandler.postDelayed(mUploadRunnable, getUploadDelayTime());
    }

    private void realUploadLog() {

        Log.v(TAG, "CommonUploadLog -- Type: " + mType.toString() + " realUploadLog -- Common");
        // Counting before the send means the retry check in handleReponse already includes this
        // attempt.
        mRealUploadTime++;
        // From here on activation delays follow the three-attempt cycle instead of TIMES[0].
        mActivationFirst = false;
        BipHttpVolleyBase mBipHttpVolleyBase = BipHttpVolleyBase.getInstance();

        // Listeners go on the shared singleton before uploadBipLog because the request reads them
        // when it is constructed.
        mBipHttpVolleyBase.setHttpEventLisenner(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Only the exact body "ok" counts as success; null or any other body is a failure
                // and may be retried.
                if ((null != response) && (response.equals("ok"))) {
                    result = true;
                } else {
                    result = false;
                }
                handleReponse();
            }
        });

        mBipHttpVolleyBase.setHttpErrorLisenner(new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error -:>" + error.toString());
                result = false;
                handleReponse();

            }

        });

        // GET with no body, so the request consists only of the URL given at construction.
        mBipHttpVolleyBase.uploadBipLog(Request.Method.GET, mUrl, null);
    }

    private void handleReponse() {
        if (result) {
            Log.v(TAG, "CommonUploadLog -- Type: " + mType.toString() + " uploadLog Res: Success");
            // A successful start report is recorded in LogConfig.isUploadStartLog; other types
            // record nothing on success.
            if (mType == LogType.start) {
                LogConfig.isUploadStartLog = true;
            }
        } else {
            // Boot example: after the 4th attempt mRealUploadTime is 4, and 4 < 4 is false, so the
            // upload is logged as failed and not rescheduled.
            if (couldUploadNext()) {
                mHandler.postDelayed(mUploadRunnable, getUploadDelayTime());
                Log.v(TAG, "CommonUploadLog -- Type: " + mType.toString() + " uploadLog Res: Next");
            } else {
                Log.v(TAG, "CommonUploadLog -- Type: " + mType.toString() + " uploadLog Res: Failed");
            }
        }

    }

    /**
     * 是否有下一次上报
     */
    private boolean couldUploadNext() {
        // True while attempts made are below the limit; shutdown, with a limit of 1, is never
        // retried.
        return mRealUploadTime < TRY_TIME;
    }

    /**
     * 获取下次延时时间
     */
    private long getUploadDelayTime() {
        long delayTime;

        // For each non-default type the table has as many entries as the try limit, so indexing by
        // attempts made stays in range; e.g. end waits 0 ms, then 10000 ms, then 10000 ms.
        if (mType != LogType.activation) {
            delayTime = TIMES[mRealUploadTime];
        } else {
            if (mActivationFirst) {
                delayTime = TIMES[0];
            } else {
                // After the first try the cycle runs: failed attempts 1 and 2 wait TIMES[2] = 1000
                // ms, failed attempt 3 waits TIMES[1] = 30 minutes, then 4 and 5 wait 1 s, 6 waits
                // 30 minutes, and so on, since the limit is Integer.MAX_VALUE.
                int remainder = mRealUploadTime % 3;
                if (remainder == 0) {
                    delayTime = TIMES[1];
                } else {
                    delayTime = TIMES[2];
                }
            }
        }

        return delayTime;
    }

    /**
     * Try limits and delay tables per log type; all delays are in milliseconds.
     */
    static class UploadLogInfo {
        static final int BOOT_TRY_TIMES = 4;
        static final int SHUTDOWN_TRY_TIMES = 1;
        static final int APPINFO_TRY_TIMES = 3;
        static final int TIMECOUNT_TRY_TIMES = 3;
        static final int ACTIVATION_TRY_TIMES = Integer.MAX_VALUE;
        static final int END_TRY_TIMES = 3;
        static final int DEFAULT_TRY_TIMES = -1;

        static final long[] BOOT_TIMES = new long[]{30000, 1000, 1000, 1000};
        static final long[] SHUTDOWN_TIMES = new long[]{0};
        static final long[] APPINFO_TIMES = new long[]{0, 1000, 1000};
        static final long[] TIMECOUNT_TIMES = new long[]{0, 1000, 1000};
        /**
         * Activation waits 30 s before its first try, 1800 * 1000 ms = 30 minutes after every
         * third failed try, and 1 s otherwise.
         */
        static final long[] ACTIVATION_TIMES = new long[]{30000, 1800 * 1000, 1000};
        static final long[] DEFAULT_TIMES = new long[]{};
        static final long[] END_TIMES = new long[]{0, 10000, 10000};
    }
}
