/*
 * Resolves video dispatch addresses to concrete media URLs. fillDefinitionUrls unwraps a JSONP
 * page, and parseDispatchJson fills the shared static dispatchUrls map with domain-plus-path
 * addresses. Each address then goes through fetchBestUrl, which reads a node list and lets
 * pickFastestUrl probe the nodes on parallel threads. buildTimeToken and buildTimeSignature derive
 * time-based values from the current second by bit rotation and XOR.
 */
package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The helper of letv url.
 */
public final class LetvUrlHelper {
	/**
	 * Shared across calls: fillDefinitionUrls clears it before parseDispatchJson refills it.
	 */
	public static HashMap dispatchUrls = new HashMap();
	/**
	 * Two keys map to 1080P, so when both appear, the entry written last in iteration order stays.
	 */
	public static HashMap definitionMap = null;

	static {
		definitionMap = new HashMap();
		definitionMap.put("350", VideoDefinition.VideoDefinition_SD);
		definitionMap.put("1000", VideoDefinition.VideoDefinition_HD);
		definitionMap.put("1300", VideoDefinition.VideoDefinition_HD2);
		definitionMap.put("720p", VideoDefinition.VideoDefinition_720P);
		definitionMap.put("1080p", VideoDefinition.VideoDefinition_1080P);
		definitionMap.put("1080p6m", VideoDefinition.VideoDefinition_1080P);
	}

	/**
	 * Each step rotates the low 32 bits right by one: 2 becomes 1, and 1 becomes 2147483648. The
	 * value gets ten rotations, an XOR with a fixed constant and twelve more rotations, so it
	 * stays between 0 and 2^32-1.
	 */
	public static long buildTimeToken() {
		long property = System.currentTimeMillis() / 1000;
		for (long n = 0; n < 10; ++n) {
			property = (property & 1) << 31 | property >> 1 & 0x7fffffff;
		}
		property = property ^ 0x2e1c964d;
		for (long n3 = 0; n3 < 12; ++n3) {
			property = (property & 1) << 31 | property >> 1 & 0x7fffffff;
		}
		return property;
	}
	
	/**
	 * Eight right rotations of the second count as an int, then an XOR with a fixed constant; the
	 * int can be negative, so the string may start with a minus sign.
	 */
	public static String buildTimeSignature() {
		int property = (int) (System.currentTimeMillis() / 1000);
		for (int n = 0; n < 8; ++n) {
			// Like buildTimeToken, rotates right by one bit, but in int.
			property = (property >>> 1) + ((property & 1) << 31);
		}
		return String.valueOf(property ^ 0xb074319);
	}
	
	public static String fetchBestUrl(String url) {
		String result = "";
		JSONArray nodelist = null;
		// Parse failures and a missing nodelist end in ParserException 9; no usable location ends
		// in ParserException 10. Nodes are keyed by name, so a later node with the same name
		// replaces an earlier one.
		String response = new WebSourceFetcher().fetchUrl(url);
		List<String> urls = new ArrayList();
		JSONTokener jsonParser = new JSONTokener(response);
		try {
			JSONObject jsonData = (JSONObject) jsonParser.nextValue();
			nodelist = jsonData.getJSONArray("nodelist");
			HashMap configList = new HashMap();
			
			if(null != nodelist && nodelist.length() > 0) {
				for(int i = 0; i < nodelist.length(); i++) {
					JSONObject refreshObj = nodelist.optJSONObject(i);
					if(null != refreshObj) {
						configList.put(refreshObj.optString("name"), refreshObj.optString("location"));
					}
				}
			}
			Iterator configIter = configList.entrySet().iterator();
			// With more than one node, the node with this specific name is left out; a lone node
			// is always kept.
			if(configList.size() > 1) { 
				while(configIter.hasNext()){
					Map.Entry entry = (Map.Entry)configIter.next();
					Object key = entry.getKey(); 
					Object val = entry.getValue();
					String sKey = key.toString();
					if(!sKey.equals("上海市-世纪互联-1")) {
						urls.add(val.toString());
					}
				}
			} else {
				while(configIter.hasNext()){
					Map.Entry entry = (Map.Entry)configIter.next();
					Object val = entry.getValue();
					urls.add(val.toString());
				}
			}
			
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new ParserException(9, url);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParserException(9, url);
		}	

		if (urls.size() > 0) {
			result = pickFastestUrl(urls);
		}
		if (Utility.stringIsEmpty(result))
			throw new ParserException(10, url);
		return result;
	}

