/*
 * Turns a JSON array text into a list of app entries, each with a name, a bitmap and a URL.
 * parseJson makes one entry per array element and fills only the fields whose keys are present, so
 * a missing key leaves that field null. The image field holds whatever Utility.GetBitmapByUrl
 * returns for the "appimg" string, and that call runs once for each element that has the key.
 */
package com.jalronor.android.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialtopicData {	
	private String appName;
	private Bitmap appImg;
	private String appUrl;
	public String getAppname() {
		return appName;
	}
	public void setAppname(String appName) {
		this.appName = appName;
	}
	public Bitmap getAppimg() {
		return appImg;
	}
	public void setAppimg(Bitmap appImg) {
		this.appImg = appImg;
	}
	public String getAppurl() {
		return appUrl;
	}
	public void setAppurl(String appUrl) {
		this.appUrl = appUrl;
	}
	public static List<SpecialtopicData> parseJson(String json) {
		List<SpecialtopicData> result = new ArrayList<SpecialtopicData>();
		// Null or empty text gives an empty list, never null.
		if (TextUtils.isEmpty(json)) return result;
		try {
			JSONArray topics = new JSONArray(json);
			int count = topics.length();
			SpecialtopicData topic;
			JSONObject topic_json;
			for (int i = 0; i <count; i++) {
				topic = new SpecialtopicData();
				topic_json = topics.getJSONObject(i);
				if (topic_json == null) continue;
				if (topic_json.has("appname")) topic.setAppname(topic_json.getString("appname"));
				if (topic_json.has("appimg")) topic.setAppimg(Utility.GetBitmapByUrl(topic_json.getString("appimg")));
				if (topic_json.has("appurl")) topic.setAppurl(topic_json.getString("appurl"));											
				result.add(topic);
			}
		} catch (JSONException e) {

		}
		// If an element fails to parse, the list still holds the entries added before it.
		return result;
	}
}
