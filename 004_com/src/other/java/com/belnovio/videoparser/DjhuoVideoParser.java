/*
 * Scrapes a page on the handled site to find playable video stream URLs, keyed by VideoDefinition.
 * parseVideoUrls fetches the page and counts its episode-list blocks or backup-link labels to fill
 * a shared ParseState with a page count and which URL pattern to rewrite. parsePageUrls then walks
 * the pages: buildPageUrl rewrites state.url, the player iframe's src becomes state.playerUrl, and
 * the HOSTS prefix it starts with picks a branch that fetches further pages or APIs into one
 * result map. After each page, validateUrls probes that map, and the first map that passes is
 * returned.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public final class DjhuoVideoParser extends BaseVideoParser {
	/**
	 * Desktop browser user agent sent on every fetch made by this class.
	 */
	private static final String USER_AGENT_CHROME = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";

	/**
	 * Order matters: the index of the first prefix that state.playerUrl starts with is the switch
	 * case in parsePageUrls, so reordering or inserting entries changes which branch handles a
	 * player URL.
	 */
	private static final String[] HOSTS = new String[]{
		"http://jxapi.nepian.com/ykyun/?",
		"http://az.djhuo.com/dapi/?id=",
		"http://y.moease.org",
		"http://www.mjhuo.com",
		"http://www.djhuo.com",
		"http://bw5.dwstatic.com",
	    "http://www.huo520.com/yunparse/index.php?url=",
	};
	
	/**
	 * Probes only the first non-null value the map's iteration yields; null values are skipped. A
	 * status of 400 or more, or a declared length of 1 to 99 bytes, clears the caller's map in
	 * place and returns false. Any exception while probing, including a malformed URL such as a
	 * non-http proxy scheme, is logged and the method still returns true.
	 */
	private static boolean validateUrls(HashMap videoUrls)
	{
		if(videoUrls == null || videoUrls.size() == 0)
			return false;
		Set<Map.Entry<VideoDefinition, String>> entrys = videoUrls.entrySet();
		for(Map.Entry<VideoDefinition, String> entry : entrys)
		{
			String value = entry.getValue();
			if(value == null)
				continue;
			HttpURLConnection urlCon = null;
			try {
				URL url = new URL(value);
				urlCon = (HttpURLConnection) url.openConnection();
				urlCon.setRequestMethod("GET");
				urlCon.setRequestProperty("Version", "HTTP/1.1");
				urlCon.setRequestProperty("Accept", "*/*");
				urlCon.setRequestProperty("Accept-Encoding", "deflate");
				urlCon.setRequestProperty("Accept-Charset", "GB2312,utf-8");
				urlCon.setRequestProperty("Connection", "keep-alive");
				urlCon.setConnectTimeout(10000);
				urlCon.setReadTimeout(10000);
				
				if(urlCon.getResponseCode() >= 400)
				{
					// Clearing matters because parsePageUrls reuses the same map for the next
					// page, and its branches only try again when the map is empty.
					videoUrls.clear();
					return false;
				}
				// A length of -1 (unknown or chunked) is not in this range, so it passes.
				if(urlCon.getContentLength() > 0 && urlCon.getContentLength() < 100)
				{
					videoUrls.clear();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(urlCon != null)
					urlCon.disconnect();
			}
			break;//只检查第一个
		}
		return true;
	}
	
	/**
	 * Counts non-overlapping matches by cutting the input just past each hit: "abab" with "ab"
	 * gives 2, "aaa" with "aa" gives 1. A null input gives 0.
	 */
	private static int countOccurrences(String input, String target) {

		// Counter for occurrences of target
		int counter = 0;

		if (input != null && input.indexOf(target) != -1) {
			while (input.indexOf(target) != -1) {
				input = input.substring(input.indexOf(target) + target.length());
				counter++;
			}
        }

		// Return count
		return counter;

	}
	
	/**
	 * Rewrites and returns state.url, so state must be non-null. Page 1 is normalized to end in
	 * /N/M.html. For a later page, usePrimaryPattern puts pageIndex-1 into the first number and
	 * useSecondPattern into the second; with neither flag set the URL is unchanged.
	 */
	private static String buildPageUrl(int pageIndex, ParseState state)
	{
		if(pageIndex == 1)
		{//第一页，将本页的变成  /1/1.html
			if(!state.url.matches("(http|https):.*/([\\d]+)/([\\d]+)\\.html"))
				state.url = state.url.replace(".html", "/1/1.html");
		}
		else
		{
			if(state != null)
			{//包含多页
				String pageCount = "1";
				String page = "1";
				// find() takes the leftmost match. In .../123/1/1.html the candidate at /123/1
				// fails because ".html" does not follow it, so the groups are 1 and 1.
				Pattern pattern = Pattern.compile("/([\\d]+)/([\\d]+)\\.html");
				Matcher matcher = pattern.matcher(state.url);
				if(matcher != null && matcher.find() && matcher.groupCount() > 0)
				{
					pageCount = matcher.group(1);
					page = matcher.group(2);
				}
				// Example, primary: page 2 turns /1/1.html into /1/1.html, the same as page 1;
				// page 3 gives /2/1.html. Second pattern: page 3 turns /1/1.html into /1/2.html.
				if(state.usePrimaryPattern)
					state.url = state.url.replace("/" + pageCount + "/" + page + ".html", "/" + (pageIndex - 1) + "/" + page + ".html");
				else if(state.useSecondPattern)
					state.url = state.url.replace("/" + pageCount + "/" + page + ".html", "/" + pageCount + "/" + (pageIndex - 1) + ".html");
			}
		}
		return state.url;
	}
	
	/**
	 * Returns an h5url-based parse URL, or "" when the player page lacks h5url or any step throws,
	 * since every exception is swallowed. As a side effect, an xmlurl in the page causes a second
	 * fetch whose definition labels are appended to state.definitions for fillDefinitionUrls to
	 * use.
	 */
	private String resolveMirrorUrl(String playerUrl, ParseState state)
	{
		String h5Url = "";
		try {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Referer", state.url);
			String htmlSource = this.getHttpFetcher().fetch(playerUrl, USER_AGENT_CHROME, headers, null, "utf-8", false);
			if(htmlSource.contains("h5url"))
			{
				String values[] = RegexUtil.findGroups("h5url=['\"]?([^'\"]+)['\"]?", htmlSource);
				String host = values[1];				
				if(!Utility.stringIsEmpty(host))
				{
					host = "http://www.mjhuo.com/djhuoparse/parse.php?h5url=" + host;
					h5Url = host;
				}
			}
			if(htmlSource.contains("xmlurl"))
			{
				String values[] = RegexUtil.findGroups("xmlurl=['\"]?([^'\"]+)['\"]?", htmlSource);
				String host = values[1];				
				if(!Utility.stringIsEmpty(host))
				{
					host = "http://www.mjhuo.com/djhuoparse/parse.php?xmlurl=" + host;
					String xmlSource = this.getHttpFetcher().fetch(host, USER_AGENT_CHROME, headers, null, "utf-8", false);
					if(!Utility.stringIsEmpty(xmlSource))
					{
						// Takes the text after "deft->" up to the next "}" and splits it on "|".
						// Each known label maps to one definition constant; unknown labels are
						// ignored.
						String defs = RegexUtil.findGroups("deft->([^}]+)", xmlSource)[1];//可以解析的清晰度
						String defArr[] = defs.split("\\|");
						for(int i = 0; i < defArr.length; i++)
						{
							if(defArr[i].equals("标清"))	
								state.definitions.add(VideoDefinition.VideoDefinition_SD);
							else if(defArr[i].equals("高清"))
								state.definitions.add(VideoDefinition.VideoDefinition_HD);
							else if(defArr[i].equals("超清"))
								state.definitions.add(VideoDefinition.VideoDefinition_HD2);
							else if(defArr[i].equals("720P"))
								state.definitions.add(VideoDefinition.VideoDefinition_720P);
							else if(defArr[i].equals("1080P"))
								state.definitions.add(VideoDefinition.VideoDefinition_1080P);
						}						
					}				
				}
			}
		} catch (Exception e) {
		}
		return h5Url;
	}
	
	/**
	 * Builds a pattern for the key, optionally quoted, then ":" or "=" with at most one whitespace
	 * on each side, and captures the value up to a quote or comma. Example: extractParam("url",
	 * "{'url':'abc',x}") gives "abc"; no match gives "". The key is inserted into the regex
	 * unescaped.
	 */
	private static String extractParam(String parameter, String inputString) {
		String param_RGEX = String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',]+)[\"']?", parameter);
		Pattern pattern = Pattern.compile(param_RGEX);
		Matcher matcher = pattern.matcher(inputString);
		if (matcher != null && matcher.find() && matcher.groupCount() > 0) {
			return matcher.group(1);
		}
		return "";
	}
	
	/**
	 * 按token分割htmlSource
	 * 
	 * @param token	关键字符
	 * @param htmlSource
	 * @return 分割后是否多于两段
	 */
	private static boolean containsToken(String token, String htmlSource) {
		// split drops trailing empty strings and treats the token as a regex. "a<t>b" yields 2
		// parts, so false; "a<t>b<t>c" yields 3, so true. Callers proceed only when this is false.
		String tokens[] = htmlSource.split(token);
		return tokens.length > 2;
	}
	
	/**
	 * 将type参数的值替换为指定值
	 * 
	 * @param videoURL
	 */
	private static String replaceTypeParam(String videoURL, String toType)
	{
		// Replaces every occurrence of the current type value anywhere in the URL, not only inside
		// the parameter. Example: ...?type=flv&x=1 with "mp4" gives ...?type=mp4&x=1. With no type
		// value found, the URL is returned unchanged.
		String fromType = RegexUtil.findGroups("type=([^&]+)", videoURL)[1];
		if(!Utility.stringIsEmpty(fromType))
		{
			videoURL = videoURL.replace(fromType, toType);
		}
		return videoURL;
	}
	
	private void fillDefinitionUrls(String hlsUrl, ParseState state, HashMap videoUrls) throws ParserException {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Referer", state.playerUrl);
		// The response body itself is stored as the stream URL, not parsed further.
		String htmlSource = this.getHttpFetcher().fetch(hlsUrl,
				USER_AGENT_CHROME, headers, null, "utf-8", false);
		if (!Utility.stringIsEmpty(htmlSource)) {
			// With no definitions collected, the body is stored as SD without being rewritten.
			if(state == null || state.definitions.size() == 0)//默认标清
				videoUrls.put(VideoDefinition.VideoDefinition_SD, htmlSource);
			else
			{
				// htmlSource is reassigned on each pass, so each rewrite starts from the previous
				// one. This works because replaceTypeParam reads whatever type value is current.
				Iterator<VideoDefinition> it = state.definitions.iterator();  
				while(it.hasNext()) 
				{  
					VideoDefinition def = it.next();
					if(def == VideoDefinition.VideoDefinition_SD)
					{//flv
						htmlSource = replaceTypeParam(htmlSource, "flv");
						if(!Utility.stringIsEmpty(htmlSource))
						{
							videoUrls.put(def, htmlSource);	
						}
					}
					else if(def == VideoDefinition.VideoDefinition_HD)
					{//mp4
						htmlSource = replaceTypeParam(htmlSource, "mp4");
						if(!Utility.stringIsEmpty(htmlSource))
						{
							videoUrls.put(def, htmlSource);	
						}
					}
					else if(def == VideoDefinition.VideoDefinition_HD2)
					{//hd2
						htmlSource = replaceTypeParam(htmlSource, "hd2");
						if(!Utility.stringIsEmpty(htmlSource))
							videoUrls.put(def, htmlSource);	
					}
					else if(def == VideoDefinition.VideoDefinition_720P || def == VideoDefinition.VideoDefinition_1080P)
					{//hd3
						// 720P and 1080P both receive the same hd3 URL.
						htmlSource = replaceTypeParam(htmlSource, "hd3");
						if(!Utility.stringIsEmpty(htmlSource))
							videoUrls.put(def, htmlSource);	
					}
				}  
			}
		}
	}
	
	/**
	 * All pages share one result map, and ParseState is mutated as pages advance. The loop runs to
	 * pageCount+1 because page 2 under either pattern maps to the same URL as page 1 and is
	 * skipped. Example: pageCount 3 tries i = 1, 3 and 4.
	 */
	private HashMap parsePageUrls(ParseState state) throws ParserException {
		HashMap videoUrls = new HashMap();
		String firstUrl = buildPageUrl(1, state);
		// A non-positive count is raised to 1, so pages 1 and 2 are always attempted.
		if(state.pageCount <= 0) state.pageCount = 1;
		for(int i = 1; i <= state.pageCount + 1; i++)
		{
			String resolvedUrl = buildPageUrl(i, state);
			if(!Utility.stringIsEmpty(resolvedUrl) && resolvedUrl.startsWith("http://"))
			{
				if(i != 1)
				{
					// Skipped pages bypass validateUrls as well.
					if(firstUrl.equals(resolvedUrl))
					{//页面url相同，则跳过
						continue;
					}
				}
				// A failed fetch, or a page without the player tag at an index above 0, leaves
				// state.playerUrl as it was on the previous page, so the same player may be
				// handled again.
				try {
					if(!Utility.stringIsEmpty(resolvedUrl))
					{
						state.url = resolvedUrl;
					}
					String htmlSource = this.getHttpFetcher().fetch(state.url,
							USER_AGENT_CHROME, null, null,
							"utf-8", false);
					if (Utility.stringIsEmpty(htmlSource)) {
						throw new ParserException(8,
								"htmlsource is null");
					}
					String startTag = "<div class=\"player\" id=\"player\">";
					int startIndex = htmlSource.indexOf(startTag);
					if(startIndex > 0)
					{
						// This takes up to 500 characters from the tag onward. A shorter tail is
						// taken as far as the end of the page.
						String playerUrl = htmlSource.substring(startIndex, Math.min(htmlSource.length(), startIndex + 500));
						// Reads the first src attribute inside that window.
						playerUrl = RegexUtil.findGroups("src[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?", playerUrl)[1];
						if(!Utility.stringIsEmpty(playerUrl))
						{
							// A relative src is prefixed with the site root.
							if(!playerUrl.startsWith("http://"))
								state.playerUrl = "http://www.djhuo.com" + playerUrl;
							else
								state.playerUrl = playerUrl;
						}
						else
							state.playerUrl = "";
					}
				} catch (ParserException e) {
					e.printStackTrace();
				}
				
				// No prefix matching leaves host at -1, which selects the default branch.
				if (!Utility.stringIsEmpty(state.playerUrl)){
					int host = -1;
					for (int j = 0; j < HOSTS.length; ++j) {
						if (state.playerUrl.startsWith(HOSTS[j])) {
							host = j;
							break;
						}
					}
					switch (host) {
					case 0:
						try {
						    HashMap<String, String> header = new HashMap<String, String>();
						    header.put("Referer", state.url);
						    String htmlSource = "";
						    try {
								htmlSource = this.getHttpFetcher().fetch(state.playerUrl, USER_AGENT_CHROME, header, null, "utf-8", false);
							} catch (ParserException e) {
								e.printStackTrace();
							}
							if (!Utility.stringIsEmpty(htmlSource)){
								String[] values = RegexUtil.findGroups("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)", htmlSource);
								String videoHttp = values[1];
								// Only a relative video path is handled: it is prefixed, its
								// redirect is followed, and the result is stored as HD unless it
								// contains ".flv". An absolute value adds nothing.
								if (!videoHttp.startsWith("http://")) {
									String fullUrl = "http://jxapi.nepian.com" + videoHttp;
									String url = BaseVideoParser.resolveRedirect(fullUrl, null);
									if (!fullUrl.equals(videoHttp) && !url.contains(".flv"))
										videoUrls.put(VideoDefinition.VideoDefinition_HD, url);
								}	
							}
						} catch (Exception e) {

						}
						break;
					case 1:
						try {
						    HashMap<String, String> header = new HashMap<String, String>();
						    header.put("Referer", state.url);
							String htmlSource = this.getHttpFetcher().fetch(state.playerUrl, USER_AGENT_CHROME, header, null, "utf-8", false);
							if (!Utility.stringIsEmpty(htmlSource)) {
								String videoArr = RegexUtil.findGroups("video=\\[['\"]?([^'\"]+)", htmlSource)[1];
								// An absolute video value is resolved with the same Referer and
								// stored as both SD and HD. Otherwise the page's "f" parameter
								// names an XML document whose CDATA file entry is used.
								if (!Utility.stringIsEmpty(videoArr) && videoArr.startsWith("http://")) {
									String url = resolveRedirect(videoArr, header);
									if (!Utility.stringIsEmpty(url) && url.startsWith("http://")) {
										videoUrls.put(VideoDefinition.VideoDefinition_SD, url);
										videoUrls.put(VideoDefinition.VideoDefinition_HD, url);
								     }
								} else {
									String playerUrl = extractParam("f", htmlSource);
									HashMap<String, String> header2 = new HashMap<String, String>();
									header2.put("Referer", state.playerUrl);
									htmlSource = this.getHttpFetcher().fetch(playerUrl,
										USER_AGENT_CHROME, header2, null, "utf-8", false);
									if (!Utility.stringIsEmpty(htmlSource) && !containsToken("< file>", htmlSource)) 
									{
										String redirectUrl = RegexUtil.findGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", htmlSource)[1];
										if (redirectUrl != null && redirectUrl.startsWith("http://")) {
											videoUrls.put(VideoDefinition.VideoDefinition_SD, redirectUrl);
											videoUrls.put(VideoDefinition.VideoDefinition_HD, redirectUrl);
										}
									}
								}
							}
						} catch (Exception e) {
						}
						break;
					case 2:
						if (state.playerUrl.contains("url=")) {
							String playerUrl = state.playerUrl;
							try{
								HashMap<String, String> header = new HashMap<String, String>();
								header.put("Referer", state.url);
								String htmlSource = this.getHttpFetcher().fetch(playerUrl, USER_AGENT_CHROME, header, null, "utf-8", false);
								if (!Utility.stringIsEmpty(htmlSource)) {
									String videoArr = RegexUtil.findGroups("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)", htmlSource)[1];
									// A trailing "->video/mp4" marker is stripped before the
									// redirect is followed.
									if(videoArr.endsWith("->video/mp4"))
										videoArr = videoArr.replace("->video/mp4", "");
									// Whatever resolveRedirect returns is stored, so the api
									// fallback below runs only when the page was empty or
									// something threw before this put.
									String url = BaseVideoParser.resolveRedirect(videoArr, null);
									videoUrls.put(VideoDefinition.VideoDefinition_SD, url);
									videoUrls.put(VideoDefinition.VideoDefinition_HD, url);
								}
								if(videoUrls == null || videoUrls.size() == 0)
								{	
									String apiUrl;
									// Every "index" in the player URL becomes "api", and the
									// reused header map now carries the player URL as Referer.
									apiUrl = playerUrl.replace("index", "api");
									header.put("Referer", state.playerUrl);
									htmlSource = this.getHttpFetcher().fetch(apiUrl,
										USER_AGENT_CHROME, header, null, "utf-8", false);
									if (!Utility.stringIsEmpty(htmlSource) && !containsToken("< file>", htmlSource)) 
									{
										String redirectUrl = RegexUtil.findGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", htmlSource)[1];
										if (redirectUrl != null && redirectUrl.startsWith("http://")) {
											videoUrls.put(VideoDefinition.VideoDefinition_SD, redirectUrl);
											videoUrls.put(VideoDefinition.VideoDefinition_HD, redirectUrl);
										}
									}
								}
							} catch (Exception e) {

							}
						}
						break;
					case 3:
						// Also appends definitions to state.definitions, which are shared across
						// pages.
						String h5Url = resolveMirrorUrl(state.playerUrl, state);
						// This throw sits outside any catch in this method, so it ends
						// parsePageUrls at once and no later page is tried.
						if (Utility.stringIsEmpty(h5Url)) {
							throw new ParserException(8,
							"h5Url is null");
						}
						else
							fillDefinitionUrls(h5Url, state, videoUrls);
						
						//特定机型上把优酷partner地址转为moliproxy代理地址
						if(videoUrls != null && videoUrls.size() > 0 && state.playerUrl.contains("type=youkuyun") && state.playerUrl.contains("vid="))
						{
							if(DeviceModelChecker.isBlockedModel())
							{
								Iterator iter = videoUrls.entrySet().iterator();
								while (iter.hasNext()) 
								{
									Map.Entry entry = (Map.Entry)iter.next();
									VideoDefinition key = (VideoDefinition)entry.getKey();
									String value = (String)entry.getValue();
									if (Utility.stringIsEmpty(value)) 
									{
										continue;
									}
									// put on a key already in the map is not a structural change,
									// so updating values while iterating entrySet does not
									// invalidate the iterator.
									if (value.startsWith("http://pl.youku.com/partner")) {
										try {
											//使用m3u8格式
											value = "moliproxy://url=" + URLEncoder.encode(value, "UTF-8") + "&ext=" + "m3u8";
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										videoUrls.put(key, value);
									}
								}
							}
						}
						break;
					case 4:
					case 6:
						// Delegation runs only when earlier pages left the map empty. The
						// extracted url= value must be http and must not contain "vip".
						if(videoUrls == null || videoUrls.size() == 0)
						{
							//交给对应站点的解析器
							try{
								String[] videoArr = RegexUtil.findGroups("url=([^'\"]+)['\"]?", state.playerUrl);
								String videoUrl = videoArr[1];
								if(videoUrl.startsWith("http://") && !videoUrl.contains("vip"))
								{
									Uri uri = Uri.parse(videoUrl);
									BaseVideoParser parse = (new DefaultVideoParser()).getParserByUrl(uri);
									if(parse == null){
							    		throw new ParserException(7, "can not find parser for parsing " + state.url);
								    }
									// Replaces the map object with the delegate's result, so later
									// pages and branches work on that map. Any Throwable,
									// including the ParserException(7) above, is logged and
									// ignored.
									videoUrls = parse.parseVideoUrls(uri);
								}
							} catch(Throwable e) {
								e.printStackTrace();
							}
						}
						if (videoUrls == null || videoUrls.size() == 0) {
							// The fallbacks below run only if delegation produced nothing, and
							// they are chosen by the player URL's prefix.
							if(state.playerUrl.startsWith("http://www.djhuo.com/ckparse/?vid="))
							{//直接用api地址
							    try {						    	
								    String playUrl = state.playerUrl;
							    	
								    // String.replace changes every "?", not only the first.
								    if(state.playerUrl.contains("?"))
								    	playUrl = playUrl.replace("?", "api.php?");
								    
      								HashMap<String, String> existHeaders = new HashMap<String, String>();						    	
	      							existHeaders.put("Referer", state.playerUrl);
									String htmlSource = this.getHttpFetcher().fetch(playUrl,
											USER_AGENT_CHROME, existHeaders, null, "utf-8", false);
									if (!Utility.stringIsEmpty(htmlSource)
											&& !containsToken("< file>", htmlSource))
									{
										String redirectUrl = RegexUtil.findGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", htmlSource)[1];
										if (redirectUrl != null && redirectUrl.startsWith("http://")) {
											videoUrls.put(VideoDefinition.VideoDefinition_SD, redirectUrl);
											videoUrls.put(VideoDefinition.VideoDefinition_HD, redirectUrl);
										}
									}
							    }
							    catch(Exception e)
							    {
							    	
							    }
							} else {
								// For the remaining prefixes, the player page is fetched once and
								// its url parameter feeds the prefix-specific request. An empty
								// value skips every branch below.
								String urlParam = "";
							    try {
								    HashMap<String, String> existHeaders = new HashMap<String, String>();
								    
	      							existHeaders.put("Referer", state.url);
									String htmlSource = this.getHttpFetcher().fetch(state.playerUrl,
											USER_AGENT_CHROME, existHeaders, null, "utf-8", false);
									if(!Utility.stringIsEmpty(htmlSource))
										urlParam = extractParam("url", htmlSource);
								}
								catch(Exception e)
								{									
								}
								
							    if(state.playerUrl.startsWith("http://www.djhuo.com/ydisk/?url=") && !Utility.stringIsEmpty(urlParam))
								{
								    try {					
								    	String youkuyunUrl = "http://www.djhuo.com/ydisk/api.php?url=" + urlParam;
								    	HashMap<String, String> headers = new HashMap<String, String>();
								    	headers.put("Referer", state.playerUrl);
										String htmlSource = this.getHttpFetcher().fetch(youkuyunUrl,
												USER_AGENT_CHROME, headers, null, "utf-8", false);
										if (!Utility.stringIsEmpty(htmlSource)&& !containsToken("< file>", htmlSource)){
											String redirectUrl = RegexUtil.findGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", htmlSource)[1];
											if (redirectUrl != null && redirectUrl.startsWith("http://")) {
												videoUrls.put(VideoDefinition.VideoDefinition_SD, redirectUrl);
												videoUrls.put(VideoDefinition.VideoDefinition_HD, redirectUrl);
											}
										}
										// A second attempt for this prefix: the same value is
										// POSTed, and the url field of the reply is URL-decoded.
										if(videoUrls == null || videoUrls.size() == 0)
										{
											String postUrl = "http://www.djhuo.com/ydisk/api.php";
											String postData = "url=" + urlParam;
											Header header = new BasicHeader("Referer", state.playerUrl);
											htmlSource = this.getHttpFetcher().post(postUrl, postData, header);
											if(!Utility.stringIsEmpty(htmlSource))
											{
												String youkuUrl = extractParam("url", htmlSource);
												if(!Utility.stringIsEmpty(youkuUrl))
												{
													try {
														youkuUrl = URLDecoder.decode(youkuUrl, "utf-8");
														if(youkuUrl != null && youkuUrl.startsWith("http://"))
														{
															videoUrls.put(VideoDefinition.VideoDefinition_SD, youkuUrl);
															videoUrls.put(VideoDefinition.VideoDefinition_HD, youkuUrl);
														}
													} catch (UnsupportedEncodingException e) {
														e.printStackTrace();
													}						
												}				
											}								
										}
								    }
								    catch(Exception e)
								    {									    	
								    }																
								}
							    else if(state.playerUrl.startsWith("http://www.djhuo.com/youkuyun/?url=") && !Utility.stringIsEmpty(urlParam))
								{
									// This prefix goes straight to the POST form, decoding the
									// reply's url field the same way.
									try {
										String postUrl = "http://www.djhuo.com/youkuyun/api.php";
										String postData = "url=" + urlParam;
										Header header = new BasicHeader("Referer", state.playerUrl);
										String htmlSource = this.getHttpFetcher().post(postUrl, postData, header);
										if(!Utility.stringIsEmpty(htmlSource))
										{
											String youkuUrl = extractParam("url", htmlSource);
											if(!Utility.stringIsEmpty(youkuUrl))
											{
												try {
													youkuUrl = URLDecoder.decode(youkuUrl, "utf-8");
													if(youkuUrl != null && youkuUrl.startsWith("http://"))
													{
														videoUrls.put(VideoDefinition.VideoDefinition_SD, youkuUrl);
														videoUrls.put(VideoDefinition.VideoDefinition_HD, youkuUrl);
													}
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}						
											}				
										}								
									} catch(Exception e)
								    {									    	
								    }		
								}
								else if(state.playerUrl.startsWith("http://www.huo520.com/yunparse/index.php?url=") && !Utility.stringIsEmpty(urlParam))
								{
								    // This prefix re-fetches the player URL rebuilt from the
								    // extracted parameter and reads the CDATA file entry.
								    try {					
								    	String youkuyunUrl = "http://www.huo520.com/yunparse/index.php?url=" + urlParam;
								    	HashMap<String, String> headers = new HashMap<String, String>();
								    	headers.put("Referer", state.url);
										String htmlSource = this.getHttpFetcher().fetch(youkuyunUrl,
												USER_AGENT_CHROME, headers, null, "utf-8", false);
										if (!Utility.stringIsEmpty(htmlSource)&& !containsToken("< file>", htmlSource)){
											String redirectUrl = RegexUtil.findGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", htmlSource)[1];
											if (redirectUrl != null && redirectUrl.startsWith("http://")) {
												videoUrls.put(VideoDefinition.VideoDefinition_SD, redirectUrl);
												videoUrls.put(VideoDefinition.VideoDefinition_HD, redirectUrl);
											}
										}					
								    }
								    catch(Exception e)
								    {									    	
								    }																
							    }
							}
						}
						break;
					case 5:
						// Host 5 contributes nothing itself. The next page is tried; the last
						// page throws.
						if ((videoUrls == null || videoUrls.size() == 0) && i > state.pageCount)
							throw new ParserException(6, "403 Forbidden");
						break;
					default:
						// Unknown hosts throw only on the final iteration, where i is pageCount+1.
						// Example: with pageCount 3 this throws at i = 4 if the map is still
						// empty.
						if((videoUrls == null || videoUrls.size() == 0) && i > state.pageCount)
							throw new ParserException(6, "parseUrl has no site now");
						break;
					}
				}
				else
				{//没有播放地址，不校验，直接看下一页
					// Also skips validateUrls, because there is nothing new to check.
					continue;
				}
			}
			// Checked after every processed page. A failed probe empties the map, so later pages
			// start fresh.
			if(validateUrls(videoUrls))
				return videoUrls;
		}
		// Reached when no page produced a map that passes validateUrls.
		throw new ParserException(6, "parser video url fail");
	}

	@Override
	public final boolean canHandle(Uri videoUri) {
		// Substring match on the lowercased host, so any subdomain also matches.
		return videoUri.getHost().toLowerCase().indexOf("djhuo.com") >= 0;
	}

	/**
	 * Failure to fetch or analyse the listing is only logged, and the pattern flags and page count
	 * keep whatever values ParseState started with. A ParserException from parsePageUrls is
	 * rethrown only when no URLs resulted; otherwise "result is zero" is thrown.
	 */
	@Override
	public final HashMap parseVideoUrls(Uri videoUri) throws ParserException {
		HashMap videoUrls = new HashMap();
		String sourceUrl = videoUri.toString();
		String htmlSource;
		ParseState state = new ParseState(this);
		state.url = sourceUrl;
		if (!Utility.stringIsEmpty(state.url)) {
			try {
				htmlSource = this.getHttpFetcher().fetch(state.url,
						USER_AGENT_CHROME, null, null,
						"utf-8", false);
				if (Utility.stringIsEmpty(htmlSource)) {
					throw new ParserException(8,
							"htmlsource is null");
				}
				//分析分集分页
				String listTag = "<ul class=\"dslist-group\">";
				int startIndex = htmlSource.indexOf(listTag);
				if(startIndex != -1)
				{
					String footerTag = "<footer class=\"footer\">";
					int endIndex = htmlSource.indexOf(footerTag);
					String listSource;
					// The footer bounds the listing only when it comes after the list start;
					// otherwise the rest of the page is used.
					if(endIndex != -1 && endIndex > startIndex)
						listSource = htmlSource.substring(startIndex, endIndex);
					else
						listSource = htmlSource.substring(startIndex);
					// Never 0 here, because listSource begins with the tag itself.
					int groupCount = countOccurrences(listSource, listTag);
					if(groupCount == 1)
					{
						state.usePrimaryPattern = false;
						// Example: two backup-link labels give pageCount 3, walked with the
						// second-number pattern.
						int otherCount = countOccurrences(listSource, "备用</a>");
						if(otherCount != 0)
						{	    									
							state.useSecondPattern = true;								
							state.pageCount = otherCount + 1;//用作备用列线地址加1，才是总页数
						}
						else
							state.useSecondPattern = false;									    								
					}
					else if(groupCount > 1)
					{				    								
						// Several list blocks switch to rewriting the first number, with one page
						// per block.
						state.usePrimaryPattern = true;								
						state.pageCount = groupCount;
					} 		
			   	}
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
		ParserException ex = null;
		// The map is always empty at this point because it was just created, so only a non-empty
		// state.url gates the page walk.
		if(videoUrls.size() == 0 && !Utility.stringIsEmpty(state.url))
		{
			try{
				videoUrls = parsePageUrls(state);
			} catch (ParserException e) {
				ex = e;
				e.printStackTrace();
			}
		}
		if(videoUrls == null || videoUrls.size() == 0)
		{
			if(ex != null)
				throw ex;
			else	
				throw new ParserException(6, "result is zero");
		}
		return videoUrls;
	}
}
