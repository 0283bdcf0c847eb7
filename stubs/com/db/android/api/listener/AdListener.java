package com.db.android.api.listener;

/**
 * Stand-in for the ad SDK's splash ad listener.
 */
public interface AdListener {
	void onAdOpened(boolean success);

	void onAdCloseed();

	void onAdClick();
}
