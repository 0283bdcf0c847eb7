/*
 * Forwards session events to the data plugin's sessionTracker method when PluginFactory supplies a
 * plugin that has that method. Otherwise the event is dropped without error. Both overloads build
 * the same seven-element argument array.
 */
package com.belnovio.android.session;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;

import java.util.Map;

/**
 * 
 * @note default tracker
 *
 */
public class DefaultTracker implements ISessionTracker {

	private static final String kDefaultPluginMethodName = "sessionTracker";
	@Override
	public void onEvent(Session session, SessionEvent evt,
			Map<String, String> headers, Map<String, String> values,
			String argument) {
		IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
    	if(dataPlugin != null && dataPlugin.hasMethod(kDefaultPluginMethodName)) {
    		// The plugin receives, in order: type, session id, numeric event value, cookie map,
    		// headers, values and argument.
    		dataPlugin.callMethod(kDefaultPluginMethodName, new Object[]{session.getType(), session.getSessionId(), evt.getValue(), session.getCookie(), headers, values, argument});
    	}		
	}

	public void onEvent(int type,String sessionId, SessionEvent evt,
			Map<String, String> headers, Map<String, String> values,
			String argument) {
		IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
    	if(dataPlugin != null && dataPlugin.hasMethod(kDefaultPluginMethodName)) {
    		// Without a Session there is no cookie map, so the fourth slot is null.
    		dataPlugin.callMethod(kDefaultPluginMethodName, new Object[]{type, sessionId, evt.getValue(), null, headers, values, argument});
    	}		
	}
	
}
