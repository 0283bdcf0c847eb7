/*
 * Shared helpers: pulling a value from embedded JSON, a shortened hex digest, and AES encryption.
 * It never acts as a parser itself, since accepts returns false and parseVideoInfo returns null.
 */
package com.belnovio.videoparser;

import android.net.Uri;
import android.util.Base64;

import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ParserHelper extends YoukuBaseParser
{
	/**
	 * Returns the text after = only when the field splits into exactly two parts and useValue is
	 * set, e.g. a=b gives b, while a=b=c gives an empty string.
	 */
	public final String extractParam(ParamsModel paramsModel, String strOriUrl)
	{
		String strPostUrl = "";
		String strValue = "";
		JSONObject urlObject = parseEmbeddedJson(strOriUrl);
		if (urlObject != null)
		{
			strPostUrl = urlObject.optString("");
			if (!Utility.stringIsEmpty(strPostUrl))
			{
				String[] strings = strPostUrl.split("=");
				if ((strings.length == 2) && paramsModel.useValue)
				{
					strValue = strings[1];
					if (!Utility.stringIsEmpty(strValue))
						return strValue;
				}
			}
		}
		return strValue;
	}

	@Override
	public final HashMap parseVideoInfo(Uri uri)
	{
		return null;
	}

	@Override
	public final boolean accepts(Uri uri)
	{
		return false;
	}


	public static String digestShort(String strInput)
	{
		MessageDigest digest = null;
		try
		{
			digest = MessageDigest.getInstance("");
			digest.reset();
			digest.update(strInput.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e1)
		{
		}
		catch (UnsupportedEncodingException e) {
		}
		byte[] digestBytes= digest.digest();
		StringBuffer result = new StringBuffer();
		// A byte below 0x10 gets a leading zero, so every byte becomes two hex digits, e.g. 0x0A
		// becomes 0a.
		for (int i = 0; i < digestBytes.length; i++)
		{
			if (Integer.toHexString(0xFF & digestBytes[i]).length() == 1)
				result.append("0").append(Integer.toHexString(0xFF & digestBytes[i]));
			else
				result.append(Integer.toHexString(0xFF & digestBytes[i]));
		}

		// Keeps hex characters 8 to 23, sixteen in all, so the digest must be at least 12 bytes
		// long.
		return result.substring(8, 24).toString().toUpperCase(Locale.getDefault());
	}

	/**
	 * strPassword's bytes are the AES key and must be 16, 24 or 32 bytes long, or the exception
	 * yields an empty string; strKey is the text encrypted, returned as single-line Base64.
	 */
	public static synchronized String aesEncrypt(String strKey, String strPassword)
	{
		String strResult = "";
		if ((strPassword == null) || (strKey == null))
			return strResult;
		try
		{
			SecretKeySpec keySpec = new SecretKeySpec(strPassword.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			strResult = Base64.encodeToString(cipher.doFinal(strKey.getBytes()), Base64.NO_WRAP);
		} catch (Exception e)
		{
			e.printStackTrace();
			strResult = ""; 
		}
		return strResult;
	}
}
