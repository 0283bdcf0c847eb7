package com.db.android.api.retry;

import android.content.Context;

import com.db.android.api.AdDataManager;

/**
 * Stand-in for the ad SDK's report retry: sends the stored report URL again.
 */
public final class RetryReporter {
	private RetryReporter() {
	}

	public static void resend(Context context, String url) {
		AdDataManager.sendAsync(url);
	}
}
