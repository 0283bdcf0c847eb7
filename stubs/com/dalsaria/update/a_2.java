package com.dalsaria.update;

import android.app.Activity;

/**
 * Stand-in for the market update SDK's updater (the class the SDK jar provides under this name). The
 * market's update server is not part of this build: a check always answers "no update".
 */
public class a_2 {
    private static boolean showToast;
    private final Activity activity;
    private final String appKey;
    private String channel;
    private b listener;

    public a_2(Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
    }

    public void a(String channel) {
        this.channel = channel;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public static void a(Boolean show) {
        showToast = show != null && show;
    }

    public void a(boolean force) {
        if (listener != null) {
            listener.a(false);
        }
    }

    public interface b {
        void a(boolean hasUpdate);
    }
}
