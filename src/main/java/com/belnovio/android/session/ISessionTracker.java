/*
 * Receives session events. One overload takes a live Session; the other takes only a type and a
 * session id.
 */
package com.belnovio.android.session;

import java.util.Map;

public interface ISessionTracker {
	
	public void onEvent(Session session,SessionEvent evt,Map<String, String> headers,Map<String, String> values,String argument);

	public void onEvent(int type,String sessionId, SessionEvent evt,Map<String, String> headers,Map<String, String> values,String argument);
}
