package com.jalronor.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.viewcreater.DialogCreater;
import com.jalronor.android.viewcreater.ViewCreater;
import com.jalronor.android.viewcreater.ViewCreaterWrapper;

/**
 * Shows a dialog built by a DialogCreater from the extra "body" (MetroAction has already loaded it
 * from "url") over an otherwise empty activity, which closes with the dialog.
 */
public class DialogActivity extends MRBaseActivity {
	private ViewCreaterWrapper viewCreater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String body = getIntent().getStringExtra("body");
		if (!Utility.stringIsEmpty(body)) {
			viewCreater = new ViewCreaterWrapper(this, body);
		}
		ViewCreater creater = viewCreater == null ? null : viewCreater.getViewCreater();
		if (!(creater instanceof DialogCreater) || ((DialogCreater) creater).getDialog() == null) {
			AppHelper.showToast(R.string.tip_custom_parse);
			finish();
			return;
		}
		DialogCreater dialogCreater = (DialogCreater) creater;
		Dialog dialog = dialogCreater.getDialog();
		if (dialogCreater.getChildViewCreater() != null && dialogCreater.getChildViewCreater().getView() != null) {
			dialog.addContentView(dialogCreater.getChildViewCreater().getView(), dialogCreater.getChildViewCreater().getView().getLayoutParams());
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				finish();
			}
		});
		dialog.show();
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
