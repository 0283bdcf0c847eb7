/*
 * Fetches a JSON config object from the first backup domain that returns a non-empty one, stores
 * each key/value pair through AppSettings.setConfig, and then refreshes settings. Domains are
 * tried in order, empty entries are skipped, and no later domain is contacted once one succeeds.
 */
package com.jalronor.android.config;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.Iterator;

import org.json.JSONObject;

final class ConfigSyncTask implements Runnable {

	@Override
    public final void run() {
		boolean shouldSync = false;
		String[] domains = AppSettings.getBackupDomains();
		if (domains != null && domains.length > 0) {
			for (String domain : domains) {
				if (Utility.stringIsEmpty(domain)) continue;
				String url = String.format("http://%s/%s.json", domain, AppSettings.getAppArg());
				Utility.LogD("my", "request " + url);
				String jsonData = HttpRequest.httpRequestString(url);
				JSONObject jsonObj = JsonUtil.getJsonObject(jsonData);
				// A null, unparsable or empty object moves on to the next domain.
				if (jsonObj != null && jsonObj.length() > 0) {
					try {
						Iterator<String> keys = jsonObj.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							String value = jsonObj.getString(key);
							if (!Utility.stringIsEmpty(key)) {
								AppSettings.setConfig(key, value);
							}
						}
					} catch (Throwable e) {
					}
					// Reached even if reading a value throws, so keys stored before the failure
					// stay and this domain still counts as the one used.
					shouldSync = true;
					break;
				}
			}
		}
		if (shouldSync) {
			Utility.LogD("my", "sync again...");
			AppSettings.refreshSettings(false);
		}
	}
}
