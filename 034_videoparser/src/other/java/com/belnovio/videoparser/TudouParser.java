/*
 * Resolves a page URL on a tudou.com host (acfun hosts excluded) to a map from VideoDefinition
 * keys to stream URLs, with parse trying a chain of strategies that each run only while the map is
 * still empty. The chain reads a vcode from the page through parseYoukuInfo, then tries
 * parseByAjax, ResultMapper, requestStreams with fillResult, YoukuPageParser, and finally probes
 * proxy m3u8 URLs built from the iid and format flag that getVideoInfo finds. A non-empty result
 * is cached under the page URL; an empty one falls back to the cache, and if still empty the last
 * captured ParserException is thrown. Afterwards parse may record a decode type and ad info for
 * the page in the shared extraInfo map through BaseVideoParser.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.os.Build;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class TudouParser extends AbstractVideoParser {

	@Override
	public boolean canParse(Uri uri)
	{
		// Precondition: the URI must have a host, since its lower-cased form is read directly.
		String host = uri.getHost().toLowerCase();
		return host.indexOf("tudou.com") >= 0 && !host.contains("acfun");//排除acfun的地址
	}
	
	/**
	 * Fetches the page and takes the first vcode value from its script text; a found vcode becomes
	 * vid and yields a rebuilt page URL, otherwise the returned info has no vid. Throws code 5 for
	 * an empty URL and code 8 when the fetch fails or returns nothing, because a fetch
	 * ParserException is only printed and leaves content empty.
	 */
	@Override
	protected YoukuVideoInfo parseYoukuInfo(String url) {
		if(Utility.stringIsEmpty(url))
			throw new ParserException(5, "pageurl is empty");
		String content = "";
		try {
			content = getNetworkService().getContent(url);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(content))
			throw new ParserException(8, "html content zero");
		
		YoukuVideoInfo videoInfo = new YoukuVideoInfo(this);
		// Matches vcode, optional whitespace, a colon and an optionally quoted value; e.g. vcode:
		// 'abc123' captures abc123.
		Matcher m = Pattern.compile("vcode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?").matcher(content);
		if (m != null && m.find() && m.groupCount() > 0) {
			String vcode = m.group(1).trim();
			if (!Utility.stringIsEmpty(vcode)) {
				videoInfo.vid = vcode;
				if(!Utility.stringIsEmpty(videoInfo.vid)){
					videoInfo.pageUrl = "http://v.youku.com/v_show/id_" + videoInfo.vid + ".html";
				}
				
			}
		}
		return videoInfo;
	}
	
	/**
	 * Collects icode, iid and oid from the page script, then, when icode and iid are both present,
	 * queries a play-detail API for the format flag that parse uses to choose which proxy streams
	 * to probe. Any failure of that API call is printed and swallowed, leaving formatFlag empty;
	 * the page-fetch checks throw codes 5 and 8 as in parseYoukuInfo.
	 */
	private TudouInfo getVideoInfo(String url) {
		if(Utility.stringIsEmpty(url))
			throw new ParserException(5, "pageurl is empty");
		String content = "";
		try {
			content = getNetworkService().getContent(url);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(content))
			throw new ParserException(8, "html content zero");
		
		TudouInfo result = new TudouInfo(this);
		Matcher m = Pattern.compile("icode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?").matcher(content);
		if (m != null && m.find() && m.groupCount() > 0)
			result.icode = m.group(1);
		// iid and oid take every non-whitespace character after the colon, so a trailing comma
		// stays in the value; e.g. iid: 123, gives 123,.
		m = Pattern.compile("iid[\\s]*:[\\s]*(\\S+)").matcher(content);
		if (m != null && m.find() && m.groupCount() > 0)
			result.iid = m.group(1);
		m = Pattern.compile("oid[\\s]*:[\\s]*(\\S+)").matcher(content);
		if (m != null && m.find() && m.groupCount() > 0)
			result.oid = m.group(1);	
		// Without icode or iid the detail query is not made, so the partial result is returned
		// with formatFlag still empty.
		if ( Utility.stringIsEmpty(result.icode) || Utility.stringIsEmpty(result.iid) )
			return result;
		
		//查询清晰度
		long timestamp = new Date().getTime() / 1000L;
		// The timestamp is in seconds and the guid is a random UUID with its hyphens removed, 32
		// hex characters.
		String guid = UUID.randomUUID().toString().trim().replaceAll("-", "");
		// The arguments fill, in order, _t_ with the timestamp, iid with result.icode and pid with
		// the guid.
		String infoUrl = String.format(
				"http://api.3g.tudou.com/v4/play/detail?_t_=%d&iid=%s&network=WIFI&pid=%s&ver=4.6",
				timestamp, result.icode, guid);
		try {
			content = getNetworkService().getContent(infoUrl);
			
			// Only detail.format_flag is read; a response without a detail object leaves
			// formatFlag empty.
			JSONObject obj = new JSONObject(content).optJSONObject("detail");
			if(obj != null){
				String format_flag = obj.optString("format_flag");
				// An absent or empty format_flag is stored as "0", which parse handles with its
				// default branch.
				if (!Utility.stringIsEmpty(format_flag)) {
					result.formatFlag = format_flag;
				}
				else{
					result.formatFlag = "0";
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

		
	@Override
	public String getCacheKey(String pageUrl) {
		// The key is a fixed prefix, the MD5 string of the page URL and a fixed suffix, so
		// identical URLs share a key.
		String key = "tudouparser_" + MD5Util.getMD5String(pageUrl) + "_info";
		return key;
	}
	/**
	 * Stages share videoInfo, so later fallbacks reuse the vid found earlier, and most stage
	 * failures are stored in ajaxParseException so that, if nothing succeeds, the last such
	 * failure is reported instead of a generic one.
	 */
	@Override
	public HashMap parse(Uri uri) {
		HashMap result = new HashMap();
		String pageUrl = uri.toString();
		//CIBN模式下直接按优酷信息解析
		YoukuVideoInfo videoInfo = null;
		ParserException ajaxParseException = null;
		// In CIBN mode, or when the URL carries cp=cibn, the vid-based mapping is tried first;
		// success returns at once, skipping caching and the decode and ad steps below, while a
		// mapping failure with a vid throws. Only a missing vid or a failed page read falls
		// through.
		if ((DefaultVideoParser.isCIBN() || pageUrl.contains("cp=cibn"))&& result.size() == 0){
			try {
				videoInfo = parseYoukuInfo(pageUrl);
			} catch (ParserException e) {
				e.printStackTrace();
				ajaxParseException = e;
			} 
				
			if(videoInfo != null && !Utility.stringIsEmpty(videoInfo.vid)){
				try{
					result = (new ResultMapper()).map(videoInfo);
					if(result != null && result.size() > 0){
						return result;
					}else{
						// An empty mapping becomes code 6, which the catch below rethrows with the
						// same code; other failures are rethrown as code 65535.
						throw new ParserException(6, "result is zero");
					}
				}catch (ParserException e) {
					e.printStackTrace();
					throw new ParserException(6, e.getMessage());
				} catch (Throwable e) {
					e.printStackTrace();
					throw new ParserException(65535, e.getMessage());
				}
			}
		}
		
		
		if (result.size() == 0 ){
			// This call is outside any try, so a code 5 or 8 failure here ends parse; in CIBN mode
			// the page is fetched a second time.
			videoInfo = parseYoukuInfo(pageUrl);

			try {
				parseByAjax(videoInfo, result);
			} catch (ParserException e) {
				e.printStackTrace();
				ajaxParseException = e;
			} catch (Throwable e) {
				ajaxParseException = new ParserException(6, e.getMessage());
				e.printStackTrace();
			}
		}
		
		if (result.size() == 0 ){
			try {
				result = (new ResultMapper()).map(videoInfo);	
			} catch (ParserException e) {
				e.printStackTrace();
				ajaxParseException = e;
			} catch (Throwable e) {
				ajaxParseException = new ParserException(6, e.getMessage());
				e.printStackTrace();
			}
		}		
		if (result == null || result.size() == 0) {
			try{
				// Requests streams for a fixed list of format codes; failures are ignored and
				// judged only by whether videoInfo.streams stays empty.
				requestStreams(videoInfo, new String[]{"60", "10", "11", "12", "13", "15", "16", "30", "62"});
			}catch (Throwable e) {
				e.printStackTrace();
			}
				
			// Without streams or a vid, videoInfo is replaced by a fresh one from createVideoInfo;
			// otherwise page details are loaded into the existing one before fillResult writes
			// into result.
			if(videoInfo == null || videoInfo.streams.isEmpty() || Utility.stringIsEmpty(videoInfo.vid)){
				videoInfo = createVideoInfo(pageUrl);
			}else{
				loadPageInfo(pageUrl, videoInfo);
			}

			try{
				fillResult(videoInfo, result);
			}catch (ParserException e) {
				e.printStackTrace();
				ajaxParseException = e;
			} catch (Throwable e) {
				ajaxParseException = new ParserException(6, e.getMessage());
				e.printStackTrace();
			}
		}
		
		if (result == null || result.size() == 0) {
			try {
				// Falls back to parsing the rebuilt page URL with YoukuPageParser, which writes
				// into the same result map.
				String vid = videoInfo.vid;
				if(!Utility.stringIsEmpty(vid)) {
					Uri youkuUri = Uri.parse("http://v.youku.com/v_show/id_" + vid + ".html");
					(new YoukuPageParser()).parse(youkuUri.toString(), videoInfo, result);
				}
			} catch (ParserException e) {
				e.printStackTrace();
				ajaxParseException = e;
			} catch (Throwable e) {
				ajaxParseException = new ParserException(6, e.getMessage());
				e.printStackTrace();
			}
		}
		
		// info starts with empty fields, so the ad step below can read info.oid even when this
		// stage is skipped.
		TudouInfo info = new TudouInfo(this);
		if (result == null || result.size() == 0) {
			try {
				info = getVideoInfo(pageUrl);
				// The proxy URL needs iid, so a missing one is raised as code 8 and captured.
				if (info == null || Utility.stringIsEmpty(info.iid))
					throw new ParserException(8, "iid is null");
	
			 	String format_flag = info.formatFlag;
				// baseUrl is a format template whose %d takes the stream number, e.g. 2 gives
				// ...&st=2&pw=; each candidate is added only if isUrlReachable accepts it.
				String baseUrl = "http://vr.tudou.com/v2proxy/v2.m3u8?debug=1&it="+info.iid+"&st=%d&pw=";
				// The flag chooses the candidates: 1 probes st=2 as SD, 2 probes st=3 as HD, 3
				// probes both, 4 probes st=4 and 5 as HD2, 7 probes all four, and any other value,
				// including the "0" default or an empty flag, probes st=2 as SD.
				if(format_flag.equals("1")){ //流畅
					String value = String.format(baseUrl, 2);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_SD, value);
				}
				else if(format_flag.equals("2")){ //高清
					String value = String.format(baseUrl, 3);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_HD, value);
				}
				else if(format_flag.equals("3")){ //流畅 高清
					String value = String.format(baseUrl, 2);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_SD, value);
					
					value = String.format(baseUrl, 3);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_HD, value);
				}
				else if(format_flag.equals("4")){ //超清
					String value = String.format(baseUrl, 4);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_HD2, value);
					// Both candidates use the HD2 key, so a reachable st=5 URL replaces the st=4
					// one; the same holds in the flag 7 branch.
					value = String.format(baseUrl, 5);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_HD2, value);
				}
				else if(format_flag.equals("7")){ //流畅 高清 超清
					String value = String.format(baseUrl, 2);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_SD, value);
					
					value = String.format(baseUrl, 3);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_HD, value);
					
					value = String.format(baseUrl, 4);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_HD2, value);
					
					value = String.format(baseUrl, 5);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_HD2, value);
				}
				else{
					String value = String.format(baseUrl, 2);
					if (BaseVideoParser.isUrlReachable(value))
						result.put(VideoDefinition.VideoDefinition_SD, value);
				}
			}catch (ParserException e) {
				e.printStackTrace();
				ajaxParseException = e;
			} catch (Throwable e) {
				ajaxParseException = new ParserException(6, e.getMessage());
				e.printStackTrace();
			}
		}
		
	 	
		// Successful results are stored under the page URL string with a lifetime argument of
		// 3600; an empty result is replaced by the cached entry for the same URI, which
		// applyCachedResult then processes.
		ParseCache cache = new ParseCache();
		if (result != null && result.size() != 0){
			cache.put(uri.toString(), result, 3600);
		}else{
			result = cache.get(uri);
			applyCachedResult(result);
		}
		
		if (result == null || result.size() <= 0) {
			// The stored stage failure takes precedence over the generic code 6.
			if(ajaxParseException != null) throw ajaxParseException;
			throw new ParserException(6, "result is zero");			
		}
		
		Iterator iter = result.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String value = (String) entry.getValue();
			// Only values are checked, each cast to String; on the first vr.tudou.com proxy URL on
			// a device whose model contains that string, decodeType 2 is recorded for this page
			// and the loop stops.
			if(value.startsWith("http://vr.tudou.com") && Build.MODEL.contains("Global_Edition_S800")) {//该机型的土豆视频只让软解
				extraInfo.put("decodeType", "2");//解码类型
				BaseVideoParser.setCurrentUrl(pageUrl);
				BaseVideoParser.putExtraInfo(BaseVideoParser.getCurrentUrl(), extraInfo);
				break;
			}
		}
		
		try {
			// ArrayChecker.check on sourceId can also set decodeType 2; any failure of this check
			// is ignored.
			if (ArrayChecker.check(sourceId)) {// 部分源不能硬解
				extraInfo.put("decodeType", "2");//解码类型
				BaseVideoParser.setCurrentUrl(pageUrl);
				BaseVideoParser.putExtraInfo(BaseVideoParser.getCurrentUrl(), extraInfo);
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		
		//先查单片广告，没有再查全局广告
		try {
			// Ads are skipped in CIBN mode, for ad-free videos and when ads are disabled. Lookup
			// order is a per-video ad URL from getVodAdUrl, then getAdUrl with vid or altVid, then
			// a global ad URL; each later step runs only while adInfo is still empty, and a
			// non-empty result is stored as adinfo in extraInfo.
			if (!DefaultVideoParser.isCIBN() && !pageUrl.contains("cp=cibn") && !videoInfo.adFree && !isAdDisabled()) {
				String adInfo = "";
				//点播单片广告
				String adInterface = "";
				if(Utility.stringIsEmpty(adInfo)) {
					if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.vid)) {
						com.jalronor.android.ads.manager.AdManager.getInstance();
						// Prefers videoInfo.vid and falls back to info.iid; both calls pass
						// info.oid, which is empty unless the proxy stage ran.
						adInterface = com.jalronor.android.ads.manager.AdManager.getVodAdUrl(videoInfo.vid, info.oid, pageUrl);
					}
					else if (info != null && !Utility.stringIsEmpty(info.iid)) {
						com.jalronor.android.ads.manager.AdManager.getInstance();
						adInterface = com.jalronor.android.ads.manager.AdManager.getVodAdUrl(info.iid, info.oid, pageUrl);
					}
					if (!Utility.stringIsEmpty(adInterface)) {
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Referer", pageUrl);
						// The ad request sends the page as Referer with a desktop browser user
						// agent, as does the request below.
						String adInfoJSONStr = getNetworkService().request(adInterface,
								"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
								headers, null, "utf-8", false);
						if (!Utility.stringIsEmpty(adInfoJSONStr)) {
							JSONObject adInfoJSON = new JSONObject(adInfoJSONStr);
							com.jalronor.android.ads.manager.AdManager.getInstance();
							adInfo = com.jalronor.android.ads.manager.AdManager.parseAdInfo(adInfoJSON);
							if (!Utility.stringIsEmpty(adInfo)) {
								extraInfo.put("adinfo", adInfo);//影片广告信息
								BaseVideoParser.setCurrentUrl(pageUrl);
								BaseVideoParser.putExtraInfo(BaseVideoParser.getCurrentUrl(), extraInfo);
							}
						}
					}
				}
				if(Utility.stringIsEmpty(adInfo)){
					String adUrl = "";
					if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.vid)) {
						com.jalronor.android.ads.manager.AdManager.getInstance();
						adUrl = com.jalronor.android.ads.manager.AdManager.getAdUrl(videoInfo.vid, videoInfo.showId, videoInfo.categoryId);
					}
					else if (videoInfo != null && !Utility.stringIsEmpty(videoInfo.altVid)) {
						com.jalronor.android.ads.manager.AdManager.getInstance();
						adUrl = com.jalronor.android.ads.manager.AdManager.getAdUrl(videoInfo.altVid, videoInfo.showId, videoInfo.categoryId);
					}
					HashMap<String, String> headers = new HashMap<String, String>();
					headers.put("Referer", pageUrl);
					String adInfoJSONStr = getNetworkService().request(adUrl,
							"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
							headers, null, "utf-8", false);
					if (!Utility.stringIsEmpty(adInfoJSONStr)) {
						JSONObject adInfoJSON = new JSONObject(adInfoJSONStr);
						com.jalronor.android.ads.manager.AdManager.getInstance();
						adInfo = com.jalronor.android.ads.manager.AdManager.parseAdInfo(adInfoJSON);
						if (!Utility.stringIsEmpty(adInfo)) {
							extraInfo.put("adinfo", adInfo);//影片广告信息
							BaseVideoParser.setCurrentUrl(pageUrl);
							BaseVideoParser.putExtraInfo(BaseVideoParser.getCurrentUrl(), extraInfo);
						}
					}
				}
				if (Utility.stringIsEmpty(adInfo) && videoInfo != null && !Utility.stringIsEmpty(videoInfo.vid)) {//查全局广告
					com.jalronor.android.ads.manager.AdManager.getInstance();
					String url = com.jalronor.android.ads.manager.AdManager.getGlobalAdUrl(videoInfo.vid);
					if (!Utility.stringIsEmpty(url)) {
						// The global ad request uses the app's own user agent built from the
						// prefix, OS release and device model, and sends a fixed cookie instead of
						// a Referer.
						String httpUserAgent = AppConfig.userAgentPrefix+android.os.Build.VERSION.RELEASE+";"+android.os.Build.MODEL;
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Cookie", "test_cookie=CheckForPermission; Domain=.doubleclick.net;");
						String adInfoJSONStr = getNetworkService().request(url, httpUserAgent, headers, null, "utf-8", false);
						if (!Utility.stringIsEmpty(adInfoJSONStr)) {
							JSONObject adInfoJSON = new JSONObject(adInfoJSONStr);
							com.jalronor.android.ads.manager.AdManager.getInstance();
							adInfo = com.jalronor.android.ads.manager.AdManager.parseAdInfo(adInfoJSON);
							if (!Utility.stringIsEmpty(adInfo)) {
								extraInfo.put("adinfo", adInfo);//影片广告信息
								BaseVideoParser.setCurrentUrl(pageUrl);
								BaseVideoParser.putExtraInfo(BaseVideoParser.getCurrentUrl(), extraInfo);
							}
						}
					}
				}
			}
		}catch (Throwable e) {
			// Ad lookup failures are caught here, so they cannot change the returned streams.
			e.printStackTrace();
		}
		
		return result;
	}
}
