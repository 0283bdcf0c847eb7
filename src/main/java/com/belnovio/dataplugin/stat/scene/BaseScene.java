package com.belnovio.dataplugin.stat.scene;

import com.belnovio.android.util.Utility;

import java.util.Map;

/**
 * Base of the stat scenes: handleScene keeps the event type and name of the stat event, then lets
 * the scene act on it in handleDetail. Scene state lives in the shared global variables.
 */
public abstract class BaseScene {
	protected String mEventType = null;
	protected String mEventName = null;

	public abstract Object handleDetail(Map args);

	public Object handleScene(Map args) {
		mEventType = (String) args.get("eventType");
		mEventName = (String) args.get("eventName");
		return handleDetail(args);
	}

	public void dataRecover() {
		mEventType = null;
		mEventName = null;
	}

	protected boolean getGlobalVarBoolean(String key, boolean defValue) {
		return Utility.parseBoolean(Utility.getGlobalVariable(key), defValue);
	}

	protected void setGlobalVarBoolean(String key, boolean value) {
		Utility.setGlobalVariable(key, value);
	}

	protected void setGlobalVarObject(String key, Object value) {
		Utility.setGlobalVariable(key, value);
	}
}
