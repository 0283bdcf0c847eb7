package com.jalronor.android.activity;

import android.view.View;

/**
 * Click handler that only closes the activity.
 */
final class MReliPlayerActivity$6 implements View.OnClickListener {

    final MReliPlayerActivity activity;

    MReliPlayerActivity$6(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
