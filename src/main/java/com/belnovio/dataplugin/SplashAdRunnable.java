/*
 * Runs one splash-ad attempt: when SplashAdController is enabled and the current context is an
 * Activity, it opens the ad with a new listener, counts the open and restarts the timer; with any
 * other context it closes the ad, and any Throwable is swallowed.
 */
package com.belnovio.dataplugin;

import android.app.Activity;
import android.content.Context;

import com.db.android.api.DalsariaPlugin;
import com.belnovio.android.util.Utility;

final class SplashAdRunnable implements Runnable {

@Override
public final void run() {
	Utility.LogD("DbHandler", "DbHandler mOpenSAdRunnable");
	try {
		if (SplashAdController.enabled) {
			Context context = Utility.getCurrentContext();
			if (context instanceof Activity) {
				DalsariaPlugin.openSplashAd((Activity) context, new SplashAdListener());
				SplashAdController.openCount++;
				SplashAdController.resetSAdTimer();
			} else {
				SplashAdController.closeSplashAd();
			}
		}
	} catch (Throwable t) {
	}
}
}
