/*
 * Pulls a numeric video id out of a fetched page, then asks a JSON info endpoint which definitions
 * exist and maps each available one to an m3u8 playlist URL. parse fetches the page, stores the id
 * in a VideoRequest and hands it to fillDefinitions, which writes into the map that parse returns.
 * The constructor gives the fetcher a desktop browser user agent, which fetchUrl later sends. An
 * empty map is never returned: finding no usable definition raises a ParserException.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Video17173Parser extends WebPageParser {

	public Video17173Parser() {
		super();
		this.getFetcher().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}

	@Override
	public final boolean canParse(Uri uri) {
		
		// The host is matched by substring, so any host containing that domain is accepted.
		String host = uri.getHost().toLowerCase();
		return host.indexOf("17173.tv.sohu.com") >= 0;
	
	}
	/**
	 * The playlist URL depends only on the id and the raw def number, e.g. id 123 with def 2 gives
	 * .../api/123-2.m3u8.
	 */
	private static String buildM3u8Url(String videoId, int definition) {
		return String.format("http://v.17173.com/api/%s-%d.m3u8", videoId, definition);
	}
	/**
	 * Adds one entry per recognised definition to videoInfos, keyed by a VideoDefinition constant;
	 * request.videoId must already be set, since it forms both the info URL and the playlist URLs.
	 */
	private void fillDefinitions(VideoRequest request, HashMap videoInfos) {
		String definitionUrl = "http://v.17173.com/api/video/vInfo/id/" + request.videoId;
		String definitionJson = this.getFetcher().fetchUrl(definitionUrl);
		try {
			JSONObject definitionObj = new JSONObject(definitionJson);
			// optInt gives 0 when success is missing, so an absent flag fails the same way as any
			// value other than 1.
			if(definitionObj.optInt("success") != 1)
				throw new ParserException(10, definitionUrl);

			JSONObject data = definitionObj.optJSONObject("data");
			if(data != null) {
				JSONArray splitInfos = data.optJSONArray("splitInfo");
				
				if(splitInfos != null && splitInfos.length() > 0) {
					for(int i=0;i<splitInfos.length();i++) {
						JSONObject splitInfo = splitInfos.getJSONObject(i);

						if(splitInfo == null)
							continue;
						// A def of 0, which is also what a missing def gives, is skipped; only 1,
						// 2 and 4 map to SD, HD and HD2, and other values are ignored.
						int def = splitInfo.optInt("def");
						
						if(def != 0) {
						
							JSONArray info = splitInfo.optJSONArray("info");
							if(info != null && info.length() != 0) {
								JSONArray videoUrls = info.getJSONObject(0).optJSONArray("url");
								
								// The split URL itself is not used: a non-empty first URL only
								// shows that the definition exists, and the playlist URL is built
								// from the id.
								if(videoUrls != null && videoUrls.length() != 0 && !Utility.stringIsEmpty(videoUrls.getString(0))) {
									// If two entries share a def, the later put replaces the
									// earlier one with an identical URL.
									if(def == 1) {
										videoInfos.put(VideoDefinition.VideoDefinition_SD, buildM3u8Url(request.videoId, def));
									} else if(def == 2) {
										videoInfos.put(VideoDefinition.VideoDefinition_HD, buildM3u8Url(request.videoId, def));
									} else if(def == 4) {
										videoInfos.put(VideoDefinition.VideoDefinition_HD2, buildM3u8Url(request.videoId, def));
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is reported with the info URL as the message.
			throw new ParserException(10, definitionUrl);
		} catch (Exception e) {
			throw new ParserException(10, e.getMessage());
		}
		// Reached also when the JSON was valid but no def 1, 2 or 4 had a usable URL.
		if(videoInfos.size() == 0) {
			throw new ParserException(10, definitionUrl);
		}
	}
	@Override
	public final HashMap parse(Uri uri) {
		HashMap videoInfos = new HashMap();
		// fetchUrl yields an empty string rather than null when no body comes back, so the regex
		// below always gets text.
		String page = this.getFetcher().fetchUrl(uri.toString());
		// The request carries only the id into fillDefinitions; the pattern below accepts forms
		// like videoId: '12345' or videoId:12345 and captures the digits only.
		VideoRequest request = new VideoRequest(this);

		// element 1 is the first capture group
		request.videoId = RegexUtil.match("videoId[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?", page)[1];

		// An empty id would produce unusable info and playlist URLs, so parsing stops here.
		if(Utility.stringIsEmpty(request.videoId))
			throw new ParserException(8, "can not find video id");
		
		this.fillDefinitions(request, videoInfos);
		
		return videoInfos;
	}

}
