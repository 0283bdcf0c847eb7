/*
 * Holds one playback event and, when run on a background thread, turns it into a query string sent
 * through PendingRequestCache.sendPing. PlayInfoReporter.invoke fixes every field at construction.
 * channel, referer, playerId, state and weId are always null and logFlag is always 1, so those
 * fields always go out as "-" and ilu=1. Each string value passes through replaceSpacesOrDash, so
 * null or empty values appear as "-" instead of being left out. Any failure while building or
 * sending is swallowed.
 */
package com.belnovio.dataplugin;

import android.content.Context;

import com.belnovio.android.util.Utility;

import java.net.URLEncoder;

final class PlayInfoTask implements Runnable {
	final PlayInfoReporter reporter;
	final String pageId;
	final String action;
	final String errorCode;
	final String playTime;
	final String userType;
	final String userId;
	final Context context;
	/**
	 * Captured when the task is built, so a later "init" that replaces the reporter's sessionId
	 * does not change a task already queued.
	 */
	final String sessionId;
	final String categoryId;
	final String programId;
	final String videoId;
	final String videoLength;
	final String channel;
	final String ratio;
	final String type;
	final String videoType;
	final String url;
	final String referer;
	final String playerId;
	final String state;
	final int logFlag;
	final String productCode;
	final String weId;

	/**
	 * All 18 parameters are strings except the reporter and context, so the compiler cannot catch
	 * arguments passed in the wrong order; keep the order in line with the call in
	 * PlayInfoReporter.invoke.
	 */
	PlayInfoTask(PlayInfoReporter reporter, String pageId, String action, String errorCode, String playTime, String userType, String userId, Context context, String sessionId,
			String categoryId, String programId, String videoId, String videoLength, String ratio, String type, String videoType, String url, String productCode) {
		this.reporter = reporter;
		this.pageId = pageId;
		this.action = action;
		this.errorCode = errorCode;
		this.playTime = playTime;
		this.userType = userType;
		this.userId = userId;
		this.context = context;
		this.sessionId = sessionId;
		this.categoryId = categoryId;
		this.productCode = productCode;
		this.programId = programId;
		this.videoId = videoId;
		this.videoLength = videoLength;
		this.channel = null;
		this.ratio = ratio;
		this.type = type;
		this.videoType = videoType;
		this.url = url;
		this.referer = null;
		this.playerId = null;
		this.state = null;
		this.logFlag = 1;
		this.weId = null;

	}

	@Override
	public void run() {
		try {
			StringBuffer logVVBuffer = new StringBuffer();

			logVVBuffer.append("ver=" + PlayInfoReporter.replaceSpacesOrDash("2.0") + "&");
			logVVBuffer.append("p1=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.trimOrDash(pageId)) + "&");
			// pageId with "f" appended: "0" becomes "0f", and a null pageId would give "nullf"
			// rather than "-".
			logVVBuffer.append("p2=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.trimOrDash(pageId + "f")) + "&");
			logVVBuffer.append("p3=" + "01" + "&");
			logVVBuffer.append("ac=" + PlayInfoReporter.replaceSpacesOrDash(action) + "&");
			logVVBuffer.append("err=" + PlayInfoReporter.replaceSpacesOrDash(errorCode) + "&");
			logVVBuffer.append("pt=" + PlayInfoReporter.replaceSpacesOrDash(playTime) + "&");
			logVVBuffer.append("ut=" + PlayInfoReporter.replaceSpacesOrDash(userType) + "&");
			logVVBuffer.append("uid=" + PlayInfoReporter.replaceSpacesOrDash(userId) + "&");
			logVVBuffer.append("lc=-&");
			// auid is recomputed from device identifiers on every run, while uuid is the
			// per-session value passed in.
			logVVBuffer.append("auid=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getDeviceHash(context)) + "&");
			logVVBuffer.append("uuid=" + PlayInfoReporter.replaceSpacesOrDash(sessionId) + "&");
			logVVBuffer.append("cid=" + PlayInfoReporter.replaceSpacesOrDash(categoryId) + "&");
			logVVBuffer.append("pid=" + PlayInfoReporter.replaceSpacesOrDash(programId) + "&");
			logVVBuffer.append("vid=" + PlayInfoReporter.replaceSpacesOrDash(videoId) + "&");
			logVVBuffer.append("vlen=" + PlayInfoReporter.replaceSpacesOrDash(videoLength) + "&");
			logVVBuffer.append("ch=" + PlayInfoReporter.replaceSpacesOrDash(channel) + "&");
			logVVBuffer.append("ry=" + PlayInfoReporter.replaceSpacesOrDash(ratio) + "&");
			logVVBuffer.append("ty=" + PlayInfoReporter.replaceSpacesOrDash(type) + "&");
			logVVBuffer.append("vt=" + PlayInfoReporter.replaceSpacesOrDash(videoType) + "&");
			// The page URL is percent-encoded because its own "?", "&" and "=" would otherwise
			// split this query.
			logVVBuffer.append("url=" + URLEncoder.encode(PlayInfoReporter.replaceSpacesOrDash(url)) + "&");
			logVVBuffer.append("ref=" + URLEncoder.encode(PlayInfoReporter.replaceSpacesOrDash(referer)) + "&");
			logVVBuffer.append("pv=2.0&");
			// playerId is trimmed before space replacement; since it is null here, it is sent as
			// "-".
			logVVBuffer.append("py=" + URLEncoder.encode(PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.trimOrDash(playerId))) + "&");
			logVVBuffer.append("st=" + URLEncoder.encode(PlayInfoReporter.replaceSpacesOrDash(state)) + "&");
			// Any logFlag of zero or below is sent as 0, and anything else as 1.
			logVVBuffer.append("ilu=" + (logFlag <= 0 ? 0 : 1) + "&");
			logVVBuffer.append("pcode=" + PlayInfoReporter.replaceSpacesOrDash(productCode) + "&");
			logVVBuffer.append("weid=" + PlayInfoReporter.replaceSpacesOrDash(weId) + "&");
			logVVBuffer.append("r=" + System.currentTimeMillis());
			if (Utility.DEBUG) {
				Utility.LogD("LetvPlayInfo", "LetvPlayInfo" + logVVBuffer.toString());
			}
			PendingRequestCache.sendPing("http://dc.letv.com/pl/?" + logVVBuffer.toString(), null);

		} catch (Throwable e) {
		}
	}
}
