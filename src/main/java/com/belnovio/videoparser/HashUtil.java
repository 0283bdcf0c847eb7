/*
 * Produces hexadecimal digest strings. hexDigest hashes the platform-default bytes of its input
 * directly. shiftThenHexDigest first rotates each ASCII digit by three places and each ASCII
 * letter by seven places within its own range, then hashes the result. The rotation table is
 * filled once in the static initializer and only read afterwards. Both paths catch failures and
 * return an empty string instead.
 */
package com.belnovio.videoparser;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public final class HashUtil {
    /**
     * Indexed by a nibble value from 0 to 15.
     */
    private static char[] hexDigitsLower = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static char[] hexDigitsUpper = new char[]{};
    /**
     * Raw map from each ASCII digit or letter to its rotated counterpart; any character not in the
     * map passes through unchanged.
     */
    private static Map charShiftMap;

    static {
        // Digits shift by 3 modulo 10, so '8' becomes '1'; letters shift by 7 modulo 26 and keep
        // their case, so 'x' becomes 'e' and 'T' becomes 'A'.
        charShiftMap = new HashMap();
        charShiftMap.put('0', '3');
        charShiftMap.put('1', '4');
        charShiftMap.put('2', '5');
        charShiftMap.put('3', '6');
        charShiftMap.put('4', '7');
        charShiftMap.put('5', '8');
        charShiftMap.put('6', '9');
        charShiftMap.put('7', '0');
        charShiftMap.put('8', '1');
        charShiftMap.put('9', '2');
        charShiftMap.put('a', 'h');
        charShiftMap.put('b', 'i');
        charShiftMap.put('c', 'j');
        charShiftMap.put('d', 'k');
        charShiftMap.put('e', 'l');
        charShiftMap.put('f', 'm');
        charShiftMap.put('g', 'n');
        charShiftMap.put('h', 'o');
        charShiftMap.put('i', 'p');
        charShiftMap.put('j', 'q');
        charShiftMap.put('k', 'r');
        charShiftMap.put('l', 's');
        charShiftMap.put('m', 't');
        charShiftMap.put('n', 'u');
        charShiftMap.put('o', 'v');
        charShiftMap.put('p', 'w');
        charShiftMap.put('q', 'x');
        charShiftMap.put('r', 'y');
        charShiftMap.put('s', 'z');
        charShiftMap.put('t', 'a');
        charShiftMap.put('u', 'b');
        charShiftMap.put('v', 'c');
        charShiftMap.put('w', 'd');
        charShiftMap.put('x', 'e');
        charShiftMap.put('y', 'f');
        charShiftMap.put('z', 'g');
        charShiftMap.put('A', 'H');
        charShiftMap.put('B', 'I');
        charShiftMap.put('C', 'J');
        charShiftMap.put('D', 'K');
        charShiftMap.put('E', 'L');
        charShiftMap.put('F', 'M');
        charShiftMap.put('G', 'N');
        charShiftMap.put('H', 'O');
        charShiftMap.put('I', 'P');
        charShiftMap.put('J', 'Q');
        charShiftMap.put('K', 'R');
        charShiftMap.put('L', 'S');
        charShiftMap.put('M', 'T');
        charShiftMap.put('N', 'U');
        charShiftMap.put('O', 'V');
        charShiftMap.put('P', 'W');
        charShiftMap.put('Q', 'X');
        charShiftMap.put('R', 'Y');
        charShiftMap.put('S', 'Z');
        charShiftMap.put('T', 'A');
        charShiftMap.put('U', 'B');
        charShiftMap.put('V', 'C');
        charShiftMap.put('W', 'D');
        charShiftMap.put('X', 'E');
        charShiftMap.put('Y', 'F');
        charShiftMap.put('Z', 'G');
    }

    public static String hexDigest(String input) {
        return digestToHex(input, "lower");
    }

    /**
     * Hashes the platform-default encoding of s, unlike DigestUtil, which uses UTF-8. A letterCase
     * other than "lower" or "upper" throws inside the loop, which is caught and gives an empty
     * result.
     */
    private static String digestToHex(String s, String letterCase) {
        String hexDigest;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(s.getBytes());
            byte[] digest = messageDigest.digest();
            hexDigest = "";
            for (byte b : digest) {
                char[] hexDigits;
                if (letterCase.equalsIgnoreCase("lower")) {
                    hexDigits = hexDigitsLower;
                } else if (letterCase.equalsIgnoreCase("upper")) {
                    hexDigits = hexDigitsUpper;
                } else {
                    throw new RuntimeException("");
                }
                // The & 15 after >>> 4 is needed because b is sign-extended to int: (byte) 0xF0
                // becomes -16, and shifting that without the mask leaves a value far above 15.
                hexDigest += new String(new char[]{hexDigits[(b >>> 4) & 15], hexDigits[b & 15]});
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            hexDigest = "";
        }
        return hexDigest;
    }

    /**
     * Empty input returns an empty string without hashing.
     */
    public static String shiftThenHexDigest(String src) {
        char[] srsArr = src.toString().toCharArray();
        StringBuilder shiftChars = new StringBuilder();
        for (char ch : srsArr) {
            if (charShiftMap.containsKey(ch)) {
                // The cast is needed because the map is raw; ch is autoboxed for the lookup.
                ch = (Character) charShiftMap.get(ch);
            }
            shiftChars.append(ch);
        }
        if (shiftChars.length() == 0) {
            return "";
        }
        StringBuffer hexBuf = new StringBuffer();
        String digestHex = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            int i;
            digest.update(shiftChars.toString().getBytes(""));
            byte[] rs = digest.digest();
            for (i = 0; i < rs.length; i++) {
                // Pads values below 16 with a leading zero (0x07 gives "07"), so every byte yields
                // two characters.
                if ((rs[i] & 255) < 16) {
                    hexBuf.append("0" + Integer.toHexString(rs[i] & 255));
                } else {
                    hexBuf.append(Integer.toHexString(rs[i] & 255));
                }
            }
            digestHex = hexBuf.toString();
        } catch (Exception e) {
        }
        return digestHex;
    }
}
