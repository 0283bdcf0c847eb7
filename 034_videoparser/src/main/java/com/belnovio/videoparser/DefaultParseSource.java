package com.belnovio.videoparser;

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

    final DefaultVideoParser parser;
    final String source;
}
