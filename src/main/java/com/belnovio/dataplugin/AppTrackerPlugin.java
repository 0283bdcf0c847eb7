/*
 * Reports app start and usage duration to a local logging service, driven by a three-element array
 * of track type, payload and an enable flag. Each call builds its own LocalServiceLogger and
 * reports only if it connects; the result is always null.
 */
package com.belnovio.dataplugin;

import android.util.Log;

import com.belnovio.android.util.Utility;

import java.util.Date;
import java.util.Map;

public final class AppTrackerPlugin implements DataHandler {
	@Override
	public final Object invoke(Object[] args) {
		if (args != null && args.length == 3) {
			int trackType = Utility.parseInt(args[0]);
			boolean openTracker = Utility.parseBoolean(args[2]);

			if (trackType == 0) {
			} else if (trackType == 1) {
				if (openTracker) {
					LocalServiceLogger tracker = new LocalServiceLogger(Utility
							.getContext());
					if (tracker.ensureConnected()) {
						// args[1] must be the start Date; the elapsed time is truncated to whole
						// seconds, so 90500 ms becomes 90.
						Object date = args[1];
						if (date != null) {
							Date first = (Date) date;
							Date second = new Date();
							int dur = (int) ((second.getTime() - first.getTime()) / 1000);

							tracker.reportDuration(dur);
							Log.i("AppTracker", "log end with dur: "
									+ String.valueOf(dur));
						}
					}
				}
			} else if (trackType == 2) {
				if (openTracker) {
					LocalServiceLogger tracker = new LocalServiceLogger(Utility
							.getContext());
					if (tracker.ensureConnected()) {
						tracker.reportStart();
					}
				}
			} else if (trackType == 3) {
				Utility.parseInt(args[1]);
			}
		}
		return null;
	}

	@Override
	public final Object handleStatus(Map data) {
		return null;
	}
}
