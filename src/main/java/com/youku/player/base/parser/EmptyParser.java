package com.youku.player.base.parser;

/**
 * Parser of requests whose answer only matters as sent (pings): the body is handed back as it is.
 */
public class EmptyParser implements Parser<String> {
	@Override
	public String parse(String content) {
		return content;
	}
}
