package com.jalronor.android.service;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.WebVideoActivity;

/**
 * Shows the recommendations tab when the current screen is a web video activity.
 */
final class ExternalService$1$22 implements Runnable { 
	final ExternalService$1 stub;

	ExternalService$1$22(ExternalService$1 stub) {
		this.stub = stub;
	}

	@Override
	public final void run() {
		Context context = Utility.getCurrentContext();
		if ((context != null) && ((context instanceof WebVideoActivity))) {
			((WebVideoActivity)context).selectLeftWidgetItem(R.string.videoinfo_recommend);
		}
	}
}
