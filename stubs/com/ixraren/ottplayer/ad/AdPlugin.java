package com.ixraren.ottplayer.ad;

import android.content.Context;

/**
 * Stand-in for the ad service's SDK entry (the VAST ad client isn't in the build): it keeps the
 * app context and the log switch the OTT player hands it.
 */
public class AdPlugin {
    public static Context appContext;
    public static boolean LOG_DEBUG = false;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