	/**
	 * Starts one UrlProbe thread per URL and polls without pausing, returning the first candidate
	 * in list order that is finished and reachable. After 5000 ms it falls back to the first URL.
	 * The list order comes from a HashMap, so which URL is first is not fixed.
	 */
	private static String pickFastestUrl(List<String> urls) {
		if (urls != null && urls.size() > 0) {
			List<UrlProbe> candidates = new ArrayList<UrlProbe>();
			for (String url : urls) {
				UrlProbe candidate = new UrlProbe(url);
				candidates.add(candidate);
				new Thread(candidate).start();
			}
			long begin = System.currentTimeMillis();
			while (true) {
				for (UrlProbe candidate : candidates) {
					if (candidate.isFinished() && candidate.isReachable())
						return candidate.getUrl();
				}
				if (System.currentTimeMillis() - begin >= 5000) {
					break;
				}
			}
			return urls.get(0);
		}
		return "";
	}

	public static void fillDefinitionUrls(String videoPage, HashMap definitionUrls) {
		try{
			if (!Utility.stringIsEmpty(videoPage)) {				
				dispatchUrls.clear();
				
				// Unwraps a JSONP reply: for "cb({"a":1})" the "(" is at index 2, and the text
				// from index 3 through the closing brace, "{"a":1}", is kept. A page with "({" at
				// index 0 is left as is.
				int firstBarakIndex = videoPage.indexOf("({");				
				int lastBarakIndex = videoPage.indexOf("})");
				if (firstBarakIndex > 0 && lastBarakIndex > 0){
					videoPage = videoPage.substring(firstBarakIndex + 1, lastBarakIndex + 1);
				}		
								
				JSONObject envelop = new JSONObject(videoPage);
				parseDispatchJson(envelop);
				
				if (dispatchUrls.size() > 0) {
					for (Map.Entry<String, String> item:((Set<Map.Entry<String, String>>) dispatchUrls.entrySet())) {
						String sTitle = item.getKey();
						String sUrl = item.getValue();
						if (!Utility.stringIsEmpty(sTitle) && !Utility.stringIsEmpty(sUrl)) {
							// Missing retry, expect and format parameters are appended with
							// defaults, and titles without a definition fall back to SD.
							if (!sUrl.contains("&retry="))
								sUrl += "&retry=1";
							if(!sUrl.contains("&expect="))
								sUrl += "&expect=3";
							if(!sUrl.contains("&format="))
								sUrl += "&format=1";
							definitionUrls.put(definitionMap.get(sTitle) == null ? VideoDefinition.VideoDefinition_SD : definitionMap.get(sTitle), fetchBestUrl(sUrl));
						}
					}
				}
			}
		}catch (Throwable tr) {
			// Any Throwable, including one from fetchBestUrl, ends the loop; definitions stored
			// before it remain in the map.
			tr.printStackTrace();
		}
	}
	
	/* Expects msgs.playurl with a "domain" array and a "dispatch" object that maps
	   each definition key to an array of paths; domain + first path gives the url. */
	private static void parseDispatchJson(JSONObject envelop) {
		if (envelop != null) {
			JSONObject msgs = envelop.optJSONObject("msgs");
			if (msgs != null) {
				JSONObject playurl = msgs.optJSONObject("playurl");
				if (playurl != null) {
					String sDomain = "";
					JSONArray domains = playurl.optJSONArray("domain");
					if (domains != null) {
						for (int i = 0; i < domains.length(); i++) {
							// Takes the first non-empty domain; without one, nothing is added to
							// dispatchUrls.
							sDomain = domains.optString(i);
							if (!Utility.stringIsEmpty(sDomain))
								break;
						}
					}
					if (!Utility.stringIsEmpty(sDomain)) {						
						JSONObject dispatch = playurl.optJSONObject("dispatch");
						String dispatchUrl = "";
						Iterator<String> definition = dispatch.keys();
						while (definition.hasNext()) {
							String key = definition.next();
							// Only the first path in each definition's array is used.
							dispatchUrl = dispatch.optJSONArray(key).optString(0);
							dispatchUrls.put(key, sDomain + dispatchUrl);
						}
					}
				}
			}
		}
	}

}
