package com.belnovio.android.adpartner.utils;

import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Plain HttpURLConnection requests of the ad partners: ad requests (asyncRequest) and the
 * notice/monitor URLs they report to (GetDownloadString).
 */
public class HttpRequest {
	private static final String LOG_TAG = "AdHttpRequest";
	private static final int kTimeout = 10 * 1000;

	/**
	 * Runs the request on a new thread; the callback (may be null) is called on that thread. A
	 * status of 400 or above is an error.
	 */
	public static void asyncRequest(final HttpRequestParam param, final HttpRequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int statusCode = -1;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(param.getUrl()).openConnection();
					connection.setConnectTimeout(kTimeout);
					connection.setReadTimeout(kTimeout);
					connection.setRequestMethod(param.getMethod());
					for (Map.Entry<String, String> header : param.getHttpHeaders().entrySet()) {
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
					if ("POST".equalsIgnoreCase(param.getMethod()) && param.getPostData() != null) {
						byte[] data = param.getPostData().getBytes("UTF-8");
						connection.setDoOutput(true);
						OutputStream os = connection.getOutputStream();
						os.write(data);
						os.close();
					}
					statusCode = connection.getResponseCode();
					if (statusCode >= 400) {
						throw new IOException("HTTP " + statusCode + " " + param.getUrl());
					}
					Map<String, List<String>> headers = connection.getHeaderFields();
					byte[] body = com.belnovio.android.net.util.HttpRequest.readInputStream(connection.getInputStream(),
							connection.getContentEncoding());
					if (callback != null) {
						callback.onRequestSuccess(statusCode, headers, body);
					}
				} catch (Exception e) {
					Utility.LogD(LOG_TAG, "request failed: " + e);
					if (callback != null) {
						callback.onRequestError(e, statusCode);
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * GET on the calling thread (the host's HttpRequest); null when the request fails or answers
	 * an error status.
	 */
	public static String GetDownloadString(String url) {
		return com.belnovio.android.net.util.HttpRequest.httpRequestString(url);
	}
}
