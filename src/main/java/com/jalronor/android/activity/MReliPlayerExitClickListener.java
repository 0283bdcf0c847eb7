/*
 * Click handler that closes the player activity passed in at construction by calling its finish
 * method, whatever view was clicked.
 */
package com.jalronor.android.activity;

import android.view.View;

final class MReliPlayerExitClickListener implements View.OnClickListener {

    final MReliPlayerActivity activity;

    MReliPlayerExitClickListener(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
