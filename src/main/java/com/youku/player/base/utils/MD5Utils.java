package com.youku.player.base.utils;

import com.youku.player.base.logger.LG;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text: of a string (upper or lower case) and of a file's content.
 */
public class MD5Utils {
	private static final String TAG = "MD5Utils";

	private static String hex(byte[] digest) {
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	private static MessageDigest md5() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower-case hex MD5 of the text's bytes in the given charset; "" when the charset is unknown.
	 */
	public static String crypt(String text, String charset) {
		try {
			return hex(md5().digest(String.valueOf(text).getBytes(charset)));
		} catch (UnsupportedEncodingException e) {
			LG.e(TAG, "crypt " + e);
			return "";
		}
	}

	public static String getMD5Lower(String text) {
		return crypt(text, "UTF-8");
	}

	public static String getMD5Str(String text) {
		return crypt(text, "UTF-8").toUpperCase();
	}

	/**
	 * Lower-case hex MD5 of a file's content; null when the file cannot be read.
	 */
	public static String md5sum(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest md = md5();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (IOException e) {
			LG.e(TAG, "md5sum " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
