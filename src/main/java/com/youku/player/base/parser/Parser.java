package com.youku.player.base.parser;

import org.json.JSONException;

/**
 * Turns a response body into the object a request asks for.
 */
public interface Parser<T> {
	T parse(String content) throws JSONException;
}
