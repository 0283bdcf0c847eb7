/*
 * Static logging facade that passes every call through unchanged to LogUtils, with the caller's
 * tag and message arguments. Each level has a single-message and a varargs overload, `e` also
 * accepts a Throwable, and tLogI and markMilestoneLog are forwarded the same way. The class holds
 * no state apart from the LOG_PREFIX constant.
 */
package com.youku.aliplayercore.utils;

import com.youku.aliplayercommon.utils.LogUtils;

public class ApcLog {

    public static final String LOG_PREFIX = "Ap_Core_";

    public static void v(String tag, String msg) {
        LogUtils.v(tag, msg);
    }

    /**
     * Java picks a fixed-arity method before a varargs one, so a call with exactly one message
     * string binds to the String overload above. This form therefore receives zero or several
     * message parts.
     */
    public static void v(String tag, String... msg) {
        LogUtils.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void d(String tag, String... msg) {
        LogUtils.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void i(String tag, String... msg) {
        LogUtils.i(tag, msg);
    }

    public static void tLogI(String subModule, String msg){
        LogUtils.tLogI(subModule, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void e(String tag, String... msg) {
        LogUtils.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        LogUtils.w(tag, msg);
    }

    public static void w(String tag, String... msg) {
        LogUtils.w(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        LogUtils.e(tag, msg, throwable);
    }

    public static void markMilestoneLog(String tag, String milestoneLog) {
        LogUtils.markMilestoneLog(tag, milestoneLog);
    }

    public static void markMilestoneLog(String tag, String... milestoneLogs) {
        LogUtils.markMilestoneLog(tag, milestoneLogs);
    }

}
