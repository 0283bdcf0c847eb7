/*
 * Resolves a hunantv.com page into a map from VideoDefinition to stream URL, and only Beta builds
 * may do so. parse fetches the page with retries, cuts out the window.VIDEOINFO object up to its
 * first closing brace, and reads its fields into a HunanTvVideoInfo. It always tries the pad API
 * first, then tries the vod.do request built from page values and then the mobile getSource API,
 * each only while the map is still empty. A pad API result is cached unless it holds an IP-address
 * URL, and when all sources yield nothing the cache is read; if that is empty too, the last
 * recorded ParserException is rethrown.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HunanTvParser extends BaseParser {
	
	public HunanTvParser() {
		// Sets a desktop browser User-Agent on the client from getHttpClient(), which every fetch
		// in this parser goes through.
		getHttpClient().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	// 从 startNum 开始计数，最多尝试到第 3 次
	private String fetchWithRetry(String targetUrl, int startNum){
		// With startNum 1 this makes at most three attempts (1, 2, 3); with startNum 3 it makes
		// one, and above 3 it makes none and throws at once. Only ParserException is swallowed
		// between attempts; any other exception propagates.
		for(int fetchNum = startNum;fetchNum <= 3; fetchNum++){
			try {
				return getHttpClient().fetch(targetUrl);
			} catch (ParserException e) {
				continue;
			}
		}
		throw new ParserException(8,"Retry number Max");
	}
	
	@Override
	public boolean canParse(Uri uri) {
		String host = uri.getHost().toLowerCase();
		if(host.indexOf("hunantv.com") >= 0)
			return true;
		return false;
	}
		
	private static String extractField(String fieldReg, String content){
		// Matches an optionally quoted key, a colon with at most one whitespace char on each side,
		// and an optionally quoted value up to the next quote or comma. For fieldReg "vid" and
		// content `vid: "12345",` group 1 is 12345. The pattern is unanchored, so the first
		// occurrence wins, even one inside a longer key ending in fieldReg.
		Pattern fieldPatter = Pattern.compile(String.format("['\"]?%s[\"']?[\\s]?:[\\s]?[\"']?([^\"',]+)[\"']?", fieldReg));
		Matcher fieldMatcher = fieldPatter.matcher(content);

		// Returns null when the key is absent, and the callers treat that like an empty value.
		if(fieldMatcher != null && fieldMatcher.find() && fieldMatcher.groupCount() > 0){
			return fieldMatcher.group(1);
		}
		return null;
	}
	
	/**
	 * Asks the iPad API for the sources of videoId, then for each source it fetches that source's
	 * url and reads status and info from the reply. Definitions 1, 2 and 3 map to SD, HD and HD2,
	 * and any other value is skipped. If data or videoSources is missing, the map is left
	 * unchanged. Entries stored before a later failure stay in the map.
	 */
	private void parsePadApi(HunanTvVideoInfo videoInfo, HashMap videoUrlMap){
		// api接口
		String padApiUrl = "http://pad.api.hunantv.com/video/getById?appVersion=4.1&device=iPad&osType=ios&osVersion=8.1.3&ticket=&videoId=" + videoInfo.videoId;
		// This fetch is outside the try, so its ParserException reaches the caller unchanged.
		String videoSourceStr = getHttpClient().fetch(padApiUrl);
		
		try {
			JSONObject videoSourceJson = new JSONObject(videoSourceStr);
			// optInt gives 0 when err_code is absent, so a reply without it also throws.
			int code = videoSourceJson.optInt("err_code");
			if(code != 200){
				// 无数据或数据异常
				throw new ParserException(10, "err_code " + code);
			}
			JSONObject dataJson = videoSourceJson.optJSONObject("data");
			if(dataJson == null)
				return;
			JSONArray sourcesJson = dataJson.optJSONArray("videoSources");
			if(sourcesJson == null || sourcesJson.length() <= 0)
				return;
			
			for(int i = 0; i < sourcesJson.length(); i++){
				// A non-object entry makes getJSONObject throw, which ends the whole loop with
				// code 9.
				JSONObject sourceJson = sourcesJson.getJSONObject(i);
				if(sourceJson == null)
					continue;
				int definition = sourceJson.optInt("definition");
				String url = sourceJson.optString("url");
				
				if(Utility.stringIsEmpty(url))
					continue;
				String response = getHttpClient().fetch(url);
				if(Utility.stringIsEmpty(response))
					throw new ParserException(10, url + " result empty");
				
				// 返回值中包含 status 和 info 字段
				String status = extractField("status", response);
				// equalsIgnoreCase, so "OK" and "ok" both pass.
				if(Utility.stringIsEmpty(status) || !status.equalsIgnoreCase("ok"))
					throw new ParserException(10, url);
				
				String info = extractField("info", response);
				if(Utility.stringIsEmpty(info))
					throw new ParserException(10, url);
				
				// Example: two sources with definition 2 both write HD, and the later one
				// overwrites the earlier.
				if(definition == 1)
					videoUrlMap.put(VideoDefinition.VideoDefinition_SD, info);
				else if(definition == 2)
					videoUrlMap.put(VideoDefinition.VideoDefinition_HD, info);
				else if(definition == 3)
					videoUrlMap.put(VideoDefinition.VideoDefinition_HD2, info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		}catch (Exception e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		}
	}
	
	/**
	 * Calls the Android mobile getSource API, then for each source with a url it fetches that url,
	 * parses the reply as JSON and stores its info under SD, HD or HD2 for definition "1", "2" or
	 * "3". Unlike parsePadApi, it checks no status, and it silently skips entries whose url, reply
	 * or info is empty.
	 */
	private void parseApiSources(HunanTvVideoInfo videoInfo, HashMap videoUrlMap){
		String apiSource = "";
		Random mRrandom = new Random(System.nanoTime());
		// Builds "i" plus 15 characters, each drawn on its own from the 16-character set, for 16
		// characters in all; the generator is seeded from nanoTime, so each call differs.
		String md5 = "i" + String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ),
				"1234567890abcdef".charAt( mRrandom.nextInt( "1234567890abcdef".length() ) ));
		
		// md5 is joined into the format string before formatting; the character set has no %, so
		// it cannot be read as a format specifier.
		String apiUrl = String.format("http://mobile.api.hunantv.com/v2/video/getSource?userId=&osVersion=4.4.4&device=MI+PAD&appVersion=4.4.2&videoId=%s&ticket=&channel=mgtv&mac="+md5+"&osType=android", 
				videoInfo.videoId);
		
		apiSource = getHttpClient().fetch(apiUrl);
		if (Utility.stringIsEmpty(apiSource)) {
			throw new ParserException(8, "apiSource is empty");
		}
		
		try {
			JSONObject mObj = new JSONObject(apiSource);
			
			JSONObject data = mObj.optJSONObject("data");
			if(data == null){
				throw new ParserException(10, "data is null");
			}
			JSONArray videoUrlList = data.optJSONArray("videoSources");
			if (videoUrlList == null) {
				throw new ParserException(10, "videoUrlList is null");
			}
			// A fetch failure inside the loop propagates unwrapped, since only JSONException is
			// caught, and entries already stored stay in the map.
			for (int i = 0; i < videoUrlList.length(); i++) {
				JSONObject item = videoUrlList.optJSONObject(i);
				if (item != null) {
					String info =  item.optString("url");
					String type =  item.optString("definition");
					if (!Utility.stringIsEmpty(info)) {
						info = getHttpClient().fetch(info);
						if (!Utility.stringIsEmpty(info)) {
							JSONObject jsonObject = new JSONObject(info);
							String url = jsonObject.optString("info");
							if (!Utility.stringIsEmpty(url)) {
								// optString returns "" for a missing definition, so such an entry
								// is never stored.
								if(type.equals("1")){
									videoUrlMap.put(VideoDefinition.VideoDefinition_SD, url);
								}else if(type.equals("2")){
									videoUrlMap.put(VideoDefinition.VideoDefinition_HD, url);
								}else if(type.equals("3")){
									videoUrlMap.put(VideoDefinition.VideoDefinition_HD2, url);
								}
								
							}
						}
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, "json parser fail");
		}
	}
	
	// 结果中没有 IP 地址形式的链接时才写入缓存
	private static void cacheIpResult(Uri uri, HashMap result){
		if(result != null && result.size() != 0){
			ParseCache parseCache = new ParseCache();
			boolean hasIp = false;
			Pattern ipPattern = Pattern.compile("http://([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)");
			Iterator iter = result.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				// Every value is cast to String; all values put by this parser are Strings.
				String key = (String)entry.getValue();
				if(ipPattern.matcher(key).find()){
					hasIp = true;
					break;
				}
			}
			if(!hasIp){
				// Keyed by the page URL string, with lifetime argument 1800.
				parseCache.save(uri.toString(), result, 1800);
			}
		}
	}
	
	// 缓存结果中含 IP 地址形式的链接时视为无效
	private static HashMap loadCachedUrls(Uri uri){
		
		HashMap videoUrls = new HashMap();
		ParseCache parseCache = new ParseCache();
		videoUrls = parseCache.load(uri);
		
		// Never returns null: a missing, empty or IP-bearing cached map comes back as a new empty
		// map.
		if(videoUrls != null && videoUrls.size() != 0){
			boolean hasIp = false;
			Pattern ipPattern = Pattern.compile("http://([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)");
			Iterator iter = videoUrls.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String)entry.getValue();
				if(ipPattern.matcher(key).find()){
					hasIp = true;
					break;
				}
			}
			if(!hasIp){
				return videoUrls;
			}else{
				return new HashMap();
			}
		}else{
			return new HashMap();
		}
	}
	
	@Override
	public HashMap parse(Uri uri) {
		// Any build other than Beta throws code 17 before any network access.
		if (BaseSetting.getBuildType() != BuildType.Beta)
			throw new ParserException(17, "deny");
		
		HashMap videoUrlMap = new HashMap();
		String response = fetchWithRetry(uri.toString(), 1);
		
		HunanTvVideoInfo videoInfo = null;
		ParserException pe = null;
		
		// 页面中的 window.VIDEOINFO 对象包含 vid、code、file、limit_rate 等字段
		int index = response.indexOf("window.VIDEOINFO");
		// Requires index > 0, so a page with no marker (-1) skips every source and goes straight
		// to the cache lookup below.
		if(index > 0){
			try {
				// Runs once; the break below leaves it when no "}" follows the marker, skipping
				// all three sources.
				do{
					String videoArea = response.substring(index);
					if(Utility.stringIsEmpty(videoArea)){
						throw new ParserException(8, "videoArea is empty");
					}
					// The index is now relative to videoArea, so the object is cut at its first
					// "}". Example: `window.VIDEOINFO = {vid: 7, code: 'c1'}` keeps the text up to
					// 'c1'.
					index = videoArea.indexOf("}");
					if(index > 0){
						videoArea = videoArea.substring(0, index);
						String pageUrl = uri.toString();
						videoInfo = parseVideoInfo(videoArea, pageUrl);
					}else
						break;
					
					// The vod.do request needs limitRate, code and file; videoId is not checked. A
					// throw here reaches the outer catch and skips every source.
					if(videoInfo == null || Utility.stringIsEmpty(videoInfo.limitRate) 
							|| Utility.stringIsEmpty(videoInfo.code) 
							|| Utility.stringIsEmpty(videoInfo.file))
						throw new ParserException(8, "video info content error");
					
					// A pad API failure is only recorded in pe, so the fallbacks still run; the
					// cache is written only here, so only pad API results get cached.
					try {
						parsePadApi(videoInfo, videoUrlMap);
						cacheIpResult(uri, videoUrlMap);
					} catch (ParserException e) {
						pe = e;
					}
					
					try {
						if (videoUrlMap.size() == 0) {
							// Raises the rate by 20% and truncates: "500" gives 600 and "333"
							// gives 399 (399.6 cut down).
							int limitRate = (int)(Utility.parseInt(videoInfo.limitRate) * 1.2);
							
							String video_url = RegexUtil.matchGroups("fhv\\s*=\\s*video_url\\+'([^']+)", response)[1];
							
							// Falls back to a fixed query suffix when the page has no fhv
							// assignment.
							if(Utility.stringIsEmpty(video_url))
								video_url = "&fmt=2&pno=1";
							
							String domain = "pcvcr.cdn.imgo.tv";
							// The domain comes from a d = '...' assignment after the
							// playbox-watch-box marker; otherwise the default CDN host is kept.
							index = response.indexOf("playbox-watch-box");
							if (!Utility.stringIsEmpty(response) && index > 0) {
								domain = RegexUtil.matchGroups("d\\s*=\\s*'([^']+)", response.substring(index))[1];
								if(Utility.stringIsEmpty(domain))
									domain = "pcvcr.cdn.imgo.tv";
							}
							
							String ncrsUrl = "http://" + domain + "/ncrs/vod.do?fid={code}&limitrate={limitRate}&file={file}{video_url}&callback=".replace("{code}", videoInfo.code)
									.replace("{video_url}", video_url).replace("{file}", videoInfo.file).replace("{limitRate}", String.valueOf(limitRate));
							
							String ncrsConfig =  getHttpClient().fetch(ncrsUrl);
							if(Utility.stringIsEmpty(ncrsConfig))
								throw new ParserException(10, ncrsUrl + " result empty");
							
							String status = extractField("status", ncrsConfig);
							if(Utility.stringIsEmpty(status) || !status.equalsIgnoreCase("ok"))
								throw new ParserException(10, ncrsUrl);
							
							String info = extractField("info", ncrsConfig);
							if(Utility.stringIsEmpty(info))
								throw new ParserException(10, ncrsUrl);
								
							// The info URL goes to resolveUrl with browser-like headers and the
							// page URL as Referer, and the result becomes the only entry, under
							// SD.
							HashMap header = new HashMap();
							header.put("X-Requested-With", "ShockwaveFlash/15.0.0.239");
							header.put("Referer", videoInfo.url);
							header.put("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
							String url = resolveUrl(info, header);
							videoUrlMap.put(VideoDefinition.VideoDefinition_SD, url);
						}
					} catch (ParserException e) {
						pe = e;
					}
					
					// parseApiSources runs outside the inner try blocks, so its failure reaches
					// the outer catch and replaces pe.
					if(videoUrlMap.size() == 0){
						parseApiSources(videoInfo, videoUrlMap);
					}
					
				}while(false);
			} catch (ParserException e) {
				pe = e;
				pe.printStackTrace();
			}
		}
			
		// Also reached when the page had no VIDEOINFO. The last failure recorded in pe is
		// rethrown, and code 6 is used only when nothing failed.
		if(videoUrlMap.size() == 0){
			videoUrlMap = loadCachedUrls(uri);
			
			if(videoUrlMap == null || videoUrlMap.size() <= 0){
				if(pe != null)
					throw pe;
				else
					throw new ParserException(6, "result is zero");
			}
		}
		
		return videoUrlMap;
	}

	/**
	 * Fills each field by running extractField over the cut-out VIDEOINFO text, so missing keys
	 * stay null. Returns null only for empty input, and url is set to the page URL, later used as
	 * Referer.
	 */
	private static HunanTvVideoInfo parseVideoInfo(String videoArea, String pageUrl){
		if(Utility.stringIsEmpty(videoArea))
			return null;
		
		HunanTvVideoInfo videoInfo = new HunanTvVideoInfo();
		videoInfo.type = extractField("type", videoArea);
		videoInfo.year = extractField("year", videoArea);
		videoInfo.site = extractField("site", videoArea);
		videoInfo.path = extractField("path", videoArea);
		videoInfo.videoId = extractField("vid", videoArea);
		videoInfo.categoryId = extractField("cid", videoArea);
		videoInfo.playerTid = extractField("player_tid", videoArea);
		videoInfo.playerCid = extractField("player_cid", videoArea);
		videoInfo.playerFid = extractField("player_fid", videoArea);
		videoInfo.definition = extractField("definition", videoArea);
		videoInfo.code = extractField("code", videoArea);
		videoInfo.file = extractField("file", videoArea);
		videoInfo.limitRate = extractField("limit_rate", videoArea);
		videoInfo.nextUrl = extractField("next_url", videoArea);
		videoInfo.url = pageUrl;
		
		return videoInfo;
	}

}
