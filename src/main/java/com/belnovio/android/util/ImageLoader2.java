/*
 * Singleton that downloads images to local paths on a bounded thread pool, with a dedicated
 * HandlerThread acting as dispatcher. loadImage posts work to that thread, which attaches the
 * listener to a matching queued or running request or else appends a new request. processTask
 * polls the queue and hands the head to the executor while fewer than 5 tasks are active.
 * DownloadTask reuses an existing file or downloads one, then reports success or error to the
 * primary listener and every merged callback. start must be called first, since loadImage does
 * nothing while handler is null; release tears everything down and clears the singleton.
 */
package com.belnovio.android.util;

import android.os.Handler;
import android.os.HandlerThread;

import com.belnovio.android.model.LockLinkedList;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class ImageLoader2 {

	private static final String TAG = ImageLoader2.class.getName();
	private static ImageLoader2 instance = null;
	/**
	 * With these defaults isInRange accepts every int index.
	 */
	private int minValue = Integer.MIN_VALUE;
	private int maxValue = Integer.MAX_VALUE;
	/**
	 * While true, processTask dispatches nothing but keeps re-posting itself.
	 */
	private boolean paused = false;
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private ThreadPoolExecutor executor;
	/**
	 * Pending requests, added and removed from runnables on the handler thread.
	 */
	LockLinkedList<LoadRequest> queue = new LockLinkedList<LoadRequest>();
	/**
	 * Running requests keyed by url concatenated with index, e.g. "img.png" with index 0 gives
	 * "img.png0"; loadImage looks here to merge a caller onto a running download.
	 */
	ConcurrentHashMap<String, LoadRequest> inProgress = new ConcurrentHashMap<String, LoadRequest>();

	public static interface LoadListener {
		public void onError();

		public void onSuccess(String imagePath);
	}

	/**
	 * listener belongs to the first caller, and callbacks collects callers merged in later.
	 */
	static final class LoadRequest {
		public int index;
		public String url;
		public String path;
		public LoadListener listener;
		public ArrayList<LoadListener> callbacks;

		public LoadRequest(String url, String path, int index, LoadListener listener) {
			this.url = url;
			this.path = path;
			this.index = index;
			this.listener = listener;
		}

		/**
		 * Creates the list lazily; null callbacks are ignored so hasCallbacks stays accurate.
		 */
		public synchronized final void addCallback(LoadListener callback) {
			if (callback != null) {
				if (callbacks == null) {
					callbacks = new ArrayList<LoadListener>();
				}
				callbacks.add(callback);
			}
		}

		/**
		 * When false, DownloadTask skips both logging and notification.
		 */
		public final boolean hasCallbacks() {
			return listener != null || (callbacks != null && callbacks.size() > 0);
		}

		@Override
		public final boolean equals(Object o) {
			// A request whose url Utility.stringIsEmpty reports as empty never equals anything,
			// not even itself.
			if (o != null && o instanceof LoadRequest) {
				LoadRequest item = (LoadRequest) o;
				return (Utility.stringIsEmpty(url) == false && this.url.equals(item.url)
						&& this.index == item.index);
			}

			return false;
		}
	}

	final class DownloadTask implements Runnable {
		public LoadRequest request;

		public DownloadTask(LoadRequest request) {
			this.request = request;
		}

		@Override
		public final void run() {
			// isInRange is checked again before each stage and before notifying, so a request that
			// leaves the range stops without calling its listeners.
			if (request == null || !isInRange(request.index))
				return;

			Thread thread = Thread.currentThread();
			try {
				String threadName = thread.getName();
				// Pool threads are reused, so the prefix check keeps the name from being prefixed
				// again on every task.
				if (!threadName.startsWith("Cocos2dImageLoaderRunnable")) {
					threadName = "Cocos2dImageLoaderRunnable:" + threadName;
					thread.setName(threadName);
				}
			} catch (Exception e) {
			}
			if (!isInRange(request.index))
				return;
			boolean isDownloaded = false;
			// An existing file at path counts as a cache hit, and listeners get success without
			// any download.
			if (request != null && Utility.isFileExists(request.path)) {
				isDownloaded = true;
				if (!isInRange(request.index))
					return;
				if (request != null && request.hasCallbacks()) {
					Utility.LogD(TAG, "load image success: url = " + request.url);
					if (request.listener != null)
						request.listener.onSuccess(request.path);
					if (request.callbacks != null && request.callbacks.size() > 0) {
						for (LoadListener listener : request.callbacks) {
							if (listener != null)
								listener.onSuccess(request.path);
						}
					}
				}
			}
			if (!isDownloaded && isInRange(request.index)) {
				try {
					// Success is judged only by the file existing afterwards.
					ImageUtil.downloadImageFromWeb(request.url, request.path);
					if (request != null && Utility.isFileExists(request.path)) {
						isDownloaded = true;
						if (!isInRange(request.index))
							return;
						if (request != null && request.hasCallbacks()) {
							Utility.LogD(TAG, "load image success: url = " + request.url);
							if (request.listener != null)
								request.listener.onSuccess(request.path);
							if (request.callbacks != null && request.callbacks.size() > 0) {
								for (LoadListener listener : request.callbacks) {
									if (listener != null)
										listener.onSuccess(request.path);
								}
							}
						}
					}
					// The download returned without throwing but produced no file, so listeners
					// get an error.
					if (!isDownloaded) {
						if (request != null && request.hasCallbacks()) {
							Utility.LogD(TAG, "load image error: url = " + request.url + "  errorMsg =  "
									+ "save image error!");
							if (isInRange(request.index)) {
								if (request.listener != null)
									request.listener.onError();
								if (request.callbacks != null && request.callbacks.size() > 0) {
									for (LoadListener listener : request.callbacks) {
										if (listener != null)
											listener.onError();
									}
								}
							}
						}
					}
				} catch (OutOfMemoryError e) {
					// An OutOfMemoryError during download asks for a collection and reports an
					// error instead of propagating to the pool thread.
					System.gc();
					if (request != null && request.hasCallbacks()) {
						Utility.LogD(TAG, "load image error: url = " + request.url + "  errorMsg =  "
								+ e.getMessage());
						if (isInRange(request.index)) {
							if (request.listener != null)
								request.listener.onError();
							if (request.callbacks != null && request.callbacks.size() > 0) {
								for (LoadListener listener : request.callbacks) {
									if (listener != null)
										listener.onError();
								}
							}
						}
					}
				} catch (Exception e) {
					if (request != null && request.hasCallbacks()) {
						Utility.LogD(TAG, "load image error: url = " + request.url + "  errorMsg =  "
								+ e.getMessage());
						if (isInRange(request.index)) {
							if (request.listener != null)
								request.listener.onError();
							if (request.callbacks != null && request.callbacks.size() > 0) {
								for (LoadListener listener : request.callbacks) {
									if (listener != null)
										listener.onError();
								}
							}
						}
					}
				}
			}
		}

		/**
		 * Called by the rejection handler when the pool refuses the task, so callers still receive
		 * onError.
		 */
		public final void onRejected() {
			if (request != null && request.hasCallbacks()) {
				Utility.LogD(TAG, "load image error: url = " + request.url + "  errorMsg =  " + "job Rejected!");
				if (isInRange(request.index)) {
					if (request.listener != null)
						request.listener.onError();
					if (request.callbacks != null && request.callbacks.size() > 0) {
						for (LoadListener listener : request.callbacks) {
							if (listener != null)
								listener.onError();
						}
					}
				}
			}
		}
	}

	private ImageLoader2() {
		// This override replaces AbortPolicy's throw, so execute never raises
		// RejectedExecutionException for a DownloadTask.
		ThreadPoolExecutor.AbortPolicy rejectedExecutionHandler = new ThreadPoolExecutor.AbortPolicy() {

			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				if (r != null && r instanceof DownloadTask) {
					((DownloadTask) r).onRejected();
				}
			}
		};
		// The pool has 0 core threads, at most 6 threads and a 60-second idle timeout. The fair
		// SynchronousQueue buffers nothing, so each execute needs a free or new thread or the task
		// is rejected. processTask's limit of 5 active tasks keeps it below that ceiling.
		executor = new ThreadPoolExecutor(0, 6, 60L, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(true), rejectedExecutionHandler) {
			@Override
			protected void beforeExecute(Thread t, Runnable r) {
				super.beforeExecute(t, r);
				// This runs on the worker thread before run, and afterExecute runs after run even
				// if it throws, so inProgress covers exactly the running period.
				if (inProgress != null && r != null && r instanceof DownloadTask) {
					LoadRequest request = ((DownloadTask) r).request;
					if (request != null) {
						inProgress.put(request.url + request.index, request);
					}
				}
			}

			@Override
			protected void afterExecute(Runnable r, Throwable t) {
				super.afterExecute(r, t);
				if (inProgress != null && r != null && r instanceof DownloadTask) {
					LoadRequest request = ((DownloadTask) r).request;
					if (request != null && inProgress.size() > 0) {
						inProgress.remove(request.url + request.index);
					}
				}
			}
		};
	}

	/**
	 * The class lock is taken only while the singleton is still null.
	 */
	public static ImageLoader2 getInstance() {
		if (ImageLoader2.instance == null) {
			synchronized (ImageLoader2.class) {
				if (ImageLoader2.instance == null) {
					ImageLoader2.instance = new ImageLoader2();
				}
			}
		}
		return ImageLoader2.instance;
	}

	/**
	 * Start this image loader.
	 */
	public final void start() {
		// A second call does nothing until release clears handler and handlerThread. Priority 3 is
		// below Thread.NORM_PRIORITY, which is 5.
		if (handlerThread == null && handler == null) {
			handlerThread = new HandlerThread("Cocos2dImageLoader");
			handlerThread.setPriority(3);
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
			paused = false;
			// This starts the polling loop, which keeps itself alive by re-posting.
			handler.post(processTask);
		}
	}

	/**
	 * Reset this image loader. <br>
	 * Purge the executor, drop all pending requests and restart processing.
	 */
	public final void reset() {
		// purge drops cancelled tasks from the pool's queue, while running downloads continue.
		purgeExecutor();
		if (handler != null) {
			// This removes every pending post, including the processTask loop and unprocessed
			// loadImage runnables, which is why processTask is posted again at the end.
			handler.removeCallbacksAndMessages(null);
		}
		if (queue != null && queue.size() > 0 && handler != null) {
			// The clear is posted so that it runs on the handler thread, which is where the queue
			// is otherwise changed.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (queue != null) {
						queue.clear();
					}
				}
			});
		}
		paused = false;
		if (handler != null) {
			handler.post(processTask);
		}
	}

	/**
	 * Release this image loader.
	 */
	public static void release() {
		// Fields are nulled after the looper quits, so any processTask or loadImage runnable still
		// running sees null and returns.
		if (ImageLoader2.instance != null) {
			final ImageLoader2 loader = ImageLoader2.instance;
			loader.purgeExecutor();
			if (loader.handler != null) {
				loader.handler.removeCallbacksAndMessages(null);
			}
			if (loader.handlerThread != null) {
				loader.handlerThread.quit();
			}
			if (loader.queue != null && loader.queue.size() > 0 && loader.handler != null) {
				loader.handler.post(new Runnable() {
					@Override
					public void run() {
						if (loader.queue != null) {
							loader.queue.clear();
						}
					}
				});
			}
			loader.handler = null;
			loader.handlerThread = null;
			loader.queue = null;
			if (loader.inProgress != null && loader.inProgress.size() > 0) {
				loader.inProgress.clear();
				loader.inProgress = null;
			}
			if (loader.executor != null) {
				// shutdown lets running downloads finish and rejects new submissions.
				loader.executor.shutdown();
				loader.executor = null;
			}

			ImageLoader2.instance = null;
		}
	}

	private synchronized void purgeExecutor() {
		if (executor != null) {
			try {
				executor.purge();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each run dispatches at most one request, and a null or out-of-range head is dropped. With 5
	 * or more active tasks the head stays and the next poll comes after 300 ms; after a dispatch
	 * with work left it comes after 10 ms, and an empty queue is polled every 300 ms. For example,
	 * 8 queued requests with 5 active wait, and with 4 active one is sent and the next poll
	 * follows in 10 ms.
	 */
	final Runnable processTask = new Runnable() {
		@Override
		public final void run() {
			try {
				if (handler == null || queue == null)
					return;
				boolean needWait = false;
				if (!paused && queue.size() > 0) {
					LoadRequest request = queue.getFirst();
					if (request == null || !isInRange(request.index)) {
						queue.removeFirst();
					} else {
						if (executor == null || executor.getActiveCount() >= 5) {
							needWait = true;
						} else {
							queue.removeFirst();
							executor.execute(new DownloadTask(request));
						}
					}
				}
				if (handler != null) {
					if (queue.size() > 0)
						handler.postDelayed(processTask, needWait ? 300 : 10);
					else
						handler.postDelayed(processTask, 300);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Every request uses index 0, and the work runs on the handler thread after 20 ms. A caller
	 * merged onto an earlier request gets that request's path and its own path is ignored. For
	 * example, two calls for the same url before dispatch produce one download and two onSuccess
	 * calls.
	 */
	public final void loadImage(final String url, final String path, final LoadListener listener) {
		if (handler != null && queue != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (queue != null) {
						try {
							boolean found = false;
							if (queue != null && queue.size() > 0) {
								for (LoadRequest request : queue) {
									if (!Utility.stringIsEmpty(request.url)) {
										if (request.url.equals(url) && request.index == 0) {
											found = true;
											if (listener != null)
												request.addCallback(listener);
											break;
										}
									}
								}
							}

							if (!found) {
								// The key url + 0 matches the key beforeExecute builds as
								// request.url + request.index.
								if (inProgress != null && inProgress.size() > 0
										&& inProgress.get(url + 0) != null) {
									if (listener != null)
										inProgress.get(url + 0).addCallback(listener);
								} else {
									queue.add(new LoadRequest(url, path, 0, listener));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, 20);
		}
	}

	/**
	 * Both bounds are inclusive.
	 */
	private boolean isInRange(int index) {
		return index >= minValue && index <= maxValue;
	}
}
