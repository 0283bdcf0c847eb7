/*
 * Queues notification objects and delivers them one at a time. Only one thread may hold the
 * delivery slot, mNotifyThread, which is guarded by mLock. A listener removed mid-delivery is
 * either replaced by the no-op listener in the snapshot (same thread) or waited out (other
 * thread). syncWith holds this queue's slot until another queue runs a pushed Runnable that
 * releases it.
 */
package com.ixraren.wallpaperplayer.player;

import com.ixraren.player.debug.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class NotifyQueue<Listener> {

	private static final String TAG = "NotifyQueue";
	private List<Listener> mListeners = new ArrayList<Listener>();
	private List<Object> mPendingNotifies = new ArrayList<Object>();

	private Listener mNoopListener;
	private Listener[] mListenerCopy;
	private int mListenerCopyCount = 0;
	private Object mLock = new Object();
	private Thread mNotifyThread;

	/**
	 * The snapshot array's component type is the first interface the dummy's class implements, so
	 * Listener must be that interface. It starts with room for 4, and toArray replaces it when
	 * more listeners are registered.
	 */
	NotifyQueue(Listener dummy) {
		mNoopListener = dummy;
		mListenerCopy = (Listener[])Array.newInstance(dummy.getClass().getInterfaces()[0], 4);
	}

	public void addListener(Listener listener) {
		synchronized (mLock) {
			// A listener that is already registered is not added twice.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			} 
		}
	}

	public void removeListener(Listener listener) {
		synchronized (mLock) {
			mListeners.remove(listener);
			if (mListenerCopyCount != 0) {
				if (mNotifyThread == Thread.currentThread()) {
					// removed while notifying on this thread: neutralize the pending copy
					for (int i=0; i < mListenerCopyCount; i++) {
						if (mListenerCopy[i] == listener) {
							mListenerCopy[i] = mNoopListener;
						}
					}
				} else {
					// Waiting until no thread holds the slot ensures that the removed listener
					// gets no further calls from the delivery in progress.
					while (mNotifyThread != null) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							Log.w(TAG, "removeTaskStateChangeListener", e);
						}
					}
				}
			}
		}
	}

	/**
	 * Claims this queue's slot for the calling thread, so poll here returns at once and sync waits
	 * until another queue runs the pushed Runnable. That Runnable calls unlock, which frees the
	 * slot and drains pending items. Returns false without pushing if the slot is already held.
	 */
	public boolean syncWith(NotifyQueue<Listener> another) {
		final Thread lockThread = Thread.currentThread();
		if (!lock(lockThread)) {
			return false;
		}
		another.push(new Runnable() {
			public void run() {
				unlock(lockThread);
			}
		});
		return true;
	}

	public void push(Object notify) {
		synchronized (mLock) {
			mPendingNotifies.add(notify);
		}
	}

	public void poll() {
		poll(false);
	}

	public void sync() {
		poll(true);
	}

	/**
	 * Each pass takes one notification and a fresh listener snapshot under the lock. It calls
	 * invoke outside the lock, so listeners may call back into this queue, then frees the slot and
	 * wakes waiters. It loops until nothing is pending. Non-sync returns at once if the slot is
	 * held; sync waits for it.
	 */
	protected void poll(boolean sync) {
		while (true) {
			Object notify;
			synchronized (mLock) {
				if (mNotifyThread != null) {
					if (!sync) {
						return;
					} else {
						while (mNotifyThread != null) {
							try {
								mLock.wait();
							} catch (InterruptedException e) {
								Log.w(TAG, "poll", e);
							}
						}
					}
				}
				if (mPendingNotifies.isEmpty()) {
					return;
				}
				mNotifyThread = Thread.currentThread();
				mListenerCopy = mListeners.toArray(mListenerCopy);
				mListenerCopyCount = mListeners.size();
				notify = mPendingNotifies.remove(0);
			}
			invoke(mListenerCopy, mListenerCopyCount, notify);
			synchronized(mLock) {
				mListenerCopyCount = 0;
				mNotifyThread = null;
				mLock.notifyAll();
			}
		}
	}

	protected boolean lock(Thread lockThread) {
		Log.d(TAG, "lock");
		synchronized (mLock) {
			if (mNotifyThread == null) {
				mNotifyThread = lockThread;
				return true;
			}
		}
		return false;
	}

	protected boolean unlock(Thread lockThread) {
		Log.d(TAG, "unlock");
		synchronized (mLock) {
			if (mNotifyThread != lockThread) {
				return false;
			}
			mNotifyThread = null;
			mLock.notifyAll();
		}
		// Delivers notifications pushed while the slot was held.
		poll();
		return true;
	}

	/**
	 * Only Runnable notifications, such as the unlock job from syncWith, are run here; listeners
	 * and other notification types are ignored.
	 */
	protected void invoke(Listener[] listeners, int count, Object notify) {
		if (notify instanceof Runnable) {
			Runnable runner = (Runnable)notify;
			runner.run();
		}
	}
}
