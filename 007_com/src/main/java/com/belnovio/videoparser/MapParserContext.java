package com.belnovio.videoparser;

import com.belnovio.android.plugin.IParserContext;

import java.util.Map;

/**
 * IParserContext whose extra info is the map passed in, possibly null.
 */
final class MapParserContext implements IParserContext
{
	final DefaultVideoParser parser;

    public final Map getExtraInfo()
    {
        return params;
    }

    final Map params;

    MapParserContext(DefaultVideoParser defaultVideoParser, Map map)
    {
        super();
    	parser = defaultVideoParser;
        params = map;
    }
}
