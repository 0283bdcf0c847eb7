package com.belnovio.android.plugin;

//Class loading plugin
public interface IPlugin {
	//Load api
	public boolean isLoaded();
	public boolean load();
	public void unLoad();
	public void reload();
	public boolean sync(long version_online, String url_online);
	
	//life
	public void init();
	public void destroy();
}
