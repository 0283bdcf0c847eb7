package com.evvidor.paidsdk.util;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the paid-content SDK's HTTP result callback.
 */
public interface HttpRequestCallback {
    void onRequestSuccess(int responseCode, Map<String, List<String>> headers, byte[] body);

    void onRequestError(Exception e, int responseCode);
}
