/*
 * Finishes the activity that sent a close request, does nothing when the context is null or is not
 * an Activity, and reports the request as handled either way.
 */
package com.jalronor.android.scheme;

import android.app.Activity;
import android.content.Context;

public final class CloseAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        boolean handled = true;
        do
        {
            if (null == context)
                break;

            Activity activity = null;
            if (context instanceof Activity)
                activity = (Activity) context;
            if (null == activity)
                break;

            activity.finish();
        } while (false);
        return handled;
    }
}
