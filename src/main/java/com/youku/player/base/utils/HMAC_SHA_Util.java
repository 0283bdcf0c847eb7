/*
 * Computes HMAC-SHA1 signatures and returns them as Base64 text without line breaks, using either
 * a built-in key or a key the caller supplies.
 */
package com.youku.player.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HMAC_SHA_Util {
	private static final String HMAC_SHA1 = "HmacSHA1";
	private static final String DEFAULT_KEY = "HMAC_SIGN_KEY_PLACEHOLDER";

	/**
	 * 使用默认密钥以HMAC-SHA对明文进行签名
	 * 
	 * @param str
	 *            规定的字符串
	 * @return Base64编码的签名数据
	 */
	public static String getSignature(String str) {
		// Encodes both the text and the built-in key as UTF-8 and delegates to the byte overload;
		// the result is null if encoding fails.
		String signature = null;
		try {
			signature = getSignature(str.getBytes("UTF-8"),
					DEFAULT_KEY.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return signature;
	}

	/**
	 * 使用HMAC-SHA签名方法对对encryptText进行 签名
	 * 
	 * @param encryptText
	 *            被签名的字符串
	 * @param encryptKey
	 *            密钥
	 * @return Base64编码的签名数据
	 */
	public static String getSignature(byte[] encryptText, byte[] encryptKey) {
		try {
			// Each call gets its own Mac, so no state is shared between calls. Key, algorithm or
			// state failures are logged and give null, which callers such as urlSignature treat as
			// no signature.
			SecretKeySpec signingKey = new SecretKeySpec(encryptKey, HMAC_SHA1);
			Mac mac = Mac.getInstance(HMAC_SHA1);
			mac.init(signingKey);
			byte[] rawSignature = mac.doFinal(encryptText);

			return android.util.Base64.encodeToString(rawSignature, android.util.Base64.NO_WRAP);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}
}
