/*
 * Contract for the dynamically loaded data plugin class; DataPluginManager calls init after
 * creating an instance, destory before dropping it, and reads getVersion.
 */
package com.belnovio.android.plugin;

import java.util.Map;

public interface IDataPlugin {
	public Object getData(int type, Map<String, Object> extraMap);
	public Object callMethod(String method, Object[] params);
	public Object callMethodWithMap(String method, Map<String, Object> params);
	public boolean hasMethod(String method);
	public void run(int type, Map<String, Object> params);
	
	public int getVersion();
	
	public void init();
	public void destory();
}
