/*
 * Turns a video page on the host checked in supports into play URLs, one per VideoDefinition.
 * parseVideoInfo calls parsePage, which reads location and vid from the URL, fetches the HTML and
 * fills a ParseState2 with VideoFile records found through JSON embedded in the page and the list
 * service queried by findEpisode; findStormItem is the fallback when nothing was found.
 * resolvePlayUrls then asks a key service for each VideoFile's path, key and encoded server
 * addresses, decodes them with decodeIp and keeps the URL that pickReachableUrl chooses. An empty
 * result raises ParserException.
 */
package com.belnovio.videoparser;

import static com.belnovio.android.util.Utility.stringIsEmpty;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BaofengParser extends VideoParserBase {
	/**
	 * Lookup used only by decodeIp: eleven single-letter keys map to the ten digits and a dot; any
	 * other letter has no entry.
	 */
	private static final HashMap CHAR_TO_DIGIT;

	static {
		CHAR_TO_DIGIT = new HashMap();
		CHAR_TO_DIGIT.put("b", "0");
		CHAR_TO_DIGIT.put("a", "1");
		CHAR_TO_DIGIT.put("o", "2");
		CHAR_TO_DIGIT.put("f", "3");
		CHAR_TO_DIGIT.put("e", "4");
		CHAR_TO_DIGIT.put("n", "5");
		CHAR_TO_DIGIT.put("g", "6");
		CHAR_TO_DIGIT.put("h", "7");
		CHAR_TO_DIGIT.put("t", "8");
		CHAR_TO_DIGIT.put("m", "9");
		CHAR_TO_DIGIT.put("l", ".");
	}
	
	/**
	 * Returns the first list entry whose vid matches (or location, when no vid is given) and has iid, update_time and size
	 * set, or null when none does. A matched paid entry aborts the whole parse rather than trying
	 * later entries.
	 */
	private VideoFile findEpisode(String location,String vid,String aid,String wid){
		// The list URL takes wid and then aid, and the current time in milliseconds fills the _
		// parameter, so no two requests share a URL.
		String jsonUrl = String.format("http://minfo.baofeng.net/asp_c/%s/0/%s-n-10000-r-50-s-1-p-1.json?_=%s&callback=jsonp2",wid,aid,String.valueOf(System.currentTimeMillis()));
		String jsonContent = getHttpHelper().fetchUrl(jsonUrl);
		if(!stringIsEmpty(jsonContent)){
			JSONObject jsonObject = parseJsonp(jsonContent);
			if(jsonObject != null){
				JSONArray array = jsonObject.optJSONArray("video_list");
				for(int i=0;i<array.length();i++){
					// A fresh VideoFile for each item keeps fields from a non-matching earlier
					// item from leaking into the one returned.
					VideoFile episode = new VideoFile(this);
					JSONObject item = array.optJSONObject(i);
					if(item != null){
						String loc = item.optString("location");
						String v = item.optString("vid");
						// With no vid the item is matched on location, the value parsePage
						// defaults to "1"; otherwise only the vid counts. Items that don't match
						// leave episode empty, so the check below skips them.
						if(stringIsEmpty(vid) ? loc.equals(location) : v.equals(vid)){
							episode.iid = item.optString("iid");
							episode.updateTime = item.optString("update_time");
							episode.size = item.optString("size");
							episode.isPay = item.optString("ispay");
						}
					}
					if(!stringIsEmpty(episode.isPay) && episode.isPay.equals("1")){
						throw new ParserException(6, "vip play");
					}
					if(!stringIsEmpty(episode.iid) && !stringIsEmpty(episode.updateTime) && !stringIsEmpty(episode.size)){
						return episode;
					}
				}
			}
		}
		return null;
	}
    
    private ParseState2 parsePage(String url) {
        ParseState2 state = new ParseState2(this);
        try {
            // location= wins over drama-; for ".../drama-123.html" location becomes "123".
            if (url.contains("location=")) {
                state.location = RegexUtil.matchGroups("location=([^&]+)", url)[1];
            } else if (url.contains("drama-")) {
                state.location = RegexUtil.matchGroups("drama-([0-9]+)", url)[1];
            }
            if (url.contains("vid-")) {
            	state.vid = RegexUtil.matchGroups("vid-([\\d]+)", url)[1];
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The default "1" makes findEpisode match the list entry whose location is "1" when the
        // URL gives neither form.
        if (stringIsEmpty(state.location)) state.location = "1";
        String html = getHttpHelper().fetchString(url, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
        if (stringIsEmpty(html)) {
            throw new ParserException(8, "html is null");
        }
        // The index must be above zero so that stepping back one character stays inside the
        // string.
        int index_static_storm_json = html.indexOf("info_pianyuan");
        if(index_static_storm_json > 0){
        	// The character before the key is kept; it must be the key's opening quote for the
        	// braces added below to give parseable JSON.
        	index_static_storm_json = index_static_storm_json -1;
        	String private_storm_json = html.substring(index_static_storm_json);
			// The cut ends at the first "]" after the key, which is taken to close the
			// info_pianyuan array.
			int index_temp = private_storm_json.indexOf("]");
			if(index_temp > 0){
				private_storm_json = private_storm_json.substring(0, index_temp+1);
				if(!stringIsEmpty(private_storm_json)){
					// Any Throwable thrown in this block, including a ParserException from
					// findEpisode, is only printed and ends the loop; definitions stored before it
					// stay in state.
					try {
						JSONObject jsonObject = new JSONObject("{"+private_storm_json+"}");
						JSONArray array = jsonObject.optJSONArray("info_pianyuan");
						if(array != null && array.length() > 0){
							for(int i=0;i<array.length();i++){
								VideoFile episode = new VideoFile(this);
								JSONObject item = array.optJSONObject(i);
								if(item != null){
									String aid = item.optString("aid");
									String hd_type = item.optString("hd_type");
									String wid = item.optString("wid");
									if(stringIsEmpty(aid) || stringIsEmpty(hd_type) || stringIsEmpty(wid)){
										continue;
									}
									// hd_type picks the definition slot: 240P is SD, 480P is HD,
									// 720P and 1080P keep their names, and any other value goes to
									// HD2. A later entry with the same hd_type overwrites an
									// earlier one.
									if(hd_type.equals("240P")){
										episode = findEpisode(state.location, state.vid, aid, wid);
										if(episode != null){
											state.definitions.put(VideoDefinition.VideoDefinition_SD, episode);
										}
									} else if(hd_type.equals("480P")){
										episode = findEpisode(state.location, state.vid, aid, wid);
										if(episode != null){
											state.definitions.put(VideoDefinition.VideoDefinition_HD, episode);
										}
									} else if (hd_type.equals("720P")){
										episode = findEpisode(state.location, state.vid, aid, wid);
										if(episode != null){
											state.definitions.put(VideoDefinition.VideoDefinition_720P, episode);
										}
									} else if (hd_type.equals("1080P")){
										episode = findEpisode(state.location, state.vid, aid, wid);
										if(episode != null){
											state.definitions.put(VideoDefinition.VideoDefinition_1080P, episode);
										}
									} else {
										episode = findEpisode(state.location, state.vid, aid, wid);
										if(episode != null){
											state.definitions.put(VideoDefinition.VideoDefinition_HD2, episode);
										}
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
        	// Without info_pianyuan the page is only searched when the URL carried a vid.
        	if(!stringIsEmpty(state.vid)){
        		int index = html.indexOf("static_storm_json");
        		if(index > 0){
        			index = index -1;
        			String static_storm_json = html.substring(index);
        			int index_temp = static_storm_json.indexOf("</script>");
        			if(index_temp > 0){
        				static_storm_json = static_storm_json.substring(0,index_temp);
        				int index_2 = static_storm_json.indexOf("{");
        				int index_3 = static_storm_json.lastIndexOf("}");
        				// Both braces must lie past position 0, the character before
        				// "static_storm_json"; the kept text runs from the first "{" to the last
        				// "}" before the closing script tag.
        				if(index_2 > 0 && index_3 > 0){
        					static_storm_json = static_storm_json.substring(index_2, index_3+1);
        					if(!stringIsEmpty(static_storm_json)){
        						try {
        							JSONObject jsonObject = new JSONObject(static_storm_json);
        							JSONObject album_object = jsonObject.optJSONObject("album_info");
        							if(album_object != null){
        								VideoFile episode = new VideoFile(this);
        								String aid = album_object.optString("aid");
        								String wid = album_object.optString("wid");
        								if(!stringIsEmpty(aid) && !stringIsEmpty(wid)){
        									episode = findEpisode(state.location, state.vid, aid, wid);
        									if(episode != null){
        										// The album_info route always stores its result as
        										// HD.
        										state.definitions.put(VideoDefinition.VideoDefinition_HD, episode);
        									}
        								}
        							}
        						} catch (Throwable e) {
        							e.printStackTrace();
        						}
        					}
        				}
        			}
        		}
        	}
        }
        // findStormItem runs whenever both routes above left definitions empty, whatever the
        // reason.
        if(state.definitions.size() == 0){
	        findStormItem(url, html, state);
        }
        return state;
    }

    // Probes all candidate URLs in parallel and returns the first reachable one;
    // after 5 seconds without success the first candidate is returned.
    private static String pickReachableUrl(List urls) {
        if ((urls != null) && (urls.size() > 0)) {
            List list = new ArrayList();
    		Iterator iterator = urls.iterator();
            while (iterator.hasNext()) {
            	UrlProbe task = new UrlProbe((String)iterator.next());
            	list.add(task);
            	new Thread(task).start();
            }
            long startTime = System.currentTimeMillis();
            while(true){
	            // Each pass checks the probes in list order, so if several have finished and are
	            // reachable, the earliest candidate wins.
	            for (int i = 0; i < list.size(); i++) {
	            	UrlProbe task2 = (UrlProbe) list.get(i);
	            	if(task2.isFinished() && task2.isReachable()){
	            		return task2.getUrl();
	            	}
				}
	            if(System.currentTimeMillis() - startTime >= 5000){
	                return (String)urls.get(0);
	            }
            }
        }
        // Returned for a null or empty list; callers treat it as no URL.
        return "";
    }

    private void resolvePlayUrls(ParseState2 state, HashMap urlsRef) {
    	for(Map.Entry entry : (Set<Map.Entry>) state.definitions.entrySet()){
    		VideoDefinition definition = (VideoDefinition) entry.getKey();
    		VideoFile episode = (VideoFile) entry.getValue();
    		// The key query sends iid as gcid and updateTime as the _ parameter.
    		String getKeyUrl = String.format("http://rd.p2p.baofeng.net/queryvp.php?type=3&gcid=%s&_=%s&callback=jsonp5",
                    episode.iid, episode.updateTime);
    		String getKeyContent = getHttpHelper().fetchUrl(getKeyUrl);
    		if(!stringIsEmpty(getKeyContent)){
    			JSONObject jsonObject = parseJsonp(getKeyContent);
    			if(jsonObject != null){
    				String path = jsonObject.optString("path");
    				String key = jsonObject.optString("key");
    				// The ip field holds comma-separated encoded addresses; decodeIp turns each
    				// into a host, for example "aoh" into "127".
    				String[] ips = jsonObject.optString("ip").split(",");
    				List<String> server_ips = new ArrayList<String>();
    				for(int i=0;ips.length > i;i++){
    					String realip = decodeIp(ips[i]);
    					if(!stringIsEmpty(realip)){
    						server_ips.add(realip);
    					}
    				}
    				
    				List<String> finalUrls = new ArrayList<String>();
    				String base = "";
    				for(int i=0;i<server_ips.size();i++){
    					if(stringIsEmpty(server_ips.get(i))){
    						continue;
    					}
    					// With path or key missing every address is skipped, finalUrls stays empty
    					// and the definition is dropped below.
    					if(stringIsEmpty(path) || stringIsEmpty(key)){
    						continue;
    					}
    					base = "http://"+server_ips.get(i)+"/"+path;
    					base = base+"?key="+key+"&filelen="+episode.size;
    					finalUrls.add(base);
    				}
    				
    				if(finalUrls.size() == 0){
    					continue;
    				}
    				String playUrl = pickReachableUrl(finalUrls);
    				if(!stringIsEmpty(playUrl)){
    					// Only definitions that yield a URL get an entry, so urlsRef can end up
    					// smaller than state.definitions.
    					urlsRef.put(definition, playUrl);
    				}
    			}
    		}
    	}
       
    }

    /**
     * Fallback that reads episode data straight from the page's static_storm_json video_list, with
     * no list request and no ispay check; the first entry whose vid equals state.vid and has iid,
     * size and update_time becomes the single HD definition.
     */
    private void findStormItem(String url, String html, ParseState2 state){
    	if (url.contains("vid-")) {
        	state.vid = RegexUtil.matchGroups("vid-([\\d]+)", url)[1];
        }
    	if(!stringIsEmpty(state.vid)){
    		int index = html.indexOf("static_storm_json");
    		if(index > 0){
    			index = index -1;
    			String static_storm_json = html.substring(index);
    			int index_temp = static_storm_json.indexOf("</script>");
    			if(index_temp > 0){
    				static_storm_json = static_storm_json.substring(0,index_temp);
    				int index_2 = static_storm_json.indexOf("{");
    				int index_3 = static_storm_json.lastIndexOf("}");
    				if(index_2 > 0 && index_3 > 0){
    					static_storm_json = static_storm_json.substring(index_2, index_3+1);
    					if(stringIsEmpty(static_storm_json)){
    						return;
    					}
    					try {
    						JSONObject jsonObject = new JSONObject(static_storm_json);
    						JSONArray array = jsonObject.optJSONArray("video_list");
    						for(int j=0;array != null && j<array.length();j++){
    							VideoFile episode = new VideoFile(this);
    							// A non-object entry makes video null and is skipped.
    							JSONObject video = array.optJSONObject(j);
    							if(video == null) continue;
    							String vid = video.optString("vid");
    							if(stringIsEmpty(vid)) continue;
    							// An entry with the right vid but a missing field is skipped and
    							// the search goes on with later entries.
    							if(vid.equals(state.vid)){
    								String iid = video.optString("iid");
    								String size = video.optString("size");
    								String ut = video.optString("update_time");
    								if(stringIsEmpty(iid)) continue;
    								if(stringIsEmpty(size)) continue;
    								if(stringIsEmpty(ut)) continue;
    								episode.iid = iid;
    								episode.size = size;
    								episode.updateTime = ut;
    								state.definitions.put(VideoDefinition.VideoDefinition_HD, episode);
    								return;
    							}
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		}
    	}
    }
    
    private static String decodeIp(String encoded) {
        String str = "";
        // The split("") result is rebuilt on every pass; empty pieces are skipped, so a leading
        // empty element would not add anything.
        for (int i = 0; i < encoded.split("").length; i++) {
            String digit = encoded.split("")[i];
            if (!stringIsEmpty(digit)) {
                str = str + (String)CHAR_TO_DIGIT.get(digit);
            }
        }
        return str;
    }

	@Override
	public boolean supports(Uri uri) {
		// The match is a case-insensitive substring test, so any host containing the literal,
		// subdomains included, is accepted.
		String host =  uri.getHost().toLowerCase();
		 return host.indexOf("baofeng.com") >= 0;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap urls = new HashMap<VideoDefinition, String>();
		ParseState2 state = parsePage(uri.toString());
		if ((state != null) && (state.definitions != null) )
        {
			resolvePlayUrls(state, urls);
        }
		// Reached when parsing or URL resolution produced nothing, so callers always receive a
		// non-empty map.
		if(urls.size() == 0)
			throw new ParserException(6, "result is zero");
		return urls;
	}
}
