package com.torvizo.sdk.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

/**
 * Stand-in for the screen-sharing SDK's activity watcher: posts the change task when an activity
 * comes to the front.
 */
final class SdkActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Handler handler;
    private final ActivityChangeTask task;

    SdkActivityLifecycleCallbacks(SDKService service, Handler handler, ActivityChangeTask task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        handler.post(task);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
