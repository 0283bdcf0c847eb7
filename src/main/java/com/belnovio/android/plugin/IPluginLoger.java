package com.belnovio.android.plugin;

import org.json.JSONObject;

/**
 * Base class for plugin loggers, holding a session id fixed at construction; subclasses decide how
 * each JSON entry is logged.
 */
public abstract class IPluginLoger {
	private String _sessionId;
	public IPluginLoger(String sessionId){
		_sessionId = sessionId;
	}
	public String getSessionId(){
		return _sessionId;
	}
	
	public abstract void log(JSONObject params);
}
