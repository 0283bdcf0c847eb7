/*
 * Holds one filter condition read from a JSON object with display, pk and pn keys, and turns lists
 * of conditions into URL query fragments or display labels. Each condition becomes
 * "&name=encodedValue", and these are appended in list order so the result can be added to an
 * existing URL. getQueryValueString joins display names instead. conditionIndex drives
 * sortWebVideoCondition, and the nested provider interface hands out condition lists by an int
 * type.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebVideoCondition {
	
	public final static String CONDITION_QIUXIN = "qiu_xing";
	public final static String CONDITION_SHAIXUAN = "shai_xuan";
	public final static String CONDITION_SOUSOU = "sou_suo";
	
	public String name;
	public String paramName;
	public String paramValue;
	public int id;
	public boolean isInit;
	public int conditionIndex; 

	/**
	 * A null or empty list gives "". A condition with paramName "type" contributes "&type="
	 * followed by Utility.encode of its value; each piece starts with "&".
	 */
	public static String getQueryString(List<WebVideoCondition> conditions) {
		String queryString = "";
		if (conditions != null && conditions.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (WebVideoCondition condition : conditions) {
				sb.append(String.format("&%s=%s", condition.paramName, Utility.encode(condition.paramValue)));
			}
			queryString = sb.toString();
		}
		return queryString;
	}
	
	public static String getQueryString(WebVideoCondition condition) {
		if (condition == null)
			return "";
		return String.format("&%s=%s", condition.paramName, Utility.encode(condition.paramValue));
	}
	
	/**
	 * Skips null entries, entries flagged isInit and entries with an empty value. Each kept name
	 * is followed by two spaces, so names A and B give "A  B  ", with a trailing separator.
	 */
	public static String getQueryValueString(List<WebVideoCondition> conditions) {
		String queryString = "";
		if (conditions != null && conditions.size() != 0) {
			StringBuilder sb = new StringBuilder();
			for (WebVideoCondition condition : conditions) {
				if(condition != null && !condition.isInit && !Utility.stringIsEmpty(condition.paramValue))
				sb.append(condition.name+"  ");
			}
			queryString = sb.toString();
		}
		return queryString;
	}
	

	public WebVideoCondition() {
		
	}
	
	/**
	 * 
	 * @param value 
	 * { 
	 * "display": "亲子", #显示的分类名 
	 * "pk": "亲子", #参数 值 
	 * "pn": "类型", #参数名称
	 * }
	 */
	public WebVideoCondition(JSONObject value) {
		// A missing key leaves its field null. A JSONException keeps the fields already read and
		// drops the rest.
		if (value == null|| value.length() < 0)
			return;
			try {
				if(value.has("display"))
					this.name = value.getString("display");
				if(value.has("pk"))
					this.paramValue = value.getString("pk");
				if(value.has("pn"))
					this.paramName = value.getString("pn");
			} catch (JSONException e) {
			}
	}
	
	/**
	 * Sorts the list in place by conditionIndex. Indexes 3,1,2 become 1,2,3 when ascending and
	 * 3,2,1 when not. Equal indexes compare as 0, and Collections.sort is stable, so ties keep
	 * their order. Comparing instead of subtracting avoids int overflow.
	 */
	public static void sortWebVideoCondition(ArrayList<WebVideoCondition> datalist, final boolean ascending) {

		Collections.sort(datalist, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				WebVideoCondition lhsCondition = (WebVideoCondition)lhs;
				WebVideoCondition rhsCondition = (WebVideoCondition)rhs;
				if (ascending) {
					return (lhsCondition.conditionIndex > rhsCondition.conditionIndex)?1:((lhsCondition.conditionIndex < rhsCondition.conditionIndex)?-1:0);
				} else {
					return (lhsCondition.conditionIndex > rhsCondition.conditionIndex)?-1:((lhsCondition.conditionIndex < rhsCondition.conditionIndex)?1:0);
				}
			}
		});
		
	}
	
	public static interface WebVideoConditionProvider {
		public List<WebVideoCondition> getConditions(int type);
	}

}
