package com.zalnera.qos;

import android.os.SystemClock;

/**
 * Watches the stalls of a play for the QoS reports: a pause (stall) that lasts at least the
 * threshold counts; count and duration (ms) run since the last report (apart), the launch and
 * prepared times and the drag counters of the last report are kept for the next one.
 */
public class OnLineTaskWatcher {
	private final long mThreshold;
	private long mPauseStart = -1;
	private int mCount;
	private long mDuration;

	public long launchTime;
	public long preparedTime;
	public boolean sendLaunchTime = false;
	public int lastDragCount;
	public long lastDragTime;

	public OnLineTaskWatcher(long thresholdMs) {
		mThreshold = thresholdMs;
	}

	public synchronized void pause() {
		if (mPauseStart < 0) {
			mPauseStart = SystemClock.elapsedRealtime();
		}
	}

	public synchronized void start() {
		if (mPauseStart >= 0) {
			long d = SystemClock.elapsedRealtime() - mPauseStart;
			mPauseStart = -1;
			if (d >= mThreshold) {
				mCount++;
				mDuration += d;
			}
		}
	}

	public synchronized int getCount() {
		return mCount;
	}

	public synchronized long getDuration() {
		return mDuration;
	}

	/** Starts a new report interval. */
	public synchronized void apart() {
		mCount = 0;
		mDuration = 0;
	}

	/** Forgets the whole play. */
	public synchronized void reset() {
		apart();
		mPauseStart = -1;
		launchTime = 0;
		preparedTime = 0;
		sendLaunchTime = false;
		lastDragCount = 0;
		lastDragTime = 0;
	}
}
