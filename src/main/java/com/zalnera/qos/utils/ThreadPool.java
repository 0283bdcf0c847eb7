package com.zalnera.qos.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background thread of the QoS reports.
 */
public class ThreadPool {
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	public static void add(Runnable task) {
		sExecutor.execute(task);
	}
}
