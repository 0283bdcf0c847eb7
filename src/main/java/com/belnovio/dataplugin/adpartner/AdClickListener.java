package com.belnovio.dataplugin.adpartner;

import android.view.View;

/**
 * A click on the shown ad is handed to the ad network, which reports it and opens the ad's target.
 */
final class AdClickListener implements View.OnClickListener {
	final IFLYNativeAdPartner partner;

	AdClickListener(IFLYNativeAdPartner partner) {
		this.partner = partner;
	}

	@Override
	public void onClick(View view) {
		if (partner.mAdItem != null) {
			partner.mAdItem.onClicked(view);
		}
	}
}
