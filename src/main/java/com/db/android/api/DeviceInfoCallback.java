/*
 * Marks the device info upload as done by setting isUploadDeviceInfos in the task's preferences,
 * which stops later scheduling. Failures are only logged, so the flag stays false and the next
 * scheduling call posts the upload again.
 */
package com.db.android.api;

import android.text.TextUtils;

import com.db.android.api.bitmap.core.LogUtil;
import com.db.android.api.callback.BaseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfoCallback extends BaseCallback {
	DeviceInfoCallback(DeviceInfoTask task) {
		super();
		this.task = task;
	}

	private DeviceInfoTask task;

	@Override
	public void onFail(int code, String url) {
		LogUtil.log("postDeviceInfo " + "failcode:" + code + ",msg:" + url);
	}

	@Override
	public void onSuccess(String url, String result) {
		if (!TextUtils.isEmpty(result)) {
			try {
				// ConfigCallback only passes on code 0 replies, so this parse just checks again
				// that the reply is a JSON object.
				JSONObject obj = new JSONObject(result);
			
				
				task.preferences.edit().putBoolean("isUploadDeviceInfos",true)
						.commit();
			} catch (JSONException e) {

				e.printStackTrace();
			}
		
			
		
			LogUtil.log("postDeviceInfo " + "success" + result);
		}
	}
}
