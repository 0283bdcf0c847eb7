package com.belnovio.android.util;

/**
 * A signal one waiting thread consumes: set() wakes a single waitOne(), which resets the event.
 */
public final class AutoResetEvent {
	private final Object monitor = new Object();
	private volatile boolean open;

	public AutoResetEvent(boolean initialState) {
		open = initialState;
	}

	/**
	 * Waits until the event is set or the timeout in milliseconds passes; true when it was set.
	 */
	public boolean waitOne(long timeout) throws InterruptedException {
		synchronized (monitor) {
			long deadline = System.currentTimeMillis() + timeout;
			while (!open) {
				long left = deadline - System.currentTimeMillis();
				if (left <= 0)
					return false;
				monitor.wait(left);
			}
			open = false;
			return true;
		}
	}

	public void set() {
		synchronized (monitor) {
			open = true;
			monitor.notify();
		}
	}
}
