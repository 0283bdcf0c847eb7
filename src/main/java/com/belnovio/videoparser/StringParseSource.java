/*
 * Wraps a plain URL string as a parse source for DefaultVideoParser.parser, returning the string
 * unchanged.
 */
package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;

final class StringParseSource implements IParseSource
{
    /**
     * Holds the creating parser; no method here reads it.
     */
    final DefaultVideoParser parser;

    public final String getParseSource()
    {
        return source;
    }

    // a bare URL asks for no particular resolution
    public final VideoDefinition getParseResolution()
    {
        return null;
    }

    final String source;

    StringParseSource(DefaultVideoParser defaultVideoParser, String s)
    {
        super();
    	parser = defaultVideoParser;
        source = s;
    }
}
