package com.db.android.api.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.db.android.api.AppConfig2;

import java.io.File;
import java.util.List;

/**
 * Stand-in for the ad SDK's helpers, with the members its managers call.
 */
public final class CommonUtils {
	private CommonUtils() {
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}

	public static void makeDirs(String path) {
		if (path != null) {
			new File(path).mkdirs();
		}
	}

	public static void deleteDir(String path) {
		if (path != null) {
			delete(new File(path));
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * The SDK works in the app's main process only.
	 */
	public static boolean isValidProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return true;
		}
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return context.getPackageName().equals(info.processName);
			}
		}
		return true;
	}

	/**
	 * The ad server is not part of this build: its host never counts as reachable.
	 */
	public static boolean isHostResolvable(String host) {
		return false;
	}

	public static String getChannel(Context context) {
		return AppConfig2.channel;
	}
}
