package com.youku.player.base.api;

import com.youku.player.base.logger.LG;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The player's worker threads: each task runs on a pooled thread named after the task.
 * removeAllTask cancels the tasks that have not finished yet (a running one is interrupted).
 */
public final class ThreadTools {
	private static final String TAG = "ThreadTools";
	private static ThreadTools instance;

	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<Future<?>> tasks = new LinkedList<Future<?>>();

	private ThreadTools() {
	}

	public static synchronized ThreadTools getInstance() {
		if (instance == null) {
			instance = new ThreadTools();
		}
		return instance;
	}

	public void startNormalThread(final Runnable task, final String name) {
		synchronized (tasks) {
			for (Iterator<Future<?>> it = tasks.iterator(); it.hasNext();) {
				if (it.next().isDone()) {
					it.remove();
				}
			}
			tasks.add(executor.submit(new Runnable() {
				@Override
				public void run() {
					Thread current = Thread.currentThread();
					String oldName = current.getName();
					current.setName("player-" + name);
					try {
						task.run();
					} catch (RuntimeException e) {
						LG.e(TAG, "task " + name + " failed: " + e);
					} finally {
						current.setName(oldName);
					}
				}
			}));
		}
	}

	public void removeAllTask() {
		synchronized (tasks) {
			for (Future<?> task : tasks) {
				task.cancel(true);
			}
			tasks.clear();
		}
	}
}
