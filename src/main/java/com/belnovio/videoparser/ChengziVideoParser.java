/*
 * Resolves chengzivr page URLs to a play URL stored under SD and HD by calling the app's video
 * detail API. parseVideoInfo takes the video and category ids from the URL and builds a JSON
 * request with the current Unix time in seconds. It encrypts the request with desEncrypt and posts
 * it as a URL-encoded "content" form field, then decrypts the reply with desDecrypt. It reads
 * download_url from the first "content" entry and finally caches a User-Agent header as JSON under
 * the page URL.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChengziVideoParser extends VideoParserBase {
	
	/**
	 * Holds "httpHeader" mapped to a JSON string of headers; it is per instance and reused across
	 * calls, and is passed to putCache after each successful parse.
	 */
	protected HashMap httpHeaders = new HashMap();
	/**
	 * Encodes the text as UTF-8, encrypts it with DES in CBC mode with PKCS5 padding and returns
	 * Base64 with DEFAULT flags, which adds line breaks; any failure is printed and yields an
	 * empty string.
	 */
	private static String desEncrypt(String source) {
		String dest = "";
		try {
			SecretKey key;
			Cipher cipher;
			IvParameterSpec iv;
			byte[] encryptedData;

			String appkey = "";
			String appiv = "";

			// key
			key = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(appkey.getBytes("UTF-8")));
			// iv
			iv = new IvParameterSpec(appiv.getBytes("UTF-8"));
			// encrypt with DES / CBC / PKCS5Padding
			cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
			encryptedData = cipher.doFinal(source.getBytes("UTF-8"));
			dest = Base64.encodeToString(encryptedData, Base64.DEFAULT);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return dest;
	}

	/**
	 * Reverses desEncrypt: Base64-decode, DES/CBC/PKCS5 decrypt, bytes to String; any failure,
	 * such as bad Base64 or padding, yields an empty string, which then fails JSON parsing in the
	 * caller.
	 */
	private static String desDecrypt(String input) {
		String dest = "";
		try {
			SecretKey key;
			Cipher decipher;
			IvParameterSpec iv;
			byte[] decode = Base64.decode(input, Base64.DEFAULT);
			String appkey = "";
			String appiv = "";
			key = SecretKeyFactory.getInstance("DES").generateSecret(
					new DESKeySpec(appkey.getBytes()));
			iv = new IvParameterSpec(appiv.getBytes());
			decipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			decipher.init(Cipher.DECRYPT_MODE, key, iv);
			byte[] text = decipher.doFinal(decode);
			dest = new String(text);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return dest;
	}
	@Override
	public boolean accepts(Uri uri) {
		
		// A null URI or empty host is rejected before the substring match on "chengzivr.com".
		if (uri == null || Utility.stringIsEmpty(uri.getHost())) {
			return false;
		}

		String host = uri.getHost().toLowerCase();
		if (host.indexOf("chengzivr.com") < 0) {
			return false;
		}

		return true;
	}

	@Override
	public HashMap parseVideoInfo(Uri uri) {

		HashMap result = new HashMap();
		String url = uri.toString();
		ChengziVideoInfo info = null;
		try {
			info = new ChengziVideoInfo(this);
			if (!Utility.stringIsEmpty(url)) {

				// The video id is the digits ending a path segment before "html", e.g.
				// ".../12345.html" gives "12345"; both ids must match or neither is set, so a
				// missing category id ends in code 8.
				String videoId = RegexUtil.matchGroups("/([\\d]+)[\\.]?html",
						url)[1];
				String cateId = RegexUtil.matchGroups("",
						url)[1];

				if (!Utility.stringIsEmpty(videoId)
						&& !Utility.stringIsEmpty(cateId)) {
					info.videoId = videoId;
					info.cateId = cateId;
				}
			}
		} catch (ParserException e) {
			e.printStackTrace();
			info = null;
		}

		if (info == null || Utility.stringIsEmpty(info.videoId)) {
			throw new ParserException(8,
					"info is null");
		}

		if (result.size() == 0) {
			try {

				// Seconds, not milliseconds: for example 1700000000123 ms becomes "1700000000".
				String now = String.valueOf(System.currentTimeMillis() / 1000);

				String content = "{\"video_id\":\""+info.videoId+"\",\"current_time\":\""+now+"\",\"system\":\"1\",\"cate_id\":\""+info.cateId+"\"}";
				
				String encodeStr = desEncrypt(content);
				String encodeStr2 = null;
				try {
					encodeStr2 = "content=" + URLEncoder.encode(encodeStr,
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					// If UTF-8 were unsupported, the Base64 text would be sent unencoded.
					encodeStr2 = "content=" + encodeStr;
				}

				url = "http://app.chengzivr.com/video/detail";
				String jsonString = WebSourceFetcher.postRequest(url,  encodeStr2, new BasicHeader("User-Agent", ""), new BasicHeader("chengzivr", "1") );
				if (!Utility.stringIsEmpty(jsonString)) {

					// A reply that cannot be decrypted or parsed only prints an error, leaving
					// result empty so the code 8 check below fails.
					String decodeStr = desDecrypt(jsonString);
					
					try {

						JSONObject object = new JSONObject(decodeStr);

						String playUrl;

						JSONArray hdArray = object.optJSONArray("content");
						if (hdArray != null && hdArray.length() > 0) {
							JSONObject hdObject = hdArray.optJSONObject(0);
							if (hdObject != null) {
								playUrl = hdObject.optString("download_url");
								if (!Utility.stringIsEmpty(playUrl)) {
									result.put(
											VideoDefinition.VideoDefinition_SD,
											playUrl);
									result.put(
											VideoDefinition.VideoDefinition_HD,
											playUrl);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} catch (ParserException e) {
				e.printStackTrace();
			}

		}

		if (result.size() <= 0) {
			throw new ParserException(8,
					"result is zero");
		}
		
		// Runs only after a URL was found: a stagefright User-Agent map is turned into JSON and
		// stored via putCache under the original URI string, but only when the JSON string is
		// non-empty.
		HashMap headers = new HashMap();
		headers.put("User-Agent", "stagefright/1.2 (Linux;Android 4.4.4)");
		String cookie = VideoParserBase.toJsonString(headers);
		if (!Utility.stringIsEmpty(cookie)) {
			httpHeaders.put("httpHeader", cookie);
			VideoParserBase.putCache(uri.toString(), httpHeaders);
		}
		return result;
	}
}
