/*
 * Pairs a stream URL with its definition level, stored as the int that VideoDefinition.intValue
 * returns.
 */
package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;

public final class DefinitionUrl {
	public int definition;
	public String url;

	public DefinitionUrl(String inputUrl, VideoDefinition videoDefinition) {
		url = inputUrl;
		definition = VideoDefinition.intValue(videoDefinition);
	}
}
