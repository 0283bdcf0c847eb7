package com.belnovio.dataplugin.adpartner;

import android.view.MotionEvent;
import android.view.View;

import com.iflytek.voiceads.AdKeys;

/**
 * Gives the ad network the press and release positions of a click, which it sends with the click
 * report. The touch is not consumed, so the click listener still runs.
 */
final class AdTouchListener implements View.OnTouchListener {
	final IFLYNativeAdPartner partner;

	AdTouchListener(IFLYNativeAdPartner partner) {
		this.partner = partner;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (partner.mNativeAd != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				partner.mNativeAd.setParameter(AdKeys.CLICK_POS_DX, String.valueOf(event.getX()));
				partner.mNativeAd.setParameter(AdKeys.CLICK_POS_DY, String.valueOf(event.getY()));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				partner.mNativeAd.setParameter(AdKeys.CLICK_POS_UX, String.valueOf(event.getX()));
				partner.mNativeAd.setParameter(AdKeys.CLICK_POS_UY, String.valueOf(event.getY()));
			}
		}
		return false;
	}
}
