package com.belnovio.android.adpartner;

/**
 * Answer of BaiduSplashAdReq.getAds: the parsed ad, or why there is none.
 */
public interface BaiduSplashAdCB {
	void onSuccess(BaiduSplashAdMaterial mat);

	void onError(String errMsg);
}
