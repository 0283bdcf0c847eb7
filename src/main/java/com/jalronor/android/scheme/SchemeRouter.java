/*
 * Parses scheme links into SchemeUri requests, picks the matching action and runs it, and records
 * each dispatched request in a table under a generated id. App links use the moli scheme and the
 * media.example host when either is missing, and their first path segment selects the action;
 * anything unrecognised goes to OpenMainAction. Links with any other scheme go to the system
 * through ViewUriAction. Stored requests stay until takeRequest removes them or clearRequests
 * empties the table.
 */
package com.jalronor.android.scheme;

import android.content.Context;
import android.util.SparseArray;

import com.belnovio.android.util.Utility;

public final class SchemeRouter
{
    /**
     * The table is guarded by its own monitor. Entries leave only through takeRequest or
     * clearRequests, so requests nobody claims pile up.
     */
    private static final SparseArray<SchemeUri> pendingRequests = new SparseArray<SchemeUri>();
    /**
     * The counter is incremented before each use, so the first id handed out is Integer.MIN_VALUE
     * + 1.
     */
    private static int nextRequestId = Integer.MIN_VALUE;

    public static boolean dispatchUrl(final Context context, final String url)
    {
        return null != context && !Utility.stringIsEmpty(url) ? dispatch(context, new SchemeUri(url)) : false;
    }

    public static boolean dispatch(final Context context, final SchemeUri uri)
    {
        boolean handled = false;
        do
        {
            if (null == context)
                break;

            if (null == uri)
                break;

            try
            {
                String scheme = uri.getScheme();
                if (Utility.stringIsEmpty(scheme))
                    scheme = "moli";
                String host = uri.getHost();
                if (Utility.stringIsEmpty(host))
                    host = "media.example";

                String path = uri.getFirstPathSegment();
                SchemeAction schemeAction = null;
                // Scheme, host and path all compare case-insensitively. A null path, meaning no
                // segments, falls through to OpenMainAction.
                if ("moli".equalsIgnoreCase(scheme) && ("moli".equalsIgnoreCase(host) || "media.example".equalsIgnoreCase(host)))
                {
                    if ("transfer".equalsIgnoreCase(path))
                        schemeAction = new TransferAction();
                    else if ("redirect".equalsIgnoreCase(path))
                        schemeAction = new RedirectAction();
                    else if ("dialog".equalsIgnoreCase(path))
                        schemeAction = new DialogAction();
                    else if ("setting".equalsIgnoreCase(path))
                        schemeAction = new SettingAction();
                    else if ("player".equalsIgnoreCase(path))
                        schemeAction = new PlayerAction();
                    else if ("close".equalsIgnoreCase(path))
                        schemeAction = new CloseAction();
                    else if ("metro".equalsIgnoreCase(path))
                        schemeAction = new MetroAction();
                    else
                        schemeAction = new OpenMainAction();
                }
                else if (!Utility.stringIsEmpty(scheme) && !Utility.stringIsEmpty(host))
                {
                    schemeAction = new ViewUriAction();
                }

                if (null == schemeAction)
                    break;

                // Register the request under a new id, wrapping around at the int limit
                synchronized (SchemeRouter.pendingRequests)
                {
                    // A uri that already has a positive id keeps it and is not stored again. A uri
                    // with zero or a negative id, including one issued earlier by this counter,
                    // gets a fresh id.
                    if (uri.getRequestId() <= 0)
                    {
                        if (SchemeRouter.nextRequestId == Integer.MAX_VALUE)
                            SchemeRouter.nextRequestId = Integer.MIN_VALUE;
                        uri.setRequestId(++nextRequestId);
                        SchemeRouter.pendingRequests.put(SchemeRouter.nextRequestId, uri);
                    }
                }
                // The action runs after registration, so it can read uri.getRequestId(). Any
                // Throwable it throws is printed, and the result stays false.
                handled = schemeAction.handle(context, uri);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        } while (false);
        return handled;
    }

    /**
     * Returns the stored request and removes it, so a second call with the same id gets null. An
     * unknown id also gets null.
     */
    public static SchemeUri takeRequest(final int requestId)
    {
        SchemeUri ret = null;
        synchronized (SchemeRouter.pendingRequests)
        {
            ret = SchemeRouter.pendingRequests.get(requestId);
            SchemeRouter.pendingRequests.remove(requestId);
        }
        return ret;
    }

    public static void clearRequests()
    {
        synchronized (SchemeRouter.pendingRequests)
        {
            SchemeRouter.pendingRequests.clear();
        }
    }
}
