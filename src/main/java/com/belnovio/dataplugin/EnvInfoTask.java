/*
 * Builds an environment report from device, OS, network and app details and sends it once through
 * PendingRequestCache.sendPing with no headers. PlayInfoReporter.invoke creates it with the
 * caller's ip and runs it on a background thread. Every value is read from PlayInfoReporter's
 * static helpers when run executes, not at construction.
 */
package com.belnovio.dataplugin;

import android.content.Context;

import com.belnovio.android.util.Utility;

import java.net.URLEncoder;

final class EnvInfoTask implements Runnable {
	final Context context;
	final String ip;
	final PlayInfoReporter reporter;
	
	EnvInfoTask(PlayInfoReporter reporter,Context context, String ip) {
		super();
		this.reporter = reporter;
		this.context = context;
		this.ip = ip;
	}

	@Override
	public void run() {
		
		StringBuffer loguiBuffer = new StringBuffer();
		
		// trimOrDash then replaceSpacesOrDash: non-empty values are trimmed and have spaces turned
		// into underscores, while null or empty values become "-"; the constant "0" passes through
		// unchanged.
		loguiBuffer.append("p1=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.trimOrDash("0")) + "&");
		// p2 is the p1 value with "f" appended, so it is always "0f" here.
		loguiBuffer.append("p2=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.trimOrDash("0" + "f")) + "&");
		loguiBuffer.append("p3=" + "01" + "&");
		loguiBuffer.append("lc=-&");
		// getDeviceKey caches its result for the process, so every environment report from one run
		// carries the same uuid.
		loguiBuffer.append("uuid=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getDeviceKey(context)) + "&");
		loguiBuffer.append("ip=" + PlayInfoReporter.replaceSpacesOrDash(ip) + "&");
		// The mac field carries an MD5 hex digest of several device identifiers, not a raw
		// hardware address.
		loguiBuffer.append("mac=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getDeviceHash(context)) + "&");
		// getNetworkType returns null when there is no active network, which replaceSpacesOrDash
		// sends as "-".
		loguiBuffer.append("nt=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getNetworkType(context)) + "&");
		loguiBuffer.append("os=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getOsName()) + "&");
		loguiBuffer.append("osv=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getOsVersion()) + "&");
		loguiBuffer.append("app=" + PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getAppVersion(context)) + "&");
		// bd, xh and ep are percent-encoded after space replacement because brand and model text
		// may contain characters that would break the query; the other fields go in raw.
		loguiBuffer.append("bd=" +  URLEncoder.encode(PlayInfoReporter.replaceSpacesOrDash(PlayInfoReporter.getBrand())) + "&");
		loguiBuffer.append("xh=" + URLEncoder.encode(PlayInfoReporter.replaceSpacesOrDash("phone")) + "&");
		// replaceSpaces leaves an empty value as "" rather than "-"; a 1080 by 1920 pixel screen
		// gives ro=1080_1920.
		loguiBuffer.append("ro=" + PlayInfoReporter.replaceSpaces(PlayInfoReporter.getScreenResolution(context)) + "&");
		loguiBuffer.append("br=chrome&");
		loguiBuffer.append("ep=" + URLEncoder.encode("model=" + PlayInfoReporter.replaceSpaces(PlayInfoReporter.getModel())) + "&");
		// r comes last and has no trailing "&"; the millisecond time makes each report URL
		// distinct.
		loguiBuffer.append("r=" + System.currentTimeMillis());
		if (Utility.DEBUG) {
			Utility.LogD("LetvPlayInfo", "LetvEvnInfo" + loguiBuffer.toString());
		}
		PendingRequestCache.sendPing("http://dc.letv.com/env/?" + loguiBuffer.toString(), null);

	}

}
