package com.ixraren.medialib.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the running app for the player's logs.
 */
public class DeviceInfo {

	/** versionName of the app, empty when it can't be read. */
	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
