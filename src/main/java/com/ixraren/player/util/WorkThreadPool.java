package com.ixraren.player.util;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared thread pool of the player. post runs a job on any pool thread; a Strand runs its jobs on
 * the pool one after another in the order they were given, so callers that share a Strand never
 * run two of its jobs at once.
 */
public class WorkThreadPool {
	private static WorkThreadPool sInstance;
	private final ThreadPoolExecutor mExecutor;

	private WorkThreadPool(final String name, int coreSize, int maxSize) {
		final AtomicInteger count = new AtomicInteger();
		mExecutor = new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxSize), 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, name + "-" + count.incrementAndGet());
					}
				});
	}

	/**
	 * The pool is made by the first call; later calls return it and ignore their arguments.
	 */
	public static synchronized WorkThreadPool getInstance(String name, int coreSize, int maxSize) {
		if (sInstance == null) {
			sInstance = new WorkThreadPool(name, coreSize, maxSize);
		}
		return sInstance;
	}

	private static WorkThreadPool get() {
		return getInstance("WorkThreadPool", 3, 6);
	}

	public static void post(Runnable r) {
		get().mExecutor.execute(r);
	}

	public static Strand allocStrand(String name) {
		return new Strand(name);
	}

	public static class Strand implements Executor {
		private final String mName;
		private final ArrayDeque<Runnable> mQueue = new ArrayDeque<Runnable>();
		private boolean mRunning = false;

		Strand(String name) {
			mName = name;
		}

		@Override
		public void execute(Runnable r) {
			synchronized (mQueue) {
				mQueue.add(r);
				if (mRunning) {
					return;
				}
				mRunning = true;
			}
			post(new Runnable() {
				@Override
				public void run() {
					runQueue();
				}
			});
		}

		private void runQueue() {
			while (true) {
				Runnable r;
				synchronized (mQueue) {
					r = mQueue.poll();
					if (r == null) {
						mRunning = false;
						return;
					}
				}
				try {
					r.run();
				} catch (RuntimeException e) {
					android.util.Log.w(mName, "strand job failed", e);
				}
			}
		}
	}
}
