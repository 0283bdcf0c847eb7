package com.jalronor.android.ads.providers;

import android.content.Context;

/**
 * One request to the Letv ad server: the fields are set by LetvAdProvider and toString() gives the
 * request url, baseUrl followed by the query.
 */
public final class AdRequest {
	public String baseUrl = "http://ark.letv.com/s?";
	public String appCode;
	public Context context;
	public String deviceId;
	public AdPosition adPosition;
	public FillPolicy fillPolicy;
	public ResponseFormat responseFormat;
	public String videoId;
	public String channel;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(baseUrl);
		sb.append("ark=").append(appCode);
		if (adPosition != null)
			sb.append("&ct=").append(adPosition.code);
		if (fillPolicy != null)
			sb.append("&fill=").append(fillPolicy.code);
		if (responseFormat != null)
			sb.append("&res=").append(responseFormat.code);
		sb.append("&vid=").append(videoId);
		sb.append("&uuid=").append(deviceId);
		sb.append("&ch=").append(channel);
		return sb.toString();
	}
}
