/*
 * Static helpers for the ad plugin: preference and JSON reads, a disk cache of response text keyed
 * by an MD5 digest, a queue of GET requests saved as JSON files and replayed later, and the
 * version-range and IP-info filters that decide whether an ad may show. saveRequestSession writes
 * one file per request. cleanCacheDir replays those files through processCacheFile and
 * sendGetRequest, deleting each file once it is sent or found unusable. readFreshCache and
 * saveCacheText both go through getCacheFilePath, so a given key always maps to the same file. The
 * static lock and cleaning flag keep replay passes from overlapping.
 */
package com.belnovio.dataplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdDataCache {
	private static Object lock = new Object();
	/**
	 * Set for the length of a cleanCacheDir pass, so a second call that sees it true returns at
	 * once instead of queueing on lock.
	 */
	private static boolean cleaning = false;
	private static boolean pending = false;
	private static String currentUrl = null;
	
	/**
	 * Reads from the private preferences file name; a null context and a missing key both give the
	 * empty string, never null.
	 */
	public static String getPrefString(Context context, String name, String key) {
        if (context == null)
            return "";
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }
	
	/**
	 * Returns 0 when json is null, when the key is absent, or when reading it throws
	 * JSONException; otherwise Utility.parseInt does the conversion.
	 */
	public static int getJsonInt(JSONObject json, String key) {
        int value = 0;
        try {
            if (json != null && json.has(key)) {
                value = Utility.parseInt(json.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
	
    /**
     * Sends a GET to str with fixed headers plus every entry of map as an extra request property,
     * and returns true as soon as any response code arrives, so a 404 or 500 still counts as sent.
     * Map keys and values must be Strings; any failure, including a bad URL, a cast error or a
     * timeout, is caught and gives false.
     */
    public static boolean sendGetRequest(String str, Map map) {
        boolean result = false;
        HttpURLConnection conn = null;
        Utility.LogD("SendRequest", str);
        try {
            URL url = new URL(str);
            URLConnection urlCon = url.openConnection();

            conn = (HttpURLConnection) urlCon;
            conn.setRequestProperty("Version", "HTTP/1.1");
            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Encoding", "deflate");
            conn.setRequestProperty("Connection", "close");
            conn.setConnectTimeout(5000);
            if (map != null && map.size() > 0) {
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    // Caller headers are set after the defaults, so an entry with the same name
                    // replaces the default value.
                    conn.setRequestProperty(key, val);
                }
            }
            conn.setRequestMethod("GET");
            // getResponseCode is what actually sends the request and waits for the status line;
            // its value is only logged.
            int ResponseCode = conn.getResponseCode();
            Utility.LogD("SendRequest", "ResponseCode=" + ResponseCode);
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    // Disconnect runs on both paths, and errors from it are ignored so they cannot
                    // change result.
                    conn.disconnect();
                }
            } catch (Throwable e) {
            }
        }
        return result;
    }
    
    /**
     * Replays one saved request file and reports the outcome to cleanCacheDir. It returns -1 when
     * the file is empty, lacks a url or has an unreadable header, and deletes the file. It returns
     * 1 when the GET succeeds and also deletes the file. It returns 0 when sending fails and keeps
     * the file for a later pass.
     */
    private static int processCacheFile(File fileCache) {
        int result = 1;
        String jsonStr = Utility.readFile(fileCache.getAbsolutePath());
        if (Utility.stringIsEmpty(jsonStr)) {
            Utility.deleteFile(fileCache);
            result = -1;
        } else {
            // A JSON value that is not an object leaves jsonObj null, so the url lookup returns
            // null and the file is discarded below.
            Object object = Utility.parseJSONObject(jsonStr);
            JSONObject jsonObj = null;
            if (object != null && object instanceof JSONObject) {
                jsonObj = (JSONObject) object;
            }
            String requestUrl = optJsonString(jsonObj, "url");
            if (Utility.stringIsEmpty(requestUrl)) {
                Utility.deleteFile(fileCache);
                result = -1;
            } else {
                boolean sendResult = false;
                // The header object is optional; without it sendGetRequest gets a null map and
                // sends only its default headers.
                JSONObject jsonHeader = getJsonObject(jsonObj, "header");
                Map header = null;
                if (jsonHeader != null) {
                    try {
                        header = new HashMap();
                        Iterator iter = jsonHeader.keys();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            String val = optJsonString(jsonHeader, key);
                            header.put(key, val);
                        }
                    } catch (Exception e) {
                        Utility.deleteFile(fileCache);
                        result = -1;
                        return result;
                    }
                }
                sendResult = sendGetRequest(requestUrl, header);
                if (sendResult) {
                    Utility.deleteFile(fileCache);
                } else {
                    // Keeping the file on failure lets the next cleanCacheDir call retry it.
                    result = 0;
                }
            }
        }
        return result;
    }
    
    /**
     * Maps a key to WebVideoData/<first char of digest>/<digest> under the cache path and creates
     * the subdirectory if needed; a digest starting "a3" lands in WebVideoData/a. Returns null
     * when the digest is empty.
     */
    private static String getCacheFilePath(String md5Key) {
        String cacheFilePath = null;
        String md5 = MD5Util.getMD5String(md5Key);
        if (!Utility.stringIsEmpty(md5)) {
            String subDir = md5.substring(0, 1);
            String dirPath = Utility.combinePath(Utility.combinePath(
                    BaseSetting.getCachePath(), "WebVideoData"), subDir);
            File f = new File(dirPath);
            if(!f.exists()){
                f.mkdirs();
            }
            cacheFilePath = Utility.combinePath(dirPath, md5);
        }
        return cacheFilePath;
    }
    
    /**
     * Splits query on '&' and each pair at its first '=', URL-decoding both halves. A pair without
     * '=' makes substring throw; that is caught, so the pair is skipped. The LinkedHashMap keeps
     * query order, and a repeated name keeps its last value: "a=1&b&a=2" gives {a=2}.
     */
    private static Map parseQuery(String query, String charset) {
        Map params = new LinkedHashMap();
        if(!Utility.stringIsEmpty(query)){
            String[] pairs = query.split("&");
            for (int i = 0; i < pairs.length; i++) {
                int pos = pairs[i].indexOf("=");
                try {
                    params.put(URLDecoder.decode(pairs[i].substring(0, pos), charset),
                            URLDecoder.decode(pairs[i].substring(pos + 1), charset));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return params;
    }
    
    /**
     * parseQuery catches decoding errors itself, so the declared exception does not come from
     * here.
     */
    public static Map parseQueryParams(String str) throws UnsupportedEncodingException {
        return parseQuery(str, "UTF-8");
    }
    
    /**
     * Null or empty input is returned as is; otherwise the Base64 bytes are read as UTF-8.
     * Malformed Base64 is not caught here and reaches the caller.
     */
    public static String decodeBase64(String str) {
        if(str == null || str.length() == 0)
            return str;
        byte[] decodeBuf = Base64.decode(str, Base64.DEFAULT);
        String ret = null;
        try{
            ret = new String(decodeBuf, "utf-8");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Returns null, not an empty string, when json is null or the key is absent; a present
     * non-string value comes back from getString in its string form.
     */
    private static String optJsonString(JSONObject json, String key) {
        String value = null;
        try {
            if (json != null && json.has(key)) {
                value = json.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    public static String getJsonString(JSONObject json, String key) {
        return optJsonString(json, key);
    }
    
    /**
     * Gives null when the key is absent or when its value is not a JSON object, because the
     * JSONException is caught.
     */
    private static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject value = null;
        try {
            if (json != null && json.has(key)) {
                value = json.getJSONObject(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Queues a request for later replay by cleanCacheDir by writing {url, header} as JSON into a
     * new file in pluginCacheDir, named after the current time in milliseconds. The header key is
     * written only for a non-empty map, and nothing is saved if building the JSON fails.
     */
    public static void saveRequestSession(String cacheSession, Map header, String pluginCacheDir) {
        String saveString = null;
        try {
            JSONObject json = new JSONObject();
            json.put("url", cacheSession);
            if(header != null && !header.isEmpty()){
                JSONObject jsonHeader = new JSONObject();
                Iterator iter = header.keySet().iterator();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    jsonHeader.put(key, header.get(key));
                }
                json.put("header", jsonHeader);
            }
            saveString = json.toString();
        } catch (Throwable e) {
        }
        if (!Utility.stringIsEmpty(saveString)) {
            File f;
            long nowTime = System.currentTimeMillis();
            File f1 = new File(pluginCacheDir);
            if (!f1.exists()) {
                f1.mkdirs();
            }
            f = new File(Utility.combinePath(pluginCacheDir, "" + nowTime));
            while (f.exists()) {
                nowTime = nowTime + 1L;// 文件名已存在时递增时间戳
                f = new File(Utility.combinePath(pluginCacheDir, ""
                        + nowTime));
            }
            String filePath = f.getAbsolutePath();
            Utility.saveFile(filePath, saveString);
            Utility.LogD("session", "saveString=" + saveString);
        }
    }
    
    /**
     * Replays every saved request in groupCacheDir in listFiles order and stops at the first one
     * whose send fails, leaving that file and the rest on disk. The cleaning flag lets a
     * concurrent caller return without waiting. An error ends the pass silently, and the flag is
     * still reset afterwards.
     */
    public static void cleanCacheDir(final String groupCacheDir) {
        if (cleaning == false) {
            synchronized (lock) {
                cleaning = true;
                try {
                    File groupCacheFile = new File(groupCacheDir);
                    if (groupCacheFile.exists()) {
                        File[] files = groupCacheFile.listFiles();
                        if (files != null && files.length > 0) {
                        	for(File file : files) {
                        		// Result 0 stops the loop; -1 and 1 both move on to the next file,
                        		// because those files have already been deleted.
                        		if(processCacheFile(file) == 0)
                        			break;
                        	}
                        }
                    }
                } catch (Throwable e) {
                }
                cleaning = false;
            }
        }
    }
    
    /**
     * Returns the cached text for key only when its file is younger than 21600 seconds, which is
     * six hours. Missing files, older files and files not older than now all give null. diffHours
     * holds seconds: a file three hours old gives 10800, which passes.
     */
    public static String readFreshCache(String key){
        String filePath = getCacheFilePath(key);
        String result = null;
        if(!Utility.stringIsEmpty(filePath)){
            File fileCache = new File(filePath);
            if(fileCache.exists()){
                long lastModifyTime = fileCache.lastModified();
                long nowTime = System.currentTimeMillis();
                if(nowTime > lastModifyTime){
                    long diffHours = (nowTime - lastModifyTime)/1000;
                    if(diffHours <= 21600){
                        result = Utility.readFile(filePath);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Overwrites the file for key with value. Empty values are ignored, so they never clear an
     * existing entry, and an IOException is only printed.
     */
    public static void saveCacheText(String key, String value){
        if(!Utility.stringIsEmpty(value)){
            String filePath = getCacheFilePath(key);
            if(!Utility.stringIsEmpty(filePath)){
                FileWriter fileWriter = null;
                try{
                    fileWriter = new FileWriter(filePath, false);
                    fileWriter.write(value);
                    fileWriter.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * commit writes synchronously and its boolean result is ignored; a null context does nothing.
     */
    public static void putPrefString(Context context, String prefName, String key, String value) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.putString(key, value);
            e.commit();
        }
    }
    
    /**
     * True for either of two fixed package names; DbAdConfig uses this to pick which version field
     * to read.
     */
    public static boolean isJalronorPackage(){
        String packageName = BaseSetting.getPackageName();
        return "com.jalronor.android.v2".equals(packageName) || "com.molitvhd.android.v2".equals(packageName);
    }
    
    /**
     * Compares the app type reported by Utility, and any throwable from that lookup counts as
     * false; the next three checks follow the same pattern.
     */
    public static boolean isJalroNor() {
        try {
            return Utility.getAppType() == AppType.JalroNor || Utility.getAppType() == AppType.MoliTVHD;
        } catch (Throwable e) {
            return false;
        }
    }
    
    public static boolean isMoliVideo() {
        try {
            return Utility.getAppType() == AppType.MoliVideo;
        } catch (Throwable e) {
            return false;
        }
    }
    
    public static boolean isJalroNorCibn() {
        try {
            return Utility.getAppType() == AppType.MoliTVCIBN;
        } catch (Throwable e) {
            return false;
        }
    }
    
    public static boolean isMoliFreshVideo() {
        try {
            return Utility.getAppType() == AppType.MoliFreshVideo || Utility.getAppType() == AppType.MoliFreshVideoHD;
        } catch (Throwable e) {
            return false;
        }
    }
    
    /**
     * str is a comma-separated list of single versions or inclusive ranges. With "100-200,305",
     * versions 150 and 305 match and 250 does not. The method returns true on the first match and
     * false for a null or empty str.
     */
    public static boolean matchesVersionRange(String str){
        int versionCode = Utility.getVersionCode();
        boolean result = false;
        if(!Utility.stringIsEmpty(str)){
            String[] ranges = str.split(",");
            for(int i=0; i<ranges.length; i++){
                String range = ranges[i];
                if(!Utility.stringIsEmpty(range)){
                    int indexPos = range.indexOf("-");
                    if(indexPos < 0){
                        if(versionCode == Utility.parseInt(range))
                            return true;
                    }else{
                        int start = Utility.parseInt(range.substring(0, indexPos), 0);
                        int end = Utility.parseInt(range.substring(indexPos+1), Integer.MAX_VALUE);
                        if(versionCode >= start && versionCode <= end)
                            return true;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Matches the config_ipinfo string against comma-separated lists by substring. A hit in either
     * exclude list rejects, and each non-empty include list then needs at least one hit. For
     * example, an ipInfo containing an item of includeList1 and nothing from the exclude lists
     * returns true when includeList2 is empty. Empty list items are ignored.
     */
    public static boolean matchesIpConfig(String excludeList1, String excludeList2, String includeList1, String includeList2) {
        String ipInfo = BaseSetting.getConfig("config_ipinfo");
        // Exclude lists apply only when ipInfo is known, so with no ipInfo nothing is excluded.
        if (ipInfo != null && ipInfo.length() > 0) {
            boolean find = false;
            if (excludeList1 != null && excludeList1.length() > 0) {
                String[] filters = excludeList1.split(",");
                for (String item : filters) {
                    if (item.length() != 0 && ipInfo.contains(item)) {
                        find = true;
                        break;
                    }
                }
                if (find)
                    return false;
            }
            if (excludeList2 != null && excludeList2.length() > 0) {
                String[] filters = excludeList2.split(",");
                for (String item : filters) {
                    if (item.length() != 0 && ipInfo.contains(item)) {
                        find = true;
                        break;
                    }
                }
                if (find)
                    return false;
            }
        }

        // With no ipInfo, a non-empty include list can never be met, so the result is false.
        if (includeList1 != null && includeList1.length() > 0) {
            String[] filters = includeList1.split(",");
            boolean find = false;
            if (ipInfo != null && ipInfo.length() > 0) {
                for (String item : filters) {
                    if (item.length() != 0 && ipInfo.contains(item)) {
                        find = true;
                        break;
                    }
                }
            }
            if (!find)
                return false;
        }
        
        if (includeList2 != null && includeList2.length() > 0) {
            String[] filters = includeList2.split(",");
            boolean find = false;
            if (ipInfo != null && ipInfo.length() > 0) {
                for (String item : filters) {
                    if (item.length() != 0 && ipInfo.contains(item)) {
                        find = true;
                        break;
                    }
                }
            }
            if (!find)
                return false;
        }

        return true;
    }
}
