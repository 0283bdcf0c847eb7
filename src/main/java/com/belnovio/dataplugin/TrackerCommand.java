/*
 * Reports app usage to a local logging service according to an action code, and only when the
 * third argument is true. Action 1 reports how long ago a start Date was, and action 2 reports a
 * start. Each builds a new LocalServiceLogger and sends only if ensureConnected succeeds. Both
 * entry methods return null.
 */
package com.belnovio.dataplugin;

import android.util.Log;

import com.belnovio.android.util.Utility;

import java.util.Date;
import java.util.Map;

public final class TrackerCommand implements PluginInvoker {
	@Override
	public final Object call(Object[] args) {
		// Exactly three arguments are required: the action code, the payload and the flag.
		if(args == null || args.length != 3) return null; 
		int action = Utility.parseInt(args[0]);
		boolean useAppTracker = Utility.parseBoolean(args[2]);
		switch(action) {
		case 1:
			if (useAppTracker) {
				LocalServiceLogger tracker = new LocalServiceLogger(Utility.getContext());
				if(tracker.ensureConnected()) {
					Date startDate = (Date)args[1];
					if(startDate != null) {
						// Elapsed whole seconds, truncated: a start 90500 ms ago reports 90.
						int dur = (int)((new Date().getTime() - startDate.getTime()) / 1000);
						tracker.reportDuration(dur);
						Log.i("AppTracker", "log end with dur: " + dur);
					}
				}
			}
			break;
		case 2:
			if (useAppTracker) {
				LocalServiceLogger tracker = new LocalServiceLogger(Utility.getContext());
				if(tracker.ensureConnected()) {
					tracker.reportStart();
				}
			}
			break;
		case 3:
			Object arg1 = args[1];
			Utility.parseInt(arg1);
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public final Object callWithMap(Map args) {		
		return null;
	}
}
