package com.ixraren.medialib.util;

import android.content.Context;

import com.zalnera.sdk.MediaSDK;

/**
 * Start of the P2P engine (MediaSDK) that the PPTV programs play through.
 */
public class UtilMethod {
	private static final String ENGINE_GID = "YOUR_GID";
	private static final String ENGINE_PID = "YOUR_PID";
	private static final String ENGINE_AUTH = "YOUR_AUTH_KEY";

	/**
	 * Starts the engine once per process, logging to the app's cache dir; later calls leave the
	 * running engine as it is.
	 */
	public static long startP2PEngine(Context context) {
		MediaSDK.logPath = context.getCacheDir().getAbsolutePath();
		MediaSDK.libPath = context.getApplicationInfo().nativeLibraryDir;
		return MediaSDK.startP2PEngine(ENGINE_GID, ENGINE_PID, ENGINE_AUTH);
	}

	/** Version of the P2P engine, for the play logs. */
	public static String getPPBoxVersion() {
		return MediaSDK.getVersion();
	}
}
