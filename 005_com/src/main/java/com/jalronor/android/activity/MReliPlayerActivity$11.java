package com.jalronor.android.activity;

import java.util.TimerTask;

/**
 * Timer task that calls back into the activity off the UI thread.
 */
final class MReliPlayerActivity$11 extends TimerTask {

    final MReliPlayerActivity activity;

    MReliPlayerActivity$11(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void run()
    {
        activity.onDelayedCheck();
    }
}
