/*
 * Sends one session report built by SessionReporter on its own thread and keeps failed sends in a
 * "session" folder under the app log path for later replay through CacheFileScanner.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.util.Map;

final class SessionReportTask implements Runnable {
	SessionReportTask(SessionReporter reporter, StringBuilder urlBuilder, Map headers) {
		this.reporter = reporter;
		this.urlBuilder = urlBuilder;
		this.headers = headers;
	}

	final SessionReporter reporter;
	final StringBuilder urlBuilder;
	final Map headers;

	@Override
	public final void run() {
		// Catching Throwable keeps a failed send or save from escaping the worker thread.
		try {
			String url = this.urlBuilder.toString();
			String logPath = Utility.combinePath(BaseSetting.getAppLogPath(), "session");
			// On success, flush previously saved requests; otherwise save this one for later.
			if(CacheFileScanner.pingUrl(url, this.headers)) {
				CacheFileScanner.scanCacheDir(logPath);
			} else {
				CacheFileScanner.saveRequest(url, this.headers, logPath);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
