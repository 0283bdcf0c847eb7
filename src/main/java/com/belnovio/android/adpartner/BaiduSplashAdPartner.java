/*
 * Requests one splash ad, builds the ad and logo views on the UI thread, downloads their images in
 * the background, and then runs a one-second timer over the ad's duration. When the count reaches
 * the duration, it reports completion and fetches the notice and monitor URLs in the background.
 * After a short delay it removes the views and reports the ad hidden. Load results go to
 * mAdLoaderListener, and show, countdown and completion events go to mAdStatusListener. The count,
 * the duration, the material and the view fields are shared by the UI thread, the background
 * runnables and the timer thread.
 */
package com.belnovio.android.adpartner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.belnovio.android.adpartner.utils.HttpRequest;
import com.belnovio.android.adpartner.utils.StringUtils;
import com.belnovio.android.adpartner.utils.Utils;
import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.extend.ad.BaseAdPartner;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BaiduSplashAdPartner extends BaseAdPartner {
	private ImageView mAdImageView = null;
	private ImageView mAdLogoImg = null;
	private ImageView mAdLogoText = null;
	private LinearLayout mAdLogoLayout = null;
	private BaiduSplashAdMaterial mMat = null;

	/**
	 * stopAdTimer nulls both of these, so each startAdTimer builds a fresh timer and task.
	 */
	private Timer _mTimer = null;
	private TimerTask _mTimerTask = null;
	/**
	 * Duration in one-second ticks. Each load with usable material replaces it with the material's
	 * duration, and _mTimeCount counts the ticks already sent.
	 */
	private int _mTimeLength = 5;
	private int _mTimeCount = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public BaiduSplashAdPartner(Context context) {
		super(context);
		mPartnerName = "baidudap";
	}

	/**
	 * AD加载
	 * 
	 * @param placeID
	 * @param ltLoader
	 * @param ltStatus
	 */
	public void loadAd(String placeID, AdLoadListener ltLoader,
			AdStatusListener ltStatus) {
		// This overload only defers to the base class and sends no request.
		super.loadAd(placeID, ltLoader, ltStatus);
	};

	public void loadAd(String placeID, ViewGroup adContainer,
			AdLoadListener ltLoader, AdStatusListener ltStatus) {
		super.loadAd(placeID, adContainer, ltLoader, ltStatus);

		Log.w("BaiduSplashAdPartner", "BaiduSplashAdPartner.loadAd call");

		BaiduSplashAdReq mReq = new BaiduSplashAdReq("YOUR_APP_ID", "cntName",
				"YOUR_PLACE_ID");
		if (mReq != null) {
			mReq.getAds(new BaiduSplashAdCB() {
				@Override
				public void onError(String errMsg) {
					if (mAdLoaderListener != null)
						mAdLoaderListener.onAdFailed(BaiduSplashAdPartner.this,
								0, errMsg);
				}

				@Override
				public void onSuccess(final BaiduSplashAdMaterial mat) {
					// Kept in a field because the timer's completion step reads its notice and
					// monitor URLs later.
					mMat = mat;

					Utility.LogD("BaiduSplashAdPartner",
							"BaiduSplashAdReq onSuccess");
					if (mMat == null || StringUtils.isBlank(mMat.getAdUrl())) {
						if (mAdLoaderListener != null)
							mAdLoaderListener.onAdFailed(
									BaiduSplashAdPartner.this, 0, "mat is null");
					} else {
						ArrayList<String> adNoticeUrls = mMat.getAdNoticeUrl();
						// Material without notice URLs is rejected before any view is built, so a
						// shown ad always has notice URLs at load time.
						if (adNoticeUrls == null || adNoticeUrls.size() <= 0) {
							if (mAdLoaderListener != null)
								mAdLoaderListener.onAdFailed(
										BaiduSplashAdPartner.this, 0,
										"NoticeUrls|MonitorUrls is null");
							return;
						}

						// Resetting the count here lets a reload start a full countdown.
						_mTimeCount = 0;
						_mTimeLength = mMat.getAdDuration();

						final String adUrl = mMat.getAdUrl();
						final String adLogoTextUrl = mMat.getAdLogoText();
						final String adLogoUrl = mMat.getAdLogoImg();

						Utility.runInUIThread(new Runnable() {
							public void run() {
								// Success is reported before any view exists or any image is
								// downloaded.
								if (mAdLoaderListener != null)
									mAdLoaderListener.onAdSuccess(
											BaiduSplashAdPartner.this, null);

								mAdImageView = new ImageView(mContext);
								mAdImageView.setScaleType(ScaleType.FIT_CENTER);
								mAdImageView.setVisibility(View.INVISIBLE);
								mAdImageView.setVisibility(View.VISIBLE);
								mAdImageView.setBackgroundColor(Color.BLACK);

								FrameLayout.LayoutParams mAdLogoParams = new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.FILL_PARENT,
										FrameLayout.LayoutParams.FILL_PARENT);
								mAdLogoLayout = new LinearLayout(mContext);
								mAdLogoLayout
										.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
								mAdLogoLayout.setOrientation(LinearLayout.HORIZONTAL);
								mAdLogoImg = new ImageView(mContext);
								mAdLogoImg.setScaleType(ScaleType.CENTER);
								mAdLogoImg.setVisibility(View.VISIBLE);
								mAdLogoLayout.addView(mAdLogoImg);

								mAdLogoText = new ImageView(mContext);
								mAdLogoText.setScaleType(ScaleType.CENTER);
								mAdLogoText.setVisibility(View.VISIBLE);
								mAdLogoLayout.addView(mAdLogoText);

								// Only the logo layout is attached here. The image view is
								// inserted later at the layout's index, which draws it beneath the
								// logos.
								mAdContainerView.addView(mAdLogoLayout,
										mAdLogoParams);

								// Called after the logo views exist, since DownloadShowAD checks
								// them for null and looks up the layout's index.
								DownloadShowAD(adUrl, adLogoUrl, adLogoTextUrl);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Downloads run one after another on a single background runnable: the main image, then the
	 * two logos. Then onAdShow(true) is sent and the timer starts, whether or not any image
	 * loaded.
	 */
	private void DownloadShowAD(final String adUrl, final String adLogoUrl,
			final String adLogoTextUrl) {
		Utility.runInBackground(new Runnable() {
			public void run() {
				if (mAdImageView != null && StringUtils.isNotBlank(adUrl)) {
					// The cache file is named by the MD5 of the URL, so one URL always maps to one
					// file. That file is deleted first, so no earlier copy remains at the path.
					String md5 = MD5Util.getMD5String(adUrl);
					File destFile = new File(mContext.getCacheDir(), md5);
					Utility.deleteFile(destFile);
					final Bitmap bitmap = Utils.getImage(adUrl,
							destFile.getAbsolutePath());// Download ad image
					if (bitmap != null) {
						// The bitmap is attached on the UI thread, because Android views may only
						// be changed there.
						Utility.runInUIThread(new Runnable() {
							public void run() {
								mAdImageView.setImageBitmap(bitmap);
								mAdContainerView.addView(mAdImageView,
										mAdContainerView.indexOfChild(mAdLogoLayout));
							}
						});
					}
				}

				if (mAdLogoImg != null && StringUtils.isNotBlank(adLogoUrl)) {
					// Logo files use fixed names, so each load replaces the previous logo files.
					File destFile = new File(mContext.getCacheDir(),
							"BaiduAdLogoImg.jpg");
					Utility.deleteFile(destFile);
					ImageUtil.setImage(mAdLogoImg, adLogoUrl,
							destFile.getAbsolutePath());// Download BaiduAdLogoImg.jpg
				}
				if (mAdLogoText != null && StringUtils.isNotBlank(adLogoTextUrl)) {
					File destFile = new File(mContext.getCacheDir(),
							"BaiduAdLogoText.jpg");
					Utility.deleteFile(destFile);
					ImageUtil.setImage(mAdLogoText, adLogoTextUrl,
							destFile.getAbsolutePath());// Download BaiduAdLogoText.jpg
				}

				if (mAdStatusListener != null)
					mAdStatusListener.onAdShow(BaiduSplashAdPartner.this,
							true, null);

				startAdTimer();
			}
		});
	}

	private void startAdTimer() {
		// Stopping first keeps a repeated call from leaving two timers running.
		stopAdTimer();

		if (_mTimer == null)
			_mTimer = new Timer();
		if (_mTimerTask == null)
			_mTimerTask = new TimerTask() {
				public void run() {
					// With _mTimeLength 5, the ticks at 1 to 5 seconds send onAdCountDown while
					// the count goes from 0 to 4. The tick at 6 seconds, with the count at 5,
					// completes the ad.
					if (_mTimeCount < _mTimeLength) {
						if (mAdStatusListener != null)
							mAdStatusListener.onAdCountDown(
									BaiduSplashAdPartner.this, null);
						_mTimeCount++;
					} else {
						if (mAdStatusListener != null)
							mAdStatusListener.onAdCompleted(
									BaiduSplashAdPartner.this, null);
							
						// Tracking URLs are fetched off the timer thread, and each response is
						// discarded. Notice URLs are fetched before monitor URLs.
						Utility.runInBackgroundAsync(new Runnable(){
							public void run(){
								// Monitor(检测URL)
								ArrayList<String> adNoticeUrls = mMat.getAdNoticeUrl();
								ArrayList<String> adMonitorUrls = mMat.getAdMonitorUrl();
								if (adNoticeUrls != null && adNoticeUrls.size() > 0) {
									for (String url : adNoticeUrls) {
										HttpRequest.GetDownloadString(url);
									}
								}
								if (adMonitorUrls != null && adMonitorUrls.size() > 0) {
									for (String url : adMonitorUrls) {
										HttpRequest.GetDownloadString(url);
									}
								}
							}
						});
							
						// Teardown is posted to the UI thread with a 100 ms delay. It hides and
						// detaches the views, nulls every view field, sends onAdShow(false), and
						// then stops the timer.
						Utility.postInUIThread(new Runnable(){
							public void run() {
								if (mAdImageView != null)
									mAdImageView.setVisibility(View.GONE);
								if (mAdLogoLayout != null)
									mAdLogoLayout.setVisibility(View.GONE);
								if (mAdLogoImg != null)
									mAdLogoImg.setVisibility(View.GONE);
								if (mAdLogoText != null)
									mAdLogoText.setVisibility(View.GONE);
								
								// The logos are cleared from the layout before the layout itself
								// is detached from the container.
								if (mAdLogoLayout != null)
									mAdLogoLayout.removeAllViews();
								if (mAdImageView != null
										&& mAdContainerView != null)
									mAdContainerView.removeView(mAdImageView);
								if (mAdLogoLayout != null
										&& mAdContainerView != null)
									mAdContainerView.removeView(mAdLogoLayout);
								
								// With these fields null, a later DownloadShowAD skips its image
								// and logo steps.
								mAdImageView = null;
								mAdLogoLayout = null;
								mAdLogoImg = null;
								mAdLogoText = null;
								
								if (mAdStatusListener != null)
									mAdStatusListener.onAdShow(
											BaiduSplashAdPartner.this, false, null);

								stopAdTimer();
							}
						}, 100l);
					}
				}
			};

		if (_mTimer != null && _mTimerTask != null)
			_mTimer.schedule(_mTimerTask, 1000, 1000);// 由左至右分别是延迟多少时间执行 ，每次的间隔多少时间
	}

	private void stopAdTimer() {
		if (_mTimer != null) {
			// purge drops cancelled tasks from the queue, and cancel ends the timer thread. A
			// cancelled Timer cannot schedule again, which is why the field is nulled.
			_mTimer.purge();
			_mTimer.cancel();
		}
		_mTimer = null;

		if (_mTimerTask != null)
			_mTimerTask.cancel();
		_mTimerTask = null;
	}

	/**
	 * 展示ad
	 */
	@Override
	public void showAd() {
		// Display is driven by the load path, which attaches the views and starts the timer
		// itself, so only the base class behavior runs here.
		super.showAd();

	};

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	public void onDestroy() {
		super.onDestroy();
	}
}
