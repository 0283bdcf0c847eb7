/*
 * Reads device details (model, brand, Wi-Fi MAC, telephony device id, subscriber id) as strings,
 * giving "" for a null context or an empty value and printing exceptions from system services.
 * buildDeviceHash md5-hashes device id, model, brand and MAC together. getSubscriberId2 falls back
 * to that hash when no subscriber id is reported.
 */
package com.jalronor.android.ads.sohu;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public final class DeviceInfo2 {

	public static String getModel() {
		String value = Build.MODEL;
		return value != null && value.length() > 0 ? value : "";
	}

	/**
	 * An exception from the Wi-Fi service is printed and "" is returned, since str is still "" at
	 * that point.
	 */
	public static String getMacAddress2(Context context) {
		String str = "";

		if (null == context) {
			return str;
		}

		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			str = info.getMacAddress();
			return str != null && str.length() > 0 ? str : "";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	/**
	 * Hashes the UTF-8 bytes of the input and writes each of the 16 digest bytes as two lowercase
	 * hex digits, giving 32 characters; the RuntimeException is reached only if MD5 or UTF-8 is
	 * unavailable.
	 */
	public static String md5(String original) {
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			md.reset();
			md.update(original.getBytes("UTF-8"));
			byte[] digest = md.digest();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// Masking makes the byte unsigned, so -1 becomes 255 and prints "ff"; the padding
				// below turns 10 into "0a" rather than "a".
				int j = digest[i]&0xff;
				if(Integer.toHexString(j).length() == 1)
					sb.append("0").append(Integer.toHexString(j));
				else
					sb.append(Integer.toHexString(j));
			}
			return sb.toString();

		}catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		throw new RuntimeException("no device Id");
	}
	public static String getBrand() { 
		String value = Build.BRAND;
		return value != null && value.length() > 0 ? value : "";
	}

	public static String getDeviceId2(Context context) {
		String str = "";

		if (null == context) {
			return str;
		}

		try {
			TelephonyManager tf = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
			String value = tf.getDeviceId();
			return value != null && value.length() > 0 ?  value.replace(" ", "") : "";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}
	public static String getDeviceHash(Context context) {
		return buildDeviceHash(context);
	}

	/**
	 * Spaces are removed from the id; if nothing is left, or no id came back, the device hash
	 * takes its place.
	 */
	public static String getSubscriberId2(Context context) {
		String str = "";

		if (null == context) {
			return str;
		}

		str = null;
		try {
			TelephonyManager tf = (TelephonyManager) context
			.getSystemService(Context.TELEPHONY_SERVICE);
			str = tf.getSubscriberId();
			if (str != null && str.length() > 0) {
				str = str.replace(" ", "");
				if(TextUtils.isEmpty(str))
					str = buildDeviceHash(context);
			} else {
				str = buildDeviceHash(context);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * The four parts are joined with no separator before hashing.
	 */
	private static String buildDeviceHash(Context context) {
		return md5(getDeviceId2(context)+getModel()+getBrand()+getMacAddress2(context));
	}
}
