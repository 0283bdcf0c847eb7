/*
 * Holds one parsed scheme request: the link text, its scheme, host and path segments, a parameter
 * map, and the request id that SchemeRouter assigns. Parameters come from an optional map supplied
 * by the caller and from the link's query string. The typed getters read that map and return null,
 * or Utility.parseInt's result, when a key is missing or holds another type.
 */
package com.jalronor.android.scheme;

import android.net.Uri;

import com.belnovio.android.util.QueryStringParser;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SchemeUri
{
    private String uriString;
    private String scheme;
    private String host;
    private String path;
    private List<String> pathSegments;
    /**
     * This stays null when no map is given and the query is empty; the getters allow for that.
     */
    private Map<String, Object> params;
    //Local Request
    private int requestId;

    public SchemeUri(final String uriString)
    {
        this(uriString, null);
    }

    /**
     * The given map is stored as is, not copied, and query values are added into it, replacing any
     * caller entry with the same key. For example, a map with url=a plus a query with url=b ends
     * with url=b.
     */
    public SchemeUri(final String uriString, final Map<String, Object> params)
    {
        try
        {
            // Web scheme links are mapped onto the app scheme
            String modifiedUrl = uriString.replace("http://m.portal.example/scheme/", "moli://media.example/");
            this.uriString = modifiedUrl;
            final Uri uri = Uri.parse(modifiedUrl);
            this.scheme = uri.getScheme();
            this.host = uri.getHost();
            this.path = uri.getPath();
            this.pathSegments = uri.getPathSegments();

            this.params = params;
            final Map<String, String> queryParams = QueryStringParser.parse(uri.getEncodedQuery(), "UTF-8");
            if (null != queryParams && queryParams.size() > 0)
            {
                if (null == this.params)
                    this.params = new HashMap<String, Object>();
                this.params.putAll(queryParams);
            }

            if (!Utility.stringIsEmpty(null))
            {
                if (null == this.params)
                    this.params = new HashMap<String, Object>();
                this.params.put("body", null);
            }
        }
        catch (Exception e)
        {
            // A null uriString or a parse failure is printed, and every later field is left unset,
            // so the getters return null. Depending on where the failure happens, the params
            // argument may not be kept.
            e.printStackTrace();
        }
    }

    /**
     * The method is protected on a final class, so only code in this package, such as
     * SchemeRouter, can set the id.
     */
    protected final void setRequestId(final int requestId)
    {
        this.requestId = requestId;
    }

    public final int getRequestId()
    {
        return this.requestId;
    }

    public final String getUriString()
    {
        return this.uriString;
    }

    public final String getScheme()
    {
        return this.scheme;
    }

    public final String getHost()
    {
        return this.host;
    }

    public final String getFirstPathSegment()
    {
        String ret = null;
        if (null != this.pathSegments && this.pathSegments.size() > 0)
            ret = this.pathSegments.get(0);
        return ret;
    }

    public final String getSecondPathSegment()
    {
        String ret = null;
        if (null != this.pathSegments && this.pathSegments.size() > 1)
            ret = this.pathSegments.get(1);
        return ret;
    }

    public final Map<String, Object> getParams()
    {
        return this.params;
    }

    public final Object getParam(final String name)
    {
        return null == this.params ? null : this.params.get(name);
    }

    public final String getStringParam(final String name)
    {
        String ret = null;
        final Object value = this.getParam(name);
        // Non-String values, such as numbers, give null rather than being converted.
        if (value instanceof String)
            ret = (String) value;
        return ret;
    }

    public final int getIntParam(final String name)
    {
        final Object value = this.getParam(name);
        return Utility.parseInt(value);
    }
}
