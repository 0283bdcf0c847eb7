package com.belnovio.videoparser;

import com.belnovio.android.plugin.IParserContext;

import java.util.Map;

/**
 * Pairs a parameter map with the parser it belongs to; the map is stored as passed.
 */
final class DefaultParserContext
    implements IParserContext
{

    DefaultParserContext(DefaultVideoParser defaultvideoparser, Map map)
    {
        parser = defaultvideoparser;
        params = map;
    }

    final DefaultVideoParser parser;
    final Map params;
}
