package com.evvidor.paidsdk.util;

import android.util.Log;

/**
 * Stand-in for the paid-content SDK's loader of its native player library (LibJNIPlayer's natives).
 * The library is not part of this build; a failed load is logged.
 */
public final class JniLibManager {
    private static JniLibManager instance;

    private JniLibManager() {
        reloadJniLib();
    }

    public static synchronized JniLibManager getInstance() {
        if (instance == null) {
            instance = new JniLibManager();
        }
        return instance;
    }

    public void reloadJniLib() {
        try {
            System.loadLibrary("cibnplayer");
        } catch (Throwable e) {
            Log.w("JniLibManager", "native player library not loaded: " + e);
        }
    }
}
