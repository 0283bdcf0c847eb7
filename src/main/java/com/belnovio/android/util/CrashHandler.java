package com.belnovio.android.util;

import android.view.View;

/**
 * What a screen offers when the app hits an uncaught exception: it records the crash, may show a
 * dialog, and names the toast text and the url the crash log goes to.
 */
public final class CrashHandler {

	public interface ExceptionCallback {
		/** Records (true) or clears (false) the crash and its stack trace. */
		void setException(boolean isException, String crashInfo);

		void showExceptionDialog(View.OnClickListener confirmListener, View.OnClickListener cancelListener);

		String getToastString();

		String getUploadLogUrl();
	}
}
