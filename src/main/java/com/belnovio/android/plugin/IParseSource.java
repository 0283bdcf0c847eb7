package com.belnovio.android.plugin;

import com.belnovio.android.model.VideoDefinition;

/**
 * Input to a video parser: the source string and the requested resolution.
 */
public interface IParseSource {
	String getParseSource();
	VideoDefinition getParseResolution();
}
