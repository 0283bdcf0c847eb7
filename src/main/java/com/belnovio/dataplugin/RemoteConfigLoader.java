/*
 * Background task: fetches the text at YkPlayManager.configUrl, turns it into a JSONObject through
 * HttpRequest.httpRequestJSONObject, and on success replaces the shared YkPlayManager.config with
 * a new VersionConfig.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

final class RemoteConfigLoader implements Runnable {

	@Override
	public final void run() {
		final String content = HttpRequest.httpRequestString(YkPlayManager.configUrl);
		JSONObject configJson = null;
		if (!Utility.stringIsEmpty(content)) {
			configJson = HttpRequest.httpRequestJSONObject(content);
		}

		if (configJson != null) {
			YkPlayManager.config = new VersionConfig(configJson);
		}

		// A failed fetch keeps any earlier config, so a pending start still gets scheduled.
		if (YkPlayManager.config != null) {
			if (YkPlayManager.pending) {
				YkPlayManager.scheduleStart();
			}
		}
	}
}
