package com.belnovio.dataplugin.stat.handle;

import com.belnovio.android.util.Utility;

import java.util.Map;

/**
 * Base of the stat data handles: handleData keeps the event type and name of the stat event for
 * the subclass. The values a handle records live in the shared global variables.
 */
public class BaseDataHandle {
	protected String mEventType = null;
	protected String mEventName = null;

	public void handleData(Map param) {
		mEventType = (String) param.get("eventType");
		mEventName = (String) param.get("eventName");
	}

	public void dataRecover() {
		mEventType = null;
		mEventName = null;
	}

	protected void setGlobalVarBoolean(String key, boolean value) {
		Utility.setGlobalVariable(key, value);
	}

	protected void setGlobalVarObject(String key, Object value) {
		Utility.setGlobalVariable(key, value);
	}
}
