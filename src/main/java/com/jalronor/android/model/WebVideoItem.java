/*
 * One episode's data, built either from a JSON object, from separate values, or field by field by
 * callers such as the play-history code in WebVideoInfo. Paid content is kept only when it is a
 * type-1 CibnPaidItem carrying some id, and the fluent setters return the same item for chaining.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.partner.CibnPaidItem;
import com.jalronor.android.partner.PaidItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebVideoItem {
    public int videoId;
    public int collectionId;
    public int episodeId;
    public int number;
    public String videoTitle;
    public String collectionTitle;
    public String title;
    public String desc;
    public String thumbnail;
    public PaidItem paidContent;
    
    public WebVideoItem()
    {
    	
    }
    
    public WebVideoItem(int videoId, int collectionId, int episodeId, int number, String videoTitle, String collectionTitle, String title, String desc, String thumbnail)
    {
    	this.videoId = videoId;
    	this.collectionId = collectionId;
    	this.episodeId = episodeId;
    	this.number = number;
    	this.videoTitle = videoTitle;
    	this.collectionTitle = collectionTitle;
    	this.title = title;
    	this.desc = desc;
    	this.thumbnail = thumbnail;
    }
    
    public WebVideoItem(JSONObject json)
    {
    	title = JsonUtil.getJsonString(json, "title");
    	desc = JsonUtil.getJsonString(json, "desc");
		// The description is blanked when it is empty, whitespace only, or just repeats the title,
		// so callers can test it for emptiness alone.
		if (Utility.stringIsEmpty(desc) || Utility.stringIsEmpty(desc.trim()) || desc.equals(title)) {
			desc = "";
		}
    	thumbnail = JsonUtil.getJsonString(json, "imgUrl");
    	episodeId = JsonUtil.getJsonInt(json, "eid", 0);
    	// The collection id is read from "parentId", else "collectionId", else "cid", and only the
    	// first key present is read; a missing or unreadable value gives 0.
    	if(json.has("parentId")){
    		collectionId = JsonUtil.getJsonInt(json, "parentId", 0);
    	}else if(json.has("collectionId")){
    		collectionId = JsonUtil.getJsonInt(json, "collectionId", 0);
    	}else{
    		collectionId = JsonUtil.getJsonInt(json, "cid", 0);
    	}
        videoId = JsonUtil.getJsonInt(json, "vid", 0);
    	number = JsonUtil.getJsonInt(json, "number", 0);
    	parsePaidContent(JsonUtil.getJsonObject(json, "paidContent"));
    }

    public WebVideoItem setVideoTitle(String videoTitle) {
    	this.videoTitle = videoTitle;
    	return this;
    }
    
    public WebVideoItem setCollectionTitle(String collectionTitle) {
    	this.collectionTitle = collectionTitle;
    	return this;
    }
    
	/**
	 * Returns null for a null or empty array. Entries with eid <= 0 are dropped. An exception
	 * stops the loop and returns the items collected so far.
	 */
	public static ArrayList<WebVideoItem> parseJson(JSONArray json) {
		if (json == null || json.length() == 0) {
            return null;
        }
        ArrayList<WebVideoItem> item = new ArrayList<WebVideoItem>();
        try {
        	int len = json.length();
        	for (int i = 0; i < len; i++) {
        		WebVideoItem obj = new WebVideoItem(json.getJSONObject(i));
        		if(obj.episodeId > 0){
	        		item.add(obj);
        		}
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
        return item;
	}
    
	/**
	 * Leaves paidContent untouched when the object is not type 1 or has no id, so a bad string
	 * never clears an existing value.
	 */
	private void parsePaidContent(JSONObject json) {
	    if (json != null && JsonUtil.getJsonInt(json, "type", 0) == 1) {
	        CibnPaidItem temp = new CibnPaidItem(json);
	        if (temp.hasAnyId()) {
	            paidContent = temp;
	        }
	    }
	}

	/**
	 * Parses the string with JsonUtil and applies the same type-1 rule as the JSON constructor.
	 */
	public void setPaidContentString(String str) {
	    parsePaidContent(JsonUtil.getJsonObject(str));
	}
}
