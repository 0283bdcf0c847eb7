package com.youku.upsplayer.util;

import android.util.Log;

/**
 * The log of the UPS client.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d("UPS-" + tag, String.valueOf(msg));
    }
}
