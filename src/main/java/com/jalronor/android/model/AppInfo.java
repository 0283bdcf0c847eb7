package com.jalronor.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed package as the local app list shows it. Packages without a launcher entry count as
 * services and are left out of the list; system packages too.
 */
public final class AppInfo {
	public String packageName;
	public String appName;
	public Drawable appIcon;
	public boolean isSystemApp;
	public boolean isService;
	private Intent launchIntent;

	public AppInfo(PackageManager pm, PackageInfo pkgInfo) {
		packageName = pkgInfo.packageName;
		ApplicationInfo appInfo = pkgInfo.applicationInfo;
		if (appInfo != null) {
			appName = String.valueOf(appInfo.loadLabel(pm));
			appIcon = appInfo.loadIcon(pm);
			isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
		}
		launchIntent = packageName == null ? null : pm.getLaunchIntentForPackage(packageName);
		isService = launchIntent == null;
	}

	public final void start(Context context) {
		if (context == null || launchIntent == null) {
			return;
		}
		Intent intent = new Intent(launchIntent);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
