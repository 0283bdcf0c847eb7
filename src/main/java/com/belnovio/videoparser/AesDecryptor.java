/*
 * Decrypts a Base64 string with AES in CBC mode using the class's fixed key and IV, then strips
 * trailing padding by hand and returns the plaintext as UTF-8. The cipher is created with
 * NoPadding, so the length fix-up before decryption and the padding scan after it are both done
 * here rather than by the cipher.
 */
package com.belnovio.videoparser;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesDecryptor
{
	private final static byte[] KEY = {};
	private final static byte[] IV = {};

    public static String decrypt(String content) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
    	byte[] bytecontent;
    	Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
    	
        final int blocksize = cipher.getBlockSize();
        bytecontent = Base64.decode(content, Base64.DEFAULT);
        // NoPadding needs whole blocks, so a short tail is zero-filled up to the next block
        // boundary, e.g. 20 bytes with block size 16 becomes 20 + 16 - 4 = 32 bytes.
        if(bytecontent.length % blocksize != 0)
        {
        	byte[] tmpcontent = new byte[bytecontent.length + blocksize - bytecontent.length % blocksize];
        	System.arraycopy(bytecontent, 0, tmpcontent, 0, bytecontent.length);
        	bytecontent = tmpcontent;
        }
        IvParameterSpec ips = new IvParameterSpec(IV);
        SecretKeySpec skspec = new SecretKeySpec(KEY, "AES");
        cipher.init(Cipher.DECRYPT_MODE, skspec, ips);
        bytecontent = cipher.doFinal(bytecontent);
        //remove padding
        byte padflag = bytecontent[bytecontent.length - 1];
        boolean hasPadding = true;
        // The last byte n is taken as the pad length and padding counts as present only if each of
        // the last n bytes equals n, e.g. a plaintext ending 03 03 03 loses three bytes. When n is
        // 0 the loop does not run and nothing is removed.
        for(int i = bytecontent.length - 1; i > bytecontent.length - 1 - padflag; i--)
        {
            if(bytecontent[i] == padflag)
                continue;
            hasPadding = false;
            break;
        }
        String result = "";
        if(hasPadding) {
        	byte[] tmpcontent = new byte[bytecontent.length - padflag];
        	System.arraycopy(bytecontent, 0, tmpcontent, 0, bytecontent.length - padflag);

            result = new String(tmpcontent, "utf-8");
        } else {
		 	// Without a matching run the full decrypted buffer, including any trailing bytes, is
		 	// decoded as text.
		 	result = new String(bytecontent, "utf-8");
        }
        
        return result;
    }
}
