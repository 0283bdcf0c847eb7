/*
 * Resolves an AHTV live stream address on a worker thread through three chained HTTP requests. A
 * keep-alive request supplies the current time, a channel XML request supplies the video base URL,
 * and a request to the player's DRM endpoint is made with the URL-encoded HD playlist path. The
 * trimmed DRM reply is handed to the player through publish, and reportLog runs last.
 */
package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

import java.net.URLEncoder;

final class AhtvLiveTask implements Runnable {
	final AhtvPlayer report;
	final String url;

	AhtvLiveTask(AhtvPlayer ahtvPlayer, String url) {
		this.report = ahtvPlayer;
		this.url = url;
	}

	@Override
	public final void run() {
		String appid = null;
		// The id is everything after "&id=" or, failing that, after "?id=". Both markers are four
		// characters long, so one length serves both cases: ".../live/ch1/?id=42" gives appid
		// "42". An index of 0 counts as not found.
		int index = this.url.indexOf("&id=");
		if(index <= 0) {
			index = this.url.indexOf("?id=");
		}
		if(index > 0) {
			appid = this.url.substring("&id=".length() + index);
		}
		// stream is the path segment right after "/live/"; for ".../live/ch1/?id=42" it is "ch1".
		String stream = P2pUtils.extractBetween(this.url, "/live/", "/");
		String time = null;
		String data = HttpRequest.httpRequestString(report.keepAliveUrl + appid);
		if(data != null && data.length() > 0) {
			// time is the value of current="..." in the keep-alive reply; when it is missing, an
			// empty time parameter is sent.
			time = P2pUtils.extractBetween(data, "current=\"", "\"/");
		}
		data = HttpRequest.httpRequestString(report.channelXmlUrl + "&time=" + (time == null ? "" : time) + "&url=http%3A%2F%2Fv%2Eahtv%2Ecn%2Flive%2F" + stream + "%2F&id=" + appid);
		String hdLiveBaseUrl = null;
		if(data != null && data.length() > 0) {
			String tempStr = P2pUtils.extractBetween(data, "<video", ">");
			if(null != tempStr && tempStr.length() > 0) {
				hdLiveBaseUrl = P2pUtils.extractBetween(tempStr, "baseUrl=\"", "\"");
			}
		}
		// The HD playlist sits under the base URL from the baseUrl attribute of the first <video>
		// tag.
		String hdLivePath = hdLiveBaseUrl + "hd/live.m3u8";
		String encodeUrl = null;
		try {
		 encodeUrl = URLEncoder.encode(hdLivePath, "UTF-8");
		}
		catch(Exception e) {
			
		}
		data = HttpRequest.httpRequestString(String.format("%surl=%s", report.drmUrl, (encodeUrl == null ? "" : encodeUrl)));
		report.publish(null);
		if(data != null && data.length() > 0) {
			report.publish(data.trim());
		}
		// An empty or failed DRM response becomes this error, so report.resultUrl is never null
		// afterwards.
		report.publish(report.resultUrl == null ? "error://proxy=null" : report.resultUrl);
		report.reportLog();
	}
}
