package com.evvidor.paidsdk.util;

/**
 * Stand-in for the paid-content SDK's HTTP client. The paid-content service is not part of this
 * build: every request fails, so nothing is ever reported paid, authorised or registered.
 */
public final class HttpRequest {
    private HttpRequest() {
    }

    public static void asyncRequest(HttpRequestParam param, HttpRequestCallback callback) {
        if (callback != null) {
            callback.onRequestError(new java.io.IOException("paid-content service unavailable: " + param.url), -1);
        }
    }
}
