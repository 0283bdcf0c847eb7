/*
 * Sends one prepared session URL with its headers through PendingRequestCache. On success it
 * flushes requests cached in the "session" directory under the app log path; on failure it saves
 * this request there so a later success can send it. Exceptions are printed and dropped.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.util.Map;

final class SessionUploadTask implements Runnable {
	final SessionTracker tracker;
	final StringBuilder url;
	final Map headers;

	SessionUploadTask(SessionTracker tracker, StringBuilder url, Map sHeader) {
		this.tracker = tracker;
		this.url = url;
		this.headers = sHeader;
	}

	@Override
	public void run() {
		try {
			String sUrl = url.toString();
			String sCacheDir = Utility.combinePath(BaseSetting.getAppLogPath(), "session");
			if (PendingRequestCache.sendPing(sUrl, headers)) {
				PendingRequestCache.flushCacheDir(sCacheDir);
			} else {
				PendingRequestCache.saveRequest(sUrl, headers, sCacheDir);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
