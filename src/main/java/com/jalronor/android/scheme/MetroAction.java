/*
 * Opens web content in one of four ways, chosen by the integer genre parameter, each using the url
 * and body parameters. Genre 0 starts CustomActivity and passes the request id, genres 1 and 2
 * show the content through a DialogLoader or a PopupLoader, and genre 3 starts DialogActivity,
 * first fetching the body from url when none is given. Any other genre leaves the request
 * unhandled. Genres 1 to 3 still count as handled when url and body are both empty and nothing is
 * shown.
 */
package com.jalronor.android.scheme;

import android.content.Context;
import android.content.Intent;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.activity.CustomActivity;
import com.jalronor.android.activity.DialogActivity;
import com.jalronor.android.view.DialogLoader;
import com.jalronor.android.view.PopupLoader;

public final class MetroAction implements SchemeAction
{
    @Override
    public final boolean handle(final Context context, final SchemeUri uri)
    {
        boolean handled = true;
        do
        {
            final int genre = uri.getIntParam("genre");
            if (genre == 0)
            {
                Intent intent = new Intent(context, CustomActivity.class);
                String url = uri.getStringParam("url");
                // Extras are added only when non-empty, so the activity sees a missing key rather
                // than an empty string.
                if (!Utility.stringIsEmpty(url))
                    intent.putExtra("url", url);
                String body = uri.getStringParam("body");
                if (!Utility.stringIsEmpty(body))
                    intent.putExtra("body", body);
                AppHelper.startActivityWithRequestId(context, intent, uri.getRequestId());
            }
            else if (genre == 1)
            {
                DialogLoader dialogLoader = new DialogLoader(context);
                String url = uri.getStringParam("url");
                String body = uri.getStringParam("body");
                if (!Utility.stringIsEmpty(url) || !Utility.stringIsEmpty(body))
                    dialogLoader.show(url, body, true);
            }
            else if (genre == 2)
            {
                PopupLoader popupLoader = new PopupLoader(context);
                String url = uri.getStringParam("url");
                String body = uri.getStringParam("body");
                if (!Utility.stringIsEmpty(url) || !Utility.stringIsEmpty(body))
                    popupLoader.show(url, body, true);
            }
            else if (genre == 3)
            {
                String body = uri.getStringParam("body");
                String url = uri.getStringParam("url");
                // A non-empty body wins: it is shown directly, url is passed along only as an
                // extra, and no request is made.
                if (!Utility.stringIsEmpty(body))
                    openDialogActivity(context, url, body);
                else if (!Utility.stringIsEmpty(url))
                {
                    // Otherwise the body text is fetched from url through the cached string
                    // request. The error callback is empty, so on failure nothing opens.
                    WebDataApi.requestStringCache(url, new AsyncRequest()
                    {
                        @Override
                        public final void RequestError(Object userdata, int error, String msg)
                        {
                        }

                        @Override
                        public final void RequestComplete(Object userdata, Object result)
                        {
                            // The fetched result is cast straight to String and used as the body,
                            // with the original url kept beside it.
                            MetroAction.openDialogActivity(context, url, (String)result);
                        }
                    }, context, true);
                }
            }
            else
            {
                handled = false;
            }
        } while (false);
        return handled;
    }

    /**
     * Both genre 3 paths use this method. The url and body extras are always put, even when one of
     * them is null.
     */
    private static void openDialogActivity(final Context context, final String url, final String body)
    {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("body", body);
        AppHelper.startActivityWithIntent(context, intent);
    }
}
