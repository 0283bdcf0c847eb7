/*
 * Turns a video page address into a map from definition level to a playable stream address. parse
 * first builds a VideoInfo from the address and the page HTML: the media id, the video id and the
 * episode. It then tries the job-query path, where addJobsUrls uses getPlayInfos and parseUrlList.
 * Only if that leaves the map empty does it try the media-play path, where addPmUrls uses
 * getPmPlayItems. Both paths fill the same HashMap and write info.hashId as they go, and parse
 * later sends that to the statistics report. Each path's ParserException is caught, and the last
 * one is rethrown only when no address was found.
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
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * getHttpHelper, used for every request below, is not defined in this class, so it comes from
 * BaseParser2 or a type above it.
 */
public class FunshionParser extends BaseParser2 {
	private final static String TAG = FunshionParser.class.getName();

	/**
	 * Fills a VideoInfo in two stages: first the ids in the address's own path segments, then any
	 * still-empty field from the page HTML, trying patterns in a fixed order. Each HTML fallback
	 * runs only while its field is empty, so values from the address always win. For example, a
	 * path containing "g-123.v-456" gives mediaId "123" and videoId "456" and leaves the episode
	 * to the HTML. The method always returns a VideoInfo, never null.
	 */
	private VideoInfo parseInfo(String url) {
		VideoInfo info = new VideoInfo(this);
		 info.url = url;
         // Either an "m-" or a "g-" prefix counts as the media id; find is called once, so the
         // first such segment in the address is used.
         String regex = "[mg]-([0-9]+)";
         Pattern pattern = Pattern.compile(regex);
         Matcher matcher = pattern.matcher(url);
         if (matcher != null) {
             if (matcher.find()) {
                 if (matcher.groupCount() > 0) {
                   String value = matcher.group(1);
                   if (!Utility.stringIsEmpty(value))
                     info.mediaId = value;
                 }
             }
         }
         regex = "v-([0-9]+)";
         pattern = Pattern.compile(regex);
         matcher = pattern.matcher(url);
         if (matcher != null) {
             if (matcher.find()) {
                 if (matcher.groupCount() > 0) {
                   String value = matcher.group(1);
                   if (!Utility.stringIsEmpty(value))
                     info.videoId = value;
                 }
             }
         }

         // The episode comes from an "e-" segment when the address has one; otherwise the HTML
         // steps below look for it.
         regex = "e-([0-9]+)";
         pattern = Pattern.compile(regex);
         matcher = pattern.matcher(url);
         if (matcher != null) {
             if (matcher.find()) {
                 if (matcher.groupCount() > 0) {
                   String value = matcher.group(1);
                   if (!Utility.stringIsEmpty(value))
                     info.episode = value;
                 }
             }
         } 
         // Every failure in the HTML stage, including the empty-page exception just below, is
         // printed and absorbed by the catches, so info keeps whatever the address already gave.
         try {
        	 String html = getHttpHelper().loadHtml(url,
     				"Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36",
     				null, null, "utf-8",false);
        	 // An empty page throws code 8 here, which the catch below turns into simply skipping
        	 // the HTML stage.
        	 if(Utility.stringIsEmpty(html))throw new ParserException(8,"html source is null");
        	 if (Utility.stringIsEmpty(info.mediaId)) {
        		 // result[1] is treated as the captured digits; the three media id sources are
        		 // tried in order: a mediaid key, then a galleryid key, then data-mid inside the
        		 // yesClient block.
        		 String []result = RegexUtils.match("['\"]?mediaid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)", html);
        		 String mediaid = result[1];
        		 if(!Utility.stringIsEmpty(mediaid))
        			 info.mediaId = mediaid;
        	 }
        	 if (Utility.stringIsEmpty(info.mediaId)) {
        		 String []result = RegexUtils.match("['\"]?galleryid['\"]?[\\s]*:[\\s]*['\"]?([\\d]+)", html);
        		 String mediaid = result[1];
        		 if(!Utility.stringIsEmpty(mediaid))
        			 info.mediaId = mediaid;
        	 }
        	 if (Utility.stringIsEmpty(info.mediaId)) {
        		 // The data-mid search looks only at a fixed 500-character window after the
        		 // yesClient marker, and index > 0 skips a marker at position 0; a page with fewer
        		 // than 500 characters after the marker throws, which the outer catch absorbs and
        		 // which ends the HTML stage.
        		 int index = html.indexOf("<div class=\"yesClient\">");
        		 if (index >0) {
        			 String []result = RegexUtils.match("data-mid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html.substring(index, index+500));
        			 String mediaid = result[1]; 
        			 if(!Utility.stringIsEmpty(mediaid))
        				 info.mediaId = mediaid;
        		}
        	 }
        	 if (Utility.stringIsEmpty(info.episode)) {
        		 // The page's own link to this media/video pair is located, and the first number
        		 // after the next '>' is taken; for example, a link for g-123.v-456 followed by
        		 // ">12" gives episode "12".
        		 int index = html.indexOf("/vplay/g-" + info.mediaId + ".v-" + info.videoId + "/");
        		 if (index > 0) {
        			String []result = RegexUtils.match(">[\\s|\t|\r|\n]*([\\d]+)",html.substring(index, index+200)); 
        			info.episode = result[1];
        		 }else {
        			// Without that link, the number is read from the episode-number phrase in the
        			// vplay.vtitle assignment.
        			String []result = RegexUtils.match("vplay.vtitle[\\s]?=[\\s]?['\"]?第([\\d]+)集",html);
        			info.episode = result[1];
        		}
			 }
        	 
        	 // Video id fallbacks in order: a vplay.videoid assignment, then a parseInt(...)
        	 // assignment, then data-vid inside the yesClient block, which uses the same
        	 // 500-character window as above.
        	 if (Utility.stringIsEmpty(info.videoId)) {
        		 String []result = RegexUtils.match("vplay.videoid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html);
        		 String videoid = result[1]; 
        		 if(!Utility.stringIsEmpty(videoid))
        			 info.videoId = videoid;
        	 }
        	 if (Utility.stringIsEmpty(info.videoId)) {
        		 String []result = RegexUtils.match("videoid[\\s]*=[\\s]*parseInt\\(['\"]?([\\d]+)['\"]?", html);
        		 String videoid = result[1]; 
        		 if(!Utility.stringIsEmpty(videoid))
        			 info.videoId = videoid;
        	 }
        	 if (Utility.stringIsEmpty(info.videoId)) {
        		 int index = html.indexOf("<div class=\"yesClient\">");
        		 if (index > 0) {
        			 String []result = RegexUtils.match("data-vid[\\s]*=[\\s]*['\"]?([\\d]+)['\"]?", html.substring(index, index+500));
        			 String videoid = result[1]; 
        			 if(!Utility.stringIsEmpty(videoid))
        				 info.videoId = videoid;
        		}
        	 }
        	 // The last resort needs both mediaId and episode, because findVideoIdByNumber looks
        	 // the episode number up in that media's panel.
        	 if (Utility.stringIsEmpty(info.videoId) && (!Utility.stringIsEmpty(info.mediaId) && !Utility.stringIsEmpty(info.episode)))
        	 {
        		 info.videoId = findVideoIdByNumber(info);
        	 }
         }catch(ParserException ex) {
        	 ex.printStackTrace();
         }catch(Throwable e) {
        	 e.printStackTrace();
         }
         // This sits after the catches, so the "1" default also applies when the page failed to
         // load.
         if (Utility.stringIsEmpty(info.episode))
        	 info.episode = "1";
         return info;
	}

	/**
	 * Loads the media panel JSON for info.mediaId and returns the videoid of the first entry in
	 * data.videos whose number string equals info.episode exactly, so episode "3" matches "3" but
	 * not "03". It returns "" when nothing matches or when anything throws, so the caller still
	 * sees an empty id.
	 */
	private String findVideoIdByNumber(VideoInfo info) {
    	String videoid = "";
        try
        {
            String uri = String.format("http://q1.fun.tv/ajax/vod_panel/%s?cl=fs&uc=19", info.mediaId);
            
            String html = getHttpHelper().loadString( uri);
            if (!Utility.stringIsEmpty(html))
            {
                 JSONObject result = new JSONObject(html);
                 JSONObject dataPart = result.optJSONObject("data");
                 if(dataPart != null)
                	 {
	            	 JSONArray videos = dataPart.optJSONArray("videos");
	            	 if(videos != null && videos.length()>0){
		                 for (int i = 0; i < videos.length(); i++)
		                 {
		                	 JSONObject part = videos.optJSONObject(i);
		                     String number = part.optString("number");
		                     if (info.episode.equals(number))
		                     {
		                         videoid = part.optString("videoid");
		                         break;
		                     }
		                 }
	            	 }
                 }
            }
       }
       catch (Throwable ex)
       {
         ex.printStackTrace();
       }
       return videoid;
    
	}

	/**
	 * Each StreamEntry becomes an address: a job endpoint is asked for mirror URLs, one is picked
	 * at random, the token is appended, and the result is filed under a definition chosen from
	 * clarity (tv→SD, dvd→HD, hd→HD2, sdvd→720P). Other clarities are dropped, and a later entry
	 * with the same clarity overwrites an earlier one. A ParserException from getPlayInfos is not
	 * caught here and reaches parse.
	 */
	private void addJobsUrls(VideoInfo info, HashMap result) {
		List<StreamEntry> playInfos = getPlayInfos(info);
		if (playInfos != null && playInfos.size() > 0) {
			if (result == null || result.size() == 0) {
				for (int i = 0; i < playInfos.size(); i++) {
					StreamEntry entry = playInfos.get(i);
					// tm is the current time in whole seconds since the epoch, taken again for
					// each entry.
					long tm = new Date().getTime()/1000;
					String uri = "";
					// hashId, from the new playinfo api, is preferred; streamHash, filled later by
					// getPlayInfos from the older sources, is used only when hashId is empty.
					if (!Utility.stringIsEmpty(entry.hashId))
                        uri =  String.format("http://jobsfe.funshion.com/query/v1/mp4/%s.json?clifz=fun&mac=&tm=%d&token=%s", entry.hashId, tm, entry.token);
	                else
	                    uri =  String.format("http://jobsfe.funshion.com/query/v1/mp4/%s.json?clifz=fun&mac=&tm=%d&token=%s", entry.streamHash, tm, entry.token);
					List<String> urlList = parseUrlList(uri);
					if (urlList.size() > 0)
					{
						// A fresh Random seeded from nanoTime picks one mirror; with three URLs
						// the index is 0, 1 or 2.
						int index = new Random(System.nanoTime()).nextInt(urlList.size());
						String url = urlList.get(index);
						if (url != null)
						{
							// parseUrlList adds no nulls, so this check always passes. The token
							// is already URL-encoded Base64 text.
							url += "?user=web_2.0.1.3&" + "token=" + entry.token;
						    if (entry.clarity.equals("tv"))
		                       result.put(VideoDefinition.VideoDefinition_SD, url);
		                    else if (entry.clarity.equals("dvd"))
		                       result.put(VideoDefinition.VideoDefinition_HD, url);
		                    else if (entry.clarity.equals("hd"))
		                       result.put(VideoDefinition.VideoDefinition_HD2, url);
		                    else if (entry.clarity.equals("sdvd"))
		                       result.put(VideoDefinition.VideoDefinition_720P, url);
						}
					}
				}
			}
			// The second pass queries a different job host without the tm and token query, and
			// runs only when the first pass put nothing in the map.
			if (result == null ||result.size() == 0) {
	 		   for (int i = 0; i < playInfos.size(); i++)
	 		   {
	            	StreamEntry entry = playInfos.get(i);
	            	String uri = "";
	                 if (!Utility.stringIsEmpty(entry.hashId))
	                     uri =  String.format("http://jobsff.funshion.com/query/v1/mp4/%s.json", entry.hashId);
	                 else
	                     uri =  String.format("http://jobsff.funshion.com/query/v1/mp4/%s.json", entry.streamHash);
	 				List<String> urlList = parseUrlList(uri);
					if (urlList.size() > 0)
					{
						int index = new Random(System.nanoTime()).nextInt(urlList.size());
						String url = urlList.get(index);
						if (url != null)
						{
			                   // As in the first pass, the token is added only to the chosen
			                   // mirror URL, not to the lookup request.
			                   url = url + "?user=web_2.0.1.3&" + "token=" + entry.token;
			                   if (entry.clarity.equals("tv"))
			                      result.put(VideoDefinition.VideoDefinition_SD, url);
			                   else if (entry.clarity.equals("dvd"))
			                      result.put(VideoDefinition.VideoDefinition_HD, url);
			                   else if (entry.clarity.equals("hd"))
			                      result.put(VideoDefinition.VideoDefinition_HD2, url);
			                   else if (entry.clarity.equals("sdvd"))
			                      result.put(VideoDefinition.VideoDefinition_720P, url);
						}
					}
	            }
			}
		}

	}

	/**
	 * Builds the StreamEntry list in stages, and a videoId is required (code 8 otherwise). The
	 * gallery playinfo api is tried first, which also needs a mediaId, then the video playinfo api
	 * if that gave nothing. If the list is still empty, code 8 is thrown. The entries are then
	 * given streamHash values, matched on clarity, from the older playinfo api, or from the media
	 * panel when that api returned no files. Only JSONException is caught here; anything else
	 * reaches the caller.
	 */
	private List getPlayInfos(VideoInfo info) {
		    if (Utility.stringIsEmpty(info.videoId)) throw new ParserException(8,"videoid is null");
		    List result = new ArrayList();
		    TokenDecoder decoder = new TokenDecoder();
		    try
		    {
		    	String uri = "";
		          if (!Utility.stringIsEmpty(info.mediaId) && !Utility.stringIsEmpty(info.videoId))
		          {
					uri = String.format("http://api1.fun.tv/ajax/new_playinfo/gallery/%s/?user=funshion&mid=%s", info.videoId, info.mediaId);
		            String html = "";
	            	try {
	            		html = getHttpHelper().loadString(uri);
	            	}catch(ParserException e) {
	            		e.printStackTrace();
	            	}
					if (!Utility.stringIsEmpty(html))
					{
		                 JSONObject resultJson = new JSONObject(html);
           				 JSONObject dataPart = resultJson.optJSONObject("data");
                         if(dataPart != null)
                        	 {
       		             	JSONArray playinfos = dataPart.optJSONArray("playinfos");
		                    if (playinfos != null && playinfos.length()>0) {
		                        for (int i = 0; i < playinfos.length(); i++)
		                        {
		                        	StreamEntry entry = new StreamEntry(this);
		                            JSONObject part = playinfos.optJSONObject(i);
		                            if (part != null)
		                            {
		                                String hashid = part.optString("hashid");
		                                if (!Utility.stringIsEmpty(hashid))
		                                	info.hashId = entry.hashId = TokenDecoder.decode(hashid);
		                                String clarity = part.optString("clarity");
		                                if (!Utility.stringIsEmpty(clarity))
		                                    entry.clarity = clarity;
		                                String token = part.optString("token");
		                                if (!Utility.stringIsEmpty(token))
		                                    entry.token = Uri.encode(Base64.encodeToString(TokenDecoder.decode(token).getBytes(), Base64.NO_WRAP));
		                            }
		                            // An entry without a token is skipped even when it has a
		                            // hashid and clarity.
		                            if (!Utility.stringIsEmpty(entry.token))
		                                result.add(entry);
		                        }
		                     }
                        }
					}
		          }
		          
		          if ((result.isEmpty() || result.size() == 0) && !Utility.stringIsEmpty(info.videoId))
		          {
		        	  uri = String.format("http://api1.fun.tv/ajax/new_playinfo/video/%s/", info.videoId);
			            String html = "";
		            	try {
		            		html = getHttpHelper().loadString(uri);
		            	}catch(ParserException e) {
		            		e.printStackTrace();
		            	}
		            	if (!Utility.stringIsEmpty(html))
		            	{	
			                Object resultJson = new JSONObject(html);
	        				 JSONObject dataPart = ((JSONObject) resultJson).optJSONObject("data");
	                         if(dataPart != null){
	        					 JSONArray files = dataPart.optJSONArray("files");
	                             if (files != null && files.length() >0) {
	                             for (int i = 0; i < files.length(); i++)
	                             {
	                            	StreamEntry entry = new StreamEntry(this);
	                                JSONObject part = files.optJSONObject(i);
	                                if (part != null)
	                                {
	                                    String hashid = part.optString("hashid");
	                                    if (!Utility.stringIsEmpty(hashid))
	                                    {
	                                        entry.hashId = TokenDecoder.decode(hashid);
	                                        // In this path the entry gets the decoded hash while
	                                        // info.hashId keeps the raw hashid.
	                                        info.hashId = hashid;
	                                    }
	                                    String clarity = part.optString("clarity");
	                                    if (!Utility.stringIsEmpty(clarity))
	                                        entry.clarity = clarity;
	                                    String token = part.optString("token");
	                                    if (!Utility.stringIsEmpty(token))
	                                        entry.token = Uri.encode(Base64.encodeToString(TokenDecoder.decode(token).getBytes(), Base64.NO_WRAP));
	                                }
	                                if (!Utility.stringIsEmpty(entry.token))
	                                    result.add(entry);
	                             }
	                           }
	                          }
	        			  }
		            }
				// This ParserException is outside any catch for that type in this method, so it
				// goes through addJobsUrls to parse, which records it and moves on to the
				// media-play path.
				if (result.isEmpty() || result.size() == 0)
	  		        throw new ParserException(8, "new_playinfo api data is error");
				   uri = String.format("http://api1.fun.tv/ajax/playinfo/video/%s/", info.videoId);
				   // overTime stays true unless the older playinfo response had a non-empty files
				   // array, and it alone decides whether the media panel is consulted.
				   boolean  overTime = true;
			       String html = "";
	           	   try {
	           		  html = getHttpHelper().loadString(uri);
	           	   }catch(ParserException e) {
	           		e.printStackTrace();
	           	   }
			           if (!Utility.stringIsEmpty(html))
			            {
			               JSONObject resultJson = new JSONObject(html);
		                   JSONObject dataPart = resultJson.optJSONObject("data");
		                   if(dataPart != null){
			                   JSONArray files = dataPart.optJSONArray("files");
		                      if (files != null && files.length()>0) {
			                  for (int i = 0; i < files.length(); i++)
			                  {
			                      JSONObject part = files.optJSONObject(i);
			                      if (part != null)
			                      {
			                          String clarity = part.optString("clarity");
			                          String infohash = part.optString("hashid");
			                          if (!Utility.stringIsEmpty(infohash) && !Utility.stringIsEmpty(clarity))
			                          {
			                              info.hashId = infohash;
			                              for (int j = 0; j < result.size(); j++)
			                              {
			                            	  StreamEntry entry = (StreamEntry)result.get(j);
			                                  // Only the first entry whose clarity equals the
			                                  // file's clarity gets its hash; entries with no
			                                  // match keep an empty streamHash.
			                                  if (entry.clarity.equals(clarity))
			                                  {
			                                	  entry.streamHash = infohash;
			                                      break;
			                                  }
			                              }
			                          }
			                      }
			                  }
			                  overTime  = false;
			            }
	              }
	             }
		           // fall back to the media panel when the playinfo api gave no files
		           if (overTime && !Utility.stringIsEmpty(info.mediaId))
			        {
			            uri = String.format("http://q1.fun.tv/ajax/vod_panel/%s?cl=fs&uc=19", info.mediaId);
			            html = "";
			             try {
			            		html = getHttpHelper().loadString(uri);
			            	}catch(ParserException e) {
			            		e.printStackTrace();
			            	}
			            if (!Utility.stringIsEmpty(html))
			            {
	                          JSONObject resultJson = new JSONObject(html);
		                       JSONObject dataPart = resultJson.optJSONObject("data");
	            	       if(dataPart != null){
	                          JSONArray videos = dataPart.optJSONArray("videos");
	                          if (videos != null && videos.length() >0) {
		                        for (int i = 0; i < videos.length(); i++)
		                        {
		                            JSONObject video = videos.optJSONObject(i);
		                            if (video != null)
		                            {
		                                String videoid = video.optString("videoid");
		                                // Only the panel entry for this exact video id is used;
		                                // the media id in the request selects the whole series.
		                                if (videoid.equals(info.videoId) && videos != null)
		                                {
		                                    JSONArray array = video.optJSONArray("streams");
		                                    if (array != null && array.length() > 0) {
		                                    for (int k = 0; k < array.length(); k++)
		                                    {
		                                        JSONObject item = array.optJSONObject(k);
		                                        if (item != null)
		                                        {
		                                            String hashid = item.optString("hashid");
		                                            String definition = item.optString("definition");
		                                            if (!Utility.stringIsEmpty(hashid) && !Utility.stringIsEmpty(definition))
		                                            {
		                                                info.hashId = hashid;
		                                                // The panel uses longer definition names, so
		                                                // "high_dvd" becomes "hd" and "super_dvd" becomes
		                                                // "sdvd" to line up with the playinfo clarities; a
		                                                // name such as "tv" passes through unchanged.
		                                                definition = definition.replaceAll("high_dvd", "hd").replaceAll("super_dvd", "sdvd");
		                                                for (int j = 0; j < result.size(); j++)
		                                                {
		                                                	StreamEntry entry = (StreamEntry)result.get(j);
		                                                    if (entry.clarity.equals(definition))
		                                                    {
		                                                    	entry.streamHash = hashid;
		                                                        break;
		                                                    }
		                                                }
		                                            }
		                                        }
		                                    }
		                                    // The search stops at the first video matching
		                                    // info.videoId, even if its streams array was empty.
		                                    break;
		                                  }
		                                }
		                            }
		                        }
	                          }
		                    }
			            }
			         }
		    }
		    catch (JSONException ex)
	        {
	            ex.printStackTrace();
	        }
		     
		    return result;
     }

	/**
	 * Builds direct play addresses from each item's hash and token and files them with the same
	 * code-to-definition mapping as addJobsUrls. Exceptions from getPmPlayItems propagate to
	 * parse.
	 */
	private void addPmUrls(VideoInfo info, HashMap result) {
	    List PlayItems = getPmPlayItems(info);
	    if (PlayItems != null && PlayItems.size() > 0)
	    {
	        for (int i = 0; i<PlayItems.size();i++)
	        {
	        	PlayItem item = (PlayItem)PlayItems.get(i);
	            String url = "http://jobsfe.funshion.com/play/v1/mp4/" + item.hash + ".mp4?token=" + item.token;
	            if (item.code.equals("tv"))
	               result.put(VideoDefinition.VideoDefinition_SD, url);
	            else if (item.code.equals("dvd"))
	               result.put(VideoDefinition.VideoDefinition_HD, url);
	            else if (item.code.equals("hd"))
	               result.put(VideoDefinition.VideoDefinition_HD2, url);
	            else if (item.code.equals("sdvd"))
	               result.put(VideoDefinition.VideoDefinition_720P, url);
	        }
	    }
	}

	/**
	 * Asks the media-play api for the video's playlist, first as one client type; on a
	 * ParserException it retries once as another client type, and a failure of the retry
	 * propagates. For each playlist entry only the first playinfo element is read, and an item is
	 * kept only when it has both a token and a hash.
	 */
	private List getPmPlayItems(VideoInfo info) {
	    if (Utility.stringIsEmpty(info.videoId)) throw new ParserException(8,"videoid is null");
	    List result = new ArrayList();
	    TokenDecoder decoder = new TokenDecoder();
	    
	    if (!Utility.stringIsEmpty(info.videoId))
        {
            String uri = String.format("http://pm.funshion.com/v7/media/play/?id=%s&cl=ipad&uc=99", info.videoId);
            String html = "";
            JSONArray playlist;
            try {
            	html = getHttpHelper().loadString(uri);
            }catch(ParserException e){
            	uri = String.format("http://pm.funshion.com/v7/media/play?id=%s&cl=pcclient&ve=3.0.5.38&uc=99", info.videoId);
            	html = getHttpHelper().loadString(uri);
            }
          if (!Utility.stringIsEmpty(html)) {
            try {
            	   JSONObject resultJson = new JSONObject(html);
            	   playlist = resultJson.optJSONArray("playlist");
                   if (playlist != null && playlist.length() > 0) {
                        for (int i = 0; i < playlist.length(); i++)
                        {
                        	PlayItem item = new PlayItem(this);
                            JSONObject part = playlist.optJSONObject(i);
                            if (part != null)
                            {
                              String code = part.optString("code");
                              if (!Utility.stringIsEmpty(code))
                                  item.code = code;
                              JSONArray playinfo = part.optJSONArray("playinfo");
                              if (playinfo != null && playinfo.length()>0) {
                                  JSONObject file = playinfo.optJSONObject(0);
                                  if (file != null)
                                  {
                                      String infohash = file.optString("infohash");
                                      if (!Utility.stringIsEmpty(infohash))
                                      {
                                          item.hash = TokenDecoder.decode(infohash);
                                          // info.hashId keeps the raw infohash, while the item
                                          // stores the decoded form used in the address.
                                          info.hashId = infohash;
                                      }
                                      String token = file.optString("token");
                                      if (!Utility.stringIsEmpty(token))
                                          item.token = Uri.encode(Base64.encodeToString(TokenDecoder.decode(token).getBytes(), Base64.NO_WRAP));
                                  }
                               }
                            }
                            if (!Utility.stringIsEmpty(item.token) && !Utility.stringIsEmpty(item.hash))
                                result.add(item);
                        }
                    }
               }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }

        }
     }
	    return result;
	}

	/**
	 * Returns the mirror URLs from a job-query response: the "return" field must contain "succ"
	 * and a playlist must exist, and only the urls of the first playlist element are read. A
	 * failed load, a top-level value that is not an object, or a missing key leaves the list empty
	 * instead of throwing.
	 */
	private List<String> parseUrlList(String uri) {
		List<String> urlList = new ArrayList<String>();
		String html = "";
		try {
			html = getHttpHelper().loadString(uri);
	     } catch (ParserException e){
	    	 e.printStackTrace();
	    	 return urlList;
	     }
		 JSONTokener jsonParser = new JSONTokener(html);
	     try {
	    	 // 此处需要将字符串转换为JSONObject对象
	    	 JSONObject node = (JSONObject) jsonParser.nextValue();
	    	 // optString yields "" for a missing field, so contains simply fails instead of
	    	 // throwing.
	    	 String ret = node.optString("return");
	    	 if (ret.contains("succ") && node.has("playlist")) {
	    		 JSONArray playlist = node.getJSONArray("playlist");
	    		 JSONObject item = playlist.getJSONObject(0);
	    		 if (item.has("urls")) {
	    			 JSONArray urls = item.getJSONArray("urls");
		    		 for (int j =0; j <  urls.length(); j++)
		             {
		                  String url = urls.getString(j);
		                  urlList.add(url);
		             }
	    		 }
	    	 }
	     }catch (JSONException e1) {
			 e1.printStackTrace();
	     }catch(ClassCastException e2){
	    	 // 转换错误
	    	 e2.printStackTrace();
	     }
		return urlList; 
	}

	@Override
	public final boolean accepts(Uri uri) {
		// A host containing the excluded substring is rejected first, even when it also contains
		// one of the two accepted domain substrings; matching is by substring, so subdomains are
		// accepted too.
		String host = uri.getHost().toLowerCase();
		if(host.contains("acfun"))return false;
		return host.indexOf("funshion.com") >= 0||host.indexOf("fun.tv") >= 0;
	}
	
	@Override
	public final HashMap parse(Uri uri) {

		HashMap<String,String> result = new HashMap<String,String>();
		ParserException error = null;
		VideoInfo info = parseInfo(uri.toString());
		// parseInfo never returns null, so this fails, with code 6, only when no video id could be
		// found.
		if (info == null || Utility.stringIsEmpty(info.videoId))
			throw new ParserException(6,"info is null");
	    
		if (result == null || result.size() == 0)
		    try {
		    	  addJobsUrls(info, result);
		    } catch (ParserException e)
		    {
		        e.printStackTrace();
		        // error holds the latest failure; if the media-play path also throws, its
		        // exception replaces the job-query one.
		        error = e;
		    }
		    
		if (result == null || result.size() == 0)
		    try {
		    	addPmUrls(info, result);
		    } catch (ParserException e)
		    {
		        e.printStackTrace();
		        error = e;
		    }

		if (result == null || result.size() == 0)
		{
		    // Code 6 is raised when both paths finished without throwing yet added nothing.
		    if (error != null)throw error;
		    else throw new ParserException(6,"result is zero");
		}
		else {
			
			//add log begin
			try {
				// The report needs info.hashId, which only the stream-building methods set, so it
				// is sent only after at least one of them has read a hash.
				if (!Utility.stringIsEmpty(info.videoId) && !Utility.stringIsEmpty(info.hashId)) {
					 Map map = new HashMap();
					 map.put("url", info.url);
					 map.put("config", info.config);
					 map.put("mediaid", info.mediaId);
					 map.put("videoid", info.videoId);
					 map.put("hashid", info.hashId);
					 FunsionStatistic funsionStatistic = new FunsionStatistic(Utility.getContext(),map);
					 funsionStatistic.vvReport();
				}
			}catch(Throwable tx) {
				// statistics failures are ignored
			}
		    //add log end
			
			return result;
		}
	}
	
}
