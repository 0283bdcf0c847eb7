package com.belnovio.android.net.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Named queues of background work: each name gets its own pool of kThreadCount daemon threads, so
 * the requests of one queue don't wait behind another queue's.
 */
public final class ThreadPool {
	private static final int kThreadCount = 4;
	private static final Map<String, ThreadPool> pools = new HashMap<String, ThreadPool>();

	private final ExecutorService executor;

	private ThreadPool(final String name) {
		executor = Executors.newFixedThreadPool(kThreadCount, new ThreadFactory() {
			private int count = 0;

			@Override
			public synchronized Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "ThreadPool-" + name + "-" + (++count));
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static ThreadPool getInstance(String name) {
		synchronized (pools) {
			ThreadPool pool = pools.get(name);
			if (pool == null) {
				pool = new ThreadPool(name);
				pools.put(name, pool);
			}
			return pool;
		}
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
