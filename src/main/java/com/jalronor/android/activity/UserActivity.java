/*
 * Shows the signed-in user's profile or a login screen, and drives login for both TV and phone
 * builds. On create it registers for four ObserverManager keys and wires the buttons; when
 * attached to the window it asks WeixinLogin for the login state and either fills the profile view
 * or starts login. On TV, login polls: a QR request tagged 1000 returns to RequestComplete, which
 * draws the code and starts refreshRunnable, and that runnable sends a bind-status request tagged
 * 1001 every five seconds until a result code ends it. Login and logout arrive through notify,
 * which swaps the containers, syncs or restores user data and reports to CibnPaidManager when the
 * screen was opened from payment.
 */
package com.jalronor.android.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.BitmapUtils;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ActionDispatcher;
import com.jalronor.android.ActionDispatcher.Callback2;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.UserDataSync;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.WeixinLogin;
import com.jalronor.android.WeixinUserInfo;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.partner.CibnPaidManager;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the AsyncRequest target for its own WebDataApi calls, telling them apart by the Integer
 * tag passed with each request. It is also the observer for login, avatar, message and
 * authorization notices.
 */
public class UserActivity extends MRBaseActivity implements AsyncRequest, MRObserver {
	
	RelativeLayout userContainer;
	ImageView headImage;
	TextView nameText;
	Button syncDataButton;
	Button clearDataButton;
	Button logoutButton;
	
