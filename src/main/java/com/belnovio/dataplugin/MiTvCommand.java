/*
 * Handles plugin calls that open video content on a TV. For event types 1 and 2 it picks one of
 * two content ids by the device's operator id and sends two sessionTracker events. It then starts
 * a detail, album or cast activity in an installed video app, or broadcasts a request for a detail
 * page. Event type 100 converts a string through ValueConverter. All entry goes through call,
 * whose catch makes any error return null.
 */
package com.belnovio.dataplugin;

import android.content.Intent;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.device.OperatorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MiTvCommand implements PluginInvoker {

	/**
	 * Returns false when both ids are empty, or when the app is installed but mitype is not 0, 1
	 * or 4; otherwise true, including when no id matches the operator.
	 */
	private boolean openMiTvContent(int eventType, int mitype, 
			String mitv_vid_icntv, String mitv_vid_gitv)
	{
		boolean result = true;
		if(Utility.stringIsEmpty(mitv_vid_icntv) && Utility.stringIsEmpty(mitv_vid_gitv)) 
			return false;
		String id = null;
		// Stays -1 unless the version, brand and TV checks below all pass, and -1 selects neither
		// id.
		int operatorid = -1;

		if (Utility.getVersionCode() >= 104) {
			// The brand is read from ro.product.brand, with ro.product.sw.provider as the fallback
			// when that does not match.
			String manufacturer = OperatorInfo.getSystemProperty("ro.product.brand");
			boolean ret = false;
			if (!Utility.stringIsEmpty(manufacturer)
					&& "xiaomi".equalsIgnoreCase(manufacturer)) {
				ret = true;
			} else {
				manufacturer = OperatorInfo.getSystemProperty("ro.product.sw.provider");
				if (!Utility.stringIsEmpty(manufacturer) 
						&& "xiaomi".equalsIgnoreCase(manufacturer)) {
					ret = true;
				}
			}
			if (ret && Utility.isTV()) {
				operatorid = OperatorInfo.getOperatorId();
			}
		}
		
		Utility.LogD("my", "getOperatorId" + operatorid);
		// Operator 0 takes mitv_vid_icntv and operator 1 takes mitv_vid_gitv. For example,
		// operator 1 with only mitv_vid_icntv set leaves id null.
		if (operatorid == 0) {
			Utility.LogD("my", new StringBuilder("OPERATOR_ICNTV id=").append(mitv_vid_icntv == null ? "":mitv_vid_icntv).toString());
			id = mitv_vid_icntv;
		} else if (operatorid == 1) {
			Utility.LogD("my", new StringBuilder("OPERATOR_GITV id=").append(mitv_vid_gitv == null ? "":mitv_vid_gitv).toString());
			id = mitv_vid_gitv;
		}
		//send a tracker
		try {
			// Event 400 is sent for every request that gets this far, before it is known whether
			// an id was chosen. Tracker failures are swallowed, so launching still goes on.
			Map<String, Object> jsonDataMap = new HashMap<String, Object>();
			jsonDataMap.put("time", String.valueOf(System.currentTimeMillis()));
			jsonDataMap.put("appid", "1002");
			jsonDataMap.put("etype", "400");
			jsonDataMap.put("datatype", String.valueOf(eventType));
			jsonDataMap.put("miopid", String.valueOf(operatorid));
			jsonDataMap.put("mitype", String.valueOf(mitype));
			jsonDataMap.put("id_icntv", Utility.checkNullString(mitv_vid_icntv));
			jsonDataMap.put("id_gitv", Utility.checkNullString(mitv_vid_gitv));
			
			String sessionId = Utility.SESSIONID_APP;
			String arguments = BaseSetting.getArguments();
			DataPluginDelegate
					.staticCallMethod(
							"sessionTracker",
							new Object[] {
									1,
									sessionId,
									80,
									null,
									null,
									jsonDataMap,
									arguments });
		} catch (Exception e) {
		}

		if (Utility.stringIsEmpty(id)) {
			// The missing-id case is handed to MiTvMissingIdTask on the UI thread and counted as
			// handled.
			Utility.runInUIThread(new MiTvMissingIdTask(this, operatorid));
			return true;
		}
		//send a tracker
		try {
			Map<String, Object> jsonDataMap = new HashMap<String, Object>();
			jsonDataMap.put("time", String.valueOf(System.currentTimeMillis()));
			jsonDataMap.put("appid", "1002");
			// Event 401 is sent only once an id was found, just before the launch.
			jsonDataMap.put("etype", "401");
			jsonDataMap.put("datatype", String.valueOf(eventType));
			jsonDataMap.put("miopid", String.valueOf(operatorid));
			jsonDataMap.put("mitype", String.valueOf(mitype));
			jsonDataMap.put("id_icntv", Utility.checkNullString(mitv_vid_icntv));
			jsonDataMap.put("id_gitv", Utility.checkNullString(mitv_vid_gitv));
			
			String sessionId = Utility.SESSIONID_APP;
			String arguments = BaseSetting.getArguments();
			DataPluginDelegate
					.staticCallMethod(
							"sessionTracker",
							new Object[] {
									1,
									sessionId,
									80,
									null,
									null,
									jsonDataMap,
									arguments });
		} catch (Exception e) {
		}
		//小米视频已安装则直接进入详情界面
		if (Utility.isAppInstalled("com.mitv.video")) {
			Intent intent = null;
			// mitype 0 opens details, 1 opens an album and 4 opens cast works; each passes id and
			// the invoker name.
			if (mitype == 0) {
				intent = new Intent("android.intent.action.MITV_VIDEO_DETAILS");
				intent.putExtra("id", id);
				intent.putExtra("invoker", "JalroNor");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.getCurrentContext().startActivity(intent);
			} else if (mitype == 1) {
				intent = new Intent("com.mitv.ACTION.VIDEO_ALBUM");
				intent.putExtra("id", id);
				intent.putExtra("invoker", "JalroNor");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.getCurrentContext().startActivity(intent);
			} else if (mitype == 4) {
				intent = new Intent();
				intent.setAction("android.intent.action.MITV_VIDEO_CINEASTE_WORKS");
				intent.putExtra("id", id);
				intent.putExtra("invoker", "JalroNor");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Utility.getCurrentContext().startActivity(intent);
			} else {
				result = false;
			}
		} 
		//小米视频未安装则发送广播进入详情页
		else {
			// Without the app, a broadcast carries the id as mediaID and mitype as type. No mitype
			// check applies here, so the result stays true.
			Intent intent = new Intent(
					"com.xiaomi.mitv.show_detail_page");
			intent.putExtra("mediaID", id);
			intent.putExtra("type", mitype);
			intent.putExtra("mediaCi", -1);
			intent.putExtra("invoker", 27);
			Utility.getCurrentContext().sendBroadcast(intent);
		}
		return result;		
	}
	
	@Override
	public final Object call(Object[] args) {
		try {
			// Needs at least the event type and the event. A non-Integer first element throws, and
			// the catch turns that into null.
			if(args.length > 1) {
				int eventT = (Integer) args[0];
				Object event = args[1];
				if ((eventT == 1 || eventT == 2) && event != null && event instanceof JSONObject) {
					JSONObject jobj = (JSONObject)event;
					Utility.LogD("my", jobj.toString());
					// A JSON event with neither id key falls through to return null.
					if (jobj.has("mitv_vid_icntv") || jobj.has("mitv_vid_gitv")) {
						return openMiTvContent(eventT, AdDataCache.getJsonInt(jobj, "mitv_type"), 
								AdDataCache.getJsonString(jobj, "mitv_vid_icntv"), 
								AdDataCache.getJsonString(jobj, "mitv_vid_gitv"));
					}				
				} else if(eventT == 100 && event != null && event instanceof String) {
					String enString = (String)event;
					return ValueConverter.convert(enString);
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public final Object callWithMap(Map args) {
		return null;
	}
}
