package com.belnovio.android.plugin;

/**
 * UI plugin that returns a BaseUIPlugin for each UIPluginType, plus lifecycle methods.
 */
public interface IUIPlugin {
	BaseUIPlugin getUIPlugin(UIPluginManager.UIPluginType pluginType);
	
	//base methods
	public void init();
	public int getVersion();
	public void destory();
}
