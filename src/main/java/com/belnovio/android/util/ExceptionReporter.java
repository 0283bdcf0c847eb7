package com.belnovio.android.util;

import android.content.Context;

/**
 * Reports the exception of the previous run (the crash text saved at the crash) once the app runs
 * again, as an error to the analytics service.
 */
public final class ExceptionReporter {
	private static ExceptionReporter instance = null;

	public static synchronized ExceptionReporter getInstance() {
		if (instance == null)
			instance = new ExceptionReporter();
		return instance;
	}

	public void report(String crashInfo, Context context) {
		if (Utility.stringIsEmpty(crashInfo) || context == null)
			return;
		AnalyticsHelper.reportError(context, crashInfo);
	}
}
