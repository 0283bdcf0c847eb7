package com.jalronor.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnovio.android.common.BaseContentProvider;

/**
 * Background service that keeps the refresh thread of AppContentProvider alive while no activity
 * is open; Cocos2dRootActivity wakes it every 15 minutes and CheckRefreshThread refreshes it.
 */
public class CommonService extends Service {
	private static CommonService instance = null;

	public static CommonService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		refresh();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		refresh();
		return START_STICKY;
	}

	/** Sets up the shared provider once and restarts its refresh thread if it has stopped. */
	public final void refresh() {
		if (BaseContentProvider.Default == null) {
			BaseContentProvider.Default = new AppContentProvider();
		}
		((AppContentProvider) BaseContentProvider.Default).init(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
