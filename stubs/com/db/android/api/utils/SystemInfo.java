package com.db.android.api.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StatFs;

/**
 * Stand-in for the ad SDK's device state: network type ("0" none, "1" Wi-Fi, "2" Ethernet, "3"
 * mobile), brand, CPU, memory (filled from /proc/meminfo by loadDeviceInfo) and storage.
 */
public final class SystemInfo {
	public static String memoryInfo = "";

	private SystemInfo() {
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "0";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "1";
		case ConnectivityManager.TYPE_ETHERNET:
			return "2";
		default:
			return "3";
		}
	}

	public static void loadDeviceInfo() {
		new Thread(new CommandOutputTask("cat /proc/meminfo", ReadMode.MEM_INFO, new DefaultMemInfoCallback())).start();
	}

	public static String getBrandName() {
		return Build.BRAND;
	}

	public static String getCpuInfo() {
		return Build.HARDWARE;
	}

	public static String getStorageInfo(Context context) {
		StatFs fs = new StatFs(context.getFilesDir().getPath());
		return (fs.getTotalBytes() / (1024 * 1024)) + "MB";
	}
}
