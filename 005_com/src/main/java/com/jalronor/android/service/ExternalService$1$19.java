package com.jalronor.android.service;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.WebVideoActivity;

/**
 * Sets the favorite state when the current screen is a web video activity.
 */
final class ExternalService$1$19 implements Runnable { 
	final ExternalService$1 stub;
	final boolean favorite;

	ExternalService$1$19(ExternalService$1 stub, boolean favorite) {
		this.stub = stub;
		this.favorite = favorite;
	}

	@Override
	public final void run() {
		Context context = Utility.getCurrentContext();
		if ((context != null) && ((context instanceof WebVideoActivity))) {
			((WebVideoActivity)context).setFavorited(favorite);
		}
	}
}
