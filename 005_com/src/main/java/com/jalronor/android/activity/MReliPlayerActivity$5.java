package com.jalronor.android.activity;

import android.view.View;

/**
 * Click handler that only closes the activity.
 */
final class MReliPlayerActivity$5 implements View.OnClickListener {

    final MReliPlayerActivity activity;

    MReliPlayerActivity$5(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
