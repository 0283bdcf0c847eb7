/*
 * Holds two independent string-keyed maps of arbitrary values, extra info and context info, with
 * simple get and set accessors. A missing key yields null, the HashMaps have no locking, and clear
 * empties both maps.
 */
package com.belnovio.android.context;

import java.util.HashMap;
import java.util.Map;

public class BaseContext {
    public Map<String, Object> mExtraInfo = new HashMap<String, Object>();
    public Map<String, Object> mContextInfo = new HashMap<String, Object>();
    public Object getExtraValue(String key) {
    	return mExtraInfo.get(key);
    }
    
    public void setExtraValue(String key, Object value) {
    	mExtraInfo.put(key, value);
    }
    
    public Object getContextValue(String key) {
    	return mContextInfo.get(key);
    }
    
    public void setContextValue(String key, Object value) {
    	mContextInfo.put(key, value);
    }
    
    public void clear() {
    	mExtraInfo.clear();
    	mContextInfo.clear();
    }
}
