/*
 * On click, opens the store address that the activity's buildMarketUri builds from the stored url,
 * using a view intent, and then closes the activity.
 */
package com.jalronor.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jalronor.android.R;

final class MReliPlayerMarketClickListener implements View.OnClickListener {

    final MReliPlayerActivity activity;

    final String url;

    MReliPlayerMarketClickListener(MReliPlayerActivity mreliplayeractivity, String s) {
        activity = mreliplayeractivity;
        url = s;
    }

    @Override
    public final void onClick(View view)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, MReliPlayerActivity.buildMarketUri(activity, url));
        try
        {
            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException activitynotfoundexception)
        {
            // Only a missing handler app is caught; it produces a short toast instead of a crash.
            Toast.makeText(activity, activity.getResources().getString(R.string.mreliplayer_network_bad), Toast.LENGTH_SHORT).show();
        }
        finally
        {
            // The finally block finishes the activity on every path, including after the toast or
            // an uncaught exception.
            activity.finish();
        }
        return;
    }
}
