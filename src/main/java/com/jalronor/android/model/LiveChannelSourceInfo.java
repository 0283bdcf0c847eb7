package com.jalronor.android.model;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveChannelSourceInfo {

	private long refreshInterval;
	private int copyrightCode;
	private String message, description;
	private ArrayList<PlaySource> sourceList;
	private String channelId;
	
	public LiveChannelSourceInfo(JSONObject data, String channelId){
		this.channelId = channelId;
		// A positive interval is clamped to the range 300 to 86400, so 60 becomes 300 and 100000
		// becomes 86400; zero or a negative value is kept as is.
		refreshInterval = JsonUtil.getJsonLong(data, "ri", 0L);
		if(refreshInterval > 0){
			refreshInterval = Math.max(300L, refreshInterval);
			refreshInterval = Math.min(86400L, refreshInterval);
		}
		JSONObject jsonCopyright = JsonUtil.getJsonObject(data, "cr");
		// The code defaults to 0 when "cr" or its "code" entry is absent.
		copyrightCode = JsonUtil.getJsonInt(jsonCopyright, "code", 0);
		message = JsonUtil.getJsonString(jsonCopyright, "msg");
		description = JsonUtil.getJsonString(jsonCopyright, "desc");
		sourceList = parseSourceList(data, channelId);
	}
	
	public long getRefreshInterval(){
		return refreshInterval;
	}
	
	public int getCopyrightCode(){
		return copyrightCode;
	}
	
	public String getMessage(){
		// Joins message and description with the fixed separator "#moli#", passing each through
		// checkNullString first.
		return Utility.checkNullString(message) + "#moli#" + Utility.checkNullString(description);
	}
	public ArrayList<PlaySource> getSourceList(){
		return sourceList;
	}
	public String getChannelId() {
		return channelId;
	}
	private ArrayList<PlaySource> parseSourceList(JSONObject data, String channelId){
		ArrayList<PlaySource> sources = new ArrayList<PlaySource>();
		if(data != null){
			try {
				JSONArray arrList = (data != null && data.has("list")) ? data.getJSONArray("list") : null;
				JSONArray arrSources = (data != null && data.has("sources")) ? data.getJSONArray("sources") : null;
				int offset = 0;
				if(arrList != null){
					int count = arrList.length();
					for(int i = 0; i < count; i++){
						JSONObject jsonSource = arrList.getJSONObject(i);
						if(jsonSource != null && jsonSource.has("url")){
							LiveChannelSource channelSource = new LiveChannelSource(jsonSource, channelId);
							if(channelSource.isValid()){
								// Sources without a positive order take the next counter value:
								// three unnumbered sources get 0, 1 and 2, while one with order 5
								// keeps 5 and does not advance the counter.
								if(channelSource.originalIndex<=0){
									channelSource.originalIndex = offset++;
								}
								sources.add(channelSource);
							}
						}
					}
				}
				if(arrSources != null){
					int count = arrSources.length();
					for(int i = 0; i < count; i++){
						JSONObject jsonSources = arrSources.getJSONObject(i);
						if(jsonSources != null && jsonSources.has("list") && jsonSources.has("min")){
							int min = Utility.parseInt(jsonSources.get("min"));
							// A group counts only when the running app's version code is at least
							// its "min" value; otherwise its list is skipped.
							if(Utility.getVersionCode() >= min){
								JSONArray jsonItems = jsonSources.getJSONArray("list");
								if(jsonItems != null){
									int countItem = jsonItems.length();
									for(int j = 0; j < countItem; j++){
										JSONObject jsonSource = jsonItems.getJSONObject(j);
										if(jsonSource != null && jsonSource.has("url")){
											LiveChannelSource channelSource = new LiveChannelSource(jsonSource, channelId);
											if(channelSource.isValid()){
												if(channelSource.originalIndex<=0){
													channelSource.originalIndex = offset++;
												}
												sources.add(channelSource);
											}
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
			Collections.sort(sources, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					PlaySource source1 = (PlaySource)lhs, source2 = (PlaySource)rhs;
					if(source1 == null || source2 == null){
						return -1;
					}
					if(source1 instanceof LiveChannelSource && source2 instanceof LiveChannelSource){
						// Sorts ascending by originalIndex; ties keep insertion order because
						// Collections.sort is stable.
						return source1.originalIndex - source2.originalIndex;
					}
					return -1;
				}
			});
		}
		return sources;
	}
}
