/*
 * Base for ad partner integrations. loadAd stores the place id, an optional container view and the
 * listeners in fields for subclasses. Here showAd, onPause and onResume do nothing, and onDestroy
 * drops the context.
 */
package com.belnovio.android.extend.ad;

import android.content.Context;
import android.view.ViewGroup;

public class BaseAdPartner {
	public String mAdPlaceId = "";
	public String mPartnerName = "unknown";
	protected Context mContext = null;
	public ViewGroup mAdContainerView = null;
	protected AdLoadListener mAdLoaderListener = null;
	protected AdStatusListener mAdStatusListener = null;
	
	public BaseAdPartner(Context context) {
		mContext = context;
	}
	
	/**
	 * This overload leaves mAdContainerView as any earlier call set it.
	 */
	public void loadAd(String adPlaceId, AdLoadListener loadListener, AdStatusListener statusListener) {
		this.mAdPlaceId = adPlaceId;
		this.mAdLoaderListener = loadListener;
		this.mAdStatusListener = statusListener;
	}
	
	public void loadAd(String adPlaceId, ViewGroup container, AdLoadListener loadListener, AdStatusListener statusListener) {
		this.mAdPlaceId = adPlaceId;
		this.mAdContainerView = container;
		this.mAdLoaderListener = loadListener;
		this.mAdStatusListener = statusListener;
	}
	
	public void showAd() {
		
	}
	
	public void onPause() {
		
	}

	public void onResume() {
		
	}

	/**
	 * Only the context is released; the listeners and container view stay referenced.
	 */
	public void onDestroy() {
		mContext = null;
	}
	
	public String getName() {
		return mPartnerName;
	}
}
