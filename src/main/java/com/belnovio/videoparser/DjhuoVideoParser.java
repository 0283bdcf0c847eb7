/*
 * Turns a page URL on the accepted host into a map from VideoDefinition to a stream URL.
 * parseVideoInfo reads the page's source lists and sets flags and a retry count on a shared
 * ParseItemInfo. parseVideoUrls then walks the numbered pages that buildPageUrl derives, scrapes
 * each page's player src into item.url, and picks a handler by which prefix in its site table that
 * src starts with. Handlers fetch intermediate pages with a desktop User-Agent and a Referer, pull
 * values out with regular expressions, follow redirects or pass the inner URL to another parser. A
 * map is returned only after checkUrlsReachable accepts it; otherwise the next page is tried, and
 * running out of pages throws ParserException.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicHeader;

/**
 * Declares no fields; per-request state lives in the ParseItemInfo that parseVideoInfo creates and
 * passes down.
 */
public final class DjhuoVideoParser extends VideoParserBase {

	
	/**
	 * Counts non-overlapping occurrences by cutting the text just past each match, so "ababab"
	 * with "ab" gives 3 and "aaa" with "aa" gives 1. Null text gives 0. The pattern must be
	 * non-empty: an empty one is found at index 0 on every pass, so the loop would never end.
	 */
	private static int countOccurrences(String data, String pattern) {
	    int count = 0;
	    if (data == null || data.indexOf(pattern) == -1)
	        return 0;

	    while (data.indexOf(pattern) != -1) {
	        data = data.substring(data.indexOf(pattern)+ pattern.length());
	        ++count;
	    }
	    return count;
	}
	
	/**
	 * Rewrites item.title in place to the page for attempt curIndex and returns it. Pages have the
	 * form .../vid/sid.html, and attempt 1 normalises a plain page, e.g. ".../abc.html" becomes
	 * ".../abc/1/1.html". Later attempts set vid (isSecret) or sid (hasError) to curIndex-1. With
	 * neither flag set, the title comes back unchanged.
	 */
	private static String buildPageUrl(int curIndex, ParseItemInfo item){
		String vid ="1";
		String sid ="1";
		
		if(curIndex ==1){
			// A title already in numbered form matches, so calling this for attempt 1 again
			// changes nothing.
			if(!item.title.matches("(http|https):.*/([\\d]+)/([\\d]+)\\.html")){
				item.title =item.title.replace(".html", "/1/1.html");
			}
		}else{
			if(item != null){
				// find() takes the first /digits/digits.html run; with no match, vid and sid stay
				// "1".
				Pattern r = Pattern.compile("/([\\d]+)/([\\d]+)\\.html");
				Matcher m = r.matcher(item.title);
				if(m !=null&& m.find()) {
					if(m.groupCount()>0){
						vid =m.group(1);
						sid =m.group(2);
					}
				}
				if(item.isSecret){
					// Example: ".../5/1.html" at attempt 3 becomes ".../2/1.html"; the hasError
					// branch below turns ".../1/5.html" into ".../1/2.html".
					item.title =item.title.replace("/"+vid+"/"+sid+".html", "/"+(curIndex-1)+"/"+sid+".html");
					
				}else if(item.hasError){
					item.title =item.title.replace("/"+vid+"/"+sid+".html", "/"+vid+"/"+(curIndex-1)+".html");
					
				}
			}
		}
		return item.title;
	}
	
