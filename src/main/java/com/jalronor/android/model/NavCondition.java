/*
 * Builds a NavCondition from one JSON object: the channel id, the display name and the parameter
 * name, plus one WebVideoCondition for each non-empty object in "navs". Each sub-item copies the
 * parent's paramName and gets conditionIndex 0. Null or empty JSON gives null.
 */
package com.jalronor.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NavCondition extends WebVideoCondition{

	public int channelId;
	/**
	 * Stays null when "navs" is absent or an empty array.
	 */
	private ArrayList<WebVideoCondition> conditionItems ;

	public ArrayList<WebVideoCondition> getConditionItems() {
		return conditionItems;
	}

	public void setConditionItems(ArrayList<WebVideoCondition> conditionItems) {
		this.conditionItems = conditionItems;
	}
	
	public static NavCondition parseJson(JSONObject jsonObject)
	{
		if (jsonObject == null || jsonObject.length() == 0)
		{
			return null;
		}
		final NavCondition navCondition = new NavCondition();
		try {
			if (jsonObject.has("channel"))
			{
				navCondition.channelId = jsonObject.getInt("channel");
			}
			
			if (jsonObject.has("display"))
			{
				navCondition.name = jsonObject.getString("display");
			}
			
			if (jsonObject.has("pn"))
			{
				String pn = jsonObject.getString("pn");
				navCondition.paramName = pn;
			}
			
			if (jsonObject.has("navs"))
			{
				JSONArray jsonArray = jsonObject.getJSONArray("navs");
				if (jsonArray != null && jsonArray.length() > 0)
				{
					navCondition.conditionItems = new ArrayList<WebVideoCondition>();
					for (int i = 0 ;i < jsonArray.length();i++)
					{
						// getJSONObject throws for a non-object element, which ends parsing; the
						// items added so far are kept.
						JSONObject arrayItemObject = jsonArray.getJSONObject(i);
						if (arrayItemObject == null || arrayItemObject.length() == 0)
						{
							continue;
						}
						WebVideoCondition subItem = new WebVideoCondition(arrayItemObject);
						subItem.conditionIndex = 0;
						// Depends on "pn" having been read above, before the loop.
						subItem.paramName = navCondition.paramName;
						navCondition.conditionItems.add(subItem);
					}
				}
			}	
		} catch (JSONException e) {
		}
		
		return navCondition;
	}
}
