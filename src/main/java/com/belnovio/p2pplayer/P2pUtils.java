/*
 * Static helpers shared by the parsers. They cover regex and substring extraction from fetched
 * pages, Base64 conversion, a cached lookup of the client's address from external services,
 * starting the library updater thread, loading native libraries with the updated copy preferred
 * over the bundled one, and unpacking archives for the updater. The only shared state is the
 * cached city value and the server time of its last fetch, which getCity reads and writes without
 * locking.
 */
package com.belnovio.p2pplayer;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class P2pUtils
{
    /**
     * Cached result of getCity; null until a lookup succeeds.
     */
    private static String city;
    /**
     * Server time of the last successful lookup; 0 until one succeeds.
     */
    private static long lastIpFetchTime;

    static
    {
        lastIpFetchTime = 0;
        city = null;
    }

    public static String getCity()
    {
        long time = HttpHelper.getServerTime();
        // The config value is multiplied by 60; with the default of 60 the refresh interval is
        // 3600, in the units HttpHelper.getServerTime returns.
        long timeout = 60 * BaseSetting.getConfigInt("config_p2pparse_getiptimeout", 60); 
        // Refetches when the server time is unknown (0), when the cached value is older than the
        // interval, or when nothing is cached yet.
        if (time == 0 || Math.abs(lastIpFetchTime - time) > timeout || TextUtils.isEmpty(city)) {
            // Takes the value of the "cip" field from the first service. The second service is
            // tried only when that yields nothing, and the fetch time moves only on success, so a
            // failed lookup is retried on the next call.
            city = extractGroup(HttpHelper.getContent2("http://pv.sohu.com/cityjson?ie=utf-8", null, true), "\"cip\": \"(.*?)\"");
            if (TextUtils.isEmpty(city)) {
                city = extractGroup(HttpHelper.getContent2("http://city.ip138.com/ip2city.asp", null, true), "\\[(.*?)\\]");
            }
            if (!TextUtils.isEmpty(city)) {
                lastIpFetchTime = time;
            }
        }
        return city;
    }

    /**
     * Returns capture group 1 of the first match. It returns null when either argument is empty or
     * nothing matches, so the regex must define at least one group.
     */
    public static String extractGroup(String src, String regex)
    {
        String extract = null;
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(regex)) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(src);
            if (matcher.find()) {
                extract = matcher.group(1);
            }
        }
        return extract;
    }

    /**
     * Returns the text after the first occurrence of s up to the next e; for example ("xaHELLObz",
     * "a", "b") gives "HELLO". It returns null when any argument is null or either marker is
     * missing.
     */
    public static String extractBetween(String src, String s, String e)
    {
        String extract = null;
        if (src != null && s != null && e != null) {
            int index = src.indexOf(s);
            if (index >= 0) {
                String subStr = src.substring(index + s.length());
                int endIndex = subStr.indexOf(e);
                if (endIndex >= 0)
                    extract = subStr.substring(0, endIndex);
            }
        }
        return extract;
    }

    public static void startLiveSoCheck(int localVersion)
    {
        // Fire and forget: the check runs on its own thread and reports nothing back to the
        // caller.
        new Thread(new LiveSoUpdater(localVersion)).start();
    }

    /**
     * Prefers the copy the updater placed in files/appdata/libs and tries the bundled lib folder
     * only when no updated copy exists. An updated copy that fails to load therefore returns false
     * without falling back to the bundled one.
     */
    public static boolean loadNativeLib(String name)
    {
        boolean result;
        String prefix = Environment.getDataDirectory().getAbsolutePath() + "/data/";
        String pkgName = BaseSetting.getPackageName();
        String libName = "lib" + name + ".so";
        String updateLibPath = prefix + pkgName + "/files/appdata/libs/" + libName;
        if (new File(updateLibPath).exists()) {
            try {
                System.load(updateLibPath);
                result = true;
            } catch (final Throwable th) {
                result = false;
            }
        } else {
            String builtinLibPath = prefix + pkgName + "/lib/" + libName;
            if (new File(builtinLibPath).exists()) {
                try {
                    System.load(builtinLibPath);
                    result = true;
                } catch (final Throwable th) {
                    Log.e("jsx==loaderror", th.toString());
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    private static synchronized void extractAndLoadLib(String lib) {
        String libName = "lib" + lib + ".so";
        String tmpDirPath = System.getProperty("java.io.tmpdir");
        try {
            File tmpDir = new File(tmpDirPath + File.separator + libName);
            if (!tmpDir.exists()) {
                // the resource lookup result is not used, so the stream has no source
                P2pUtils.class.getResource(libName);
                BufferedInputStream bin = new BufferedInputStream(null);
                FileOutputStream fout = new FileOutputStream(tmpDir);
                byte[] bytes = new byte[1024];
                while (bin.read(bytes) > 0) {
                    fout.write(bytes);
                    bytes = new byte[1024];
                }
                fout.close();
            }
            System.load(tmpDir.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes to a String with the platform default charset; any Throwable during decoding makes
     * the result null.
     */
    public static String decodeBase64(String input)
    {
        String result = null;
        try {
            result = new String(Base64.decode(input, Base64.DEFAULT));
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Collects group 1 of every match in order of appearance and drops repeats. It returns null
     * rather than an empty list when either argument is empty.
     */
    public static List findAllMatches(String src, String pattern)
    {
        List matches;
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(pattern)) {
            Pattern ptn = Pattern.compile(pattern);
            Matcher matcher = ptn.matcher(src);
            matches = new ArrayList();
            while (matcher.find()) {
                String match = matcher.group(1);
                if (!matches.contains(match)) {
                    matches.add(match);
                }
            }
        } else {
            matches = null;
        }
        return matches;
    }

    /**
     * Behaves the same as extractGroup.
     */
    private static String extractFirstGroup(String src, String pattern) {
        String extract = null;
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(pattern)) {
            Pattern ptn = Pattern.compile(pattern);
            Matcher matcher = ptn.matcher(src);
            if (matcher.find()) {
                extract = matcher.group(1);
            }
        }
        return extract;
    }

    private static String encodeBase64(String input)
    {
        String output = null;
        try {
            // Strips the line breaks that Base64.DEFAULT inserts, so the result is a single line.
            output = Base64.encodeToString(input.getBytes(), Base64.DEFAULT).replaceAll("[\n\r]", "").trim();
        } catch (Throwable t) {
        }
        return output;
    }

    /**
     * Returns true only when the whole archive is processed without an exception; a missing zip
     * file returns false at once.
     */
    public static boolean unzipFile(String zipFile, String unzipPath) {
        boolean result = false;
        try {
            if (!Utility.isFileExists(zipFile)) {
                return result;
            }
            File unzipPathFile = new File(unzipPath);
            if (!unzipPathFile.exists()) {
                unzipPathFile.mkdirs();
            }
            ZipFile zip = new ZipFile(zipFile);
            Enumeration entries = zip.entries();
            byte[] buf = new byte[1024];
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                String outPutFileName = Utility.combinePath(unzipPath, zipEntryName);
                // Entries whose resolved output path Utility.isInsideFolder does not place under
                // the target folder are skipped instead of written.
                if (!Utility.isInsideFolder(unzipPathFile, new File(outPutFileName))) {
                    continue;
                }
                if (entry.isDirectory()) {
                    File outPutFile = new File(outPutFileName);
                    if (!outPutFile.exists()) {
                        outPutFile.mkdirs();
                    }
                } else {
                    File outPutFile = new File(outPutFileName);
                    // Parent folders are created here because an archive may list files without
                    // separate directory entries.
                    if (!outPutFile.getParentFile().exists()) {
                        outPutFile.getParentFile().mkdirs();
                    }
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(outPutFileName));
                    InputStream in = new BufferedInputStream(zip.getInputStream(entry));
                    int readLen = 0;
                    // Only readLen bytes are written, so the final partial buffer does not add
                    // stale bytes from the previous read.
                    while ((readLen = in.read(buf, 0, 1024)) != -1) {
                        out.write(buf, 0, readLen);
                    }
                    in.close();
                    out.close();
                }
            }
            zip.close();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
