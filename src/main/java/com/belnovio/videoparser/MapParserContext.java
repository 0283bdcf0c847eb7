/*
 * Parser context backed only by a caller-supplied map, used by DefaultVideoParser.parser. The map
 * is returned as extra info, and the class loader is the one that loaded the owning parser.
 */
package com.belnovio.videoparser;

import android.content.Context;

import com.belnovio.android.plugin.IParserContext;
import com.belnovio.android.plugin.IPluginLoger;

import java.util.Map;

final class MapParserContext implements IParserContext
{
	final DefaultVideoParser parser;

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

    /**
     * Kept exactly as passed, so a null map yields null extra info.
     */
    final Map params;

    MapParserContext(DefaultVideoParser defaultVideoParser, Map map)
    {
        super();
    	parser = defaultVideoParser;
        params = map;
    }
}
