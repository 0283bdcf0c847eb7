/*
 * Builds the filter groups for a web video listing from a JSON reply. Each object in the "list"
 * array becomes one FilterCondition, whose display name and parameter name come from "display" and
 * "pn". Its own nested "list" becomes its selectable WebVideoCondition options. Each option is
 * tagged with its group's position and parameter name so it can be used on its own later.
 */
package com.jalronor.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCondition extends WebVideoCondition {
	public ArrayList<WebVideoCondition> getConditionItems() {
		return conditionItems;
	}

	public void setConditionItems(ArrayList<WebVideoCondition> conditionItems) {
		this.conditionItems = conditionItems;
	}

	private ArrayList<WebVideoCondition> conditionItems;	

	public static ArrayList<FilterCondition> parseJson(JSONObject result) {
		ArrayList<FilterCondition> conditionList = null;
		// Returns null when the reply is null, empty or lacks "list", or when parsing fails.
		if (result != null && result.length() != 0) {
			try {
				if (result.has("list"))
					conditionList = parseJson(result.getJSONArray("list"));
			} catch (Exception e) {
			}
		}
		return conditionList;
	}

	public static ArrayList<FilterCondition> parseJson(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() == 0)
			return null;
		ArrayList<FilterCondition> conditionList = new ArrayList<FilterCondition>();
		// A JSONException ends the loop, and the groups built so far are returned.
		try {
			JSONObject jsonItem;
			JSONArray conditionArray;
			for (int i = 0, l = jsonArray.length(); i < l; i++) {
				jsonItem = jsonArray.getJSONObject(i);
				if (jsonItem != null && jsonItem.length() != 0 ) {
					FilterCondition condition = new FilterCondition();
					if (jsonItem.has("display"))
						condition.name = jsonItem.getString("display");
					if (jsonItem.has("pn"))
						condition.paramName = jsonItem.getString("pn");
					if (jsonItem.has("list")) {
						conditionArray = jsonItem.getJSONArray("list");
						if (conditionArray != null && conditionArray.length() > 0) {
							condition.conditionItems = new ArrayList<WebVideoCondition>();
							WebVideoCondition conditionItem;
							JSONObject json;
							for (int j = 0, k = conditionArray.length(); j < k; j++) {
								json = conditionArray.getJSONObject(j);
								if (json != null && json.length() != 0) {
									conditionItem = new WebVideoCondition(json);
									// conditionIndex is the group's 1-based position in the outer
									// array, counting skipped empty entries. id is the option's
									// position among the options kept so far, so the third kept
									// option of the second group gets conditionIndex 2 and id 2.
									conditionItem.conditionIndex = i + 1;
									conditionItem.paramName = condition.paramName;
									conditionItem.id = condition.conditionItems.size();
									condition.conditionItems.add(conditionItem);
								}
							}
						}
					}
					conditionList.add(condition);
				}
			}
		} catch (JSONException e) {
		}
		return conditionList;
	}
}
