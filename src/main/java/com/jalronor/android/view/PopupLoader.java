/*
 * Builds a popup window from a layout description string and shows it over the current activity's
 * root view. The description comes from inline content or, failing that, a cached URL request.
 * showPopup parses it on the UI thread and reads gravity and x/y offsets from the parsed creator.
 * It passes these to showPopupAt, which makes the window touchable and focusable before placing
 * it.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.viewcreater.DialogCreater;
import com.jalronor.android.viewcreater.ViewCreaterWrapper;

public final class PopupLoader {
	private Context context = null;
	private ViewCreaterWrapper viewCreater = null;

	public PopupLoader(Context context) {
		this.context = context;
	}

	public final void show(String url, String content, final Boolean show) {
		if (!Utility.stringIsEmpty(content)) {
			showPopup(content);
		} else if (!Utility.stringIsEmpty(url)) {
			WebDataApi.requestStringCache(url, new AsyncRequest() {

				@Override
				public void RequestError(Object request, int errorCode,
						String message) {
					AppHelper.handleErrorCode(errorCode);
					// A failed request still reaches showPopup, with a null description.
					showPopup(null);
				}

				@Override
				public void RequestComplete(Object request, Object result) {
					showPopup((String) result);
				}
			}, Integer.valueOf(0), true);
		}
	}
	private void showPopup(final String content) {
		Utility.runInUIThread(new Runnable() {

			@Override
			public void run() {
				try {
					// The root view is found by casting the context to Activity. With a
					// non-Activity context this cast throws, and the catch below prints and
					// swallows the exception.
					if (context != null) {
						viewCreater = new ViewCreaterWrapper(context,
								content);
						DialogCreater popupCreater = (DialogCreater) viewCreater
								.getViewCreater();

						if (popupCreater == null) {
							AppHelper.showToast(R.string.tip_custom_parse);
							return;
						} else {
							PopupWindow popupWindow = popupCreater.getPopupWindow();
							View parent = ((Activity) context).findViewById(android.R.id.content).getRootView();
							popupWindow.setContentView(popupCreater
									.getChildViewCreater().getView());
							// Gravity and offsets are boxed Integers from the description. A null
							// value throws on intValue and ends up in the same catch.
							showPopupAt(context, parent,
									popupWindow, popupCreater.getM_gravity().intValue(),popupCreater.getX().intValue(), popupCreater.getY().intValue());

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * A null context falls back to this loader's context. A null parent falls back to that
	 * activity's root view, so callers may pass null for either.
	 */
	public final void showPopupAt(Context context, View parent, PopupWindow popupWindow, int gravity,
			int x, int y){
		 if (context==null) 
			 context = this.context;
		
		 if(parent == null)      
		    	parent = ((Activity) context).findViewById(android.R.id.content)
						.getRootView();

		 // Both flags are set before showAtLocation, because PopupWindow applies such flags when
		 // the window is shown.
		 popupWindow.setTouchable(true);
		 popupWindow.setFocusable(true);		
		
		popupWindow.showAtLocation(parent, gravity, x, y);
	}
	
}
