package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.viewcreater.ViewCreaterWrapper;

/**
 * Full-screen page built by the view creaters from a metro description, given inline as the
 * extra "body" or loaded from the extra "url"; the page's own creaters get the key, back and
 * lifecycle events first.
 */
public class CustomActivity extends MRBaseActivity {
	private ViewCreaterWrapper viewCreater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String body = getIntent().getStringExtra("body");
		String url = getIntent().getStringExtra("url");
		if (!Utility.stringIsEmpty(body)) {
			showContent(body);
		} else if (!Utility.stringIsEmpty(url)) {
			showLoading();
			WebDataApi.requestStringCache(url, new AsyncRequest() {
				@Override
				public void RequestError(Object request, int errorCode, String message) {
					dismissLoading();
					AppHelper.handleErrorCode(errorCode);
					finish();
				}

				@Override
				public void RequestComplete(Object request, final Object result) {
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							dismissLoading();
							showContent(result instanceof String ? (String) result : null);
						}
					});
				}
			}, Integer.valueOf(0), true);
		} else {
			finish();
		}
	}

	private void showContent(String content) {
		if (isActivityDestroyed()) {
			return;
		}
		viewCreater = new ViewCreaterWrapper(this, content);
		View view = viewCreater.getView();
		if (view == null) {
			AppHelper.showToast(R.string.tip_custom_parse);
			finish();
			return;
		}
		setContentView(view);
		if (viewCreater.getKeepScreenOn()) {
			view.setKeepScreenOn(true);
		}
		View focusView = viewCreater.getFirstFocusView();
		if (focusView != null) {
			focusView.requestFocus();
		}
		viewCreater.onActivityStart(this);
		viewCreater.onActivityResume(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (viewCreater != null) {
			viewCreater.onActivityResume(this);
		}
	}

	@Override
	protected void onPause() {
		if (viewCreater != null) {
			viewCreater.onActivityPause(this);
		}
		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (viewCreater != null && viewCreater.dispatchKeyEvent(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		if (viewCreater != null && viewCreater.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (viewCreater != null) {
			viewCreater.destroy();
			viewCreater = null;
		}
		super.onDestroy();
	}
}
