/*
 * Checks JSON replies to POST requests. Code 0 passes the raw reply on, and any other code becomes
 * onFail 10002 with the reply's msg. Unparsable text becomes 10003.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.callback.BaseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigCallback extends BaseCallback {
	ConfigCallback(AdDataManager adManager, BaseCallback callback) {
		super();
		this.callback = callback;
		
	}

	private AdDataManager adManager;

	private BaseCallback callback;

	@Override
	public void onFail(int code, String url) {
		// The incoming code is replaced, so the caller always sees 10001 for a transport failure.
		callback.onFail(10001, url);
	}

	@Override
	public void onSuccess(String url, String result) {
		// An empty reply produces no callback at all.
		if (!TextUtils.isEmpty(result)) {
			try {

				JSONObject obj = new JSONObject(result);
				int resultCode = obj.optInt("code");
				String msg = obj.optString("msg");
				if (resultCode == 0) {
					callback.onSuccess(url, result);
				} else {
					callback.onFail(10002, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onFail(10003, "JSON_ERROR");
			}

		}
	}
}
