/*
 * Handles player requests by first trying a nested goto URL and otherwise passing all parameters
 * to a PlayOperationDispatcher. The goto target is dispatched through SchemeRouter with the
 * remaining parameters, and it wins only if that dispatch reports the request handled. In every
 * other case the dispatcher runs and the request counts as handled.
 */
package com.jalronor.android.scheme;

import android.content.Context;
import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.playcontrol.PlayOperationDispatcher;

import java.util.Map;

public final class PlayerAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        boolean handled = false;
        do
        {
            final Bundle bundle = Utility.mapToBundle(uri.getParams());
            final Object gotoUrlObj = null == bundle ? null : bundle.get("goto");
            if (null != gotoUrlObj && gotoUrlObj instanceof String)
            {
                final String gotoUrl = (String) gotoUrlObj;
                final Bundle gotoBundle = new Bundle(bundle);
                // goto is removed from the copy, so if the nested request routes back here it
                // cannot redirect again.
                gotoBundle.remove("goto");
                final SchemeUri gotoUri = new SchemeUri(gotoUrl, Utility.bundleToMap(gotoBundle));
                if (SchemeRouter.dispatch(context, gotoUri))
                {
                    handled = true;
                    break;
                }
            }

            final Map<String, Object> params = Utility.bundleToMap(bundle);
            final PlayOperationDispatcher dispatcher = new PlayOperationDispatcher();
            dispatcher.handle(params);
            handled = true;
        } while (false);
        return handled;
    }
}
