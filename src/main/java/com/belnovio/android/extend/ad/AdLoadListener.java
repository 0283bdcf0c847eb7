/*
 * Callback for ad load results, passing the partner and the ad object on success, or an error code
 * on failure.
 */
package com.belnovio.android.extend.ad;

public interface AdLoadListener {
	void onAdSuccess(Object partner, Object adObject);
	void onAdFailed(Object partner, int errorCode, Object adObject);
}
