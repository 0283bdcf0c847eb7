/*
 * Builds a session-event report URL from seven positional arguments and sends it on a new thread
 * through SessionReportTask, with session and time headers. The query holds stype and evt, then
 * the entries of params and extraParams unencoded in map iteration order, then the caller's query
 * string. A cached signature flag is added to that query when it is missing.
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
import java.util.Iterator;
import java.util.Map;

public final class SessionReporter implements DataHandler {
	private static final String sessionUrl;
	/**
	 * Computed on first use and then reused; it holds "vs=1" or "vs=0".
	 */
	private static String signatureCache = null;
	
	private static String getSignatureParam() {
		if (signatureCache == null) {
			boolean isSigatureValid = true;
			// In debug builds the flag is always vs=1. Otherwise the MD5 of the first signing
			// certificate is compared, ignoring case, with a fixed digest, and any lookup failure
			// leaves signature null, which gives vs=0.
			if (!Utility.DEBUG) {
				String signature = null;
				try {
					PackageInfo pkgInfo = Utility.getContext().getPackageManager().getPackageInfo(BaseSetting.getPackageName(), PackageManager.GET_SIGNATURES);
					byte[] sig = pkgInfo.signatures[0].toByteArray();
					signature = MD5Util.getMD5String(sig);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				isSigatureValid = "0bd3184c81b4d0f4322cd74871ef244f".equalsIgnoreCase(signature);
			}
			signatureCache = (isSigatureValid?"vs=1":"vs=0");
		}
		return signatureCache;
	}


	@Override
	public final Object invoke(Object[] args) {
		// Any other argument count is ignored. The order is session type, session id, event,
		// params, headers, extra params, query.
		if(args != null && args.length == 7) {
			try {
				int sessionType = Utility.parseInt(args[0]);
				String sessionId = (String)args[1];
				int event = Utility.parseInt(args[2]);
				Map params = (Map)args[3];
				// A null header map is replaced so the puts below work; a map from the caller is
				// changed in place.
				Map headers = args[4] == null?new HashMap():(Map)args[4];
				Map extraParams = (Map)args[5];
				String query = (String)args[6];
				StringBuilder urlBuilder = new StringBuilder(sessionUrl);
				urlBuilder.append("?stype=").append(sessionType);
				urlBuilder.append("&evt=").append(event);
				if(params != null && params.size() > 0) {
					Iterator paramIterator = params.entrySet().iterator();

					while(paramIterator.hasNext()) {
						Map.Entry entry = (Map.Entry)paramIterator.next();
						urlBuilder.append("&").append((String)entry.getKey());
						urlBuilder.append("=").append((String)entry.getValue());
					}
				}

				if(extraParams != null && extraParams.size() > 0) {
					Iterator extraIterator = extraParams.entrySet().iterator();

					while(extraIterator.hasNext()) {
						Map.Entry entry = (Map.Entry)extraIterator.next();
						urlBuilder.append("&").append((String)entry.getKey());
						urlBuilder.append("=").append((String)entry.getValue());
					}
				}

				// For example, query "a=1" becomes "a=1&vs=1", while a query that already contains
				// "&vs=" is left as is.
				if(!Utility.stringIsEmpty(query) && !query.contains("&vs=")) {
					query = query + "&" + getSignatureParam();
				}
				urlBuilder.append("&").append(query);
				if(!Utility.stringIsEmpty(sessionId)) {
					headers.put("M-Session-Id", sessionId);
				}

				// Second-precision local time, from a new formatter on each call.
				headers.put("M-Time", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()));
				(new Thread(new SessionReportTask(this, urlBuilder, headers))).start();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Always null, whether or not a report was started.
		return null;
	}

	static {
		// Runs once at class load, choosing the report host by CacheFileScanner.isCibnApp().
		StringBuilder urlBuilder = new StringBuilder("http://");
		if(CacheFileScanner.isCibnApp()) {
			urlBuilder.append("qos.tvpartner.example:9317");
		} else {
			urlBuilder.append("track.mediaco.example:9312");
		}
		urlBuilder.append("/session");
		sessionUrl = urlBuilder.toString();
	}
}
