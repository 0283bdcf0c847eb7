package com.belnovio.android.plugin;

/**
 * Generic callback that receives one untyped data object.
 */
public interface IUIPluginCallback {
	void onCallback(Object data);
}
