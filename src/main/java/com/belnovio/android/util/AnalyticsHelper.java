/*
 * Front end for two reporting channels. The first is a set of thin wrappers around the Umeng
 * MobclickAgent, each skipped when Utility.DEBUG is set. The second sends playback and parse
 * statistics as GET query strings to a stats log endpoint, from Runnables passed to
 * Utility.runInBackgroundAsync. CDN request results instead go through SessionManager's typed
 * onEvent to the default session tracker, with the CDN chain and the path in the headers. The
 * query builders share a common tail: app argument, version code and URL-encoded OS release.
 */
package com.belnovio.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.session.SessionEventType;
import com.belnovio.android.session.SessionManager;
import com.belnovio.android.session.SessionType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class AnalyticsHelper {

	/**
	 * Each wrapper does nothing when Utility.DEBUG is true, so debug builds send nothing to Umeng.
	 */
	public static void onKillProcess(Context context) {
		if(!Utility.DEBUG)
			MobclickAgent.onKillProcess(context);
	}
	
	public static void resetSession(Context context) {
		if(!Utility.DEBUG) {
			MobclickAgent.onKillProcess(context);
			MobclickAgent.onResume(context);
			MobclickAgent.onResume(context);
		}
	}

	public static void onResume(Context context) {
		if(!Utility.DEBUG)
			MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		if(!Utility.DEBUG)
			MobclickAgent.onPause(context);
	}

	public static void reportError(Context context, String error) {
		if(!Utility.DEBUG)
			MobclickAgent.reportError(context, error);
	}

	public static void reportError(Context context, Throwable e) {
		if(!Utility.DEBUG)
			MobclickAgent.reportError(context, e);
	}
	
	public static void onEvent(Context context, String event) {
		if (!Utility.DEBUG)
			MobclickAgent.onEvent(context, event);
	}
	
	public static void onEvent(Context context, String event, String label) {
		if (!Utility.DEBUG)
			MobclickAgent.onEvent(context, event, label);
	}
	
	public static void onEvent(Context context, String event, HashMap<String, String> metrics) {
		if (!Utility.DEBUG)
			MobclickAgent.onEvent(context, event, metrics);
	}
	
	/**
	 * The duration is sent as a string under the __ct__ key of the metrics map; for example, 1500
	 * becomes "1500".
	 */
	public static void onEventDuration(Context context, String event, long duration) {
		if (!Utility.DEBUG) {
			HashMap<String, String> metrics = new HashMap<String, String>();
			metrics.put("__ct__", String.valueOf(duration));
			MobclickAgent.onEvent(context, event, metrics);
		}
	}
	
	/**
	 * Same as above, with the label stored under type in the same map.
	 */
	public static void onEventDuration(Context context, String event, String label, long duration) {
		if (!Utility.DEBUG) {
			HashMap<String, String> metrics = new HashMap<String, String>();
			metrics.put("type", label);
			metrics.put("__ct__", String.valueOf(duration));
			MobclickAgent.onEvent(context, event, metrics);
		}
	}
	
	/**
	 * The query is built and sent inside the Runnable, so every captured argument is final.
	 * interval goes out as pos and usedTime as vid, and a null parseType becomes an empty t.
	 */
	public static void uploadPlayInfo(final String videoUrl, final String refUrl, final int interval, final int usedTime, final String parseType, final String media, final String stat) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				StringBuilder query = new StringBuilder();
				query.append(String.format("?type=playend&vu=%s&ru=%s&pos=%s&vid=%s&t=%s&app=%s&o=a&v=%s&_v=%s", Utility.encodeURI(videoUrl), Utility.encodeURI(refUrl), String.valueOf(interval), String.valueOf(usedTime), parseType == null ? "" : parseType, BaseSetting.getAppArg(), String.valueOf(Utility.getVersionCode()), Utility.encode(Build.VERSION.RELEASE)));
				// When getDocument returns a document, each of the media, video, audio and
				// subtitle nodes that exists appends its attribute group. A missing node just
				// leaves its keys out.
				Document document = Utility.getDocument(media);
				if (document != null) {
					Node node = Utility.getNode(document, "media");
					if (node != null) {
						query.append(String.format("&mc=%s&md=%s&mb=%s", Utility.getAttribute(node, "count"), Utility.getAttribute(node, "duration"), Utility.getAttribute(node, "bitrate")));
					}
					node = Utility.getNode(document, "video");
					if (node != null) {
						// Free-text type attributes are URI-encoded; numeric attributes are
						// appended as read.
						query.append(String.format("&vt=%s&vw=%s&vh=%s", Utility.encodeURI(Utility.getAttribute(node, "type")), Utility.getAttribute(node, "width"), Utility.getAttribute(node, "height")));
					}
					node = Utility.getNode(document, "audio");
					if (node != null) {
						query.append(String.format("&at=%s&ac=%s&ar=%s", Utility.encodeURI(Utility.getAttribute(node, "type")), Utility.getAttribute(node, "channels"), Utility.getAttribute(node, "rate")));
					}
					node = Utility.getNode(document, "subtitle");
					if (node != null) {
						query.append(String.format("&st=%s", Utility.encodeURI(Utility.getAttribute(node, "type"))));
					}
				}
				// stat is handled the same way and reuses the document variable. Its video and
				// audio nodes supply bits, separate from the media document's type, width and
				// height.
				document = Utility.getDocument(stat);
				if (document != null) {
					Node node = Utility.getNode(document, "firstframe");
					if (node != null) {
						query.append(String.format("&ffv=%s&ffa=%s", Utility.getAttribute(node, "video"), Utility.getAttribute(node, "audio")));
					}
					node = Utility.getNode(document, "fps");
					if (node != null) {
						query.append(String.format("&fpsa=%s&fpsz=%s&fps=%s", Utility.getAttribute(node, "min"), Utility.getAttribute(node, "max"), Utility.getAttribute(node, "avg")));
					}
					node = Utility.getNode(document, "bitrate");
					if (node != null) {
						query.append(String.format("&bita=%s&bitz=%s&bit=%s", Utility.getAttribute(node, "min"), Utility.getAttribute(node, "max"), Utility.getAttribute(node, "avg")));
					}
					node = Utility.getNode(document, "duration");
					if (node != null) {
						query.append(String.format("&pld=%s&pad=%s", Utility.getAttribute(node, "play"), Utility.getAttribute(node, "pause")));
					}
					node = Utility.getNode(document, "buffering");
					if (node != null) {
						query.append(String.format("&bd=%s&bt=%s", Utility.getAttribute(node, "duration"), Utility.getAttribute(node, "times")));
					}
					node = Utility.getNode(document, "error");
					if (node != null) {
						// The error message is URI-encoded because it may contain spaces or
						// ampersands that would break the query.
						query.append(String.format("&err=%s", Utility.encodeURI(Utility.getAttribute(node, "msg"))));
					}
					node = Utility.getNode(document, "video");
					if (node != null) {
						query.append(String.format("&vb=%s", Utility.encodeURI(Utility.getAttribute(node, "bits"))));
					}
					node = Utility.getNode(document, "audio");
					if (node != null) {
						query.append(String.format("&ab=%s", Utility.encodeURI(Utility.getAttribute(node, "bits"))));
					}
				}
				String sQuery = query.toString();
				Utility.LogD("Debug", "uploadPlayInfo: " + sQuery);
				// The query begins with ?, so it is appended directly to the endpoint path.
				HttpRequest.httpRequestString("http://stats.example/log.aspx" + sQuery);
			}
		});
	}
	
	public static void onParserCompleted(final String videoUrl, final String refUrl, final int usedTime, final String parseType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				StringBuilder query = new StringBuilder();
				// The type field depends on videoUrl: parsefailed when
				// Utility.stringIsEmpty(videoUrl) holds, parsesuccess otherwise. Callers report a
				// failure by passing no URL.
				query.append(String.format("?type=%s&vu=%s&ru=%s&vid=%s&t=%s&app=%s&o=a&v=%s&_v=%s",
						Utility.stringIsEmpty(videoUrl) ? "parsefailed" : "parsesuccess",
								Utility.encodeURI(videoUrl), Utility.encodeURI(refUrl), String.valueOf(usedTime), parseType == null ? "" : parseType, BaseSetting.getAppArg(), String.valueOf(Utility.getVersionCode()), Utility.encode(Build.VERSION.RELEASE)));
				String sQuery = query.toString();
				Utility.LogD("Debug", "onParserCompleted: " + sQuery);
				HttpRequest.httpRequestString("http://stats.example/log.aspx" + sQuery);
			}
		});
	}
	
	public static void onPlayFailed(final String videoUrl, final String refUrl, final int usedTime, final String parseType) {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				StringBuilder query = new StringBuilder();
				// Reports playfailed as both the type and err, and unlike uploadPlayInfo it sends
				// no pos field.
				query.append(String.format("?type=playfailed&vu=%s&ru=%s&vid=%s&t=%s&app=%s&o=a&v=%s&_v=%s&err=playfailed",
						Utility.encodeURI(videoUrl), Utility.encodeURI(refUrl), String.valueOf(usedTime), parseType == null ? "" : parseType, BaseSetting.getAppArg(), String.valueOf(Utility.getVersionCode()), Utility.encode(Build.VERSION.RELEASE)));
				String sQuery = query.toString();
				Utility.LogD("Debug", "onPlayFailed: " + sQuery);
				HttpRequest.httpRequestString("http://stats.example/log.aspx" + sQuery);
			}
		});
	}

	public static void onRequestCDNEvent(String url, ArrayList<String> cdns, int cdnIndex, boolean bResult){
		try {
			// An index of 0 is not reported, nor is a null or empty list, so only requests that
			// moved past the first CDN are tracked.
			if (cdns == null || cdns.size() == 0 || cdnIndex <= 0){
				return;
			}
			
			// Out-of-range indexes are clamped to the last entry instead of failing.
			if (cdnIndex >= cdns.size()){
				cdnIndex  = cdns.size() - 1;
			}
			
			String cdn = null;
			// Joins entries 0 through cdnIndex with hyphens. For [a, b, c], cdnIndex 1 gives a-b,
			// and cdnIndex 7 clamps to 2 and gives a-b-c.
			for (int i = 0 ; i <= cdnIndex; i++){
				cdn = cdn == null ? cdns.get(i) : cdn + "-" + cdns.get(i);
			}

			// The chain can be empty only with a one-entry list whose single entry is null or
			// empty, since any join of two or more entries contains a hyphen.
			if (Utility.stringIsEmpty(cdn)){
				return;
			}
			String path = Uri.parse(url).getLastPathSegment();
			SessionEvent event = SessionEvent.RequestCDNTrack;
			SessionEventType type = bResult ? SessionEventType.Request_OK : SessionEventType.Request_Error;
			HashMap<String, String> datas = new HashMap<String, String>();
			datas.put("time", String.valueOf(System.currentTimeMillis()));
			// etype is 200 on success and 201 on failure, the values of the two SessionEventType
			// constants.
			datas.put("etype", String.valueOf(type.getValue()));
			Utility.LogD("session", "etype = " + type.name());
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("M-Track",Utility.encode(cdn));
			header.put("M-Path",Utility.encode(path));
			// The tracker's argument slot carries the app arguments with a region parameter
			// appended; an unknown region leaves a trailing empty region=.
			String userAgent = BaseSetting.getArguments() + "&region=" + getRegion();
			// Goes to the default tracker whatever sessions are open, under the fixed app session
			// id and the SessionApp type.
			SessionManager.single().onEvent(SessionType.SessionApp, Utility.SESSIONID_APP, event, header, datas, userAgent);			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the config_ipinfo setting and returns an empty string when it is absent or empty,
	 * otherwise its URI-encoded form.
	 */
	private static String getRegion(){
		String sRegion = BaseSetting.getConfig("config_ipinfo");
		return Utility.stringIsEmpty(sRegion) ? "" : Utility.encodeURI(sRegion);
	}
}
