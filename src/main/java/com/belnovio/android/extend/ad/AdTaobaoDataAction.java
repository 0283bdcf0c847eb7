/*
 * Action of type TaobaoData holding an image URL, a title, two prices and a QR URL, plus optional
 * nested click and ok actions parsed through the factory. Running it only sends its log URL in the
 * background and writes a debug line. The image is fetched by downloadRes, and readiness depends
 * on that file.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public class AdTaobaoDataAction extends AdAction{
	public String imageUrl;
	public String localPath;
	
	public String title;
	public String price;
	public String originalPrice;
	public String qrUrl;
	
	public AdTaobaoDataAction (JSONObject jsonData) {
		if (jsonData != null) {
			imageUrl = JsonUtil.getJsonString(jsonData, "url");
			logUrl = JsonUtil.getJsonString(jsonData, "log");
			
			title = JsonUtil.getJsonString(jsonData, "title");
			// price1 is stored as the price and price2 as the original price.
			price = JsonUtil.getJsonString(jsonData, "price1");
			originalPrice = JsonUtil.getJsonString(jsonData, "price2");
			qrUrl = JsonUtil.getJsonString(jsonData, "qrurl");
			JSONObject clickActionData = JsonUtil.getJsonObject(jsonData, "act_click");
			if (clickActionData != null) {
				this.clickAction = AdActionBaseFactory.getInstance().parseAdAction(clickActionData);
			}
			JSONObject okActionData = JsonUtil.getJsonObject(jsonData, "act_ok");
			if (okActionData != null) {
				this.okAction = AdActionBaseFactory.getInstance().parseAdAction(okActionData);
			}
		}
		// The type is set even when jsonData is null, so every instance reports TaobaoData.
		this.actionType = AdActionType.TaobaoData;
	}
	
	public void run() {
		AdExtendHelper.sendAdLog(logUrl);
		Utility.LogD("MoliAdLog", "AdTaobaoDataAction run:" + qrUrl);
	}
	
	public void downloadRes() {
		localPath = AdExtendHelper.downloadImageRes(imageUrl);
	}
	
	/**
	 * Readiness checks only this action's image file; the nested actions are not checked here.
	 */
	public boolean isResReady() {
		return Utility.isFileExists(localPath);
	}
}
