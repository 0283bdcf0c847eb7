package com.ixraren.epg.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Triple-DES (DESede/CBC/PKCS5) of the passport login responses: the body is Base64 of the
 * encrypted UTF-8 text. The key and IV are the passport client's credentials, set by the app
 * (secretKey, 24 bytes; iv, 8 bytes); without them nothing can be decoded.
 */
public class LoginDes3Util {
	public static String secretKey = null;
	public static String iv = null;

	public static String decode(String encrypted) throws Exception {
		if (secretKey == null || iv == null) {
			throw new IllegalStateException("passport key not set");
		}
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(secretKey.getBytes("UTF-8"))),
				new IvParameterSpec(iv.getBytes("UTF-8")));
		return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
	}
}
