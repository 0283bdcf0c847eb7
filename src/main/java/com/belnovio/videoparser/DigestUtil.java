/*
 * Turns a string into a lowercase hexadecimal message digest of its UTF-8 bytes, and returns an
 * empty string when the digest cannot be computed.
 */
package com.belnovio.videoparser;

import java.security.MessageDigest;

public final class DigestUtil {
    public static String hexDigest(String input) {
        return digestHex("" + input);
    }

    private static String digestHex(String input) {
        String hexResultString = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            StringBuilder hexValueSb = new StringBuilder();
            byte[] byteArray = messageDigest.digest(input.getBytes("UTF-8"));
            for (byte b : byteArray) {
                // The high and low nibbles are written separately, so every byte yields exactly
                // two characters: 0x0A gives "0" then "a".
                hexValueSb.append(Integer.toHexString((b & 240) >>> 4));
                hexValueSb.append(Integer.toHexString(b & 15));
            }
            hexResultString = hexValueSb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return hexResultString;
    }
}
