/*
 * Builds a definition-to-URL map for Sohu pages through up to three fallbacks. The page URL is
 * followed through redirects and fetched, parsePageInfo extracts the vid, and collectSohuSources
 * first asks the phone_playinfo API for per-format URL lists. If the map is still empty, a second
 * API is called with the vid and the time passed through shiftLetters; its fields become HD2, HD
 * and SD URLs with prod=app added. If that also yields nothing, a constructed m3u8 URL is stored
 * as SD. A captured exception is thrown only when the map ends empty.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜狐视频解析
 */
public final class SohuParser extends SohuVideoParser2 {

	@Override
	public final boolean accepts(Uri uri) {
		String hostString = uri.getHost().toLowerCase();
		if (hostString.indexOf("") >= 0)
			return true;
		return false;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap urls = new HashMap();
        String url = VideoParserBase.resolveRedirect(uri.toString(), (Map) null);
		String pageContent = getHttpHelper().fetchUrl(url);
		if (Utility.stringIsEmpty(pageContent))
			throw new ParserException(6, "content is empty");

		SohuPagingState videoInfo = parsePageInfo(pageContent);
		ParserException exception = null;

		if (urls.size() == 0) {
			try {				
				collectSohuSources(videoInfo, urls);
			} catch (ParserException e) {
				e.printStackTrace();
				// Errors are kept rather than thrown, so the next fallback still runs; only the
				// latest one is rethrown.
				exception = e;
			} catch (Throwable th) {
				exception = new ParserException(6, th.getMessage());
				th.printStackTrace();
			}
		}
		

		if(urls.size() == 0){
			try {
				if(Utility.stringIsEmpty(videoInfo.vid))
					throw new ParserException(8, "can not find video id");
				// One timestamp feeds both the API request and the constructed fallback URL.
				long time = new Date().getTime();
				// Arguments in order: vid, shifted time, shifted vid.
				String apiGetVideoInfo = String.format("", videoInfo.vid,
						shiftLetters("" + time, new int[0]), shiftLetters(
								videoInfo.vid, new int[0]));
				try {
					String apisource = getHttpHelper().fetchString(apiGetVideoInfo, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "", false);
					if(Utility.stringIsEmpty(apisource))
						throw new ParserException(8, "apisource is empty");
					JSONObject result = null;
					result = parseEmbeddedJson(apisource);
					// When the first parse returns null, a second attempt runs on a UTF-8
					// re-encoded copy; result stays null if both fail.
					if(result == null){
						try {
							result = parseEmbeddedJson(new String(apisource.getBytes("UTF-8"), "UTF-8"));
						} catch (UnsupportedEncodingException uee) {
							uee.printStackTrace();
						}						
					}
					String vidNormal = "";
					String vidHigh = "";
					String vidSuper = "";
					// 返回内容无法解析为JSON时，用正则从原文中提取各清晰度地址
						if(result!=null && result.length() > 0 ){
							// Each field is read only when present, so missing keys leave the
							// empty defaults.
							if(result.has("superVid"))
								vidSuper = result.optString("superVid");
							if(result.has(""))
								vidHigh = result.optString("");
							if(result.has(""))
								vidNormal = result.optString("");
						}else if(result == null && (apisource.contains("") || apisource.contains("") || apisource.contains("superVid"))){
							// Spaces are removed so the patterns need not allow whitespace around
							// the colons.
							String tempStr = apisource.replaceAll(" ", "");
							vidNormal = RegexUtil.matchGroups("",tempStr)[1];
							vidHigh = RegexUtil.matchGroups("",tempStr)[1];
							vidSuper = RegexUtil.matchGroups("\"superVid\":\"([^\"]+)\"",tempStr)[1];
						}

					// prod=app is joined with ? or &, depending on whether a query already exists:
					// a.m3u8 becomes a.m3u8?prod=app, and a.m3u8?x=1 becomes a.m3u8?x=1&prod=app.
					if(!Utility.stringIsEmpty(vidSuper)){
						if(vidSuper.indexOf("?") == -1)
							vidSuper += "?prod=app";
						else
							vidSuper += "&prod=app";
						urls.put(VideoDefinition.VideoDefinition_HD2, vidSuper);
					}
					if(!Utility.stringIsEmpty(vidHigh)){
						if(vidHigh.indexOf("?") == -1)
							vidHigh += "?prod=app";
						else
							vidHigh += "&prod=app";
						urls.put(VideoDefinition.VideoDefinition_HD, vidHigh);
					}
					if(!Utility.stringIsEmpty(vidNormal)){
						if(vidNormal.indexOf("?") == -1)
							vidNormal += "?prod=app";
						else
							vidNormal += "&prod=app";
						urls.put(VideoDefinition.VideoDefinition_SD, vidNormal);
					}
				} catch (ParserException e) {
					e.printStackTrace();
				}if (urls.size() == 0) {
					// Built from the same vid and time, needing no API reply.
					String hvu = "" + videoInfo.vid + "_"
							+ shiftLetters("" + time, new int[0]) + "_"
							+ shiftLetters(videoInfo.vid, new int[0])
							+ ".m3u8?prod=app";
					urls.put(VideoDefinition.VideoDefinition_SD, hvu);
				}				
			} catch (ParserException e) {
				exception = e;
				e.printStackTrace();
			} catch (Throwable th) {
				exception = new ParserException(6, th.getMessage());
				th.printStackTrace();
			}		
		}
		// Prefers the last real error over the generic code 6 message.
		if(urls.size() == 0){
			if(exception != null)
				throw exception;
			throw new ParserException(6, "result is zero");
		}

			
		return urls;
	}

