package com.belnovio.android.plugin;

import java.util.List;

/**
 * Video parser with a single-result parse, a list-returning parse2 that takes a context,
 * cancellation, and a test-zero-URL toggle.
 */
public interface IVideoParser {
	public int getVersion();
	public List<IParseResult> parse2(IParseSource parseSource, IParserContext context) throws ParserException;
	public IParseResult parse(IParseSource parseSource) throws ParserException;
	public void cancel();
	public boolean isCancel();
	public void setTestZeroUrlEnable(boolean testZeroUrlEnable);
}
