/*
 * Reports playback events and errors to a remote log service as HTTP GET requests. log and
 * logError turn the video info map, a sport video id, app and device fields and a stored region
 * config into a query string, and add identifying headers. They then queue a runnable that calls
 * SendRequest off the caller's thread. SendRequest opens the connection, applies fixed headers and
 * then the caller's, and reports success for any status below 400.
 */
package com.belnovio.uiplugin;

import android.os.Build;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UIPluginLog {
	public static final String kLogTag = "UIPluginLog";
	/**
	 * The host is picked once, when the class loads, from UIPluginDelegate.isCIBN, so a later
	 * change of app type does not switch endpoints; both APIs share that host and differ only in
	 * path.
	 */
	private static final String kDefaultLogApi = "http://" + (UIPluginDelegate.isCIBN() ? "qos.tv-partner.example:9316" : "log.video-app.example:9312") + "/emotion";
	private static final String kErrorLogApi = "http://" + (UIPluginDelegate.isCIBN() ? "qos.tv-partner.example:9316" : "log.video-app.example:9312") + "/lsfail";
	public static void log(int pver, int sportVideoId, Map<String, Object> videoInfo, String code, int mode) {
		// The ids default to 0, and all four stay 0 when videoInfo is null.
		int vid = 0, cid = 0, mid = 0, eid = 0;
		if (videoInfo != null) {
			vid = Utility.parseInt(videoInfo.get("vid"));
			cid = Utility.parseInt(videoInfo.get("cid"));
			mid = Utility.parseInt(videoInfo.get("mid"));
			eid = Utility.parseInt(videoInfo.get("eid"));
		}
		// Begins with '&' so it can be appended after sportid; OS release, user id and model go
		// through Utility.encode, the other fields are inserted as they are.
		String dataParam = 
				String.format("&v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&md=%s&mc=%s", 
						Utility.getVersionCode(),
						BaseSetting.getMyUUID(),
						BaseSetting.getAppArg(),
						Utility.encode(Build.VERSION.RELEASE),
						"android",
						BaseSetting.getBuildType().ordinal(),
						Utility.getVersionName(),
						BaseSetting.getDeviceID(),
						Utility.encode(BaseSetting.getUserID()),
						Utility.encode(Build.MODEL),
						BaseSetting.getMarketChannel());
		// code is inserted without encoding. The last %s adds "&debug=0" only when Utility.DEBUG
		// is set. For example, pver 3, mode 1 and sportVideoId 42 give
		// "...?code=...&pver=3&mode=1&...&sportid=42&v=...".
		final String url = String.format("%s?code=%s&pver=%d&mode=%d&region=%s&vid=%d&cid=%d&mid=%d&eid=%d&sportid=%d%s%s",
				kDefaultLogApi, code, pver, mode, 
				Utility.encode(BaseSetting.getConfig("config_ipinfo", "")),
				vid, cid, mid, eid,
				sportVideoId,
				dataParam,
				Utility.DEBUG ? "&debug=0" : "");
		// The headers repeat the UUID, video id and sport id next to the query; the map is final
		// so the anonymous runnable can capture it.
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("M-UUID", BaseSetting.getMyUUID());
		headers.put("M-Video-Id", String.valueOf(vid));
		headers.put("M-Sport-Id", String.valueOf(sportVideoId));
		// The caller returns at once; SendRequest's boolean result is discarded here.
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				SendRequest(url, headers);
			}
		});
	}

	/**
	 * Keeps only the first 50 characters of msg; a 120-char message sends chars 0 to 49.
	 */
	public static void logError(int pver, int sportVideoId, Map<String, Object> videoInfo, int ecode, String msg) {
		if (msg != null && msg.length() > 50) {
			msg = msg.substring(0, 50);
		}
		int vid = 0, cid = 0, mid = 0, eid = 0;
		if (videoInfo != null) {
			vid = Utility.parseInt(videoInfo.get("vid"));
			cid = Utility.parseInt(videoInfo.get("cid"));
			mid = Utility.parseInt(videoInfo.get("mid"));
			eid = Utility.parseInt(videoInfo.get("eid"));
		}
		String dataParam = 
				String.format("&v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&md=%s&mc=%s", 
						Utility.getVersionCode(),
						BaseSetting.getMyUUID(),
						BaseSetting.getAppArg(),
						Utility.encode(Build.VERSION.RELEASE),
						"android",
						BaseSetting.getBuildType().ordinal(),
						Utility.getVersionName(),
						BaseSetting.getDeviceID(),
						Utility.encode(BaseSetting.getUserID()),
						Utility.encode(Build.MODEL),
						BaseSetting.getMarketChannel());			
		// Differs from log in using the error path, a numeric ecode in place of code, and no mode
		// parameter.
		final String url = String.format("%s?ecode=%d&pver=%d&region=%s&vid=%d&cid=%d&mid=%d&eid=%d&sportid=%d%s%s",
				kErrorLogApi, ecode, pver, 
				Utility.encode(BaseSetting.getConfig("config_ipinfo", "")),
				vid, cid, mid, eid,
				sportVideoId,
				dataParam,
				Utility.DEBUG ? "&debug=0" : "");
		final Map<String, String> headers = new HashMap<String, String>();
		headers.put("M-UUID", BaseSetting.getMyUUID());
		headers.put("M-Video-Id", String.valueOf(vid));
		headers.put("M-Sport-Id", String.valueOf(sportVideoId));
		// The message, already cut to 50 characters above, travels encoded in a header rather than
		// in the URL.
		headers.put("M-Error", Utility.encode(msg));
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				SendRequest(url, headers);
			}
		});
	}
	
	private void buildRequest(StringBuilder request, Map<String, String> headers) {
		
	}
	
	/**
	 * Returns false for a malformed URL, a failure to open the connection, a rejected method, or
	 * an IOException while fetching the status.
	 */
	public static boolean SendRequest(String urlstr, Map<String, String> headers){
		Utility.LogD(kLogTag, "SendRequest url=" + urlstr);
		boolean result = false;
		URL url = null;
		try {
			url = new URL(urlstr);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return result;
		}

		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			return result;
		}

		// The fixed headers are set first, so a caller header with the same name overwrites them
		// through setRequestProperty.
		urlConnection.setRequestProperty("Version", "HTTP/1.1");
		urlConnection.setRequestProperty("Accept", "*/*");
		urlConnection.setRequestProperty("Accept-Encoding", "deflate");
		urlConnection.setRequestProperty("Connection", "close");
		// Connecting and reading are each limited to 4 seconds, so a server that never answers
		// doesn't hold the background thread.
		urlConnection.setConnectTimeout(4 * 1000);
		urlConnection.setReadTimeout(4 * 1000);
		if (headers != null && headers.size() > 0) {
			for(Map.Entry<String, String> item : headers.entrySet()) {
				urlConnection.setRequestProperty(item.getKey(), item.getValue());
			}
		}
		try {
			urlConnection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			return result;
		}
		
		try {
			// getResponseCode sends the request and waits for the status; the response body is
			// never read.
			int status = urlConnection.getResponseCode();
			if(status < 400)
				result = true;
		} catch (IOException e) {

		}
		return result;
	}
}
