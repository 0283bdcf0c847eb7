package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class VrsVideoInfo  {
	 public String albumId;
	 public String tvId;
	 public String episodeNumber;
	 public int cid;
	 public String defaultVideoId;
	 public List items;
	 public VrsVideoInfo() {
		 albumId = "";
		 tvId = "";
		 episodeNumber = "";
		 cid = 0;
		 defaultVideoId = "";
		 items = new ArrayList();
	 }
	static public final HashMap<String, String> definitionMap = new HashMap<String, String>();
	static {
		definitionMap.put("1",VideoDefinition.VideoDefinition_SD);		
		definitionMap.put("2",VideoDefinition.VideoDefinition_HD);		
		definitionMap.put("4",VideoDefinition.VideoDefinition_HD2);		
		definitionMap.put("5",VideoDefinition.VideoDefinition_1080P);		
	}	
	static public boolean isValidDefinition(String s) {
		return (s.equals("1") || s.equals("2") || s.equals("4") || s.equals("5"));
	}	
	
	
	static public VrsVideoInfo parseFromHtml(String html) {
		String source = html;
		String albumId;
		String tvId;
		String categoryId;
		String defaultVideoId;
		int index = html.indexOf("Q.PageInfo.playPageInfo");
		if(index > 0) {
			source = html.substring(index + "Q.PageInfo.playPageInfo".length());
			index = source.indexOf("</script>");
			if(index > 0) {
				source = source.substring(0, index);
			}
		}
		albumId = RegexUtil.match("albumId\"?:[\\s]*?\"?([0-9]+)",source)[1];
		tvId = RegexUtil.match("tvId\"?:[\\s]*?\"?([0-9]+)",source)[1];
		categoryId = RegexUtil.match("cid\"?:[\\s]*?\"?([0-9]+)",source)[1];
		defaultVideoId = RegexUtil.match("videoId\"?:([^,]+)",source)[1].replaceAll("\"", "").trim();
		if(Utility.stringIsEmpty(categoryId)) {
			categoryId = RegexUtil.match("categoryId\"?:[\\s]*?\"?([0-9]+)",source)[1];
		}
		if(Utility.stringIsEmpty(albumId)) {
			albumId = RegexUtil.match("data-player-albumid=\"([0-9]+)\"",html)[1];
		}
		if(Utility.stringIsEmpty(tvId)) {
			tvId = RegexUtil.match("data-player-tvid=\"([0-9]+)\"",html)[1];
		}
		if(Utility.stringIsEmpty(categoryId)) {
			categoryId = RegexUtil.match("data-errorqiyu-cid=\"([0-9]+)\"",html)[1];
		}
		if(Utility.stringIsEmpty(defaultVideoId)) {
			defaultVideoId = RegexUtil.match("data-player-videoid=\"([^\"]+)\"",html)[1];
		}
		VrsVideoInfo videoInfo = new VrsVideoInfo();
		if(!Utility.stringIsEmpty(albumId)) {
			videoInfo.tvId = tvId;
			videoInfo.albumId = albumId;
			videoInfo.cid = Utility.parseInt(categoryId.trim());
			videoInfo.episodeNumber = RegexUtil.match("episodeNumber\"[\\s]*content=\"([0-9]+)\"",html)[1];
			videoInfo.defaultVideoId = defaultVideoId;
		}
		return videoInfo;
	}
	static public VrsVideoInfo loadFromCache(String url) {
		RemoteCacheParser cache = new RemoteCacheParser();
		String key = cacheKey(url);
		String json = cache.getCache(key, url);
		VrsVideoInfo info = new VrsVideoInfo();
		if(!Utility.stringIsEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				info.albumId = obj.optString("vrsAlbumId");
				info.tvId = obj.optString("vrsTvId");
				info.defaultVideoId = obj.optString("defaultVideoId");
				info.episodeNumber = obj.optString("epiNum");
				info.cid = Utility.parseInt(obj.optString("cid").trim());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	static private String cacheKey(String url){
		return "vrsqiyiparser_" + MD5Util.getMD5String(url) + "_info";
	}
	public final void saveToCache(String url) {
		String json = toString();
		if(!Utility.stringIsEmpty(json)) {
			RemoteCacheParser cache = new RemoteCacheParser();
			String key = cacheKey(url);
			cache.putCache(key, json, 72*60*60, url);
		}
	}
	
	
	@Override
	public final String toString(){
		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("vrsAlbumId", albumId);
			obj.putOpt("vrsTvId", tvId);
			obj.putOpt("defaultVideoId", defaultVideoId);
			obj.putOpt("epiNum", episodeNumber);
			obj.putOpt("cid", cid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
