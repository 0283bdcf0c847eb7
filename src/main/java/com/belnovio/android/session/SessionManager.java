/*
 * Process-wide registry that maps session ids to Session objects. open creates and stores a
 * session, the event and cookie calls look it up by id, and close removes it. Sessions opened
 * without a tracker get the shared DefaultTracker, which the static field keeps strongly reachable
 * despite Session's weak reference. The map is static, so every instance shares it.
 */
package com.belnovio.android.session;

import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
	private static final HashMap<String, Session> mSessionList = new HashMap<String, Session>();
	private static SessionManager mInstance = null;
	private static DefaultTracker mDefaultTracker = new DefaultTracker();

	public static final synchronized SessionManager single() {
		if (mInstance == null) {
			mInstance = new SessionManager();
		}
		return mInstance;
	}

	public synchronized String open(int type,ISessionTracker tracker) {
		Session session = new Session();
		session.setType(type);
		if (tracker == null){
			session.setTracker(mDefaultTracker);
		} else {
			session.setTracker(tracker);
		}
		// The returned id is the only handle for later calls; a session stays in the map until
		// close or clearAll.
		mSessionList.put(session.getSessionId(), session);
		return session.getSessionId();
	}

	public synchronized void close(String sessionId) {
		if(Utility.stringIsEmpty(sessionId))
			return;
		mSessionList.remove(sessionId);
	}

	public synchronized void setCookie(String sessionId,String key,
			String value) {
		Session session = get(sessionId);
		if (session != null) {
			session.setCookie(key, value);
		}
	}

	public synchronized void onEvent(String sessionId,SessionEvent evt,Map<String, String> headers,Map<String, String> values,String argument) {
		if (Utility.DEBUG){
			Utility.LogD("session", String.format("sessionId=%s,evt=%s", sessionId,evt.name()));
		}
		Session session = get(sessionId);
		// Unknown, empty or already closed ids are ignored without error.
		if (session != null) {
			session.onEvent(evt,headers,values,argument);		
		}
	}

	public synchronized void onEvent(int type,String sessionId,SessionEvent evt,Map<String, String> headers,Map<String, String> values,String argument) {
		if (Utility.DEBUG){
			Utility.LogD("session", String.format("sessionId=%s,evt=%s", sessionId,evt.name()));
		}
		// Bypasses the session map: the id need not be open, and the default tracker receives a
		// null cookie map.
		mDefaultTracker.onEvent(type, sessionId, evt, headers, values, argument);
	}
	
	public synchronized Map<String, String> cookies(String sessionId) {
		Session session = get(sessionId);
		return session != null ? session.getCookie() : null;
	}

	private Session get(String sessionId) {
	  return Utility.stringIsEmpty(sessionId) ? null : mSessionList.get(sessionId);
	}
	
	public static void clearAll() {
		mSessionList.clear();
	}
}
