package com.aliyun.pcdnsdk;

/*
 * Stand-in for Aliyun's PCDN (P2P CDN) acceleration SDK (com.aliyun.pcdnsdk, names as the SDK ships
 * them), which no registry serves. There is no accelerator here: starting reports failure (-1), an
 * address asked for is the source address itself, and a value asked for is the default given.
 */

import android.content.Context;

public class c {

	public static int a(Context context, String token, String cacheDir, String deviceId, String pid, String extra) {
		return -1;
	}

	public static String a(String type, String sourceAddress, int level) {
		return sourceAddress;
	}

	public static String a(String type, String sourceAddress, String params) {
		return sourceAddress;
	}

	public static String b(String type, String key, String defaultValue) {
		return defaultValue;
	}
}
