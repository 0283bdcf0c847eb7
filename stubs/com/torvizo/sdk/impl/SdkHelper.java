package com.torvizo.sdk.impl;

import android.content.Context;

import com.torvizo.sdk.util.SdkLogger;

/**
 * Stand-in for the screen-sharing SDK's local engine (device discovery and casting are not part of
 * this build): it only keeps the name the device announces.
 */
final class SdkHelper {
    private static SdkHelper instance;
    private Context context;
    private String deviceName;

    private SdkHelper() {
    }

    static synchronized SdkHelper getInstance() {
        if (instance == null) {
            instance = new SdkHelper();
        }
        return instance;
    }

    void init(Context context) {
        this.context = context.getApplicationContext();
    }

    void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        SdkLogger.log("device name " + deviceName);
    }

    void release() {
        context = null;
    }
}
