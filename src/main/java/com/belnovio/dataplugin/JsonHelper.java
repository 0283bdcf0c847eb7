package com.belnovio.dataplugin;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON and device helpers for the exit popup and the ad partners: every getter gives null (or the
 * default) for a null container, a missing key or an index out of range, instead of throwing.
 */
public final class JsonHelper {
	public static JSONObject parseObject(String json) {
		return JsonUtil.getJsonObject(json);
	}

	public static JSONObject parseJSONObject(String json) {
		return JsonUtil.getJsonObject(json);
	}

	public static JSONObject getObject(JSONObject json, String key) {
		return JsonUtil.getJsonObject(json, key);
	}

	public static JSONObject getJSONObject(JSONObject json, String key) {
		return JsonUtil.getJsonObject(json, key);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return JsonUtil.getJsonArray(json, key);
	}

	public static JSONArray getJSONArray(JSONObject json, String key) {
		return JsonUtil.getJsonArray(json, key);
	}

	public static JSONObject getObjectAt(JSONArray array, int index) {
		return JsonUtil.getJsonObject(array, index);
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		return JsonUtil.getJsonObject(array, index);
	}

	public static String getString(JSONObject json, String key) {
		return JsonUtil.getJsonString(json, key);
	}

	public static String getString(JSONObject json, String key, String defaultValue) {
		return JsonUtil.getJsonString(json, key, defaultValue);
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		return JsonUtil.getJsonInt(json, key, defaultValue);
	}

	/**
	 * The local file an image url is cached in.
	 */
	public static String getCachePath(String url) {
		return Utility.getIconPath(url);
	}

	public static boolean isLowEndDevice() {
		return Utility.isLowMemory();
	}
}
