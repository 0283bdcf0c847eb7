/*
 * Sends each non-empty string of its list in order through AppLogger.sendLog, with the app
 * arguments appended, on the thread that runs it.
 */
package com.jalronor.android;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;

final class LogBatchSender implements Runnable {
	final ArrayList logs;
	final boolean appendArgs;

	LogBatchSender(ArrayList logs) {
		this.logs = logs;
		this.appendArgs = true;
	}

	public final void run() {
		Iterator iterator = logs.iterator();

		do {
			if (!iterator.hasNext())
				break;

			String log = (String) iterator.next();
			if (!Utility.stringIsEmpty(log))
				AppLogger.sendLog(log, appendArgs);
		} while (true);
	}
}
