/*
 * Stand-in for the vendor P2P media engine SDK (com.zalnera.sdk.MediaSDK, a native library that is
 * not part of this program). It keeps the engine's settings and per-vid player status in memory so
 * the callers run; no engine starts, so the play port and the speeds stay 0.
 */
package com.zalnera.sdk;

import java.util.HashMap;
import java.util.Map;

public class MediaSDK {
	public static int playProt = 0;
	public static String logPath = null;
	public static String libPath = null;
	public static boolean logOn = false;
	public static int logLevel = 0;

	private static MediaSDK sInstance = null;
	private static boolean sStarted = false;
	private static String sLogDir = null;
	private static int sLogMaxSize = 0;
	private static final Map<Integer, Object> sCallbacks = new HashMap<Integer, Object>();
	private static final Map<String, Integer> sPlayerStatus = new HashMap<String, Integer>();

	public static class Play_StatisticEx {
		public int speed;
	}

	public static synchronized MediaSDK getInstance() {
		if (sInstance == null) {
			sInstance = new MediaSDK();
		}
		return sInstance;
	}

	/** Returns 0 when the engine starts, 1 when it was already running. */
	public static synchronized long startP2PEngine(String gid, String pid, String authKey) {
		if (sStarted) {
			return 1;
		}
		sStarted = true;
		return 0;
	}

	public static synchronized boolean stopP2PEngine() {
		boolean was = sStarted;
		sStarted = false;
		sPlayerStatus.clear();
		return was;
	}

	public static synchronized void configLog(String dir, int maxSize) {
		sLogDir = dir;
		sLogMaxSize = maxSize;
	}

	public static synchronized void setCallback(int type, Object callback) {
		sCallbacks.put(type, callback);
	}

	public static synchronized void setPlayerStatus(String vid, int status) {
		sPlayerStatus.put(vid, status);
	}

	public static String getVersion() {
		return "stand-in";
	}

	public static long getSpeedByRid(String rid) {
		return 0;
	}

	public static void getPlayInfoEx(String vid, Play_StatisticEx info) {
		if (info != null) {
			info.speed = 0;
		}
	}
}
