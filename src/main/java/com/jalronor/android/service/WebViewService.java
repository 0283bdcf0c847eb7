package com.jalronor.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belnovio.android.util.Utility;

/**
 * Opens the page a pushed WEBVIEW operation names (extra "url") in an off-screen WebView and stops
 * once the page has loaded, or after a minute at the latest.
 */
public class WebViewService extends Service {
	private WebView webView = null;

	private final Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			stopSelf();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (Utility.stringIsEmpty(url)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (webView == null) {
			webView = new WebView(getApplicationContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String finishedUrl) {
					Utility.getMainHandler().removeCallbacks(stopTask);
					Utility.getMainHandler().postDelayed(stopTask, 5000);
				}
			});
		}
		webView.loadUrl(url);
		Utility.getMainHandler().removeCallbacks(stopTask);
		Utility.getMainHandler().postDelayed(stopTask, 60 * 1000);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		Utility.getMainHandler().removeCallbacks(stopTask);
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
