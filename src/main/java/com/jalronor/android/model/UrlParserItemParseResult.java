/*
 * Pairs a UrlParserItem with the parse results produced from it and a flag saying whether parsing
 * succeeded.
 */
package com.jalronor.android.model;

import com.belnovio.android.plugin.IParseResult;

import java.util.List;

public class UrlParserItemParseResult
{
	public List<IParseResult> result;
	public boolean success;
	public UrlParserItem parserItem;
	
	public UrlParserItemParseResult(UrlParserItem item, List<IParseResult> r, boolean s)
	{
		parserItem = item;
		result = r;
		success = s;
	}
}
