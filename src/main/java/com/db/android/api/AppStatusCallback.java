/*
 * Handles the app status reply. It logs the time elapsed since startTime and stores the reply's
 * nextTime as "dbtime", so fetchAppStatus skips requests until then. Code 0 is reported to the
 * wrapped callback as success, and any other code as failure.
 */
package com.db.android.api;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.callback.BaseCallback;

import org.json.JSONObject;

final class AppStatusCallback extends BaseCallback {
	AppStatusCallback(AdDataManager adManager,long startTime,SharedPreferences preferences,BaseCallback callback) {
		super();
		this.startTime = startTime;
		this.preferences = preferences;
		this.callback = callback;
	}

	private AdDataManager adManager;
	private long startTime;

	private BaseCallback callback;
	private SharedPreferences preferences;

	@Override
	public void onFail(int code, String url) {
		LogUtil.log("ctime getAjax:" + (System.currentTimeMillis() - startTime));
		callback.onFail(code, url);
		LogUtil.log("getAppStatus " + "failcode:" + code + ",msg:" + url);
	}

	@Override
	public void onSuccess(String url, String result) {

		LogUtil.log("ctime getAjax:" + (System.currentTimeMillis() - startTime));
		// An empty reply calls neither method of the wrapped callback.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				int code = obj.optInt("code");
				String msg = obj.optString("msg");
				
				// optLong gives 0 when nextTime is missing, and a stored 0 makes the next
				// fetchAppStatus send a request.
				long nextTime = obj.optLong("nextTime");

				// The time is saved before the code is checked, so a reply with a non-zero code
				// still sets the schedule.
				preferences.edit().putLong("dbtime", nextTime)
						.commit();
				if (code == 0) {
					callback.onSuccess(url, result);
				} else {
					callback.onFail(code, msg);
				}
			} catch (Exception e) {
				// Any parse error reaches the caller as code 1 with an empty message.
				callback.onFail(1, "");
				e.printStackTrace();
			}

			LogUtil.log("getAppStatus " + "success" + result);
		}
	}
}
