package com.belnovio.dataplugin.adpartner;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Puts the ad mark (the network's source name and "ad") in the bottom right corner of the ad
 * container, unless the partner was destroyed meanwhile.
 */
final class AdLabelRunnable implements Runnable {
	final IFLYNativeAdPartner partner;
	final String label;

	AdLabelRunnable(IFLYNativeAdPartner partner, String label) {
		this.partner = partner;
		this.label = label;
	}

	@Override
	public void run() {
		if (partner.mContext == null || partner.mAdViewContainer == null) {
			return;
		}
		TextView labelView = new TextView(partner.mContext);
		labelView.setText(label);
		labelView.setTextSize(12);
		labelView.setTextColor(Color.WHITE);
		labelView.setBackgroundColor(0x66000000);
		partner.mAdViewContainer.addView(labelView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM));
	}
}
