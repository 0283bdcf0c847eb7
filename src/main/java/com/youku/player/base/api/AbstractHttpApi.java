/*
 * Performs one GET request described by a RequestParam and turns the response into a typed object.
 * executeHttpRequest sets timeouts, the User-Agent chosen in the constructor, and optional Cookie
 * and encrypttype headers from the param. On HTTP 200 it reads the body, unwraps it through
 * parserCryptResponse, logs any ad section, and hands the text to the param's parser. Other
 * statuses and any exception yield null.
 */
package com.youku.player.base.api;

import android.text.TextUtils;
import android.util.Log;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.entity.RequestCryptResult;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.base.utils.APISignatureUtils;
import com.youku.player.base.utils.JSONUtil;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.upsplayer.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public abstract class AbstractHttpApi implements HttpApi {

	/**
	 * Connect and read timeout in seconds, applied to each request connection.
	 */
	private final static int TIMEOUT = 10;

	private static final String DEFAULT_CLIENT_VERSION = "com.youku.player";

	private static final String CLIENT_VERSION_HEADER = "User-Agent";

	private static final String CLIENT_COOKIE_HEADER = "Cookie";

	/**
	 * Chosen once per instance: the AppContext play-params User_Agent when non-empty, otherwise
	 * PlayDataParams.getUA().
	 */
	private String UA;

	private static final String ENCRYPTTYPE = "encrypttype";
	private static final String ENCTRPTTYPE_ENCRY = "1";

	public static final String TAG = "AbstractHttpApi";

	public AbstractHttpApi() {
		UA = TextUtils.isEmpty(AppContext.getInstance().playParams.User_Agent) ? PlayDataParams.getUA() : AppContext
				.getInstance().playParams.User_Agent;
	}

	/**
	 * 请求接口，返回解析后的对象
	 */
	@SuppressWarnings("unchecked")
	public <T> T executeHttpRequest(String url, RequestParam<T> param) throws PlayerException, IOException,
			ParseException, com.youku.player.base.api.exception.SecurityException {
		// Every exception raised below, including the declared checked ones, is caught and logged,
		// so callers get null rather than an exception.
		try {
			URL urlGetConfig = new URL(url);
			Logger.d(TAG, "executeHttpRequest url " + urlGetConfig.toString());
			HttpURLConnection conn = (HttpURLConnection) urlGetConfig.openConnection();
			// TIMEOUT is in seconds, so 10 * 1000 gives 10000 ms for both connecting and reading.
			conn.setConnectTimeout(TIMEOUT * 1000);
			conn.setReadTimeout(TIMEOUT * 1000);
			conn.setAllowUserInteraction(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestMethod("GET");
			if (param != null && !TextUtils.isEmpty(param.requestCookie))
				conn.setRequestProperty(CLIENT_COOKIE_HEADER, param.requestCookie);
			if (!TextUtils.isEmpty(UA))
				conn.setRequestProperty(CLIENT_VERSION_HEADER, UA);
			if (param != null && param.isCryptType)
				conn.setRequestProperty(ENCRYPTTYPE, ENCTRPTTYPE_ENCRY);
			Logger.d(TAG, "before http connect");
			conn.connect();

			int status = conn.getResponseCode();
			Logger.d(TAG, "http connect status :" + status);
			// Any status other than 200 returns null without reading the body.
			if (status != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String responseBody = convertStreamToString(conn.getInputStream());
			LG.d(TAG, "response crypt : " + responseBody);
			// Decryption runs before parsing and before entryContent is stored, so both see the
			// plain response rather than the encrypted wrapper.
			responseBody = parserCryptResponse(param, responseBody);

			// A failure while logging cannot abort an otherwise successful request.
			try {
				LG.dl(TAG, "response decrypt : " + responseBody);
			} catch (Exception e) {
			}

			printAdInfo(responseBody);
			if (param != null) {
				T obj = JSONUtil.consume(param.parser, responseBody);
				param.entryContent = responseBody;
				return obj;
			}
		} catch (Exception e) {
			LG.e(TAG, Log.getStackTraceString(e));
		}
		return null;
	}
	
	private void printAdInfo(String responseBody) {
		try {
			// Logs from the first adv_result marker to the end of the body; a body without the
			// marker logs nothing.
			int advResultIndex = responseBody.indexOf("adv_result");
			if (advResultIndex != -1) {
				LG.dl(TAG, "adv_result : " + responseBody.substring(advResultIndex, responseBody.length()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns body unchanged unless isCryptType is set. If it is set, the body is parsed as a
	 * RequestCryptResult and, when that reports encryption, its data field is decrypted. A
	 * JSONException leaves the result null.
	 */
	private String parserCryptResponse(RequestParam param, String body) {
		String responseBody = null;
		try {
			if (!param.isCryptType) {
				LG.d(TAG, "parserCryptResponse is not crypt data.");
				responseBody = body;
			} else {
				RequestCryptResult rRequestCryptResult = new JSONParser<RequestCryptResult>(RequestCryptResult.class)
						.parse(body);
				if (rRequestCryptResult != null && rRequestCryptResult.isEncry()) {
					LG.d(TAG, "parserCryptResponse is crypt.");
					responseBody = APISignatureUtils.apiDataDecrypt(rRequestCryptResult.data);
				} else {
					LG.d(TAG, "parserCryptResponse is not crypt.");
					responseBody = body;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return responseBody;
	}
	
	protected static String convertStreamToString(InputStream is) {
		// This uses the platform default charset and appends CRLF after every line, including the
		// last, so "a" LF "b" becomes "a" CRLF "b" CRLF. A read error returns what was read so
		// far, and the stream is closed in every case.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\r\n");
			}
		}
		catch (Exception e) {
			LG.e("Util", e.toString());
		}
		finally {
			try {
				is.close();
			}
			catch (Exception e) {
				LG.e("Util", e.toString());
			}
		}
		return sb.toString();
	}

}
