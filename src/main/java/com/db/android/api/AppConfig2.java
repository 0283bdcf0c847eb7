/*
 * Process-wide static settings shared by the SDK: the app key, id and channel set by
 * AdSystem.init, the cache paths set by the static init, and flags for logging and view
 * backgrounds. The error numbers 10000 to 10003 match the literal codes the callbacks pass to
 * onFail.
 */
package com.db.android.api;

public final class AppConfig2 {

	private static String appKey;
	private static String appId;

	private static int ERROR_MISSING_IMAGE = 10000;
	private static int ERROR_NET = 10001;
	private static int ERROR_SERVER = 10002;
	private static int ERROR_PARSE = 10003;
	private static String ERROR_APPKEY_MISSING = "appkey not exist";
	private static String DB_FILE_NAME = "dbinfo.db";
	/**
	 * Sent as the key parameter in the status URL and as version in the device parameters.
	 */
	public static String VERSION = "12";
	private static int STATUS_DEFAULT = 1;
	private static int STATUS_SAVED = 1;
	private static int STATUS_FAILED = 2;
	private static int STATUS_DOWNLOADING = 3;
	private static int STATUS_FINISHED = 4;
	private static int STATUS_CANCELLED = 5;
	private static int MODE_DEFAULT = 1;
	private static int MODE_ONLINE = 2;
	private static int MODE_OFFLINE = 3;
	public static String imageCachePath;
	public static String videoCachePath;
	public static boolean logEnabled = false;
	public static boolean viewBackground = false;
	
	/**
	 * Stays null until the three-argument init sets it, and fetchAppStatus appends it to the URL
	 * exactly as stored.
	 */
	public static String channel = null;


	public static String getAppKey() {
		return appKey;
	}

	public static void setAppKey(String appKey) {
		AppConfig2.appKey = appKey;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String appId) {
		AppConfig2.appId = appId;
	}

}
