/*
 * Concrete HttpApi that passes each doHttpRequest straight to the inherited executeHttpRequest,
 * keeping its GET, decryption, parsing and null-on-failure behavior.
 */
package com.youku.player.base.api;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;

import java.io.IOException;

public class BasicHttpApi extends AbstractHttpApi {

	@Override
	public <T> T doHttpRequest(String url, RequestParam<T> param) throws ParseException,
			com.youku.player.base.api.exception.SecurityException, PlayerException, IOException {
		return executeHttpRequest(url, param);
	}

}
