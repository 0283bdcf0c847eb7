package com.belnovio.dataplugin;

import com.belnovio.android.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON access for the ad layers and scenes: every getter gives null (or the default) for a null
 * container, a missing key or an index out of range, instead of throwing.
 */
public final class AdJsonUtil {
	public static JSONObject parseJson(String content) {
		return JsonUtil.getJsonObject(content);
	}

	public static JSONObject parseObject(String content) {
		return JsonUtil.getJsonObject(content);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		return JsonUtil.getJsonArray(json, key);
	}

	public static JSONArray parseArray(JSONObject json, String key) {
		return JsonUtil.getJsonArray(json, key);
	}

	public static JSONObject getJsonObject(JSONArray array, int index) {
		return JsonUtil.getJsonObject(array, index);
	}

	public static JSONObject getObject(JSONArray array, int index) {
		return JsonUtil.getJsonObject(array, index);
	}

	public static String getString(JSONObject json, String key) {
		return JsonUtil.getJsonString(json, key);
	}

	public static String getStringOrDefault(JSONObject json, String key, String defaultValue) {
		return JsonUtil.getJsonString(json, key, defaultValue);
	}
}
