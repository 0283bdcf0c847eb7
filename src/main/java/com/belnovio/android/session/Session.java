/*
 * Holds one tracked session: a random UUID id fixed at construction, a numeric type, a string
 * cookie map and a tracker. Events go through onEvent to that tracker. The tracker is held only
 * weakly, so setTracker must run first. A tracker that nothing else references may be collected,
 * after which events are silently dropped.
 */
package com.belnovio.android.session;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Session {
		private final String mSessionId = UUID.randomUUID().toString();
		private int mType;
		private final HashMap<String, String> mExtraInfo = new HashMap<String, String>();
		private WeakReference<ISessionTracker> mWeakTracer = null;
		
		public String getSessionId() {
			return mSessionId;
		}

		public int getType() {
			return mType;
		}

		public void setType(int type) {
			this.mType = type;
		}

		public void setTracker(ISessionTracker tracker){
			mWeakTracer = new WeakReference<ISessionTracker>(tracker);
		}

		public void onEvent(SessionEvent evt,Map<String, String> headers,Map<String, String> values,String argument) {
			ISessionTracker tracer = mWeakTracer.get();
			if (tracer != null) {
				tracer.onEvent(this, evt, headers, values,argument);
			}
		}

		public void setCookie(String key,String value) {
			mExtraInfo.put(key, value);
		}

		/**
		 * Returns the live map, not a copy, so a caller's changes alter the session itself.
		 */
		public Map<String, String> getCookie() {
			return mExtraInfo;
		}
		
		public String GetCookieToJSON(){
			JSONObject jsonObj = new JSONObject();
			int count = mExtraInfo.size();
			return jsonObj.toString();
		}
	}
