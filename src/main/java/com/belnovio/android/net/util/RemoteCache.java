/*
 * Stores and reads string values in a remote key-value service over HTTP. Reads build a get URL
 * from the key, app type and version code. Writes build a set URL that also carries a server
 * timestamp, an MD5 signature over timestamp and key, and an expiry in seconds, then post the body
 * synchronously or asynchronously. Values are AES-encrypted and Base64-encoded before upload and
 * decrypted after download with one fixed key, except through the WithOut and WithoutDecrypt
 * variants.
 */
package com.belnovio.android.net.util;

import android.util.Base64;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RemoteCache {
	/**
	 * Host comes from the serverdomain setting, with a default chosen by app type; both endpoints
	 * are fixed once, when the class loads.
	 */
	private static final String kAssistApi = "http://" + BaseSetting.getConfig("serverdomain", Utility.getAppType()==AppType.MoliTVCIBN?"gateway.tvpartner.example" :"service.mediaapp.example") + "/v20/tv/RemoteCache.aspx";
	private static final String kTimeApi = "http://" + BaseSetting.getConfig("serverdomain", Utility.getAppType()==AppType.MoliTVCIBN?"gateway.tvpartner.example" :"service.mediaapp.example") + "/v20/tv/Time.aspx";
	public static final String kLogTag = "RemoteCache";

	/**
	 * An absent key and a failed decryption both come back as an empty string.
	 */
	public String getKV(String k) {
		String result = getKVWithoutDecrypt(k);
		if (!Utility.stringIsEmpty(result))
			result = DecryptPKCS5(result, "REPLACE_AES_KEY!");
		return result;
	}

	/**
	 * Network failures are printed and swallowed, and an empty response is normalised to an empty
	 * string.
	 */
	public String getKVWithoutDecrypt(String k) {
		String api = this.buildRequestUrl(k);
		String result = "";
		try {
			result = HttpRequest.httpRequestString(api);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (Utility.stringIsEmpty(result)) {
			result = "";
		}
		return result;
	}

	public void setKVAsync(String k, String v, int expire_seconds) {
		String b = this.buildUploadUrl(k, expire_seconds);
		String p = encryptPKCS5(v, "REPLACE_AES_KEY!");
		HttpRequest.asyncPost(b, p.getBytes());
	}

	public void setKVSync(String k, String v, int expire_seconds) {
		String b = this.buildUploadUrl(k, expire_seconds);
		String p = encryptPKCS5(v, "REPLACE_AES_KEY!");
		HttpRequest.syncPost(b, p.getBytes());
	}

	public void setKVWithOutEncryptAsync(String k, String v, int expire_seconds) {
		String b = this.buildUploadUrl(k, expire_seconds);
		HttpRequest.asyncPost(b, v.getBytes());
	}

	public void setKVWithOutEncryptsync(String k, String v, int expire_seconds) {
		String b = this.buildUploadUrl(k, expire_seconds);
		HttpRequest.syncPost(b, v.getBytes());
	}

	/**
	 * AES in ECB mode with PKCS5 padding, Base64 output. The secret's raw bytes form the key, so
	 * it must be 16, 24 or 32 bytes long, or the exception is printed and an empty string
	 * returned.
	 */
	public static synchronized String encryptPKCS5(String plainText, String secret) {
		String result = "";
		if (secret != null && plainText != null) {
			try {
				SecretKeySpec spec = new SecretKeySpec(secret.getBytes(), "AES");
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, spec);
				result = new String(Base64.encodeToString(cipher.doFinal(plainText.getBytes()), Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reverses encryptPKCS5 and decodes the clear bytes with the platform charset; empty input, a
	 * wrong key or a padding error gives an empty string.
	 */
	public static synchronized String DecryptPKCS5(String encryptExpr, String secret) {
		String result = "";
		try {
			if (Utility.stringIsEmpty(encryptExpr))
				return result;
			byte[] bytesEncryptExpr = Base64.decode(encryptExpr, Base64.DEFAULT);
			SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] clearbyte = cipher.doFinal(bytesEncryptExpr);
			result = new String(clearbyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildRequestUrl(String k) {
		StringBuilder builder = new StringBuilder();
		builder.append(kAssistApi).append("?m=get");
		builder.append("&k=").append(k);
		builder.append("&apptype=").append(Utility.getAppType().toString());
		builder.append("&v=").append(Utility.getVersionCode());
		return builder.toString();
	}

	/**
	 * Makes a blocking time request per upload. The signature is the MD5 of timestamp, key and a
	 * fixed salt joined by underscores: t=42 and k=abc hash "42_abc_SIGNING_SALT".
	 */
	private String buildUploadUrl(String k, int e) {
		StringBuilder builder = new StringBuilder();
		long t = this.getTime();
		builder.append(kAssistApi).append("?m=set");
		builder.append("&t=").append(t);
		builder.append("&k=").append(k);
		String s = MD5Util.getMD5String(t + "_" + k + "_SIGNING_SALT");
		builder.append("&s=").append(s);
		builder.append("&e=").append(e);
		builder.append("&apptype=").append(Utility.getAppType().toString());
		builder.append("&v=").append(Utility.getVersionCode());
		return builder.toString();
	}

	/**
	 * Uses the server's clock so signatures match it, and falls back to local
	 * System.currentTimeMillis when the request or parsing throws.
	 */
	private long getTime() {
		try {
			String response = HttpRequest.httpRequestString(kTimeApi);
			return Utility.parseInt(response);
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return System.currentTimeMillis();
	}
}
