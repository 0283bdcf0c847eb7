package com.youku.player.base.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the player's encrypted API answers (AES/ECB/PKCS5Padding with the API key).
 */
public class AESUtils {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final String DEFAULT_KEY = "AES_KEY_PLACEHLD";

	private static Cipher cipher(int mode) throws GeneralSecurityException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(DEFAULT_KEY.getBytes("UTF-8"), "AES"));
		return cipher;
	}

	/**
	 * Decrypts the data; data that was not encrypted with the key throws IllegalArgumentException.
	 */
	public static byte[] decrypt(byte[] data) throws UnsupportedEncodingException {
		try {
			return cipher(Cipher.DECRYPT_MODE).doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("decrypt failed", e);
		}
	}
}
