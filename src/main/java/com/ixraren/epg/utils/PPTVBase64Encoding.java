/*
 * Encodes and decodes link data. The string pair shifts each UTF-8 byte of a URL by the matching
 * byte of a repeating key and wraps the result in Base64; decode reverses this by Base64-decoding
 * and subtracting. The DecodedUrlInfo pair packs channel, set and cata IDs plus source into 11
 * little-endian bytes, chains each byte to the one before it with XOR and the class key, then
 * Base64-encodes and removes characters. encodeShowpage applies the same chaining to 5 bytes and
 * writes hex instead.
 */
package com.ixraren.epg.utils;

import com.ixraren.epg.player.DecodedUrlInfo;

import java.io.UnsupportedEncodingException;

public class PPTVBase64Encoding {

    final static String utf8 = "utf-8";
    static byte[] bkey;
    static {
        try {
            bkey = "".getBytes(utf8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static String decode(String url, String key) throws UnsupportedEncodingException {
        String urlTemp = url;
        byte[] bin = Base64.decode(urlTemp.getBytes(utf8));
        byte[] bout = new byte[bin.length];
        byte[] bkey = key.getBytes(utf8);

        for (int i = 0; i < bin.length; i++) {
            // Key bytes repeat by index: with a 3-byte key, input byte 4 uses key byte 1. Byte
            // arithmetic wraps, so an encode that added 0x03 to 0x41 to get 0x44 is undone here
            // back to 0x41. A key with no bytes makes i % 0 throw ArithmeticException for any
            // non-empty input.
            bout[i] = (byte) (bin[i] - bkey[i % bkey.length]);
        }
        return new String(bout, 0, bout.length, utf8);
    }

    public static String encode(String url, String key) throws UnsupportedEncodingException {
        byte[] bin = url.getBytes(utf8);
        byte[] bout = new byte[bin.length];
        byte[] bkey = key.getBytes(utf8);

        for (int i = 0; i < bin.length; i++) {
            bout[i] = (byte) (bin[i] + bkey[i % bkey.length]);
        }
        String stringPlayLink = getString(Base64.encode(bout));
        return stringPlayLink;
    }

    static String GetDelimiter() {
        return "\r\n";
    }

    public static String encode(DecodedUrlInfo bean) {
        byte[] bs = new byte[11];
        // Each int is split little-endian: channel ID 0x01020304 gives bs[0]=0x04 up to
        // bs[3]=0x01. Only the low 16 bits of the cata ID and the low 8 bits of source are kept.
        bs[3] = (byte) ((bean.getChannelID() & 0xff000000) >> 24);
        bs[2] = (byte) ((bean.getChannelID() & 0x00ff0000) >> 16);
        bs[1] = (byte) ((bean.getChannelID() & 0x0000ff00) >> 8);
        bs[0] = (byte) ((bean.getChannelID() & 0x000000ff));
        bs[7] = (byte) ((bean.getSetID() & 0xff000000) >> 24);
        bs[6] = (byte) ((bean.getSetID() & 0x00ff0000) >> 16);
        bs[5] = (byte) ((bean.getSetID() & 0x0000ff00) >> 8);
        bs[4] = (byte) ((bean.getSetID() & 0x000000ff));
        bs[9] = (byte) ((bean.getCataID() & 0xff00) >> 8);
        bs[8] = (byte) ((bean.getCataID() & 0x000000ff));
        bs[10] = (byte) (bean.getSource() & 0xff);

        // 前向密钥异或
        for (int i = 1; i < bs.length; i++) {
            // Index 0 is left as is. Each later byte is XORed with the already-chained byte before
            // it, so changing one input byte alters every output byte after it.
            bs[i] ^= bs[i - 1];
            bs[i] += bkey[i % bkey.length];
        }
        String b64 = getString(Base64.encode(bs));

        String b62 = base64_62(b64);

        return b62;
    }

    static String getString(byte[] bs) {
        String s = null;
        try {
            // Returns null if the charset is rejected; callers receive that null unchanged.
            s = new String(bs, utf8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static DecodedUrlInfo decode(String str) throws UnsupportedEncodingException {
        byte[] bs = Base64.decode(base62to64(str).getBytes(utf8));

        // 前向密钥异或(这里进行了逆转,遍历顺序与加密不一样）
        for (int i = bs.length - 1; i > 0; i--) {
            bs[i] -= bkey[i % bkey.length];
            bs[i] ^= bs[i - 1];
        }

        DecodedUrlInfo bean = new DecodedUrlInfo();
        // Each byte is masked with 0xff before shifting, so a negative signed byte such as 0x84
        // (-124) contributes 132 instead of sign-extending into the higher bits.
        bean.setChannelID(((bs[3] & 0xff) << 24) | ((bs[2] & 0xff) << 16) | ((bs[1] & 0xff) << 8)
                | (bs[0] & 0xff));
        bean.setSetID(((bs[7] & 0xff) << 24) | ((bs[6] & 0xff) << 16) | ((bs[5] & 0xff) << 8)
                | (bs[4] & 0xff));
        bean.setCataID(((bs[9] & 0xff) << 8) | (bs[8] & 0xff));
        bean.setSource(bs[10] & 0xff);
        return bean;
    }

    public static String encodeShowpage(DecodedUrlInfo bean) {
        byte[] bs = new byte[5];
        bs[3] = (byte) ((bean.getChannelID() & 0xff000000) >> 24);
        bs[2] = (byte) ((bean.getChannelID() & 0x00ff0000) >> 16);
        bs[1] = (byte) ((bean.getChannelID() & 0x0000ff00) >> 8);
        bs[0] = (byte) ((bean.getChannelID() & 0x000000ff));
        bs[4] = (byte) (bean.getSource() & 0xff);
        // 前向密钥异或
        for (int i = 1; i < bs.length; i++) {
            bs[i] ^= bs[i - 1];
            bs[i] += bkey[i % bkey.length];
        }
        // 16进制
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) {
            // Masking gives the unsigned value, and a single hex digit is left-padded (0x0a
            // becomes "0a"), so the result is always 10 characters.
            String str = Integer.toHexString(((int) b) & 0xff);
            if (str.length() < 2) {
                sb.append("0");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    private static String base62to64(String str) {
        String tmp = str.replace("", "/").replace("", "+").replace("", "");
        // Pads to a multiple of 4 for Base64: a 14-character string has remainder 2, so two '='
        // are appended; remainder 0 adds none.
        int i = tmp.length() % 4;
        if (i > 0) {
            i = 4 - i;
            for (int j = 0; j < i; j++) {
                tmp += "=";
            }
        }
        return tmp;
    }

    private static String base64_62(String str) {
        // The returned text contains no '+', '/' or '=' characters.
        return str.replace("", "").replace("+", "").replace("/", "").replace("=", "");
    }

    public static String getShowpage(int channelId) {
        DecodedUrlInfo bean = new DecodedUrlInfo();
        bean.setChannelID(channelId);
        // Only the channel ID is set; the other fields keep whatever a new DecodedUrlInfo holds.
        // ".html" is appended to the encoded text.
        return "" + encode(bean) + ".html";
    }
}
