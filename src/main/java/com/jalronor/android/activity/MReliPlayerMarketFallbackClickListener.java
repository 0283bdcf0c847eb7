/*
 * On click, tries a primary store URI and, if launching it throws, shows an error toast and
 * retries with the address from buildMarketUri. Whichever path is taken, the activity is finished
 * afterwards.
 */
package com.jalronor.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.jalronor.android.R;

final class MReliPlayerMarketFallbackClickListener implements View.OnClickListener {

    final MReliPlayerActivity activity;

    final String url;

    MReliPlayerMarketFallbackClickListener(MReliPlayerActivity mreliplayeractivity, String s) {
        activity = mreliplayeractivity;
        url = s;
    }

    @Override
    public final void onClick(View view)
    {
        // The primary URI is the need_package_market string resource with url appended directly;
        // no separator is added between them.
        Uri uri = Uri.parse((new StringBuilder()).append(activity.getString(R.string.need_package_market)).append(url).toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            activity.startActivity(intent);
            return;
        }
        catch(Exception exception)
        {
            // Any exception from the first launch triggers the fallback, not only a missing
            // handler, and the user sees the callbackupdate error toast before the second attempt.
            Toast.makeText(activity, activity.getResources().getString(R.string.mreliplayer_callbackupdate_error), Toast.LENGTH_SHORT).show();
            Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, MReliPlayerActivity.buildMarketUri(activity, url));
            try
            {
                activity.startActivity(fallbackIntent);
            }
            catch(ActivityNotFoundException activitynotfoundexception)
            {
                // If the fallback also has no handler, a second toast follows and the click ends
                // without opening anything.
                Toast.makeText(activity, activity.getResources().getString(R.string.mreliplayer_network_bad), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        finally
        {
            // The finally block runs after either return, so the activity is finished whether the
            // first launch worked, the fallback worked or both failed.
            activity.finish();
        }
    }
}
