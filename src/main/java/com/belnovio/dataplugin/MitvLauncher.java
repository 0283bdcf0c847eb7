/*
 * Opens a video detail, album or works page in an external TV app from a content JSON object, or
 * shows a notice when no usable id exists. invoke reads the data type, the type code and two
 * alternative ids. launchMitvDetail then picks one id by the device's operator id, records a
 * tracking event through sessionTracker, and either starts an activity, sends a broadcast, or
 * posts MitvNoticeTask to the UI thread. The result is a Boolean, or null when the input does not
 * qualify.
 */
package com.belnovio.dataplugin;

import android.content.Intent;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.util.OperatorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MitvLauncher implements DataHandler
{
	
	/**
	 * Returns false only when both ids are empty; showing the notice still counts as true.
	 */
	private boolean launchMitvDetail(int datatype, int mitvtype, String sMitvVidIcntv, String sMitvVidGitv) {
		if (Utility
				.stringIsEmpty(sMitvVidIcntv)
				&& Utility.stringIsEmpty(sMitvVidGitv)) {
			return false;
		}
		String id = null;
		// opid stays -1 unless the version code is at least 104, the brand or software provider
		// property matches, and the device is a TV. With -1 neither operator branch runs, so id
		// stays null; for example, version code 103 never reads an operator id.
		int opid = -1;
		boolean isXiaoMiPhone = false;
		int vcode = Utility.getVersionCode();
		if (vcode >= 104) {
			String mdl = OperatorHelper.getSystemProperty("ro.product.brand");
			if (!Utility.stringIsEmpty(mdl) && "xiaomi".equalsIgnoreCase(mdl)) {
				isXiaoMiPhone = true;
			} else {
				String mftr = OperatorHelper.getSystemProperty("ro.product.sw.provider");
				if (!Utility.stringIsEmpty(mftr)
						&& "xiaomi".equalsIgnoreCase(mftr)) {
					isXiaoMiPhone = true;
				}
			}
			if (isXiaoMiPhone) {
				if(Utility.isTV()){
					opid = OperatorHelper.getOperatorId();
				}
			}
		}
		Utility.LogD("my", "getOperatorId" + opid);
		if (opid == OperatorHelper.OPERATOR_ICNTV) {
			Utility.LogD("my", "OPERATOR_ICNTV id="
					+ (sMitvVidIcntv == null ? "" : sMitvVidIcntv));
			id = sMitvVidIcntv;
		} else if (opid == OperatorHelper.OPERATOR_GITV) {
			Utility.LogD("my", "OPERATOR_GITV id="
					+ (sMitvVidGitv == null ? "" : sMitvVidGitv));
			id = sMitvVidGitv;
		}
		// Event 400 is recorded before the id check and event 401 only when an id exists; tracker
		// failures are swallowed so the launch still proceeds.
		try {
			Map<String, String> data = new HashMap<String, String>();
			data.put("time", String.valueOf(System.currentTimeMillis()));
			data.put("appid", "1002");
			data.put("etype", "400");
			data.put("datatype", String.valueOf(datatype));
			data.put("miopid", String.valueOf(opid));
			data.put("mitype", String.valueOf(mitvtype));
			data.put("id_icntv", Utility.checkNullString(sMitvVidIcntv));
			data.put("id_gitv", Utility.checkNullString(sMitvVidGitv));
			String arguments = BaseSetting.getArguments();
			DataPluginDelegate.staticCallMethod("sessionTracker", new Object[] {
					1, Utility.SESSIONID_APP, 80,
					null, null, data, arguments });
		} catch (Exception e) {

		}

		if (Utility.stringIsEmpty(id)) {
			Utility.runInUIThread(new MitvNoticeTask(this));
			return true;
		}
		boolean ret = false;
		try {
			Map<String, String> data = new HashMap<String, String>();
			data.put("time", String.valueOf(System.currentTimeMillis()));
			data.put("appid", "1002");
			data.put("etype", "401");
			data.put("datatype", String.valueOf(datatype));
			data.put("miopid", String.valueOf(opid));
			data.put("mitype", String.valueOf(mitvtype));
			data.put("id_icntv", Utility.checkNullString(sMitvVidIcntv));
			data.put("id_gitv", Utility.checkNullString(sMitvVidGitv));
			String arguments = BaseSetting.getArguments();
			DataPluginDelegate.staticCallMethod("sessionTracker", new Object[] {
					1, Utility.SESSIONID_APP, 80,
					null, null, data, arguments });
		} catch (Exception e) {

		}
		// With the target package installed, type codes 0, 1 and 4 start activities, each flagged
		// as a new task so they can start from a non-activity context; type 3 or any other code
		// leaves ret false.
		if (Utility.isAppInstalled("com.mitv.video")) {
			if (mitvtype == 0) {
				Intent intent = new Intent(
						"android.intent.action.MITV_VIDEO_DETAILS");
				intent.putExtra("id", id);
				intent.putExtra(
						"invoker",
						"Vidora");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.getCurrentContext().startActivity(intent);
				ret = true;
			} else if (mitvtype == 1) {
				Intent intent = new Intent(
						"com.mitv.ACTION.VIDEO_ALBUM");
				intent.putExtra("id", id);
				intent.putExtra(
						"invoker",
						"Vidora");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.getCurrentContext().startActivity(intent);
				ret = true;
			} else if (mitvtype == 3) {
				// type 3 opens nothing
			} else if (mitvtype == 4) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.MITV_VIDEO_CINEASTE_WORKS");
				intent.putExtra("id", id);
				intent.putExtra(
						"invoker",
						"Vidora");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.getCurrentContext().startActivity(intent);
				ret = true;
			}
		} else {
			// Without that package, a broadcast is sent for any type code and the result is true.
			Intent intent = new Intent(
					"com.xiaomi.mitv.show_detail_page");
			intent.putExtra("mediaID", id);
			intent.putExtra("type", mitvtype);
			intent.putExtra("mediaCi", -1);
			intent.putExtra(
					"invoker",
					27);
			Utility.getCurrentContext().sendBroadcast(intent);
			ret = true;
		}
		return ret;
	}

	@Override
	public Object invoke(Object[] params) {
		try {
			// Any failure here, such as a null params array, a wrong cast, or a missing mitv_type
			// key making json.get throw, is caught and yields null.
			if (params.length > 1) {
				int datatype = (Integer)params[0];
				Object obj = params[1];
				if ((datatype == 1 || datatype == 2)
						&& obj != null && obj instanceof JSONObject) {
					JSONObject json = (JSONObject) obj;
					Utility.LogD("my", json.toString());
					if (json.has("mitv_vid_icntv")
							|| json.has("mitv_vid_gitv")) {
						int mitvtype = Utility.parseInt(json.get("mitv_type"));
						// The null fallback keeps an absent id null instead of an empty string.
						String sMitvVidIcntv = json.optString("mitv_vid_icntv", null);
						String sMitvVidGitv = json.optString("mitv_vid_gitv", null);
						return launchMitvDetail(datatype, mitvtype, sMitvVidIcntv,
								sMitvVidGitv);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

}
