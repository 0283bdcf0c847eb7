/*
 * Detects the device platform by reading Android system properties through reflection, and reports
 * a vendor model name with a fallback to Build.MODEL. isYunosDevice probes four properties in
 * order and stops at the first that indicates a match.
 */
package com.youku.player.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class YunosDevice {
	/**
	 * Holds the last property read by isYunosDevice; being static, it is shared by concurrent
	 * calls.
	 */
	private static String ret;

	public static boolean isYunosDevice() {
		ret = getSystemProperty("persist.sys.yunosflag", "0");
		// The flag must be exactly "1"; each later property counts when it has any value other
		// than the "null" default passed in.
		if (ret != null && ret.equals("1")) {
			return true;
		}

		ret = getSystemProperty("ro.yunos.product.model", "null");
		if (ret != null && !ret.equals("null")) {
			return true;
		}

		ret = getSystemProperty("ro.yunos.product.chip", "null");
		if (ret != null && !ret.equals("null")) {
			return true;
		}

		ret = getSystemProperty("ro.yunos.version.release", "null");
		if (ret != null && !ret.equals("null")) {
			return true;
		}

		return false;
	}

	public static String getSystemProperty(String key, String defValue) {
		String value = defValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// SystemProperties is a hidden Android class reached by reflection; any failure
			// returns defValue.
			value = (String) (get.invoke(null, key, defValue));
		} catch (Exception e) {
		}
		return value;
	}

	public static String getModel() {
		String model = getModelAliFun();
		// A null or empty name from the reflective lookup falls back to Build.MODEL.
		if (TextUtils.isEmpty(model))
			return Build.MODEL;
		return model;
	}

	private static String getModelAliFun() {
		String model = null;
		Class<?> c;
		try {
			c = Class
					.forName("com.yunos.baseservice.setting.SystemInfo");
			Method getProductNameInJson = c
					.getMethod("getProductNameInJson");
			model = (String) (getProductNameInJson.invoke(null));
		} catch (RuntimeException re) {
			
		} catch (Exception e) {
		}
		return model;
	}

}
