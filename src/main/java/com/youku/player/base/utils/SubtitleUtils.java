/*
 * Scrambles strings in a reversible way and back. encode pairs each input byte with a byte of a
 * digest-derived key, storing the key byte and the XOR of the two. It then XORs the whole buffer
 * with a key built from the key argument and Base64-encodes the result. decode applies these steps
 * in reverse order.
 */
package com.youku.player.base.utils;

import java.io.UnsupportedEncodingException;

public class SubtitleUtils {

    public static String DEFAULT_KEY = "";

    public static String TEST_STR = "";

    public static String DECODE_STR = "";

    /**
     * Prints one encode of TEST_STR and one decode of DECODE_STR for a manual check.
     */
    public static void main(String[] args) {

        String src = encode(TEST_STR);
        System.out.println(" test result : " + src);
        String result = decode(DECODE_STR);
        System.out.println(" decode result : " + result);
    }

    public static String decode(String src) {

        return decode(src, DEFAULT_KEY);
    }

    public static String encode(String str) {

        return encode(str, DEFAULT_KEY);
    }

    /**
     * The output is twice the input's byte length before Base64, so 3 bytes become 6, then 8
     * Base64 characters. The first key comes from a fixed number and does not depend on key. Both
     * this method and decode use the platform default charset.
     */
    public static String encode(String str, String key) {
        try {
            String tlyft_key = MD5Utils.crypt(String.valueOf(25677), "UTF-8");
            byte[] keybs = tlyft_key.getBytes();
            byte[] bs = str.getBytes();
            byte[] result = new byte[bs.length * 2];
            int count = 0;
            int i = 0;
            while (i < bs.length) {
                // Wraps the key index so the key bytes repeat over longer input.
                if (count == keybs.length) count = 0;
                // Even slots hold the key byte and odd slots hold data XOR key. decode only XORs
                // each pair, since k ^ (b ^ k) equals b, so it never needs the first key.
                result[i * 2] = keybs[count];
                result[i * 2 + 1] = (byte) (bs[i] ^ keybs[count]);
                i++;
                count++;
            }
            result = encode_key(result, key);
            String result_str = Base64.encodeBase64String(result);
            return result_str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns "" for null or empty input, for an odd decoded length, or on any exception.
     */
    public static String decode(String src, String key) {
        if (StringUtil.isEmpty(src)) {
            return "";
        }
        try {
            byte[] bs = Base64.decodeBase64(src);
            // XOR with the same key undoes encode_key, because x ^ k ^ k equals x.
            bs = encode_key(bs, key);
            byte[] result = new byte[bs.length / 2];
            if (bs.length % 2 == 0) {
                int count = 0;
                int i = 0;
                while (i < bs.length) {
                    // Java evaluates the left operand first, so this XORs bytes i and i+1 and then
                    // moves i forward by two.
                    result[count] = (byte) (bs[i++] ^ bs[i++]);
                    count++;
                }
                return new String(result);
            } else {
               return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * XORs each byte with the digest of key, repeating the digest bytes as needed. The output has
     * the same length as the input, and applying the method twice with the same key restores the
     * data.
     */
    public static byte[] encode_key(byte[] data, String key) {
        String tlyft_key = MD5Utils.crypt(key, "UTF-8");
        byte[] keybs = tlyft_key.getBytes();
        byte[] result = new byte[data.length];
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (count == keybs.length) count = 0;
            result[i] = (byte) (data[i] ^ keybs[count++]);
        }
        return result;
    }
}
