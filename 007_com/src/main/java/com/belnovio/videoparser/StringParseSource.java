package com.belnovio.videoparser;

import com.belnovio.android.plugin.IParseSource;

/**
 * IParseSource that simply returns a fixed URL string.
 */
final class StringParseSource implements IParseSource
{
    final DefaultVideoParser parser;

    public final String getParseSource()
    {
        return source;
    }

    final String source;

    StringParseSource(DefaultVideoParser defaultVideoParser, String s)
    {
        super();
    	parser = defaultVideoParser;
        source = s;
    }
}
