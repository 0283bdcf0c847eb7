/*
 * Encrypts strings with AES in ECB mode and Base64-encodes the cipher bytes, and reverses both
 * steps to decrypt, in a zero-filled NoPadding variant and a PKCS5 variant. Each method builds its
 * own key and Cipher from the key string's default-charset bytes, so no state is shared; the class
 * lock makes calls run one at a time. Any exception inside the try is printed and the method
 * returns "".
 */
package com.belnovio.videoparser;

import android.util.Base64;

import com.belnovio.android.util.Utility;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

//aes加密工具类
//加密步骤：先加密->再base64->已转码
//解密步骤：先base64->再解密->已解码
public final class AesUtil {
    /**
     * Null contents throws here, outside the try; other failures, such as a key that is not 16, 24
     * or 32 bytes long, are caught and yield "".
     */
    public synchronized static String encryptEcbNoPadding(String contents, String sKey) {
        String cryptograph = "";
        byte[] textBytes = contents.getBytes();
        int size = textBytes.length;
        // Rounds up to the next multiple of 16 and always adds at least one zero byte: 20 bytes
        // gives 32, and exactly 16 bytes also gives 32.
        int toIndex = (size / 16 + 1) * 16;
        byte[] input = new byte[toIndex];
        for (int i = 0; i < size; i++) {
            input[i] = textBytes[i];
        }
        for (int i = size; i < toIndex; i++) {
            input[i] = 0;
        }
        try {
            SecretKeySpec en_skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
            Cipher encipher = Cipher.getInstance("AES/ECB/NoPadding");
            encipher.init(Cipher.ENCRYPT_MODE, en_skeySpec);

            byte[] encryptBytes = encipher.doFinal(input);
            cryptograph = Base64.encodeToString(encryptBytes, Base64.DEFAULT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cryptograph;
    }

    public synchronized static String encryptEcbPkcs5(String data, String sKey) {
        String ecrypt = "";
        // A null key or null data skips encryption and returns "".
        if (sKey != null && data != null) {
            try {
                SecretKeySpec sKeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, sKeySpec);
                byte[] decrypt = cipher.doFinal(data.getBytes());
                ecrypt = Base64.encodeToString(decrypt, Base64.DEFAULT);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ecrypt;
    }

    public synchronized static String decryptEcbPkcs5(String data, String sKey) {
        String result = "";
        try {
            // When Utility.stringIsEmpty accepts data, returns "" without decoding it.
            if (Utility.stringIsEmpty(data)) {
                return result;
            }
            byte[] dataDecode = Base64.decode(data, Base64.DEFAULT);
            SecretKeySpec sKeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            // doFinal removes the PKCS5 padding; bytes whose padding does not check out throw and
            // yield "".
            byte[] decryptBytes = cipher.doFinal(dataDecode);
            result = new String(decryptBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public synchronized static String decryptEcbNoPadding(String data, String sKey) {
        String result = "";
        try {
            if (Utility.stringIsEmpty(data)) {
                return result;
            }
            byte[] dataDecode = Base64.decode(data, Base64.DEFAULT);
            SecretKeySpec sKeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec);
            byte[] decryptBytes = cipher.doFinal(dataDecode);
            result = new String(decryptBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

}
