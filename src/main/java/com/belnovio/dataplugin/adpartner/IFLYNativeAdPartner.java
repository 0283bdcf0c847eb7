/*
 * Shows one iFLYTEK native ad as an image inside a caller-supplied container and relays outcomes
 * to the OnAdListener. loadAd checks its inputs and requests ads with this object as the listener.
 * onADLoaded keeps the first returned item and calls showAd, which adds an ImageView, attaches
 * click and touch handlers, loads the picture through loadImg and posts a source label after 800
 * ms. When the picture arrives, exposuredAd reports the impression just before the bitmap is set.
 * onDestroy drops the item, native ad and listener, so later callbacks and the pending retry find
 * nulls.
 */
package com.belnovio.dataplugin.adpartner;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeAd;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.NativeADDataRef;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.JsonHelper;

import java.util.List;

public class IFLYNativeAdPartner extends BaseAdPartner implements IFLYNativeListener {
	static String MTAG = "IFLY";
	static String MFROM = "IFLYnative";

	IFLYNativeAd mNativeAd;
	NativeADDataRef mAdItem = null;
	ImageView mAdView = null;
	
	ViewGroup mAdViewContainer = null;

	public IFLYNativeAdPartner(Context context, String placeId, ViewGroup containerView, OnAdListener adListener) {
		super(context, placeId, adListener);
		this.mAdViewContainer = containerView;
	}
	
	
	/**
	 * The impression counts only if onExposured returns true; otherwise one retry is posted to the
	 * UI thread after 100 ms, and its result is not checked.
	 */
	final void exposuredAd() {
		boolean success = false;
		if (mAdItem != null) {
			if (mAdItem.onExposured(mAdView)) {
				success = true;
			}
		}
		
		// retry the exposure report shortly if it did not go through
		if (!success) {
			Utility.postInUIThread(new Runnable() {

				@Override
				public void run() {
					// Reading the field when the retry runs means that once onDestroy has cleared
					// mAdItem, the retry does nothing.
					if (mAdItem != null) {
						mAdItem.onExposured(mAdView);
					}
				}
			}, 100);
			
		}
		
	}
	
	/**
	 * Leaves mAdViewContainer null, so loadAd on an instance built this way always reports
	 * failure.
	 */
	private IFLYNativeAdPartner(Context context, String placeId,
			OnAdListener adListener) {
		super(context, placeId, adListener);
	}
	
	private void loadImg(String tag, String url, final View view, int loadId) {
		try {
			// The load passes 1 when the screen is wider than 1280 and the device is not low-end,
			// and 2 otherwise, with RGB_565 bitmaps. Any exception thrown while starting the load
			// is only printed.
			MRImageLoader.getImageLoader().loadImage(tag, url, JsonHelper.getCachePath(url), loadId, new MRImageLoader.OnImageLoadListener() {

				@Override
				public void onImageLoadError(String url) {
					if (mAdListener != null) {
						mAdListener.onAdFailed(MTAG, MFROM, "imageLoadFailed");
					}
				}

				@Override
				public void onImageLoadFromLocal(String url, Bitmap bitmap,
						String tag) {
					// The local and web callbacks behave the same way: a missing view is reported
					// as a failure with an empty message, otherwise the exposure is reported and
					// the bitmap shown.
					if (view == null) {
						if (mAdListener != null) {
							mAdListener.onAdFailed(MTAG, MFROM, "");
						}
						return;
					}
					
					exposuredAd();					
					((ImageView)view).setImageBitmap(bitmap);
				}

				@Override
				public void onImageLoadFromWeb(String url, Bitmap bitmap,
						String tag) {
					if (view == null) {
						if (mAdListener != null) {
							mAdListener.onAdFailed(MTAG, MFROM, "");
						}
						return;
					}
					
					exposuredAd();					
					((ImageView)view).setImageBitmap(bitmap);
				}
				
			}, Utility.getWidth() > 1280 && !JsonHelper.isLowEndDevice() ? 1 : 2, Bitmap.Config.RGB_565);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void loadAd() {
		// Context, a non-empty place id and the container are all required; a failure here names
		// the class instead of the source string.
		if (mContext == null || Utility.stringIsEmpty(mAdPlaceId)
				|| mAdViewContainer == null) {
			if (mAdListener != null) {
				mAdListener.onAdFailed(MTAG, getClass().getSimpleName(), null);
			}
			return;
		}

		mNativeAd = new IFLYNativeAd(mContext, mAdPlaceId,this);
		mNativeAd.loadAd(1);
	}
	
	@Override
	public void onADLoaded(List list) {
		// Only the first item of the list is used; an empty or null list is reported as a failure.
		if (list != null && list.size() > 0) {
			mAdItem = (NativeADDataRef) list.get(0);
			showAd();
		} else if (mAdListener != null) {
			mAdListener.onAdFailed(MTAG, "onADLoaded", null);
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onConfirm() {
	}

	@Override
	public void onAdFailed(AdError error) {
		if (mAdListener != null) {
			mAdListener.onAdFailed(MTAG, "onAdFailed", null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAdView != null) {
			mAdView.setImageBitmap(null);
		}
		mNativeAd = null;
		mAdItem = null;
		mAdListener = null;
	}

	@Override
	public void showAd() {
		if (mContext == null || mAdItem == null || mAdViewContainer == null) {
			if (mAdListener != null) {
				mAdListener.onAdFailed(MTAG, "showAd", null);
			}
			return;
		}
		
		// Success is reported before the image has loaded, so a later image load error can still
		// reach the listener as onAdFailed after onAdSuccess.
		if (mAdListener != null) {
			mAdListener.onAdSuccess(MTAG, MFROM, "");
		}
		
		mAdView = new ImageView(mContext);
		mAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ViewGroup.MarginLayoutParams mPara = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);// 广告栏ADView的属性

		mAdViewContainer.addView(mAdView, mPara);
		mAdItem.getImage();
		loadImg(getClass().getSimpleName(), mAdItem.getImage(), mAdView, mAdView.hashCode());
		mAdView.setOnClickListener(new AdClickListener(this));
		mAdView.setOnTouchListener(new AdTouchListener(this));
		
		String adPlatformStr = "";
		// The label text is looked up by resource name at run time; when the resource is absent,
		// getIdentifier yields 0 and no label is posted. Without a source mark the platform string
		// is used, otherwise the mark is prefixed to the "ad" string.
		if (Utility.stringIsEmpty(mAdItem.getAdSourceMark())){
			int resid = mContext.getResources().getIdentifier("ifly_ad_platform", "string", mContext.getPackageName());
			if (resid > 0){
			 adPlatformStr  = mContext.getResources().getString(resid);
			}
		}else{
			int resid = mContext.getResources().getIdentifier("ad", "string", mContext.getPackageName());
			if (resid  > 0){
				adPlatformStr  =mAdItem.getAdSourceMark() + mContext.getResources().getString(resid);
			}
		}
		if(!Utility.stringIsEmpty(adPlatformStr.toString())){
			mAdViewContainer.postDelayed(new AdLabelRunnable(this, adPlatformStr), 800);
		}
	}
}
