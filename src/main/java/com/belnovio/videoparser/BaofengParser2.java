/*
 * Resolves a video page URL into playable stream addresses keyed by VideoDefinition.
 * parseVideoInfo first tries BaofengParser, and if that yields nothing, buildParseInfo reads ids
 * from the URL, fetches the page HTML and pulls aid/wid pairs from embedded script data. It calls
 * fetchVideoItem once per pair to get an EpisodeInfo for a definition, with fillFromStormJson as a
 * fallback. fillUrls then turns each EpisodeInfo into candidate server addresses, and fastestUrl
 * picks one. A BaofengParseContext carries location, drama, vid, aid, wid and the streams map
 * between these steps, and aid and wid must be set on it before each fetchVideoItem call.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaofengParser2 extends VideoParserBase {
	/**
	 * Per-character table used by decodeIp: each key is one lowercase letter and each value a
	 * digit or a dot.
	 */
	private static final HashMap charMap = new HashMap();// 字母表
	static {
		charMap.put("b", "0");
		charMap.put("a", "1");
		charMap.put("o", "2");
		charMap.put("f", "3");
		charMap.put("e", "4");
		charMap.put("n", "5");
		charMap.put("g", "6");
		charMap.put("h", "7");
		charMap.put("t", "8");
		charMap.put("m", "9");
		charMap.put("l", ".");
	}

	/**
	 * Builds the context for one page URL: ids parsed from the URL, then one EpisodeInfo per found
	 * definition in streams. It throws ParserException(8) only when the page cannot be fetched or
	 * is empty; later parse failures are logged and leave streams smaller.
	 */
	private BaofengParseContext buildParseInfo(String url) {
		BaofengParseContext parseContext = new BaofengParseContext(this);
		try {
			// drama is only read when a location parameter exists; without one, the drama-N number
			// serves as the location instead. For example, "location=4&...drama-7" gives location
			// 4 and drama 7, while "...drama-7" gives location 7 and no drama.
			if (url.contains("location=")) {
				parseContext.location = RegexUtils.matchGroups("location=([^&]+)", url)[1];
				if (url.contains("drama-")) {
					parseContext.drama = RegexUtils.matchGroups("drama-([0-9]+)", url)[1];
				}
			} else {
				if (url.contains("drama-")) {
					parseContext.location = RegexUtils.matchGroups("drama-([0-9]+)", url)[1];
				}
			}
			if (url.contains("vid-")) {
				parseContext.vid = RegexUtils.matchGroups("vid-([\\d]+)", url)[1];
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		// A missing or unmatched location falls back to "1", so later comparisons in
		// fetchVideoItem never see an empty location.
		if (Utility.stringIsEmpty(parseContext.location)) 
			parseContext.location = "1";
		String html = "";
		try {
			html = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null,
					"utf-8", false);
		} catch (ParserException ex) {
			ex.printStackTrace();
		}
		if (Utility.stringIsEmpty(html)) {
			throw new ParserException(8, "html is null");
		}
		int jsonindex = html.indexOf("info_pianyuan");

		if (jsonindex > 0) {
			// Stepping back one character keeps the quote before the key, so wrapping the slice in
			// braces gives text like {"info_pianyuan":[...]}. The cut ends at the first ']', so
			// the array must not contain nested brackets.
			jsonindex -= 1;
			String strinfopianyuan = html.substring(jsonindex);
			int endindex = strinfopianyuan.indexOf("]");
			if (endindex > 0) {
				endindex += 1;
				strinfopianyuan = strinfopianyuan.substring(0, endindex);
				if (!Utility.stringIsEmpty(strinfopianyuan)) {
					try {
						JSONObject js = new JSONObject("{" + strinfopianyuan + "}");
						JSONArray array=js.optJSONArray("info_pianyuan");
						 String hd_type ;
						 String wid;
						 String aid;
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								EpisodeInfo item = new EpisodeInfo(this);
								JSONObject obj=array.optJSONObject(i);
								if(obj!=null){
									 aid=obj.optString("aid");
									 hd_type=obj.optString("hd_type");
									 wid=obj.optString("wid");
									 // Entries missing any of the three fields are skipped; aid
									 // and wid go into the shared context because fetchVideoItem
									 // reads them from there.
									 if(Utility.stringIsEmpty(aid)||Utility.stringIsEmpty(hd_type)||Utility.stringIsEmpty(wid)){
										 continue;
									 }
									 parseContext.aid=aid;
									 parseContext.wid=wid;
									 // Labels map 240P to SD, 480P to HD, 720P and 1080P to their
									 // own definitions, and anything else to HD2; a later entry
									 // with the same label replaces an earlier one in streams.
									 if(hd_type.equals("240P")){
										 item=fetchVideoItem(parseContext);
										 if(item==null) continue;
										 parseContext.streams.put(VideoDefinition.VideoDefinition_SD, item);
									 }else if(hd_type.equals("480P")){
										 item=fetchVideoItem(parseContext);
										 if(item==null) continue;
										 parseContext.streams.put(VideoDefinition.VideoDefinition_HD, item);
									 }else if(hd_type.equals("720P")){
										 item=fetchVideoItem(parseContext);
										 if(item==null) continue;
										 parseContext.streams.put(VideoDefinition.VideoDefinition_720P,item);
									 }else if(hd_type.equals("1080P")){
										 item=fetchVideoItem(parseContext);
										 if(item==null) continue;
										 parseContext.streams.put(VideoDefinition.VideoDefinition_1080P, item);
									 }else{
										 item=fetchVideoItem(parseContext);
										 if(item==null) continue;
										 parseContext.streams.put(VideoDefinition.VideoDefinition_HD2, item);
									 }
								}
								
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Without info_pianyuan the page is only searched when the URL carried a vid, and the
			// single album_info aid/wid pair yields at most one stream, stored as HD.
			if (!Utility.stringIsEmpty(parseContext.vid)) {
				int objIndex = html.indexOf("static_storm_json");
				if (objIndex > 0) {
					objIndex -= 1;
					String strobjinfo = html.substring(objIndex);
					int end = strobjinfo.indexOf("</script>");
					if (end > 0) {
						strobjinfo = strobjinfo.substring(0, end);
						// The JSON runs from the first '{' to the last '}' before the closing
						// script tag, which drops any assignment text in front of the object.
						int objstart = strobjinfo.indexOf("{");
						int objend = strobjinfo.lastIndexOf("}");
						if (objstart > 0 && objend > 0) {
							objend += 1;
							String json = strobjinfo.substring(objstart, objend);
							if (!Utility.stringIsEmpty(json)) {
								try {
									JSONObject jsonobj = new JSONObject(json);
									JSONObject obj = jsonobj.optJSONObject("album_info");
									EpisodeInfo item=null;
									String aid;
									String wid;
									if (obj != null) {
										item=new EpisodeInfo(this);
										
										aid=obj.optString("aid");
										wid=obj.optString("wid");
										if(Utility.stringIsEmpty(aid)||Utility.stringIsEmpty(wid)){
											
										}else{
											parseContext.aid=aid;
											parseContext.wid=wid;
											item=fetchVideoItem(parseContext);
											if(item!=null)
												parseContext.streams.put(VideoDefinition.VideoDefinition_HD, item);
										}
									}
								} catch (Throwable ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
		}
		// If neither path produced a stream, fillFromStormJson is tried on the same HTML.
		if(parseContext.streams.size()==0){
			fillFromStormJson(url,html, parseContext);
		}
		return parseContext;
	}

	/**
	 * Returns the value assigned after keyword in script text as a JSONObject or JSONArray, or
	 * null when the HTML is empty, the keyword or '=' is absent, or the value cannot be parsed.
	 */
	public static Object extractJson(String keyword, String html) {
		String jsonStr = null;
		if (!Utility.stringIsEmpty(html)) {
			try {
				// All spaces are removed first, including any inside JSON string values, so "x =
				// {...};" becomes "x={...};" and the text after the first '=' following the
				// keyword is used.
				html = html.replaceAll(" ", "");
				int index = html.indexOf(keyword);
				if (index != -1) {
					jsonStr = html.substring(index + keyword.length());
					index = jsonStr.indexOf("=");
					if (index != -1) {
						jsonStr = jsonStr.substring(index + 1);
						if (jsonStr.startsWith("{")) {
							// The value ends at the first "};" or "];" and keeps its closing brace
							// or bracket; a value of another kind, or one with no terminator,
							// gives null.
							index = jsonStr.indexOf("};");
							if (index != -1) {
								jsonStr = jsonStr.substring(0, index + 1);
								return new JSONObject(jsonStr);
							}
						} else if (jsonStr.startsWith("[")) {
							index = jsonStr.indexOf("];");
							if (index != -1) {
								jsonStr = jsonStr.substring(0, index + 1);
								return new JSONArray(jsonStr);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	// 从 url 列表中，找到第一个访问返回成功的 URL ,5秒解析时间
	private static String fastestUrl(List urls) {

		// One thread per candidate runs a UrlProbe, and the loop polls them without sleeping,
		// returning the first that finished and was reachable. If none has succeeded within 5000
		// ms, the first candidate is returned regardless; a null or empty list gives an empty
		// string.
		if (urls != null && urls.size() > 0) {
			List probeList = new ArrayList();

			for (String url : (List<String>) urls) {
				UrlProbe urlProbe = new UrlProbe(url);
				probeList.add(urlProbe);
				Thread t = new Thread(urlProbe);
				t.start();
			}

			long start = System.currentTimeMillis();

			while (true) {

				for (UrlProbe urlProbe : (List<UrlProbe>) probeList) {

					if (urlProbe.isFinished()) {
						// 已经检测完成
						if (urlProbe.isReachable()) {
							// 检查成功立即返回该地址
							return urlProbe.getUrl();
						}
					}

				}
				long end = System.currentTimeMillis();

				if (end - start >= 5000L) {
					return (String) urls.get(0);
				}
			}

		}
		return "";
	}

	/**
	 * For each definition in context.streams, queries the server list for the episode's iid and
	 * updateTime and puts one chosen play URL into urls. A definition whose query fails or yields
	 * no usable server is skipped.
	 */
	private void fillUrls(BaofengParseContext context, HashMap urls) {

		for (Map.Entry entry : (Set<Map.Entry>) context.streams.entrySet()) {
			VideoDefinition define = (VideoDefinition) entry.getKey();
			EpisodeInfo episodeInfo = (EpisodeInfo) entry.getValue();

			// Query IPS address and fetch video.
			String urlInfo = String.format("http://rd.p2p.baofeng.net/queryvp.php?type=3&gcid=%s&_=%s&callback=jsonp5", episodeInfo.iid,
					episodeInfo.updateTime);

			String jquery = "";
			try {
				jquery = getHttpHelper().fetchUrl(urlInfo);
			} catch (ParserException ex) {
				ex.printStackTrace();
			}
			if (Utility.stringIsEmpty(jquery)) {
				continue;
			}
			if(Utility.stringIsEmpty(jquery)){
				continue;
			}
			JSONObject jsonObj=parseEmbeddedJson(jquery);
			if(jsonObj!=null){
				 String strPath = jsonObj.optString("path");
				 String key = jsonObj.optString("key");
				 String strIPs = jsonObj.optString("ip");
				 // The ip field is a comma-separated list of encoded hosts; each non-empty piece
				 // goes through decodeIp and is kept only if the result is non-empty.
				 String[] ips = strIPs.split(",");
				 List filelist = new ArrayList();
				 for (int i = 0; i < ips.length; i++) {
						if (!Utility.stringIsEmpty(ips[i])) {
							String decodedIp=decodeIp(ips[i]);
								if(!Utility.stringIsEmpty(decodedIp)){
								filelist.add(decodedIp);
								}
							
						}
					}
			 if(filelist.size()==0) continue;
			 String playurl;
			  List playurllist = new ArrayList();
			  for(int i=0;i<filelist.size();i++){
				  if(Utility.stringIsEmpty((String)filelist.get(i))||Utility.stringIsEmpty(strPath)||Utility.stringIsEmpty(key)){
					  continue;
				  }
				  playurl="http://" + (String)filelist.get(i)+"/"+strPath+"?key="+key+"&filelen=" +episodeInfo.size;
				  playurllist.add(playurl);
			  }
			  if(playurllist.size()==0) continue;
			  playurl=fastestUrl(playurllist);
			  if(!Utility.stringIsEmpty(playurl)){
				  urls.put(define, playurl);
			  }
			}
			 
		}
	}

	/**
	 * Fallback that reads the episode's iid, size and update_time straight from the page's
	 * video_list instead of from fetchVideoItem. It does nothing unless the URL carries a vid.
	 */
	private void fillFromStormJson(String url,String html, BaofengParseContext parseInfo) {
		if(url.contains("vid-"))
			parseInfo.vid = RegexUtils.matchGroups("vid-([\\d]+)", url)[1];
		
			if (!Utility.stringIsEmpty(parseInfo.vid)) {
				int objIndex = html.indexOf("static_storm_json");
				if (objIndex > 0) {
					objIndex -= 1;
					String strobjinfo = html.substring(objIndex);
					int end = strobjinfo.indexOf("</script>");
					if (end > 0) {
						strobjinfo = strobjinfo.substring(0, end);
						int objstart = strobjinfo.indexOf("{");
						int objend = strobjinfo.lastIndexOf("}");
						if (objstart > 0 && objend > 0) {
							objend += 1;
							String json = strobjinfo.substring(objstart, objend);
							if (!Utility.stringIsEmpty(json)) {
								try {
									JSONObject jsonobj = new JSONObject(json);
									JSONArray an=jsonobj.optJSONArray("video_list");
									// optJSONArray returns null when video_list is missing, and
									// optJSONObject null for an entry that is not an object; both
									// leave no stream.
									for(int i=0;an!=null&&i<an.length();i++){
									EpisodeInfo eif=new EpisodeInfo(this);
									 JSONObject sitem=an.optJSONObject(i); 
									 if(sitem==null) continue;
									 String vid=sitem.optString("vid");
									 if(Utility.stringIsEmpty(vid)) continue;
									 // Only the entry whose vid equals the URL's vid is used, and
									 // only if iid, size and update_time are all present; the
									 // first such entry becomes the HD stream.
									 if(!vid.equals(parseInfo.vid)) 
									 continue;
									 String iid= sitem.optString("iid");
									 
									 String size= sitem.optString("size");
									 String update_time=sitem.optString("update_time");
									 if(Utility.stringIsEmpty(iid)||Utility.stringIsEmpty(size)||Utility.stringIsEmpty(update_time)) continue;
									 eif.iid=iid;
									 eif.size=size;
									 eif.updateTime=update_time;
									parseInfo.streams.put(VideoDefinition.VideoDefinition_HD, eif);
									 break;
									}
								
								} catch (JSONException ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
			}
	}
	private static String resolveLocation(BaofengParseContext context){
		// When either value is empty, location is returned as it is. A non-numeric value makes
		// parseInt throw; that exception is swallowed, so the plain location is returned.
		if(Utility.stringIsEmpty(context.location)||Utility.stringIsEmpty(context.drama)){
			return context.location;
		}
		try{
			// When both location and drama are numeric, drama 2n maps to location "nB" and drama
			// 2n-1 to "nA"; e.g. location 3 with drama 6 gives "3B", with drama 5 gives "3A".
			// context.location itself stays as the URL gave it.
			if(Integer.parseInt(context.location)*2==Integer.parseInt(context.drama)){
				return context.location+"B";
			}else if(Integer.parseInt(context.location)*2-1==Integer.parseInt(context.drama)){
				return context.location+"A";
			}
		}catch(Exception ex){
			
		}
		return context.location;
		
	}
	/**
	 * Splits the string into single characters and appends charMap's value for each one. The empty
	 * check drops an empty leading element, which split("") can produce.
	 */
	private static String decodeIp(String ip) {
		String decode = "";

		for (int i = 0; i < ip.split("").length; i++) {
			String strCH = ip.split("")[i];
			if (!Utility.stringIsEmpty(strCH))
				decode += (String) charMap.get(strCH);
		}

		return decode;
	}

	/**
	 * Fetches the episode list for context.wid and context.aid and returns the first matching
	 * entry as an EpisodeInfo with iid, updateTime, size, ispay and location. It returns null on a
	 * fetch failure, an empty list or no usable match.
	 */
	public final EpisodeInfo fetchVideoItem(BaofengParseContext context) {
		try {
			// Read Video Location and iid
			long timeStamp = System.currentTimeMillis();

			// The current time in the query makes each request URL distinct.
			String urlData = String.format("http://minfo.baofeng.net/asp_c/%s/0/%s-n-10000-r-50-s-1-p-1.json?_=%s&callback=jsonp2", context.wid,
					context.aid, String.valueOf(timeStamp));
			String jquery = "";
			try {
				jquery = getHttpHelper().fetchUrl(urlData);
			} catch (ParserException ex) {
				// A ParserException on the first fetch triggers one retry; a second failure falls
				// to the outer catch, and the method returns null.
				jquery = getHttpHelper().fetchUrl(urlData);
			}

			if (Utility.stringIsEmpty(jquery)) {
				return null;
			}
			JSONObject obj=parseEmbeddedJson(jquery);
			
			 if(obj!=null){
				 JSONArray an=obj.optJSONArray("video_list");
				 if(an==null||an.length()==0){
					 return null;
				 }else{
					// 比对 url.drama 与 video_list.location 是否相同
						EpisodeInfo eif;
						String iid;		
						 String ispay;	
						 String vid;
						 String location;
						for(int i=0;i<an.length();i++){
							eif=new EpisodeInfo(this);							
							JSONObject item=an.optJSONObject(i);	
							if(item==null) 
								continue;
							location = item.optString("location");
							 vid=item.optString("vid");
							// An entry matches on the URL location, on the URL vid, or on the A/B
							// form from resolveLocation; for example, with location 3 and drama 5,
							// an entry at location "3A" matches.
							if (location.equals(context.location)||vid.equals(context.vid)||location.equals(resolveLocation(context))) {
								
							  iid = item.optString("iid");
							 String update_time=item.optString("update_time");
							 String size=item.optString("size");
							  ispay = item.optString("ispay");
								eif.iid=iid;
								eif.updateTime=update_time;
								eif.size=size;
								eif.ispay=ispay;
								eif.location=location;
							 }
							// A paid entry, with ispay equal to "1", ends the search with
							// ParserException(6).
							if(!Utility.stringIsEmpty(eif.ispay)&&eif.ispay.equals("1")){
								throw new ParserException(6, "vip play");
							}
							// eif is new on each pass, so an entry that did not match keeps empty
							// fields and is skipped here; the first matching entry with iid,
							// update_time and size wins.
							if(Utility.stringIsEmpty(eif.iid)||Utility.stringIsEmpty(eif.updateTime)||Utility.stringIsEmpty(eif.size))
								continue;
							else
								return eif;
						}
						EpisodeInfo efi;
						if(!Utility.stringIsEmpty(context.drama)){
							efi= new EpisodeInfo(this);
							// With no match, drama counts from the end of video_list: with 10
							// entries and drama 3, index 7 is used. A drama larger than the list
							// gives a negative index, optJSONObject returns null, and the method
							// returns null; a non-numeric drama throws and is caught below.
							JSONObject item=an.optJSONObject(an.length()-Integer.parseInt(context.drama));
							if(item!=null){
								efi.iid = item.optString("iid");
								efi.updateTime=item.optString("update_time");
								efi.size= item.optString("size");
								efi.ispay = item.optString("ispay");
								efi.location=item.optString("location");
							}
							if(!Utility.stringIsEmpty(efi.ispay)&&efi.ispay.equals("1")){
								throw new ParserException(6, "vip play");
							}
							if(Utility.stringIsEmpty(efi.iid)||Utility.stringIsEmpty(efi.updateTime)||Utility.stringIsEmpty(efi.size))
								return null;
							else
								return efi;
						}
						
				}
			
					
				}
			
	
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public final boolean accepts(Uri uri) {
		// Accepts any host containing the site's domain, compared in lower case, so subdomains are
		// included.
		return uri.getHost().toLowerCase().indexOf("baofeng.com") >= 0;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		HashMap urls = new HashMap();
		ParserException parserEx = null;
		String originalUrl = uri.toString();

		BaofengParseContext context = new BaofengParseContext(this);

		// BaofengParser is tried first, and its map is used whenever it is non-empty.
		if (urls.size() == 0) {
			try {
				BaofengParser parser = new BaofengParser();
				urls = parser.buildParseInfo(originalUrl);
			} catch (Throwable ex) {
				// A failure of the first parser is kept with code 65535 and thrown at the end only
				// if this parser also finds nothing.
				parserEx = new ParserException(65535, ex.getMessage());
			}
		}
		if (urls == null || urls.size() == 0) {
			context = buildParseInfo(originalUrl);
			if (context != null && context.streams != null) {
				fillUrls(context, urls);
			}
		}

		if (urls == null || urls.size() == 0) {
			if (parserEx != null) {
				throw parserEx;
			}
			// Both parsers produced no URL and the first did not fail, so code 6 is reported.
			throw new ParserException(6,"result is zero");
		}
		return urls;
	}
}
