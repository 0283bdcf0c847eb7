/*
 * Stores GET requests as JSON files in a directory and later replays them. saveRequest writes one
 * file per request, named by a millisecond timestamp. scanCacheDir walks the files through
 * processCacheFile, which calls pingUrl and deletes each file once it is sent or found unusable. A
 * scan stops at the first failed send, so the remaining files wait for a later scan. A static flag
 * and lock limit how many scans run at once.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.AppType;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheFileScanner {
	private static boolean scanning = false;
	private static Object scanLock = new Object();
	private static boolean pending = false;
	private static String cachedPath = null;

	/**
	 * Returns -1 when the file was unusable and deleted, 1 when it was sent and deleted, and 0
	 * when sending failed and the file was kept.
	 */
	private static int processCacheFile(File file) {
		String fileContent = Utility.readFile(file.getAbsolutePath());
		if (Utility.stringIsEmpty(fileContent)) {
			Utility.deleteFile(file);
			return -1;
		}

		Object object = Utility.parseJSONObject(fileContent);
		// Anything other than a JSONObject becomes null. getJsonString then yields null for "url",
		// so the file is deleted below.
		JSONObject jsonObject = object != null && (object instanceof JSONObject) ? (JSONObject) object : null;
		String url = getJsonString(jsonObject, "url");
		if (Utility.stringIsEmpty(url)) {
			Utility.deleteFile(file);
			return -1;
		}
		JSONObject headerJsonObject = getJsonObject(jsonObject, "header");
		Map header = null;
		try {
			if (headerJsonObject != null) {
				header = new HashMap();
				Iterator iterator = headerJsonObject.keys();
				while (iterator.hasNext()) {
					String key = (String) iterator.next();
					header.put(key, getJsonString(headerJsonObject, key));
				}
			}
		} catch (Exception e) {
			Utility.deleteFile(file);
			return -1;
		}
		// pingUrl returns true once any response code is read, so a 500 reply still counts as sent
		// and deletes the file.
		if (pingUrl(url, header)) {
			Utility.deleteFile(file);
			return 1;//success
		} else {
			return 0;//failed
		}
	}

	private static String getJsonString(JSONObject jsonObject, String key) {
		String value = null;
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				value = jsonObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	private static JSONObject getJsonObject(JSONObject jsonObject, String key) {
		JSONObject value = null;
		if (jsonObject != null && jsonObject.has(key)) {
			try {
				value = jsonObject.getJSONObject(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	
	public static void scanCacheDir(String path) {
		// A caller that arrives while another scan has set the flag returns at once. The lock
		// serializes callers that pass the check before the flag is set.
		if(!CacheFileScanner.scanning) {
			synchronized (CacheFileScanner.scanLock) {
				CacheFileScanner.scanning = true;
				try {
					File dir = new File(path);
					if(dir.exists()) {
						File[] files = dir.listFiles();
						// A missing, empty or unlistable directory ends the scan without touching
						// anything.
						if(files == null || files.length <= 0) {
						} else {
							// stop at the first request that could not be sent
							for(int i = 0, len = files.length; i < len; i++) {
								// listFiles gives no guaranteed order, so files are not
								// necessarily replayed oldest first. A 0 keeps that file and all
								// files after it for the next scan.
								if(processCacheFile(files[i]) == 0)
									break;
							}
						}
					}
				} catch(Throwable e) {
				}
				// The catch above swallows every error, so this reset is always reached and a
				// failed scan does not block later ones.
				CacheFileScanner.scanning = false;
			}
		}
	}
	
	public static void saveRequest(String url, Map header, String path) {
		String saveString = null;
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("url", url);
			if (header != null && !header.isEmpty()) {
				JSONObject headerJsonObject = new JSONObject();
				for (Object key : header.keySet()) {
					headerJsonObject.put((String) key, header.get(key));
				}
				jObject.put("header", headerJsonObject);
			}
			// If building the JSON throws, saveString stays null and nothing is written.
			saveString = jObject.toString();
		} catch (Throwable e) {

		}
		if (!Utility.stringIsEmpty(saveString)) {
			long time = System.currentTimeMillis();
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();
			// Names collide when two saves fall in the same millisecond. If file 1000 exists, the
			// loop tries 1001, then 1002, until a free name is found.
			File file = new File(Utility.combinePath(path, String.valueOf(time)));
			while (file.exists()) {
				time++;
				file = new File(Utility.combinePath(path,
						String.valueOf(time)));
			}
			Utility.saveFile(file.getAbsolutePath(), saveString);
			Utility.LogD("session", "saveString=" + saveString);
		}
	}

	public static boolean isCibnApp() {
		try {
			// Any Throwable from the app-type lookup makes this return false.
			if (Utility.getAppType() == AppType.MoliTVCIBN)
				return true;
		} catch (Throwable e) {

		}
		return false;
	}

	public static boolean pingUrl(String url, Map header) {
		Utility.LogD("SendRequest", url);
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) (new URL(
					url)).openConnection();
			urlConnection
					.setRequestProperty("Version", "HTTP/1.1");
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Accept-Encoding",
					"deflate");
			urlConnection.setRequestProperty("Connection", "close");
			urlConnection.setConnectTimeout(5000);
			if (header != null && header.size() > 0) {
				// These values are set after the defaults above, so a stored header with the same
				// name replaces them. A non-String value throws, and the call returns false.
				for (Map.Entry entry : (Set<Map.Entry>)header
						.entrySet()) {
					urlConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
				}
			}
		
			urlConnection.setRequestMethod("GET");

			// Reading the response code is what sends the request. Any status counts as success,
			// and only a thrown error gives false.
			int statusCode = urlConnection.getResponseCode();
			Utility.LogD("SendRequest", "ResponseCode=" + statusCode);
		} catch (Throwable e) {
			return false;
		}
		finally {
			try {
				if(urlConnection != null)
					urlConnection.disconnect();
			}
			catch(Throwable e) {}
		}
		return true;
	}
}
