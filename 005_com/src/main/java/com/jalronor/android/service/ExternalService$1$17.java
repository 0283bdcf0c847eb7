package com.jalronor.android.service;

import android.content.Context;
import android.view.View;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.WebVideoActivity;

/**
 * Clicks the play button when the current screen is a web video activity, and does nothing
 * otherwise.
 */
final class ExternalService$1$17 implements Runnable { 
	final ExternalService$1 stub;

	ExternalService$1$17(ExternalService$1 stub) {
		this.stub = stub;
	}

	@Override
	public final void run() {
		Context context = Utility.getCurrentContext();
		if ((context != null) && ((context instanceof WebVideoActivity))) {
			View view = ((WebVideoActivity)context).findViewById(R.id.WebVideoInfoPlayBtn);
			if (view != null)
				view.performClick();
		}
	}
}