	private RelativeLayout loginTvContainer;
	private ImageView qrcodeLoading;
	private TextView qrcodeLoadingHint;
	ImageView qrcodeImage;
	private RelativeLayout loginPhoneContainer;
	Button loginPhoneButton;
	/**
	 * Set once in onCreate to the TV or the phone login panel, so the rest of the code shows and
	 * hides whichever panel applies to the device.
	 */
	RelativeLayout loginContainer;
	/**
	 * Guards bind-status polling: showLoadingPopup sends a request only while this is true and
	 * clears it, and a 1001 response sets it back, so at most one poll is outstanding. On TV,
	 * notify also ignores a login notice while it is false.
	 */
	private boolean qrcodePending = true;
	/**
	 * Keeps notify from repeating the login handling when the login notice arrives more than once.
	 */
	boolean loggedIn = false;	//是否已登录
	/**
	 * True when the intent carries fromPay. It suppresses the toasts, makes a login finish the
	 * screen once dispatch answers, and makes onDestroy report a paid result.
	 */
	private boolean fromPay = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_layout);
		// Each key is handled in notify; onDestroy removes this observer again.
		ObserverManager.getInstance().addObserver("notify_wechat_authorization", this);
		ObserverManager.getInstance().addObserver("notify_user_login_state", this);
		ObserverManager.getInstance().addObserver("notify_user_headimg_ready", this);
		ObserverManager.getInstance().addObserver("NOTIFY_NEW_USERMESSAGE_ARRIVE", this);
		
		if (getIntent().hasExtra("fromPay")) {
            fromPay = getIntent().getBooleanExtra("fromPay", false);
        }
		
		userContainer = (RelativeLayout) findViewById(R.id.UserContainer);
		headImage = (ImageView) findViewById(R.id.UserHeadImageView);
		nameText = (TextView) findViewById(R.id.UserNameTextView);
		syncDataButton = (Button) findViewById(R.id.UserSyncData);
		clearDataButton = (Button) findViewById(R.id.UserClearData);
		logoutButton = (Button) findViewById(R.id.UserLogout);
		loginTvContainer = (RelativeLayout) findViewById(R.id.UserLoginTVContainer);
		qrcodeLoading = (ImageView) findViewById(R.id.QrcodeLoading);
		qrcodeLoadingHint = (TextView) findViewById(R.id.QrcodeLoadingHint);
		qrcodeImage = (ImageView) findViewById(R.id.QrcodeImageView);
		loginPhoneContainer  = (RelativeLayout) findViewById(R.id.UserLoginPhoneContainer);
		loginPhoneButton = (Button) findViewById(R.id.LoginPhoneButton);
		loginContainer = Utility.isTV() ? loginTvContainer : loginPhoneContainer;
		
		// One listener serves every button and branches on which view was clicked, so a new button
		// must be compared here as well as registered below.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == logoutButton) {
                    TvAppContext.getInstance().sendStatEvent(UserActivity.this, "click", "userLoginOut");
					// Logout runs only after the user confirms with the first dialog button; its
					// callback only hides the loading indicator and does not touch the containers.
					Dialog dlg = new DialogBuilder(UserActivity.this, R.layout.dialog_simple_layout)
						.setTitle(R.string.user_logout_confirm)
						.setButton(R.id.DialogButton1, R.string.ok, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showLoading();
								WeixinUserInfo.logoutRemote(new Callback2() {
									@Override
									public void onResult(Object result) {
										dismissLoadingDelayed();
									}
								});
							}
						})
						.setButton(R.id.DialogButton2, R.string.cancel, null)
						.createDialog(null);
					Utility.showDialog(dlg);
				} else if (v == syncDataButton) {
                    TvAppContext.getInstance().sendStatEvent(UserActivity.this, "click", "syncData");
					syncUserData();
				} else if (v == clearDataButton) {
                    TvAppContext.getInstance().sendStatEvent(UserActivity.this, "click", "clearData");
					// The dialog offers two independent clears: play history for web and playlist,
					// or favorites of both video types. Each is followed by a notice on its own
					// key.
					Dialog dlg = new DialogBuilder(UserActivity.this, R.layout.dialog_user_cleardata_layout)
						.setTitle(R.string.user_clear_data)
						.setButton(R.id.DialogButton1, R.string.user_clear_playrecord, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showLoading();
								WebPlayHistory.clearHistory();
								VodPlayListHistory.clearHistory();
								ObserverManager.getInstance().notify("notify_webvideoplayhistory_changed", null, null);
								dismissLoadingDelayed();
								showToast(getString(R.string.user_clear_data_success), Gravity.BOTTOM);
							}
						})
						.setButton(R.id.DialogButton2, R.string.user_clear_myfavorite, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showLoading();
								MyFavorite.clearFavorite(VideoDataType.VodPlayList);
								MyFavorite.clearFavorite(VideoDataType.WebVideo);
								ObserverManager.getInstance().notify("notify_myfavorite_changed", null, null);
								dismissLoadingDelayed();
								showToast(getString(R.string.user_clear_data_success), Gravity.BOTTOM);
							}
						})
						.setButton(R.id.DialogButton3, R.string.cancel, null)
						.createDialog(null);
					Utility.showDialog(dlg);
				} else if (v == loginPhoneButton) {
                    TvAppContext.getInstance().sendStatEvent(UserActivity.this, "click", "phoneLogin");
					// The two checks run in order and each stops with a dialog, so an auth request
					// is sent only when the app is installed and supports the API.
					if (!WeixinLogin.isWxAppInstalled()) {
						Dialog dlg = new DialogBuilder(UserActivity.this, R.layout.dialog_simple_layout)
							.setTitle(getResources().getString(R.string.user_no_install_wechatapp))
							.setButton(R.id.DialogButton1, R.string.ok, null)
							.createDialog(null);
						Utility.showDialog(dlg);
						return;
					}
					
					if (!WeixinLogin.isWxSupportApi()) {
						Dialog dlg = new DialogBuilder(UserActivity.this, R.layout.dialog_simple_layout)
							.setTitle(getResources().getString(R.string.user_no_support_wechatapp))
							.setButton(R.id.DialogButton1, R.string.ok, null)
							.createDialog(null);
						Utility.showDialog(dlg);
						return;
					}
					
					WeixinLogin.sendAuthRequest();
				}
			}
		};
		
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Off TV isFocus is always false, so a button that gains focus on a phone runs the
				// shrink animation (1.1 to 1.0) rather than growing.
				final boolean isFocus = hasFocus && Utility.isTV();
				if (null != v) {
                    if (isFocus) {
                        v.clearAnimation();
                        // Scaling pivots on the view centre (0.5, 0.5 relative to self), and
                        // setFillAfter keeps the final scale after the 150 ms run; clearAnimation
                        // first stops a half-finished animation.
                        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
                        animation.setDuration(150);
                        animation.setFillAfter(true);
                        v.startAnimation(animation);
                    }
                    else {
                        v.clearAnimation(); 
                        ScaleAnimation animation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
                        animation.setDuration(150);
                        animation.setFillAfter(true);
                        v.startAnimation(animation);
                    } 
                }
				// A stat event is sent on every focus gain; a view other than the three buttons
				// sends an empty key.
				if (hasFocus) {
                    String key = "";
                    if (v == logoutButton) {
                        key = "userLogoutFocused";
                    } 
                    else if (v == syncDataButton) {
                        key = "syncDataFocused";
                    } 
                    else if (v == clearDataButton) {
                        key = "clearDataFocused";
                    }
                    TvAppContext.getInstance().sendStatEvent(UserActivity.this, "viewStatus", key);
                }
			}
		};
		
		View.OnKeyListener keyListener = new View.OnKeyListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Off TV isFocus is always true, so pressing centre or enter on a phone grows the
				// button to 1.1 on both the down and the up event.
				if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
					// on TV the button shrinks while the key is held down and grows back on release
                    final boolean isFocus = event.getAction() != KeyEvent.ACTION_DOWN || !Utility.isTV();
                    if (null != v) {
                        if (isFocus) {
                            v.clearAnimation();
                            ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
                            animation.setDuration(150);
                            animation.setFillAfter(true);
                            v.startAnimation(animation);
                        }
                        else {
                            v.clearAnimation(); 
                            ScaleAnimation animation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
                            animation.setDuration(150);
                            animation.setFillAfter(true);
                            v.startAnimation(animation);
                        }
                    } 
                }
				
				// Returning false leaves the key to normal handling, so the click listener still
				// fires.
				return false;
			}
		};
		
		// The null checks let a layout omit any of these buttons; only the phone login button gets
		// no focus or key listener.
		if (null != logoutButton) {
			logoutButton.setOnClickListener(clickListener);
			logoutButton.setOnFocusChangeListener(focusListener);
			logoutButton.setOnKeyListener(keyListener);
		}
		if (null != syncDataButton) {
			syncDataButton.setOnClickListener(clickListener);
			syncDataButton.setOnFocusChangeListener(focusListener);
			syncDataButton.setOnKeyListener(keyListener);
		}
		if (null != clearDataButton) {
			clearDataButton.setOnClickListener(clickListener);
			clearDataButton.setOnFocusChangeListener(focusListener);
			clearDataButton.setOnKeyListener(keyListener);
		}
		if (null != loginPhoneButton) loginPhoneButton.setOnClickListener(clickListener);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		//读取用户信息
		showLoading();
		// Runs when the window is attached rather than in onCreate. The loading indicator stays up
		// until a branch dismisses it or, on TV, until the QR response arrives.
		WeixinLogin.checkLoginStatus(new Callback2() {
			@Override
			public void onResult(Object result) {
				// The callback result is not read; the branch depends on
				// ActionDispatcher.isAvailable, and both branches post their work to handler
				// before touching views.
				if (ActionDispatcher.isAvailable(1000)) {
					if (handler != null) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								dismissLoadingDelayed();
								// The profile view is filled from WeixinUserInfo and from the name
								// stored under "name" in the weixin_user preferences, which
								// defaults to an empty string.
								WeixinUserInfo.refreshUserInfo(TvAppContext.getInstance().isAppPrepared());
								String headerPath = WeixinUserInfo.get57HeaderPath();
								if (null != headImage) {
									headImage.setImageURI(Uri.parse(headerPath));
								}
								SharedPreferences sp = UserActivity.this.getSharedPreferences("weixin_user", MODE_PRIVATE);
								String name = sp.getString("name", "");
								nameText.setText(name);
								loginContainer.setVisibility(View.GONE);
								userContainer.setVisibility(View.VISIBLE);
								// On TV, focus moves to the sync button so the D-pad starts there.
								if (Utility.isTV()) syncDataButton.requestFocus();
								loggedIn = true;
							}
						});
					}
				} else {
					if (handler != null) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								// On TV the loading indicator stays until RequestComplete handles
								// the QR response tagged 1000; on a phone the login panel is shown
								// at once.
								if (Utility.isTV()) {
									WebDataApi.requestString(AppSettings.buildQrCodeUrl(), UserActivity.this,
											Integer.valueOf(1000));
								} else {
									dismissLoadingDelayed();
									loginContainer.setVisibility(View.VISIBLE);
								}
								loggedIn = false;
							}
						});
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The payment result is reported once and the flag is cleared before the observer is
		// removed.
		if (fromPay) {
		    fromPay = false;
		    CibnPaidManager.getInstance().onPaidResult(true);
		}
		ObserverManager.getInstance().removeObserver(this);
		dismissLoadingDelayed();
	}
	
	/**
	 * The result type decides the outcome: null shows a failure toast, an Integer goes to
	 * AppHelper.handleErrorCode, and a String shows success; any other type only hides the loading
	 * indicator. Toasts are skipped when the screen was opened from payment.
	 */
	final void syncUserData() {
		showLoading();
		if (!fromPay) showToast(getString(R.string.user_data_syncing), Gravity.BOTTOM);
		UserDataSync.syncFromServer(new UserDataSync.ResultCallback() {
			@Override
			public void onResult(Object result) {
				dismissLoadingDelayed();
				if (result == null) {
					if (!fromPay) showToast(getString(R.string.user_data_sync_fail), Gravity.BOTTOM);
				} else if (result instanceof Integer) {
					AppHelper.handleErrorCode((Integer) result);
				} else if (result instanceof String) {
					if (!fromPay) showToast(getString(R.string.user_data_sync_success), Gravity.BOTTOM);
				}
			}
		});
	}
	
	@Override
	public void RequestComplete(final Object code, Object content) {
		 // Responses after destroy are ignored. Content that reaches the end of the method without
		 // returning counts as failure: for tag 1000 it becomes RequestError with error code 2,
		 // while tag 1001 ends silently so polling simply tries again.
		 if (!isDestroyed()) {
			 if (content != null) {
				 TvAppContext.getInstance().sendStatEvent(UserActivity.this, "subThread", "userSuccess");
				 // Tag 1000 is the QR request. getString throws when status, url or code is
				 // missing, so such a reply falls through to the error path even though only url
				 // is used.
				 if (1000 == ((Integer) code).intValue()) {
					 dismissLoadingDelayed();
					 if (content instanceof String) {
						 Object json = JsonUtil.getJsonObject((String) content);
						 if (json != null && json instanceof JSONObject) {
							 final JSONObject jo = (JSONObject) json;
							 try {
								 jo.getString("status");
								 final String url = jo.getString("url");
								 jo.getString("code");
								 if (handler != null) {
									 handler.post(new Runnable() {
										@Override
										public void run() {
											if (loginContainer != null && qrcodeImage != null) {
												dismissLoadingDelayed();
												loginContainer.setVisibility(View.VISIBLE);
												// Order matters: the spinner is shown first,
												// loadQrcode hides it once the bitmap is set, then
												// one bind-status poll is sent at once and
												// refreshRunnable repeats it 5000 ms later.
												setQrcodeVisible(true);
												loadQrcode(url, qrcodeImage);
												showLoadingPopup();
												if (handler != null)
													handler.postDelayed(refreshRunnable, 5 * 1000);
											}
										}
									});
								 }
								 return;
							 } catch (Exception e) {}
						 }
					 }
				 } else if (1001 == ((Integer) code).intValue()) {
					 // Tag 1001 is a bind-status poll; resetting qrcodePending first lets the next
					 // refreshRunnable tick send another request, whatever this reply holds.
					 qrcodePending = true;
					 if (content instanceof String) {
						 Object json = JsonUtil.getJsonObject((String) content);
						 if (json != null && json instanceof JSONObject) {
							 final JSONObject jo = (JSONObject) json;
							 try {
								 // A missing code yields -1. Example: {"code":4002} posts
								 // refreshQrcode, which fetches a new code while polling keeps
								 // running; 4000 or -1 stop the polling; 4007, any other code or a
								 // parse failure fall through and polling continues.
								 int resultCode = Utility.parseInt(Integer.valueOf(JsonUtil.getJsonInt(jo, "code", -1)));
								 
								 if (resultCode == 4002) {	// 重新获取二维码
									 if (handler != null) {
										 handler.post(new Runnable() {
											@Override
											public void run() {
												refreshQrcode();
											}
										});
									 }
									 return;
								 } else if (resultCode == 4000 || resultCode == -1) {
									 if (handler != null) {
										 handler.post(new Runnable() {
											@Override
											public void run() {
												handler.removeCallbacks(refreshRunnable);
											}
										});
									 }
									 return;
								 } else if (resultCode == 4007) {
								 } else if (resultCode == 0) {	// 绑定成功
									 if (handler != null) {
										 handler.post(new Runnable(){
											@Override
											public void run() {
												if (!fromPay) showToast(getString(R.string.weixin_bind_success), Gravity.BOTTOM);
												// On code 0 the bind JSON is passed to
												// WeixinLogin.onLoginResult and polling stops.
												WeixinLogin.onLoginResult(true, jo);
												handler.removeCallbacks(refreshRunnable);
											}
										});
									 }
									 return;
								 }
							 } catch (Exception e) {}
						 }
					 }
				 }
			 }
			 // Only tag 1000 failures reach RequestError from here.
			 if (((Integer) code).intValue() != 1001)
				 RequestError(code, 2, null);
		 }
	}

	@Override
	public void RequestError(final Object code, final int errorCode, String errorMsg) {
		 // Errors for tag 1001 only hide the loading indicator; other tags also pass errorCode to
		 // AppHelper.handleErrorCode, such as the 2 sent from RequestComplete.
		 if (!isDestroyed()) {
			 TvAppContext.getInstance().sendStatEvent(UserActivity.this, "subThread", "userError");
			 if (handler != null) {
				 handler.post(new Runnable() {
					@Override
					public void run() {
						dismissLoadingDelayed();
						if (((Integer) code).intValue() != 1001)
							AppHelper.handleErrorCode(errorCode);
					}
				});
			 }
		 }
	}
	
	/**
	 * Returns without doing anything when the view is null or content is empty. The path is the
	 * temp directory plus a fixed name, so every call uses the same path. ActionDispatcher.send
	 * runs on a background thread with the content and path, and the bitmap is then read from that
	 * path on the UI thread.
	 */
	public final void loadQrcode(final String content, final ImageView imageView) {
		if (null == imageView || Utility.stringIsEmpty(content))
			return;
		final String path = AppSettings.getTempPath() + "qrcodeimg";
		if (Utility.stringIsEmpty(path))
			return;

		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				try {
					ActionDispatcher.send(content, path);
					if (!UserActivity.this.isDestroyed() && handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// If the file can't be read, the bitmap is null and the spinner
								// stays visible.
								Bitmap b = BitmapUtils.loadBitmap(path);
								if (null != imageView &&  null != b) {
									imageView.setImageBitmap(b);
									setQrcodeVisible(false);
								}
							}
						});
					}
				} catch (OutOfMemoryError e) {
					System.gc();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	/**
	 * The check and reset of qrcodePending run on a background thread. The request is tagged 1001
	 * so that RequestComplete treats the reply as a bind-status poll.
	 */
	public final void showLoadingPopup() {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				if (qrcodePending) {
					qrcodePending = false;
					WebDataApi.requestString(AppSettings.buildBindStatusUrl(), UserActivity.this, 
							Integer.valueOf(1001));
				}
			}
		});
	}
	
	/**
	 * Reschedules itself every 5000 ms until a handler.removeCallbacks(refreshRunnable) call in
	 * RequestComplete or notify; each tick sends a poll only if the previous one has answered.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			showLoadingPopup();
			if (handler != null) handler.postDelayed(refreshRunnable, 5 * 1000);
		}
	};
	
	/**
	 * Shows a notice and requests a new QR code with tag 1000; the reply goes through the same
	 * drawing path in RequestComplete as the first one.
	 */
	public final void refreshQrcode() {
		showToast(getString(R.string.weixin_bind_qrcode_reget), Gravity.BOTTOM);
		WebDataApi.requestString(AppSettings.buildQrCodeUrl(), UserActivity.this, 
				Integer.valueOf(1000));
	}
	
	/**
	 * true shows the loading spinner and its hint, and false hides them; the spinner turns
	 * endlessly at a linear rate until cleared.
	 */
	public final void setQrcodeVisible(boolean show) {
		if (show) {
			qrcodeLoadingHint.setVisibility(View.VISIBLE);
			qrcodeLoading.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(this, R.animator.popup_loading);
			LinearInterpolator lin = new LinearInterpolator();
			animation.setInterpolator(lin);
			animation.setRepeatCount(Animation.INFINITE);
			qrcodeLoading.startAnimation(animation);
		} else {
			qrcodeLoading.clearAnimation();
			qrcodeLoading.setVisibility(View.GONE);
			qrcodeLoadingHint.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void notify(String key, Object sender, Object data) {
		// Only a Boolean payload is handled; true means logged in and false means logged out.
		if ("notify_user_login_state".equals(key)) {
			if (data != null && data instanceof Boolean) {
				if (Utility.parseBoolean(data)) {
					// The login work runs once per login: it posts the UI update, backs up tables,
					// then uploads everything for a new user or syncs from the server otherwise.
					if (!loggedIn) {
						if (Utility.isTV()) {
							// On TV the notice is dropped while a bind-status poll is outstanding;
							// otherwise polling stops here before the UI changes.
							if (!qrcodePending) return;
							loggedIn = true;
							if (!fromPay) showToast(getString(R.string.weixin_bind_success), Gravity.BOTTOM);
							if (handler != null) {
								handler.removeCallbacks(refreshRunnable);
							}
						}
						
						if (handler != null) {
							handler.post(new Runnable(){
								@Override
								public void run() {
									// When opened from payment the profile view is left unchanged;
									// instead the dispatch callback below finishes the screen.
									if (!fromPay) {
										if (null != loginContainer) 
											loginContainer.setVisibility(View.INVISIBLE);
										SharedPreferences sp = UserActivity.this.getSharedPreferences("weixin_user", MODE_PRIVATE);
										String name = sp.getString("name", "");
										if (nameText != null) nameText.setText(name);
										if (userContainer != null) {
											userContainer.setVisibility(View.VISIBLE);
											if (Utility.isTV()) syncDataButton.requestFocus();
										}
									}
								}
							});
						}
						
						// backupTables runs before the upload or sync, and the logout branch calls
						// restoreTables.
						UserDataSync.backupTables();
						if (WeixinUserInfo.isNewUser()) {
							UserDataSync.uploadAllData(null);
						} else {
							syncUserData();
						}
						
						// Any Boolean result, true or false, finishes the screen when it was
						// opened from payment.
						ActionDispatcher.dispatch(1001,
								null, new Callback2() {
									@Override
									public void onResult(Object result) {
										if (result != null && result instanceof Boolean && fromPay) {
										    finish();
										}
									}
						});
					}
				} else {
					// On logout the containers swap back; TV asks for a fresh QR code with tag
					// 1000, and a phone refreshes user info.
					if (handler != null) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								if (userContainer != null) {
									userContainer.setVisibility(View.GONE);
								}
								if (loginContainer != null) loginContainer.setVisibility(View.VISIBLE);
							}
						});
						if (Utility.isTV()) {
							WebDataApi.requestString(AppSettings.buildQrCodeUrl(), UserActivity.this,
									Integer.valueOf(1000));
						} else {
							WeixinUserInfo.refreshUserInfo(TvAppContext.getInstance().isAppPrepared());
						}
						loggedIn = false;
					}
					// These run for every logged-out notice, even when handler is null or the user
					// was not shown as logged in.
					UserDataSync.restoreTables();
					CibnPaidManager.getInstance().release();
				}
			}
		} else if ("notify_user_headimg_ready".equals(key)) {
			// Both sender and data must be Strings; data is the image path shown in headImage.
			if (sender != null && data != null) {
				if (sender instanceof String && data instanceof String) {
					final String imagePath = (String) data;
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (null != headImage ) {
									headImage.setImageURI(Uri.parse(imagePath));
								}
							}
						});
					}
				}
			}
		} else if ("NOTIFY_NEW_USERMESSAGE_ARRIVE".equals(key)) {
			if (data != null && data instanceof UserMessage) {
			}
		} else if ("notify_wechat_authorization".equals(key)) {
			// A String payload is handed to WeixinLogin.fetchAccessToken; its callback only hides
			// the loading indicator.
			if (data != null && data instanceof String) {
				showLoading();
				WeixinLogin.fetchAccessToken((String) data, new Callback2() {
					@Override
					public void onResult(Object result) {
						dismissLoadingDelayed();
					}
				});
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Each key event is reported with its action and key code. A Boolean true result consumes
		// the event, so super is not called and no view sees it.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", event.getAction());
		params.put("keyCode", event.getKeyCode());
		Object result = TvAppContext.getInstance().sendStatEventWithMap(UserActivity.this, "keyEvent", "user", params);
		if (result != null && result instanceof Boolean && (boolean)(Boolean) result) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Touches are reported and then always passed on.
    	TvAppContext.getInstance().sendStatEvent(UserActivity.this, "touchEvent", "user", new String[]{"ev"}, new Object[]{ev});
        return super.dispatchTouchEvent(ev);
    }
}
