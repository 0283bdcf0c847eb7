/*
 * Turns a video page URI into a map from VideoDefinition to playable stream URL, plus side
 * metadata kept in extraParams. The public parseVideoInfo(Uri) normalises the URI and hands cloud
 * URIs to LetvCloudParser. For other URIs it builds a PlayTaskState through the private
 * parseVideoInfo(String), which resolves the canonical page, scrapes it and falls back to two
 * playJson requests. It then tries the mobile play API, the dispatch list, the playJson.json
 * endpoint and finally the parameters decoded by RemoteCacheParser, in that order, each only while
 * the map is still empty. Results from the network sources are cached for 3600, the mobile
 * videofile JSON for 1800, and ad info is added to extraParams at the end. md5Hex2 shares one
 * static digest, which is why it is synchronized.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ads.providers.LetvAdProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VideoParser extends VideoParserBase
{
	/**
	 * Per-instance cache used only for the videofile JSON, read by getCachedJson and written with
	 * a 1800 lifetime under the key from buildCacheKey.
	 */
	private RemoteCacheParser cacheStore = new RemoteCacheParser();  
	
	/**
	 * Metadata map for this parser instance, handed to VideoParserBase.putCache once before
	 * parsing and again after it is filled; later it also receives the "adinfo" entry.
	 */
	protected HashMap extraParams = new HashMap();
	
	/**
	 * Maps numeric stream keys to definitions, for example "350" to SD, "1000" to HD and "1300" to
	 * HD2.
	 */
	protected final static HashMap definitionUrls;
	static 
    {  
		definitionUrls = new HashMap();
		definitionUrls.put("350", VideoDefinition.VideoDefinition_SD);
		definitionUrls.put("1000", VideoDefinition.VideoDefinition_HD);
		definitionUrls.put("1300", VideoDefinition.VideoDefinition_HD2);
		definitionUrls.put("", VideoDefinition.VideoDefinition_720P);
		definitionUrls.put("", VideoDefinition.VideoDefinition_1080P);
    }  
	
	/**
	 * Joins the value and the timestamp with a comma and digests the result, so value "123" with
	 * tm "42" hashes the text "123,42".
	 */
	private static String buildSignedKey(String value, String tm) {
		return md5Hex2(new StringBuilder(String.valueOf(value)).append(",").append(tm).append("").toString());
		
	}
	

	/**
	 * One digest engine shared by the whole class; if getInstance fails, the RuntimeException
	 * aborts class initialisation and the class cannot be used.
	 */
	static final MessageDigest messageDigest;
    static {
        try {
            messageDigest = MessageDigest.getInstance("");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


	// Fallback: reads the dispatch list of the PC play API and resolves each entry through the proxy
	private void parseDispatchUrls(PlayTaskState taskState, HashMap linkList) {
		if (Utility.stringIsEmpty(taskState.videoId)) {
			throw new ParserException(8, "");
		}
		String playJsonUrl = String.format("http://player-pc.le.com/mms/out/video/playJson?id=%s&platid=1&splatid=101&format=1&tkey=%d&domain=www.le.com&dvtype=1000&devid=B03F0A9171D202A5F57EED94F03AF2C01E8E68B5&region=cn&source=1000&accessyx=1", 
				taskState.videoId, Long.valueOf(LetvUrlHelper.buildTimeSignature()));
		String retContent = getHttpHelper().fetchString(playJsonUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		// A response without the "dispatch" marker triggers exactly one more request before giving
		// up silently.
		if (TextUtils.isEmpty(retContent) || !retContent.contains("\"dispatch\":")) {
			playJsonUrl = playJsonUrl + "";
			retContent = getHttpHelper().fetchString(playJsonUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
		}
		if (TextUtils.isEmpty(retContent) || !retContent.contains("\"dispatch\":")) return;
		try {
			JSONObject res = new JSONObject(retContent).optJSONObject("");
			if (res == null) return;
			// A missing "playurl" or "dispatch" object makes this chain throw a
			// NullPointerException, which the Throwable handler below catches.
			JSONObject playUrls = res.optJSONObject("playurl").optJSONObject("dispatch");
			for (Iterator<String> it = playUrls.keys() ; it.hasNext() ; ) {
				String key = it.next();
				String body = playUrls.optJSONArray(key).optString(0);
				// The order of the two replacements matters: "splatid=101" contains "platid=1", so
				// replacing splatid first gives "splatid=302" and "platid=3". Reversed, the first
				// replacement would turn it into "splatid=301" and the splatid rule would then
				// miss it.
				body = body.replace("splatid=101", "splatid=302").replace("platid=1", "platid=3");
				if (key == null || Utility.stringIsEmpty(body)) continue;
				// Whatever resolveRedirect returns, including null, is stored for the definition
				// chosen below.
				String redirectUrl = resolveRedirect("http://proxy.ttzx.tv" + body);
                // "350" goes to SD, "800" and "1000" both go to HD and "1300" to HD2. When two
                // keys share a definition, the one iterated last overwrites the earlier one.
                if ("350".equals(key) || "".equals(key)) {
					linkList.put(VideoDefinition.VideoDefinition_SD, redirectUrl);
                } else if ("800".equals(key) || "1000".equals(key)) {
					linkList.put(VideoDefinition.VideoDefinition_HD, redirectUrl);
                } else if ("1300".equals(key)) {
					linkList.put(VideoDefinition.VideoDefinition_HD2, redirectUrl);
                } else if ("".equals(key)) {
					linkList.put(VideoDefinition.VideoDefinition_720P, redirectUrl);
                } else if ("".equals(key)||"".equals(key)) {
					linkList.put(VideoDefinition.VideoDefinition_1080P, redirectUrl);
                }
			}
		} catch (JSONException jext) {
			jext.printStackTrace();
		} catch (Throwable exio) {
			exio.printStackTrace();
		}
	}

	private static final String provider = "cloud.letv.com";
	
	/**
	 * Builds two signed request URLs from the same seconds timestamp: index 0 is the dynamic.php
	 * minfo request and index 1 the mobile play request, which parseVideoInfo(Uri) uses. A clock
	 * of 5000 ms gives timestamp "5", and both keys are computed over dataUrl and that same "5".
	 */
	private static String[] buildApiUrls(PlayTaskState playTaskState) {
		String[] playUrls = new String[2];
		final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

		playUrls[0] = String.format("http://dynamic.meizi.app.m.letv.com/android/dynamic.php?mmsid=%1$s&playid=%2$s&tss=%3$s&pcode=%4$s&version=%5$s&tm=%6$s&key=%7$s&vid=%8$s&ctl=videofile&mod=minfo&act=index", 
				new Object[] { playTaskState.dataUrl, Integer.valueOf(0), "", "", "3.0", timestamp, 
				buildSignedKey(playTaskState.dataUrl, timestamp), playTaskState.videoId });
		// Positions here feed the %n$s slots in order: title fills pid, adConfig fills cuid, and
		// adConfig joined with the current milliseconds fills vvid. The signed key fills devid,
		// and the last slot, ct, is overwritten below.
		Object playParams[] = { timestamp, Integer.valueOf(0), "", "", "6.2.1", playTaskState.playInfo, 
				playTaskState.title, playTaskState.videoId, (new StringBuilder(String.valueOf(playTaskState.adConfig))).append("_").append(
				System.currentTimeMillis()).toString(), buildSignedKey(playTaskState.dataUrl, 
				timestamp), "android_6210", playTaskState.adConfig, timestamp, "14", "", "" };
		String streamType = "";
		// "2,3,4" encodes to "2%2C3%2C4". Java always supports UTF-8, so the raw fallback exists
		// only to satisfy the checked exception.
		try {
			streamType = URLEncoder.encode("2,3,4", "utf-8");
		} catch (UnsupportedEncodingException e) {
			streamType = "2,3,4";
		}
		playParams[15] = streamType;
		playUrls[1] = String.format("http://api.mob.app.letv.com/play?tm=%1$s&playid=%2$s&tss=%3$s&pcode=%4$s&version=%5$s&cid=%6$s&pid=%7$s&vid=%8$s&vvid=%9$s&devid=%10$s&v=%11$s&res=json&cuid=%12$s&t=%13$s&vastTag=%14$s&n=1&did=%15$s&offline=0&ct=%16$s&region=CN&lang=chs", playParams);
		return playUrls;
	}
	
	/**
	 * Feeds the UTF-8 bytes to the shared digest and hex-encodes the output; digest() also resets
	 * the engine for the next call. Returns an empty string when encoding fails, so callers cannot
	 * tell a failure from an empty hash.
	 */
	public static synchronized String md5Hex2(String input) {
        String ret = "";
		try {
			messageDigest.update(input.getBytes("utf-8"));
			ret = bytesToHex(messageDigest.digest());
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
        return ret;
    }
	
    /**
     * Last-resort source: takes the map RemoteCacheParser decodes from the URI and passes each URL
     * through CdnIpReplacer, dropping values that come back empty. Returns null, not an empty map,
     * when nothing survives, which is why the caller null-checks its result.
     */
    private static HashMap decodeUriParams(Uri uri) {
    	HashMap urls = new HashMap();
    	
    	RemoteCacheParser cacheStore = new RemoteCacheParser();
		HashMap paramMaps = cacheStore.parseVideoInfo(uri);
    	if (paramMaps != null && paramMaps.size() != 0)
    	{
    		CdnIpReplacer replacer = new CdnIpReplacer();
    		HashMap tempParamMaps = new HashMap();
    		for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>)paramMaps.entrySet()))
    		{
    			String url = entry.getValue();
    			url = replacer.replaceCdnIp(url);
    			if (!Utility.stringIsEmpty(url))
    				tempParamMaps.put(entry.getKey(), url);
    		}
    		if (tempParamMaps.size() > 0) {
    			return tempParamMaps;
    		}
    	}
    	return null;
	}
    
    private String resolveCanonicalUrl(String url) {
		try {
			String html = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
			if (!Utility.stringIsEmpty(html))
			{
				int index = html.indexOf("<link rel=\"canonical\"");
				if (index > 0 ) {
					// Fewer than 100 characters after the tag make substring throw, and the
					// Throwable handler then returns the original URL.
					String canonicalHostUrl = html.substring(index, index + 100);
					Matcher m = Pattern.compile("href[\\s]*=[\\s]*['\"]*([^'\"]+)").matcher(canonicalHostUrl);
					if ( m != null && m.find() && m.groupCount() > 0 ) {
						String host_url = m.group(1);
						if (!Utility.stringIsEmpty(host_url) && (host_url.startsWith("") || host_url.startsWith("")) && host_url.contains(".html")) {
							url = host_url;
						}
					}
				}
				
			}
		} catch (ParserException pex) {
			pex.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return url;
	}
    
    /**
     * Collects the ids and duration into a new PlayTaskState: first from the URL, then from the
     * page HTML, then from two playJson APIs. Each later source only fills fields still empty, so
     * earlier values win. Network and parse failures are printed and never thrown.
     */
    private PlayTaskState parseVideoInfo(final String parseUrl) {
    	String url = resolveCanonicalUrl(parseUrl);
    	if (!url.contains("ch=moli"))
		{
			if (url.contains("?"))
			{
				url += "&ch=moli";
			}
			else 
			{
				url += "?ch=moli";
			}
		}
    	
		PlayTaskState playTaskState = new PlayTaskState(this);
		playTaskState.sourceUrl = url;
		
		String videoId = RegexUtil.matchGroups("ptv/vplay/(\\d+).html", url)[1];
		if (Utility.stringIsEmpty(videoId) && (url.contains("sports.le.com") || url.contains("sports.letv.com")))
		{
			if (url.contains("/video/topic/"))
				videoId = RegexUtil.matchGroups("_([\\d]+).html", url)[1];
			else 
				videoId = RegexUtil.matchGroups("/video/([\\d]+).html", url)[1];
		}
		
		if (!Utility.stringIsEmpty(videoId))
			playTaskState.videoId = videoId;
		
    	try
    	{
			String html = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    		if (!Utility.stringIsEmpty(html))
    		{
    			if (Utility.stringIsEmpty(videoId))
    			{
    				String vline = RegexUtil.matchGroups("", html)[1];
    				if (!Utility.stringIsEmpty(vline))
    				{
    					playTaskState.videoId = vline;
    				}
    				else if (url.contains("sports.le.com"))
    				{
    					int idindex = html.indexOf("id=\"player\"");
    					if ( idindex > 0 )
    					{
    						// Searches only the 100 characters before the player element. If that
    						// element starts within the first 100 characters, substring throws,
    						// and the handler below also skips the mmsid and duration scraping
    						// that follows.
    						String player_vid = html.substring(idindex - 100, idindex);
    						String vid = RegexUtil.matchGroups("", player_vid)[1];
    						if (!Utility.stringIsEmpty(vid))
    						{
    							playTaskState.videoId = vid;
    						}
    					}
    				}
    			}
    			// A page fragment such as `mmsid: "12345"` stores "12345" in dataUrl; this field
    			// decides whether the API fallbacks below run.
    			playTaskState.dataUrl = RegexUtil.matchGroups("mmsid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)['\"]?", html)[1];
    			playTaskState.playInfo = RegexUtil.matchGroups("", html)[1];
    			playTaskState.title = RegexUtil.matchGroups("", html)[1];
    			
    			// Duration is given as h:m:s or m:s and stored in seconds
    			String durationStr = RegexUtil.matchGroups("duration[\\s]?:[\\s]?['\"]?([^'\"]+)", html)[1];
    			// "1:02:03" gives 3600 + 120 + 3 = 3723 and "02:03" gives 123; any other number of
    			// parts leaves remark unset for the API fallbacks to fill.
    			String[] timearr = durationStr.split(":");
    			if (timearr.length == 3)
    			{
    				int hour = Utility.parseInt(timearr[0].trim());
    				int min = Utility.parseInt(timearr[1].trim());
    				int sec = Utility.parseInt(timearr[2].trim());
    				playTaskState.remark = String.valueOf(hour * 3600 + 60 * min + sec);
    			}
    			else if (timearr.length == 2)
    			{
    				int min = Utility.parseInt(timearr[0].trim());
    				int sec = Utility.parseInt(timearr[1].trim());
    				playTaskState.remark = String.valueOf(60 * min + sec);
    			}
    		}
		}
    	catch (ParserException pex) {
			pex.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	
    	// First API fallback, tried only when the page gave no mmsid but a video id is known; it
    	// uses buildTimeToken, unlike the later request, which uses buildTimeSignature.
    	if (Utility.stringIsEmpty(playTaskState.dataUrl) && !Utility.stringIsEmpty(playTaskState.videoId))
    	{
	    	try
	    	{
	    		String playJsonUrl = String.format("http://api.letv.com/mms/out/video/playJson?id=%s&platid=1&splatid=101&format=1&tkey=%d&domain=www.le.com&dvtype=1300&accessyx=1&devid=ecafb948d83031623651c57f46de7197", playTaskState.videoId, Long.valueOf(LetvUrlHelper.buildTimeToken()));
	    		String retContent = getHttpHelper().fetchString(playJsonUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    			if (TextUtils.isEmpty(retContent) || !retContent.contains("\"playurl\":")) {
    				playJsonUrl = playJsonUrl + "";
    				retContent = getHttpHelper().fetchString(playJsonUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    			}
	    		if (!Utility.stringIsEmpty(retContent) && retContent.contains("\"playurl\":"))
	    		{
	    			JSONObject res = new JSONObject(retContent).optJSONObject("playurl");
	    			if (res != null)
	    			{
	    				if (Utility.stringIsEmpty(playTaskState.videoId))
	    					playTaskState.videoId = res.optString("");
	    				if (Utility.stringIsEmpty(playTaskState.title))
	    					playTaskState.title = res.optString("pid");
	    				if (Utility.stringIsEmpty(playTaskState.playInfo))
	    					playTaskState.playInfo = res.optString("");
	    				if (Utility.stringIsEmpty(playTaskState.dataUrl))
	    					playTaskState.dataUrl = res.optString("mid").replace(",", "");
	    				if (Utility.stringIsEmpty(playTaskState.remark))
	    					playTaskState.remark = res.optString("duration");
	    			}
	    		}
	    	}
	    	catch (JSONException jext)
	    	{
	    		jext.printStackTrace();
	    	}
	    	catch (ParserException pex) {
				pex.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
    	}

		// Second API fallback against the PC endpoint, run only if the first still left dataUrl
		// empty; it fills the same fields under the same fill-if-empty rule.
		if (Utility.stringIsEmpty(playTaskState.dataUrl) && !Utility.stringIsEmpty(playTaskState.videoId)) {
			try
	    	{
	    		String playJsonUrl = String.format("http://player-pc.le.com/mms/out/video/playJson?id=%s&platid=1&splatid=101&format=1&tkey=%d&domain=www.le.com&dvtype=1000&devid=B03F0A9171D202A5F57EED94F03AF2C01E8E68B5&region=cn&source=1000&accessyx=1", playTaskState.videoId, Long.valueOf(LetvUrlHelper.buildTimeSignature()));
	    		String retContent = getHttpHelper().fetchString(playJsonUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    			if (TextUtils.isEmpty(retContent) || !retContent.contains("\"playurl\":")) {
    				playJsonUrl = playJsonUrl + "";
    				retContent = getHttpHelper().fetchString(playJsonUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
    			}
	    		if (!Utility.stringIsEmpty(retContent) && retContent.contains("\"playurl\":"))
	    		{
	    			JSONObject res = new JSONObject(retContent).optJSONObject("");
	    			if (res != null)
	    			{
	    				JSONObject playUrl = res.optJSONObject("playurl");
	    				if (playUrl != null)
	    				{
			    			if (Utility.stringIsEmpty(playTaskState.videoId))
			    				playTaskState.videoId = playUrl.optString("");
			    			if (Utility.stringIsEmpty(playTaskState.title))
			    				playTaskState.title = playUrl.optString("pid");
			    			if (Utility.stringIsEmpty(playTaskState.playInfo))
			    				playTaskState.playInfo = playUrl.optString("");
			    			if (Utility.stringIsEmpty(playTaskState.dataUrl))
			    				playTaskState.dataUrl = playUrl.optString("mid").replace(",", "");
			    			if (Utility.stringIsEmpty(playTaskState.remark))
			    				playTaskState.remark = playUrl.optString("duration");
	    				}
	    			}
	    		}
	    	}
	    	catch (JSONException jext)
	    	{
	    		jext.printStackTrace();
	    	}
	    	catch (ParserException pex) {
				pex.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return playTaskState;
	}
    
    /**
     * Deterministic key, so the same page URL always maps to the same cache entry for both reads
     * and writes.
     */
    private static String buildCacheKey(String parseUrl)
    {
    	return "letvjson_" + MD5Util.getMD5String(parseUrl) + "_parseletvjson";
    }
    
	/**
	 * Returns null both on a cache miss and when the cached text does not parse as JSON.
	 */
	private JSONObject getCachedJson(String parseUrl)
    {
    	String id = buildCacheKey(parseUrl);
		String content = this.cacheStore.getCache(id, parseUrl);
		if (!Utility.stringIsEmpty(content))
		{
			try {
				return new JSONObject(content);
			}
			catch (JSONException jext)
			{
				jext.printStackTrace();
			}
		}
		return null;
    }
	
	public final String resolveRedirect(String parseUrl) {
		try {
			if (!parseUrl.contains("&retry="))
				parseUrl += "&retry=1";
			if (!parseUrl.contains("&expect="))
				parseUrl += "&expect=3";
			if (!parseUrl.contains("&format="))
				parseUrl += "&format=1";
			if (parseUrl.contains("&format=1")) {
				String content = getHttpHelper().fetchString(parseUrl, "SuperNode Downloader/1.0.19", null, null, "utf-8", false);
				if (!TextUtils.isEmpty(content) && content.contains("location")){
					JSONObject jo = new JSONObject(content);
					// getString throws when "location" is absent; the catch then makes the method
					// return the augmented request URL instead.
					String location = jo.getString("location");
					if (!TextUtils.isEmpty(location) && location.startsWith("http://")) {
						if(location.contains("")) return null;
						return location;
					}
				}
			}
		} catch (Throwable exio) {
			exio.printStackTrace();
		}
		return parseUrl;
	}
     
	@Override
	public final boolean accepts(Uri parseUri)
	{
		// getHost can be null for relative URIs, which would throw here before any matching.
		String domain = parseUri.getHost().toLowerCase();
		return (domain.indexOf("") >= 0 || domain.indexOf("") >= 0);
	}
	
	@Override
	public final HashMap parseVideoInfo(Uri parseUri)
	{
		HashMap urls = new HashMap();
		if (parseUri.toString().contains("") || parseUri.toString().contains("")) {
			String vplayid = RegexUtil.matchGroups("vplay_([\\d]+)[\\.]?html", parseUri.toString())[1];
			if (!Utility.stringIsEmpty(vplayid)) {
				String currentUrl = "" + vplayid + ".html";
				parseUri = Uri.parse(currentUrl);
			}
		}
		// Registers the metadata map under the possibly rewritten URI before any parsing, so the
		// entry exists even if parsing fails.
		VideoParserBase.putCache(parseUri.toString(), extraParams);

		// A URI containing the cloud host after its first character is parsed entirely by
		// LetvCloudParser, and its result is returned without caching or ad lookup.
		if(parseUri.toString().indexOf(provider) > 0){
	    	LetvCloudParser cloudParser = new LetvCloudParser();
	    	urls = cloudParser.parseVideoInfo(parseUri);
	    	return urls;
		}
		else if(parseUri.toString().indexOf("") > 0){
			LetvYuntvParser yuntvParser = new LetvYuntvParser();
			urls = yuntvParser.parseVideoInfo(parseUri);
			return urls;
		}

		PlayTaskState playTaskState = parseVideoInfo(parseUri.toString());
		
		// Metadata is published only when the video id, title and remark are all known; playInfo
		// and dataUrl may still be empty.
		if (!Utility.stringIsEmpty(playTaskState.videoId) && !Utility.stringIsEmpty(playTaskState.title) && !Utility.stringIsEmpty(playTaskState.remark))
		{
			extraParams.put("", playTaskState.videoId);
			extraParams.put("pid", playTaskState.title);
			extraParams.put("", playTaskState.playInfo);
			extraParams.put("mmsid", playTaskState.dataUrl);
			extraParams.put("duration", playTaskState.remark);
			
			VideoParserBase.putCache(parseUri.toString(), extraParams);
		}

		// Remembers the last parser error so it can be rethrown when every source fails
		ParserException errorThrower = null;
		if (!Utility.stringIsEmpty(playTaskState.videoId))
		{
			if (urls.size() == 0)
			{
				String getJsonUrl = buildApiUrls(playTaskState)[1];
				try {
					String parseUrl = parseUri.toString();
					// An empty reply raises ParserException(8), which is recorded, and control
					// moves on to the dispatch fallback.
					String jsonString = getHttpHelper().fetchUrl(getJsonUrl);
					if (Utility.stringIsEmpty(jsonString)) {
						throw new ParserException(8, "jsonString is empty");
					}

					JSONTokener jsonParser = new JSONTokener(jsonString);
					try {
						// A top-level JSON array would make this cast throw ClassCastException,
						// which is caught by the Throwable handler and not recorded as the error
						// to rethrow.
						JSONObject res = (JSONObject) jsonParser.nextValue();
						JSONObject body = res.optJSONObject("body");
						if (body == null) {
							throw new ParserException(9, "body is null");
						}
						JSONObject videoFile = body.optJSONObject("videofile");
						// A missing videofile falls back to the copy cached from an earlier
						// successful call for the same page; a present one refreshes that cache.
						if (videoFile == null)
							videoFile = getCachedJson(parseUrl);
						else
						{
							String cacheStr = videoFile.toString();
							if (!Utility.stringIsEmpty(cacheStr)) {
								String id = buildCacheKey(parseUrl);
								cacheStore.putCache(id, cacheStr, 1800, parseUrl);
							}
						}

						if (videoFile == null)
							throw new ParserException(9, "videofile is null");
						
						JSONObject infos = videoFile.optJSONObject("infos");
						if (infos == null)
							throw new ParserException(9, "infos is null");
						
						// Each block reads "mainUrl" from one infos entry, runs it through
						// LetvUrlHelper.fetchBestUrl and stores non-empty results. In the else-if
						// chains only the first entry present is used; if it yields no URL, the
						// alternatives are not tried.
						if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_SD, url);
									}
								}
							}
						}
						
						if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_HD, url);
									}
								}
							}
						} else if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_HD, url);
									}
								}
							}
						}
						
						if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_HD2, url);
									}
								}
							}
						} else if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_HD2, url);
									}
								}
							}
						}
						
						if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_720P, url);
									}
								}
							}
						} else if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_720P, url);
									}
								}
							}
						}
						
						if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_1080P, url);
									}
								}
							}
						} else if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_1080P, url);
									}
								}
							}
						} else if (infos.has("")) {
							JSONObject tmp_obj = infos.optJSONObject("");
							if (tmp_obj != null)
							{
								String url = tmp_obj.optString("mainUrl");
								if (url != null){
									url = LetvUrlHelper.fetchBestUrl(url);
									if (url != null && url.length() > 0){
										urls.put(VideoDefinition.VideoDefinition_1080P, url);
									}
								}
							}
						}
					} catch (JSONException jext) {
						jext.printStackTrace();
						// Malformed JSON is reported as code 9 with the request URL as its
						// message.
						throw new ParserException(9, getJsonUrl);
					}
					// A structurally valid reply with no usable URLs still counts as a failure,
					// code 10, so the next source is tried.
					if (urls.size() == 0) {
						throw new ParserException(10, "urllist is null");
					}
				} catch (ParserException pex) {
					pex.printStackTrace();
					errorThrower = pex;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if (urls.size() == 0) {
				try {
					// The dispatch list writes straight into urls, so a partial fill before an
					// exception is kept.
					parseDispatchUrls(playTaskState, urls);
				}
				catch (ParserException pex) {
					pex.printStackTrace();
					errorThrower = pex;
				}catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (urls.size() == 0) {
				try
				{
					// The signing helper is used here only for its HTTP helper. The request sends
					// the ch=moli page URL as Referer and adConfig as devid, and adds a nanoTime
					// callback value that differs on every call.
					CloudSignUtilImpl sign = new CloudSignUtilImpl();
					try {
						String timestamp = LetvUrlHelper.buildTimeSignature();
						String cb = "" + System.nanoTime();
						String url = String.format("http://player-pc.le.com/mms/out/video/playJson.json?platid=3&splatid=304&tss=no&id=%s&detect=1&dvtype=1000&accessyx=1&domain=www.le.com&tkey=%s&devid=%s&source=1001&lang=cn&region=cn&isHttps=0&callback=%s", 
								playTaskState.videoId, timestamp, playTaskState.adConfig, cb);
						HashMap extraHeaders = new HashMap();
						extraHeaders.put("Referer", playTaskState.sourceUrl);
						String result = sign.getHttpHelper().fetchString(url, "Mozilla/5.0 (iPad; CPU OS 9_1 like Mac OS X) AppleWebKit/601.1 (KHTML, like Gecko) CriOS/58.0.3029.110 Mobile/13B143 Safari/601.1.46", extraHeaders, null, "utf-8", false);
						if (!Utility.stringIsEmpty(result)) {
							// LetvUrlHelper parses the response and adds whatever definitions it
							// finds directly into urls.
							LetvUrlHelper.fillDefinitionUrls(result, urls);
						}
					}
					catch(Throwable ee) {
						ee.printStackTrace();
					}
				}
				catch(Throwable e) {
					e.printStackTrace();
				}
			}
		}
		if (urls.size() == 0) {
			// Decoded results may be null and are never written to the remote cache, unlike
			// results from the network sources.
			urls = decodeUriParams(parseUri);
		}else {
			// Network results are cached under the URI string with a 3600 lifetime.
			new RemoteCacheParser().putParseUrls(parseUri.toString(), urls, 3600);
		}
		if (urls != null && urls.size() != 0)
		{
			// Ad lookup is skipped when auto-play-next is on and the installed client version is
			// between 1 and 118 or at least 132. Version 125 or 0 still goes on to the ad
			// requests.
			int webVersion = Utility.getVersionCode("com.letv.android.client");
			if(isAutoPlayNext() && ( (webVersion > 0 && webVersion < 119) || webVersion >= 132 ) )
				return urls;
			
			String adUrl = "";
			try {
				String content = null;
				// The pre-roll request is tried first; the generic video ad URL is tried only if
				// it produced no ad. Either result goes into extraParams as "adinfo", and failures
				// never affect the returned URLs.
				String url = LetvAdProvider.getInstance().getPreRollUrl(playTaskState.videoId);
				if (!TextUtils.isEmpty(url)) {
					content = getHttpHelper().fetchUrl(url);
					if (!TextUtils.isEmpty(content)) {
						JSONObject jo = new JSONObject(content);
						adUrl = LetvAdProvider.parseVastAds(jo);
						if (!TextUtils.isEmpty(adUrl)) {
							extraParams.put("adinfo", adUrl);
						}
					}			
				}
			} catch (Throwable exio) {
				exio.printStackTrace();
			}
			if (Utility.stringIsEmpty(adUrl)) {
				try {
					String content = null;
					String url = LetvAdProvider.buildVideoAdUrl(playTaskState.videoId);
					if (!TextUtils.isEmpty(url)) {
						content = getHttpHelper().fetchUrl(url);
						if (!TextUtils.isEmpty(content)) {
							JSONObject jo = new JSONObject(content);
							String str = LetvAdProvider.parseVastAds(jo);
							if (!TextUtils.isEmpty(str)) {
								extraParams.put("adinfo", str);
							}
						}			
					}
				} catch (Throwable exio) {
					exio.printStackTrace();
				}
			}
		}
		else
		{
			// With no URLs at all, the last recorded parser error is rethrown, or code 6 when none
			// was recorded.
			if (errorThrower != null)
				throw errorThrower;
			throw new ParserException(6, "result is zero");
		}
		return urls;
	}
}
