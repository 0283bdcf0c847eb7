/*
 * Process-wide map from token key to Token, filled by QrTokenPopup and pruned by expiry type or
 * tag. Every bulk method copies the values into a list first, so entries can be removed from the
 * map while looping.
 */
package com.jalronor.android.token;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TokenCache {
	
	private static final Map<String, Token> cache = new HashMap<String, Token>();
	
	/**
	 * Tokens with an empty string are not stored; a token with the same key replaces the old one.
	 */
	public static void addToken(Token token) {
		if (token != null && token.hasToken()) {
			String key = token.getKey();
			cache.put(key, token);
		}
	}
	
	/**
	 * An expired type 4 entry is removed when read and reported as absent.
	 */
	public static Token getToken(String key) {
		Token token = cache.get(key);
    	if (token != null && token.isExpired()) {
    		cache.remove(key);
    		token = null;
    	}
		return token;
	}
	
	/**
	 * Tokens that already carry a tag keep it.
	 */
	public static void assignTagByType(int type, String tag) {
		List<Token> list = new ArrayList<Token>(cache.values());
    	for (Token token : list) {
    		if (token.getExpiredType() == type && Utility.stringIsEmpty(token.getTag())) {
    			token.setTag(tag);
    		}
    	}
	}
	
	/**
	 * tag must not be null.
	 */
	public static void removeByTag(String tag) {
		List<Token> list = new ArrayList<Token>(cache.values());
    	for (Token token : list) {
    		if (tag.equals(token.getTag())) {
    			cache.remove(token.getKey());
    		}
    	}
	}
	
	/**
	 * Types 1, 2 and 3 go; type 4 and type 0 tokens stay.
	 */
	public static void removeTemporary() {
		List<Token> list = new ArrayList<Token>(cache.values());
    	for (Token token : list) {
    		if (token.getExpiredType() == 3 || token.getExpiredType() == 2 || token.getExpiredType() == 1) {
    			cache.remove(token.getKey());
    		}
    	}
	}
	
	public static void removeExpired() {
		List<Token> list = new ArrayList<Token>(cache.values());
		long now = System.currentTimeMillis();
    	for (Token token : list) {
    		if (token.getExpiredType() == 4 && now > token.getExpireTime()) {
    			cache.remove(token.getKey());
    		}
    	}
	}
}
