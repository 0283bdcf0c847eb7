/*
 * Handles plugin calls that either open a video detail page on a TV device or parse a string
 * through DataParser. For track types 1 and 2, call reads a type and two alternative video ids
 * from a JSONObject and passes them to openMiTvDetail. That method picks one id by the device's
 * operator id and reports the attempt through the sessionTracker delegate method. It then either
 * posts a MiTvFallbackTask to the UI thread or sends an activity or broadcast intent carrying the
 * id. Any error inside call is printed and yields null.
 */
package com.belnovio.dataplugin;

import android.content.Intent;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.device.DeviceOperator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MiTvPlugin implements DataPluginHandler {
	@Override
	public final Object call(Object[] args) {
		try {
			// args[0] must be an Integer track type and args[1] its payload; a shorter array, a
			// wrong type or any exception ends in the null return.
			if (args.length > 1) {
				int trackType = (Integer) args[0];
				Object param = args[1];
				if ((trackType == 1 || trackType == 2)
						&& param != null && param instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) param;
					Utility.LogD("my", jsonObject.toString());
					// Either id key is enough; the other id is still read through HttpCacheHelper
					// and passed on as it comes back.
					if (jsonObject.has("mitv_vid_icntv")
							|| jsonObject.has("mitv_vid_gitv")) {
						int type = HttpCacheHelper.getInt(jsonObject, "mitv_type");
						String id_icntv = HttpCacheHelper.getString(jsonObject,"mitv_vid_icntv");
						String id_gitv = HttpCacheHelper.getString(jsonObject, "mitv_vid_gitv");
						return openMiTvDetail(trackType,type, id_icntv, id_gitv);
					}
				} else if (trackType == 100) {
					if (param != null && param instanceof String) {
						return DataParser.parse((String) param);

					}
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false when both ids are empty or the type has no launch target, and true once a
	 * fallback is posted or an intent is sent; action is only reported, never used for routing.
	 */
	private boolean openMiTvDetail(int action,int type, String id_icntv, String id_gitv) {
		if(Utility.stringIsEmpty(id_icntv) && Utility.stringIsEmpty(id_gitv)){
			return false;
		}

		// operatorId stays -1 below version code 104, and also on any device that is not a TV
		// whose ro.product.brand or, failing that, ro.product.sw.provider property matches the
		// brand string case-insensitively; only then is DeviceOperator asked.
		int operatorId = -1;
		int version_code = Utility.getVersionCode();
		if (version_code < 104) {
			operatorId = -1;
		} else {
			boolean isxiaomi = false;
			String temp = DeviceOperator.getSystemProperty("ro.product.brand");
			if (!Utility.stringIsEmpty(temp)
					&& "xiaomi".equalsIgnoreCase(temp))
				isxiaomi = true;
			else {
				temp = DeviceOperator.getSystemProperty("ro.product.sw.provider");
				if (!Utility.stringIsEmpty(temp)
						&& "xiaomi".equalsIgnoreCase(temp))
					isxiaomi = true;
			}

			if (isxiaomi && Utility.isTV())
				operatorId = DeviceOperator.getOperatorId();

		}
		Utility.LogD("my", "getOperatorId" + operatorId);
		// id stays null for any operator id other than 0 or 1, so the -1 default always takes the
		// fallback branch below.
		String id = null;
		// 0: ICNTV operator, 1: GITV operator
		if (operatorId == 0) {
			id = id_icntv;
			Utility.LogD("my", "OPERATOR_ICNTV id="
					+ (null == id ? "" : id_icntv));
		} else if (operatorId == 1) {
			id = id_gitv;
			Utility.LogD("my", "OPERATOR_GITV id="
					+ (null == id ? "" : id_gitv));
		}

		// This etype 400 event goes out for every call that passed the empty-id test, before the
		// id is checked; a reporting failure is ignored and does not stop the launch.
		try {
			Map<String, String> tran = new HashMap<String, String>();
			tran.put("time", String.valueOf(System.currentTimeMillis()));
			tran.put("appid", "1002");
			tran.put("etype", "400");
			tran.put("datatype", String.valueOf(action));
			tran.put("miopid", String.valueOf(operatorId));
			tran.put("mitype", String.valueOf(type));
			tran.put("id_icntv", Utility.checkNullString(id_icntv));
			tran.put("id_gitv", Utility.checkNullString(id_gitv));
			String arguments = BaseSetting.getArguments();
			
					
			DataPluginDelegate
					.staticCallMethod(
							"sessionTracker",
							new Object[] { 1,
									Utility.SESSIONID_APP,
									80,
									null,
									null, tran,
									arguments});
		} catch (Exception ex) {
		}

		if (Utility.stringIsEmpty(id)) {
			// The fallback task receives the operator id and runs on the UI thread; true is
			// returned without waiting for it.
			Runnable action1 = new MiTvFallbackTask(this,operatorId);

			Utility.runInUIThread(action1);

			return true;
		} else {
			// The second report differs from the first only in etype 401 and is sent only when an
			// id was chosen.
			try {
				Map<String, String> tran = new HashMap<String, String>();
				tran.put("time", String.valueOf(System.currentTimeMillis()));
				tran.put("appid", "1002");
				tran.put("etype", "401");
				tran.put("datatype", String.valueOf(action));
				tran.put("miopid", String.valueOf(operatorId));
				tran.put("mitype", String.valueOf(type));
				tran.put("id_icntv", Utility.checkNullString(id_icntv));
				tran.put("id_gitv", Utility.checkNullString(id_gitv));
				String arguments = BaseSetting.getArguments();
				DataPluginDelegate
						.staticCallMethod(
								"sessionTracker",
								new Object[] { 1,
										Utility.SESSIONID_APP,
										80,
										null,
										null, tran,
										arguments });

			} catch (Exception ex) {
			}

			// Types 0, 1 and 4 each map to an action; type 3 and any other value return false
			// after the 401 event was already reported, with nothing launched.
			if (Utility.isAppInstalled("com.mitv.video")) {
				Intent intent = null;
				if (type == 0) {
					intent = new Intent("android.intent.action.MITV_VIDEO_DETAILS");
				} else if (type == 1) {
					intent = new Intent("com.mitv.ACTION.VIDEO_ALBUM");
				} else if (type == 3) {
					return false;
				} else if (type == 4) {
						intent = new Intent();
						intent.setAction("android.intent.action.MITV_VIDEO_CINEASTE_WORKS");
				}else{
					return false;
				}
				intent.putExtra("id", id);
				intent.putExtra("invoker", "JalroNor");
				// NEW_TASK lets startActivity be called from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.getCurrentContext().startActivity(intent);
			} else {
				// Without the package, the id goes out as a broadcast instead, with type passed
				// unchanged, including values the activity branch would reject.
				Intent intent = new Intent("com.xiaomi.mitv.show_detail_page");
				intent.putExtra("mediaID", id);
				intent.putExtra("type", type);
				intent.putExtra("mediaCi", -1);
				intent.putExtra("invoker", 27);
				Utility.getCurrentContext().sendBroadcast(intent);
			}
			return true;
		}
	}

	@Override
	public final Object call(Map arg0) {
		return null;
	}
}
