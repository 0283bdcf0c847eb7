package com.belnovio.videoparser;

import android.content.Context;

import com.belnovio.android.plugin.IParserContext;
import com.belnovio.android.plugin.IPluginLoger;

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

    public final Map getExtraInfo()
    {
        return params;
    }

    // only the map is known here: no Android context, no loger, no url test
    public final Context getContext()
    {
        return null;
    }

    public final ClassLoader getClassLoader()
    {
        return parser.getClass().getClassLoader();
    }

    public final boolean enableUrlTest()
    {
        return false;
    }

    public final boolean isServerMod()
    {
        return false;
    }

    public final IPluginLoger getLoger()
    {
        return null;
    }

    final DefaultVideoParser parser;
    final Map params;
}
