package com.db.android.api;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.callback.BaseCallback;

/**
 * Stand-in for the ad SDK's callback of an error report: the outcome is only logged.
 */
final class ErrorReportCallback extends BaseCallback {
	@Override
	public void onSuccess(String url, String result) {
		LogUtil.log("reportError success " + result);
	}

	@Override
	public void onFail(int code, String msg) {
		LogUtil.log("reportError fail " + code + "," + msg);
	}
}
