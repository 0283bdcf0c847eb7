package com.belnovio.android.adpartner.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request for HttpRequest: method ("GET" or "POST"), URL, extra headers and the body of a
 * POST.
 */
public class HttpRequestParam {
	private String mMethod;
	private String mUrl;
	private String mPostData = null;
	private Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public HttpRequestParam(String method, String url) {
		mMethod = method;
		mUrl = url;
	}

	public String getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setPostData(String postData) {
		mPostData = postData;
	}

	public String getPostData() {
		return mPostData;
	}

	public void addHttpHeader(String name, String value) {
		mHeaders.put(name, value);
	}

	public Map<String, String> getHttpHeaders() {
		return mHeaders;
	}
}
