package com.ixraren.player.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One shared background looper thread for short jobs that must not run on the UI thread; it is
 * started on first use and lives as long as the process.
 */
public class WorkThread extends HandlerThread {
	private static WorkThread sInstance;
	private final Handler mHandler;

	private WorkThread() {
		super("WorkThread");
		start();
		mHandler = new Handler(getLooper());
	}

	public static synchronized WorkThread get() {
		if (sInstance == null) {
			sInstance = new WorkThread();
		}
		return sInstance;
	}

	public static Handler getHandler() {
		return get().mHandler;
	}
}
