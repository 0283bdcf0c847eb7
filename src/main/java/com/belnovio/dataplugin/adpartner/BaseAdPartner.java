package com.belnovio.dataplugin.adpartner;

import android.content.Context;

/**
 * An ad network that loads one ad for a place id and shows it; the outcome goes to the
 * OnAdListener, named by the network's tag and the step that reported it.
 */
public abstract class BaseAdPartner {
	protected Context mContext;
	protected String mAdPlaceId;
	protected OnAdListener mAdListener;

	public interface OnAdListener {
		public void onAdSuccess(String tag, String from, String message);

		public void onAdFailed(String tag, String from, String message);
	}

	public BaseAdPartner(Context context, String placeId, OnAdListener adListener) {
		mContext = context;
		mAdPlaceId = placeId;
		mAdListener = adListener;
	}

	public abstract void loadAd();

	public abstract void showAd();

	/**
	 * A destroyed partner keeps no context, so a later loadAd or showAd reports failure.
	 */
	public void onDestroy() {
		mContext = null;
	}
}
