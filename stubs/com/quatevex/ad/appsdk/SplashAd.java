package com.quatevex.ad.appsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Stand-in for the QuateVex ad SDK's splash ad (the SDK requests a splash ad for a place id, shows
 * and counts it down in the given container and reports through SplashAdListener). No ad server is
 * part of this build: every load answers "no ad" through onNoAd, posted to the main thread as the
 * SDK's network answer would arrive.
 */
public class SplashAd {
	public interface SplashAdListener {
		void onAdPresent();

		void onAdTick(long millisLeft);

		void onAdDismissed();

		void onAdClick();

		void onNoAd(String reason);
	}

	private SplashAdListener mListener;

	public SplashAd(Context context, String placeId, ViewGroup container, SplashAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onNoAd("no ad");
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
	}
}
