package com.belnovio.videoparser;

import android.util.Base64;

import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the 2x2 byte-mixing key shared by all instances, and the schedule that decides how long a
 * cached key stays usable.
 */
public final class KeyCache extends FunshionParser {

    /**
     * Refresh boundaries of the day, in ascending order. isValidWindow scans them from the end, so
     * the order must be kept.
     */
    private static final String[] timeSlots = { "00:30:00", "04:30:00",
            "08:30:00", "12:30:00", "16:30:00", "20:30:00" };

    public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    public String currentTime = "";
    public String currentDate = "";
    /**
     * Set to "date_time_json" after a fetch succeeds, or to the stored preference text when
     * falling back to the cache.
     */
    public static String keyCache = "";

    /**
     * Slot 0 holds the first-byte coefficients and slot 1 the second-byte ones. Both are null
     * until the constructor loads a key, and mixKey needs both.
     */
    public static IntPair[] keyPairs = new IntPair[2];

    // Transforms a byte pair with the 2x2 key matrix, modulo 256.
    private static IntPair mixKey(int f, int r) {
        // Worked example: with keys (1,2) and (3,4), f=5 and r=6 give x=(5+18)%256=23 and
        // y=(10+24)%256=34.
        int x = ((KeyCache.keyPairs[0].coefA * f) + (KeyCache.keyPairs[1].coefA * r)) % 256;
        int y = ((KeyCache.keyPairs[0].coefB * f) + (KeyCache.keyPairs[1].coefB * r)) % 256;
        return new IntPair(x, y);
    }

