package com.ut.mini;

/*
 * Stand-in for Alibaba's UT analytics SDK (com.ut.mini), which no registry serves: it keeps the
 * app's settings and hands out trackers, one per app key, that log their hits.
 */

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class UTAnalytics {

	private static final UTAnalytics sInstance = new UTAnalytics();

	private IUTApplication mApplication;
	private UTTracker mDefaultTracker;
	private final Map<String, UTTracker> mTrackers = new HashMap<String, UTTracker>();

	public static UTAnalytics getInstance() {
		return sInstance;
	}

	public synchronized void setAppApplicationInstance(Application application, IUTApplication utApplication) {
		mApplication = utApplication;
		mDefaultTracker = null;
	}

	public void setAppApplicationInstance4sdk(Application application, IUTApplication utApplication) {
		setAppApplicationInstance(application, utApplication);
	}

	public synchronized UTTracker getDefaultTracker() {
		if (mDefaultTracker == null) {
			String appkey = null;
			if (mApplication != null && mApplication.getUTRequestAuthInstance() != null) {
				appkey = mApplication.getUTRequestAuthInstance().getAppkey();
			}
			mDefaultTracker = new UTTracker(appkey);
		}
		return mDefaultTracker;
	}

	public synchronized UTTracker getTrackerByAppkey(String appkey) {
		UTTracker tracker = mTrackers.get(appkey);
		if (tracker == null) {
			tracker = new UTTracker(appkey);
			mTrackers.put(appkey, tracker);
		}
		return tracker;
	}

	synchronized boolean isLogEnabled() {
		return mApplication != null && mApplication.isUTLogEnable();
	}
}
