/*
 * Callback for events of a displayed ad: countdown, completion, show (with a flag for whether the
 * resource was shown) and click.
 */
package com.belnovio.android.extend.ad;

public interface AdStatusListener {
	void onAdCountDown(Object partner, Object adObject);
	void onAdCompleted(Object partner, Object adObject);
	void onAdShow(Object partner, boolean isResShow, Object adObject);
	void onAdClicked(Object partner, Object adObject);
}
