package com.belnovio.android.plugin;

import com.belnovio.android.model.VideoDefinition;

import java.util.Map;

/**
 * Output of a video parse: the definition, playable URL, extra key-value info and parse duration.
 */
public interface IParseResult {
	VideoDefinition getDefine();
	String getVideoUrl();
	Map<String, String> getExtraInfo();
	long getParseDuration();
}
