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

public class ParserHelper extends YoukuParser2
{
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
		MessageDigest localMessageDigest = null;
		try
		{
			localMessageDigest = MessageDigest.getInstance("");
			localMessageDigest.reset();
			localMessageDigest.update(strInput.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e1)
		{
		}
		catch (UnsupportedEncodingException e) {
		}
		byte[] arrayOfByte= localMessageDigest.digest();
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < arrayOfByte.length; i++)
		{
			if (Integer.toHexString(0xFF & arrayOfByte[i]).length() == 1)
				result.append("0").append(Integer.toHexString(0xFF & arrayOfByte[i]));
			else
				result.append(Integer.toHexString(0xFF & arrayOfByte[i]));
		}

		return result.substring(8, 24).toString().toUpperCase(Locale.getDefault());
	}

	public static synchronized String aesEncrypt(String strKey, String strPassword)
	{
		String strResult = "";
		if ((strPassword == null) || (strKey == null))
			return strResult;
		try
		{
			SecretKeySpec localSecretKeySpec = new SecretKeySpec(strPassword.getBytes(), "AES");
			Cipher localCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			localCipher.init(1, localSecretKeySpec);
			strResult = Base64.encodeToString(localCipher.doFinal(strKey.getBytes()), Base64.NO_WRAP);
		} catch (Exception localException)
		{
			localException.printStackTrace();
			strResult = ""; 
		}
		return strResult;
	}
}
