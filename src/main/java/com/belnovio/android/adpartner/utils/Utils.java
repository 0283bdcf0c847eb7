/*
 * Static helpers: lenient number parsing with fallbacks, bitmap loading that prefers a local file,
 * app-variant checks, string storage in private SharedPreferences and a touch-device check. The
 * variant checks that use Utility.getAppType catch any Throwable and answer false. isTouchDevice
 * reads two stored values through getAccessToken before it falls back to the device configuration.
 */
package com.belnovio.android.adpartner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.ImageUtil;
import com.belnovio.android.util.Utility;

public class Utils {
	public static int parseInt(Object obj) {
		return parseInt(obj, -1);
	}
	/**
	 * Integers are returned as-is and Strings are parsed; any other type, such as a Long, or a
	 * string that fails to parse gives defaultValue. Example: parseInt("12x") returns -1.
	 */
	public static int parseInt(Object obj, int defaultValue) {
		if (obj != null)
			try {
				if(obj instanceof Integer)
					defaultValue = (Integer)obj;
				else if (obj instanceof String)
					defaultValue = Integer.parseInt((String)obj);
			} catch (Exception e) {
			}
		return defaultValue;
	}
	public static long parseLong(Object obj) {
		return parseLong(obj, -1);
	}
	/**
	 * Also widens Integer values, so parseLong(5) returns 5L.
	 */
	public static long parseLong(Object obj, long defaultValue) {
		if (obj != null)
			try {			
				if(obj instanceof Long)
					defaultValue = (Long)obj;
				else if(obj instanceof Integer)
					defaultValue = (Integer)obj;
				else if (obj instanceof String)
					defaultValue = Long.parseLong((String)obj);
			} catch (Exception e) {
			}
		return defaultValue;
	}
	
	/**
	 * Reads localFile if it exists; otherwise, when localFile is empty, it decodes straight from
	 * imageUrl without caching, else it downloads to localFile and reads that. Any exception is
	 * printed and null is returned.
	 */
	public static  Bitmap getImage(String imageUrl, String localFile) {
		Bitmap bitmap = null;
		try {
			if (Utility.isFileExists(localFile))
				bitmap = ImageUtil.readBitmapFromLocal(localFile);
			if (bitmap == null) {
				if (Utility.stringIsEmpty(localFile)) {
					bitmap = ImageUtil.readBitmapFromWeb(imageUrl);
				} else {
					ImageUtil.downloadImageFromWeb(imageUrl, localFile);
					bitmap = ImageUtil.readBitmapFromLocal(localFile);	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static boolean isCIBN() {
		try {
			if(Utility.getAppType() == AppType.MoliTVCIBN) {
				return true;
			}
		} catch (Throwable err) {}
		return false;
	}
	public static boolean isJalroNor() {
		try {
			// MoliTVHD counts as JalroNor here, so test isMoliTVHD first when the two must differ.
			if(Utility.getAppType() == AppType.JalroNor
					|| Utility.getAppType() == AppType.MoliTVHD) {
				return true;
			}
		} catch (Throwable err) {}
		return false;
	}
	/**
	 * Matches exact package names rather than the app type, so it can disagree with isJalroNor.
	 */
	public static boolean isJalroNor2() {
		String packageName = BaseSetting.getPackageName();
		if("com.jalronor.android.v2".equals(packageName) || 
				"com.molitvhd.android.v2".equals(packageName))
			return true;
		else
			return false;
	}
	
	public static boolean isMoliTVHD() {
		String packageName = BaseSetting.getPackageName();
		// Exact match only, so the v2 package name does not count here.
		if("com.molitvhd.android".equals(packageName))
			return true;
		else
			return false;
	}
	
	public static boolean isMoliFreshVideo() {
		try {
			if(Utility.getAppType() == AppType.MoliFreshVideo
					|| Utility.getAppType() == AppType.MoliFreshVideoHD) {
				return true;
			}
		} catch (Throwable err) {}
		return false;
	}
	
	public static boolean isMoliVideo() {
		try {
			if(Utility.getAppType() == AppType.MoliVideo) {
				return true;
			}
		} catch (Throwable err) {}
		return false;
	}
	
	public static void keepAccessToken(Context context, String fileName, String key, String value) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			// commit writes synchronously; its boolean result is ignored. A null context stores
			// nothing.
			editor.commit();
		}
	}
	
	public static String getAccessToken(Context context, String fileName, String key) {
		if (context == null) {
			return "";
		}
		SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Returns "" for a null context or a missing key, which isTouchDevice treats as unset.
		return prefs.getString(key, "");
	}
	
	/**
	 * Uses the stored "key_istouch" value if present; otherwise, when "key_istv" is unset,
	 * derives it from the device configuration.
	 */
	public static boolean isTouchDevice() {
		Context context = Utility.getContext();
		int result = -1; // -1 default && 0 non-touchDevice && 1 touchDevice
		if (context != null) {
			result = Utility.parseInt(getAccessToken(context, "app", "key_istouch"), -1);

			if (result == -1) { // is null or empty
				// If key_istv holds a value, result stays -1 and the method returns false without
				// consulting the configuration.
				if (Utility.parseInt(getAccessToken(context, "app", "key_istv"), -1) == -1) { // is null or empty
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						// Touch requires both a UI mode other than television and a touchscreen
						// other than NOTOUCH.
						if(((context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION) && 
							   	(context.getResources().getConfiguration().touchscreen != Configuration.TOUCHSCREEN_NOTOUCH)) {
							result = 1;
						} else {
							result = 0;
						} 
					} else {
						result = 0; // We think is non-touchScreen when the API level is lower than 14
					}
				}
			}
		}
		// Both -1 and 0 give false.
		return (result == 1);
	}
}
