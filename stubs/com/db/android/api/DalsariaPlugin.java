/*
 * Stand-in for the external ad SDK's splash-ad entry (com.db.android.api.DalsariaPlugin), which is
 * not part of this program. It has no ads to show: every request answers at once with OnError.
 */
package com.db.android.api;

import android.app.Activity;

public class DalsariaPlugin {
	public static void openSplashAd(Activity activity, OnCallback callback) {
		if (callback != null)
			callback.OnError();
	}
}