    /**
     * Fetches fresh keys first. Only when none arrive does it fall back to the stored value, which
     * is used only if it is still inside the current time window. Any failure is logged, and the
     * key pairs keep their previous contents.
     */
    public KeyCache() {
        Date date = new Date();
        this.currentTime = timeFormat.format(date);
        this.currentDate = dateFormat.format(date);

        try {
            PrefsCache prefsCache = new PrefsCache(Utility.getContext());
            JSONArray jsonArr = this.isValidHash("http://www.fun.tv");
            if (jsonArr != null && jsonArr.length() > 0) {
                KeyCache.keyPairs[0] = new IntPair(jsonArr.optInt(0),
                        jsonArr.optInt(1));
                KeyCache.keyPairs[1] = new IntPair(jsonArr.optInt(2),
                        jsonArr.optInt(3));
                // The stored value is "time_json", but keyCache also carries the date.
                prefsCache.putValue("Funsion_Revclz_Key", this.currentTime
                        + "_" + jsonArr.toString());
                KeyCache.keyCache = this.currentDate + "_" + this.currentTime
                        + "_" + jsonArr.toString();
            }

            if (jsonArr == null || jsonArr.length() <= 0) {
                String cachedKeys = prefsCache
                        .getValue("Funsion_Revclz_Key");
                KeyCache.keyCache = cachedKeys.toString();
                if (!Utility.stringIsEmpty(cachedKeys)) {
                    JSONArray json = this.parseUrlList(cachedKeys);
                    if (json != null && json.length() > 0) {
                        KeyCache.keyPairs[0] = new IntPair(json.optInt(0),
                                json.optInt(1));
                        KeyCache.keyPairs[1] = new IntPair(json.optInt(2),
                                json.optInt(3));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the cached date and time fall after the latest slot boundary already
     * passed today. Before the first boundary of the day, it accepts yesterday after 20:30 or
     * today before 00:30.
     */
    private boolean isValidWindow(Date date1, Date date2) {
        try {
            Date d = null;
            // Walks back to the latest boundary strictly before the current time. d stays null
            // when the current time is at or before 00:30:00.
            for (int j = timeSlots.length - 1; j >= 0; j--) {
                d = timeFormat.parse(timeSlots[j]);
                if (timeFormat.parse(this.currentTime).after(d)) {
                    break;
                }
                d = null;
            }
            Date date3 = dateFormat.parse(this.currentDate);
            if (d != null) {
                if ((date1.compareTo(date3) == 0) && (date2.after(d))) {
                    return true;
                }

            } else {
                // The shared format's calendar still holds currentDate from the parse just above,
                // so this yields the day before. The parse must stay first.
                Calendar calendar = dateFormat.getCalendar();
                calendar.add(Calendar.DAY_OF_YEAR, -1);
                Date yesterday = calendar.getTime();
                if (((date1.compareTo(yesterday) == 0) && (date2
                        .after(timeFormat.parse("20:30:00"))))
                        || ((date1.compareTo(date3) == 0) && (date2
                                .before(timeFormat.parse("00:30:00"))))) {
                    return true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes each char as lowercase hex, padded to two digits. For example, 'A' becomes "41" and
     * '\n' becomes "0a". Chars above 0xff produce more than two digits.
     */
    private static String toHex(String arg) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (; i < arg.length(); ++i) {
            String hex = Integer.toString(arg.charAt(i), 16).toLowerCase();
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Takes one of two paths. A string exactly 28 chars long ending in "0" has the "0" swapped for
     * "=" padding, and its decoded result is hex-encoded. Any other string has its first two chars
     * dropped before Base64 decoding.
     */
    public static String parseVideoInfo(String videoInfo) {
        String videoInfoTemp = videoInfo;
        int lastIndex = videoInfoTemp.length() - 1;

        if (videoInfo.length() == '\u001C'
                && videoInfoTemp.lastIndexOf("0") == lastIndex) {
            videoInfoTemp = decodeBytes(Base64
                    .decode(videoInfoTemp.substring(0, videoInfoTemp.length() - 1)
                            + "=", Base64.DEFAULT));
            videoInfoTemp = toHex(videoInfoTemp);
        } else {
            videoInfoTemp = decodeBytes(Base64.decode(
                    videoInfoTemp.substring(2), Base64.DEFAULT));
        }
        return videoInfoTemp;
    }

    /**
     * Mixes the bytes two at a time through mixKey and emits two chars per pair. An odd final byte
     * is emitted unmixed. Bytes are masked to 0..255, so signed values never reach mixKey.
     */
    private static String decodeBytes(byte[] bVideoInfo) {
        int len = bVideoInfo.length;
        int index = 0;
        StringBuilder sBuilder = new StringBuilder();
        for (; index < len; ++index) {
            if (len == (index + 1)) {
                sBuilder.append(Character.toChars(bVideoInfo[index] & 0xff));
                break;
            }
            int index1 = bVideoInfo[index] & 0xff;
            index += 1;
            int index2 = bVideoInfo[index] & 0xff;
            sBuilder.append(Character.toChars(KeyCache.mixKey(index1, index2).coefA));
            sBuilder.append(Character.toChars(KeyCache.mixKey(index1, index2).coefB));
        }
        return sBuilder.toString();
    }

    /**
     * Expects "date_time_[a,b,c,d]". If the part count is wrong or the timestamp is outside the
     * current window, it returns an empty array. The brackets are stripped by dropping the first
     * and last char.
     */
    private JSONArray parseUrlList(String keys) {
        JSONArray jsonArr = new JSONArray();
        try {
            String[] token = keys.split("_");
            if (token == null || token.length != 3) {
                return jsonArr;
            }
            Date date = KeyCache.dateFormat.parse(token[0]);
            Date time = KeyCache.timeFormat.parse(token[1]);
            if (this.isValidWindow(date, time)) {
                if (!Utility.stringIsEmpty(token[2])) {
                    String urlList = token[2];
                    String urls = urlList.substring(1, urlList.length() - 1);
                    String[] tmpUrls = urls.split(",");
                    if (tmpUrls != null && tmpUrls.length > 0) {
                        jsonArr.put(tmpUrls[0]);
                        jsonArr.put(tmpUrls[1]);
                        jsonArr.put(tmpUrls[2]);
                        jsonArr.put(tmpUrls[3]);
                    }
                }
            } else {
                return jsonArr;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return jsonArr;
    }

    // Fetches the keys from every mirror and returns the result most of them agree on.
    private JSONArray isValidHash(String pageUrl) {
        String url = pageUrl;
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException ignored) {

        }

        String[] keyUrls = new String[] {
                "http://api.tvservice.example/v20/tv/TvVideoExtra.aspx?url="
                        + url + "&time=" + System.currentTimeMillis(),
                "http://api.tv.tvservice.example/v20/tv/TvVideoExtra.aspx?url="
                        + url + "&time=" + System.currentTimeMillis(),
                "http://api2.tv.tvservice.example/v20/tv/TvVideoExtra.aspx?url="
                        + url + "&time=" + System.currentTimeMillis() };

        JSONArray[] keyResults = new JSONArray[keyUrls.length];
        for (int j = 0; j < keyUrls.length; j++) {
            try {
                String str = getHttpHelper().fetchUrl(keyUrls[j]);
                if (!Utility.stringIsEmpty(str)) {
                    // Any fetch, decrypt or JSON failure only leaves that mirror's slot null.
                    str = AesUtil.decryptPkcs5(str, "DECRYPTION_KEY_PLACEHOLDER");
                    JSONArray keys = new JSONObject(str)
                            .optJSONArray("keys");
                    if ((keys != null) && (keys.length() > 0)) {
                        keyResults[j] = keys;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is the fallback when counting fails or nothing is counted. If every mirror failed,
        // it is null.
        JSONArray result = keyResults[0];
        try {
            HashMap<String, Integer> keyCounts = new HashMap<String, Integer>();
            for (int k = 0; k < keyResults.length; k++) {
                if (keyResults[k] == null) {
                    continue;
                }
                String keyString = keyResults[k].toString();
                if (keyCounts.containsKey(keyString)) {
                    keyCounts.put(keyString, keyCounts.get(keyString) + 1);
                } else {
                    keyCounts.put(keyString, 1);
                }
            }
            // Picks the most frequent key text. On a tie, whichever comes first in HashMap
            // iteration order wins, so the result is not fixed.
            String best = "";
            int max = 0;
            for (Map.Entry<String, Integer> item : keyCounts.entrySet()) {
                if (item.getValue() > max) {
                    max = item.getValue();
                    best = item.getKey();
                }
            }
            if (!Utility.stringIsEmpty(best)) {
                result = new JSONArray(best);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
