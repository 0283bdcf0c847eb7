/*
 * Turns a page on the accepted host into a map from definition to stream address. parseVideoInfo
 * fetches the page and runs two stages on one shared map. First, addVideoUrls reads the page's
 * video_id and maps each definition from the play API's list. Only if the map is still empty does
 * extractSinaVideo build addresses, from a number in the URI fragment, from vid variables in the
 * page, or from a mobile redirect page. A ParserException in either stage is printed and the next
 * stage still runs; an empty map at the end throws code 6.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SinaVideoParser extends VideoParserBase {

    public SinaVideoParser()
    {
        super();
        getHttpHelper().setUserAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
    }
	@Override
	public boolean accepts(Uri uri) {
		String host = uri.getHost().toLowerCase();
			
		return host.indexOf("sina.com.cn") >= 0;
	}
	
    @SuppressWarnings("unchecked")
    private HashMap extractSinaVideo(String uri, String contents, HashMap videoUrls) {
    	Matcher m = null;
    	String strVid = "";
    	String strUrl = "";
    	Pattern pattern;
    	
    	//v_play_ipad_match
        if(uri.toLowerCase().indexOf("#") >= 0)  {
			pattern = Pattern.compile("#([0-9]+)");
			m = pattern.matcher(uri);
			if(m != null && m.find()) {
				int nIndex = m.groupCount();
				if(nIndex > 0) {				
					strVid = m.group(1);
					
					strUrl = String.format("http://v.iask.com/v_play_ipad.php?vid=%s&tags=videoapp_iPhone",
							strVid);
					videoUrls.put(VideoDefinition.VideoDefinition_SD, strUrl);
					return videoUrls;
				}
			}        	
        }
        
        //v_play_ipad
        pattern = Pattern.compile("['\"]*ipad_vid['\"]*[\\s]*:[\\s]*['\"]?([0-9]+)['\"]?");
        m = pattern.matcher(contents);

        if(m != null && m.find()) {
        	
        	int nIndex = m.groupCount();
        	if(nIndex > 0) {				
	        	strVid = m.group(1);
	        	if(!strVid.equals("0") && !Utility.stringIsEmpty(strVid)) {
	        		strUrl = String.format("http://v.iask.com/v_play_ipad.php?vid=%s&tags=videoapp_iPhone",
	        				strVid);
	        		videoUrls.put(VideoDefinition.VideoDefinition_SD, strUrl);
	        		videoUrls.put(VideoDefinition.VideoDefinition_HD, strUrl);
	        	}
        	}
        }
        else {
			if (uri.toLowerCase().indexOf("auto.sina.com.cn") >= 0) {
				pattern = Pattern.compile("['\"]*thisvid['\"]*[\\s]*=[\\s]*['\"]?([0-9]+)['\"]?");
		        m = pattern.matcher(contents);

		        if(m != null && m.find()) {
		        	
		        	int nIndex = m.groupCount();
		        	if(nIndex > 0) {				
			        	strVid = m.group(1);
			        	if(!strVid.equals("0") && !Utility.stringIsEmpty(strVid)) {
			        		strUrl = String.format("http://v.iask.com/v_play_ipad.php?vid=%s&tags=videoapp_iPhone",
			        				strVid);
			        		videoUrls.put(VideoDefinition.VideoDefinition_SD, strUrl);
			        		videoUrls.put(VideoDefinition.VideoDefinition_HD, strUrl);
			        	}
		        	}
		        }				
			}

            // This check is independent of the one above. It asks a redirect service for the
            // mobile page and reads the address from its video tag.
            if (uri.toLowerCase().indexOf("sports.sina.com.cn") >= 0) {
            	String newUrl = "";
        		try {
        			// UTF-8 is a charset every Java runtime must support, so the encoding catch
        			// below is not expected to fire.
        			newUrl = String.format("http://data.api.sina.cn/api/redirect/pc_to_wap.php?ref=%s", URLEncoder.encode(uri, "UTF-8"));
        			String wapContent = getHttpHelper().fetchUrl(newUrl);
        			String strSrc = "";
        			int nIndex = wapContent.indexOf("<video");
        			// Only the first 650 characters after the video tag are searched; the end is
        			// clamped to the page length if the page ends sooner.
        			int nEnd = Math.min(nIndex + 650, wapContent.length() - 1);
        			// Example: a tag at 1000 in a 1200-character page gives nEnd 1199 and keeps
        			// characters 1000 to 1199. No tag (-1) or a tag at 0 skips this block, leaving
        			// strSrc empty, so the r lookup throws.
        			if(nIndex > 0 && nEnd > 0) {
        				wapContent = wapContent.substring(nIndex, nEnd + 1);
        				pattern = Pattern.compile("src[\\s]*=[\\s]*['\"]?http://v.iask.com([^\"]+)");
        				m = pattern.matcher(wapContent);
			        	if(m != null && m.find()) {
			        		
				        	int nIdx = m.groupCount();
				        	if(nIdx > 0) {	
				        		strSrc = "http://v.iask.com" + m.group(1);
				        	}
			        	}
			        	else {
			        		throw new ParserException(8, "videoSrc is empty");
			        	}
        			}
        			
        			// Example: ...?vid=5&r=abc strips &r=abc, leaving ...?vid=5; only a copy
        			// preceded by & is removed. With no r parameter the branch fails even when a
        			// source was found.
        			pattern = Pattern.compile("r=([^\"&]+)");
    				m = pattern.matcher(strSrc);
		        	if(m != null && m.find()) {
		        		
			        	int nIdx = m.groupCount();
			        	if(nIdx > 0) {	
			        		String newParam = "r=" + m.group(1);
			        		strSrc = strSrc.replaceAll("&" + newParam, "");
			        	}		
		        	}
		        	else {
		        		throw new ParserException(8, "r is empty");
		        	}
		        	
		        	if(!Utility.stringIsEmpty(strSrc)) {
		        		videoUrls.put(VideoDefinition.VideoDefinition_SD, strSrc);
		        		videoUrls.put(VideoDefinition.VideoDefinition_HD, strSrc);
		        	}
        			
        		} catch (UnsupportedEncodingException e) {
        			e.printStackTrace();
        		}
            }			
        }
    
        
        return videoUrls;
    }
    
	/**
	 * Empty content throws before the try. Any failure inside it, bad JSON included, is printed,
	 * and the items gathered so far are returned, possibly none.
	 */
	private List fetchVideoItems(String contents) {
		
		if (Utility.stringIsEmpty(contents)) {
			throw new ParserException(8, "html content is zero");
		}

		String strText;
		List videoList = new ArrayList();
		try {
			Pattern pattern = Pattern
					.compile("video_id[\\s]*:[\\s]*[']?([0-9]+)[']?");
			Matcher m = pattern.matcher(contents);
			String videoId = "";
			if (m != null && m.find()) {

				int nIndex = m.groupCount();
				if (nIndex > 0) {
					videoId = m.group(1);
				}
			}
			// A missing id or the value 0 skips the API call and yields an empty list.
			if (!Utility.stringIsEmpty(videoId) && !videoId.equals("0")) {
				strText = String.format(
						"http://s.video.sina.com.cn/video/play?video_id=%s",
						videoId);
				contents = this.getHttpHelper().fetchUrl(strText);
				if (!Utility.stringIsEmpty(contents)) {
					JSONObject jsonObj = new JSONObject(contents);
					if (jsonObj.optString("message").equals("OK")) {
						JSONObject dataObject = jsonObj.optJSONObject("data");
						if (dataObject != null) {
							JSONArray videoArray = dataObject
									.optJSONArray("videos");

							if (videoArray != null && videoArray.length() > 0) {
								for (int i = 0; i < videoArray.length(); i++) {
									SinaVideoItem videoItem = new SinaVideoItem(
											this);
									JSONObject videoObject = videoArray
											.optJSONObject(i);
									if (videoObject != null) {
										strText = videoObject
												.optString("file_id");
										// optString returns an empty string for a missing key, so
										// absent keys keep the item's empty defaults.
										if (!Utility.stringIsEmpty(strText))
											videoItem.fileId = strText;

										strText = videoObject
												.optString("file_api");
										if (!Utility.stringIsEmpty(strText))
											videoItem.fileApi = strText;

										strText = videoObject
												.optString("definition");
										if (!Utility.stringIsEmpty(strText))
											videoItem.definition = strText;

										strText = videoObject.optString("type");
										if (!Utility.stringIsEmpty(strText))
											videoItem.type = strText;

										videoList.add(videoItem);
									}
								}
							}
						}
					}
				}

			}
		} catch (ParserException pe) {
			pe.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		} 
		return videoList;		
	}    
    
    @SuppressWarnings("unchecked")
    private void addVideoUrls(String contents,HashMap videoUrls){
    	List videoList = fetchVideoItems(contents);
    	for(int i=0;i<videoList.size();i++) {
    		SinaVideoItem videoItem = (SinaVideoItem)(videoList.get(i));
    		String xmlUrl = "";
    		String flvUrl = "";
    		if(videoItem.fileApi.contains("v_play_ipad.php")) {
    			// Example: a file_api ending in v_play_ipad.php with file_id 42 gives that address
    			// followed by ?vid=42.
    			xmlUrl = String.format(videoItem.fileApi + "?vid=%s", videoItem.fileId);
    			
    			if(!Utility.stringIsEmpty(xmlUrl)) {
    				if(videoItem.definition.equals("sd"))
    					videoUrls.put(VideoDefinition.VideoDefinition_SD, xmlUrl);
    				else if(videoItem.definition.equals("hd"))
    					videoUrls.put(VideoDefinition.VideoDefinition_HD, xmlUrl);
    				else 
    					videoUrls.put(VideoDefinition.VideoDefinition_HD2, xmlUrl);
    			}    			
    			
    		}
    		else {
        		xmlUrl = String.format(videoItem.fileApi + "?vid=%s",videoItem.fileId);
        		// An uncaught fetch failure skips the remaining items; entries already added stay,
        		// which stops parseVideoInfo from trying extractSinaVideo.
        		String vidXmlContent = getHttpHelper().fetchUrl(xmlUrl);
        		
        		if(!Utility.stringIsEmpty(vidXmlContent)) {
        			// The lazy group takes only the first CDATA url element; no match gives an
        			// empty string, so the item is skipped.
        			String[] strFlvUrl = RegexUtils.matchGroups("<url><!\\[CDATA\\[(.*?)\\]\\]></url>",vidXmlContent);
        			
        			flvUrl = strFlvUrl[1];
        			if(!Utility.stringIsEmpty(flvUrl)) {
        				if(videoItem.definition.equals("sd"))
        					videoUrls.put(VideoDefinition.VideoDefinition_SD, flvUrl);
        				else if(videoItem.definition.equals("hd"))
        					videoUrls.put(VideoDefinition.VideoDefinition_HD, flvUrl);
        				else 
        					videoUrls.put(VideoDefinition.VideoDefinition_HD2, flvUrl);
        			}
        		}         		
    		} 		    		
    	}
    }
    
	@SuppressWarnings("unchecked")
	@Override
	public HashMap parseVideoInfo(Uri uri) {
		HashMap map = new HashMap();
		
		String url = uri.toString();
		String contents = "";
		try {
			contents = getHttpHelper().fetchUrl(url);
		} catch (ParserException e) {
			e.printStackTrace();
		}		

		if (Utility.stringIsEmpty(contents)) {
			throw new ParserException(
					8,
					"htmlsource is null");
		}

		//add video urls
		if (map.size() == 0) {
			try {
				addVideoUrls(contents, map);
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
				
        //extractsina video normal style
		if (map.size() == 0) {
			try {
				extractSinaVideo(url, contents, map);
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}

		if (map.size() == 0) {
			throw new ParserException(
					6,
					"result is zero");
		}

		return map;
	}
}
