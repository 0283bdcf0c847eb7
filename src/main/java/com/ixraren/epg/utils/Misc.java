/*
 * Small wrappers over Build and PackageManager that look up metadata for the app's own package or
 * another named one, and that format a version tag. When a package is not found, the lookups log
 * the error and return null.
 */
package com.ixraren.epg.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class Misc {
	private static final String LOG_TAG = "common/Misc";

	/**
	 * 返回SDK版本号。API Level 1.6的SDK版本号是4。建议用该方法处理版本兼容性问题。
	 */
	public static int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 返回package info对象.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage());
		}

		return pInfo;
	}

	/**
	 * 返回ApplicationInfo对象.
	 */
	public static ApplicationInfo getApplicationInfo(Context context) {
		return getApplicationInfo(context, context.getPackageName());
	}

	/**
	 * 返回ApplicationInfo对象.
	 */
	public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage());
		}

		return appInfo;
	}

	/**
	 * 返回Version.
	 */
	public static String getMyVersion(Context context, String ch) {
		// pi must be non-null here, so this relies on the lookup of the app's own package
		// succeeding.
		PackageInfo pi = getPackageInfo(context);
		String ReleaseChannelString = String.format("&ch=%s", ch);
		// Example: versionName "1.2", versionCode 12 and ch "abc" yield "an-1.2-12&ch=abc".
		String version = String.format("an-%s-%s%s", pi.versionName, pi.versionCode, ReleaseChannelString);
		Log.d(LOG_TAG, "Version=" + version);

		return version;
	}

}
