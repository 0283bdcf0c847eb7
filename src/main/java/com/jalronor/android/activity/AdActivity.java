package com.jalronor.android.activity;

import android.os.Bundle;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.jalronor.android.view.SplashView;

/**
 * Shows the startup ad again when the app comes back from the background without a request
 * (LauncherActivity); there is no index to wait for here, so the splash goes as soon as its ad
 * is done, and the activity closes with it.
 */
public class AdActivity extends MRBaseActivity implements MRObserver {
	private SplashView splashView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ObserverManager.getInstance().addObserver("notify_splashview_hide", this);
		splashView = SplashView.create(this);
		splashView.onIndexReady();
	}

	@Override
	public void notify(String topic, Object sender, Object data) {
		if ("notify_splashview_hide".equals(topic) && sender == splashView) {
			splashView = null;
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (splashView != null && !splashView.canRemove()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		ObserverManager.getInstance().removeObserver(this);
		super.onDestroy();
	}
}
