/*
 * Static helpers for the parser layer: regex and substring extraction, URL query and file-name
 * parsing, Base64 text conversion, zip extraction, and fetching of native libraries and dex
 * classes. The library and dex loaders share one scheme. The expected MD5 is read from the
 * download URL, and a local copy under the app's files directory is reused only if its checksum
 * matches. Otherwise the file is downloaded to the cache directory, verified, and copied into
 * place before loading. getCityIp keeps its last answer and fetch time in static fields shared by
 * all callers.
 */
package com.belnovio.p2pplayer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ParserUtil {
    /**
     * Stamp of the last successful lookup, in the units HttpHelper.getServerTime returns; it stays
     * unchanged when a lookup fails, so the next call retries.
     */
    private static long lastCityIpTime = 0;
    private static String cityIp = null;

    /**
     * Draws from [0, max) and folds the result into [min, max] with a modulus; e.g. max 10, min 5:
     * nextInt yields 0–9, mod 6 gives 0–5, plus 5 gives 5–10. max must be positive or nextInt
     * throws.
     */
    public static int randomInRange(int max, int min) {
        return (new Random().nextInt(max) % ((max - min) + 1)) + min;
    }

    public static String getCityIp() {
        long now = HttpHelper.getServerTime();
        // The configured value, default 60, is multiplied by 60, so the default allows a gap of
        // 3600 between server-time readings before refetching.
        int timeOut = BaseSetting.getConfigInt("config_p2pparse_getiptimeout", 60) * 60;
        // Refetches when server time is unavailable (0), the cached value is stale, or nothing is
        // cached yet.
        if (now == 0 || Math.abs(lastCityIpTime - now) > timeOut || TextUtils.isEmpty(cityIp)) {
            String ip_getter_url = "http://pv.sohu.com/cityjson?ie=utf-8";
            // Takes the value of the cip field from the first service's JSON-like reply; if that
            // yields nothing, the second service's bracketed text is used instead.
            cityIp = extractRegexGroup(HttpHelper.getContent2(ip_getter_url, null, true), "\"cip\": \"(.*?)\"");
            if (TextUtils.isEmpty(cityIp)) {
                cityIp = extractRegexGroup(HttpHelper.getContent2("http://city.ip138.com/ip2city.asp", null, true), "\\[(.*?)\\]");
            }
            if (!TextUtils.isEmpty(cityIp)) {
                lastCityIpTime = now;
            }
        }
        return cityIp;
    }

    /**
     * Returns capture group 1 of the first match, so regex must define at least one group; empty
     * content or regex, or no match, gives null.
     */
    public static String extractRegexGroup(String content, String regex) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(regex)) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(content);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * Returns the text between the first open and the next close after it, e.g. "a[b]c" with "["
     * and "]" gives "b"; null if either marker is absent.
     */
    public static String substringBetween(String str, String open, String close) {
        if (str == null || open == null || close == null) {
            return null;
        }
        int start = str.indexOf(open);
        if (start >= 0) {
            int end = str.substring(start + open.length()).indexOf(close);
            if (end >= 0) {
                return str.substring(start + open.length()).substring(0, end);
            }
        }
        return null;
    }

    /**
     * Normalizes backslashes, drops any query and keeps the last path segment; e.g. "d\lib.so?v=1"
     * gives "lib.so", or "lib" when withext is false.
     */
    public static String getFileName(String path, boolean withext) {
        String filename = path.replace("\\", "/");
        if (filename.contains("?")) {
            filename = filename.split("\\?")[0];
        }
        if (filename.contains("/")) {
            filename = filename.substring(filename.lastIndexOf("/") + 1);
            // The extension is stripped only when withext is false and the segment has a dot; a
            // path with no slash is returned whole either way.
            if (!(withext || !filename.contains("."))) {
                filename = filename.substring(0, filename.lastIndexOf("."));
            }
        }
        return filename;
    }

    public static void startUpdateCheck(int appversion) {
        // Returns at once; the update runs on its own thread.
        new Thread(new SoUpdater(appversion)).start();
    }

    private static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        // Only the first 100 running services are inspected, and the match is on the exact fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(100);
        if (serviceList.size() <= 0) {
            return false;
        }
        int i = 0;
        while (i < serviceList.size()) {
            if (serviceList.get(i).service.getClassName().toString().equals(serviceName)) {
                isRunning = true;
                break;
            }
            i++;
        }
        return isRunning;
    }

    public static boolean loadNativeLib(String libName) {
        Context appcontext = Utility.getContext();
        if (appcontext == null || TextUtils.isEmpty(libName)) {
            return false;
        }
        String dependLibFile = "lib" + libName + ".so";
        String real_remote_savetofile = appcontext.getFilesDir().getAbsolutePath() + "/appdata/libs/" + dependLibFile;
        // a downloaded copy takes precedence over the bundled library
        if (new File(real_remote_savetofile).exists()) {
            try {
                // A failure to load the downloaded copy returns false without trying the bundled
                // library.
                System.load(real_remote_savetofile);
                return true;
            } catch (Throwable th) {
                return false;
            }
        }
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable th2) {
            Log.e("jsx==loaderror", th2.toString());
            return false;
        }
    }

    public static String base64Encode(String input) {
        String encodedStr = null;
        try {
            // Encodes the string's default-charset bytes and removes the line breaks that
            // Base64.DEFAULT inserts; null input or any error yields null.
            encodedStr = Base64.encodeToString(input.getBytes(), Base64.DEFAULT).replaceAll("[\n\r]", "").trim();
        } catch (Throwable th) {
        }
        return encodedStr;
    }

    /**
     * Same extraction as substringBetween, but returns an empty string rather than null when
     * content is empty or a marker is missing.
     */
    public static String extractBetween(String content, String leadingTag, String trailingTag) {
        if (TextUtils.isEmpty(content) || !content.contains(leadingTag)) {
            return "";
        }
        String tempStr = content.substring(content.indexOf(leadingTag) + leadingTag.length());
        if (TextUtils.isEmpty(tempStr) || !tempStr.contains(trailingTag)) {
            return "";
        }
        return tempStr.substring(0, tempStr.indexOf(trailingTag));
    }

    /**
     * Collects distinct group-1 values in order of first appearance; a repeated value is kept
     * once.
     */
    public static List findAllGroups(String content, String regex) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(regex)) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(content);
        List resultList = new ArrayList();
        while (matcher.find()) {
            String text = matcher.group(1);
            if (!resultList.contains(text)) {
                resultList.add(text);
            }
        }
        return resultList;
    }

    public static boolean ensureLibReady(String dependurl, boolean isLoad) {
        if (TextUtils.isEmpty(dependurl)) {
            return false;
        }
        Context appcontext = Utility.getContext();
        if (appcontext == null) {
            return false;
        }
        String real_remote_savetodir = appcontext.getFilesDir().getAbsolutePath() + "/appdata/libs/";
        String dependLibFile = getFileName(dependurl, true);
        String real_remote_savetofile = real_remote_savetodir + dependLibFile;
        // the expected md5 is the path segment right before the file name
        String dependmd5 = extractRegexGroup(dependurl, "[0-9]{9}/(.*?)\\/" + dependLibFile);
        boolean needdeploylib = true;
        // An existing copy is reused only when its checksum is non-empty and matches
        // case-insensitively.
        if (Utility.isFileExists(real_remote_savetofile)) {
            String localmd5sum = MD5Util.getFileMD5Checksum(new File(real_remote_savetofile));
            if (!(TextUtils.isEmpty(localmd5sum) || !localmd5sum.equalsIgnoreCase(dependmd5))) {
                needdeploylib = false;
            }
        }
        if (needdeploylib) {
            // Downloading into the cache directory first means a failed or corrupt download never
            // removes the installed copy.
            String tempfilepath = appcontext.getCacheDir().getAbsolutePath() + File.separator + dependLibFile;
            Utility.deleteFile(new File(tempfilepath));
            if (!HttpRequest.downloadFile(dependurl, tempfilepath)) {
                return false;
            }
            String md5sum = MD5Util.getFileMD5Checksum(new File(tempfilepath));
            if (TextUtils.isEmpty(md5sum) || !md5sum.equalsIgnoreCase(dependmd5)) {
                return false;
            }
            // The old copy is deleted only after the new file has passed verification; the
            // existence check below confirms the copy landed.
            Utility.deleteFile(new File(real_remote_savetofile));
            Utility.copyFile(tempfilepath, real_remote_savetodir);
        }
        boolean result = false;
        if (Utility.isFileExists(real_remote_savetofile)) {
            // With isLoad false, a present file counts as success without being loaded; a missing
            // file returns false.
            if (!isLoad) {
                return true;
            }
            try {
                System.load(real_remote_savetofile);
                result = true;
            } catch (Throwable th) {
                th.printStackTrace();
                return false;
            }
        }
        return result;
    }

    public static String base64Decode(String encodedString) {
        String decodedStr = null;
        try {
            // Decodes to bytes and builds a string in the default charset; malformed or null input
            // yields null because every Throwable is caught.
            decodedStr = new String(Base64.decode(encodedString, Base64.DEFAULT));
        } catch (Throwable th) {
        }
        return decodedStr;
    }

    public static boolean unzipTo(String zippath, String unzipdir) {
        boolean success = true;
        try {
            if (!Utility.isFileExists(zippath)) {
                return false;
            }
            File unziptofile = new File(unzipdir);
            if (!unziptofile.exists()) {
                unziptofile.mkdirs();
            }
            // The trailing separator keeps a sibling such as "out2" from passing the prefix test
            // for "out".
            String basePath = unziptofile.getCanonicalPath() + File.separator;
            ZipFile zipFile = new ZipFile(zippath);
            Enumeration entries = zipFile.entries();
            byte[] buffer = new byte[1024];
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String path = Utility.combinePath(unzipdir, entry.getName());
                // Entries whose canonical path falls outside unzipdir, such as names containing
                // "../", are skipped rather than written.
                if (!new File(path).getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File tempFile = new File(path);
                    if (!tempFile.exists()) {
                        tempFile.mkdirs();
                    }
                } else {
                    File file = new File(path);
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(path));
                    InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    // Copies in 1024-byte chunks until read returns -1.
                    while (true) {
                        int readLen = is.read(buffer, 0, 1024);
                        if (readLen == -1) {
                            break;
                        }
                        os.write(buffer, 0, readLen);
                    }
                    is.close();
                    os.close();
                }
            }
            zipFile.close();
            return success;
        } catch (Exception e) {
            // Any exception returns false; files already extracted stay on disk.
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Returns key/value pairs after stripping any scheme and fragment; e.g. "h/p?a=1&b=2#x" gives
     * {a=1, b=2}. Without a "?", the whole remainder is split into pairs. Pieces with no "=" are
     * skipped, values keep any later "=" ("t=a=b" maps t to "a=b"), a repeated key keeps its last
     * value, and nothing is URL-decoded.
     */
    public static Map parseUrlParams(String url) {
        Map<String, String> result = new HashMap();
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("://")) {
                url = url.substring(url.indexOf("://") + 3);
            }
            if (url.contains("#")) {
                url = url.split("#", 2)[0];
            }
            if (url.contains("?")) {
                String[] urlinfo = url.split("\\?", 2);
                String[] params;
                if (urlinfo[1].contains("&")) {
                    params = urlinfo[1].split("&");
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].indexOf("=") >= 0) {
                            String[] param = params[i].split("=", 2);
                            result.put(param[0].trim(), param[1].trim());
                        }
                    }
                } else if (urlinfo[1].indexOf("=") >= 0) {
                    params = urlinfo[1].split("=", 2);
                    result.put(params[0].trim(), params[1].trim());
                }
            } else if (url.contains("&")) {
                String[] params = url.split("&");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].indexOf("=") >= 0) {
                        String[] param = params[i].split("=", 2);
                        result.put(param[0].trim(), param[1].trim());
                    }
                }
            } else if (url.indexOf("=") >= 0) {
                String[] params = url.split("=", 2);
                result.put(params[0].trim(), params[1].trim());
            }
        }
        return result;
    }

    /**
     * Replaces any existing file with the data's default-charset bytes; an empty path or empty
     * data returns false, and a failure on close after a complete write still returns true.
     */
    public static boolean writeStringToFile(String filePath, String data) {
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(data)) {
            return false;
        }
        FileOutputStream fout = null;
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            fout = new FileOutputStream(file);
            fout.write(data.getBytes());
            try {
                fout.close();
                return true;
            } catch (IOException e) {
                return true;
            }
        } catch (Throwable th) {
            if (fout != null) {
                try {
                    fout.close();
                    return false;
                } catch (IOException e2) {
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Like extractRegexGroup but without the empty checks, so null content or regex throws instead
     * of returning null.
     */
    public static String findRegexGroup(String content, String regex) {
        String group = null;
        Matcher mc = Pattern.compile(regex).matcher(content);
        if (mc.find()) {
            group = mc.group(1);
        }
        return group;
    }

    public static boolean loadRemoteLib(String dependUrl) {
        // Downloads or verifies the library as ensureLibReady does, then loads it.
        return ensureLibReady(dependUrl, true);
    }

    /**
     * Same behaviour as extractRegexGroup.
     */
    private static String matchRegexGroup(String content, String regex) {
        String group = null;
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(regex)) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(content);
        if (matcher.find()) {
            group = matcher.group(1);
        }
        return group;
    }

    private static synchronized void loadSoFromTmp(String libName) {
        String libPath = "lib" + libName + ".so";
        String tmpdir = System.getProperty("java.io.tmpdir");
        File so = new File(tmpdir + File.separator + libPath);
        if (!so.exists()) {
            try {
                ParserUtil.class.getResource(libPath);
                BufferedInputStream bin = new BufferedInputStream((InputStream) null);
                FileOutputStream fout = new FileOutputStream(so);
                byte[] buffer = new byte[1024];
                while (bin.read(buffer) > 0) {
                    fout.write(buffer);
                    buffer = new byte[1024];
                }
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        System.load(so.toString());
    }

    /**
     * Follows ensureLibReady's download and checksum scheme, but stores the file directly under
     * appdata/ and loads classname from it through a DexClassLoader whose parent is the app's
     * class loader; any failure returns null.
     */
    private static Class loadDexClass(String dependurl, String classname) {
        if (TextUtils.isEmpty(dependurl) || TextUtils.isEmpty(classname)) {
            return null;
        }
        Context appcontext = Utility.getContext();
        if (appcontext == null) {
            return null;
        }
        String real_remote_savetodir = appcontext.getFilesDir().getAbsolutePath() + "/appdata/";
        String dependDexFile = getFileName(dependurl, true);
        String real_remote_savetofile = real_remote_savetodir + dependDexFile;
        String dependmd5 = extractRegexGroup(dependurl, "[0-9]{9}/(.*?)\\/" + dependDexFile);
        boolean needDownload = false;
        if (Utility.isFileExists(real_remote_savetofile)) {
            String localmd5Str = MD5Util.getFileMD5Checksum(new File(real_remote_savetofile));
            if (TextUtils.isEmpty(localmd5Str)) {
                needDownload = true;
            } else if (!localmd5Str.equalsIgnoreCase(dependmd5)) {
                needDownload = true;
            }
        } else {
            needDownload = true;
        }
        if (needDownload) {
            String tempfilepath = appcontext.getCacheDir().getAbsolutePath() + File.separator + dependDexFile;
            Utility.deleteFile(new File(tempfilepath));
            if (!HttpRequest.downloadFile(dependurl, tempfilepath)) {
                return null;
            }
            String md5sum = MD5Util.getFileMD5Checksum(new File(tempfilepath));
            if (TextUtils.isEmpty(md5sum) || !md5sum.equalsIgnoreCase(dependmd5)) {
                return null;
            }
            Utility.deleteFile(new File(real_remote_savetofile));
            Utility.copyFile(tempfilepath, real_remote_savetodir);
        }
        if (Utility.isFileExists(real_remote_savetofile)) {
            DexClassLoader classloader;
            // A new optimized-output directory named after the current millisecond is created on
            // every call, so each call builds a separate loader.
            File optimizedDirectoryFile = new File(appcontext.getCacheDir(), String.valueOf(System.currentTimeMillis()));
            if (!optimizedDirectoryFile.exists()) {
                optimizedDirectoryFile.mkdirs();
            }
            try {
                // ApplicationInfo.nativeLibraryDir exists from API 9, so older releases get no
                // native library path.
                if (Build.VERSION.SDK_INT >= 9) {
                    classloader = new DexClassLoader(real_remote_savetofile, optimizedDirectoryFile.getAbsolutePath(), appcontext.getApplicationInfo().nativeLibraryDir, appcontext.getClassLoader());
                } else {
                    classloader = new DexClassLoader(real_remote_savetofile, optimizedDirectoryFile.getAbsolutePath(), null, appcontext.getClassLoader());
                }
                return classloader.loadClass(classname);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String getFileBaseName(String path) {
        // Keeps the extension, since it passes true to getFileName.
        return getFileName(path, true);
    }

    /**
     * Same behaviour as findRegexGroup.
     */
    private static String firstRegexGroup(String content, String regex) {
        String str = null;
        Matcher mc = Pattern.compile(regex).matcher(content);
        if (mc.find()) {
            str = mc.group(1);
        }
        return str;
    }
}
