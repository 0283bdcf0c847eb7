/*
 * Resolves stream URLs for tudou.com pages, rejecting hosts that also contain acfun, through a
 * chain of fallbacks that runs only while no URL has been found. On CIBN builds a CibnParser
 * request keyed by the page's vcode decides the outcome on its own. Otherwise the chain tries the
 * inherited definition lookup, then a YoukuParser parse of a URL formed from the vcode, then the
 * Tudou detail API, whose format flag picks which numbered variants of the page's file URL are
 * probed, and finally RemoteCacheParser. A non-empty result is stored remotely and may set decode
 * type 2 for certain devices. It also triggers up to three ad lookups whose parsed info is written
 * into decodeParams and cached under the page URL.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.os.Build;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ads.provider.AdRequestHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

// 解析tudou.com视频页面URL
final public class TudouParser extends YoukuParser {
	
	/**
	 * Hashing the URL with MD5 gives a fixed-length key whatever the URL's length.
	 */
	@Override
	public final String getCacheKey(String s) {
		return "tudouparser_" + MD5Util.getMD5String(s) + "_info";
	}

	@Override
	public final boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
		// Any host containing tudou.com matches unless it also contains acfun.
		return host.indexOf("tudou.com") >= 0 && !host.contains("acfun");
	}
	
	/**
	 * Takes the page's vcode as encodedVideoId and asks fetchDefinitions for the listed format
	 * codes. A failed download is logged and reported as code 8. A page without vcode, or a
	 * failing definition lookup, still returns the context, so callers must check definitions and
	 * encodedVideoId themselves.
	 */
	@Override
	protected final ParseContext buildVideoInfoFromPage(String pageurl){
		if (Utility.stringIsEmpty(pageurl)) throw new ParserException(5,"pageurl is empty");
		String html = "";
		try {
			html = getHttpHelper().fetchUrl(pageurl);
		} catch (ParserException e) {
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(html)) throw new ParserException(8,"html content zero");
		ParseContext youkuInfo2 = new ParseContext(this);
		// Whitespace around the colon and quotes are optional, so both vcode: 'abc123' and
		// vcode:abc123 capture abc123; the capture stops at the next quote.
		Pattern pattern = Pattern.compile("vcode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?");
		Matcher ppp = pattern.matcher(html);
		if (null != ppp && ppp.find() && ppp.groupCount() > 0) {
			String info2_videoId2 = ppp.group(1).trim();
			if (!Utility.stringIsEmpty(info2_videoId2)) {
				youkuInfo2.encodedVideoId = info2_videoId2;
				try {
					// Any Throwable from the lookup is swallowed and can leave definitions empty,
					// which parseVideoInfo treats as a reason to call loadVideoInfo.
					fetchDefinitions(youkuInfo2, new String[]{"60", "10", "11", "12", "13", "15", "16", "30", "62"});
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
		return youkuInfo2;
	}
	
	@Override
	public final HashMap parseVideoInfo(Uri uri) {
		ParseContext parseContext = null;
		HashMap tresult = new HashMap();
		ParserException error = null;
		String videoUrl = uri.toString();
		// On CIBN builds only the vcode is read, with no definition lookup. When a vcode is found
		// the method ends here: it returns CibnParser's map, throws code 6 on a parser failure or
		// an empty map, or throws 65535 on anything else. Without a vcode it falls through to the
		// generic steps below.
		if (DefaultVideoParser.isCIBN()){
			try {
				String bhtml = getHttpHelper().fetchUrl(videoUrl);
				parseContext = new ParseContext(this);
				Pattern pattern = Pattern.compile("vcode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?");
				Matcher ppp = pattern.matcher(bhtml);
				if (null != ppp && ppp.find() && ppp.groupCount() > 0) {
					String info2_videoId2 = ppp.group(1).trim();
					if (!Utility.stringIsEmpty(info2_videoId2)) {
						parseContext.encodedVideoId = info2_videoId2;
					}
				}
			} catch (ParserException ex) {
				ex.printStackTrace();
				error = ex;
				parseContext = null;
			}
			if (parseContext != null && !Utility.stringIsEmpty(parseContext.encodedVideoId)){
				try {
					tresult = new CibnParser().fetchPlayUrls(parseContext, videoUrl);
					if (tresult == null || tresult.size() <= 0) {
						throw new ParserException(6, "result is zero");
					}
					return tresult;
				} catch (ParserException ex) {
					ex.printStackTrace();
					throw new ParserException(6, ex.getMessage());
				} catch (Throwable ex1) {
					ex1.printStackTrace();
					throw new ParserException(65535, ex1.getMessage());
				}
			}
		} else {
			try {
				parseContext = buildVideoInfoFromPage(videoUrl);
			} catch (ParserException ex) {
				ex.printStackTrace();
				error = ex;
				parseContext = null;
			}

			// A missing context, empty definitions or a missing vcode switch to loadVideoInfo;
			// otherwise the parsed context is passed to updateVideoInfo.
			if (parseContext == null || parseContext.definitions.isEmpty() 
					|| Utility.stringIsEmpty(parseContext.encodedVideoId)) {
				parseContext = loadVideoInfo(videoUrl);
			}else
				updateVideoInfo(videoUrl, parseContext);
		}
		if (tresult.size() == 0) {
			try {
				if (parseContext == null)
					throw new ParserException(8,
							"info is null");
				// Each missing piece throws code 8 inside this try, which only records it in error
				// so the next fallback still runs.
				if (parseContext.definitions == null
						|| parseContext.definitions.size() == 0
						|| parseContext.definitions.isEmpty()) {
					throw new ParserException(8,
							"");
				}
				if (Utility
						.stringIsEmpty(parseContext.encodedVideoId)) {
					throw new ParserException(8,
							"videoid2 is null");
				}
				fillStreamUrls("", parseContext, tresult);
			} catch (ParserException ex) {
				error = ex;
				ex.printStackTrace();
			}
		}
		if (tresult.size() == 0) {
			try {
				// Reuses the vcode from the surviving context and then replaces parseContext with
				// a fresh one, so the ad code below sees only what parseVideoUrls fills in.
				if (!Utility.stringIsEmpty(parseContext.encodedVideoId)) {
					Uri uri1 = Uri.parse("" + parseContext.encodedVideoId + ".html");
					parseContext = new ParseContext(this);
					new YoukuParser().parseVideoUrls(uri1.toString(), parseContext, tresult);
				}
			} catch (ParserException ex) {
				error = ex;
				ex.printStackTrace();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
		// Starts as an empty placeholder so the ad code can read adKey and fileUrl even when this
		// step is skipped.
		TudouVideoInfo info = new TudouVideoInfo(this);
		if (tresult.size() == 0) {
			try {
				info = fetchPageInfo(videoUrl);

				if (info == null || Utility.stringIsEmpty(info.fileUrl)) {
					throw new ParserException(8, "");
				}
				// httplink is formatted with a single integer, and the flag chooses which numbers
				// are probed and under which definition each reachable URL goes. For example, "3"
				// probes 2 as SD and 3 as HD, while "7" probes 2 through 5. Both 4 and 5 map to
				// HD2, so when both respond the 5 variant overwrites the 4 one. Any other flag,
				// including empty, probes only 2 as SD.
				String format = info.formatFlag;
				String httplink = "" + info.fileUrl + "";
				if (format.equals("1")) {
					String ncd = String.format(httplink, 2);
					if(VideoParserBase.isUrlReachable(ncd))
						tresult.put(VideoDefinition.VideoDefinition_SD, ncd);
				} else if (format
						.equals("2")) {
					String nhd = String.format(httplink, 3);
					if(VideoParserBase.isUrlReachable(nhd))
						tresult.put(VideoDefinition.VideoDefinition_HD, nhd);
				} else if (format
						.equals("3")) {
					String nSd = String.format(httplink, 2);
					if(VideoParserBase.isUrlReachable(nSd))
						tresult.put(VideoDefinition.VideoDefinition_SD, nSd);
					String nHd = String.format(httplink, 3);
					if(VideoParserBase.isUrlReachable(nHd))
						tresult.put(VideoDefinition.VideoDefinition_HD, nHd);
				} else if (format
						.equals("4")) {
					String nSuperHd = String.format(httplink,
							4);
					if(VideoParserBase.isUrlReachable(nSuperHd))
						tresult.put(VideoDefinition.VideoDefinition_HD2, nSuperHd);
					String nSuperHdCommon = String
							.format(httplink, 5);
					if(VideoParserBase.isUrlReachable(nSuperHdCommon))
						tresult.put(VideoDefinition.VideoDefinition_HD2, nSuperHdCommon);
				} else if (format
						.equals("7")) {
					String nSd = String.format(httplink, 2);
					if(VideoParserBase.isUrlReachable(nSd))
						tresult.put(VideoDefinition.VideoDefinition_SD, nSd);
					String nHd = String.format(httplink, 3);
					if(VideoParserBase.isUrlReachable(nHd))
						tresult.put(VideoDefinition.VideoDefinition_HD, nHd);
					String nSuperHd = String.format(httplink, 4);
					if(VideoParserBase.isUrlReachable(nSuperHd))
						tresult.put(VideoDefinition.VideoDefinition_HD2, nSuperHd);
					String nSuperHdCommon = String
							.format(httplink, 5);
					if(VideoParserBase.isUrlReachable(nSuperHdCommon))
						tresult.put(VideoDefinition.VideoDefinition_HD2, nSuperHdCommon);
				} else {
					String nsd = String.format(httplink,
							2);
					if(VideoParserBase.isUrlReachable(nsd))
						tresult.put(VideoDefinition.VideoDefinition_SD, nsd);
				}
				processResult(tresult);
			} catch (ParserException ex) {
				ex.printStackTrace();
				error = ex;
			}
		}

		// A non-empty result is stored in the remote cache under the page URL; an empty one is
		// looked up there instead, and the null check below covers a lookup that returns nothing.
		RemoteCacheParser pageCache = new RemoteCacheParser();
		if (tresult.size() != 0) {
			pageCache.putParseUrls(uri.toString(), tresult, 3600);
		} else {
			tresult = pageCache.parseVideoInfo(uri);
			processResult(tresult);
		}

		if(tresult != null && tresult.size() > 0){
			boolean bTudouVrUrl = false;
			// One URL starting with the vr.tudou.com prefix is enough to set the flag. On models
			// containing the listed edition name, decode type 2 is then cached, with
			// setConfigValue first pointing the shared config value at videoUrl so getConfigValue
			// yields it as the key.
			for(Map.Entry entry : (Set<Map.Entry>) tresult.entrySet()){
				if(((String) entry.getValue()).startsWith("http://vr.tudou.com")){
					bTudouVrUrl = true;
					break;
				}
			}
			if(bTudouVrUrl && Build.MODEL.contains("Global_Edition_S800")){
				decodeParams.put("decodeType", "2");
				VideoParserBase.setConfigValue(videoUrl);
				VideoParserBase.putCache(VideoParserBase.getConfigValue(), decodeParams);
			}
			try
			{
				// deviceModel is inherited; listed models get the same decode type 2 entry, and a
				// failure in the check is logged without affecting the returned result.
				if (TvModelFilter.isListedModel(deviceModel))
				{
					decodeParams.put("decodeType", "2");
					VideoParserBase.setConfigValue(videoUrl);
					VideoParserBase.putCache(VideoParserBase.getConfigValue(), decodeParams);
				}
			}
			catch (Throwable ex) {
				ex.printStackTrace();
			}
			try {
				// Ads are requested only outside CIBN, for URLs without cp=cibn, when payRequired
				// is false and when not auto-playing the next item. Three sources are tried in
				// order, each only while adInfoStr is still empty: a keyed ad URL, a plain one,
				// then DoubleClick. Any Throwable is logged and the stream result is still
				// returned.
				if (!DefaultVideoParser.isCIBN() && !videoUrl.contains("cp=cibn") && !parseContext.payRequired && !isAutoPlayNext()){
					// Starts empty, so the keyed lookup always runs first.
					String adInfoStr = "";
					if (Utility.stringIsEmpty(adInfoStr)){
						String urlStr = "";
						// The keyed URL uses the vcode when known, else the file URL from the
						// detail step, together with info.adKey in either case.
						if (parseContext != null && !Utility.stringIsEmpty(parseContext.encodedVideoId)){
							AdRequestHelper adHelper = AdRequestHelper.getInstance();
							urlStr = adHelper.buildAdUrlWithKey(parseContext.encodedVideoId, info.adKey,
									videoUrl);
						} else if (info != null && !Utility.stringIsEmpty(info.fileUrl)) {
							AdRequestHelper adHelper = AdRequestHelper.getInstance();
							urlStr = adHelper.buildAdUrlWithKey(info.fileUrl, info.adKey,
									videoUrl);
						}
						if (!Utility.stringIsEmpty(urlStr)) {
							String UA = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
							HashMap adhttpHeaders = new HashMap();
							adhttpHeaders.put("Referer", videoUrl);
							String adjsons = getHttpHelper().fetchString(urlStr, UA, adhttpHeaders, null, "utf-8", false);
							if (!Utility.stringIsEmpty(adjsons)) {
								JSONObject jobj = new JSONObject(adjsons);
								AdRequestHelper adHelper = AdRequestHelper.getInstance();
								adInfoStr = adHelper.parseAdInfo(jobj);
								if (!Utility.stringIsEmpty(adInfoStr)) {
									decodeParams.put("adinfo", adInfoStr);
									VideoParserBase.setConfigValue(videoUrl);
									VideoParserBase.putCache(VideoParserBase.getConfigValue(), decodeParams);
								}
							}
						}
					}
					if (Utility.stringIsEmpty(adInfoStr)){
						String urlStr = "";
						// Falls back from the encoded id to videoId, passing showId and videoOwner
						// as well.
						if (parseContext != null && !Utility.stringIsEmpty(parseContext.encodedVideoId)){
							AdRequestHelper adHelper = AdRequestHelper.getInstance();
							urlStr = adHelper.buildAdUrl(parseContext.encodedVideoId, parseContext.showId, parseContext.videoOwner);
						} else if (parseContext != null && !Utility.stringIsEmpty(parseContext.videoId)) {
							AdRequestHelper adHelper = AdRequestHelper.getInstance();
							urlStr = adHelper.buildAdUrl(parseContext.videoId, parseContext.showId, parseContext.videoOwner);
						}
						String UA = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
						HashMap adhttpHeaders = new HashMap();
						adhttpHeaders.put("Referer", videoUrl);
						String adjsons = getHttpHelper().fetchString(urlStr, UA, adhttpHeaders, null, "utf-8", false);
						if (!Utility.stringIsEmpty(adjsons)) {
							JSONObject jobj = new JSONObject(adjsons);
							AdRequestHelper adHelper = AdRequestHelper.getInstance();
							adInfoStr = adHelper.parseAdInfo(jobj);
							if (!Utility.stringIsEmpty(adInfoStr)) {
								decodeParams.put("adinfo", adInfoStr);
								VideoParserBase.setConfigValue(videoUrl);
								VideoParserBase.putCache(VideoParserBase.getConfigValue(), decodeParams);
							}
						}
					}
					if (Utility.stringIsEmpty(adInfoStr) && parseContext != null 
							&& !Utility.stringIsEmpty(parseContext.encodedVideoId)){
						AdRequestHelper adHelper = AdRequestHelper.getInstance();
						String adUrlStr = adHelper.buildDoubleClickAdUrl(parseContext.encodedVideoId);
						if (!Utility.stringIsEmpty(adUrlStr)) {
							// This request sends a mobile-style user agent built from the Android
							// release and device model, and a fixed test cookie for that domain in
							// place of a Referer.
							String UA = YoukuBaseParser.userAgentPrefix + Build.VERSION.RELEASE + ";" + Build.MODEL;
							HashMap adHttpHeaders = new HashMap();
							adHttpHeaders.put("Cookie", "test_cookie=CheckForPermission; Domain=.doubleclick.net;");
							String adjsons = getHttpHelper().fetchString(adUrlStr, UA, adHttpHeaders, null, "utf-8", false);
							if (!Utility.stringIsEmpty(adjsons)) {
								JSONObject jobj = new JSONObject(adjsons);
								AdRequestHelper parseHelper = AdRequestHelper.getInstance();
								String adStr = parseHelper.parseAdInfo(jobj);
								if (!Utility.stringIsEmpty(adStr)) {
									decodeParams.put("adinfo", adStr);
									VideoParserBase.setConfigValue(videoUrl);
									VideoParserBase.putCache(VideoParserBase.getConfigValue(), decodeParams);
								}
							}
						}
					}
				}
			} catch (Throwable tx) {
				tx.printStackTrace();
			}
			return tresult;
		} else {
			// With nothing found, the last recorded ParserException is rethrown; only when no step
			// recorded one is the generic code 6 thrown.
			if (error != null)
				throw error;
			throw new ParserException(6, 
					"result is zero");
		}
	}
	
	/**
	 * Scrapes icode, fileUrl and adKey from the page with one regex each. Only when both icode and
	 * fileUrl were found does it query the detail API for format_flag. A failed download throws
	 * code 8. Every failure in the API step is logged and leaves formatFlag empty, which makes the
	 * caller probe only the SD variant.
	 */
	private TudouVideoInfo fetchPageInfo(String url)
	{
		if (Utility.stringIsEmpty(url))
		{
			throw new ParserException(5,"pageurl is empty");
		}
		
		String html = "";
		try 
		{
			html = getHttpHelper().fetchUrl(url);
		} 
		catch (ParserException e) 
		{
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(html))
		{
			throw new ParserException(8,"html content zero");
		}
		
		TudouVideoInfo info = new TudouVideoInfo(TudouParser.this);
		String patternstr1 = "icode[\\s]*:[\\s]*['\"]?([^'\"]+)['\"]?";
		Pattern pattern1 = Pattern.compile(patternstr1);
		Matcher matcher1 = pattern1.matcher(html);
		// Each field keeps its empty default when its pattern has no match, and only the first
		// match in the page is used.
		if (null != matcher1 && matcher1.find() && matcher1.groupCount() > 0)
		{
			String icode = matcher1.group(1);
			info.icode = icode;
		}
		
		patternstr1 = "";
		pattern1 = Pattern.compile(patternstr1);
		matcher1 = pattern1.matcher(html);
		if (null != matcher1 && matcher1.find() && matcher1.groupCount() > 0)
		{
			String fileUrl = matcher1.group(1);
			info.fileUrl = fileUrl;
		}
		
		
		patternstr1 = "";
		pattern1 = Pattern.compile(patternstr1);
		matcher1 = pattern1.matcher(html);
		if (null != matcher1 && matcher1.find() && matcher1.groupCount() > 0)
		{
			String adKey = matcher1.group(1);
			info.adKey = adKey;
		}
		
		// Returning early still yields info: the caller fails with code 8 on an empty fileUrl, but
		// an empty icode only costs the format flag.
		if (Utility.stringIsEmpty(info.icode) || Utility.stringIsEmpty(info.fileUrl)) {
			return info;
		}
		
		// _t_ is the current time in whole seconds, and pid is a fresh random UUID with its dashes
		// removed, 32 hex characters per request.
		Long timestamp = new Date().getTime() / 1000L;
		String puid = UUID.randomUUID().toString();
		puid = puid.trim();
		puid = puid.replaceAll("-", "");
		
		String extDetailUrl = String.format("http://api.3g.tudou.com/v4/play/detail?_t_=%d&iid=%s&network=WIFI&pid=%s&ver=4.6",
				timestamp,info.icode,puid);
		try 
		{
			String extDetailJson = getHttpHelper().fetchUrl(extDetailUrl);
			JSONObject extjsonObject = new JSONObject(extDetailJson);
			JSONObject info2 = extjsonObject.optJSONObject("detail");
			if (null != info2)
			{
				String formatflag = info2.optString("format_flag");
				if (!Utility.stringIsEmpty(formatflag))
				{
					info.formatFlag = formatflag;
				}
				else
				{
					info.formatFlag = "";
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		return info;
	}
}
