package com.jalronor.android.service;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.view.WebVideoLeftWidget;

/**
 * Selects the episode row at the given index when the current screen is a web video activity; the
 * index is not range-checked here.
 */
final class ExternalService$1$21 implements Runnable { 
	final ExternalService$1 stub;
	final int index;

	ExternalService$1$21(ExternalService$1 stub, int index) {
		this.stub = stub;
		this.index = index;
	}

	@Override
	public final void run() {
		Context context = Utility.getCurrentContext();
		if ((context != null) && ((context instanceof WebVideoActivity))) {
			((WebVideoLeftWidget)((WebVideoActivity)context).getLeftWidget()).selectEpisode(index);
		}
	}
}
