package com.belnovio.android.adpartner;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.extend.ad.BaseAdPartner;
import com.quatevex.ad.appsdk.SplashAd;

/**
 * Splash ad of the QuateVex SDK: the SDK shows the ad in the container and counts it down; its
 * events are handed on to the listeners as coming from this partner.
 */
public class QuateVexSplashAdPartner extends BaseAdPartner implements SplashAd.SplashAdListener {
	private SplashAd mSplashAd = null;

	public QuateVexSplashAdPartner(Context context) {
		super(context);
		mPartnerName = "quatevex";
	}

	@Override
	public void loadAd(String placeID, ViewGroup adContainer, AdLoadListener ltLoader, AdStatusListener ltStatus) {
		super.loadAd(placeID, adContainer, ltLoader, ltStatus);
		Log.w("QuateVexSplashAdPartner", "QuateVexSplashAdPartner.loadAd call");
		mSplashAd = new SplashAd(mContext, placeID, adContainer, this);
		mSplashAd.loadAd();
	}

	@Override
	public void onAdPresent() {
		if (mAdLoaderListener != null)
			mAdLoaderListener.onAdSuccess(this, null);
		if (mAdStatusListener != null)
			mAdStatusListener.onAdShow(this, true, null);
	}

	@Override
	public void onAdTick(long millisLeft) {
		if (mAdStatusListener != null)
			mAdStatusListener.onAdCountDown(this, millisLeft);
	}

	@Override
	public void onAdDismissed() {
		if (mAdStatusListener != null) {
			mAdStatusListener.onAdCompleted(this, null);
			mAdStatusListener.onAdShow(this, false, null);
		}
	}

	@Override
	public void onAdClick() {
		if (mAdStatusListener != null)
			mAdStatusListener.onAdClicked(this, null);
	}

	@Override
	public void onNoAd(String reason) {
		if (mAdLoaderListener != null)
			mAdLoaderListener.onAdFailed(this, 0, reason);
	}

	@Override
	public void onDestroy() {
		if (mSplashAd != null) {
			mSplashAd.destroy();
			mSplashAd = null;
		}
		super.onDestroy();
	}
}
