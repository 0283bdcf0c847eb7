/*
 * Builds a concrete AdAction from an action JSON object by its integer "atype" field, matched
 * against AdActionType ordinals. getInstance returns a factory supplied by
 * BaseContentProvider.Default when one is set, and the shared default otherwise.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

public class AdActionBaseFactory {
	
	public static AdActionBaseFactory getInstance() {
		if (BaseContentProvider.Default != null && BaseContentProvider.Default.getCustomAdActionFactory() != null) {
			return BaseContentProvider.Default.getCustomAdActionFactory();
		}
		return mDefaultInstance;
	}
	
	private static AdActionBaseFactory mDefaultInstance = new AdActionBaseFactory();
	
	public AdAction parseAdAction(JSONObject jsonData) {
		AdAction action = null;
		if (jsonData == null)
			return null;
		
		// A missing atype reads as -1 and matches no ordinal, so the method returns null. For
		// example, atype 2 matches TaobaoImage because the ordinals run Url 0, Moli 1, TaobaoImage
		// 2, TaobaoData 3.
		int atype = JsonUtil.getJsonInt(jsonData, "atype", -1);
		if(atype == AdAction.AdActionType.Url.ordinal()) {
			action = new AdUrlAction(jsonData);
		}
		else if(atype == AdAction.AdActionType.TaobaoImage.ordinal()) {
			action = new AdTaobaoImageAction(jsonData);
		}
		else if(atype == AdAction.AdActionType.TaobaoData.ordinal()) {
			action = new AdTaobaoDataAction(jsonData);
		}
		return action;
	}
}
