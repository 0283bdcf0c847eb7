/*
 * Posted to the root activity's GL thread by CheckRefreshThread to run BackToHome there. Any
 * Throwable is swallowed so the GL thread keeps running.
 */
package com.jalronor.android;

import com.jalronor.android.activity.Cocos2dRootActivity;

final class BackToHomeTask implements Runnable {
    final CheckRefreshThread thread;
    final Cocos2dRootActivity activity;

    BackToHomeTask(CheckRefreshThread thread, Cocos2dRootActivity activity) {
        this.thread = thread;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            activity.BackToHome();
        } catch (Throwable e) {}
    }
}
