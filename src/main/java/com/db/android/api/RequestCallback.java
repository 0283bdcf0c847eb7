/*
 * Checks JSON replies to GET requests. Code 0 passes the raw reply on, and any other code is
 * passed on with the reply's msg. Transport failures and unparsable text both become 10002.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.callback.BaseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class RequestCallback extends BaseCallback {
	RequestCallback(AdDataManager adManager, BaseCallback callback) {
		super();
		this.callback = callback;
		
	}

	private AdDataManager adManager;

	private BaseCallback callback;

	@Override
	public void onFail(int code, String url) {
		callback.onFail(10002, url);
	}

	@Override
	public void onSuccess(String url, String result) {
		// An empty reply reaches neither callback method.
		if (!TextUtils.isEmpty(result)) {
			try {

				JSONObject obj = new JSONObject(result);
				int resultCode = obj.optInt("code");
				String msg = obj.optString("msg");
				
				if (resultCode == 0) {

					callback.onSuccess(url, result);
				} else {
				
					// Unlike ConfigCallback, this keeps the server's own code, so code 3 arrives
					// as onFail(3, msg).
					callback.onFail(resultCode, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				callback.onFail(10002, "JSON_ERROR");
			}

		}
	}
}
