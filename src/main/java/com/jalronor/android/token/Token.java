/*
 * Parses a token response: the token string, its expiry type and, for type 4 only, an absolute
 * expiry time. Other types never expire through isExpired; their removal is left to TokenCache.
 */
package com.jalronor.android.token;

import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

public final class Token {
	
	private String key;
	private String token;
	private int expiredType;
	private long expireTime;
	private String tag;

	public Token(String name, JSONObject jsonObj) {
    	// A null object leaves even the key null, and hasToken false.
    	if (jsonObj == null) return;
    	key = name;
    	token = JsonUtil.getJsonString(jsonObj, "token");
    	expiredType = JsonUtil.getJsonInt(jsonObj, "expiredtype", 0);
    	if (expiredType == 4) {
    		long sec = JsonUtil.getJsonInt(jsonObj, "expiredtime", 0);
    		// The seconds value becomes an absolute time in milliseconds; 3600 gives now plus 3
    		// 600 000.
    		expireTime = System.currentTimeMillis() + sec * 1000;
    	}
    }

    public final boolean hasToken() {
    	return !Utility.stringIsEmpty(token);
    }

    public final boolean isExpired() {
    	if (expiredType == 4) {
    		return System.currentTimeMillis() > expireTime;
    	}
    	return false;
    }

	public final String getKey() {
		return key;
	}

	public final int getExpiredType() {
		return expiredType;
	}

	public final long getExpireTime() {
		return expireTime;
	}

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}
}
