package com.belnovio.android.plugin;

/**
 * Search operations that take a keyword-and-page source and return a result set; each can fail
 * with ParserException.
 */
public interface ITVSearch {
	public ITVSearchResult getResult(ITVSearchSource source) throws ParserException;
	public ITVSearchResult getRelatedResult(ITVSearchSource source) throws ParserException;
	public ITVSearchResult getSepcialContent(ITVSearchSource source) throws ParserException;
}
