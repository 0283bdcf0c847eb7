/*
 * Click handler that opens the system uninstall prompt for a fixed package by sending an
 * ACTION_DELETE intent with a package URI. Unlike the other listeners, it leaves the player
 * activity open.
 */
package com.jalronor.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Asks the system to uninstall the com.belnovio.android package.
 */
final class MReliPlayerUninstallClickListener implements View.OnClickListener {

    final MReliPlayerActivity activity;

    MReliPlayerUninstallClickListener(MReliPlayerActivity mreliplayeractivity) {
        activity = mreliplayeractivity;
    }

    @Override
    public final void onClick(View view)
    {
        try
        {
            Uri uri = Uri.parse("package:com.belnovio.android");
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            activity.startActivity(intent);
        }
        catch(ActivityNotFoundException activitynotfoundexception)
        {
            // If no app handles the delete intent, only the stack trace is printed and the click
            // has no further effect.
            activitynotfoundexception.printStackTrace();
        }
    }
}
