/*
 * Resolves an AcFun page link into a map from VideoDefinition to a playable stream URL.
 * parseVideoUrls first rewrites mobile links to the desktop form. fetchAcFunInfo then scrapes the
 * page and queries several JSON endpoints to fill an AcFunVideoInfo with the hosting site's source
 * type, id, URL and embed signature. resolveStreams picks a site-specific parser, fetchLetvUrls or
 * a chain of AcfunParser attempts based on that source type. Results are stored in CacheStore
 * unless a URL points at a numeric IP address or caching was switched off. The static cacheEnabled
 * flag is shared by every instance, and the per-instance extras map carries playback hints into
 * the BaseVideoParser cache.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;
import com.belnovio.nativeparser.NativeSourceParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcFunVideoParser extends LetvVideoParser{
	/**
	 * Playback hints such as decodeType and a JSON header map, written by resolveStreams and
	 * stored in the BaseVideoParser cache; the map lives as long as the instance, so keys from an
	 * earlier parse remain unless they are overwritten.
	 */
	protected HashMap extras = new HashMap();
	/**
	 * Static, so once a native parse sets it to false, no instance in the process stores results
	 * in CacheStore again.
	 */
	private static boolean cacheEnabled = true;
	/**
	 * Hosts that a bangumi source URL must be on before fetchAcFunInfo accepts it; the test
	 * compares Uri.getHost() for exact equality, so an unlisted subdomain is rejected.
	 */
	private static final List allowedHosts = new ArrayList();
	/**
	 * Maps keys of the media object in the letvcloud response to definitions; fetchLetvUrls visits
	 * every entry, and HashMap iteration has no fixed order.
	 */
	private static final HashMap definitionMap = new HashMap();
	
	static {
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		allowedHosts.add("");
		definitionMap.put("", VideoDefinition.VideoDefinition_SD);
		definitionMap.put("high", VideoDefinition.VideoDefinition_HD);
		definitionMap.put("super", VideoDefinition.VideoDefinition_HD2);
		definitionMap.put("", VideoDefinition.VideoDefinition_720P);
	}
	
	public AcFunVideoParser(){
		// Sets a desktop Chrome user agent on the fetcher inherited from the base parser.
		getHttpFetcher().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
	}
	
	/**
	 * Returns null for every video id, and because the method is final, no subclass can change
	 * that.
	 */
	@Override
	protected final LetvVideoInfo parseVideoInfo(String videoId) {
		return null;
	}
	
	/**
	 * Asks the Youku custom player API for a playsign, using the source id and embsig that
	 * fetchAcFunInfo found. Returns the playsign, or an empty string when the download is empty,
	 * the field is missing or anything throws, so callers never see an exception.
	 */
	private String fetchPlaySign(AcFunVideoInfo acFunVideoInfo){
		try {
			String apiUrl = String.format("https://api.youku.com/players/custom.json?client_id=908a519d032263f8&video_id=%s&embsig=%s", acFunVideoInfo.sourceId, acFunVideoInfo.embsig);
			String result = getHttpFetcher().download(apiUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", createCookieHeaders(), null, "utf-8", false);
			if(!Utility.stringIsEmpty(result)){
				JSONObject jsonResult = new JSONObject(result);
				String playsign = jsonResult.optString("playsign");
				if(!Utility.stringIsEmpty(playsign))
					return playsign;
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds a header map whose Cookie value is 40 characters picked at random from charSet. A new
	 * value is produced on each call, so every download that uses it sends a different cookie.
	 */
	public static HashMap createCookieHeaders(){
		String cookie = "";
		String charSet[]={"0","1","2","3","4","5","6","7","8","9","",""
				,"","","",""};
		// Length of the random cookie body, which does not depend on the size of charSet.
		int charSetCount = 40;
		for(int i=0;i<charSetCount;i++){
			Random r = new Random(System.nanoTime());
			cookie =cookie + charSet[r.nextInt(charSet.length)];
		}
		HashMap headers = new HashMap();
		headers.put("Cookie", "" + cookie + ";");
		return headers;
	}
	
	/**
	 * Calls the letvcloud gpc.php API for the Letv video id and adds one Base64-decoded URL to
	 * videoUrls for each definition the response holds. Nothing is added when the response is
	 * empty or the data, video_info, media chain is missing. A JSONException is printed and
	 * swallowed, but download errors reach the caller.
	 */
	private void fetchLetvUrls(LetvVideoInfo videoInfo, AcFunVideoInfo acVideoInfo, HashMap videoUrls){
		String videoId = videoInfo.videoId;
		String format = "json";
		String apiVersion = "2.2";
		String playId = "0";
		String letvAk = "";
		String clientVer = "flash";
		// Unix time in whole seconds: 1400000000123 ms times 0.001 truncates to 1400000000. The
		// same value is sent as ran and is also hashed into the signature.
		String time = (long)(new Date().getTime() * 0.001) + "";
		String dpt = "";
		String ext = "";
		String bver = "safari6.0";
		String sSysKey = "";
		
		String uUID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		
		// Input to the MD5 sign parameter, joining the fixed prefix, the timestamp, the video id
		// and the system key; the timestamp here must equal the ran value sent in the query.
		String tkey = "cfflashformatjsonran" + time + "" + videoId + sSysKey;
		// A random UUID, upper-cased with its dashes removed, followed by an underscore and the
		// play id "0".
		String uuid = "" + uUID + "_" + playId;
		String ran = time;
		String pageUrl = "" + acVideoInfo.videoId + ";";
		
		StringBuilder builder = new StringBuilder("http://api.letvcloud.com/gpc.php?");
		builder.append("format=").append(format);
		builder.append("").append(apiVersion);
		builder.append("&playid=").append(playId);
		builder.append("").append(clientVer);
		builder.append("&pf=").append("html5");
		builder.append("").append(dpt);
		builder.append("").append(ran);
		builder.append("").append(ext);
		builder.append("&bver=").append(bver);
		builder.append("&uuid=").append(uuid);
		builder.append("").append(videoId);
		builder.append("").append(letvAk);
		builder.append("&sign=").append(MD5Util.getMD5String(tkey));
		builder.append("&page_url=").append(Utility.encodeURI(pageUrl));
		// The callback name is made unique per request with the current millisecond time.
		builder.append("&callback=").append("letvcloud" + System.currentTimeMillis());
		String apiUrl = builder.toString();
		HashMap headers=new HashMap();
		// Sends the AcFun mobile Letv player page as Referer, together with an iPad user agent.
		headers.put("Referer", "http://m.acfun.tv/letvplayer");
		String result = getHttpFetcher().download(apiUrl, "Mozilla/5.0 (iPad; CPU OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25", headers, null, "utf-8", false);
		if(!Utility.stringIsEmpty(result)){
			try {
				JSONObject jsonResult = new JSONObject(result);
				JSONObject jsonData = jsonResult.optJSONObject("data");
				if(jsonData != null){
					JSONObject jsonVideoInfo = jsonData.optJSONObject("video_info");
					if(jsonVideoInfo != null){
						JSONObject jsonMedia = jsonVideoInfo.optJSONObject("media");
						if(jsonMedia != null){
							Set definitionKVs = definitionMap.entrySet(); 
							for (Iterator keyValuePair = definitionKVs.iterator(); keyValuePair.hasNext();) {  
								Map.Entry currentKV = (Map.Entry) keyValuePair.next();  
								String definitionKey = (String) currentKV.getKey();
								VideoDefinition definition = (VideoDefinition) currentKV.getValue();
								JSONObject jsonStream = jsonMedia.optJSONObject(definitionKey);
								if(jsonStream != null){
									JSONObject jsonPlayUrl = jsonStream.optJSONObject("play_url");
									if(jsonPlayUrl != null){
										String mainUrl = jsonPlayUrl.optString("main_url");
										String backupUrl1 = jsonPlayUrl.optString("backup_url_1");
										String backupUrl2 = jsonPlayUrl.optString("backup_url_2");
										String backupUrl3 = jsonPlayUrl.optString("backup_url_3");
										// Falls back to backup_url_1, then 2, then 3 when main_url
										// is empty; a stream with none of the four set adds
										// nothing to the map.
										if(Utility.stringIsEmpty(mainUrl)) {
											if(!Utility.stringIsEmpty(backupUrl1)) {
												mainUrl = backupUrl1;
											}
											else if(!Utility.stringIsEmpty(backupUrl2)) {
												mainUrl = backupUrl2;
											}
											else if(!Utility.stringIsEmpty(backupUrl3)) {
												mainUrl = backupUrl3;
											}
											else {
												mainUrl = "";
											}
										}
										// The selected URL arrives Base64-encoded; the decoded
										// bytes become a String in the platform default charset.
										if(!Utility.stringIsEmpty(mainUrl))
											videoUrls.put(definition, new String(Base64.decode(mainUrl.getBytes(), Base64.DEFAULT)));
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Builds an AcFunVideoInfo in stages. It scrapes the page for the video id, bangumi id and
	 * page number, then asks getVideo.aspx for embsig and the source fields. If no source id came
	 * back it tries the aixifan Youku endpoint, and it fills gaps from the bangumi page list. As a
	 * last step it reads the URL's own query. Only a failed page download throws, as
	 * ParserException code 8; later failures are printed and leave fields unset.
	 */
	private AcFunVideoInfo fetchAcFunInfo(String videoUrl){
		AcFunVideoInfo videoInfo = new AcFunVideoInfo();
		videoInfo.url = videoUrl;
		String html = null;
		try {
			html = getHttpFetcher().download(videoUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", createCookieHeaders(), null, "utf-8",false);
		}catch (ParserException e) {
			// The original exception is replaced by one with code 8 and a fixed message.
			throw new ParserException(8,"download url error");
		}
		if(!Utility.stringIsEmpty(html)){
			// Index 1 is read as the first capture group, and each result is checked for emptiness
			// before it is stored.
			String s = RegexUtil.match("", html)[1];
			if(!Utility.stringIsEmpty(s)){
				videoInfo.videoId = s;
			}
			// The bangumi id is looked for in the page URL with two patterns, then in the HTML
			// after a marker; the indexOf > 0 test skips a missing marker and also one found at
			// position 0.
			s = RegexUtil.match("", videoUrl)[1];
			if(Utility.stringIsEmpty(s))
				s = RegexUtil.match("", videoUrl)[1];
			if(Utility.stringIsEmpty(s)){
				int stringIndex = html.indexOf("");
				if(stringIndex > 0){
					s = RegexUtil.match("", html.substring(stringIndex))[1];
				}
			}
			if(!Utility.stringIsEmpty(s)){
				videoInfo.bangumiId = s;
			}
			// Lower-case letters and digits only; for example, data-page = "3" yields "3".
			s = RegexUtil.match("data-page\\s*=\\s*\"([0-9a-z]+)", html)[1];
			if(!Utility.stringIsEmpty(s)){
				videoInfo.pageNo = s;
			}
		}
		
		// The remote lookups need the scraped video id; without it, only the bangumi and URL
		// fallbacks can fill the source fields.
		if(!Utility.stringIsEmpty(videoInfo.videoId)){
			try {
				String getVideoUrl = String.format("http://www.acfun.cn/video/getVideo.aspx?id=%s", videoInfo.videoId);
				String result = getHttpFetcher().download(getVideoUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", createCookieHeaders(), null, "utf-8",false);
				if(!Utility.stringIsEmpty(result)){
					JSONObject jsonVideInfo = new JSONObject(result);
					if(jsonVideInfo.has("encode")){
						String embsig = jsonVideInfo.optString("encode");
						if(!Utility.stringIsEmpty(embsig)){
							videoInfo.embsig = embsig;
						}
					}
					if(jsonVideInfo.has("sourceId")){
						String sourceId = jsonVideInfo.optString("sourceId");
						if(!Utility.stringIsEmpty(sourceId)){
							videoInfo.sourceId = sourceId;
						}
					}
					if(jsonVideInfo.has("sourceType")){
						String sourceType = jsonVideInfo.optString("sourceType");
						if(!Utility.stringIsEmpty(sourceType)){
							videoInfo.sourceType = sourceType;
						}
					}
					if(jsonVideInfo.has("sourceUrl")){
						String sourceUrl = jsonVideInfo.optString("sourceUrl");
						if(!Utility.stringIsEmpty(sourceUrl) && sourceUrl.startsWith("http://")){
							videoInfo.sourceUrl = sourceUrl;
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
	
			// Reached only when getVideo.aspx gave no source id; this request uses mobile API
			// headers with a fresh lower-case UUID as udid and the agent "acvideo core".
			if(Utility.stringIsEmpty(videoInfo.sourceId)){
				try {
					String getVideo2Url = String.format("http://api.aixifan.com/plays/youku/%s", videoInfo.videoId);
					HashMap headers = new HashMap();
					headers.put("uid", "0");
					headers.put("market", "portal");
					headers.put("appVersion", "4.5.0");
					headers.put("deviceType", "1");
					headers.put("udid", UUID.randomUUID().toString().trim().toLowerCase());
					String result = getHttpFetcher().download(getVideo2Url, "acvideo core", headers, null, "utf-8",false);
					if(!Utility.stringIsEmpty(result)){
						JSONObject jsonVideInfo = new JSONObject(result);
						JSONObject jsonData = jsonVideInfo.optJSONObject("data");
						if(jsonData != null){
							if(jsonData.has("sourceId")){
								String sourceId = jsonData.optString("sourceId");
								if(!Utility.stringIsEmpty(sourceId)){
									videoInfo.sourceId = sourceId;
								}
							}
							if(jsonData.has("source")){
								String sourceType = jsonData.optString("source");
								if(!Utility.stringIsEmpty(sourceType)){
									videoInfo.sourceType = sourceType;
								}
							}
							if(jsonData.has("embsig")){
								String embsig = jsonData.optString("embsig");
								if(!Utility.stringIsEmpty(embsig)){
									videoInfo.embsig = embsig;
								}
							}
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			// Needs both the bangumi id and the page number; it requests a single entry for that
			// page and reads element 0 of the list.
			if(!Utility.stringIsEmpty(videoInfo.bangumiId)&&!Utility.stringIsEmpty(videoInfo.pageNo)){
				String getBangumiUrl = String.format("http://www.acfun.tv/bangumi/video/page?bangumiId=%s&pageSize=1&pageNo=%s&isWeb=1&order=2", videoInfo.bangumiId, videoInfo.pageNo);
				String result = getHttpFetcher().download(getBangumiUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", createCookieHeaders(), null, "utf-8",false);
				if(!Utility.stringIsEmpty(result)){
					JSONObject jsonBangumi = new JSONObject(result);
					JSONObject jsonData = jsonBangumi.optJSONObject("data");
					if(jsonData != null){
						JSONArray jsonList = jsonData.optJSONArray("list");
						if(jsonList != null){
							if(jsonList.length()>0){
								JSONObject jsonVideoInfo = jsonList.optJSONObject(0);
								if(jsonVideoInfo != null){
									if(jsonVideoInfo.has("sourceId")){
										String sourceId = jsonVideoInfo.optString("sourceId");
										// In this stage the source id and type are filled only
										// when still empty, so values from the earlier endpoints
										// take precedence.
										if(Utility.stringIsEmpty(videoInfo.sourceId) && !Utility.stringIsEmpty(sourceId)){
											videoInfo.sourceId = sourceId;
										}
									}
									if(jsonVideoInfo.has("sourceType")){
										String sourceType = jsonVideoInfo.optString("sourceType");
										if(Utility.stringIsEmpty(videoInfo.sourceType) && !Utility.stringIsEmpty(sourceType)){
											videoInfo.sourceType = sourceType;
										}
									}
									// fall back to the next url field when one is missing or not on an allowed host
									String sourceUrl;
									if(jsonVideoInfo.has("urlWeb")
											&& !Utility.stringIsEmpty(sourceUrl = jsonVideoInfo.optString("urlWeb"))
											&& allowedHosts.contains(Uri.parse(sourceUrl).getHost())){
										videoInfo.sourceUrl = sourceUrl;
									}
									else if(jsonVideoInfo.has("url")
											&& !Utility.stringIsEmpty(sourceUrl = jsonVideoInfo.optString("url"))
											&& allowedHosts.contains(Uri.parse(sourceUrl).getHost())){
										videoInfo.sourceUrl = sourceUrl;
									}
									else if(jsonVideoInfo.has("urlMobile")){
										sourceUrl = jsonVideoInfo.optString("urlMobile");
										if(!Utility.stringIsEmpty(sourceUrl) && allowedHosts.contains(Uri.parse(sourceUrl).getHost())){
											videoInfo.sourceUrl = sourceUrl;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// The last fallback reads sourceId= and player= from the URL itself, so
		// ...?sourceId=abc&player=youku gives abc and youku, with [^&]+ stopping at the next
		// parameter. Both fields are replaced together, so a source type found earlier is
		// overwritten here.
		if(Utility.stringIsEmpty(videoInfo.sourceId)){
			videoInfo.sourceId = RegexUtil.match("sourceId[\\s]*=[\\s]*([^&]+)", videoUrl)[1];
			videoInfo.sourceType = RegexUtil.match("player[\\s]*=[\\s]*([^&]+)", videoUrl)[1];
		}
		
		return videoInfo;
	}
	
	/**
	 * Chooses a source by the first branch whose substring test matches the lower-cased
	 * sourceType, and returns the map that branch fills, or an empty map. Branches that use a site
	 * parser replace videoUrls with that parser's result. The first branch instead tries a chain
	 * of attempts, each running only while the map is still empty.
	 */
	private HashMap resolveStreams(AcFunVideoInfo acFunVideoInfo){
		HashMap videoUrls=new HashMap();
		if(acFunVideoInfo != null){
			if(acFunVideoInfo.sourceType.toLowerCase().contains("")){
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					// The native parser is tried only in Dev builds. On success it turns off
					// caching for the whole process, marks decodeType 1 and stores extras in the
					// BaseVideoParser cache under the user agent just set from the page URL, then
					// returns early.
					if(videoUrls.size()==0 && BaseSetting.getBuildType() == BuildType.Dev){
						try{
							NativeSourceParser parser = new NativeSourceParser("", "");
							NativeSourceParser.setSourceUrl(acFunVideoInfo.url);
							parser.collectStreams(acFunVideoInfo, videoUrls);
							if(videoUrls.size()>0){
							    cacheEnabled = false;
							    extras.put("decodeType", "1");
							    BaseVideoParser.setUserAgent(acFunVideoInfo.url);
							    BaseVideoParser.putCache(BaseVideoParser.getUserAgent(), extras);
								return videoUrls;
							}
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
					// Each AcfunParser attempt below runs only while no stream has been found, so
					// the first one that yields any URL wins; an exception from one attempt is
					// printed and the next is tried.
					if(videoUrls.size()==0){
						try{
							AcfunParser p = new AcfunParser(AcfunParser.flashDataUrlFormat, "");
							p.collectStreams(acFunVideoInfo, videoUrls);
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
					if(videoUrls.size()==0){
						try{
							AcfunParser p = new AcfunParser(AcfunParser.authUrlFormat, "");
							p.collectStreams(acFunVideoInfo, videoUrls);
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
					if(videoUrls.size()==0){
						try{
							AcfunParser p = new AcfunParser(AcfunParser.playUrlFormat, "");
							p.collectStreams(acFunVideoInfo, videoUrls);
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
					if(videoUrls.size()==0){
						try{
							AcfunParser p = new AcfunParser("", "");
							p.collectStreams(acFunVideoInfo, videoUrls);
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
					if(videoUrls.size()==0){
						try{
							AcfunParser p = new AcfunParser("", "");
							p.collectStreams(acFunVideoInfo, videoUrls);
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
					// A result from this chain records a stagefright user agent as a JSON header
					// map and decodeType 2, cached under the page URL.
					if(videoUrls.size()>0){
					    HashMap header = new HashMap();
					    header.put("User-Agent", "stagefright/1.2 (Linux;Android 6.0)");
					    String headerJson = BaseVideoParser.mapToJson(header);
					    extras.put("httpHeader", headerJson);
					    extras.put("decodeType", "2");
					    BaseVideoParser.putCache(acFunVideoInfo.url, extras);
					}
				}
			}
			else if (acFunVideoInfo.sourceType.toLowerCase().contains("letv")){
				// A Letv source with no id takes one from the page URL when the pattern matches.
				if(Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					String letvVideoId = RegexUtil.match("", acFunVideoInfo.url)[1];
					if(!Utility.stringIsEmpty(letvVideoId)){
						acFunVideoInfo.sourceId = letvVideoId;
					}
				}
				// A source URL goes to the generic VideoParser; otherwise the id drives
				// fetchLetvUrls, then fetchFlashUrls if the map is still empty.
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceUrl)){
					Uri uri = Uri.parse(acFunVideoInfo.sourceUrl);
					VideoParser p = new VideoParser();
					videoUrls = p.parseVideoUrls(uri);
				}
				else if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					LetvVideoInfo videoInfo = new LetvVideoInfo("", acFunVideoInfo.sourceId);
					if(videoUrls.size()==0){
						try{
							fetchLetvUrls(videoInfo, acFunVideoInfo, videoUrls);
						}
						catch(ParserException e){
							e.printStackTrace();
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
					if(videoUrls.size()==0){
						try{
							fetchFlashUrls(videoInfo, Uri.parse(acFunVideoInfo.url), videoUrls);
						}
						catch(ParserException e){
							e.printStackTrace();
						}
						catch(Throwable e){
							e.printStackTrace();
						}
					}
				}
			}
			else if (acFunVideoInfo.sourceType.toLowerCase().contains("")){
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceUrl)&&acFunVideoInfo.sourceUrl.startsWith("")){
					Uri uri = Uri.parse(acFunVideoInfo.sourceUrl);
					YoukuParser p = new YoukuParser();
					videoUrls = p.parseVideoUrls(uri);
				}
				else if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					Uri uri = Uri.parse("" + acFunVideoInfo.sourceId + ".html");
					YoukuParser p = new YoukuParser();
					videoUrls = p.parseVideoUrls(uri);
				}
			}
			else if (acFunVideoInfo.sourceType.toLowerCase().contains("tudou")){
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceUrl)&&acFunVideoInfo.sourceUrl.startsWith("http://www.tudou.com")){
					Uri uri = Uri.parse(acFunVideoInfo.sourceUrl);
					TudouParser p = new TudouParser();
					videoUrls = p.parseVideoUrls(uri);
				}
				else if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					// Looks up the Tudou album URL by item id; a JSON error leaves the map empty,
					// but download failures from downloadString reach the caller.
					String apiUrl = String.format("http://www.tudou.com/tvp/getItemInfo.action?ic=%s", acFunVideoInfo.sourceId);
					String jsonStr = getHttpFetcher().downloadString(apiUrl);
					if(!Utility.stringIsEmpty(jsonStr)){
						try {
							JSONObject json = new JSONObject(jsonStr);
							String sourceUrl = json.optString("albumurl");
							if(!Utility.stringIsEmpty(sourceUrl)){
								Uri uri = Uri.parse(sourceUrl);
								TudouParser p = new TudouParser();
								videoUrls = p.parseVideoUrls(uri);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else if (acFunVideoInfo.sourceType.toLowerCase().contains("qq")){
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceUrl)&&acFunVideoInfo.sourceUrl.startsWith("")){
					Uri uri = Uri.parse(acFunVideoInfo.sourceUrl);
					QQVideoParser p = new QQVideoParser();
					videoUrls = p.parseVideoUrls(uri);
				}
				else if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					// Builds a page URL from the source id with an .html suffix and passes it to
					// QQVideoParser.
					Uri uri = Uri.parse("" + acFunVideoInfo.sourceId + ".html");
					QQVideoParser p = new QQVideoParser();
					videoUrls = p.parseVideoUrls(uri);
				}
			}
			else if (acFunVideoInfo.sourceType.toLowerCase().contains("")){
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceUrl)&&acFunVideoInfo.sourceUrl.startsWith("")){
					Uri uri = Uri.parse(acFunVideoInfo.sourceUrl);
					SohuVideoParser p = new SohuVideoParser();
					videoUrls = p.parseVideoUrls(uri);
				}
				else if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					// Same approach as the Tudou branch, except that the page link is read from
					// the url field of the JSON reply.
					String apiUrl = String.format("", acFunVideoInfo.sourceId);
					String jsonStr = getHttpFetcher().downloadString(apiUrl);
					if(!Utility.stringIsEmpty(jsonStr)){
						try {
							JSONObject json = new JSONObject(jsonStr);
							String sourceUrl = json.optString("url");
							if(!Utility.stringIsEmpty(sourceUrl)){
								Uri uri = Uri.parse(sourceUrl);
								SohuVideoParser p = new SohuVideoParser();
								videoUrls = p.parseVideoUrls(uri);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			else if (acFunVideoInfo.sourceType.toLowerCase().contains("")){
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceUrl)&&acFunVideoInfo.sourceUrl.startsWith("")){
					Uri uri = Uri.parse(acFunVideoInfo.sourceUrl);
					PptvParser p = new PptvParser();
					videoUrls = p.parseVideoUrls(uri);
				}
				else if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					// Extracts the PPTV id from sourceId with a pattern before building the page
					// URL.
					String videoId = RegexUtil.match("", acFunVideoInfo.sourceId)[1];
					Uri uri = Uri.parse("" + videoId + ".html");
					PptvParser p = new PptvParser();
					videoUrls = p.parseVideoUrls(uri);
				}
			}
			else if (acFunVideoInfo.sourceType.toLowerCase().contains("")){
				if(!Utility.stringIsEmpty(acFunVideoInfo.sourceUrl)&&acFunVideoInfo.sourceUrl.startsWith("http://")){
					Uri uri = Uri.parse(acFunVideoInfo.sourceUrl);
					IqiyiParser p = new IqiyiParser();
					videoUrls = p.parseVideoUrls(uri);
				}
				else if(!Utility.stringIsEmpty(acFunVideoInfo.sourceId)){
					// Expects the source id as two colon-separated parts: "a:b" passes "b" as the
					// first argument and "a" as the second to fetchVrsM3u8, while any other part
					// count adds nothing.
					String[] videoInfo=acFunVideoInfo.sourceId.split(":");
					if(videoInfo!=null&&videoInfo.length==2){
						IqiyiParser p = new IqiyiParser();
						p.fetchVrsM3u8(videoInfo[1], videoInfo[0], videoUrls,true,0);
					}
				}
			}
		} 
		return videoUrls;
	}
	
	@Override
	public final boolean canHandle(Uri uri) {
		String host = uri.getHost().toLowerCase();
		return host.indexOf("acfun.tv")>=0 
		|| host.indexOf("acfun.cn")>=0 
		|| host.indexOf("aixifan.com")>=0 
		|| host.indexOf("acfun.tudou.com")>=0; 
	}

	/**
	 * Entry point. It resolves redirects, normalizes mobile links, fetches page info and a
	 * playsign, then resolves streams, and falls back to a stored result when nothing is found.
	 * When the map is still empty it rethrows the caught ParserException, or throws code 10.
	 */
	@Override
	public final HashMap parseVideoUrls(Uri playUri) {
		HashMap videoUrls = new HashMap();
		CacheStore store = new CacheStore();
		ParserException exception = null;
		// Redirects are resolved with no extra headers; an empty result skips the rewriting and is
		// passed to fetchAcFunInfo as is.
		String playUrl = BaseVideoParser.resolveRedirect(playUri.toString(), (Map) null);
		if(!Utility.stringIsEmpty(playUrl)){
			if (playUrl.startsWith("http://m.acfun.cn")) {
				String acfunAid = RegexUtil.match("", playUrl)[1];
				if (!Utility.stringIsEmpty(acfunAid)) {
					int findIndex = playUrl.indexOf("&");
					if (findIndex != -1) {
						playUrl = "http://www.acfun.cn/v/ab"
								+ acfunAid + "?"
								+ playUrl.substring(findIndex + 1, playUrl.length());
					} else {
						playUrl = "http://www.acfun.cn/v/ab" + acfunAid;
					}
				} 
				else {
					acfunAid = RegexUtil.match("", playUrl)[1];
					if (!Utility.stringIsEmpty(acfunAid)) {
						int findIndex = playUrl.indexOf("&");
						if (findIndex != -1) {
							playUrl = "" + acfunAid + "?"
									+ playUrl.substring(findIndex + 1, playUrl.length());
						} else {
							playUrl = "" + acfunAid;
						}
					}
				}
			} 
			else if (playUrl.startsWith("http://m.acfun.tv")) {
				String acfunAid = RegexUtil.match("", playUrl)[1];
				if (!Utility.stringIsEmpty(acfunAid)) {
					int findIndex = playUrl.indexOf("&");
					if (findIndex != -1) {
						playUrl = "" + acfunAid + "?"
								+ playUrl.substring(findIndex + 1, playUrl.length());
					} else {
						playUrl = "" + acfunAid;
					}
				}
			}
		}
		AcFunVideoInfo acFunVideoInfo = fetchAcFunInfo(playUrl);
	    if (acFunVideoInfo != null) {
	    	  // A playsign is requested only when both the source id and embsig are known, and it
	    	  // is kept on the info object.
	    	  if (!Utility.stringIsEmpty(acFunVideoInfo.sourceId)
	    			  &&!Utility.stringIsEmpty(acFunVideoInfo.embsig)) {
	    		  acFunVideoInfo.playSign = fetchPlaySign(acFunVideoInfo);
	    	  }
			  if(videoUrls.size()==0){
				  try{
					  videoUrls = resolveStreams(acFunVideoInfo);
				  }
				  catch(ParserException e){
					  e.printStackTrace();
					  exception = e;
				  }
				  catch(Throwable e){
					  e.printStackTrace();
				  }
			  }
	    }
	    if (videoUrls != null && videoUrls.size()>0) {
			// results pointing at a bare IP address are returned without being cached
			Pattern pattern = Pattern.compile("http://([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)");
			// m.find() searches the whole URL, so an IP-style address anywhere in it counts, not
			// only at the start.
			boolean isLocal = false;
			for (Iterator keyValuePair = videoUrls.entrySet().iterator(); keyValuePair.hasNext();) {
				Map.Entry currentKV = (Map.Entry) keyValuePair.next();
				String url = (String) currentKV.getValue();
				Matcher m = pattern.matcher(url);
				if (m.find()) {
					isLocal = true;
					break;
				}
			}
			// Results are stored under the original link string with a lifetime value of 3600, and
			// only while the static flag allows caching.
			if(!isLocal){
				if (cacheEnabled) {
					store.put(playUri.toString(), videoUrls,3600);
				}
			}
			return videoUrls;
		}
		// Reached only when resolution found nothing; falls back to a previously stored result for
		// the same link.
		videoUrls = store.get(playUri);
		if (videoUrls != null) {
			AcfunParser p= new AcfunParser();
			for (Iterator keyValuePair = videoUrls.entrySet().iterator(); keyValuePair.hasNext();) {
				Map.Entry currentKV = (Map.Entry) keyValuePair.next();
				String url = (String) currentKV.getValue();
				// Each cached URL that matches the marker is checked with
				// AcfunParser.base64Decode; a single failure clears the whole map, which then
				// leads to the exception below.
				if(url.contains("")){
					if(!p.base64Decode(url)){
						videoUrls.clear();
						break;
					}
				}
			}
		}
		if(videoUrls == null || videoUrls.size() == 0){
			// A caught ParserException from resolveStreams is preferred over the generic code 10
			// error.
			if(exception != null)
				throw exception;
			else
				throw new ParserException(10,  " result is zero");
		}
		return videoUrls;
	}
}
