package com.belnovio.android.plugin;

import java.util.Map;

/**
 * Partner plugin contract with lifecycle and version; init takes parameters, and methods are
 * called by name with either a positional array or a named map.
 */
public interface IPartnerPlugin {
	//base methods
	void init(Object[] params);
	void unInit();
	int getVersion();
	void destory();
	boolean hasMethod(String method);
	Object callMethod(String method, Object[] params);
	Object callMethodWithMap(String method, Map<String, Object> params);
}
