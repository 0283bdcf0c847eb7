package com.db.android.api.utils;

import android.content.Context;

import com.belnovio.android.util.Utility;
import com.db.android.api.AppConfig2;
import com.youku.player.utils.ProcessUtils;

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
			Utility.deleteFile(new File(path));
		}
	}

	/**
	 * The SDK works in the app's main process only.
	 */
	public static boolean isValidProcess(Context context) {
		String name = ProcessUtils.getProcessName(context);
		return name == null || context.getPackageName().equals(name);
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
