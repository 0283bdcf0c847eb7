package com.jalronor.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.app.TvAppContext;

import java.util.ArrayList;

/**
 * Base of the app's list, detail and player activities: reports the lifecycle to the app context
 * like Cocos2dRootActivity does, owns the UI handler, the loading popup and the toast.
 * An activity started with the extra isRoot=1 is the root of its task; finishing it closes the
 * other activities of the app as well, unless LauncherActivity cleared the flag.
 */
public class MRBaseActivity extends Activity {
	public Handler handler = null;
	private boolean isRoot = false;
	private boolean destroyed = false;
	private PopupWindow loadingPopup = null;
	protected Toast toast = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (!destroyed) {
					MRBaseActivity.this.handleMessage(msg);
				}
			}
		};
		isRoot = getIntent() != null && Utility.parseInt(getIntent().getExtras() == null ? null : getIntent().getExtras().get("isRoot")) == 1;
		TvAppContext.getInstance().onActivityStatus(this, 1);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		TvAppContext.getInstance().onActivityStatus(this, 2);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		TvAppContext.getInstance().onActivityStatus(this, 3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TvAppContext.getInstance().onActivityStatus(this, 4);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onResume");
		AnalyticsHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TvAppContext.getInstance().onActivityStatus(this, 5);
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onPause");
		AnalyticsHelper.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TvAppContext.getInstance().onActivityStatus(this, 6);
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		dismissLoadingNow();
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		TvAppContext.getInstance().sendStatEvent(this, "lifeCircleActivity", "onDestroy");
		super.onDestroy();
		TvAppContext.getInstance().onActivityStatus(this, 7);
	}

	@Override
	public void finish() {
		super.finish();
		if (isRoot) {
			isRoot = false;
			for (Context ctx : new ArrayList<Context>(Utility.getContextList())) {
				if (ctx != this && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
					((Activity) ctx).finish();
				}
			}
		}
	}

	/** A screen loads its data once its window is attached. */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		reloadData();
	}

	/** Loads the screen's data again; a screen that loads data overrides it. */
	protected void reloadData() {
	}

	/** Messages sent through sendMessage arrive here on the UI thread. */
	public void handleMessage(Message msg) {
	}

	public final void sendMessage(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public final void clearRootFlag() {
		isRoot = false;
	}

	public final boolean isActivityDestroyed() {
		return destroyed || isFinishing();
	}

	public final boolean isLoading() {
		return loadingPopup != null && loadingPopup.isShowing();
	}

	public final void showLoading() {
		if (isActivityDestroyed() || isLoading()) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			if (handler != null) {
				handler.postAtFrontOfQueue(new Runnable() {
					@Override
					public void run() {
						showLoadingView();
					}
				});
			}
		} else {
			showLoadingView();
		}
	}

	private void showLoadingView() {
		if (isActivityDestroyed() || isLoading()) {
			return;
		}
		View parentView = findViewById(android.R.id.content).getRootView();
		if (parentView != null) {
			View layout = LayoutInflater.from(this).inflate(R.layout.refresh_popup, null, false);
			loadingPopup = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			try {
				loadingPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
				Animation loading = AnimationUtils.loadAnimation(this, R.animator.popup_loading);
				loading.setInterpolator(new LinearInterpolator());
				loading.setRepeatCount(Animation.INFINITE);
				layout.findViewById(R.id.PopupLoading).startAnimation(loading);
			} catch (Exception e) {
			}
		}
	}

	public final void dismissLoading() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismissLoadingNow();
		} else if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissLoadingNow();
				}
			});
		}
	}

	/** Hides the loading popup after 100 ms, so a quick reload does not make it flicker. */
	public final void dismissLoadingDelayed() {
		if (handler == null) {
			dismissLoadingNow();
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissLoadingNow();
			}
		}, 100);
	}

	private void dismissLoadingNow() {
		try {
			if (loadingPopup != null) {
				loadingPopup.dismiss();
			}
		} catch (Exception e) {
		}
		loadingPopup = null;
	}

	/** Any gravity other than BOTTOM or TOP centres the toast. */
	public final void showToast(final String message, final int gravity) {
		if (handler == null || Utility.stringIsEmpty(message)) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				try {
					TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.toasttextview_layout, null);
					textView.setText(message);
					if (toast == null) {
						toast = new Toast(getApplicationContext());
					}
					toast.setView(textView);
					toast.setDuration(Toast.LENGTH_SHORT);
					if (gravity == Gravity.BOTTOM) {
						toast.setGravity(Gravity.BOTTOM, 0, 80);
					} else if (gravity == Gravity.TOP) {
						toast.setGravity(Gravity.TOP, 0, 80);
					} else {
						toast.setGravity(Gravity.CENTER, 0, 0);
					}
					toast.show();
				} catch (Throwable e) {
				}
			}
		});
	}
}
