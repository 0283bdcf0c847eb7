/*
 * Timer task that, each time it fires, calls onDelayedCheck on the player activity it was built
 * with, on the timer's thread rather than the UI thread.
 */
package com.jalronor.android.activity;

import java.util.TimerTask;

final class MReliPlayerDelayedCheckTask extends TimerTask {

    final MReliPlayerActivity activity;

    MReliPlayerDelayedCheckTask(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void run()
    {
        activity.onDelayedCheck();
    }
}
