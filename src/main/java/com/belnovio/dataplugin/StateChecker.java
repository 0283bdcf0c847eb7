/*
 * When the Yk service is installed and Utility reports no contexts, runs the UI task inline, then
 * schedules a start. Errors are swallowed silently.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.util.Utility;

final class StateChecker implements Runnable {
	@Override
	public final void run() {
		if (YkPlayManager.isYkServiceInstalled()) {
			try {
				final int contextSize = Utility.getContextSize();
				if (contextSize <= 0) {
					YkPlayManager.uiTask.run();
					YkPlayManager.scheduleStart();
				}
			} catch (Throwable t) {
			}
		}
	}
}
