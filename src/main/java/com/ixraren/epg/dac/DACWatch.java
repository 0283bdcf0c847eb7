/*
 * Measures elapsed time across pauses using SystemClock.elapsedRealtime. start opens a segment,
 * pause folds it into mBaseDuration, and stop adds any open segment, stores the total in mDuration
 * and resets both. getDuration stops a running watch first and records it as unsuccessful.
 */
package com.ixraren.epg.dac;

import android.os.SystemClock;

public class DACWatch {

	public DACWatch() {
	}

	public DACWatch(long startimestamp) {
		// The timestamp must come from elapsedRealtime, because stop and pause subtract it from
		// that clock.
		running = true;
		mStartTime = startimestamp;
	}

	public int num;

	long mBaseDuration = 0, mStartTime = 0;
	long mDuration = 0;
	boolean succeed = false;

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public long getDuration() {
		if (running) {
			stop(false);
		}

		return this.mDuration;
	}

	public void start() {
		running = true;
		if (mStartTime <= 0) {
			mStartTime = SystemClock.elapsedRealtime();
			num++;
		}
	}

	public void pause() {

		if (mStartTime > 0) {
			mBaseDuration += (SystemClock.elapsedRealtime() - mStartTime);
		}
		mStartTime = 0;

	}

	public long getBase() {
		return mBaseDuration;
	}

	boolean running = false;

	public void stop(boolean succeed) {
		running = false;
		if (mStartTime > 0 || mBaseDuration > 0) {

			this.succeed = succeed;
			if (mStartTime <= 0) {
				mDuration = mBaseDuration;
			} else {
				// Started at 1000, paused at 1500 for a base of 500, restarted at 2000 and stopped
				// at 2300, this gives 300 + 500 = 800.
				mDuration = (SystemClock.elapsedRealtime() - mStartTime + mBaseDuration);
			}

			mStartTime = 0;
			mBaseDuration = 0;
		}

	}

}
