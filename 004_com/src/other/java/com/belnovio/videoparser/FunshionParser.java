/*
 * Turns a video page URL from the handled site into a map from video definition to stream URL.
 * parseVideoUrls normalizes mobile links, then parseVideoInfo scrapes the page into a VideoRequest
 * whose title holds the video id and playUrl the media id. Three sources are tried in order, each
 * only while the result map is still empty: two JSON play-info APIs read by loadPlayInfos and
 * resolved through parseUrlList and pickFastestUrl, then the H5 play API read by loadH5PlayInfos.
 * Each entry's hash and token pass through FunsionKeyProvider, whose static keys must be loaded
 * first.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;
import com.jalronor.android.statistic.FunsionStatistic;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FunshionParser extends BaseVideoParser {

	@Override
	public final boolean canHandle(Uri uri) {
		// Hosts containing the excluded substring are rejected before the domain test, so they
		// lose even when they also contain an accepted domain.
		String host = uri.getHost().toLowerCase();
		if (host.contains("acfun")){
			return false;
		}
		if (host.indexOf("funshion.com") >= 0 || host.indexOf("fun.tv") >= 0)
			return true;
		return false;
	}
	
	@Override
	public final HashMap parseVideoUrls(Uri uri){
		HashMap result=new HashMap();
		
		// Mobile links carry mid and vid as query digits; they are rebuilt into the desktop vplay
		// form, which is what parseVideoInfo's g-/v- patterns and page scraping expect. With only
		// mid present the URL has no v- part, and the video id must then come from the page or the
		// episode lookup.
		if(uri.toString().contains("m.fun.tv")){
			String mid=RegexUtil.findGroups("mid=([\\d]+)", uri.toString())[1];
			String vid=RegexUtil.findGroups("vid=([\\d]+)", uri.toString())[1];
			if(!Utility.stringIsEmpty(mid)&&!Utility.stringIsEmpty(vid))uri=Uri.parse("http://www.fun.tv/vplay/g-"+mid+".v-"+vid+"?malliance=2235");
			else if(!Utility.stringIsEmpty(mid))uri=Uri.parse("http://www.fun.tv/vplay/g-"+mid+"?malliance=2235");
		}
		
		// lastException keeps only the most recent ParserException across all stages; other
		// throwables are printed and otherwise ignored, so a later stage always runs.
		VideoRequest info=null;
		ParserException lastException = null;
		try{
			info=parseVideoInfo(uri.toString());
		}catch(ParserException ex){
			lastException = ex;
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		// info.title is the video id every API below needs, so without it nothing can be queried.
		if(info==null||Utility.stringIsEmpty(info.title))throw new ParserException(6,"info is null");
		
		// Index 0 is the gallery endpoint, which also sends the media id; index 1 is the
		// video-only endpoint. Both are filled whenever title is non-empty, which the check above
		// guarantees.
		String[] muiFunUrls=new String[2];
		try{
			if(!Utility.stringIsEmpty(info.title)){
				muiFunUrls[0]=String.format("http://api1.fun.tv/ajax/new_playinfo/gallery/%s/?user=funshion&mid=%s", info.title,info.playUrl);
				muiFunUrls[1]=String.format("http://api1.fun.tv/ajax/new_playinfo/video/%s/", info.title);
			}
			if(Utility.stringIsEmpty(muiFunUrls[0])&&Utility.stringIsEmpty(muiFunUrls[1]))throw new ParserException(8, "WebInfoApi is null");
		}catch(ParserException ex){
			lastException = ex;
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		// Each stage runs only while result is still empty, so the first stage that yields any
		// definition wins and later stages are skipped.
		if(result.size()==0)
			try{
				if(!Utility.stringIsEmpty(muiFunUrls[0])){
					this.fillQualitiesFromWeb(info,muiFunUrls[0], result);
				}
			}catch(ParserException ex){
				lastException = ex;
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		if(result.size()==0)
			try{
				if(!Utility.stringIsEmpty(muiFunUrls[1])){
					this.fillQualitiesFromWeb(info,muiFunUrls[1], result);
				}
			}catch(ParserException ex){
				lastException = ex;
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		
		if(result.size()==0)
			try{
				this.fillQualitiesFromPlay(info, result);
			}catch(ParserException ex){
				lastException = ex;
			}catch(Throwable ex){
				ex.printStackTrace();
			}
		
		// The report runs only when a hash was decoded (referer is set as a side effect of loading
		// play infos). It receives the page URL, prefix, media id, video id and hash.
		if(result.size()!=0){
			try{
				if(!Utility.stringIsEmpty(info.title)&&!Utility.stringIsEmpty(info.referer)){
					Map data = new HashMap();
					data.put("url", info.videoId);
					data.put("config", info.prefix);
					data.put("mediaid", info.playUrl);
					data.put("videoid", info.title);
					data.put("hashid", info.referer);
					FunsionStatistic funsionStatistic = new FunsionStatistic(Utility.getContext(), data);
					funsionStatistic.vvReport();
				}
				// An empty JSON object is stored as adinfo, then the extra-info map is cached
				// under the key returned by getUserAgent right after setUserAgent is given the
				// page URL. Failures here are printed and never block returning the result.
				String extraInfo = "{}";
				this.extraInfo.put("adinfo", extraInfo);
				BaseVideoParser.setUserAgent(uri.toString());
				BaseVideoParser.putCache(BaseVideoParser.getUserAgent(), this.extraInfo);
			}catch(Throwable ex)
			{
				ex.printStackTrace();
			}
			return result;
		}
		// With no result, the last ParserException from any stage is rethrown so the caller sees a
		// concrete cause rather than the generic one.
		if (lastException != null)
			throw lastException;
		throw new ParserException(6,"result is zero");
	}
	
	private static final String TAG = FunshionParser.class.getName();

	/**
	 * Reads the play-info list of one API response into PlayInfo2 entries. Only entries with a
	 * usable hash and token pair, current or previous, are kept. Throws when the keys are missing,
	 * the list is absent or empty, or no entry survives.
	 */
	private List loadPlayInfos(VideoRequest info,String url)
	{
		List vapList = new ArrayList();
		// The instance is discarded, so the call matters only for what its construction sets up
		// before the static keyPairs are read.
		new FunsionKeyProvider();
		
		if (FunsionKeyProvider.keyPairs[0] == null || FunsionKeyProvider.keyPairs[1] == null)
		{
			throw new ParserException(1,"keys is null");
		}
		try
		{
			String rResponse =  this.getHttpFetcher().get(url);
			if(!Utility.stringIsEmpty(rResponse)){
				JSONObject jsonObject = new JSONObject(rResponse);
				jsonObject = jsonObject.optJSONObject("data");
				if(jsonObject != null){
					JSONArray jsonArray = null;
					// The two endpoints return the list under different keys, playinfos or files;
					// playinfos takes precedence when both exist.
					if(jsonObject.has("playinfos"))
						jsonArray = jsonObject.optJSONArray("playinfos");
					else if(jsonObject.has("files"))
						jsonArray = jsonObject.optJSONArray("files");
					if (jsonArray == null || jsonArray.length() <= 0) {
						throw new ParserException(10, "web: playinfos is null");
					}
						
					for (int i = 0; i < jsonArray.length(); i++) {
						PlayInfo2 VAPInfo = new PlayInfo2(this);
						jsonObject = jsonArray.optJSONObject(i);
						
						if (jsonObject != null) {
							String clarity = jsonObject.optString("clarity");
							if (!Utility.stringIsEmpty(clarity)) {
								VAPInfo.clarity = clarity;
							}
							String fileName = jsonObject.optString("filename");
							if (!Utility.stringIsEmpty(fileName)) {
								VAPInfo.fileName = fileName;
							}
							String vf = jsonObject.optString("vf");
							if (!Utility.stringIsEmpty(vf)) {
								VAPInfo.vf = vf;
							}
							String hashid = jsonObject.optString("hashid");
							if (!Utility.stringIsEmpty(hashid)) {
								// Hash and token arrive encoded and are decoded through the key
								// provider; a decoded value is accepted only if isValidHash
								// passes.
								hashid = FunsionKeyProvider.parseVideoInfo(hashid);
								if (isValidHash(hashid)) {
									// the decoded value carries one trailing character that is not part of the hash
									VAPInfo.hashId = hashid.substring(0, hashid.length() - 1);
									// info.referer is overwritten by every accepted hash, and a
									// previous-hash below overwrites it again, so after the loop
									// it holds the last one accepted.
									info.referer=VAPInfo.hashId;
								}
							}
							
							String token = jsonObject.optString("token");
							if (!Utility.stringIsEmpty(token)) {
								token = FunsionKeyProvider.parseVideoInfo(token);

								if (isValidHash(token)) {
									// Android Base64 flag 0 (DEFAULT) wraps lines and appends a
									// newline, so line breaks are stripped to keep the token
									// usable inside a query string.
									VAPInfo.token = Base64.encodeToString(token.getBytes(), 0);
									
									if(!Utility.stringIsEmpty(VAPInfo.token) && VAPInfo.token.contains("\n")){
										VAPInfo.token = VAPInfo.token.replace("\n", "");
									}
								}
							}
							
							String hashid_prev = jsonObject.optString("infohash_prev");
							if (!Utility.stringIsEmpty(hashid_prev)) {
								hashid_prev = FunsionKeyProvider.parseVideoInfo(hashid_prev);
								if (isValidHash(hashid_prev)) {
									VAPInfo.hashIdPrev = hashid_prev.substring(0, hashid_prev.length() - 1);
									info.referer = VAPInfo.hashIdPrev;
								}
							}
							
							String token_pref = jsonObject.optString("token_prev");
							if (!Utility.stringIsEmpty(token_pref)) {
								token_pref = FunsionKeyProvider.parseVideoInfo(token_pref);

								if (isValidHash(token_pref)) {
									VAPInfo.tokenPrev = Base64.encodeToString(token_pref.getBytes(), 0);
									
									if(!Utility.stringIsEmpty(VAPInfo.tokenPrev) && VAPInfo.tokenPrev.contains("\n")){
										VAPInfo.tokenPrev = VAPInfo.tokenPrev.replace("\n", "");
									}
								}
							}
						}
						// An entry is kept if at least one complete pair exists, hashId with token
						// or hashIdPrev with tokenPrev, which is what both fill methods rely on to
						// build a URL.
						if((!Utility.stringIsEmpty(VAPInfo.hashId)&&!Utility.stringIsEmpty(VAPInfo.token))
								||(!Utility.stringIsEmpty(VAPInfo.hashIdPrev)&&!Utility.stringIsEmpty(VAPInfo.tokenPrev)))
							vapList.add(VAPInfo);
					}
				}
				
			}
			// The message carries the key provider's cached key for diagnosis.
			if(vapList.size()==0)throw new ParserException(10,"web: " + FunsionKeyProvider.cachedKey);
			
			return vapList;
		} catch (JSONException e){
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		} catch (ParserException e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		} 
	}
	
	/**
	 * Desktop browser user agent used only for fetching the video page in parseVideoInfo.
	 */
	private static final String UA = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36";
	/**
	 * Two passes over the same play infos. The first queries the mirror list with a timestamp and
	 * token and appends token and vf to each mirror; the second runs only if nothing was found and
	 * queries without a token. For each entry the fastest mirror is stored under the definition
	 * that its clarity maps to; later entries with the same clarity overwrite earlier ones.
	 */
	private void fillQualitiesFromWeb(VideoRequest info,String muiFunUrl,HashMap result){
		List vapList = loadPlayInfos(info,muiFunUrl);
		if (vapList != null && vapList.size() > 0) {
			if(result==null||result.size()==0)
			for (int i = 0; i < vapList.size(); i++) {
				PlayInfo2 video = (PlayInfo2) vapList.get(i);

				// tm is the current Unix time in seconds, not milliseconds.
				long timeStamp =(new Date()).getTime()/1000L;
				// query the mirror list of the file with the token, then probe the candidates
				String credential = "";
				// The current pair is preferred; the previous pair is used only when the current
				// one is incomplete.
				if (!Utility.stringIsEmpty(video.hashId) && !Utility.stringIsEmpty(video.token)) {
					credential = String.format("http://jobsfe.funshion.com/query/v1/mp4/%s.json?file=%s&clifz=fun&mac=&tm=%d&token=%s",
											video.hashId,video.fileName,timeStamp,video.token);
				} else if (!Utility.stringIsEmpty(video.hashIdPrev) && !Utility.stringIsEmpty(video.tokenPrev)) {
					credential = String.format("http://jobsfe.funshion.com/query/v1/mp4/%s.json?file=%s&clifz=fun&mac=&tm=%d&token=%s",
											video.hashIdPrev,video.fileName,timeStamp,video.tokenPrev);
				}
				if (!Utility.stringIsEmpty(credential)) {
					List urls = parseUrlList(credential);
					if(urls.size()>0){
						String realUrl = null;
						List check_urls = new ArrayList();
						for(int j=0;j<urls.size();j++){
							String item = (String)urls.get(j);
							if(!Utility.stringIsEmpty(item)){
								if(!Utility.stringIsEmpty(video.token))realUrl = item+"?user=web_2.0.1.3&token="+video.token+"&vf="+video.vf;
								else if(!Utility.stringIsEmpty(video.tokenPrev))realUrl = item+"?user=web_2.0.1.3&token="+video.tokenPrev+"&vf="+video.vf;
								check_urls.add(realUrl);
							}
						}
						realUrl = FunshionParser.pickFastestUrl(check_urls);
						if(realUrl != null){
							// Clarity tv maps to SD, dvd to HD, hd to HD2 and sdvd to 720P; any
							// other clarity is dropped.
							if (video.clarity.equals("tv")) {
								result.put(VideoDefinition.VideoDefinition_SD, realUrl);
							} else if (video.clarity.equals("dvd")) {
								result.put(VideoDefinition.VideoDefinition_HD, realUrl);
							} else if (video.clarity.equals("hd")) {
								result.put(VideoDefinition.VideoDefinition_HD2, realUrl);
							}  else if (video.clarity.equals("sdvd")) {
								result.put(VideoDefinition.VideoDefinition_720P, realUrl);
							} 
						}
					}
				}
			}
			// fallback: query the mirror list without a token
			if(result==null||result.size()==0)
				for (int i = 0; i < vapList.size(); i++) {
					PlayInfo2 video = (PlayInfo2) vapList.get(i);
	
					String credential = "";
					// Every entry in vapList has a complete pair, so one of these branches always
					// builds a query URL.
					if (!Utility.stringIsEmpty(video.hashId)) {
						credential = String.format("http://jobsff.funshion.com/query/v1/mp4/%s.json?file=%s",video.hashId,video.fileName);
					} else if (!Utility.stringIsEmpty(video.hashIdPrev)) {
						credential = String.format("http://jobsff.funshion.com/query/v1/mp4/%s.json?file=%s", video.hashIdPrev,video.fileName);
					}
					List urls = parseUrlList(credential);
					if(urls.size()>0){
						String realUrl = null;
						List check_urls = new ArrayList();
						for(int j=0;j<urls.size();j++){
							String item = (String)urls.get(j);
							if(!Utility.stringIsEmpty(item)){
								// Unlike the first pass, no vf parameter is appended here.
								if(!Utility.stringIsEmpty(video.token))realUrl = item+"?user=web_2.0.1.3&token="+video.token;
								else if(!Utility.stringIsEmpty(video.tokenPrev))realUrl = item+"?user=web_2.0.1.3&token="+video.tokenPrev;
								check_urls.add(realUrl);
							}
						}
						realUrl = FunshionParser.pickFastestUrl(check_urls);
						if(realUrl != null){
							if (video.clarity.equals("tv")) {
								result.put(VideoDefinition.VideoDefinition_SD, realUrl);
							} else if (video.clarity.equals("dvd")) {
								result.put(VideoDefinition.VideoDefinition_HD, realUrl);
							} else if (video.clarity.equals("hd")) {
								result.put(VideoDefinition.VideoDefinition_HD2, realUrl);
							}  else if (video.clarity.equals("sdvd")) {
								result.put(VideoDefinition.VideoDefinition_720P, realUrl);
							}
						}
					}
				}
		}
	
	}
	
	/**
	 * Last resort: builds direct play URLs from the H5 play infos without querying mirrors or
	 * probing them, so a URL is stored for every entry with a mapped clarity.
	 */
	private void fillQualitiesFromPlay(VideoRequest info,HashMap result)
	{
		List vapList = loadH5PlayInfos(info);
		if (vapList != null && vapList.size() > 0) {
			for (int i = 0; i < vapList.size(); i++) {
				PlayInfo2 video = (PlayInfo2) vapList.get(i);

				// direct play URL built from the hash and token
				String realUrl = "";
				if (!Utility.stringIsEmpty(video.hashId) && !Utility.stringIsEmpty(video.token)) {
					realUrl = "http://jobsfe.funshion.com/play/v1/mp4/" + video.hashId + ".mp4?token=" 
					+ video.token + "&file=" + video.fileName +"&vf=" +video.vf;
				} else if (!Utility.stringIsEmpty(video.hashIdPrev) && !Utility.stringIsEmpty(video.tokenPrev)) {
					realUrl = "http://jobsfe.funshion.com/play/v1/mp4/" + video.hashIdPrev + ".mp4?token=" 
					+ video.tokenPrev + "&file=" + video.fileName + "&vf=" +video.vf;
				}

				if (!Utility.stringIsEmpty(realUrl)) {
					if (video.clarity.equals("tv")) {
						result.put(VideoDefinition.VideoDefinition_SD, realUrl);
					} else if (video.clarity.equals("dvd")) {
						result.put(VideoDefinition.VideoDefinition_HD, realUrl);
					} else if (video.clarity.equals("hd")) {
						result.put(VideoDefinition.VideoDefinition_HD2, realUrl);
					}  else if (video.clarity.equals("sdvd")) {
						result.put(VideoDefinition.VideoDefinition_720P, realUrl);
					} 
				}
			}
		}
	
	}
	
	/**
	 * Fetches the H5 play list for info.title, trying the media endpoint first and the video
	 * endpoint second, and decodes each entry like loadPlayInfos does, using only the first
	 * playinfo of each playlist item.
	 */
	private List loadH5PlayInfos(VideoRequest info)
	{
		if(Utility.stringIsEmpty(info.title)){
			throw new ParserException(8, "videoid is null");
		}
		List vapList = new ArrayList();
		new FunsionKeyProvider();
		
		if (FunsionKeyProvider.keyPairs[0] == null || FunsionKeyProvider.keyPairs[1] == null)
		{
			throw new ParserException(1,"keys is null");
		}
		try
		{
			if(!Utility.stringIsEmpty(info.title))
			{
				HashMap headers = new HashMap();
				// Referer is the mobile play page for this media and video id, plus the page URL's
				// query when the URL splits into exactly two parts on "?"; e.g. "…/v-2?a=b"
				// appends "&a=b".
				headers.put("Referer", "http://m.fun.tv/mplay/?"+(!Utility.stringIsEmpty(info.playUrl)?("mid="+info.playUrl):(""))+"&vid="+info.title+(info.videoId.split("\\?").length==2?("&"+info.videoId.split("\\?")[1]):("")));
				headers.put("Origin", "http://m.fun.tv");
				
				// current time in seconds followed by five random hex digits
				String fudid = String.valueOf(System.currentTimeMillis() / 1000L);
				String[] seeds = new String[16]; seeds[0] = "0";seeds[1] = "1";seeds[2] = "2";
				seeds[3] = "3";seeds[4] = "4";seeds[5] = "5";seeds[6] = "6";seeds[7] = "7";
				seeds[8] = "8";seeds[9] = "9";seeds[10] = "a";seeds[11] = "b";seeds[12] = "c";
				seeds[13] = "d";seeds[14] = "e";seeds[15] = "f";
				for (int i = 0; i < 5; i++) {
		            fudid += seeds[new Random().nextInt(seeds.length)];
		        }
				String url = String.format(
								"http://pm.funshion.com/v7/media/play/?id=%s&cl=mweb&uc=207&user_id=0&token=&fudid=%s",
								info.title, fudid);
				String rResponse = "";
				String lastErr="";
				try {
					rResponse = this.getHttpFetcher().request(url, 
							"Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1",
							headers, 
							null, 
							"utf-8", 
							false);
					// lastErr keeps the first endpoint's response or error message; it is what the
					// final error reports, and the retry's outcome is not recorded in it.
					lastErr = rResponse;
				} catch (ParserException e) {
					lastErr = e.getMessage();
					e.printStackTrace();
				}
				// A response is treated as usable only if it contains the text "playlist";
				// otherwise the video endpoint is tried with a vplay Referer instead of the mplay
				// one.
				if(Utility.stringIsEmpty(rResponse)||!rResponse.contains("playlist"))
				{
					String currentUrl="http://pv.funshion.com/v7/video/play/?id=%s&cl=mweb&uc=207&user_id=0&token=&fudid=%s";
					url = String.format(
						currentUrl,
						info.title, fudid);
					try
					{
						headers.put("Referer", "http://m.fun.tv/vplay/?vid="+info.title+(info.videoId.split("\\?").length==2?("&"+info.videoId.split("\\?")[1]):("")));
						rResponse = this.getHttpFetcher().request(url, 
								"Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13B137 Safari/601.1",
								headers, 
								null, 
								"utf-8", 
								false);
					}catch (ParserException e) {	
						e.printStackTrace();
					}
				}
				
				if(Utility.stringIsEmpty(rResponse)||!rResponse.contains("playlist"))
				{
					throw new ParserException(10, "h5: " + lastErr);
				}
	
				JSONObject jsonObject = new JSONObject(rResponse);
				JSONArray dataArr = jsonObject.optJSONArray("playlist");
				if (dataArr != null && dataArr.length() > 0) {
	
					for (int index = 0; index < dataArr.length(); index++) {
						PlayInfo2 VAPInfo = new PlayInfo2(this);
						jsonObject = dataArr.optJSONObject(index);
						if (jsonObject != null) {
							// In this API the clarity comes from each playlist item's code field,
							// and the hash field is named infohash rather than hashid.
							String code = jsonObject.optString("code");
							if (!Utility.stringIsEmpty(code)) {
								VAPInfo.clarity = code;
							}
							
							JSONArray playinfos = jsonObject.optJSONArray("playinfo");
							if(playinfos!=null&&playinfos.length()>0){
								jsonObject = playinfos.optJSONObject(0);
								if(jsonObject!=null){
									String fileName = jsonObject.optString("filename");
									if (!Utility.stringIsEmpty(fileName)) {
										VAPInfo.fileName = fileName;
									}
									
									String vf = jsonObject.optString("vf");
									if (!Utility.stringIsEmpty(vf)) {
										VAPInfo.vf = vf;
									}
									
									String hashid = jsonObject.optString("infohash");
									if (!Utility.stringIsEmpty(hashid)) {
										hashid = FunsionKeyProvider.parseVideoInfo(hashid);
										if (this.isValidHash(hashid)) {
											VAPInfo.hashId = hashid.substring(0, hashid.length() - 1);
											info.referer=VAPInfo.hashId;
										}
									}
									
									String token = jsonObject.optString("token");
									if (!Utility.stringIsEmpty(token)) {
										token = FunsionKeyProvider.parseVideoInfo(token);

										if (this.isValidHash(token)) {
											VAPInfo.token = Base64.encodeToString(token.getBytes(), 0);
											
											if(!Utility.stringIsEmpty(VAPInfo.token) && VAPInfo.token.contains("\n")){
												VAPInfo.token = VAPInfo.token.replace("\n", "");
											}
										}
									}
									
									String hashid_prev = jsonObject.optString("infohash_prev");
									if (!Utility.stringIsEmpty(hashid_prev)) {
										hashid_prev = FunsionKeyProvider.parseVideoInfo(hashid_prev);
										if (this.isValidHash(hashid_prev)) {
											VAPInfo.hashIdPrev = hashid_prev.substring(0, hashid_prev.length() - 1);
											info.referer = VAPInfo.hashIdPrev;
										}
									}
									
									String token_pref = jsonObject.optString("token_prev");
									if (!Utility.stringIsEmpty(token_pref)) {
										token_pref = FunsionKeyProvider.parseVideoInfo(token_pref);

										if (this.isValidHash(token_pref)) {
											VAPInfo.tokenPrev = Base64.encodeToString(token_pref.getBytes(), 0);
											
											if(!Utility.stringIsEmpty(VAPInfo.tokenPrev) && VAPInfo.tokenPrev.contains("\n")){
												VAPInfo.tokenPrev = VAPInfo.tokenPrev.replace("\n", "");
											}
										}
									}
								}
							}
						}
						if((!Utility.stringIsEmpty(VAPInfo.hashId)&&!Utility.stringIsEmpty(VAPInfo.token))
								||(!Utility.stringIsEmpty(VAPInfo.hashIdPrev)&&!Utility.stringIsEmpty(VAPInfo.tokenPrev)))
							vapList.add(VAPInfo);
					}
				}
			}
			// As in loadPlayInfos, the code-10 errors thrown here are caught below and rethrown
			// with code 9.
			if(vapList.size()==0)throw new ParserException(10,"h5: " + FunsionKeyProvider.cachedKey);
			
			return vapList;
		} catch (JSONException e){
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		} catch (ParserException e) {
			e.printStackTrace();
			throw new ParserException(9, e.getMessage());
		} 
	}
	
	/**
	 * Returns the mirror URLs from a query response, or an empty list when the fetch fails, the
	 * body is not a JSON object, or "return" does not contain "succ". Only the first playlist
	 * entry is read; a JSON error partway through keeps the URLs added before it.
	 */
	private List parseUrlList(String credential){
		List list = new ArrayList();
		String response = "";
		try{
			response = getHttpFetcher().get(credential);
		}catch(ParserException ex){
			ex.printStackTrace();
			return list;
		}
		JSONTokener jsonParser = new JSONTokener(response);
		try {
			// nextValue may yield an array or a plain value, hence the ClassCastException catch.
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			String returnVaule = jsonObject.optString("return");
			if(returnVaule.contains("succ")){
				if(jsonObject.has("playlist")){
					JSONArray playlist = jsonObject.getJSONArray("playlist");
					jsonObject = playlist.getJSONObject(0);
					if(jsonObject.has("urls")){
						JSONArray urls = jsonObject.getJSONArray("urls");
						for(int i=0;i<urls.length();i++){
							list.add(urls.getString(i));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Accepts a string whose first alphanumeric run is longer than ten characters; find stops at
	 * the first run, so "ab-0123456789xyz" fails because "ab" has length 2.
	 */
	private static boolean isValidHash(String hash) {
		Pattern p = Pattern.compile("([0-9a-zA-Z]+)");
		Matcher m = p.matcher(hash);
		if (m != null && m.find() && m.groupCount() > 0){
			String h = m.group(1);
			if (!Utility.stringIsEmpty(h) && h.length() > 10)
				return true;
		}
		return false;
	}

	/**
	 * Per-parser map sent to the cache after a successful parse; only adinfo is put into it in the
	 * code shown.
	 */
	protected HashMap extraInfo = new HashMap();
	
	/**
	 * Builds a VideoRequest from the page URL: playUrl gets the media id, title the video id and
	 * cookie the episode number. Each field is taken from the first source that yields it: URL
	 * patterns, then markup in the fetched page, then URL fallbacks and an episode lookup.
	 * Failures are printed and the partly filled info is still returned.
	 */
	private VideoRequest parseVideoInfo(String videoId){
		VideoRequest info = new VideoRequest(this);
		info.videoId = videoId;
		try
		{
			if(Utility.stringIsEmpty(info.playUrl)){
				// g- or m- followed by digits gives the media id straight from the URL, so the
				// page markup is consulted only when the URL lacks it.
				Pattern pattern = Pattern.compile("[mg]-([0-9]+)");
				Matcher matcher = pattern.matcher(videoId);
				if(matcher!=null&&matcher.find()&&matcher.groupCount()>0){
					String gid = matcher.group(1);
					if(!Utility.stringIsEmpty(gid))info.playUrl = gid;
				}
			}
			if(Utility.stringIsEmpty(info.cookie)){
				Pattern pattern = Pattern.compile("e-([0-9]+)");
				Matcher matcher = pattern.matcher(videoId);
				if(matcher!=null&&matcher.find()&&matcher.groupCount()>0){
					String gid = matcher.group(1);
					if(!Utility.stringIsEmpty(gid))info.cookie = gid;
				}
			}
			
			try
			{
				String response = this.getHttpFetcher().request(videoId, 
						UA,
						null, 
						null, 
						"utf-8", 
						false);
				if(!Utility.stringIsEmpty(response)){
					if(Utility.stringIsEmpty(info.playUrl)){
						// The search window is the 500 characters after the yesClient marker; the
						// same marker is searched again below for the video id.
						int pos = response.indexOf("<div class=\"yesClient\">");
						if(pos > 0)
						{
							String sub_str = response.substring(pos, pos+500);
							String matcher = RegexUtil.findGroups("data-mid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", sub_str)[1];
							if(!Utility.stringIsEmpty(matcher))info.playUrl = matcher;
						}
					}
					
					if(Utility.stringIsEmpty(info.playUrl)){
						String matcher = RegexUtil.findGroups("['\"]?mediaid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)", response)[1];
						if(!Utility.stringIsEmpty(matcher))info.playUrl = matcher;
					}
					
					if(Utility.stringIsEmpty(info.playUrl)){
						String matcher = RegexUtil.findGroups("['\"]?galleryid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)", response)[1];
						if(!Utility.stringIsEmpty(matcher))info.playUrl = matcher;
					}
					
					if(Utility.stringIsEmpty(info.title)){
						int pos = response.indexOf("<div class=\"yesClient\">");
						if(pos > 0)
						{
							String sub_str = response.substring(pos, pos+500);
							String matcher = RegexUtil.findGroups("data-vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", sub_str)[1];
							if(!Utility.stringIsEmpty(matcher))info.title = matcher;
						}
					}
					
					if(Utility.stringIsEmpty(info.title)){
						int pos = response.indexOf("nowplay scrollpos");
						if(pos > 0)
						{
							String sub_str = response.substring(pos, pos+100);
							String matcher = RegexUtil.findGroups("data-vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", sub_str)[1];
							if(!Utility.stringIsEmpty(matcher))info.title = matcher;
						}
					}
					
					if(Utility.stringIsEmpty(info.title)){
						String matcher = RegexUtil.findGroups("vplay.videoid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", response)[1];
						if(!Utility.stringIsEmpty(matcher))info.title = matcher;
					}
					
					if(Utility.stringIsEmpty(info.title)){
						String matcher = RegexUtil.findGroups("videoid[\\s]*=[\\s]*parseInt\\(['\"]?([\\d]+)['\"]?", response)[1];
						if(!Utility.stringIsEmpty(matcher))info.title = matcher;
					}

					// The episode number is read from the text of the link pointing at this media
					// and video pair, or else from the vtitle pattern; either result is assigned
					// even when empty.
					if(Utility.stringIsEmpty(info.cookie)&&!Utility.stringIsEmpty(info.playUrl)&&!Utility.stringIsEmpty(info.title)){
						int pos = response.indexOf("/vplay/g-"+info.playUrl+".v-"+info.title+"/");
						if(pos > 0)
						{
							String sub_str = response.substring(pos, pos+200);
							String matcher = RegexUtil.findGroups(">[\\s|\t|\r|\n]*([\\d]+)", sub_str)[1];
							info.cookie = matcher;
						}else{
							String matcher = RegexUtil.findGroups("vplay.vtitle[\\s]?=[\\s]?['\"]?\u7b2c([\\d]+)\u96c6", response)[1];
							info.cookie = matcher;
						}
					}
				}
			}
			catch(ParserException ex)
			{
				ex.printStackTrace();
			}
			
			if(Utility.stringIsEmpty(info.title)){
				// v- digits in the URL are used only when the page gave no video id, so page
				// markup wins over the URL here.
				Pattern pattern = Pattern.compile("v-([0-9]+)");
				Matcher matcher = pattern.matcher(videoId);
				
				if(matcher!=null&&matcher.find()&&matcher.groupCount() > 0)
				{
					String vid = matcher.group(1);
					if(!Utility.stringIsEmpty(vid))info.title = vid;
				}
			}
			
			// Without an episode number, episode "1" is assumed, which lets the panel lookup below
			// run.
			if(Utility.stringIsEmpty(info.cookie))info.cookie = "1";
			if(Utility.stringIsEmpty(info.title)&&!Utility.stringIsEmpty(info.playUrl)&&!Utility.stringIsEmpty(info.cookie)){
				info.title = this.fetchVideoIdByEpisode(info);
			}
		}catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * Looks up the video id whose episode number equals info.cookie in the media's episode panel.
	 * Example: cookie "3" with videos numbered "1" (videoid "11") and "3" (videoid "33") returns
	 * "33". Returns "" when nothing matches or any step fails.
	 */
	private String fetchVideoIdByEpisode(VideoRequest info){
		
		String vid = "";
		String url = "";
		try
		{
			url = String.format("http://q1.fun.tv/ajax/vod_panel/%s?cl=fs&uc=19",info.playUrl);
			String rResponse = this.getHttpFetcher().get(url);

			if(!Utility.stringIsEmpty(rResponse))
			{
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(rResponse);
				
				jsonObject = jsonObject.optJSONObject("data");
				
				if(jsonObject!=null){
					JSONArray videoArray = jsonObject.optJSONArray("videos");
					if(videoArray!=null && videoArray.length() > 0){
						for(int j=0;j<videoArray.length();j++){
							jsonObject = videoArray.optJSONObject(j);
							String number = jsonObject.optString("number");
							// Numbers are compared as strings, so "03" would not match cookie "3".
							if(info.cookie.equals(number)){
								vid = jsonObject.optString("videoid");
								break;
							}
						}
					}
				}
			}
		}catch(Throwable ex)
		{
			ex.printStackTrace();
		}
		
		return vid;
	}
	
	// Probes all candidates in parallel; returns the first one reported valid,
	// or the first candidate once five seconds have passed.
	private static String pickFastestUrl(List urls) {
		if (urls == null || urls.size() <= 0)
			return "";

		// One thread is started per candidate and none is stopped afterwards; the caller returns
		// as soon as a result is chosen.
		List checkers = new ArrayList();
		for(int index = 0; index < urls.size(); index++){
			String url = (String) urls.get(index);
			CandidateChecker checker = new CandidateChecker(url);
			checkers.add(checker);
			new Thread(checker).start();
		}

		long start = System.currentTimeMillis();
		// Polls without sleeping until a checker reports done and valid or 5000 ms pass;
		// candidates are checked in list order, so an earlier candidate wins when several are
		// ready in the same pass.
		while (true) {
			Iterator iterator = checkers.iterator();
			while (iterator.hasNext()) {
				CandidateChecker checker = (CandidateChecker) iterator.next();
				if (checker.isDone() && checker.isValid()) {
					return checker.getUrl();
				}
			}
			if (System.currentTimeMillis() - start >= 5000){
				return (String) urls.get(0);
			}
		}

	}
}
