/*
 * Logging wrapper that sends each message to two places: Android's Log, gated by per-level
 * switches, and AdapterForTLog, with no gate. The switches start from a level read through
 * SystemUtils when the class loads, and setLogLevel can change them at any time. A level enables
 * itself and every less verbose level. Variadic overloads join their parts with spaces only for
 * Android's Log, and pass the raw array to AdapterForTLog.
 */
package com.youku.aliplayercommon.utils;

import android.util.Log;

import com.taobao.tlog.adapter.AdapterForTLog;

public class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * These public switches are overwritten by the static block at class load, so their true
     * initializers last only until setLogLevel runs.
     */
    public static boolean enableError = true;//log error log开关.
    public static boolean enableWarning = true;//log warning log开关.
    public static boolean enableInfo = true;  //log info log开关.
    public static boolean enableDebug = true;//log debug level log开关.
    public static boolean enableVerbose = true;//log verbose level log开关.

    public enum LogLevel {
        /**
         * The codes run from 0 for error to 4 for verbose; getCode exposes them, but setLogLevel
         * does not use them.
         */
        error(0),
        warning(1),
        info(2),
        debug(3),
        verbose(4);
        private int code;

        LogLevel(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Matches on the constant's name, such as "debug". A null, empty or unknown string falls
         * back to error, so only error logging reaches Android's Log.
         */
        public static LogLevel from(String codeStr) {
            for (LogLevel logLevel : LogLevel.values()) {
                if (logLevel.toString().equals(codeStr))
                    return logLevel;
            }
            return LogUtils.LogLevel.error;
        }
    } //Log等级定义

    static {
        // Runs once when the class loads, so a changed "debug.aliplayer.loglevel" value is picked
        // up only by calling setLogLevel again.
        setLogLevel(LogUtils.getLogLevel());
    }

    private static String getLogLevelCode() {
        return SystemUtils.get("debug.aliplayer.loglevel");
    }

    public static LogLevel getLogLevel() {
        return LogLevel.from(getLogLevelCode());
    }

    public static void setLogLevel(LogLevel logLevel) {
        // Clears every switch first, so lowering the level turns off the more verbose switches.
        enableVerbose = enableDebug = enableInfo = enableWarning = enableError = false;
        // The cases have no break, so each case falls through and enables all the less verbose
        // levels below it. For example, info enables info, warning and error, while debug and
        // verbose stay off.
        switch (logLevel) {
            case verbose:
                enableVerbose = true;
            case debug:
                enableDebug = true;
            case info:
                enableInfo = true;
            case warning:
                enableWarning = true;
            case error:
                enableError = true;
                break;
            default:
                enableError = enableWarning = enableDebug = true;
                break;
        }
    }

    public static void v(String tag, String msg) {
        if (enableVerbose)
            Log.v(tag, msg);
        // Sent whether or not enableVerbose is set; the switches gate only Android's Log.
        AdapterForTLog.logv(tag, msg);
    }

    /**
     * Java picks the single-String overload when exactly one string is passed, so this form runs
     * for zero or several parts.
     */
    public static void v(String tag, String... msg) {
        StringBuilder messageBuilder = null;
        if (enableVerbose) {
            messageBuilder = new StringBuilder();
            for (int i = 0; i < msg.length; i++) {
                messageBuilder.append(msg[i]);
                // Adds a space after each part, so ("a", "b") logs "a b " with a trailing space.
                messageBuilder.append(" ");
            }
            Log.v(tag, messageBuilder.toString());
        }
        // Receives the unjoined array, so how those parts are combined is up to AdapterForTLog.
        AdapterForTLog.logv(tag, msg);
    }

    public static void d(String tag, String... msg) {
        StringBuilder messageBuilder = null;
        if (enableDebug) {
            messageBuilder = new StringBuilder();
            for (int i = 0; i < msg.length; i++) {
                messageBuilder.append(msg[i]);
                messageBuilder.append(" ");
            }
            Log.d(tag, messageBuilder.toString());
        }

        AdapterForTLog.logd(tag, msg);

    }

    public static void d(String tag, String msg) {
        if (enableDebug)
            Log.d(tag, msg);

        AdapterForTLog.logd(tag, msg);
    }

    public static void i(String tag, String... msg) {
        StringBuilder messageBuilder = null;
        if (enableInfo) {
            messageBuilder = new StringBuilder();
            for (int i = 0; i < msg.length; i++) {
                messageBuilder.append(msg[i]);
                messageBuilder.append(" ");
            }
            Log.i(tag, messageBuilder.toString());

        }
        AdapterForTLog.logi(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enableInfo)
            Log.i(tag, msg);
        AdapterForTLog.logi(tag, msg);
    }

    /**
     * Writes only to AdapterForTLog at info level, with no Android Log output and no switch check.
     */
    public static void tLogI(String tag, String msg) {
        AdapterForTLog.logi(tag, msg);
    }

    public static void w(String tag, String... msg) {
        StringBuilder messageBuilder = null;
        if (enableWarning) {
            messageBuilder = new StringBuilder();
            for (int i = 0; i < msg.length; i++) {
                messageBuilder.append(msg[i]);
                messageBuilder.append(" ");
            }
            Log.w(tag, messageBuilder.toString());
        }

        AdapterForTLog.logw(tag, msg);

    }

    public static void w(String tag, String msg) {
        if (enableWarning) {
            Log.w(tag, msg);
        }
        AdapterForTLog.logw(tag, msg);
    }

    public static void e(String tag, String... msg) {
        StringBuilder messageBuilder = null;
        if (enableError) {
            messageBuilder = new StringBuilder();
            for (int i = 0; i < msg.length; i++) {
                messageBuilder.append(msg[i]);
                messageBuilder.append(" ");
            }
            Log.e(tag, messageBuilder.toString());
        }
        AdapterForTLog.loge(tag, msg);

    }

    public static void e(String tag, String msg) {
        if (enableError)
            Log.e(tag, msg);

        AdapterForTLog.loge(tag, msg);
    }

    public static void e(final String tag, String msg, Throwable e) {
        if (enableError) {
            Log.e(tag, msg, e);
        }
        AdapterForTLog.loge(tag, msg, e);
    }

    /**
     * Gated by enableWarning, but writes at Android's error level.
     */
    public static void w(String tag, String msg, Throwable e) {
        if (enableWarning) {
            Log.e(tag, msg, e);
        }
        AdapterForTLog.logw(tag, msg, e);
    }

    /**
     * Ignores every switch and always writes at info level, under the tag with "_Milestone"
     * appended.
     */
    public static void markMilestoneLog(String tag, String msg){
        String s = tag + "_Milestone";
        Log.i(s, msg);
        AdapterForTLog.logi(s, msg);
    }

    public static void markMilestoneLog(String tag, String... msg){
        String s = tag + "_Milestone";
        StringBuilder messageBuilder = null;
        messageBuilder = new StringBuilder();
        for (int i = 0; i < msg.length; i++) {
            messageBuilder.append(msg[i]);
            messageBuilder.append(" ");
        }
        Log.i(s, messageBuilder.toString());
        AdapterForTLog.logi(s, msg);
    }
}
