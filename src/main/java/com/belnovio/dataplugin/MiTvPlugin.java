/*
 * Handles data-plugin calls. invoke() unpacks a type code and a payload. Tile and topic-item JSON
 * that carries media ids goes to openDetailPage, and index-resource strings go to
 * PanelConfigFilter.filterResourceDir. openDetailPage picks one of two ids by the device's
 * operator id and records sessionTracker events. It then either posts an OperatorMessageTask to
 * the UI thread when no id fits, or opens a detail screen by activity or broadcast. The caller
 * gets that Boolean result, or null when the request is not recognised or throws.
 */
package com.belnovio.dataplugin;

import android.content.Intent;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.util.OperatorHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class MiTvPlugin implements DataHandler
{
	/**
	 * Returns true when a page is started, a broadcast is sent or the operator message is queued.
	 * Returns false when both ids are empty, or when the video package is installed but type is
	 * not 0, 1 or 4.
	 */
	private boolean openDetailPage(int vt, int type, String icntvID, String gitvID)
	{
		String id = null;
		boolean ret = false;
		if(!Utility.stringIsEmpty(icntvID) || !Utility.stringIsEmpty(gitvID))
		{
			int orgID = -1;
			// Operator lookup only runs at version code 104 or above on a TV whose brand or
			// software-provider property matches; otherwise orgID stays -1.
			if(Utility.getVersionCode() >= 104)
			{
				boolean isXiaomi = false;
				String strValue = OperatorHelper.getSystemProperty("ro.product.brand");
				// The provider property is consulted only when the brand check fails.
				if (!Utility.stringIsEmpty(strValue) && "xiaomi".equalsIgnoreCase(strValue))isXiaomi = true;
				else
				{
					String swProvider = OperatorHelper.getSystemProperty("ro.product.sw.provider");
					if (!Utility.stringIsEmpty(swProvider) && "xiaomi".equalsIgnoreCase(swProvider)) isXiaomi = true;
				}
				if (isXiaomi && Utility.isTV()) orgID = OperatorHelper.getOperatorId();
			}
			Utility.LogD("my", "getOperatorId" + orgID);
			// Only the id for the detected operator is used: with orgID equal to OPERATOR_GITV and
			// only icntvID set, id stays null and the message path below runs.
			if(orgID == OperatorHelper.OPERATOR_ICNTV)
			{
				Utility.LogD("my", "OPERATOR_ICNTV id=" + (icntvID == null ? "" : icntvID));
				id = icntvID;
			}
			else if(orgID == OperatorHelper.OPERATOR_GITV)
			{
				Utility.LogD("my", "OPERATOR_GITV id=" + (gitvID == null ? "" : gitvID));
				id = gitvID;
			}
			try{
				Map<String, String> values = new HashMap<String, String>();
				// Event 400 is logged for every request with at least one id, before it is known
				// whether a page can open. Tracker exceptions are swallowed so logging cannot
				// block navigation.
				values.put("time", String.valueOf(System.currentTimeMillis()));
				values.put("appid", "1002");
				values.put("etype", "400");
				values.put("datatype", String.valueOf(vt));
				values.put("miopid", String.valueOf(orgID));
				values.put("mitype", String.valueOf(type));
				values.put("id_icntv", Utility.checkNullString(icntvID));
				values.put("id_gitv", Utility.checkNullString(gitvID));
				DataPluginDelegate.staticCallMethod("sessionTracker", new Object[]{1, Utility.SESSIONID_APP, 80, null, null, values, BaseSetting.getArguments()});
			}
			catch(Exception e)
			{

			}
			// An empty id means the operator has no matching id, so OperatorMessageTask is posted
			// with orgID and the request still counts as handled.
			if(Utility.stringIsEmpty(id))
			{
				Utility.runInUIThread(new OperatorMessageTask(this, orgID));
				ret = true;
			}
			else
			{
				try{
					// Event 401 is logged only for requests that have a usable id.
					Map<String, String> values = new HashMap<String, String>();
					values.put("time", String.valueOf(System.currentTimeMillis()));
					values.put("appid", "1002");
					values.put("etype", "401");
					values.put("datatype", String.valueOf(vt));
					values.put("miopid", String.valueOf(orgID));
					values.put("mitype", String.valueOf(type));
					values.put("id_icntv", Utility.checkNullString(icntvID));
					values.put("id_gitv", Utility.checkNullString(gitvID));
					DataPluginDelegate.staticCallMethod("sessionTracker", new Object[]{1, Utility.SESSIONID_APP, 80, null, null, values, BaseSetting.getArguments()});
				}
				catch(Exception e)
				{

				}
				// With the video package installed, the type picks the activity action. Without
				// it, a broadcast carries the id, the type and a fixed mediaCi of -1 for any type.
				if(Utility.isAppInstalled("com.mitv.video"))
				{
					if (type == 0)
					{
						Intent intent = new Intent(
								"android.intent.action.MITV_VIDEO_DETAILS");
						intent.putExtra("id", id);
						intent.putExtra("invoker", "JalroNor");
						// NEW_TASK is needed because the current context may not be an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Utility.getCurrentContext().startActivity(intent);
						ret = true;
					}
					else if (type == 1)
					{
						Intent intent = new Intent(
								"com.mitv.ACTION.VIDEO_ALBUM");
						intent.putExtra("id", id);
						intent.putExtra("invoker", "JalroNor");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Utility.getCurrentContext().startActivity(intent);
						ret = true;
					}
					else if (type == 3) {
						// type 3 opens no page
					}
					else if (type == 4)
					{
						Intent intent = new Intent();
						intent.setAction("android.intent.action.MITV_VIDEO_CINEASTE_WORKS");
						intent.putExtra("id", id);
						intent.putExtra("invoker", "JalroNor");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Utility.getCurrentContext().startActivity(intent);
						ret = true;
					}
				}
				else
				{
					Intent intent = new Intent("com.xiaomi.mitv.show_detail_page");
					intent.putExtra("mediaID", id);
					intent.putExtra("type", type);
					intent.putExtra("mediaCi",-1);
					intent.putExtra("invoker", 27);
					Utility.getCurrentContext().sendBroadcast(intent);
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public final Object handleStatus(Map params) {
		return null;
	}

	@Override
	public final Object invoke(Object[] datas)
	{
		try
		{
			// datas[0] must be an Integer type code; anything else throws a ClassCastException,
			// which is caught below and yields null.
			if(datas.length > 1)
			{
				int vt = (Integer)datas[0];
				Object data = datas[1];
				// Tiles and topic items are detail-page requests; index resources filter a
				// resource directory path.
				if(vt == DataPluginHelper.TYPE_DATAHANDLER_TILE || vt == DataPluginHelper.TYPE_DATAHANDER_TOPICITEM)
				{
					if(data != null && data instanceof JSONObject)
					{
						JSONObject json = (JSONObject)data;
						Utility.LogD("my", json.toString());
						// JSON with neither id key falls through and returns null.
						if(json.has("mitv_vid_icntv") || json.has("mitv_vid_gitv"))
						{
							return openDetailPage(vt, AdDataCache.getJsonInt(json, "mitv_type"), AdDataCache.getJsonString(json, "mitv_vid_icntv"), AdDataCache.getJsonString(json, "mitv_vid_gitv"));
						}
					}
				}
				else if(vt == DataPluginHelper.TYPE_DATAHANDER_INDEXRES)
				{
					if(data != null && data instanceof String)
					{
						return PanelConfigFilter.filterResourceDir((String)data);
					}
				}
			}
		}
		catch(Throwable e)
		{
			// Any failure is printed and null is returned, including a failed startActivity in
			// openDetailPage.
			e.printStackTrace();
		}
		return null;
	}
}
