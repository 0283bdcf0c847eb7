package com.torvizo.sdk.util;

import android.util.Log;

/**
 * Stand-in for the screen-sharing SDK's log.
 */
public final class SdkLogger {
    private static final String TAG = "TorvizoSdk";

    private SdkLogger() {
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
