package com.youku.player.base.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Named stopwatches shared by the player (for example the app runtime since initialization).
 */
public class TimerUtil {
	private static final Map<String, TimerUtil> timers = new HashMap<String, TimerUtil>();

	private long startTime = -1;

	public static synchronized TimerUtil getTimerByTag(String tag) {
		TimerUtil timer = timers.get(tag);
		if (timer == null) {
			timer = new TimerUtil();
			timers.put(tag, timer);
		}
		return timer;
	}

	public void start() {
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Milliseconds since start; 0 when never started.
	 */
	public long getTime() {
		return startTime < 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
	}
}
