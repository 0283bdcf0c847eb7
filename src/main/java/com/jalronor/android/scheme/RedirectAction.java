/*
 * Fetches the url parameter as a string and dispatches that text as a new scheme request.
 * AppHelper.refreshActivity is called before the fetch, and AppHelper.pauseActivity is called when
 * the answer or an error arrives. The request counts as handled once the fetch starts, before the
 * result is known. A null uri or an empty url leaves it unhandled.
 */
package com.jalronor.android.scheme;

import android.content.Context;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.WebDataApi;

public final class RedirectAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        boolean handled = false;
        do
        {
            if (null == uri)
                break;

            final String url = uri.getStringParam("url");
            if (Utility.stringIsEmpty(url)) break;

            AppHelper.refreshActivity(context);

            WebDataApi.requestString(url, new AsyncRequest()
            {
                @Override
                public void RequestComplete(Object userdata, Object content)
                {
                    // Completion moves to the UI thread before pausing and dispatching, because
                    // the dispatched action may start activities or show dialogs.
                    Utility.runInUIThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AppHelper.pauseActivity(context);
                            // A result that is not a String is dropped after the pause, and
                            // nothing is dispatched.
                            if (null != content && content instanceof String)
                            {
                                final String gotoUrl = (String) content;
                                final SchemeUri gotoUri = new SchemeUri(gotoUrl);
                                SchemeRouter.dispatch(context, gotoUri);
                            }
                        }
                    });
                }

                @Override
                public void RequestError(Object object, int errorCode, final String errorMsg)
                {
                    AppHelper.pauseActivity(context);
                    AppHelper.handleErrorCode(errorCode);
                }
            }, Integer.valueOf(0));
            handled = true;
        } while (false);

        return handled;
    }
}
