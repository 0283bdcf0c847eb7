/*
 * Converts a response string into plain Java values built from org.json results. parseJSONObject
 * cuts the text from the first opening bracket to the last closing one and tokenizes that span.
 * parse then turns a resulting JSONArray into an ArrayList via parseArray, which recurses into
 * nested arrays and passes objects to parseObject.
 */
package com.belnovio.android.net.util;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {
	public static Object parseJSONObject(String jsonString) {
		String jsonContent = null;
                
		// Null or empty input returns null; otherwise the whole input is first logged at debug
		// level.
		if (jsonString != null && jsonString.length() > 0)
		{
			Utility.LogD("Debug", "jsonString="+jsonString);
			try {
				int firstPosition = 0;
				if (jsonString.indexOf("{") < 0)
					firstPosition = jsonString.indexOf("[");
				else if (jsonString.indexOf("[") < 0)
					firstPosition = jsonString.indexOf("{");
				else
					firstPosition = Math.min(jsonString.indexOf("{"), jsonString.indexOf("["));
				
				int lastPosition = 0;
				if (jsonString.lastIndexOf("}") < 0)
					lastPosition = jsonString.lastIndexOf("]");
				else if (jsonString.lastIndexOf("]") < 0)
					lastPosition = jsonString.lastIndexOf("}");
				else
					lastPosition = Math.max(jsonString.lastIndexOf("}"), jsonString.lastIndexOf("]"));
				
				
				// For example, abc{"a":1}xyz gives first 3 and last 9, so {"a":1} is parsed. The
				// raw text also comes back when only opening or only closing brackets exist. A
				// closing bracket placed before the opening one makes substring or tokenizing
				// throw, which yields null.
				if (firstPosition != -1 && lastPosition != -1)
				{
					jsonContent = jsonString.substring(firstPosition, lastPosition + 1);
					return (new JSONTokener(jsonContent)).nextValue();
				}
				// No brackets found: hand back the raw text unchanged
				return jsonString;
			} catch (Throwable e) {
				jsonString = null;
			}
		}
		jsonContent = null;
		return null;
	}
	
	public static Object parse(String jsonString) {
		Object jsonData = JsonParser.parseJSONObject(jsonString);
		if (jsonData == null) return null;
		// Raw unbracketed text returned by parseJSONObject passes through as a String.
		if (jsonData instanceof JSONArray) {
			jsonData = parseArray((JSONArray) jsonData);
		} else if (jsonData instanceof JSONObject)
			jsonData = parseObject((JSONObject) jsonData);
		return jsonData;
	}
	public static ArrayList<Object> parseArray(JSONArray obj) {
		ArrayList<Object> data = new ArrayList<Object>();
		if (obj == null || obj.length() == 0)return data;
		Object jsonValue;
		for (int i=0; i<obj.length(); i++){			
			try {
				jsonValue = obj.get(i);
			} catch (JSONException e) {
				jsonValue = null;
				e.printStackTrace();
			}
			// Elements that cannot be read, scalar elements and conversions that give null are all
			// left out, so [[1],5] becomes a list holding one empty list.
			if(jsonValue == null) continue;
			
			Object temp = null;
			if (jsonValue instanceof JSONArray) {
				temp = parseArray((JSONArray)jsonValue);
			} else if (jsonValue instanceof JSONObject) {
				temp = parseObject((JSONObject)jsonValue);
			}
			if(temp != null){
				data.add(temp);
			}
		}
		return data;
	}
	
	public static Object parseObject(JSONObject obj) {
		if (obj == null || obj.length() == 0) return null;
		
		return null;
	}
}
