package com.evvidor.paidsdk.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the paid-content SDK's HTTP request description: method, URL, form fields,
 * timeout (ms) and retry count.
 */
public class HttpRequestParam {
    public final String method;
    public final String url;
    public final int timeout;
    public final int retryCount;
    public final Map<String, String> params = new LinkedHashMap<String, String>();

    public HttpRequestParam(String method, String url) {
        this(method, url, 15 * 1000, 1);
    }

    public HttpRequestParam(String method, String url, int timeout, int retryCount) {
        this.method = method;
        this.url = url;
        this.timeout = timeout;
        this.retryCount = retryCount;
    }

    public void addHttpParam(String key, String value) {
        params.put(key, value);
    }
}
