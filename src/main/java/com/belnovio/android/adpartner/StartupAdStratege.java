/*
 * Runs startup ad partners behind the BaseAdPartner interface, starting one registered partner per
 * load and relaying only that partner's callbacks to the outer listeners. initPartner must run
 * first so the shared static map holds a partner for each key. loadAd with a container then
 * rebuilds the key list, arms a 16-second timer and starts the partner at _mStartIndex with the
 * two proxy listeners. The proxies stop the timer when the current partner reports success or
 * failure. If the timer fires first, the outer listener gets onAdFailed and a later success is no
 * longer forwarded.
 */
package com.belnovio.android.adpartner;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belnovio.android.adpartner.utils.Utils;
import com.belnovio.android.extend.ad.AdLoadListener;
import com.belnovio.android.extend.ad.AdStatusListener;
import com.belnovio.android.extend.ad.BaseAdPartner;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StartupAdStratege extends BaseAdPartner {
	/**
	 * Static, so every instance shares these registrations; putting the same key again replaces
	 * the earlier partner.
	 */
	private static final Map<String, BaseAdPartner> mStartupAdPartnerMap = new HashMap<String, BaseAdPartner>(); 
	private ArrayList<String> mStartupAds = new ArrayList<String>();
	private static final int mMaxRetryCount = 2; // 重试次数
	private boolean _mLoadAdSuccess = false;
	private Timer _mTimer = null;
	private TimerTask _mTimerTask = null;
	private boolean _mTimeout = false;
	private boolean _mIsStop = false;
	private int _mRetryCount = 0;
	private int _mStartIndex = 0;
	private BaseAdPartner _mCurrentPartner = null;			// 当前广告商

	public StartupAdStratege(Context context) {
		super(context);
		mPartnerName = "unknown";
	}

	private void saveLocalCount() {
	}

	private void accessLocalCount() {
	}

	/**
	 * Returns true only when the partner for mStartupAds[idx] differs from _mCurrentPartner and is
	 * non-null. _mCurrentPartner is updated even when the lookup gives null, so repeating the same
	 * idx never loads twice. Example: with _mCurrentPartner null and "quatevex" registered, the
	 * partner is loaded, _mRetryCount becomes 1 and true is returned.
	 */
	private boolean startAdPartner(int idx, AdLoadListener ltLoader, AdStatusListener ltStatus) {
		BaseAdPartner partner = mStartupAdPartnerMap.get(mStartupAds.get(idx)); 
		boolean started = false;
		if (_mCurrentPartner != partner) {
			if (partner != null) {		
				Utility.LogD("QuateVex", "QuateVex: Start.");
				partner.loadAd(mAdPlaceId, mAdContainerView, ltLoader, ltStatus);
				_mRetryCount++;
				started = true;
			}
			_mCurrentPartner = partner;
		}	
		return started;
	}

	public void initPartner() {
		if (Utils.isMoliTVHD() || Utils.isTouchDevice() || mStartupAdPartnerMap == null) {
			return;
		}
		// Skipped on MoliTVHD or touch devices, leaving the map empty; startAdPartner then finds
		// null and returns false.
		mStartupAdPartnerMap.put("quatevex", new QuateVexSplashAdPartner(mContext));
	}

	/* (non-Javadoc)
	 * @see com.belnovio.android.extend.ad.BaseAdPartner#loadAd(java.lang.String, com.belnovio.android.extend.ad.AdLoadListener, com.belnovio.android.extend.ad.AdStatusListener)
	 */
	@Override
	public void loadAd(String placeId, AdLoadListener ltLoader, AdStatusListener ltStatus) {
		super.loadAd(placeId, ltLoader, ltStatus);
		// This overload only clears the stop flag; no partner is started and no timer is armed.
		_mIsStop = false;
	}

	/* (non-Javadoc)
	 * @see com.belnovio.android.extend.ad.BaseAdPartner#loadAd(java.lang.String, android.view.ViewGroup, com.belnovio.android.extend.ad.AdLoadListener, com.belnovio.android.extend.ad.AdStatusListener)
	 */
	@Override
	public void loadAd(String placeId, ViewGroup adContainer, AdLoadListener ltLoader, AdStatusListener ltStatus) {
		super.loadAd(placeId, adContainer, ltLoader, ltStatus);
		if (Utils.isMoliTVHD() || Utils.isTouchDevice()) {
			return;
		}
		Log.w("StartupAdStratege", "StartupAdStratege::loadAd Joy&Baidu");
		// Cleared so that the partner started by a previous load compares unequal in
		// startAdPartner and is loaded again.
		_mCurrentPartner = null;
		_mTimeout = false;
		// Armed before the partner starts, so the 16-second limit also covers a partner that never
		// calls back.
		startTimer();
		_mIsStop = false;
		if (mStartupAds != null) {
			mStartupAds.clear();
			mStartupAds.add("quatevex");
			_mStartIndex = 0;
			accessLocalCount();
		}
		
		_mLoadAdSuccess = false;
		_mRetryCount = 0;
		if (mStartupAds != null || mStartupAds.size() > 0) {
			// A false result, such as an unregistered key, is reported to the caller as an
			// immediate failure.
			if (!startAdPartner(_mStartIndex, mProxyListener, mProxyStatusListener)) {
				if (mAdLoaderListener != null) {
					mAdLoaderListener.onAdFailed("StartupAdStratege", 0, null);
				}
			}
		} else if (mAdLoaderListener != null) {
			mAdLoaderListener.onAdFailed("StartupAdStratege", 0, null);
		}
		saveLocalCount();
	}

	private void startTimer() {
		// A cancelled java.util.Timer or TimerTask cannot be scheduled again, so both are
		// discarded and rebuilt on every call.
		stopTimer();
		if (_mTimer == null) {
			_mTimer = new Timer();
		}
		if (_mTimerTask == null) {
			_mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Set before the success check so that a success arriving after this point is
					// not forwarded by onAdSuccess.
					_mTimeout = true;
					if (!_mLoadAdSuccess) {
						if (mAdLoaderListener != null) {
							mAdLoaderListener.onAdFailed("StartupAdStratege", 0, null);
						}
					}
				}			
			};
		}
		if (_mTimer != null && _mTimerTask != null) {
			// One-shot delay of 16000 ms; the task runs on the Timer's own background thread.
			_mTimer.schedule(_mTimerTask, 16 * 1000);
		}
	}

	/**
	 * Can be called with no timer present; both fields always end as null, which startTimer relies
	 * on to build fresh instances.
	 */
	private void stopTimer() {
		if (_mTimer != null) {
			_mTimer.purge();
			_mTimer.cancel();
		}
		_mTimer = null;
		if (_mTimerTask != null) {
			_mTimerTask.cancel();
		}
		_mTimerTask = null;
	}

	/* (non-Javadoc)
	 * @see com.belnovio.android.extend.ad.BaseAdPartner#getName()
	 */
	@Override
	public String getName() {
		// Once a partner has been started, its name is reported; before that the base
		// implementation answers.
		return (_mCurrentPartner != null) ? _mCurrentPartner.getName() : super.getName();
	}

	/* (non-Javadoc)
	 * @see com.belnovio.android.extend.ad.BaseAdPartner#showAd()
	 */
	@Override
	public void showAd() {
		super.showAd();
	}

	/* (non-Javadoc)
	 * @see com.belnovio.android.extend.ad.BaseAdPartner#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/* (non-Javadoc)
	 * @see com.belnovio.android.extend.ad.BaseAdPartner#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see com.belnovio.android.extend.ad.BaseAdPartner#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Makes the load proxy ignore any callbacks that partners send after destruction.
		_mIsStop = true;
		stopTimer();
	}

	/**
	 * Each callback compares by reference, so only events whose from is the very object in
	 * _mCurrentPartner reach mAdStatusListener.
	 */
	AdStatusListener mProxyStatusListener = new AdStatusListener(){

		@Override
		public void onAdShow(Object from, boolean bShow, Object data) {
			// 来自当前广告商
			if (from == null || _mCurrentPartner == null || _mCurrentPartner != from) {
				return;
			}
			if (mAdStatusListener != null) {
				mAdStatusListener.onAdShow(from, bShow, data);
			}
		}

		@Override
		public void onAdCountDown(Object from, Object data) {
			// 来自当前广告商
			if (from == null || _mCurrentPartner == null || _mCurrentPartner != from) {
				return;
			}
			if (mAdStatusListener != null) {
				mAdStatusListener.onAdCountDown(from, data);
			}		
		}

		@Override
		public void onAdCompleted(Object from, Object data) {
			// 来自当前广告商
			if (from == null || _mCurrentPartner == null || _mCurrentPartner != from) {
				return;
			}
			
			if (mAdStatusListener != null) {
				mAdStatusListener.onAdCompleted(from, data);
			}
		}

		@Override
		public void onAdClicked(Object from, Object data) {
			// 来自当前广告商
			if (from == null || _mCurrentPartner == null || _mCurrentPartner != from) {
				return;
			}
			
			if (mAdStatusListener != null) {
				mAdStatusListener.onAdClicked(from, data);
			}
		}

	};

	AdLoadListener mProxyListener = new AdLoadListener(){

		@Override
		public void onAdFailed(Object from, int err, Object data) {
			// 来自当前广告商
			if (from == null || _mCurrentPartner == null || _mCurrentPartner != from || _mIsStop) {
				return;
			}
			// Stopped first so the timeout task cannot report a second failure for the same load.
			stopTimer();
			
			if (mAdLoaderListener != null) {
				mAdLoaderListener.onAdFailed(from, err, data);
			}
		}

		@Override
		public void onAdSuccess(Object adView, Object data) {
			// 来自当前广告商
			if (adView == null || _mCurrentPartner == null || _mCurrentPartner != adView) {
				return;
			}
			if (_mIsStop) {
				return;
			}
			// Set even when the timeout has already fired; then only the timer is stopped and no
			// success is forwarded.
			_mLoadAdSuccess = true;
			if (!_mTimeout && mAdLoaderListener != null) {
				mAdLoaderListener.onAdSuccess(adView, data);
			}
			stopTimer();
		}	
	};
}
