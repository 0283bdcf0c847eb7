/*
 * Loads the configuration JSON into DataConfig, preferring a fresh cached copy and otherwise
 * fetching it over HTTP, then signals readiness.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

final class ConfigFetcher implements Runnable {
	@Override
	public final void run() {
		JSONObject jobj = JsonUtil.getJsonObject(AdDataCache.readFreshCache(DataConfig.configUrl));
		if (jobj == null) {
			// The body returned by configUrl is used as a second URL. The JSON comes from that
			// second request and is cached under configUrl.
			String url = HttpRequest.httpRequestString(DataConfig.configUrl);
			if (!Utility.stringIsEmpty(url)) {
				String result = HttpRequest.httpRequestString(url);
				if ((jobj = JsonUtil.getJsonObject(result)) != null) {
					AdDataCache.saveCacheText(DataConfig.configUrl, result);
				}
			}
		}
		// If both sources fail, the previous configData is kept.
		if (jobj != null) {
			DataConfig.configData = new ConfigData(jobj);
		}
		// onConfigReady is called only when configReady is also set.
		if (DataConfig.configData != null && DataConfig.configReady) {
			DataConfig.onConfigReady();
		}
	}
}