	// 按密钥循环位移数字和字母
	private static String shiftLetters(String time, int[] key) {
		int keyLength = key.length;
		Pattern pattern = Pattern.compile("");
		Matcher matcher = pattern.matcher(time);
		StringBuilder sb = new StringBuilder();
		int count = 0;
		while (matcher.find()) {
			char value = matcher.group().charAt(0);
			int modulus = 10;
			int offset = '0';
			// Chars from 'a' up count as lowercase, chars from 'A' up as uppercase, and the rest
			// as digits. With key {3}, '8' becomes (8+3)%10 = 1, i.e. '1', and 'y' becomes
			// (24+3)%26 = 1, i.e. 'b'.
			if (value >= 'a') {
				modulus = 26;
				offset = 'a';
			} else if ('A'<= value) {
				modulus = 26;
				offset = 'A';
			}

			int index = value - offset;
			// count advances once per match, so the n-th matched char uses key[n % keyLength].
			int codePoint = (index + key[count++ % keyLength]) % modulus
					+ offset;
			sb.append(codePointsToString(new int[] { codePoint }));
		}
		return sb.toString();
	}

	/**
	 * Character.toChars turns each code point into one or two chars.
	 */
	private static String codePointsToString(int... codePoints) {
		StringBuilder sb = new StringBuilder(codePoints.length);
		for (int codePoint : codePoints) {
			sb.append(Character.toChars(codePoint));
		}
		return sb.toString();
	}
	
	private void collectSohuSources(SohuPagingState videoInfo, HashMap urlMap) {  
		if(Utility.stringIsEmpty(videoInfo.vid))
    		throw new ParserException(6, "vid is empty");
		
		// The final _ parameter is the current time in milliseconds.
		String apiSource = String.format("https://m.tv.sohu.com/phone_playinfo?&vid=%s&site=2&appid=tv&api_key=YOUR_API_KEY&plat=17&sver=1.0&partner=1&uid=YOUR_UID&muid=YOUR_MUID&_c=1&pt=3&qd=680&src=11060001&_=%s",videoInfo.vid,(new Date().getTime()+""));

		String result = getHttpHelper().fetchUrl(apiSource);
		 
        if(Utility.stringIsEmpty(result))
        	throw new ParserException(6, "apiSource is empty");
        try{
        	JSONObject jobject = new JSONObject(result);   		         
			JSONObject urlsObject = jobject.optJSONObject("data");
			// Each missing level of data, urls and the format object stops with code 6, which
			// parseVideoInfo catches before moving to the next fallback.
			if(urlsObject == null || urlsObject.length() <= 0)
				throw new ParserException(6, "data is empty");
			urlsObject = urlsObject.optJSONObject("urls");
			if(urlsObject == null || urlsObject.length() <= 0)
				throw new ParserException(6, "urls is empty");
			urlsObject = urlsObject.optJSONObject("");
			if(urlsObject == null || urlsObject.length() <= 0)
				throw new ParserException(6, "m3u8 is empty");
			Iterator<String> keys = urlsObject.keys();   
	        while (keys.hasNext()) {   
	            String key = keys.next();   
	            String curResult = urlsObject.getString(key);
	            // Each value is a JSON array in string form; only its first element is used.
	            JSONArray curResultObj = new JSONArray(curResult);
	            String url = "";
	            if(curResultObj.length() > 0)
	            	url = curResultObj.optString(0);
				if(!Utility.stringIsEmpty(url) && !Utility.stringIsEmpty(key)){
					// Unrecognized keys also map to SD, so the key iteration order decides which
					// SD URL remains.
					if(key.equals(""))
						urlMap.put(VideoDefinition.VideoDefinition_SD, url);
					else if(key.equals(""))
						urlMap.put(VideoDefinition.VideoDefinition_HD, url);
					else if(key.equals(""))
						urlMap.put(VideoDefinition.VideoDefinition_HD2, url);
					else 
						urlMap.put(VideoDefinition.VideoDefinition_SD, url);
				}
	        } 
     
        } catch (JSONException e) {
        	// Malformed JSON is only printed, leaving urlMap as far as it got.
        	e.printStackTrace();   
        } 
    }
}
