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
	private long stopTime = -1;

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
		stopTime = -1;
	}

	public void stop() {
		if (startTime >= 0) {
			stopTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Milliseconds since start, up to stop if stopped; 0 when never started.
	 */
	public long getTime() {
		if (startTime < 0) {
			return 0;
		}
		return (stopTime >= 0 ? stopTime : SystemClock.elapsedRealtime()) - startTime;
	}
}
