/*
 * After a successful app status check, runs the static AdSystem.init. Failures are ignored and
 * leave isInit false.
 */
package com.db.android.api;

import com.db.android.api.callback.BaseCallback;

final class InitCallback extends BaseCallback {
	InitCallback(AdSystem adSystem) {
		super();
		this.adSystem = adSystem;
	}

	private AdSystem adSystem;

	@Override
	public void onFail(int code, String url) {
	}

	@Override
	public void onSuccess(String url, String result) {
		AdSystem.init(adSystem.context);

	}
}
