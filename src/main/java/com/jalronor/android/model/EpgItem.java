/*
 * Represents one programme guide entry, a title with a start time, built directly or from JSON. It
 * also parses a JSON array reply into a list of entries.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpgItem {
	public Date startTime;
	public String title;
	
	public EpgItem(String title, Date startTime) {
		this.title = title;
		this.startTime = startTime;
	}
	
	/**
	 * Reads "name" and a "time" string in yyyy-MM-dd HH:mm form. Any failure is swallowed and
	 * leaves startTime null, which parseEpgItems uses to drop the entry.
	 */
	public EpgItem(JSONObject json) {
		try {
			title = json.getString("name");
			String strTime = json.getString("time");
			startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(strTime);
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public String toString() {
		return new SimpleDateFormat("HH:mm").format(startTime) + " " + title;
	}
	
	public static ArrayList<EpgItem> parseEpgItems(String data) {
		ArrayList<EpgItem> result = new ArrayList<EpgItem>();
		Object obj = Utility.parseJSONObject(data);
		// A reply that is not a JSON array yields an empty list. An error partway through keeps
		// the entries read before it.
		if(obj != null && obj instanceof JSONArray) {		
			try {
				JSONArray array = (JSONArray)obj;
				int length = array.length();
				for(int i = 0; i < length; i++) {
					EpgItem item = new EpgItem(array.getJSONObject(i));
					if(item.startTime != null) {
						result.add(item);
					}
				}
			} catch(Exception e) {
				
			} 
		}
		
		return result;
	}
}
