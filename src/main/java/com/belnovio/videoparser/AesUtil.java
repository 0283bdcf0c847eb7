package com.belnovio.videoparser;

import android.util.Base64;

import com.belnovio.android.util.Utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {
	
	static public synchronized String encryptZeroPadded(String data, String key) {
        byte[] raw = data.getBytes();
        int len = raw.length;
        int total = (len / 16 + 1) * 16;// 子节数必须为blocksize的整数倍
		byte[] rawExtra = new byte[total];
        for (int i = 0; i < len; i++) 
        	rawExtra[i] = raw[i];
        for (int i = len; i < total; i++)  // 填充部分以0补齐
        	rawExtra[i] = 0;
		String ret = "";
		try{
			SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, sks);
			byte[] encrypted = cipher.doFinal(rawExtra);
			ret = Base64.encodeToString(encrypted, Base64.DEFAULT);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
        return ret;
    }

	

	
	static public synchronized String encryptPkcs5(String data, String key)
	{
		String ret = "";
		if(key == null || data == null)
			return "";
		try{
			SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, sks);
			byte[] encrypted = cipher.doFinal(data.getBytes());
			ret = Base64.encodeToString(encrypted, Base64.DEFAULT);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	static public synchronized String decryptPkcs5(String data, String key)
	{
		String ret = "";
		try{
			if(Utility.stringIsEmpty(data))
				return ret;
			byte[] raw = Base64.decode(data, Base64.DEFAULT);
			SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			byte[] encrypted = cipher.doFinal(raw);
			ret = new String(encrypted);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	static public synchronized String decryptNoPadding(String data, String key)
	{
		String ret = "";
		try{
			if(Utility.stringIsEmpty(data))
				return ret;
			byte[] raw = Base64.decode(data, Base64.DEFAULT);
			SecretKeySpec sks = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, sks);
			byte[] encrypted = cipher.doFinal(raw);
			ret = new String(encrypted);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return ret;
	}
	
	
}
