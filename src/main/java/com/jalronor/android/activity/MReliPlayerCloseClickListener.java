/*
 * Click handler that ends the player activity it was built with by calling finish on it, ignoring
 * which view was clicked.
 */
package com.jalronor.android.activity;

import android.view.View;

final class MReliPlayerCloseClickListener implements View.OnClickListener {

    final MReliPlayerActivity activity;

    MReliPlayerCloseClickListener(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void onClick(View view)
    {
        activity.finish();
    }
}
