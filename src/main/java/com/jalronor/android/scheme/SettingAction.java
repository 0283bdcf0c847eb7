/*
 * Applies a setting request. A set path writes the key and value into AppSettings. Otherwise a
 * positive tag goes to SettingActionHandler, together with the calling activity when that activity
 * is an MRBaseActivity. The request counts as handled even when neither case applies.
 */
package com.jalronor.android.scheme;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.SettingActionHandler;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.config.AppSettings;

public final class SettingAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        boolean handled = true;
        do
        {
            String sub = uri.getSecondPathSegment();
            if ("set".equalsIgnoreCase(sub))
            {
                String key = uri.getStringParam("key");
                String value = uri.getStringParam("value");
                // An empty key skips the write but still ends the request. The value may be null.
                if (!Utility.stringIsEmpty(key))
                    AppSettings.setConfig(key, value);
                break;
            }
            int tag = uri.getIntParam("tag");
            if (tag > 0)
            {
                MRBaseActivity baseActivity = null;
                if (null != context && context instanceof MRBaseActivity)
                    baseActivity = (MRBaseActivity) context;
                SettingActionHandler.handleSettingAction(tag, null, baseActivity);
                break;
            }
        } while (false);
        return handled;
    }
}
