package com.dalsaria.update.util;

import android.util.Log;

/**
 * Stand-in for the market update SDK's debug log.
 */
public final class DebugLog {
    private static final String TAG = "DalsariaUpdate";

    private DebugLog() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }
}
