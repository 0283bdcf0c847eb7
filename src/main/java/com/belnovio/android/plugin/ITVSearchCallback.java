package com.belnovio.android.plugin;

/**
 * Callback that reports either a search result together with a cancel flag, or the failure.
 */
public interface ITVSearchCallback {
	void parseSuccess(ITVSearchSource source, ITVSearchResult result, boolean canceled);
	void parseFailed(ITVSearchSource source, ParserException ex);
}
