/*
 * Handles app-usage tracking from a three-element array of mode, start time and enable flag. When
 * enabled and LocalServiceLogger connects, mode 2 reports a start and mode 1 reports the seconds
 * elapsed since the start Date. Every path returns null.
 */
package com.belnovio.dataplugin;

import android.util.Log;

import com.belnovio.android.util.Utility;

import java.util.Date;

public final class AppTrackerHandler implements DataHandler {
	@Override
	public final Object invoke(Object[] params) {
		if (params == null || params.length != 3)
			return null;
		final int lMode = Utility.parseInt(params[0]);
		boolean lEnable = Utility.parseBoolean(params[2]);
		switch (lMode) {
		case 0:
			break;
		case 1:
			if (lEnable) {
				LocalServiceLogger lSession = new LocalServiceLogger(Utility.getContext());
				if (lSession.ensureConnected()) {
					Date lBegin = (Date) params[1];
					if (lBegin != null) {
						Date lEnd = new Date();
						// Integer division truncates to whole seconds; for example, a start 90500
						// ms ago reports 90.
						int duration = (int) ((lEnd.getTime() - lBegin.getTime()) / 1000);
						lSession.reportDuration(duration);
						Log.i("AppTracker", "log end with dur: " + duration);
					}
				}
			}
			break;
		case 2:
			if (lEnable) {
				LocalServiceLogger lSession = new LocalServiceLogger(Utility.getContext());
				if (lSession.ensureConnected())
					lSession.reportStart();
			}
			break;
		case 3:
			Utility.parseInt(params[1]);
			break;
		}
		return null;
	}
}
