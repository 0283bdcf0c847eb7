package com.jalronor.android.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AccountBindManager;
import com.jalronor.android.view.AccountBindView;

/**
 * Binds this device to a user account: shows the bind code (state 1), waits for the server to see
 * it used (2), syncs the user's channels (3) and reports success (4) or failure (5); each state is
 * an AccountBindView that AccountBindManager asks for through fillAccountBindContent.
 */
public class AccountBindAcitvity extends MRBaseActivity implements AccountBindManager.AccountBindCallback {
	private AccountBindManager manager = null;
	private FrameLayout container = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new FrameLayout(this);
		setContentView(container);
		manager = new AccountBindManager(this);
		fillAccountBindContent(1);
	}

	@Override
	public void fillAccountBindContent(int status) {
		if (isActivityDestroyed()) {
			return;
		}
		dismissLoading();
		AccountBindView view = AccountBindView.createForState(this, status);
		if (view == null) {
			return;
		}
		container.removeAllViews();
		container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.setupForMode();
	}

	public final void showLoadingPopup() {
		showLoading();
	}

	/** A new bind code was issued: watch the server until a user account claims it. */
	public final void connectWithCode(String code) {
		if (manager != null) {
			manager.setCode(code);
			manager.checkServerConnection(AppSettings.getConfigInt("config_accountbind_check_interval", 5000));
		}
	}

	public final boolean isBinded() {
		return manager != null && manager.hasBinded();
	}

	/** Ends a finished binding: tells the server and closes this screen. */
	public final void disconnectIfBinded() {
		if (isBinded()) {
			manager.disConnectToServer(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (isBinded()) {
			manager.disConnectWithServer(this);
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (manager != null) {
			if (manager.hasBinded()) {
				manager.disConnectToServer();
			}
			manager.destoryAccountBindManager();
			manager = null;
		}
		super.onDestroy();
	}
}
