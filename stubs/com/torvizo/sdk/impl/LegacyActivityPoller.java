package com.torvizo.sdk.impl;

import android.os.Handler;

/**
 * Stand-in for the screen-sharing SDK's activity poller on systems without lifecycle callbacks:
 * runs the change task once a second.
 */
final class LegacyActivityPoller implements Runnable {
    private final SDKService service;
    private final Handler handler;

    LegacyActivityPoller(SDKService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public void run() {
        new ActivityChangeTask(service).run();
        handler.postDelayed(this, 1000L);
    }
}
