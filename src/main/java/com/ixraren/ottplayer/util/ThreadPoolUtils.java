package com.ixraren.ottplayer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads of the OTT player: a cached pool for independent jobs and one thread for
 * jobs that must run in order.
 */
public class ThreadPoolUtils {
	private static final ExecutorService sCache = Executors.newCachedThreadPool();
	private static final ExecutorService sSingle = Executors.newSingleThreadExecutor();

	public static void runCacheThread(Runnable r) {
		sCache.execute(r);
	}

	public static void runSingleThread(Runnable r) {
		sSingle.execute(r);
	}
}
