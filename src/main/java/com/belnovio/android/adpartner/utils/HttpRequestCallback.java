package com.belnovio.android.adpartner.utils;

import java.util.List;
import java.util.Map;

/**
 * Result of one HttpRequest.asyncRequest: the answer of the server, or the error that ended the
 * request (statusCode is -1 when no answer arrived at all).
 */
public interface HttpRequestCallback {
	void onRequestSuccess(int statusCode, Map<String, List<String>> headers, byte[] responseBody);

	void onRequestError(Exception exception, int statusCode);
}
