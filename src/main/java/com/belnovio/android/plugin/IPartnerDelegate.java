package com.belnovio.android.plugin;

/**
 * Partner delegate contract: lifecycle, version, method calls dispatched by name, and a check on
 * whether a given package name is supported.
 */
public interface IPartnerDelegate {
	//base methods
	void init();
	void unInit();
	int getVersion();
	void destory();
	boolean hasMethod(String method);
	Object callMethod(String method, Object[] params);
	boolean isSupportSDK(String packageName);
}
