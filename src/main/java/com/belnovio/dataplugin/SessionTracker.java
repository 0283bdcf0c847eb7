/*
 * Builds a session-event URL from seven positional arguments and hands it, with request headers,
 * to a new thread running SessionUploadTask. The query holds stype and evt, then every sData and
 * sExtra entry with no encoding, then the sApk string with a vs flag appended unless it already
 * has one. The vs flag is computed once per process from the app's signing certificate and cached
 * in versionParam.
 */
package com.belnovio.dataplugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class SessionTracker implements DataHandler {

	/**
	 * The host is chosen once when the class initialises; a later change in app type has no
	 * effect.
	 */
	private static final String sessionUrl = "http://" + (PendingRequestCache.isPartnerAppType() ?"qos.partner-host.example:9317" :"track.tracking-host.example:9312") + "/session";
	private static String versionParam = null;

	/**
	 * Debug builds always give vs=1. Otherwise the MD5 of the first signing certificate is
	 * compared, ignoring case, with a fixed digest, and any lookup failure leaves signHash null,
	 * which gives vs=0. The result is cached even when it is vs=0.
	 */
	private static String getVersionParam() {
		if (versionParam == null) {
			boolean validVersion;
			if (Utility.DEBUG) {
				validVersion = true;
			}else{
				String signHash = null;
				try {
					PackageInfo info = Utility.getContext().getPackageManager().getPackageInfo(BaseSetting.getPackageName(), PackageManager.GET_SIGNATURES);
					signHash = MD5Util.getMD5String(info.signatures[0].toByteArray());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				validVersion = "0bd3184c81b4d0f4322cd74871ef244f".equalsIgnoreCase(signHash);
			}
			versionParam = validVersion ? "vs=1" : "vs=0";
		}
		return versionParam;
	}

	@Override
	public Object invoke(Object[] params) {
		// Calls with any other argument count are ignored and return null.
		if (params != null && params.length == 7) {
			try {
				int sType = Utility.parseInt(params[0]);
				String sessionId = (String) params[1];
				int sEvent = Utility.parseInt(params[2]);
				Map<String, String> sData = (Map<String, String>) params[3];
				// A new map is created when no headers are given so the puts below work; a
				// caller's map is modified in place.
				Map<String, String> sHeader = params[4] == null ? new HashMap<String, String>() : (Map<String, String>) params[4];
				Map<String, String> sExtra = (Map<String, String>) params[5];
				String sApk = (String) params[6];
				StringBuilder url = new StringBuilder(sessionUrl);
				url.append("?stype=").append(sType);
				url.append("&evt=").append(sEvent);
				if (sData != null && sData.size() > 0) {
					for (Map.Entry<String, String> entry : sData.entrySet()) {
						url.append("&").append(entry.getKey());
						url.append("=").append(entry.getValue());
					}
				}
				if (sExtra != null && sExtra.size() > 0) {
					for (Map.Entry<String, String> entry : sExtra.entrySet()) {
						url.append("&").append(entry.getKey());
						url.append("=").append(entry.getValue());
					}
				}
				// Appends vs only once: an sApk that already contains "&vs=" is left as it is.
				if (!Utility.stringIsEmpty(sApk) && !sApk.contains("&vs=")) {
					sApk += "&" + getVersionParam();
				}
				url.append("&").append(sApk);
				if (!Utility.stringIsEmpty(sessionId)) {
					sHeader.put("M-Session-Id", sessionId);
				}
				// M-Time uses the device's local time zone in the given pattern.
				sHeader.put("M-Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				new Thread(new SessionUploadTask(this, url, sHeader)).start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
