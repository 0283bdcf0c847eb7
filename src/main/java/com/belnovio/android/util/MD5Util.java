package com.belnovio.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings: of a string (UTF-8), of bytes, of a file and of an asset.
 * The file and asset forms give null when the content cannot be read, so callers comparing a
 * local plug-in with its bundled asset see a difference.
 */
public final class MD5Util {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMD5String(String s) {
		if (s == null)
			return null;
		try {
			return getMD5String(s.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getMD5String(byte[] bytes) {
		if (bytes == null)
			return null;
		MessageDigest digest = newDigest();
		digest.update(bytes);
		return toHex(digest.digest());
	}

	public static String getFileMD5Checksum(File file) {
		if (file == null || !file.isFile())
			return null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return getStreamMD5(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(is);
		}
		return null;
	}

	public static String getAssetsMD5Checksum(String assetName, Context context) {
		if (assetName == null || context == null)
			return null;
		InputStream is = null;
		try {
			is = context.getAssets().open(assetName);
			return getStreamMD5(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(is);
		}
		return null;
	}

	private static String getStreamMD5(InputStream is) throws IOException {
		MessageDigest digest = newDigest();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = is.read(buffer)) != -1) {
			digest.update(buffer, 0, read);
		}
		return toHex(digest.digest());
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// every Java runtime must provide MD5
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
			chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
		}
		return new String(chars);
	}

	private static void close(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
