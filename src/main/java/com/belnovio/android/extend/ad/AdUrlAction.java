/*
 * Action that opens a URL with an ACTION_VIEW intent in a new task and then sends its log. When
 * alertForWWAN is set and the network is WWAN, it first shows a confirmation dialog and opens the
 * URL only from that dialog's button. isRunning reports true while the dialog is showing.
 */
package com.belnovio.android.extend.ad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class AdUrlAction extends AdAction {
	public String url;
	public boolean alertForWWAN = false;
	private AlertDialog mDialog = null;
	
	public AdUrlAction(String url, String logUrl) {
		actionType = AdActionType.Url;
		this.url = url;
		this.logUrl = logUrl;
	}

	public AdUrlAction(JSONObject jsonData) {
		actionType = AdActionType.Url;
		if (jsonData != null) {
			url = JsonUtil.getJsonString(jsonData, "url");
			// Common arguments are appended to the JSON log URL here. innerRun sends it with
			// isPublic false, which appends nothing further.
			logUrl = Utility.appendUrlQuery(JsonUtil.getJsonString(jsonData, "log"), BaseSetting.getArguments());
			// Only a wwan value of exactly 1 turns on the confirmation.
			alertForWWAN = JsonUtil.getJsonInt(jsonData, "wwan", 0) == 1;
		}
	}
	
	public void run() {
		if (Utility.stringIsEmpty(url)) {
			return;
		}
		if (Reachability.getNetworkStatus() == Reachability.NetworkStatus.WWAN && alertForWWAN) {
			// With no current context, no dialog is shown and the URL is not opened.
			if (Utility.getCurrentContext() != null) {
				try {
					// The negative button is the one wired to innerRun. The positive button has no
					// listener and only closes the dialog.
					mDialog = new AlertDialog.Builder(Utility.getCurrentContext())
					.setTitle(Utility.decode("%E5%8F%AF%E8%83%BD%E4%BA%A7%E7%94%9F%E5%A4%A7%E9%87%8F%E6%95%B0%E6%8D%AE%E6%B5%81%E9%87%8F%EF%BC%8C%E7%A1%AE%E5%AE%9A%E5%89%8D%E5%BE%80%E5%90%97%EF%BC%9F"))
					.setPositiveButton(Utility.decode("%E5%8F%96%E6%B6%88"), null)
					.setNegativeButton(Utility.decode("%E7%A1%AE%E5%AE%9A"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							innerRun();
						}
					}).create();
					mDialog.show();
				} catch (Throwable e) {
					// If building or showing the dialog throws, the reference is cleared, so
					// isRunning returns false and the URL is not opened.
					mDialog = null;
				}
			}
		} else {
			innerRun();
		}
	}
	
	private void innerRun() {
		// Any failure to start the activity is swallowed. Because the log is sent after
		// startActivity, it is not sent in that case.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Utility.getContext().startActivity(intent);
			AdExtendHelper.sendAdLog(logUrl, false);
			Utility.LogD("MoliAdLog", "AdUrlAction run:" + url);
		} catch (Throwable e) {}
	}
	
	public boolean isRunning() {
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		}
		return super.isRunning();
	}
}
