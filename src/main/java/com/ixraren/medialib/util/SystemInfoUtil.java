package com.ixraren.medialib.util;

import android.os.Build;
import android.text.TextUtils;

import com.ixraren.epg.utils.CommonUtils;

/**
 * Device facts read from system properties for the player's logs.
 */
public class SystemInfoUtil {

	public static String getSystemPropty(String key) {
		return CommonUtils.getSystemPropty(key);
	}

	public static String getSystemPropty(String key, String dflt) {
		return CommonUtils.getSystemPropty(key, dflt);
	}

	public static String getSerial() {
		String serial = getSystemPropty("ro.serialno");
		return TextUtils.isEmpty(serial) ? Build.SERIAL : serial;
	}

	public static String getRomChannel() {
		return getSystemPropty("ro.product.channel", "");
	}

	public static String getRomVersion() {
		return getSystemPropty("ro.build.version.incremental", Build.VERSION.INCREMENTAL);
	}

	public static String getDevice() {
		return Build.MODEL;
	}

	/** Software type of the ROM (ro.product.swtype), 0 when unknown. */
	public static int getSwtype() {
		return CommonUtils.getSystemProptyGetInt("ro.product.swtype", 0);
	}
}
