/*
 * Static string helpers: hex and digest output, URL encoding of characters above Latin-1, lenient
 * number parsing, null and empty checks, typed reads from a loosely typed Map, IPv4 formatting,
 * and splitting cookie text. The parsing and lookup helpers catch bad input and fall back to 0,
 * false, an empty string or the caller's default instead of throwing.
 */
package com.youku.player.base.utils;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class StringUtil {

    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "", "", "", "", "", ""};

    /**
     * A negative byte is first shifted into 0..255 by adding 256, so -1 becomes 255. It is then
     * split into high and low nibbles (255 gives 15 and 15), and each nibble is looked up in
     * hexDigits.
     */
    private static String byteToHexString(byte b) {
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    public static String byteArrayToHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(byteToHexString(b[i]));
        }
        return sb.toString();
    }

    /**
     * Returns null if anything throws, including a null origin or an unavailable algorithm.
     * getBytes uses the platform default charset, so the same text can hash differently on
     * platforms with different defaults.
     */
    public static String toMD5(String origin) {
        String resultString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("");
            resultString = byteArrayToHexString(md.digest(origin.getBytes()));
        } catch (Exception e) {

        }
        return resultString;
    }

    /**
     * Only characters above 255 are encoded with the given charset; characters up to 255,
     * including spaces and '?', pass through unchanged. A run of high characters is collected in
     * buf and encoded as one piece, so "a中文b" becomes "a", then the encoded "中文", then "b".
     * Surrogate pairs stay together this way.
     */
    public static String encodeURL(String url, String code)
            throws UnsupportedEncodingException {
        StringBuilder out = new StringBuilder();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c > 255) {
                buf.append(c);
            } else {
                // The pending run is flushed before the low character is appended, which keeps the
                // output in input order.
                if (buf.length() != 0) {
                    out.append(URLEncoder.encode(buf.toString(), code));
                    buf.delete(0, buf.length());
                }
                out.append(c);
            }
        }
        // flush characters left over at the end of the url
        if (buf.length() != 0) {
            out.append(URLEncoder.encode(buf.toString(), code));
        }

        return out.toString();
    }

    /**
     * Null, empty or unparseable text gives 0, e.g. "12a" gives 0. Callers cannot tell that apart
     * from a real "0".
     */
    public static int string2Int(String value) {
        if (!isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception err) {
            }
        }
        return 0;
    }


    /**
     * Null, empty or non-numeric text keeps defaultValue. So does text that overflows a long, such
     * as "9999999999999999999".
     */
    public static long parseLong(String string, long defaultValue) {
        long value = defaultValue;
        if (!StringUtil.isEmpty(string)) {
            try {
                value = Long.parseLong(string);
            } catch (NumberFormatException e) {
                value = defaultValue;
            }
        }
        return value;
    }

    /**
     * string转float 为空时返回0.0f,而Float.parseFloat(str)会抛异常
     *
     * @param value 要转的字符串
     * @return 0.0f or 要转的值
     */
    public static float string2Float(String value) {
        if (!isEmpty(value)) {
            try {
                return Float.parseFloat(value);
            } catch (Exception err) {
            }
        }
        return 0.0f;
    }

    public static boolean isEmpty(String str) {
        return (null == str) || (0 == str.length());
    }

    /**
     * False for null; true for "" or whitespace only, such as "   ".
     */
    public static boolean isBlank(String str) {
        return (null != str) && (isEmpty(str.trim()));
    }

    /**
     * True for null or the literal "null" in any case with surrounding whitespace, e.g. " NULL ".
     */
    public static boolean isNull(String str) {
        return (null == str) || ("null".equalsIgnoreCase(str.trim()));
    }

    /**
     * False for null, "" and "null"; a string of spaces still counts as not empty.
     */
    public static boolean isNotEmpty(String str) {
        return !isEmpty(str) && !isNull(str);
    }

    public static String toString(int i) {

        return String.valueOf(i);
    }

    public static String toString(boolean b) {
        return String.valueOf(b);
    }

    public static String toString(double d) {
        return String.valueOf(d);
    }

    public static String toString(long l) {
        return String.valueOf(l);
    }

    /**
     * The least significant byte becomes the first octet, so 0x0101A8C0 gives 192.168.1.1. The
     * unsigned shift >>> keeps the last octet in 0..255 even when the sign bit is set.
     */
    public static String getIp(int ipAddress) {

        StringBuffer ipAddressInfo = new StringBuffer("");
        ipAddressInfo.append(String.valueOf(ipAddress & 0xFF));
        ipAddressInfo.append(".");
        ipAddressInfo.append(String.valueOf((ipAddress & 0xFFFF) >>> 8));
        ipAddressInfo.append(".");
        ipAddressInfo.append(String.valueOf((ipAddress & 0xFFFFFF) >>> 16));
        ipAddressInfo.append(".");
        ipAddressInfo.append(String.valueOf(ipAddress >>> 24));
        return ipAddressInfo.toString();
    }

    /**
     * Numbers are truncated to int and compared with 1, so 1.9 gives true and 2 gives false. A
     * Long is cast to int first, so 4294967297L also gives true. A missing key or any other type
     * keeps defaultValue.
     */
    public static boolean getBoolean(String key, Map<Object, Object> obj, boolean defaultValue) {
        boolean result = defaultValue;
        if (obj != null) {
            try {

                Object data = obj.get(key);
                if (data instanceof Integer) {
                    result = (Integer) data == 1;
                } else if (data instanceof String) {
                    // Any text other than "true" (ignoring case), including "", gives false rather
                    // than defaultValue.
                    result = getBooleanFormStr((String) data);
                } else if (data instanceof Double) {
                    result = ((int) ((Double) data).doubleValue() == 1);
                } else if (data instanceof Float) {
                    result = ((int) ((Float) data).floatValue() == 1);
                } else if (data instanceof Long) {
                    result = ((int) ((Long) data).longValue() == 1);
                } else if (data instanceof Boolean) {
                    result = (Boolean) data;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = defaultValue;
            }
        } else {
            result = defaultValue;
        }
        return result;
    }

    /**
     * A String goes through getIntFormStr, so bad text gives 0, not defaultValue. A Double or
     * Float truncates toward zero (-2.7 gives -2), a Long wraps on overflow, and a Boolean maps
     * true to 1 and false to 0.
     */
    public static int getInt(String key, Map<Object, Object> obj, int defaultValue) {
        if (obj != null) {
            try {
                Object data = obj.get(key);
                if (data instanceof Integer) {
                    defaultValue = (Integer) data;
                } else if (data instanceof String) {
                    defaultValue = getIntFormStr((String) data);
                } else if (data instanceof Double) {
                    defaultValue = (int) ((Double) data).doubleValue();
                } else if (data instanceof Float) {
                    defaultValue = (int) ((Float) data).floatValue();
                } else if (data instanceof Long) {
                    defaultValue = (int) ((Long) data).longValue();
                } else if (data instanceof Boolean) {
                    defaultValue = ((Boolean) data) ? 1 : 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }


    /**
     * A null map, a missing key or an unsupported type gives "". Numbers use their own toString,
     * so Double 3.0 gives "3.0".
     */
    public static String getString(String key, Map<Object, Object> obj) {
        String result = "";
        if (obj != null) {
            try {
                Object data = obj.get(key);
                if (data instanceof Integer) {
                    result = (Integer) data + "";
                } else if (data instanceof String) {
                    result = (String) data;
                } else if (data instanceof Double) {
                    result = (Double) data + "";
                } else if (data instanceof Float) {
                    result = (Float) data + "";
                } else if (data instanceof Long) {
                    result = (Long) data + "";
                } else if (data instanceof Boolean) {
                    result = ((Boolean) data).toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * TextUtils.isEmpty makes both null and "" return 0 without trying to parse.
     */
    public static int getIntFormStr(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            try {
                return Integer.parseInt(txt);
            } catch (NumberFormatException e1) {
            }
        }
        return 0;
    }


    /**
     * Boolean.parseBoolean does not throw; only "true" in any case gives true.
     */
    public static boolean getBooleanFormStr(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            try {
                return Boolean.parseBoolean(txt);
            } catch (NumberFormatException e1) {
            }
        }
        return false;
    }

    /**
     * Appends the current Unix time in whole seconds to the formatted current date.
     */
    public static String getRandomNumber16() {
        String time = new SimpleDateFormat("").format(new Date());
        String lastTime = String.valueOf(System.currentTimeMillis() / 1000);
        return time + lastTime;
    }

    /**
     * Splits the cookie text on ';' and returns the first non-empty piece that passes the contains
     * check, unchanged and with any leading space. Null or empty input, or no matching piece,
     * gives "". Only lengths are logged, never the cookie content.
     */
    public static String getUserYktk(String str) {
        LG.e("getUserYktk", "getUserYktk cookie length : " + (str == null ? 0 : str.length()));
        String result = "";
        if (TextUtils.isEmpty(str)) {
            LG.e("getUserYktk", "getUserYktk cookie is null");
            return result;
        }
        String[] sps = str.split(";");
        if (sps == null || sps.length == 0) {
            LG.e("getUserYktk", "getUserYktk sp is null");
            return result;
        }
        int size = sps.length;
        for (int i = 0; i < size; ++i) {
            String cookie = sps[i];
            if (!TextUtils.isEmpty(cookie) && cookie.contains("")) {
                result = cookie;
                break;
            }
        }
        LG.e("getUserYktk", "" + result.length());
        return result;
    }


    /**
     * If cookie starts with key, the text after the key is returned: key "a=" and cookie "a=5"
     * give "5". Otherwise cookie itself is returned unchanged. An empty key or cookie gives "".
     */
    public static String getValueWithKey(String key, String cookie) {
        LG.e("getValueWithKey", "getValueWithKey key : " + key + " ,value length : " + (cookie == null ? 0 : cookie.length()));
        String result = "";
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(cookie)) {
            return result;
        }
        result = cookie;
        try {
            if (cookie.contains(key) && cookie.startsWith(key) && cookie.length() >= key.length()) {
                result = cookie.substring(key.length(), cookie.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LG.e("getValueWithKey", "getValueWithKey result length : " + result.length());
        return result;
    }
}
