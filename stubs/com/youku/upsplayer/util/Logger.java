package com.youku.upsplayer.util;

import android.util.Log;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * The log of the UPS client.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d("UPS-" + tag, String.valueOf(msg));
    }
}
