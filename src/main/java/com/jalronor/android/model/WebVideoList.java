/*
 * Parses a page of videos with an optional total count. Videos may come nested under
 * "video_list"."videos" or from a top-level "videos" array, and the top-level array wins when both
 * exist. Parse errors are swallowed, and the partly filled result is returned.
 */
package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WebVideoList {
    public int totalCount;
    public boolean outofDate;
    public String timeLabel;
    public ArrayList<WebVideo> videos;
    
    public static WebVideoList parseJson(JSONObject json)
    {
    	if (json == null) {
    		return null;
    	}
    	
		WebVideoList result = new WebVideoList();
		try
		{
			if (json.has("total"))
			{
				result.totalCount = Utility.parseInt(json.get("total"));
			}
			
			if (json.has("video_list"))
			{
				JSONObject videoListJson = json.getJSONObject("video_list");
				if (videoListJson != null && videoListJson.has("videos")) {
					result.videos = WebVideo.parseArray(videoListJson.getJSONArray("videos"), 0);
				}
			}
			
			// Read after the nested form, so a top-level "videos" array overwrites it.
			if (json.has("videos")) {
				result.videos =  WebVideo.parseArray(json.getJSONArray("videos"), 0);
			}
			
		}catch(JSONException e)
		{
		}
		
		return result;
    }
}
