/*
 * Resolves a utovr.com page to stream URLs: parse fetches the page and reads the numeric
 * _global_vid from it, then fetchVideos posts that id to a page-info endpoint and maps each
 * returned address by its Quality value into the result. A non-empty result also registers
 * decodeType 2 for the page through BaseVideoParser.putExtraInfo using the decodeParams field; an
 * empty result, or a page without a vid, raises code 8.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UtovrParser extends BaseVideoParser {
	/**
	 * Extra info handed to putExtraInfo; parse only sets its decodeType entry, and the map is kept
	 * across calls.
	 */
	protected HashMap decodeParams = new HashMap();
	
	@Override
	public boolean canParse(Uri uri)
	{
		return uri != null && !Utility.stringIsEmpty(uri.getHost()) && uri.getHost().toLowerCase().indexOf("utovr.com") >= 0;
	}
	
	/**
	 * Posts the vid with the page as Referer; the response path Data.video.Addresses must exist or
	 * nothing is added. Each address prefers M3U8 over MP4, and Quality 1, 2 and 3 map to SD, HD
	 * and HD2 with anything else as SD, so a later address with the same key replaces an earlier
	 * one. JSON errors are printed and keep whatever was already added.
	 */
	private void fetchVideos(UtovrInfo info, HashMap result) {
		// The vid is inserted unquoted; e.g. vid 123 gives param={"id":123}.
		String pam = "param={\"id\":"+info.vid+"}";
		getNetworkService();
		String json = HttpUtil.post("http://www.utovr.com/Ajax/GetVideoPageInfo", pam, (Header) new BasicHeader("Referer", info.referer));
		if (!Utility.stringIsEmpty(json)) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				JSONObject data = jsonObj.optJSONObject("Data");
				if (data == null)	return;
				
				JSONObject video = data.optJSONObject("video");
				if (video == null)	return;
				
				JSONArray items = video.optJSONArray("Addresses");
				if (items == null)	return;
				
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.optJSONObject(i);
					if (item == null)
						continue;
					
					String format = item.optString("Quality");
					String url = item.optString("M3U8");
					if (Utility.stringIsEmpty(url))
						url = item.optString("MP4");
					if (format.equals("1")) {
						result.put(VideoDefinition.VideoDefinition_SD, url);
					} else if (format.equals("2")) {
						result.put(VideoDefinition.VideoDefinition_HD, url);
					} else if (format.equals("3")) {
						result.put(VideoDefinition.VideoDefinition_HD2, url);
					} else {
						result.put(VideoDefinition.VideoDefinition_SD, url);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
	@Override
	public HashMap parse(Uri uri) {
		HashMap result = new HashMap();
		String pageUrl = uri.toString();
		UtovrInfo info = null;
		String content = "";
		try {
			info = new UtovrInfo(this);
			content = getNetworkService().request(pageUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
			if (!Utility.stringIsEmpty(content)) {
				// Element 1 is read as the captured digit run; e.g. _global_vid = parseInt('4567')
				// yields 4567.
				String[] infoStrs = RegexUtil.match("_global_vid[\\s]*=[\\s]*parseInt\\(['\"]?([\\d]+)['\"]?", content);
				String vid = infoStrs[1];
				if (!Utility.stringIsEmpty(vid)) {
					info.vid = vid;
					info.referer = pageUrl;
				}
			
			}
		} catch (ParserException e) {
			e.printStackTrace();
			info = null;
		}
		// A failed fetch sets info to null, so both a fetch failure and a page without a vid end
		// in code 8.
		if (info == null || Utility.stringIsEmpty(info.vid))
			throw new ParserException(8, "info is null");
		
		if (result.size() == 0){
			try {
				fetchVideos(info, result);
			} catch (ParserException e) {
				e.printStackTrace();
			} 
		}
		
		if (result.size() == 0)
			throw new ParserException(8, "result is zero");
		decodeParams.put("decodeType", "2");//使用软解
		BaseVideoParser.putExtraInfo(uri.toString(), decodeParams);
		return result;
	}

}
