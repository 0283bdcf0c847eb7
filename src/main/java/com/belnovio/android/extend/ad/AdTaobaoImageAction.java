/*
 * Action of type TaobaoImage with an image URL and optional nested click and ok actions. run sends
 * its log URL in the background and writes a debug line, and the image is cached through
 * AdExtendHelper.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class AdTaobaoImageAction extends AdAction{
	public String imageUrl;
	public String localPath;
	
	public AdTaobaoImageAction (JSONObject jsonData) {
		if (jsonData != null) {
			imageUrl = JsonUtil.getJsonString(jsonData, "url");
			logUrl = JsonUtil.getJsonString(jsonData, "log");
			JSONObject clickActionData = JsonUtil.getJsonObject(jsonData, "act_click");
			if (clickActionData != null) {
				this.clickAction = AdActionBaseFactory.getInstance().parseAdAction(clickActionData);
			}
			JSONObject okActionData = JsonUtil.getJsonObject(jsonData, "act_ok");
			if (okActionData != null) {
				this.okAction = AdActionBaseFactory.getInstance().parseAdAction(okActionData);
			}
		}
		// Set outside the null check, so the type is fixed even when jsonData is null.
		this.actionType = AdActionType.TaobaoImage;
	}
	
	public void run() {
		AdExtendHelper.sendAdLog(logUrl);
		Utility.LogD("MoliAdLog", "AdTaobaoImageAction run:" + imageUrl);
	}
	
	/**
	 * localPath becomes null when the download fails or imageUrl is empty.
	 */
	public void downloadRes() {
		localPath = AdExtendHelper.downloadImageRes(imageUrl);
	}
	
	public boolean isResReady() {
		return Utility.isFileExists(localPath);
	}
}
