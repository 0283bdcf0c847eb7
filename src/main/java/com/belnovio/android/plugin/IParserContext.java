package com.belnovio.android.plugin;

import android.content.Context;

import java.util.Map;

/**
 * Environment passed to IVideoParser.parse2: Android context, class loader, logger, mode flags and
 * extra values.
 */
public interface IParserContext {
	Context getContext();
	ClassLoader getClassLoader();
	boolean enableUrlTest();
	boolean isServerMod();
	IPluginLoger getLoger();
	Map<String, Object> getExtraInfo();
}
