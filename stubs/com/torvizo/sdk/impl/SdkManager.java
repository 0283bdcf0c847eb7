package com.torvizo.sdk.impl;

import android.os.Messenger;

/**
 * Stand-in for the screen-sharing SDK's shared state: the remote service's messenger and the host
 * description.
 */
final class SdkManager {
    private static final SdkManager instance = new SdkManager();
    Messenger remoteMessenger;
    String hostInfo;

    private SdkManager() {
    }

    static SdkManager getInstance() {
        return instance;
    }

    void reset() {
        remoteMessenger = null;
    }
}
