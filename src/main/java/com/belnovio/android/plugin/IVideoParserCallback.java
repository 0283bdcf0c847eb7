package com.belnovio.android.plugin;

import java.util.List;

/**
 * Parse outcome callback: parseSuccess2 for list results and parseSuccess for a single result,
 * each with a cancel flag, or parseFailed with the exception.
 */
public interface IVideoParserCallback {
	void parseSuccess2(IParseSource source, List<IParseResult> result, boolean canceled);
	void parseSuccess(IParseSource source, IParseResult result, boolean canceled);
	void parseFailed(IParseSource source, ParserException ex);
}
