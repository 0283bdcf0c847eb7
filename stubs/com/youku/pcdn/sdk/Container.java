package com.youku.pcdn.sdk;

/**
 * Stand-in for Youku's PCDN SDK (com.youku.pcdn.sdk), outside code that no registry serves, written
 * from its callers.
 * Bridge to the native PCDN container (peer-assisted delivery). runPCDN tells whether its library
 * loaded; the container itself is native.
 */
public class Container {
	public static boolean runPCDN = false;

	static {
		try {
			System.loadLibrary("pcdn_acc");
			runPCDN = true;
		} catch (Throwable e) {
			runPCDN = false;
		}
	}

	public static native int pcdn_start(String taskId, String appId, String pcdnType, String appKeyMd5, String cachePath,
			String appName, String appVersion, String osVersion, String cmd);

	public static native int pcdn_stop(String taskId);

	public static native String pcdn_address(String taskId, String urls, int timeout);

	public static native String pcdn_get(String taskId, String key, String defaultValue);

	public static native int pcdn_set(String taskId, String key);
}
