package com.torvizo.sdk.impl;

import com.torvizo.sdk.util.SdkLogger;

/**
 * Stand-in for the screen-sharing SDK's task run when the foreground activity changes.
 */
final class ActivityChangeTask implements Runnable {
    ActivityChangeTask(SDKService service) {
    }

    @Override
    public void run() {
        SdkLogger.log("activity changed");
    }
}
