/*
 * Runnable posted by the schedulers to upload device details. It builds the shared device
 * parameters, adds the SDK level, MAC, CPU, memory and storage, and posts them to the device info
 * URL. Its DeviceInfoCallback sets the done flag in the same preferences.
 */
package com.db.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.db.android.api.bitmap.core.ParamsHelper;
import com.db.android.api.url.ApiUrls;
import com.db.android.api.utils.DeviceInfo;
import com.db.android.api.utils.SystemInfo;

import java.util.HashMap;
import java.util.Map;

final class DeviceInfoTask implements Runnable {
	/**
	 * Package-private so DeviceInfoCallback can write the upload flag into these preferences.
	 */
	final SharedPreferences preferences;

	DeviceInfoTask(AdDataManager adManager, Context context,
			SharedPreferences preferences) {
		this.context = context;
		this.preferences = preferences;
	}

	private AdDataManager adManager;

	private Context context;

	@Override
	public void run() {
		Map<String, String> infos = new HashMap<String, String>();
		AdDataManager.getInstance(context).fillDeviceParams(infos);
		// The model key carries the platform SDK level, such as "28", not a model name.
		infos.put("model", Build.VERSION.SDK_INT + "");
		infos.put("mac", DeviceInfo.getMacAddress(context));
		infos.put("cpu", SystemInfo.getCpuInfo());
		// Read from a static field. Both schedulers call SystemInfo.loadDeviceInfo before posting
		// this task.
		infos.put("men", SystemInfo.memoryInfo);
		infos.put("storage", SystemInfo.getStorageInfo(context));
		String url = ApiUrls.deviceInfoUrl;
		AdDataManager.getInstance(context).postRequest(url, ParamsHelper.prepare(infos),
				new DeviceInfoCallback(this));

	}
}