	/**
	 * Fetches the player page with the current page as Referer and returns a parse-service URL
	 * built from its h5url value, or "" when there is none. When the page also carries xmlurl, a
	 * second request lists the offered definitions, and each recognised label is appended to
	 * item.items in listed order for addDefinitionUrls. Exceptions are swallowed, so a failure
	 * returns whatever was built before it.
	 */
	private String resolveSourceUrl(String url, ParseItemInfo item){
		
		String synJieUrl ="";
		//http://www.mjhuo.com/djhuoparse/parse.php?h5url=
		//http://www.mjhuo.com/djhuoparse/parse.php?xmlurl=
		try {
			HashMap<String, String> headers = new HashMap<String, String>();
        	headers.put("Referer", item.title);
			String content=this.getHttpHelper().fetchString(url,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",headers ,null,"utf-8",false);
			String h5url="";
			if(content.contains("h5url")){
				h5url = RegexUtils.matchGroups("h5url=['\"]?([^'\"]+)['\"]?",content)[1];
				if(!Utility.stringIsEmpty(h5url))
					synJieUrl =(String.format("http://www.mjhuo.com/djhuoparse/parse.php?h5url=%s",h5url));
			}
			if(content.contains("xmlurl")){
				// The same variable now holds the xmlurl value; the h5url result already sits in
				// synJieUrl, so reusing it loses nothing.
				h5url = RegexUtils.matchGroups("xmlurl=['\"]?([^'\"]+)['\"]?",content)[1];
				if(!Utility.stringIsEmpty(h5url)){
					// the xmlurl response only supplies the available definitions
					String xmlParseUrl =(String.format("http://www.mjhuo.com/djhuoparse/parse.php?xmlurl=%s",h5url));
					
					content=this.getHttpHelper().fetchString(xmlParseUrl,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",headers ,null,"utf-8",false);
					if(!Utility.stringIsEmpty(content)){
						// deft->标清|高清|超清|720P|1080P
						content = RegexUtils.matchGroups("deft->([^}]+)",content)[1];
						// Labels not matched below are skipped and never reach item.items.
						String[] defs =content.split("\\|");
						for(int i =0;i<defs.length;i++){
							if(defs[i].equals("标清")){
								item.items.add(VideoDefinition.VideoDefinition_SD);
							}else if(defs[i].equals("高清")){
								item.items.add(VideoDefinition.VideoDefinition_HD);
							}else if(defs[i].equals("超清")){
								item.items.add(VideoDefinition.VideoDefinition_HD2);
							}else if(defs[i].equals("720P")){
								item.items.add(VideoDefinition.VideoDefinition_720P);  // hd3
							}else if(defs[i].equals("1080P")){
								item.items.add(VideoDefinition.VideoDefinition_1080P);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		} 
		return synJieUrl;
	}
	
	/**
	 * Tries up to retryCount+1 attempts and returns the first map that passes checkUrlsReachable.
	 * One urls map is shared across attempts unless the delegate branch replaces it; a failed
	 * check empties it, so later emptiness tests start fresh. Case 3 can throw straight out of the
	 * loop, and case 5 and the default case throw on the final attempt.
	 */
	private HashMap parseVideoUrls(ParseItemInfo item) throws ParserException {
		HashMap urls = new HashMap();
		// Each prefix's position is its case number in the switch below; prefixes are tried with
		// startsWith in this order, so the first match wins.
		String []sites =new String[]{
				"http://jxapi.nepian.com/ykyun/?", //0
				"http://az.djhuo.com/dapi/?id=", //1
				"http://y.moease.org", //2
				"http://www.mjhuo.com" , //3
				"http://www.djhuo.com" , //4
				"http://bw5.dwstatic.com" , //5
				"http://www.huo520.com/yunparse/index.php?url=" //6
				
		};
		//取第一个页面
		String base = buildPageUrl(1,item);
		// At least one retry keeps the loop at two attempts minimum; base, just above, is the
		// normalised first page and is kept so later attempts that land back on it can be dropped.
		if(item.retryCount<=0){
			item.retryCount =1;
		}
		int maxNum =item.retryCount;
		// retryCount+1 attempts are needed because attempt 2 maps back to vid or sid 1, the base
		// page, and is skipped. Example: three source lists give retryCount 3, so attempts 1, 3
		// and 4 fetch vid 1, 2 and 3.
		for(int index = 1; index <= maxNum + 1; index++){
			String cur =buildPageUrl(index,item);
			if(Utility.stringIsEmpty(cur)||!cur.startsWith("http://")|| (index !=1 && base.equals(cur)))
				continue;
			int siteIndex =-1;
			try {
				if(!Utility.stringIsEmpty(cur)){
					// item.title now names the page being tried, and the handlers below send it as
					// the Referer.
					item.title =cur;
				}
				String htmlSource =this.getHttpHelper().fetchString(item.title,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",null,null,"utf-8",false);
				if(Utility.stringIsEmpty(htmlSource)){
					throw new ParserException(8, "htmlsource is null");
				}
				// When the player marker is missing, or sits at index 0, item.url is not touched
				// and the dispatch runs on whatever it already held.
				int posStart = htmlSource.indexOf("<div class=\"player\" id=\"player\">");
				
				if(posStart>0){
					
					// Only the 500 characters from the marker on are searched; the first src
					// attribute there is taken as the player address.
					String segment = htmlSource.substring(posStart,Math.min(htmlSource.length(),posStart+500));
					String REGEX_SITE = "src[\\s]*=[\\s]*['\"]?([^'\"]+)['\"]?";
					
					String site =RegexUtils.matchGroups(REGEX_SITE, segment)[1];
					if(!Utility.stringIsEmpty(site)){
						if(!site.startsWith("http://")){
							// A relative src is resolved by plain concatenation onto the main
							// host.
							item.url="http://www.djhuo.com" +site;
						}else{
							item.url=site;
						}
					}else{
						item.url ="";
					}
				}
			} catch (ParserException e) {
				// A fetch failure is only printed; the attempt still goes on to the dispatch with
				// the current item.url.
				e.printStackTrace();
			}
			
			
			if(!Utility.stringIsEmpty(item.url)){
				// Linear prefix scan; when nothing matches, curSite ends at sites.length,
				// siteIndex becomes -1, and the default case runs.
				int curSite =0;
				siteLoop:
				for(;curSite <sites.length;){
					if(item.url.startsWith(sites[curSite])){
						break siteLoop;
					}
					curSite++;
				}
				siteIndex =curSite == sites.length?-1:curSite;
				switch(siteIndex){
				case 0: //ykyun/
					try {
						
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Referer", item.title+"");
						
						String content ="";
						try{
							content=this.getHttpHelper().fetchString(item.url ,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",headers ,null,"utf-8",false);
						}catch(ParserException e) {
							e.printStackTrace();
						}
						if(!Utility.stringIsEmpty(content)){
							// Takes the first entry of a video=[...] array in the player page.
							String video =RegexUtils.matchGroups("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)",content)[1];
							// Only a relative entry is used: it is prefixed with the API host, its
							// redirect is followed, and the target is stored as HD unless it
							// points to an .flv file. An absolute entry adds nothing.
							if(!video.startsWith("http://")){
								String realVideo ="http://jxapi.nepian.com" +video;
								String redirect = resolveRedirect(realVideo,null);
								if(!realVideo.equals(video)&& !redirect.contains(".flv")){
									urls.put(VideoDefinition.VideoDefinition_HD, redirect);
								}
							}
						}
					}catch(Exception e) {
					}
					
					break;
				case 1: //dapi/
					try {
						
						HashMap<String, String> headers = new HashMap<String, String>();
						headers.put("Referer", item.title);
						
						String content ="";
						
						content=this.getHttpHelper().fetchString(item.url,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",headers ,null,"utf-8",false);
						if(!Utility.stringIsEmpty(content)){
							String video ="";
							// An absolute entry is resolved through its redirect with the same
							// Referer; any other value means the page carries an XML playlist
							// address instead.
							video =RegexUtils.matchGroups("video=\\[['\"]?([^'\"]+)",content)[1];	
							if(!Utility.stringIsEmpty(video)&& video.startsWith("http://")){							
								String redirect = resolveRedirect(video,headers); 
								if(!Utility.stringIsEmpty(redirect)&& redirect.startsWith("http://")){
									urls.put(VideoDefinition.VideoDefinition_SD, redirect);
									urls.put(VideoDefinition.VideoDefinition_HD, redirect);
								}	
							}else{
								//xml
								String xmlUrlReal="";
								// extractValue does not anchor the key, so "f" can also match the
								// end of a longer name such as "href="; the first match in the
								// page wins.
								xmlUrlReal =extractValue("f",content);
								HashMap<String, String> curtem = new HashMap<String, String>();
								curtem.put("Referer", item.url);
								content = this.getHttpHelper().fetchString(xmlUrlReal,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",curtem,null,"utf-8",false);
								if(!Utility.stringIsEmpty(content)){
									//maybe multi part
									if(!hasMultipleParts("< file>",content)){
										String xPartOne =RegexUtils.matchGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", content)[1];
										if(xPartOne !=null&& xPartOne.startsWith("http://")){
											urls.put(VideoDefinition.VideoDefinition_SD, xPartOne);
											urls.put(VideoDefinition.VideoDefinition_HD, xPartOne);
											
										}
									}
								}
								
							}
						}
					}catch(Exception e) {
						
					}
					
					break;
				case 2: //y.moease
					// Without a url= parameter nothing is fetched and the map stays as it was.
					if(!item.url.contains("url=")) break;
					{
						String srcUrl=item.url;
						try{
							HashMap<String, String> headers = new HashMap<String, String>();
							headers.put("Referer", item.title);
							
							String content=this.getHttpHelper().fetchString(srcUrl,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",headers ,null,"utf-8",false);	
							if(!Utility.stringIsEmpty(content)){
								String video =RegexUtils.matchGroups("video[\\s]?=[\\s]?\\[['\"]?([^'\"]+)",content)[1];	
								// The "->video/mp4" suffix is cut so the bare address can be
								// resolved.
								if(video.endsWith("->video/mp4"))
									video =video.replace("->video/mp4", "");
								
								video =resolveRedirect(video,null);
								// the redirect result is stored without checking
								urls.put(VideoDefinition.VideoDefinition_SD, video);
								urls.put(VideoDefinition.VideoDefinition_HD, video);
							}
							// Entries are put above whenever the first response is non-empty, so
							// this fallback runs only when that response was empty; an exception
							// above skips it too.
							if(urls ==null|| urls.size() ==0)
							{
								HashMap<String, String> headers2 = new HashMap<String, String>();
								// Every "index" in the address becomes "api", e.g.
								// ".../index.php?url=x" becomes ".../api.php?url=x".
								String apiUrl =srcUrl.replace("index", "api");
								 
								headers2.put("Referer", item.url);
								content = this.getHttpHelper().fetchString(apiUrl,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",headers2,null,"utf-8",false);
								if(!Utility.stringIsEmpty(content)){
									//maybe multi part ?
									if(!hasMultipleParts("< file>",content)){									
										String xPartOne =RegexUtils.matchGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", content)[1];
										if(xPartOne !=null&& xPartOne.startsWith("http://")){
											urls.put(VideoDefinition.VideoDefinition_SD, xPartOne);
											urls.put(VideoDefinition.VideoDefinition_HD, xPartOne);
										}
									}
								}
							} 
							
						}catch(Exception e) {
						}
					}
					break;
				case 3: 
					{
						// Also fills item.items with the offered definitions, which
						// addDefinitionUrls reads next.
						String url = resolveSourceUrl(item.url, item);
						if(Utility.stringIsEmpty(url)){
							// Nothing inside the loop catches this, so a player page without an
							// h5url ends the whole parse with code 8 instead of moving on to the
							// next attempt.
							throw new ParserException(8, "h5Url is null");
						}
						addDefinitionUrls(url, item, urls);
						// Only srcs with type=youkuyun and vid=, on models TvModelFilter lists,
						// get their playlist URLs wrapped.
						if (urls != null && urls.size() > 0
								&& item.url.contains("type=youkuyun")
								&& item.url.contains("vid=")
								&& TvModelFilter.isListedModel()) {
							// Putting a key that already exists only replaces its value, so
							// writing while iterating keySet stays valid; adding a new key here
							// would not.
							for (Object urlkey : urls.keySet()) {
								VideoDefinition ds = (VideoDefinition) urlkey;
								String playUrl = (String) urls.get(ds);
								if (!Utility.stringIsEmpty(playUrl)
										&& playUrl
												.startsWith("http://pl.youku.com/partner")) {
									try {
										// The playlist URL is URL-encoded into a proxy-scheme
										// address flagged as m3u8, e.g. "a?b=1" becomes
										// "a%3Fb%3D1".
										urls.put(
												ds,
												("moliproxy://url=" + URLEncoder
														.encode(playUrl,
																"UTF-8") + "&ext=m3u8"));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
								}
							}
						}
						break;
					}
				case 4: //djhuo
				case 6:
					{
						String u="";
						try{
							// The inner address is the src's url= parameter; addresses containing
							// "vip" are not delegated.
							u = RegexUtils.matchGroups("url=([^'\"]+)['\"]?",item.url)[1];
							if(u.startsWith("http://") && !u.contains("vip")){
								Uri uri2 = Uri.parse(u);
								VideoParserBase realParser = new DefaultVideoParser().getParserByUrl(uri2);
								if(realParser != null){
									// The delegate's map replaces urls entirely; a null or empty
									// result falls through to the site-specific routes below.
									urls = realParser.parseVideoInfo(uri2);
								}else{
									throw new ParserException(7, "can not find parser for parsing "+item.title);
								}
							}
						}catch (Throwable e){
							e.printStackTrace();
						}
						if(urls==null || urls.size() ==0)
						{
							try {
								
								if (item.url.startsWith("http://www.djhuo.com/ckparse/?vid="))
								{
									u = item.url;
									// Every "?" gets "api.php" before it, e.g.
									// ".../ckparse/?vid=7" becomes ".../ckparse/api.php?vid=7".
									if (item.url.contains("?"))
										u = u.replace("?", "api.php?");
									HashMap<String, String> headers = new HashMap<String, String>();
									headers.put("Referer", item.url);
									String content = this.getHttpHelper().fetchString(u,
											"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headers, null,"utf-8", false);
									if (!Utility.stringIsEmpty(content))
									{
										if (!hasMultipleParts("< file>", content))
										{
											String xPartOne = RegexUtils.matchGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", content)[1];

											if (xPartOne != null && xPartOne.startsWith("http://")) 
											{
												urls.put(VideoDefinition.VideoDefinition_SD, xPartOne);
												urls.put(VideoDefinition.VideoDefinition_HD, xPartOne);
											}
										}
									}
								}
								else
								{
								
									HashMap<String, String> headers = new HashMap<String, String>();
									headers.put("Referer", item.title);
									String htmlSource = this.getHttpHelper().fetchString(item.url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
											headers, null, "utf-8", false);
									String ydVideoUrl = "";
									// ydVideoUrl is assigned inside the condition and ends up ""
									// when the page is empty or has no url key, which turns off
									// every route below.
									if (Utility.stringIsEmpty(htmlSource)
											|| Utility.stringIsEmpty(ydVideoUrl = extractValue("url",htmlSource)))
									{
										ydVideoUrl = "";
									} 
									if(item.url.startsWith("http://www.djhuo.com/ydisk/?url=") &&!Utility.stringIsEmpty(ydVideoUrl))
									{
										String apiRealUrl="http://www.djhuo.com/ydisk/api.php?url="+ydVideoUrl;
										HashMap<String, String> headersAd = new HashMap<String, String>();
										headersAd.put("Referer", item.url);
										String content = this.getHttpHelper().fetchString(apiRealUrl,
												"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", headersAd, null,"utf-8", false);
										if(!Utility.stringIsEmpty(content)){
											//maybe multi part ?
											if(!hasMultipleParts("< file>",content))
											{									
												String xPartOne =RegexUtils.matchGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", content)[1];
												if(xPartOne !=null&& xPartOne.startsWith("http://")){
													urls.put(VideoDefinition.VideoDefinition_SD, xPartOne);
													urls.put(VideoDefinition.VideoDefinition_HD, xPartOne);
												}
											}
										}
										if(urls==null || urls.size() ==0)
										{
											String postData="url="+ydVideoUrl;
											content =this.getHttpHelper().postRequest("http://www.djhuo.com/ydisk/api.php", postData,new BasicHeader("Referer", item.url));
											if(!Utility.stringIsEmpty(content)){
												String encodeUrlText = extractValue("url",content);
												try {
													String decodedRealUrl = URLDecoder.decode(encodeUrlText,"utf-8");
													if(decodedRealUrl !=null&& decodedRealUrl.startsWith("http://")){
														urls.put(VideoDefinition.VideoDefinition_SD, decodedRealUrl);
														urls.put(VideoDefinition.VideoDefinition_HD, decodedRealUrl);
													}
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
											}
										}
								
									}
									else if (item.url.startsWith("http://www.djhuo.com/youkuyun/?url=") && !Utility.stringIsEmpty(ydVideoUrl))
									{
										String postData="url="+ydVideoUrl;
										// This route only posts; the reply's url field is decoded
										// the same way.
										String apiRealUrl =this.getHttpHelper().postRequest("http://www.djhuo.com/youkuyun/api.php", postData,new BasicHeader("Referer", item.url));
										if(!Utility.stringIsEmpty(apiRealUrl)){
											String encodeUrlText = extractValue("url",apiRealUrl);
											try {
												String decodedRealUrl = URLDecoder.decode(encodeUrlText,"utf-8");
												if(decodedRealUrl !=null&& decodedRealUrl.startsWith("http://")){
													urls.put(VideoDefinition.VideoDefinition_SD, decodedRealUrl);
													urls.put(VideoDefinition.VideoDefinition_HD, decodedRealUrl);
												}
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}
										}
									}
									else if(item.url.startsWith("http://www.huo520.com/yunparse/index.php?url="))
									{
										if (!Utility.stringIsEmpty(ydVideoUrl)) {
											String apiRealUrl = "http://www.huo520.com/yunparse/index.php?url=" + ydVideoUrl;
											HashMap<String, String> apiheaders = new HashMap<String, String>();
											apiheaders.put("Referer", item.title);
											String content = this.getHttpHelper().fetchString(apiRealUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", apiheaders, null, "utf-8", false);
											if (!Utility.stringIsEmpty(content)) {
												if (!hasMultipleParts("< file>", content)) {
													String xPartOne = RegexUtils.matchGroups("< file><!\\[CDATA\\[(.*?)\\]\\]>", content)[1];
													if (xPartOne != null && xPartOne.startsWith("http://")) {
														urls.put(VideoDefinition.VideoDefinition_SD, xPartOne);
														urls.put(VideoDefinition.VideoDefinition_HD, xPartOne);
													}
												}
											}
										} 
									} 
								}							
							} catch (Exception e) {							 
							}
						}
					}
					break;
				// Sources on this host are never parsed. The attempt fails and the next page is
				// tried; the last attempt throws.
				case 5:
					if((urls ==null || urls.size()==0) && index > maxNum)
						throw new ParserException(6, "403 Forbidden");
					break;
				default:
					// Unknown prefixes throw code 6, but only on the final attempt (index
					// maxNum+1) and only while urls is empty; earlier attempts fall through to the
					// next page.
					if((urls ==null || urls.size() ==0) && index > maxNum){
						throw new ParserException(6, "parseUrl has no site now");
					}
					break;
				}
			} 
			
			if(checkUrlsReachable(urls)){
				return urls;
			}	
		}

		// Reached when no attempt produced a reachable map and the last attempt's case did not
		// throw.
		throw new ParserException(6, "parser video url fail");
	}
	
	/**
	 * Fetches the parse-service URL and treats the response body itself as the play URL. With no
	 * known definitions it goes under SD only. Otherwise, for each entry in item.items, the type=
	 * value is rewritten (flv, mp4, hd2, or hd3 for both 720P and 1080P) and the result is stored
	 * under that definition. realUrl carries over, so each rewrite starts from the previous
	 * result.
	 */
	private void addDefinitionUrls(String u, ParseItemInfo item, HashMap urls) throws ParserException {
		HashMap<String,String> headers =new HashMap<String,String>();
		headers.put("Referer",item.url);
		String realUrl="";
		realUrl = this.getHttpHelper().fetchString( u,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",headers,null,"utf-8",false);
	
		if(Utility.stringIsEmpty(realUrl)) return;
		if(item ==null ||item.items.size()==0)
		{
			urls.put(VideoDefinition.VideoDefinition_SD, realUrl);
		}else{
			VideoDefinition ds;
			for( int i =0;i< item.items.size();i++){
				ds = (VideoDefinition) item.items.get(i);
				if(ds ==VideoDefinition.VideoDefinition_SD){
					realUrl =replaceTypeParam(realUrl,"flv");
					if(!Utility.stringIsEmpty(realUrl)){
						urls.put(VideoDefinition.VideoDefinition_SD, realUrl);
					}
				}else if(ds ==VideoDefinition.VideoDefinition_HD){
					realUrl =replaceTypeParam(realUrl,"mp4");
					if(!Utility.stringIsEmpty(realUrl)){
						urls.put(VideoDefinition.VideoDefinition_HD, realUrl);
					}
				}else if(ds ==VideoDefinition.VideoDefinition_HD2){
					realUrl =replaceTypeParam(realUrl,"hd2");
					if(!Utility.stringIsEmpty(realUrl)){
						urls.put(VideoDefinition.VideoDefinition_HD2, realUrl);
					}
				}else if(ds ==VideoDefinition.VideoDefinition_720P ||ds ==VideoDefinition.VideoDefinition_1080P){
					realUrl =replaceTypeParam(realUrl,"hd3");
					if(!Utility.stringIsEmpty(realUrl)){
						urls.put(ds, realUrl);
					}
				}
			}
		}
	} 
	
	/**
	 * HashMap iteration order decides which value gets the GET probe, with ten-second timeouts. A
	 * status of 400 or more, or a declared length of 1 to 99 bytes, clears the map and returns
	 * false; an unknown length (-1) passes. A connection error is only printed, so the map still
	 * counts as reachable. A null or empty map returns false.
	 */
	private static boolean checkUrlsReachable(HashMap urls){
		int code=404;
		
		if(urls ==null || urls.size() ==0)
			return false;
		for (Object entry : urls.entrySet()) {
			String value  =  (String) ((HashMap.Entry) entry).getValue();
			if(value !=null)
			{
				URL url;
				HttpURLConnection conn=null;
				try {
					url = new URL(value);
					conn  = (HttpURLConnection)url.openConnection();
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Version", "HTTP/1.1");
					conn.setRequestProperty("Accept", "*/*");
					conn.setRequestProperty("Accept-Encoding", "deflate");
					conn.setRequestProperty("Accept-Charset", "GB2312,utf-8");
					conn.setRequestProperty("Connection", "keep-alive");

					conn.setConnectTimeout(10000);
		            conn.setReadTimeout(10000);
					
					code = conn.getResponseCode();
					if(code>=400){
						// Clearing empties the caller's map as well, so the emptiness checks in
						// later attempts see no stale entries.
						urls.clear();
						return false;
					}
					if(conn.getContentLength()>0 && conn.getContentLength()<100){
						urls.clear();
						return false;
					}
					
				}catch(Exception e) {
					e.printStackTrace();
				}finally{
					if(conn !=null){
						conn.disconnect();
					}
				}
				// only the first non-null url is probed
				break;
			}
		}
		return true;
	
	}
	
	private static String extractValue(String key,String content){
		String REGEX_SITE =("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',]+)[\"']?");
		key=String.format(REGEX_SITE,key);
		Matcher matcherCover;
		Pattern patternCover = Pattern.compile(key);
		String resultv="";
		matcherCover = patternCover.matcher(content);				
		if(matcherCover!=null&& matcherCover.find() && matcherCover.groupCount()>0){
			resultv =matcherCover.group(1);
		}	
		return resultv;
	}
	
	/**
	 * Splits on dv as a regular expression; more than two pieces means dv occurs at least twice,
	 * e.g. "a< file>b< file>c" gives three. Trailing empty pieces are dropped, so "a< file>b<
	 * file>" counts as single.
	 */
	private static boolean hasMultipleParts(String dv,String content) {
		return (content.split(dv).length>2);
	}
	
	/**
	 * Replaces every occurrence of the current type value anywhere in the URL, not only inside the
	 * parameter, e.g. "v.php?type=flv" with "mp4" gives "v.php?type=mp4". A URL without a type=
	 * value comes back unchanged.
	 */
	private static String replaceTypeParam(String url,String type) {
		String t = RegexUtils.matchGroups("type=([^&]+)", url)[1];
		if(!Utility.stringIsEmpty(t)){
			url =url.replace(t, type);
		}
		return url;
	}
	
	/**
	 * Any host whose lower-case form contains the domain text is accepted, subdomains included.
	 */
	@Override
	public final boolean accepts(Uri uri) {
		return !(uri.getHost().toLowerCase().indexOf("djhuo.com") < 0);
	}

	/**
	 * Reads the page once to classify its source layout, then hands the ParseItemInfo to
	 * parseVideoUrls. A failed first fetch is only printed, and parsing goes on with the default
	 * flags. A ParserException from parseVideoUrls is rethrown as it is, and an empty result
	 * becomes code 6.
	 */
	@Override
	public final HashMap parseVideoInfo(Uri uri) throws ParserException {
		HashMap load = new HashMap();
		String dstUrl = uri.toString();
		ParseItemInfo item = new ParseItemInfo(this);
		item.title = dstUrl;
		try {
			if (!Utility.stringIsEmpty(item.title)) {
				try {
					String htmlSource = this.getHttpHelper().fetchString(item.title,"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",null,null,"utf-8",false);
					if(Utility.stringIsEmpty(htmlSource)){
						throw new ParserException(8, "htmlsource is null");
					}
					
					String tag 				= "<ul class=\"dslist-group\">";
					String tag2 			= "<footer class=\"footer\">";
					// The segment runs from the list tag to the footer, or to the end of the page
					// when the footer is missing or comes first.
					int segStart 			= htmlSource.indexOf(tag);
					int segEnd  			= htmlSource.indexOf(tag2);
					String segment ="";
					if(segStart !=-1)
					{
						if((segEnd !=-1)&&(segEnd>segStart)){
							segment =htmlSource.substring(segStart,segEnd); 
						}else{
							segment =htmlSource.substring(segStart);
						}
						// The segment starts at a list tag, so count is at least 1 here. With one
						// list, attempts vary sid and each backup label adds one, e.g. two labels
						// give retryCount 3. With several lists, attempts vary vid and retryCount
						// equals the list count.
						int count =countOccurrences(segment, tag);
						if(count ==1){
							item.isSecret =false;
							String eMatch = "备用</a>";
							int countClass =(countOccurrences(segment, eMatch));
							if(countClass !=0){
								item.hasError =true;
								item.retryCount =countClass+1;
							}else{
								item.hasError =false;
							}
						}else if(count>1){
							item.isSecret =true;
							item.retryCount =count;
						}
					} 
				}catch(ParserException e) {
					e.printStackTrace();
				}
			}
			ParserException error = null;
			// The fetch above never fills load, so this runs whenever the title is non-empty.
			if (load.size() == 0 && !Utility.stringIsEmpty(item.title)) {
				try {
					load = parseVideoUrls(item);
				}catch (ParserException e) {
					error = e;
					e.printStackTrace();
				}
			}
			if (load == null || load.size() == 0) {
				if (error != null)
					throw error;
				throw new ParserException(6, "result is zero");
			}
		}catch (ParserException e) {
			throw e;
		}
		return load;
	}
}
