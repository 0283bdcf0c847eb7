/*
 * Holder passed to the parser plugin: the page URL is the parse source and vd selects the
 * VideoDefinition requested.
 */
package com.jalronor.android.jnibridge;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;

public class ParseSource implements IParseSource {

	public String pageUrl;
	public int vd;

	@Override
	public String getParseSource() {
		return pageUrl;
	}

	@Override
	public VideoDefinition getParseResolution() {
		return VideoDefinition.valueOfInt(vd);
	}
}
