package com.db.android.api.type;

import android.app.Activity;
import android.view.ViewGroup;

import com.db.android.api.listener.AdListener;

/**
 * Stand-in for the ad SDK's splash ad. The ad server is not part of this build: opening reports
 * that no ad could be shown.
 */
public class SplashAd {
	private AdListener listener;

	public SplashAd(Activity activity, ViewGroup container) {
	}

	public void setmListener(AdListener listener) {
		this.listener = listener;
	}

	public void open() {
		if (listener != null) {
			listener.onAdOpened(false);
		}
	}

	public void onClear() {
		listener = null;
	}
}
