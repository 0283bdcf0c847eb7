/*
 * Shows one step of an account-binding flow, chosen by a numeric mode. In the start mode it
 * fetches a binding code in the background, hands the code to the hosting AccountBindAcitvity,
 * displays it, and counts down until a fresh code is fetched. createForState inflates the layout
 * for a mode and stores that mode, and the caller then invokes setupForMode, which wires up the
 * child views found in onFinishInflate. The countdown runnable, its counter and the child views
 * are used from both the background fetch and the UI thread. onDetachedFromWindow cancels the
 * countdown and drops the view references.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.activity.AccountBindAcitvity;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;

import org.json.JSONObject;

public class AccountBindView extends RelativeLayout {
	private int mode;
	private TextView captchaText;
	private TextView domainText;
	private Button syncSuccessPlayButton;
    TextView captchaExpireTips;
    private Button rebindButton;
	
	public AccountBindView(Context context) {
		super(context);
	}

	public AccountBindView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountBindView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	/**
	 * Maps each mode from 1 to 5 to its own layout and returns null for any other mode. The cast
	 * assumes each of those layouts has an AccountBindView as its root.
	 */
	public static AccountBindView createForState(Context context, int mode) {
		int resId = -1;
		if (mode == 1) {
			resId = R.layout.accountbindstart_layout;
		} else if (mode == 2) {
			resId = R.layout.accountbindsuccess_layout;
		} else if (mode == 3) {
			resId = R.layout.accountbindsynchronous_layout;
		} else if (mode == 4) {
			resId = R.layout.accountbindsynchronoussuccess_layout;
		} else if (mode == 5) {
			resId = R.layout.accountbindsynchronousfailed_layout;
		}
		AccountBindView view = null;
		if (resId > 0) {
			view = (AccountBindView) LayoutInflater.from(context).inflate(resId, null);
			view.mode = mode;
		}
		return view;
	}
	
	/**
	 * Must run after createForState has set mode. Modes 2 and 3 get no extra setup here.
	 */
	public final void setupForMode() {
		 if (mode == 1) {
			 // Reads the code lifetime in seconds, defaulting to 300, before the first fetch,
			 // because the countdown restarts from this value each time a code arrives.
			 countdownStartSeconds =AppSettings.getConfigInt("config_accountbind_check_expiretime", 300);
			 // Stays hidden until a code has been fetched and shown.
			 setVisibility(View.INVISIBLE);
			if (captchaText != null) {
				captchaText.getPaint().setFakeBoldText(true);
			}
			if (domainText != null) {
				domainText.setText("http://"
						+ AppSettings.getUserDomain());
			}
			requestBindCode(true);
		} else if (mode == 4) {
			 if (syncSuccessPlayButton != null) {
				requestFocus();
				syncSuccessPlayButton.requestFocus();
				syncSuccessPlayButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AccountBindAcitvity activity = (AccountBindAcitvity) getContext();
						activity.disconnectIfBinded();
						
						// Falls back to the first channel of the user custom category when there
						// is no new-user channel; with neither channel, nothing is played.
						LiveChannel channel = LiveChannelManager.getInstance().getNewUserChannel();
						if (channel == null) {
							channel = LiveChannelManager.getInstance().getFirstChannel(Category.LIVEUSERCUSTOM);
						}
						if (channel != null) {
							ObserverManager.getInstance().notify(
									"notify_playactivity_begin", Integer.valueOf(0),
									LiveChannelManager.getInstance().getPlayList(channel));
						}
					}});
			}
		 } else if (mode == 5) {
			 if (null != rebindButton) {
				 requestFocus();
				 rebindButton.requestFocus();
				 rebindButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 AccountBindAcitvity activity = (AccountBindAcitvity) getContext();
							 activity.showLoadingPopup();
							 // Reloads the start step (mode 1), which fetches a new code.
							 activity.fillAccountBindContent(1);
						 }});
			 }
		 } 
	}
	
	int countdownSeconds;
	Runnable countdownRunnable;
	private int countdownStartSeconds;
	/**
	 * autoResume is true only for the first fetch from setupForMode. Refetches triggered by the
	 * countdown pass false, so refreshActivity and pauseActivity wrap only the first request.
	 */
	public final void requestBindCode(final boolean autoResume) {
		if (autoResume) {
			AppHelper.refreshActivity(getContext());
		}
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				JSONObject jobj = HttpRequest.httpRequestJSONObject(AppSettings.buildBindingUrl());
				String captcha = "";
				int result = -1;
		        if (jobj != null) {
		             try {
		                 // A missing or malformed field leaves result at -1 or captcha empty, and
		                 // both cases fall into the failure branch below.
		                 result = Utility.parseInt(jobj.get("status"));
		                 captcha = jobj.getString("code");
		             } catch (Exception e) {
		                 e.printStackTrace();
		             }
		         }
		        if (autoResume) {
		        	AppHelper.pauseActivity(getContext());
		        }
		        // Success needs status 0 and a non-empty code. Anything else finishes the activity
		        // and shows a network error toast when no status was parsed (-1), or a code error
		        // toast otherwise.
		        if (result == 0 && !TextUtils.isEmpty(captcha)) {
		        	AccountBindAcitvity activity = (AccountBindAcitvity) getContext();
					activity.connectWithCode(captcha);
					final String captchaString = captcha;
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							setVisibility(View.VISIBLE);
							if (captchaText != null) {
								captchaText.setText(captchaString);
								countdownSeconds = countdownStartSeconds;
								if (countdownRunnable == null) {
									// Ticks once a second. It stops for good once the activity
									// reports it is bound, and it fetches a new code instead of
									// reposting when the counter is 1. Otherwise it decrements the
									// counter and shows the remaining seconds. With a start of
									// 300, the first tick shows 299, and the tick after 1 is shown
									// triggers the refetch.
									countdownRunnable = new Runnable() {
										@Override
										public void run() {
											AccountBindAcitvity activity = (AccountBindAcitvity) getContext();
											if (activity.isBinded()) {
												removeCallbacks(countdownRunnable);
												countdownRunnable = null;
												return;
											}
											if (countdownSeconds == 1) {
												requestBindCode(false);
												return;
											}
											countdownSeconds--;
											Utility.runInUIThread(new Runnable() {
												@Override
												public void run() {
													if (captchaExpireTips != null) {
														captchaExpireTips.setText(String.format(getContext().getString(R.string.accountbind_start_tip2), countdownSeconds));
													}
												}
											});
											postDelayed(countdownRunnable, 1000L);
										}};
								}
								// Clearing any queued tick before posting means a newly arrived
								// code never leaves two countdown chains running at once.
								removeCallbacks(countdownRunnable);
								AccountBindView.this.post(countdownRunnable);
						}
						}
					});
		        }
		        else {
					Activity activity = (Activity) getContext();
					activity.finish();
					AppHelper.showToast(result == -1 ? R.string.network_connecterror : R.string.accountbind_title_getcodeerror_tip);
				}
			}});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			captchaText = (TextView) findViewById(R.id.accountbindview_captcha);
			syncSuccessPlayButton = (Button) findViewById(R.id.accountbind_synchronoussuccessplay);
			captchaExpireTips = (TextView) findViewById(R.id.accountbindview_captchaexpirtips);
			rebindButton = (Button) findViewById(R.id.accountbind_rebind);
			domainText = (TextView) findViewById(R.id.domain);
		}
	}
	
	/**
	 * Cancels the countdown so no tick calls back into the activity after the view has left the
	 * window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		captchaText = null;
		syncSuccessPlayButton = null;
		if (countdownRunnable != null) {
			removeCallbacks(countdownRunnable);
			countdownRunnable = null;
		}
		captchaExpireTips = null;
		rebindButton = null;
		domainText = null;
	}
}
