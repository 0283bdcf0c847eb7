package com.youku.player.base.api;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;

import java.io.IOException;

/**
 * Sends one API request and answers the parsed result.
 */
public interface HttpApi {
	<T> T doHttpRequest(String url, RequestParam<T> param) throws ParseException,
			com.youku.player.base.api.exception.SecurityException, PlayerException, IOException;
}
