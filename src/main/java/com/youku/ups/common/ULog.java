/*
 * Logging facade for the request code that forwards to LogUtils under the fixed tag held in TAG,
 * so callers pass only messages. Each level has a single-string and a varargs overload. With
 * exactly one argument Java chooses the single-string form, so the varargs form receives zero or
 * several parts.
 */
package com.youku.ups.common;

import com.youku.aliplayercommon.utils.LogUtils;

public class ULog {

    private static final String TAG = "Ap_ups";

    public static void v(String msg) {
        LogUtils.v(TAG,msg);
    }

    public static void v(String... msg) {
        LogUtils.v(TAG, msg);
    }

    public static void d(String msg) {
        LogUtils.d(TAG,msg);
    }

    public static void d(String... msg) {
        LogUtils.d(TAG, msg);
    }

    public static void i(String msg) {
        LogUtils.i(TAG,msg);
    }

    public static void i(String... msg) {
        LogUtils.i(TAG, msg);
    }


    public static void e(String msg) {
        LogUtils.e(TAG,msg);
    }

    public static void e(String... msg) {
        LogUtils.e(TAG, msg);
    }

    public static void w(String msg) {
        LogUtils.w(TAG,msg);
    }

    public static void w(String... msg) {
        LogUtils.w(TAG, msg);
    }

    public static void markMilestoneLog(String milestoneLog) {
        LogUtils.markMilestoneLog(TAG, milestoneLog);
    }

    public static void markMilestoneLog(String... milestoneLogs) {
        LogUtils.markMilestoneLog(TAG, milestoneLogs);
    }

}
