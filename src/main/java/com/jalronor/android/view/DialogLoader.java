/*
 * Builds a dialog from a layout description string and can show it. Inline content takes
 * precedence; otherwise the string is fetched from a URL through a cached request. Both the
 * success and the error path hand the string to showDialog, which does the parsing and view work
 * on the UI thread.
 */
package com.jalronor.android.view;

import android.app.Dialog;
import android.content.Context;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.viewcreater.DialogCreater;
import com.jalronor.android.viewcreater.ViewCreaterWrapper;

public final class DialogLoader {
	private Context context = null;
	private ViewCreaterWrapper viewCreater = null;
	
	public DialogLoader(Context context) {
		this.context = context;
	}
	
	/**
	 * If both content and url are empty, nothing happens and no dialog is created.
	 */
	public final void show(String url, String content, final Boolean show) {
		if(!Utility.stringIsEmpty(content)){
			showDialog(content, show);
		}else if(!Utility.stringIsEmpty(url)){
			WebDataApi.requestStringCache(url, new AsyncRequest() {
				
				@Override
				public void RequestError(Object request, int errorCode, String message) {
					AppHelper.handleErrorCode(errorCode);
					// A failed request still goes on to showDialog, with a null description
					// instead of fetched text.
					showDialog(null, show);
				}
				
				@Override
				public void RequestComplete(Object request, Object result) {
					showDialog((String)result, show);
				}
			}, Integer.valueOf(0), true);
		}
	}
	
	private void showDialog(final String custStr, final Boolean show){
		Utility.runInUIThread(new Runnable() {
	 
			@Override
			public void run() {
				try {
					// Each call replaces the stored wrapper. A null creator means the description
					// could not be parsed, and the user gets a toast instead.
					viewCreater = new ViewCreaterWrapper(context, custStr);
					DialogCreater creater= (DialogCreater) viewCreater.getViewCreater();
					if(creater==null){
						AppHelper.showToast(R.string.tip_custom_parse);
						return;
					}else{
				        if(creater!=null&&creater.getDialog()!=null){
							Dialog dialog =creater.getDialog();
							// The child view is attached with its own layout params. The dialog is
							// shown only if show is true. Any exception is printed and swallowed,
							// including a failed cast when the description is not a dialog.
							dialog.addContentView(creater.getChildViewCreater().getView(), creater.getChildViewCreater().getView().getLayoutParams());
							if (show) {
								dialog.show();
							}
					   }							
			     
				    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
