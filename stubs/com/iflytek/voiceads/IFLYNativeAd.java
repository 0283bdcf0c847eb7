/*
 * Stand-in for the iFLYTEK voiceads native-ad SDK's ad loader (com.iflytek.voiceads.IFLYNativeAd),
 * which is not part of this program. It has no ads: every load answers at once with onAdFailed.
 */
package com.iflytek.voiceads;

import android.content.Context;

public class IFLYNativeAd {
	private final IFLYNativeListener mListener;

	public IFLYNativeAd(Context context, String adUnitId, IFLYNativeListener listener) {
		mListener = listener;
	}

	public void loadAd(int count) {
		if (mListener != null)
			mListener.onAdFailed(new AdError(AdError.NO_AD, "no ad"));
	}

	public void setParameter(String key, String value) {
	}
}
