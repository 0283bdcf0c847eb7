package cn.com.mma.mobile.tracking.api;

/*
 * Stand-in for the MMA ad exposure tracking SDK (cn.com.mma.mobile.tracking), which no registry
 * serves: an exposure is a plain GET of its tracking URL on a thread of its own (no SDK config,
 * no signing, no retry cache).
 */

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Countly {

	private static final String TAG = "Countly";
	private static final Countly sInstance = new Countly();

	private boolean mLogState;

	public static Countly sharedInstance() {
		return sInstance;
	}

	public void init(Context context, String configUrl) {
		if (mLogState) {
			Log.d(TAG, "init " + configUrl);
		}
	}

	public void setLogState(boolean logState) {
		mLogState = logState;
	}

	public void onExpose(final String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					if (in != null) {
						in.close();
					}
					if (mLogState) {
						Log.d(TAG, "expose " + code + " " + url);
					}
				} catch (Exception e) {
					Log.w(TAG, "expose failed: " + url, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}, "Countly").start();
	}
}
