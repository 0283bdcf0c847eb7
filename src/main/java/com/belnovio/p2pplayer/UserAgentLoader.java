package com.belnovio.p2pplayer;

import android.content.Context;
import android.webkit.WebSettings;

import com.belnovio.android.util.Utility;

/**
 * Reads the WebView's user agent on the UI thread into HttpHelper.userAgent.
 */
final class UserAgentLoader implements Runnable {
	@Override
	public final void run() {
		Context context = Utility.getContext();
		if (context != null) {
			try {
				HttpHelper.userAgent = WebSettings.getDefaultUserAgent(context);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
