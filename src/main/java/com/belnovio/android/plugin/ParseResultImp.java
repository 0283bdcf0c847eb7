/*
 * Holds the outcome of one video parse: the resolved URL fixed at construction, a parse duration,
 * a video definition and a map of extra string info. Parsing code fills it through the setters,
 * and callers read it back through the IParseResult getters.
 */
package com.belnovio.android.plugin;

import com.belnovio.android.model.VideoDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ParseResultImp implements IParseResult {

	private String mVideoUrl;
	private Map<String, String> mExtraInfo = new HashMap<String, String>();
	/**
	 * -1 means no duration was ever set through setParsDuration.
	 */
	private long mParserDur = -1;
	private VideoDefinition mVideoDefine;
	
	public ParseResultImp(String url){
		this.mVideoUrl = url;
	}
	
	@Override
	public String getVideoUrl() {
		return mVideoUrl;
	}


	@Override
	public long getParseDuration() {
		return mParserDur;
	}

	public void setParsDuration(long duration){
		this.mParserDur = duration;
	}
	
	public void setVideoDefinition(VideoDefinition def){
		this.mVideoDefine = def;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	public com.belnovio.android.model.VideoDefinition getDefine() {
		return mVideoDefine;
	}
	
	@Override
	public Map<String, String> getExtraInfo() {
		// Returns the internal map itself, so changes made by the caller show up in this result.
		return mExtraInfo;
	}
	
	/**
	 * Merges rather than replaces, and a null map is ignored. For example, {a=1} followed by {a=2,
	 * b=3} leaves {a=2, b=3}.
	 */
	public void setExtraInfo(Map<String, String>map){
		if(null != map){
			Iterator<Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it
						.next();
				mExtraInfo.put(pairs.getKey(), pairs.getValue());
			}
		}
	}

}
