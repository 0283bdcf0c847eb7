package com.youku.player.base.utils;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.parser.Parser;

import java.io.IOException;

import org.json.JSONException;

/**
 * Runs a parser over a response body; a body that is no valid JSON for it is a ParseException.
 */
public class JSONUtil {
	public static <T> T consume(Parser<T> parser, String content) throws PlayerException, IOException, ParseException {
		if (parser == null) {
			throw new PlayerException("no parser");
		}
		try {
			return parser.parse(content);
		} catch (JSONException e) {
			throw new ParseException(e.getMessage(), e);
		}
	}
}
