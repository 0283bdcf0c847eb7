package com.youku.player.base.parser;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

/**
 * Parses a JSON body into an object of the given class, by the names of its fields. Without a
 * class (a request whose answer is not read) nothing is parsed and null is returned.
 */
public class JSONParser<T> implements Parser<T> {
	private final Class<T> clazz;

	public JSONParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T parse(String content) throws JSONException {
		if (clazz == null || content == null) {
			return null;
		}
		try {
			return JSON.parseObject(content.trim(), clazz);
		} catch (RuntimeException e) {
			throw new JSONException("cannot parse " + clazz.getSimpleName() + ": " + e.getMessage());
		}
	}
}
