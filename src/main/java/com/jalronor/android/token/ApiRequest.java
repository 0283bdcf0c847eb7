/*
 * Holds a token API description read from JSON and builds its two URLs: the request URL that
 * QrTokenPopup encodes into a QR code and the response URL it polls for the token.
 */
package com.jalronor.android.token;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import org.json.JSONObject;

public final class ApiRequest {

	private String request;
	private String response;
	private String key;
	private String url;
	private int type;
	private int actType;

	/**
	 * A null object leaves every field null or zero, which isValid rejects. key is never read from
	 * JSON and must be set with setKey before either URL is built.
	 */
	public ApiRequest(JSONObject json) {
		if (json == null) return;
		request = JsonUtil.getJsonString(json, "request");
		response = JsonUtil.getJsonString(json, "response");
		url = JsonUtil.getJsonString(json, "url");
		type = JsonUtil.getJsonInt(json, "type", 0);
		actType = JsonUtil.getJsonInt(json, "acttype", 0);
	}

	public final boolean isValid() {
		return !Utility.stringIsEmpty(request) && !Utility.stringIsEmpty(response);
	}

	public final String getKey() {
		return key;
	}

	public final void setKey(String s) {
		key = s;
	}

	/**
	 * Builds the query "key=<key>&" followed by the simple arguments and appends it to the request
	 * base, then adds the URL-encoded url parameter if set; key "abc" gives a query starting
	 * "key=abc&".
	 */
	public final String buildRequestUrl() {
		String r = String.format("key=%s&", key) + AppSettings.getSimpleArguments();
		r = Utility.appendUrlQuery(request, r);
		if (!Utility.stringIsEmpty(url)) {
			r = Utility.appendUrlQuery(r, "url=" + Utility.encode(url));
		}
		return r;
	}

	public final String buildResponseUrl() {
		String r = String.format("key=%s&", key) + AppSettings.getSimpleArguments();
		r = Utility.appendUrlQuery(response, r);
		return r;
	}

	public final int getType() {
		return type;
	}

	public final int getActType() {
		return actType;
	}

	public final void setUrl(String s) {
		url = s;
	}

}
