/*
 * Obtains a token for an ApiRequest, either from TokenCache or by showing a full-screen popup with
 * a QR code of the request URL and polling the response URL until a token arrives. show draws the
 * popup, renders the QR code in the background and schedules the first poll 5 s later; pollTask
 * makes each request off the UI thread and reschedules itself. Every ending goes through finish,
 * which stops polling and hands the token, or null, to the callback.
 */
package com.jalronor.android.token;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;

import org.json.JSONObject;

public final class QrTokenPopup {
	
	public static interface TokenCallback {
		void onTokenReceived(Token token);
	}
	
    /**
     * Null whenever no popup is showing; the QR rendering steps check it so a late bitmap is not
     * attached after dismissal.
     */
    PopupWindow popup;
    ApiRequest request;
    private TokenCallback callback;
    private Token token;
    /**
     * Read by poll tasks on background threads; once finish sets it, queued polls do nothing.
     */
    private boolean cancelled = false;
    private int retryCount = 0;

    public QrTokenPopup(ApiRequest request, TokenCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public final void show(Activity activity) {
    	// A missing key or invalid request ends at once and reports a null token.
    	if (request == null || Utility.stringIsEmpty(request.getKey()) || !request.isValid()) {
    		dismiss();
    		return;
    	}
		Token cached = TokenCache.getToken(request.getKey());
		// A cached, unexpired token skips the popup; dismiss then reports it.
		if (cached != null && cached.hasToken()) {
			token = cached;
			dismiss();
		} else {
			View v = LayoutInflater.from(activity).inflate(R.layout.token_window_layout, null);
			popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
											ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setFocusable(true);
            // Dismissal by the user also goes through finish, so the callback gets the token held,
            // null if none.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
                public final void onDismiss() {
					popup = null;
					finish();
                }});
            
            View parent = activity.findViewById(android.R.id.content).getRootView();
            popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
            
            Utility.runInBackground(new Runnable() {
				
				@Override
				public final void run() {
					if (popup != null) {
						final Bitmap qr = AppHelper.createQrCode(request.buildRequestUrl(),
								Utility.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_360));
						if (qr != null) {
							Utility.runInUIThread(new Runnable() {
								
								@Override
								public final void run() {
									ImageView iv = null;
									if (popup != null && popup.getContentView() != null) {
										iv = (ImageView) popup.getContentView().findViewById(R.id.QRImageView);
									}
									if (iv == null) {
										// The popup went away while the bitmap was drawn, so its
										// memory is freed at once.
										qr.recycle();
									} else {
										iv.setImageBitmap(qr);
									}
								}
							});
						}
					}
				}
			});
            
        	Utility.getMainHandler().postDelayed(pollTask, 5000);
		}
	}
    
    public final void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
        finish();
    }
    
    private Runnable pollTask = new Runnable() {

		@Override
		public final void run() {
			if (!cancelled) {
    			Utility.runInBackground(new Runnable() {
    				
    				@Override
    				public final void run() {
    					if (!cancelled) {
    						// retryCount counts requests made: values 0 to 30 give 31 requests
    						// about 5 s apart, and the next run dismisses without a token.
    						if (retryCount > 30) {
    							Utility.runInUIThread(new Runnable() {

									@Override
									public final void run() {
										dismiss();
									}});
    						} else {
    							retryCount++;
    							String requestUrl = request.buildResponseUrl();
    							String jsonData = HttpRequest.httpRequestString(requestUrl);
    							JSONObject json = JsonUtil.getJsonObject(jsonData);
    							Token token = new Token(request.getKey(), json);
    							if (token.hasToken()) {
    								QrTokenPopup.this.token = token;
    								// Cached before dismissing so a later show with the same key
    								// finds it.
    								TokenCache.addToken(QrTokenPopup.this.token);
    								Utility.runInUIThread(new Runnable() {

										@Override
										public final void run() {
											dismiss();
										}});
    							} else {
									Utility.getMainHandler().postDelayed(pollTask, 5000);
    							}
    						}
    					}
    				}
    			});
			}
		}};
    
    /**
     * Can run twice for one dismissal, from dismiss and from the popup's dismiss listener;
     * clearing callback makes the second call report nothing.
     */
    final void finish() {
    	Utility.getMainHandler().removeCallbacks(pollTask);
		cancelled = true;
		if (callback != null) callback.onTokenReceived(token);
		callback = null;
    }
}
