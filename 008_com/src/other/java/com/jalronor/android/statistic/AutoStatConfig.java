/*
 * Keeps a map from namespace keys to URL strings, read from a JSON object fetched over HTTP. When
 * Utility.DEBUG is set, the constructor starts a daemon timer that calls refresh at once and then
 * every two hours. Each refresh downloads on a new thread and swaps in a freshly built map, which
 * getList returns.
 */
package com.jalronor.android.statistic;

import com.belnovio.android.util.Utility;
import com.belnovio.videoparser.HttpClient;
import com.belnovio.videoparser.ResponseDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AutoStatConfig {
	Map mStatList = Collections.synchronizedMap(new HashMap());
	private static final String kApiFormat = "http://api.statsvc.example/v20/tv/stat.json";
	/**
	 * 2*60*60*1000 = 7,200,000 ms, so two hours.
	 */
	private static final int kCheckInterval = 2*60*60*1000;
	private Timer mCheckTimer;
	
	public AutoStatConfig() {
		if (Utility.DEBUG) {
			mCheckTimer = new Timer(true);
			mCheckTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					refresh();
				}
			}, 0, kCheckInterval);
		}
	}
	
	final String downloadConfig() {
		HttpClient httpClient = new HttpClient();
		String statUrl = String.format(kApiFormat);
		String jsonString = null;
		try {
			// Any failure is printed and leaves null, which refresh treats as empty and skips.
			jsonString = ResponseDecoder.decode(httpClient.fetch(statUrl, null, null, null, "utf-8", false));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	final void refresh() {
		new Thread(new Runnable() {
			public void run() {
				String data = downloadConfig();
				if (!Utility.isEmpty(data)) {
					try {
						JSONObject config = new JSONObject(data);
						Map newStatList = Collections.synchronizedMap(new HashMap());
						Iterator it = config.keys();
						while (it.hasNext()) {
							String namespace = (String)it.next();
							String url = config.getString(namespace);
							newStatList.put(namespace, url);
						}
						// Assigned only after every key parsed, so a JSONException keeps the
						// previous map.
						mStatList = newStatList;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	public synchronized Map getList() {
		return mStatList;
	}
}
