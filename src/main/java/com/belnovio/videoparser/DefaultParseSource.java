package com.belnovio.videoparser;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;

/**
 * Pairs a source string with the parser it belongs to.
 */
final class DefaultParseSource
    implements IParseSource
{

    DefaultParseSource(DefaultVideoParser defaultvideoparser, String s)
    {
        parser = defaultvideoparser;
        source = s;
    }

    public final String getParseSource()
    {
        return source;
    }

    // a bare source string asks for no particular resolution
    public final VideoDefinition getParseResolution()
    {
        return null;
    }

    final DefaultVideoParser parser;
    final String source;
}
