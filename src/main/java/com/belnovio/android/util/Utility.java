/*
 * Gathers the app's static helpers for XML and JSON parsing, time, size and path formatting, file,
 * asset and zip handling, subtitle discovery, network and device queries, and thread dispatch.
 * Most Android-facing helpers get their Context from getContext(), which is either the context
 * stored by setContext or the application context taken lazily from the newest entry in the
 * registered-context list. setContext is the only code here that creates the main-thread Handler,
 * so it must run before runInUIThread or postInUIThread are called from a background thread.
 * Device traits such as TV mode, pad mode, native library type, screen size and low-memory state
 * are worked out on first use and then cached in static fields. The TV and touch decision is also
 * saved to preferences so later launches reuse it. Logging goes through LogD, LogW and LogE, and
 * nothing is logged unless DEBUG is true.
 */
package com.belnovio.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.common.LibType;
import com.belnovio.android.model.LockHashMap;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.player.CpuInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Utility {

    /**
     * Notification key sent through ObserverManager by removeContext whenever the
     * registered-context list is empty after a removal.
     */
    public static final String NOTIFY_CONTEXT_EMPTY = "notify_context_empty";
    /**
     * Controls LogW, LogD and LogE; while it is false, all three do nothing.
     */
    public static boolean DEBUG = false;
    public static boolean _isList = false;
	public static boolean PUSH_ENABLED = true;
	public static boolean ACTIVATED = false;
	public static String SESSIONID_APP = null;
	public static String LAUNCHER_APP = null;

    /**
     * Chooses a pixel rate from the duration band: above 3600 gives 2, above 300 up to 3600 gives
     * 5, and anything else gives 20, including zero and negative values. For example, 600 falls in
     * the middle band and gives 5.
     */
    public static int getPxPerSecond(int duration) {
        int pixelPerSecond = 2;
        if (duration > 60 * 60) {
            pixelPerSecond = 2;
        } else if (duration > 5 * 60) {
            pixelPerSecond = 5;
        } else {
            pixelPerSecond = 20;
        }
        return pixelPerSecond;
    }

    /**
     * Returns null for a null or empty input and when parsing fails; parse errors are printed
     * rather than thrown.
     */
    public static Document getDocument(String xml) {
        Document doc = null;
        if (xml != null && xml != "") {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // keep external entities from being resolved where the parser supports it
            try {
                // If the parser does not support one of these features, the exception is swallowed
                // and parsing continues with the factory defaults.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
            }
            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                doc = builder.parse(new InputSource(new StringReader(xml)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return doc;
    }

    /**
     * Returns the first element with the given tag in document order, or null when the document is
     * null, the tag name is empty, or nothing matches.
     */
    public static Node getNode(Document doc, String nodeName) {
        Node node = null;
        if (doc != null && !stringIsEmpty(nodeName)) {
            NodeList list = doc.getElementsByTagName(nodeName);
            if (list.getLength() != 0)
                node = list.item(0);
        }
        return node;
    }

    /**
     * Returns an empty string, never null, when the node is null or has no attribute with that
     * name, so callers can compare the result without a null check.
     */
    public static String getAttribute(Node node, String attrName) {
        if (node == null)
            return "";
        Node attr = node.getAttributes().getNamedItem(attrName);
        return attr == null ? "" : attr.getNodeValue();
    }
    /**
     * Formats a count as mm:ss and adds an hh: prefix only when there is at least one whole hour.
     * For example, 65 gives "01:05" and 3725 gives 1 hour, 2 minutes and 5 seconds, so "01:02:05".
     * Values of zero or less give "00:00".
     */
    public static String getTimeString(int time) {
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        String ret = "";
        if (time <= 0) {
            ret = "00:00";
            return ret;
        }
        hours = time / (60 * 60);
        minutes = (time / 60) % 60;
        seconds = time % 60;
        // Hours of 10 or more are not padded, so 36000 gives "10:00:00" and very large counts
        // print as many hour digits as needed.
        if (hours > 0) {
            ret += ""
                    + (hours >= 10 ? hours
                            : ("0" + hours))
                    + ":";
        }

        ret += (minutes >= 10 ? minutes : ("0" + minutes)) + ":";
        ret += seconds >= 10 ? seconds : ("0" + seconds);
        return ret;
    }

    /**
     * Always returns three fields, unlike getTimeString. For example, 65 gives "00:01:05" and 3725
     * gives "01:02:05".
     */
    public static String getTimeToString(int time) {
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        String h = "";
        String m = "";
        String s = "";

        hours = time / (60 * 60);
        // For non-negative input, taking the remainder by 3600 and then dividing by 60 gives the
        // same minutes as (time / 60) % 60 in getTimeString.
        minutes = (time % (60 * 60)) / (60);
        seconds = time % (60 * 60) % 60;

        if (hours > 0) {
            h = ""
                    + (hours >= 10 ? hours
                            : ("0" + hours))
                    + ":";
        } else {
            h = "" + "00:";
        }

        m = (minutes >= 10 ? minutes : ("0" + minutes)) + ":";
        s = "" + (seconds >= 10 ? seconds : ("0" + seconds));

        return h + m + s;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTime_12ToString(Date time) {
        if (time == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
        String strTime = dateFormat.format(time);
        return strTime;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTime_24ToString(Date time) {
        if (time == null) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        String strTime = dateFormat.format(time);

        return strTime;
    }

    /**
     * Replaces every literal "$1" in the format with str; replace does not treat it as a regex.
     * For example, "Page $1" with "3" gives "Page 3". An empty or null format is returned
     * unchanged.
     */
    public static String getStringFromFormat(String format, String str) {
        return !stringIsEmpty(format) ? format.replace("$1", str) : format;
    }

    /**
     * Puts the separator only between elements, so {"a","b","c"} with "," gives "a,b,c". A null or
     * empty array gives "". A null element is appended as the text "null".
     */
    public static String joinString(String[] strArr, String separator) {
        String str = "";
        if (strArr == null || strArr.length == 0) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strArr.length; i++) {
            sb.append(strArr[i]);
            if (i != strArr.length - 1) {
                sb.append(separator);
            }
        }
        str = sb.toString();
        return str;
    }

    public static boolean isFileExists(String file) {
    	if (stringIsEmpty(file))
    		return false;
        return new File(file).exists();
    }

    /**
     * Returns a file's length, or for a directory the sum of the lengths of all files below it,
     * found by recursion. Directories themselves add nothing. A directory whose listing fails
     * counts as 0, and a null or missing file gives 0.
     */
    public static long getFileSize(File file) {
        long size = 0;
        if (file == null)
            return 0;
        if (file.exists()) {
            if (file.isFile()) {
                size = file.length();
            } else if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null)
                    for (File f : subFiles) {
                        size += getFileSize(f);
                    }
            }
        }
        return size;
    }

    /**
     * Shortens a slash-separated path by dropping whole leading segments and prefixing "...".
     * Lengths are measured in bytes through getLength, not in characters. Paths are expected to
     * begin with "/".
     */
    public static String cutFolderPath(String path, int maxLength) {
        // The extra 3 leaves room for the "..." prefix, so a path that fits within maxLength + 3
        // bytes is returned untouched. A path whose only slash is the leading one cannot be
        // shortened and is also returned as is.
        if (getLength(path) <= maxLength + 3)
            return path;
        if (path.lastIndexOf("/") == 0)
            return path;
        // Each pass drops one leading segment. For example, "/a/bb/ccc/d.txt" (15 bytes) with
        // maxLength 8 becomes "/bb/ccc/d.txt", then "/ccc/d.txt", then "/d.txt", and the result is
        // ".../d.txt". The loop also stops when only one segment is left.
        while (getLength(path) > maxLength) {
            if (path.lastIndexOf("/") == 0)
                break;
            path = path.substring(1);
            path = path.substring(path.indexOf("/"));
        }
        return "..." + path;
    }

    @SuppressLint("DefaultLocale")
    public static String getExtension(String file) {
        String ext = "";

        if (file != null && file.toLowerCase().startsWith("http://")) {
            try {
                file = URLDecoder.decode(file, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        if (file != null && file.length() > 0) {
            int index = file.lastIndexOf('.'), index2 = file.lastIndexOf('/');
            if (index >= 0 && index > index2) {
                ext = file.substring(index + 1);
            }
        }
        return ext;
    }

    /**
     * Returns everything after the last '/', or the whole string when there is no slash. Null or
     * empty input gives "".
     */
    public static String getFileName(String fullPath) {
        if (fullPath == null || fullPath.length() <= 0) {
            return "";
        }
        int index_ex = fullPath.lastIndexOf('/');
        return fullPath.substring(index_ex + 1);
    }

    /**
     * Strips the directory part and the extension. For example, "/a/b.mp4" gives "b", and "/a.d/b"
     * gives "b" because its only dot comes before the last slash. A name with a dot but no slash,
     * such as "b.mp4", falls through both branches and gives "".
     */
    public static String getFileNameWithoutExt(String fullPath) {
        String fileName = "";
        if (fullPath != null && fullPath.length() > 0) {
            int index_ext = fullPath.lastIndexOf('.');
            int index_dir = fullPath.lastIndexOf('/');
            if (index_ext < index_dir) {
                fileName = fullPath.substring(index_dir + 1);
            } else if (index_dir >= 0 && index_ext >= 0) {
                fileName = fullPath.substring(index_dir + 1, index_ext);
            }
        }
        return fileName;
    }

    /**
     * Uses the same rule as getFileName: the text after the last '/', or the whole string when
     * there is no slash.
     */
    public static String getVideoName(String videoPath) {
        if (videoPath == null || videoPath.length() <= 0) {
            return "";
        }
        int index = videoPath.lastIndexOf('/');
        return videoPath.substring(index + 1);
    }

    /**
     * Looks in the media file's folder for subtitle files whose lowercased name starts with the
     * media base name plus "." and returns what follows that prefix. For example, for
     * "/v/movie.mp4", the file "movie.srt" gives "srt" and "movie.en.ass" gives "en.ass". Results
     * are sorted, and a non-empty subTitle is added last.
     */
    public static String[] getSubTitles(String mediaName, final String subTitle) {
        ArrayList<String> subList = new ArrayList<String>();
        if (stringIsEmpty(mediaName))
            return subList.toArray(new String[0]);

        // The base name is lowercased so that the filter below, which also lowercases each
        // candidate name, matches regardless of case.
        final String baseName = getFileNameWithoutExt(mediaName).toLowerCase();
        String ext = getExtension(mediaName);

        int pos = 0;
        File[] list = null;
        StringBuffer buf = new StringBuffer(mediaName);
        String fullPath;
        try {
			// Removes the base name, the extension and the separating dot from the end to get the
			// folder. For "/v/movie.mp4" that is 12 - 5 - 3 - 1 = 3 characters, which gives "/v/".
			// If the arithmetic goes out of range, an empty path is used instead.
			fullPath = buf.toString().substring(pos,
					mediaName.length() - baseName.length() - ext.length() - 1);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			fullPath = "";
		}
        final File dir = new File(fullPath);
        list = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                boolean ret = false;
                String ext = getExtension(name);

                ret = Utility.isSubTitle(ext) && name.toLowerCase(Locale.getDefault()).startsWith(baseName + ".");
                return ret;
            }
        });

        String fileName, subName;
        int subLen = baseName.length();
        if (list != null && list.length > 0) {
            for (File file : list) {
                subName = "";
                fileName = file.getName();
                // The filter guarantees that each name starts with the base name plus a dot, so
                // skipping subLen + 1 characters leaves only the suffix after that dot.
                subName = fileName.substring(subLen + 1);

                if (!file.isDirectory()) {
                    // A suffix equal to the media file's own extension is left out, so the media
                    // file is not listed when its extension is also in SUBTITLE_EXTS.
                    if (!subName.equalsIgnoreCase(ext)) {
                        subList.add(subName);
                    }
                }
            }
        }

        if (subList.size() > 0) {
            // Suffixes are compared lowercased with a Collator for the default locale, so the
            // order follows locale rules rather than raw character codes.
            Collections.sort(subList, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    if (TextUtils.isEmpty((String) o1) || TextUtils.isEmpty((String) o2)) {
                        return -1;
                    } else {
                        return Collator.getInstance(Locale.getDefault()).compare(((String) o1).toLowerCase(), ((String) o2).toLowerCase());
                    }                	
                }
            });
            // The extra entry is added after sorting, so it always comes last. It is added only
            // when at least one subtitle file was found.
            if (!stringIsEmpty(subTitle))
                subList.add(subTitle);
        }

        return subList.toArray(new String[0]);
    }

    /**
     * Finds the same files as getSubTitles with the same folder and prefix rules, but returns
     * their absolute paths in listFiles order, without sorting and without an extra entry.
     */
    public static String[] getSubTitleFullPaths(String mediaName) {
        ArrayList<String> subList = new ArrayList<String>();
        if (stringIsEmpty(mediaName))
            return subList.toArray(new String[0]);

        final String baseName = getFileNameWithoutExt(mediaName).toLowerCase(Locale.getDefault());
        String ext = getExtension(mediaName);

        int pos = 0;
        File[] list = null;
        StringBuffer buf = new StringBuffer(mediaName);
        String fullPath;
        try {
			fullPath = buf.toString().substring(pos,
					mediaName.length() - baseName.length() - ext.length() - 1);
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
			fullPath = "";
		}
        final File dir = new File(fullPath);
        list = dir.listFiles(new FilenameFilter() {
        			@Override
        			public boolean accept(File dir, String name) {
        				boolean ret = false;
        				String ext = getExtension(name);
        				ret = Utility.isSubTitle(ext) && name.toLowerCase(Locale.getDefault()).startsWith(baseName + ".");
        				return ret;
        			}
        		});

        String fileName, subName;
        int subLen = baseName.length();
        if (list != null && list.length > 0) {
            for (File file : list) {
                subName = "";
                fileName = file.getName();
                subName = fileName.substring(subLen + 1);

                if (!file.isDirectory() && !subName.equalsIgnoreCase(ext)) {
                    subList.add(file.getAbsolutePath());
                }
            }
        }

        return subList.toArray(new String[0]);
    }

    /**
     * Replaces the text after the last dot with fileName. For example, "/v/movie.mp4" with "srt"
     * gives "/v/movie.srt". If there is no dot, lastIndexOf gives -1, substring(0) is the whole
     * path, and the whole path is replaced by fileName.
     */
    public static String getSubTtileFullPath(String filePath, String fileName) {
        if (stringIsEmpty(fileName) || stringIsEmpty(filePath)) {
            return "";
        }
        return filePath.replace(filePath.substring(filePath.lastIndexOf(".") + 1), fileName);
    }

    /**
     * Reads a subtitle file, picks a charset from its leading bytes and, unless the choice is
     * UTF8, writes a UTF-8 copy under the temp path and returns that copy's path. UTF8 files keep
     * their original path. A missing file gives "". Any exception leaves the original path as the
     * result, because temp is reassigned only after the copy has been closed.
     */
    public static String convertSubTitle(String sub) {
        String temp = sub;
        try {
            if (isFileExists(sub)) {
                File file = new File(sub);
                FileInputStream fis = new FileInputStream(file);
                // The buffer is sized to the whole file and filled by a single read call; a return
                // of -1 is only logged.
                byte[] bomA = new byte[(int) file.length()];
                int size = fis.read(bomA);
                if (size == -1) {
                    LogD("subtitle", "read file error!\n");
                }
                fis.close();
                String code = "";
                // The leading bytes are compared with fixed patterns in this order, and the length
                // guards skip any test the file is too short for. A file that matches none is
                // decoded as GBK.
                if (bomA.length >= 3 && (bomA[0] == -17) && (bomA[1] == -69) && (bomA[2] == -65)) {
                    code = "UTF8";
                } else if (bomA.length >= 2 && (bomA[0] == -1) && (bomA[1] == -2)) {
                    code = "UTF16";
                } else if (bomA.length >= 2 && (bomA[0] == -2) && (bomA[1] == -1)) {
                    code = "UTF16";
                } else if (bomA.length >= 5 && (bomA[0] == 0) && (bomA[1] == 0) && (bomA[3] == -2) && (bomA[4] == -1)) {
                    code = "UTF32";
                } else if (bomA.length >= 5 && (bomA[0] == -1) && (bomA[1] == -2) && (bomA[3] == 0) && (bomA[4] == 0)) {
                    code = "UTF32";
                } else {
                    code = "GBK";
                }

                if (code.length() > 0) {
                    if (!code.equalsIgnoreCase("UTF8")) {
                        // The copy is named from the current millisecond time plus ".msub", so
                        // each conversion creates a new file in the temp folder and nothing here
                        // removes it.
                        String newPath = combinePath(BaseSetting.getTempPath(), String.valueOf(System.currentTimeMillis()) + ".msub");
                        LogD("Debug", "subtitle=" + newPath);
                        File file2 = new File(newPath);
                        file2.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file2);
                        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(fos, "UTF8"));
                        os.write(new String(bomA, code));
                        os.flush();
                        os.close();
                        temp = newPath;
                    }
                }
            } else {
                temp = "";
            }
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Requires at least two '/' characters and a length above 1. For example, "/sdcard" has one
     * slash and gives false, while "/mnt/sdcard" gives true.
     */
    public static boolean isApplicableFolder(String folder) {
        if (stringIsEmpty(folder))
            return false;
        int slashCount = 0;
        for (int i = 0; i < folder.length(); i++) {
            if (folder.charAt(i) == '/')
                slashCount++;
        }
        if (folder.length() == 1 || slashCount < 2)
            return false;
        return true;
    }

    /**
     * Extensions are matched without regard to case by isSubTitle. getSubTitles and
     * getSubTitleFullPaths use this list to filter folder listings.
     */
    public static final String[] SUBTITLE_EXTS = new String[] { "idx", "sub", "srt", "ssa", "ass", "smi", "utf", "utf8", "utf-8", "rt", "aqt", "txt", "usf", "jss", "cdg", "psb", "mpsub", "mpl2", "pjs", "dks", "lrc" };

    public static boolean isSubTitle(String ext) {
        if (ext == null || ext == "")
            return false;
        for (String type : SUBTITLE_EXTS) {
            if (type.equalsIgnoreCase(ext))
                return true;
        }
        return false;
    }

    /**
     * Matched without regard to case by isMusicExt.
     */
    public static final String[] MUSIC_EXTS = new String[] { "mp3", "wav", "wma", "flac", "ape", "mp1", "mp2", "midi", "mid", "ra", "ram", "au", "aac", "m4a", "alac", "aiff", "cda", "vqf", "aif", "aiff", "adts", "latm", "amr", "pcm" };

    public static boolean isMusicExt(String ext) {
        if (stringIsEmpty(ext))
            return false;
        for (int i = 0; i < MUSIC_EXTS.length; i++)
            if (ext.equalsIgnoreCase(MUSIC_EXTS[i]))
                return true;
        return false;
    }

    /**
     * Counts bytes in the platform default charset, which is UTF-8 on Android, not characters. So
     * a character that encodes to three bytes adds 3, and cutFolderPath limits byte length.
     */
    public static int getLength(String s) {
        return stringIsEmpty(s) ? 0 : s.getBytes().length;
    }

    /**
     * Each logging helper drops empty or null messages even when DEBUG is on.
     */
    public static void LogW(String TAG, String msg) {
        if (DEBUG && !stringIsEmpty(msg)) {
            Log.w(TAG, msg);
        }
    }

    public static void LogD(String TAG, String msg) {
        if (DEBUG && !stringIsEmpty(msg)) {
            Log.d(TAG, msg);
        }
    }

    public static void LogE(String TAG, String msg) {
        if (DEBUG && !stringIsEmpty(msg)) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Treats null and zero-length strings as empty. Many helpers here use it as their guard for
     * missing arguments.
     */
    public static boolean stringIsEmpty(String str) {
        return str == null || str.length() == 0 || str.trim() == "";
    }

    /**
     * Defaults to 0, so a value that is missing or cannot be parsed cannot be told apart from a
     * real 0.
     */
    public static int parseInt(Object obj) {
        return parseInt(obj, 0);
    }
    /**
     * Only Integer and String inputs are converted; other types such as Long or Double return def.
     * Integer.parseInt does not trim, so "42" gives 42 but " 42" gives def.
     */
    public static int parseInt(Object obj, int def) {
        int retValue = def;
        try {
            if (obj != null) {
                if (obj instanceof Integer) {
                    retValue = (Integer)obj;
                } else if (obj instanceof String) {
                    retValue = Integer.parseInt((String)obj);
                }
            }
        } catch (Exception e) {
            retValue = def;
        }
        return retValue;
    }
    /**
     * Accepts Long, Integer and String. Every other type and every parse failure gives 0, and
     * there is no overload that takes a default.
     */
    public static long parseLong(Object obj) {
        long retValue = 0L;
        try {
            if (obj != null) {
                if (obj instanceof Long) {
                    retValue = (Long)obj;
                } else if (obj instanceof Integer) {
                    retValue = (Integer)obj;
                } else if (obj instanceof String) {
                    retValue = Long.parseLong((String)obj);
                }
            }
        } catch (Exception e) {
        }
        return retValue;
    }
    /**
     * Only Float and String are converted, so a Double input gives 0.0f, as does a string that
     * cannot be parsed.
     */
    public static float parseFloat(Object obj) {
        float retValue = 0.0f;
        try {
            if (obj != null) {
                if (obj instanceof Float) {
                    retValue = (Float)obj;
                } else if (obj instanceof String) {
                    retValue = Float.parseFloat((String)obj);
                }
            }
        } catch (Exception e) {
        }
        return retValue;
    }
    public static boolean parseBoolean(Object obj) {
        return parseBoolean(obj, false);
    }
    /**
     * For strings, only "0" and "false" (any case) are false; every other string is true,
     * including "" and "no". An Integer is true when it is not zero. Other types return def.
     */
    public static boolean parseBoolean(Object obj, boolean def) {
        boolean retValue = def;
        try {
            if (obj != null) {
                if (obj instanceof Boolean) {
                    retValue = (Boolean)obj;
                } else if (obj instanceof String) {
                    if (((String)obj).equalsIgnoreCase("0") || ((String)obj).equalsIgnoreCase("false")) {
                        retValue = false;
                    } else {
                        retValue = true;
                    }
                } else if (obj instanceof Integer) {
                    retValue = (Integer)obj == 0 ? false : true;
                }
            }
        } catch (Exception e) {
            retValue = def;
        }
        return retValue;
    }

    /**
     * Returns a value from 0 to max - 1. A max of zero or less is returned unchanged, so getRnd(0)
     * is 0 and getRnd(-3) is -3.
     */
    public static int getRnd(int max) {
        int rnd = max;
        if (max > 0) {
            Random random = new Random();
            rnd = random.nextInt(max);
        }
        return rnd;
    }

    /**
     * Filled by setContext, or on first use by getContext from the newest registered context; it
     * stays null until one of these happens.
     */
    private static Context _applicationContext = null;
    /**
     * Bound to the main looper and created only in setContext. runInUIThread and postInUIThread
     * depend on it.
     */
    private static Handler _mainHandler = null;

    /**
     * With no core threads, no upper bound and a SynchronousQueue, each task is handed to an idle
     * thread or gets a new thread, so tasks never wait in a queue. Idle threads end after 60
     * seconds.
     */
    private static ThreadPoolExecutor _threadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    /**
     * Returns the live list, not a copy. Anyone who iterates it must synchronize on it, as the
     * methods below do.
     */
    public static ArrayList<Context> getContextList() {
        return _contextList;
    }

    public static int getContextSize() {
        int size = 0;
        synchronized (_contextList) {
            size = _contextList.size();
        }
        return size;
    }

    public static boolean hasContextFinishing() {
        synchronized (_contextList) {
            for(Context c : _contextList) {
                if (c instanceof Activity
                        && ((Activity)c).isFinishing())
                    return true;
            }
        }
        return false;
    }

    /**
     * The newest entry is treated as the current context. Duplicates are not prevented, and
     * removeContext removes only the first matching entry.
     */
    public static void addContext(Context ctx) {
        synchronized (_contextList) {
            _contextList.add(ctx);
        }
    }

    /**
     * The empty notification is sent while the list lock is held. It fires every time the list is
     * empty after a remove, even if ctx was not in the list.
     */
    public static void removeContext(Context ctx) {
        synchronized (_contextList) {
            _contextList.remove(ctx);
            if (_contextList.size() == 0)
                ObserverManager.getInstance().notify(Utility.NOTIFY_CONTEXT_EMPTY, null, null);
        }
    }

    /**
     * Holds registered contexts in the order they were added, with the newest last. Every method
     * that touches it synchronizes on the list itself.
     */
    private final static ArrayList<Context> _contextList = new ArrayList<Context>();

    public static Context getCurrentContext() {
        return getCurrentContext(true);
    }

    /**
     * Returns the newest registered context. When filtering is on and that context is a finishing
     * Activity, it returns the one below it instead, without checking whether that one is
     * finishing too. For example, [A, B finishing] gives A, and [B finishing] gives null.
     */
    private static Context getCurrentContext(boolean filterFinishing){
        synchronized (_contextList) {
            if (_contextList.size() == 0){
                return null;
            }
            Context ret = null;
            try {
                ret = _contextList.get(_contextList.size() - 1);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return null;
            }
            if (ret == null){
                return null;
            }
            if (filterFinishing
                    && (ret instanceof Activity)
                    && ((Activity)ret).isFinishing()){
                if (_contextList.size() <= 1){
                    return null;
                }
                int index = _contextList.size() - 2;
                if (index >= 0) {
                    ret = _contextList.get(index);
                } else {
                    ret = null;
                }
            }
            return ret;
        }
    }

    /**
     * Unlike getCurrentContext(), this looks at the newest context even if it is finishing,
     * because only its application context is kept. The result is cached and stays null until a
     * context is set or registered.
     */
    public static Context getContext() {
        if (_applicationContext == null) {
            Context ctx = getCurrentContext(false);
            if (ctx != null) {
                _applicationContext = ctx.getApplicationContext();
            }
        }
        return _applicationContext;
    }

    /**
     * Stores the given context as it is, without converting it to an application context. The main
     * Handler is created once here and is not replaced on later calls.
     */
    public static void setContext(Context ctx) {
        _applicationContext = ctx;
        if(_mainHandler == null)
            _mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Handler getMainHandler() {
        return _mainHandler;
    }

    /**
     * Joins the two parts with exactly one '/' at the seam. For example, ("/a", "b") and ("/a/",
     * "/b") both give "/a/b". An empty path returns page as it is, and an empty page returns path.
     * The result is never null.
     */
    public static String combinePath(String path, String page) {
        if (!stringIsEmpty(path)) {
            if (!stringIsEmpty(page)) {
                if (!path.endsWith("/")) {
                    path += "/";
                }
                if (page.startsWith("/")) {
                    page = path + page.substring(1);
                } else {
                    page = path + page;
                }
            } else {
                page = path;
            }
        }
        return (stringIsEmpty(page) ? "" : page);
    }

    /**
     * Both fixed mount directories must exist and be readable and writable directories for this to
     * return true.
     */
    public static boolean isExtendSDAvaiable() {
        return isPathAvaiable("/mnt/sdcard") && isPathAvaiable("/mnt/sdcard2");
    }

    public static boolean isPathAvaiable(String path) {
        boolean ret = false;
        try {
            File file = new File(path);
            if (file.exists() && file.isDirectory() && file.canRead() && file.canWrite()) {
                ret = true;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Makes a blocking GET with the Apache HttpClient, so it must not run on the main thread. Only
     * a 200 status returns a body, which is decoded as gb2312 with line breaks dropped. Other
     * statuses and all listed failures give null. The context is only checked for null.
     */
    public static String connectNetWork(Context context, final String urlString) {
        String retString = null;
        if (context == null || stringIsEmpty(urlString)) {
            return retString;
        }
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(urlString);
        try {
            HttpResponse response = httpclient.execute(httpget);
            if (response.getStatusLine().getStatusCode() == 200) {
                InputStream inputstream = response.getEntity().getContent();
                BufferedReader bf = new BufferedReader(new InputStreamReader(inputstream, "gb2312"));
                String tmpString = "";
                StringBuilder builder = new StringBuilder();
                tmpString = bf.readLine();
                while (tmpString != null) {
                    builder.append(tmpString);
                    tmpString = bf.readLine();
                }
                retString = builder.toString();
            }

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } catch (IllegalStateException e) {
        }

        return retString;
    }

    /**
     * Decodes an image from the stream opened by getImageByUrl. Running out of memory gives null.
     * The finally block closes the stream only when an exception left it open.
     */
    public static Bitmap GetBitmapByUrl(String imgUrl) {
        Bitmap bmp = null;
        InputStream inputStream = null;
        try {
            inputStream = getImageByUrl(imgUrl);
            if (inputStream == null)
                return bmp;
            bmp = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            inputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError err) {

        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputStream = null;
            }
        }
        return bmp;
    }

    /**
     * Returns the open connection stream, which the caller must close, or null when the URL is
     * malformed or the connection fails.
     */
    public static InputStream getImageByUrl(String URL) {
        InputStream inputStream = null;
        try {
            URL url;
            url = new URL(URL);
            URLConnection connection = url.openConnection();
            connection.connect();
            inputStream = connection.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        return inputStream;
    }

    /**
     * Byte i of the address is bits 8i to 8i+7 of the int, so the lowest byte becomes the first
     * octet. For example, 0x04030201 gives 1.2.3.4.
     */
    public static InetAddress intToInet(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = byteOfInt(value, i);
        }
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /**
     * An arithmetic shift followed by a byte cast keeps only bits 8*which to 8*which+7; which is
     * expected to be 0 to 3.
     */
    public static byte byteOfInt(int value, int which) {
        int shift = which * 8;
        return (byte) (value >> shift);
    }

    public static void deleteFile(File file) {
        deleteFile(file, 0);
    }

    /**
     * Recursion stops at depth 10. Entries below that depth are left in place, and their parent
     * directories then stay because a directory that is not empty cannot be deleted. Delete
     * failures are ignored.
     */
    private static void deleteFile(File file, int deep) {
        final int MAXDEEP = 10;
        if (deep >= MAXDEEP  
        		|| file == null 
        		|| !file.exists())
            return;
        if (file.isFile()) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i], deep + 1);
                }
            }
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    public static void deleteFile(File file, boolean keepFolder) {
        deleteFile(file, keepFolder, 0);
    }

    /**
     * With keepFolder true, every file in the tree is deleted but every directory, including the
     * root, is kept. The depth limit is 10, as in the other overload.
     */
    private static void deleteFile(File file, boolean keepFolder, int deep) {
        final int MAXDEEP = 10;
        if (deep >= MAXDEEP  
        		|| file == null 
        		|| !file.exists())
            return;
        if (file.isFile()) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i], keepFolder, deep + 1);
                }
            }
            if (!keepFolder)
                try {
                    file.delete();
                } catch (Exception e) {
                }
        }
    }

    /**
     * Deletes everything inside the folder but keeps the folder itself. A missing path or a path
     * that is not a directory does nothing.
     */
    public static void clearFolder(String fPath) {
        if (stringIsEmpty(fPath))
            return;
        File f = new File(fPath);
        if (!f.exists() || !f.isDirectory())
            return;

        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    /**
     * Deletes files whose last-modified time is more than extendTime milliseconds away from now.
     * The absolute difference is used, so timestamps in the future count as old too. For example,
     * with extendTime 86400000 a file changed two days ago is removed and one changed an hour ago
     * stays. There is no depth limit here.
     */
    public static void deleteFile(File file, long extendTime) {
        if (file == null || !file.exists())
            return;
        if (file.isFile()) {
            long timeStamp = file.lastModified();
            long now = System.currentTimeMillis();
            long offset = Math.abs(now - timeStamp);
            if (offset > extendTime) {
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
        } else {
            // The directory's timestamp is read before its children are swept, because removing
            // entries usually changes a directory's own modification time.
            long timeStamp = file.lastModified();
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i], extendTime);
                }
            }
            long now = System.currentTimeMillis();
            long offset = Math.abs(now - timeStamp);
            if (offset > extendTime) {
                // The directory is listed again after the sweep, so an old directory is removed
                // only if nothing inside it survived.
                File[] fList = file.listFiles();
                if (fList == null || fList.length == 0)
                    try {
                        file.delete();
                    } catch (Exception e) {
                    }
            }
        }
    }

    /**
     * Applies the age rule of deleteFile(File, long) to each entry of the folder and keeps the
     * folder itself.
     */
    public static void clearFolder(String fPath, long extendTime) {
        if (stringIsEmpty(fPath))
            return;
        File f = new File(fPath);
        if (!f.exists() || !f.isDirectory())
            return;
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i], extendTime);
            }
        }
    }

    /**
     * Treats destPath as a directory and creates it if needed. A source file is copied into it
     * under the same name, overwriting any file already there. A source directory is copied
     * recursively, each subfolder into destPath/name. Errors are printed, and a half-written file
     * may be left behind.
     */
    public static void copyFile(String srcPath, String destPath) {
        if (stringIsEmpty(srcPath) || stringIsEmpty(destPath))
            return;
        if (!(new File(srcPath)).exists())
            return;
        File file = new File(destPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(srcPath);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null)
                for (File f : files) {
                    if (f.isDirectory()) {
                        copyFile(f.getAbsolutePath(), combinePath(destPath, f.getName()));
                    } else {
                        // Passing destPath unchanged works because the recursive call treats it as
                        // a folder and adds the file's own name.
                        copyFile(f.getAbsolutePath(), destPath);
                    }
                }
        } else {
            // In this overload the target file name comes from the source file, not from destPath.
            destPath = combinePath(destPath, file.getName());
            FileInputStream srcStream = null;
            FileOutputStream destStream = null;
            try {
                srcStream = new FileInputStream(srcPath);
                destStream = new FileOutputStream(destPath);
                byte[] buffer = new byte[1024 * 8];
                int count = 0;
                while ((count = srcStream.read(buffer)) > 0) {
                    destStream.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (destStream != null)
                        destStream.close();
                    if (srcStream != null)
                        srcStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the two-argument overload, destPath here is the full target file path. When cover is
     * false, an existing target is kept and nothing is copied. Parent folders are created as
     * needed.
     */
    public static void copyFile(String srcPath, String destPath, boolean cover) {
        if (stringIsEmpty(srcPath) || stringIsEmpty(destPath))
            return;
        if (!(new File(srcPath)).exists())
            return;
        File file = new File(destPath);
        if (!cover && file.exists())
            return;
        File parentPath = file.getParentFile();
        if (!parentPath.exists()) {
            parentPath.mkdirs();
        }
        FileInputStream srcStream = null;
        FileOutputStream destStream = null;
        try {
            srcStream = new FileInputStream(srcPath);
            destStream = new FileOutputStream(destPath);
            byte[] buffer = new byte[1024 * 8];
            int count = 0;
            while ((count = srcStream.read(buffer)) > 0) {
                destStream.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (destStream != null)
                    destStream.close();
                if (srcStream != null)
                    srcStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when there is no context or the package lookup fails. getVersionCode(String)
     * returns -1 instead.
     */
    public static int getVersionCode() {
        int versionCode = 0;

        Context context = getContext();
        if (context != null) {
	        String pkgName = context.getPackageName();
	
	        try {
	            versionCode = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
	        } catch (NameNotFoundException e) {
	            e.printStackTrace();
	        }
        }


        return versionCode;
    }

    /**
     * Returns an empty string when there is no context or the lookup fails.
     */
    public static String getVersionName() {
        String versionName = "";

        Context context = getContext();
        if (context != null) {
            String pkgName = "";
            try {
                pkgName = context.getPackageName();
                versionName = context.getPackageManager().getPackageInfo(pkgName, 0).versionName;
            } catch (NameNotFoundException e) {
            }
        }

        return versionName;
    }

    public static String getMoliVersionName() {
        String version = getVersionName();
        String[] verArr = version.split("\\.");
        if (verArr.length > 3) {
            version = verArr[0] + "." + verArr[1] + "." + verArr[2];
        }
        return version + "(" + BaseSetting.getBuildType().name() + ")";
    }

    /**
     * Returns null only when the context or name is missing or the package has no metadata. A
     * missing key goes through String.valueOf and becomes the text "null".
     */
    public static String getAppMetedata(Context context, String name) {
        String value = null;
        if (context != null && !stringIsEmpty(name)) {
	        ApplicationInfo ai = null;
	        try {
	            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        } catch (NameNotFoundException e1) {
	            e1.printStackTrace();
	        }
	        if (ai != null && ai.metaData != null)
	            value = String.valueOf(ai.metaData.get(name));
        }
        return value;
    }

    /**
     * Compares dot-separated parts as integers, up to the shorter version's length. So "1.10"
     * against "1.9" gives 1, and "1.2" against "1.2.5" gives 0. Parts that are not numbers parse
     * as 0, so "1.a" equals "1.0". An empty version2 is checked first, so two empty versions give
     * 1.
     */
    public static int compareVersion(String version1, String version2) {
        if (stringIsEmpty(version2))
            return 1;
        if (stringIsEmpty(version1))
            return -1;
        String[] v1Arr = version1.split("\\.");
        String[] v2Arr = version2.split("\\.");
        for (int i = 0; i < v1Arr.length; i++) {
            if (v2Arr.length <= i)
                break;
            int v1 = parseInt(v1Arr[i]);
            int v2 = parseInt(v2Arr[i]);
            if (v1 != v2)
                return v1 > v2 ? 1 : -1;
        }
        return 0;
    }

    /**
     * Matches by exact float equality. For example, {"0.5","1.0","1.5"} with 1.0f gives 1. Empty
     * entries are skipped, but a non-numeric entry makes Float.valueOf throw out of this method.
     */
    public static int getSpeedSelectedIndex(String[] speeds, float speed) {
        if (speeds == null || speeds.length == 0)
            return -1;
        for (int i = 0; i < speeds.length; i++) {
            String s = speeds[i];
            if (!stringIsEmpty(s) && Float.valueOf(s).floatValue() == speed)
                return i;
        }
        return -1;
    }

    public static boolean checkRealNetwork() {
    	return Reachability.getNetworkStatus() != Reachability.NetworkStatus.None;
    }

    /**
     * The "NetworkConfig" setting defaults to "true". While it is true, a mobile (WWAN) connection
     * counts as no network, so only other connection types pass. Set to "false", any connection
     * passes.
     */
    public static boolean checkNetwork() {
    	Reachability.NetworkStatus netType = Reachability.getNetworkStatus();
    	String configNetWork = BaseSetting.getConfig("NetworkConfig",
				String.valueOf(true));
    	return (netType != Reachability.NetworkStatus.None)
									&& (netType != Reachability.NetworkStatus.WWAN || !Boolean
											.parseBoolean(configNetWork));
    }
	public static boolean isHttpUrl(String url) {
		return url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
	}
    public static boolean isInUIThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs the runnable at once when called on the main thread; otherwise it posts it to the main
     * Handler, which setContext must already have created.
     */
    public static void runInUIThread(Runnable runnable) {
        if (isInUIThread())
            runnable.run();
        else
            getMainHandler().post(runnable);
    }
	
	/**
	 * Always posts, even when already on the main thread, so the runnable runs after at least
	 * delayTime milliseconds.
	 */
	public static void postInUIThread(Runnable runnable, long delayTime) {
        getMainHandler().postDelayed(runnable, delayTime);
    }

    public static ThreadPoolExecutor getCachedThreadPool() {
        return _threadPool;
    }

    /**
     * Only calls made on the main thread are moved to the background; from any other thread the
     * runnable runs on the calling thread and blocks it. From the main thread, API 11 and later
     * run it through an AsyncTask on the cached pool, which never rejects tasks; older versions
     * start a new Thread.
     */
    public static void runInBackgroundOnNewCachedThreadPool(final Runnable runnable) {
        if (isInUIThread()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        runnable.run();
                        return null;
                    }
                };
                task.executeOnExecutor(_threadPool);
            } else {
                Thread t = new Thread(runnable);
                t.start();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Same main-thread rule as above, but it uses the shared AsyncTask executor. If that executor
     * rejects the task, the error is printed and the runnable never runs.
     */
    public static void runInBackground(final Runnable runnable) {
        if (isInUIThread()) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    runnable.run();
                    return null;
                }
            };
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Always moves the work to the background, even when called from a worker thread. It first
     * switches to the main thread, where the AsyncTask is created and started, so the caller never
     * waits. A null runnable is allowed.
     */
    public static void runInBackgroundAsync(final Runnable runnable) {
        runInUIThread(new Runnable() {

            public void run() {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (runnable != null)
                            runnable.run();
                        return null;
                    }
                };
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                } catch (RejectedExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Writes PNG, for which the quality argument has no effect. Errors during compression are
     * swallowed, so true can still be returned for an incomplete file. False is returned for null
     * arguments, a failed open, or a failed flush or close.
     */
    public static Boolean saveBitmap(Bitmap bitmap, String name) throws IOException {
        if (bitmap == null || name == null)
            return false;
        File f = new File(name);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
        } catch (FileNotFoundException e1) {
            return false;
        }
        try {
            bitmap.compress(CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
        }
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Scales each axis on its own to exactly w by h, so the aspect ratio can change. For example,
     * 200x100 to 100x100 uses scales 0.5 and 1.0. A zero target or null bitmap returns the input,
     * and running out of memory returns the original bitmap.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
        if (bitmap == null || h == 0 || w == 0)
            return bitmap;
        Bitmap retBitmap = null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) w / width);
            float scaleHeight = ((float) h / height);
            matrix.postScale(scaleWidth, scaleHeight);
            retBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError err) {
            retBitmap = null;
        }
        if (retBitmap != null)
            return retBitmap;
        return bitmap;
    }

    /**
     * Uses form encoding, so a space becomes "+". Null becomes "", and an encoding failure returns
     * the input unchanged.
     */
    public static String encode(String str) {
        if (str == null)
            str = "";
        else
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (Exception e) {
            }
        return str;
    }

    /**
     * Uri.encode escapes a space as "%20", unlike encode(). Null gives "".
     */
    public static String encodeURI(String str) {
        if (str == null)
            str = "";
        else
            try {
                str = Uri.encode(str);
            } catch (Exception e) {
            }
        return str;
    }

    /**
     * The characters in the allow list are left unescaped, so '&', '=', '?' and '/' pass through.
     * For example, "a b&c" gives "a%20b&c".
     */
    public static String encodeURIComponent(String str) {
        if (str == null)
            str = "";
        else
            try {
                str = Uri.encode(str, "~!@#$&*()_+:?-=;',./");
            } catch (Exception e) {
            }
        return str;
    }

    /**
     * Form decoding turns "+" into a space. A malformed escape throws inside URLDecoder, and the
     * input is then returned unchanged.
     */
    public static String decode(String str) {
        if (str == null)
            str = "";
        else
            try {
                str = URLDecoder.decode(str, "UTF-8");
            } catch (Exception e) {
            }
        return str;
    }

    /**
     * Uri.decode leaves "+" as it is, unlike decode().
     */
    public static String decodeURI(String str) {
        if (str == null)
            str = "";
        else
            try {
                str = Uri.decode(str);
            } catch (Exception e) {
            }
        return str;
    }

    /**
     * Builds 11 characters from consecutive millisecond values now+1 to now+11. Each value mod 3
     * picks a digit 0 to 8, an uppercase letter or a lowercase letter, so calls in the same
     * millisecond give the same string.
     */
    public static String getBoundry() {
        StringBuffer buf = new StringBuffer();
        for (int i = 1; i < 12; i++) {
            long time = System.currentTimeMillis() + i;
            // The cast binds before %, so this branch appends the int result of (char) time % 9 as
            // one decimal digit.
            if (time % 3 == 0) {
                buf.append((char) time % 9);
            } else if (time % 3 == 1) {
                buf.append((char) (65 + time % 26));
            } else {
                buf.append((char) (97 + time % 26));
            }
        }
        return buf.toString();
    }

    /**
     * Three specific code page ids map to GB-family charsets; every other id, including 0x8000100,
     * gives "UTF-8".
     */
    public static String getEncoding(int codePageId) {
        String charSet = "UTF-8";
        switch (codePageId) {
        case 0x630:
            charSet = "GB2312";
            break;
        case 0x631:
            charSet = "GBK";
            break;
        case 0x632:
            charSet = "GB18030";
            break;
        case 0x8000100:
            charSet = "UTF-8";
            break;
        default:
            charSet = "UTF-8";
        }
        return charSet;
    }

    /**
     * Appends the message, encoded in the default charset, to the end of the file, creating the
     * file if it is missing. The parent folder is not created. An empty message writes nothing.
     */
    public static void writeFile(String filePath, String msg) {
        if (stringIsEmpty(filePath) || stringIsEmpty(msg))
            return;
        byte[] data = msg.getBytes();

        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(filePath, true);
            os.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces any existing file by deleting it first. An empty array leaves an empty file. The
     * parent folder must already exist.
     */
    public static void saveFile(String filePath, byte[] msg) {
        if (stringIsEmpty(filePath) || msg == null)
            return;
        byte[] data = msg;

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(filePath);
            os.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike writeFile, an empty string still goes through and leaves an empty file, because only
     * null is rejected.
     */
    public static void saveFile(String filePath, String msg) {
        if (!stringIsEmpty(filePath) && msg != null) {
            byte[] data = msg.getBytes();
            saveFile(filePath, data);
        }
    }

    /**
     * Reads the whole file in 1 KB chunks and decodes it with the default charset. Null is
     * returned for an empty path, a missing file, a directory or any read failure. Running out of
     * memory triggers a GC request and also gives null.
     */
    public static String readFile(String filePath) {
        String ret = null;
        if (stringIsEmpty(filePath))
            return ret;

        File file = new File(filePath);
        if (file != null && file.exists() && file.isFile()) {
            FileInputStream is = null;
            ByteArrayOutputStream os = null;

            try {
                is = new FileInputStream(filePath);
                byte[] buffer = new byte[1024];
                int readed = 0;
                os = new ByteArrayOutputStream();
                while ((readed = is.read(buffer)) != -1) {
                    os.write(buffer, 0, readed);
                }
                ret = new String(os.toByteArray());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError err) {
                System.gc();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * An existing target is deleted first, recursively with the depth limit of deleteFile. The
     * result of renameTo is ignored, and nothing happens when the source is missing.
     */
    public static void RenameFile(String srcName, String destName) {
        try {
            File file = new File(srcName);
            File destFile = new File(destName);
            if (file.exists()) {
                if (destFile.exists()) {
                    deleteFile(destFile);
                }
                file.renameTo(destFile);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sizes from 1 to 1023 all show as "1KB". For example, 1536 gives "1.5KB" and 5242880 gives
     * "5.0MB". String.format uses the default locale, so the decimal separator can be a comma.
     */
    public static String getFileSizeString(long size) {
        if (size == 0) {
            return "0KB";
        } else if (size < 1024) {
            return "1KB";
        } else if (size < 1024 * 1024) {
            return String.format("%.1fKB", (float) size / 1024);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format("%.1fMB", (float) size / 1024 / 1024);
        } else {
            return String.format("%.1fGB", (float) size / 1024 / 1024 / 1024);
        }
    }

    /**
     * Values below 1024 print as whole bytes, for example 512 gives "512 B/s"; 2048 gives "2.0
     * KB/s". Zero prints as "0 KB/s".
     */
    public static String getSpeedString(int speed) {
        if (speed == 0)
            return "0 KB/s";
        else if (speed < 1024)
            return String.format("%d B/s", speed);
        else if (speed < 1024 * 1024)
            return String.format("%.1f KB/s", (float) speed / 1024);
        else
            return String.format("%.1f MB/s", (float) speed / (1024 * 1024));
    }

    /**
     * Catches Throwable, so running out of memory while decoding also gives null.
     */
    public static Bitmap getBitmap(String filePath) {
        if (isFileExists(filePath)) {
            try {
                return BitmapFactory.decodeFile(filePath);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null array throws inside the try, which the Throwable catch turns into null.
     */
    public static Bitmap getBitmap(byte[] data) {
        Bitmap retBmp = null;
        try {
            retBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return retBmp;
    }

    /**
     * Cuts from the first '{' or '[' to the last '}' or ']' and parses that part. For example,
     * "cb({\"a\":1});" gives the JSONObject {"a":1}. If either bracket is missing, the input
     * string itself is returned. Null or empty input and parse errors give null.
     */
    public static Object parseJSONObject(String result) {
        Object jsonObj = result;
        try {
            if (result != null && result.length() > 0) {
                int start = -1, end = -1;
                if (result.indexOf("{") < 0) {
                    start = result.indexOf("[");
                } else if (result.indexOf("[") < 0) {
                    start = result.indexOf("{");
                } else {
                    start = Math.min(result.indexOf("{"), result.indexOf("["));
                }
                if (result.lastIndexOf("}") < 0) {
                    end = result.lastIndexOf("]");
                } else if (result.lastIndexOf("]") < 0) {
                    end = result.lastIndexOf("}");
                } else {
                    end = Math.max(result.lastIndexOf("}"), result.lastIndexOf("]"));
                }
                if (start != -1 && end != -1) {
                    String jsonStr = result.substring(start, end + 1);
                    jsonObj = new JSONTokener(jsonStr).nextValue();
                }
            } else {
                return null;
            }
        } catch (Throwable e) {
            jsonObj = null;
        }
        return jsonObj;
    }

    public static String checkNullString(String s) {
        return s == null ? "" : s;
    }

    /**
     * Also treats the literal text "null", in any case, as missing and returns "".
     */
    public static String correctNullString(String s) {
        return s == null || s.equalsIgnoreCase("null") ? "" : s;
    }

    /**
     * Treats empty JSON containers "[]" and "{}" as empty, alongside null and zero-length strings.
     */
    public static boolean checkWebCacheStringIsEmpty(String s) {
        return stringIsEmpty(s) || "[]".equals(s) || "{}".equals(s);
    }

    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, 0, bytes.length);
    }

    /**
     * The file name is the MD5 of the URL, so the same URL always maps to the same temp file. A
     * null URL gives the temp folder itself.
     */
    public static String getTempFullPath(String url) {
    	return Utility.combinePath(BaseSetting.getTempPath(), url == null ? "" : MD5Util.getMD5String(url));
    }

    /**
     * Joins the values of the query parameters that have one, in query order, hashes them with MD5
     * and adds the char codes at odd positions 1, 3, 5 and so on of the digest. It then appends
     * "&pcount=N&code=M". The URL is returned unchanged if it cannot be parsed or has no query.
     */
    public static String appendUrlVerifyCode(String url) {
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
        }
        if (uri != null) {
            String query = uri.getQuery();
            if (!stringIsEmpty(query) &&! query.equalsIgnoreCase("?")) {
                String params = "";
                // pcount counts every '&'-separated segment, including those without a value. So
                // the query "a=1&b" gives params "1" and pcount 2. For "k=v=w", only "v" is used.
                String[] querys = query.split("&");
                if (querys != null && querys.length > 0) {
                    for (String q : querys) {
                        String[] keyValue = q.split("=");
                        if (keyValue.length > 1) {
                            params += keyValue[1];
                        }
                    }
                }
                String md5 = MD5Util.getMD5String(params);
                if (!stringIsEmpty(md5)) {
                    int code = 0;
                    for (int i = 1; i < md5.length(); i = i + 2) {
                        code += (int) md5.charAt(i);
                    }
                    url = String.format("%s&pcount=%d&code=%d", url, querys.length, code);
                }
            }
        }
        return url;
    }

    /**
     * Starts as Unknown. isTV returns false straight away for two specific AppType values.
     */
    private static AppType _appType = AppType.Unknown;

    public static AppType getAppType() {
        return _appType;
    }

    public static void setAppType(AppType value) {
        _appType = value;
    }

    public static void copyAssets(String assetFile, String newPath, boolean cover) {
    	copyAssets(getContext(), assetFile, newPath, cover);
    }
    
    /**
     * With cover false, an existing target is kept. Otherwise the asset is streamed in 1 KB chunks
     * over any existing file, after creating missing parent folders. Errors are printed.
     */
    public static void copyAssets(Context context, String assetFile, String newPath, boolean cover) {
        if (context == null || stringIsEmpty(assetFile) || (!cover && isFileExists(newPath)))
            return;
        AssetManager assets = context.getAssets();
        try {
            InputStream inputStream = assets.open(assetFile);
            int size = inputStream.available();
            File file = new File(newPath);
            File folder = file.getParentFile();
            if (!folder.exists()) {
                folder.mkdirs();
            }
            FileOutputStream fs = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = inputStream.read(buffer)) != -1) {
                fs.write(buffer, 0, count);
            }
            inputStream.close();
            fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The buffer is sized from available() and filled by one read, so the result holds whatever
     * that read returned, decoded in the default charset. Null is returned when there is no
     * context, the name is empty, or an error occurs.
     */
    public static String readAssets(String assetFile) {
    	Context context = getContext();
        if (context == null || stringIsEmpty(assetFile))
        	return null;
        AssetManager assets = context.getAssets();
        try {
            InputStream inputStream = assets.open(assetFile);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            int count = inputStream.read(buffer);
            String ret = new String(buffer, 0, count);
            inputStream.close();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Extracts every entry under destPath and creates the folder if needed. Returns true only when
     * all entries were processed; on an exception it returns false, but entries already written
     * stay on disk.
     */
    public static boolean unZipFile(String src, String destPath) {
        try{
            if (!isFileExists(src))
                return false;
            File d = new File(destPath);
            if (!d.exists())
                d.mkdirs();
            ZipFile zip = new ZipFile(src);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            ZipEntry entry = null;
            byte[] buffer = new byte[1024];         
            while(entries.hasMoreElements()){
                entry = entries.nextElement();
                String path = combinePath(destPath, entry.getName());
                File f = new File(path);
                // Entries whose resolved path leaves the destination are skipped, for example a
                // name starting with "../".
                if (!isInsideFolder(d, f))
                    continue;
                if (entry.isDirectory()){
                    if (!f.exists())
                        f.mkdirs();
                    continue;
                }
                File fp = f.getParentFile();
                if (!fp.exists())
                    fp.mkdirs();
                OutputStream fos = new BufferedOutputStream(new FileOutputStream(path)); 
                InputStream zis = new BufferedInputStream(zip.getInputStream(entry));
                int readBytes = 0;
                while((readBytes = zis.read(buffer, 0, 1024)) != -1){
                    fos.write(buffer, 0, readBytes);
                }
                zis.close();
                fos.close();
            }
            zip.close();
            return true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Adding the separator to the
     * base means a sibling such as "/data/out2" is not counted as inside "/data/out". A target
     * equal to the base counts as inside.
     */
    public static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Adds app, version and identifier entries first, then every declared field of Build read by
     * reflection under its own field name. Fields with a null value throw on toString and are
     * skipped.
     */
    public static Map<String, String> collectDeviceInfo() {
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("versionName", Utility.getVersionName());
        infos.put("versionCode", String.valueOf(Utility.getVersionCode()));
        infos.put("uuid", BaseSetting.getMyUUID());
        infos.put("device", "android");
        infos.put("app", BaseSetting.getAppArg());
        
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                infos.put(field.getName(), field.get(null).toString());
            } catch (Exception e) {
                
            }
        }
        return infos;
    }
    /**
     * Converts recursively: a Map becomes a JSONObject with keys passed through String.valueOf,
     * and an ArrayList becomes a JSONArray. Other List types and all other values are returned as
     * they are. If a put fails, the unconverted object at that level is returned.
     */
    public static Object toJSONObject(Object obj) {
        try {
            if (obj instanceof Map<?, ?>) {
                JSONObject jObj = new JSONObject();
                for (Object objKey : ((Map<?, ?>) obj).keySet()) {
                    jObj.put(String.valueOf(objKey), toJSONObject(((Map<?, ?>) obj).get(objKey)));
                }
                obj = jObj;
            } else if (obj instanceof ArrayList<?>) {
                JSONArray jArray = new JSONArray();
                for (int i = 0 ; i < ((ArrayList<?>) obj).size() ; i ++) {
                    jArray.put(toJSONObject(((ArrayList<?>) obj).get(i)));
                }
                obj = jArray;
            }
        } catch (Exception e) {
        }
        return obj;
    }
    /**
     * Looks up the interface that holds the current IPv4 address and formats its hardware address
     * as lowercase hex without separators. If that yields nothing, it falls back to the text of
     * the interface address files.
     */
    public static String getLocalMacAddress() {
        String macAddress = "";
        InetAddress ip = getCurrentIp();
        if (null != ip) {
            try {
                NetworkInterface ni = NetworkInterface.getByInetAddress(ip);
                if (null != ni) {
                    try {
                        byte[] mac = ni.getHardwareAddress();
                        macAddress = byte2hex(mac);
                    } catch (NoSuchMethodError e) {
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (stringIsEmpty(macAddress)) {
        	macAddress = getMacAddress();
        }
        return macAddress;
    }
    
    /**
     * Tries eth0 first and uses wlan0 only when eth0's file is missing or empty. The file text is
     * returned trimmed, as stored.
     */
    private static String getMacAddress() {
    	String localMac = checkNullString(Utility.readFile("/sys/class/net/eth0/address")).trim();
    	if (Utility.stringIsEmpty(localMac)) {
    		 localMac = checkNullString(Utility.readFile("/sys/class/net/wlan0/address")).trim();
    	}
    	return localMac;
    }

    /**
     * Only eth0 and wlan0 are examined, and the first 4-byte address that is neither loopback nor
     * the wildcard address is returned.
     */
    public static InetAddress getCurrentIp() {
        InetAddress addr = null;
        try {
            for (Enumeration<NetworkInterface> eLis = NetworkInterface.getNetworkInterfaces(); eLis.hasMoreElements(); ) {
                NetworkInterface ni = eLis.nextElement();
                if (null != ni && ("eth0".equalsIgnoreCase(ni.getName())
                		|| "wlan0".equalsIgnoreCase(ni.getName()))) {
                    for (Enumeration<InetAddress> eIa = ni.getInetAddresses(); eIa.hasMoreElements(); ) {
                        addr = eIa.nextElement();
                        if (null != addr && addr.getAddress().length == 4) {
                            if (!addr.isLoopbackAddress()
                            		&& !addr.isAnyLocalAddress()) {
                                return addr;
                            }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If no address qualified, addr still holds the last address examined, which may be IPv6
        // or loopback. It is null only when no address was examined.
        return addr;
    }

    /**
     * Produces two lowercase hex digits per byte. For example, {0x0A, (byte)0xFF} gives "0aff".
     * Null gives "".
     */
    public static String byte2hex(byte[] b) {
        if (null == b) {
            return "";
        }
        StringBuffer sb = new StringBuffer(b.length);
        String tmp = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF stops sign extension; without it, byte -1 would print as
            // "ffffffff".
            tmp = Integer.toHexString(0xFF & b[i]);
            if (tmp.length() == 1) {
                sb = sb.append("0").append(tmp);
            } else {
                sb = sb.append(tmp);
            }
        }
        return String.valueOf(sb);
    }

    public static void closeStream(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * -1 means not decided yet; 0 and 1 are the decided values. _isTouch uses the same encoding,
     * and _isTVFromPlugin stays null when the plugin gave no Boolean answer.
     */
    private static int _isTV = -1;
    private static int _isTouch = -1;
    private static Boolean _isTVFromPlugin = null;
    /**
     * Decides TV mode once, in this order: the plugin's answer, the saved key_istouch value, the
     * saved key_istv value, then the screen configuration. With no context, _isTV stays -1, and
     * since -1 is not 0 the result is true; the decision is retried on the next call.
     */
    public static boolean isTV() {
    	if (getAppType() == AppType.MoliVideo
    			|| getAppType() == AppType.BelnoVio) {
    		return false;
    	}
    	if (_isTV == -1) {
        	_isTVFromPlugin = isTVFromPlugin();
        	if (_isTVFromPlugin != null) {
        		_isTV = _isTVFromPlugin ? 1 : 0;
        		_isTouch = _isTVFromPlugin ? 0 : 1;
        		
        		// The plugin's answer is saved as a touch flag, so the stored preference matches
        		// what later launches read first.
        		PrefsHelper.savePreference(Utility.getContext(), "app", "key_istouch", String.valueOf(_isTouch));
        	} else {
        		Context moliContext = Utility.getContext();
        		if (moliContext != null) {
	        		_isTouch = Utility.parseInt(PrefsHelper.loadPreference(moliContext, "app", "key_istouch"), -1);
	        		if (_isTouch == -1) {
	        			_isTV = Utility.parseInt(PrefsHelper.loadPreference(moliContext, "app", "key_istv"), -1);
	        			if (_isTV == -1) {
	        				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        					// The ternary binds weaker than ||, so either a television UI mode
	        					// or a device without a touchscreen gives 1.
	        					_isTV = ((moliContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION)
	        							|| moliContext.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH ? 1 : 0;
	        				} else {
	        					_isTV = 0;
	        				}
	        			}
	        		} else {
	        			// A saved touch flag of 1 means not TV, and any other saved value means
	        			// TV.
	        			_isTV = _isTouch == 1 ? 0 : 1;
	        		}
        		}
        	}
    	}
    	return _isTV != 0;
    }

    /**
     * Accepts only a Boolean from the data plugin; a missing plugin, a null value or any other
     * type gives null.
     */
    private static Boolean isTVFromPlugin() {
    	IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
    	Boolean ret = null;
    	if (dataPlugin == null) {
    		ret = null;
    	} else {
    		Object obj = dataPlugin.getData(DataPluginHelper.TYPE_DATA_ISTV, null);
    		if (obj == null) {
    			ret = null;
    		} else {
    			if (obj instanceof Boolean) {
    				ret = (Boolean)obj;
    			} else {
    				ret = null;
    			}
    		}
    	}
    	return ret;
    }

    private static Boolean _isPad = null;
    /**
     * Learns the device kind from real input events. It is ignored when the plugin decided TV
     * mode. A change flips the touch flag, derives the TV flag, saves it, clears the cached pad
     * result and resets BaseSetting arguments so values that depend on it are recomputed.
     */
    public static void onTouchORKeyEvent(boolean isTouch) {
    	isTV();
    	if (_isTVFromPlugin == null) {
        	int tempIsTouch = isTouch ? 1 : 0;
        	if (_isTouch != tempIsTouch) {
        		_isTouch = tempIsTouch;
        		_isTV = _isTouch == 1 ? 0 : 1;
        		PrefsHelper.savePreference(Utility.getContext(), "app", "key_istouch", String.valueOf(_isTouch));
    	        _isPad = null;
    	        BaseSetting.resetArguments();
        	}
    	}
    }

    /**
     * Applies only while no touch flag is known. It saves key_istv rather than key_istouch, so a
     * later real input event in onTouchORKeyEvent still takes priority.
     */
    public static void isViewInTouchMode(boolean isTouch) {
    	isTV();
    	if (_isTVFromPlugin == null && _isTouch == -1) {
        	int tempIsTV = isTouch ? 0 : 1;
        	if (_isTV != tempIsTV) {
        		_isTV = tempIsTV;
        		PrefsHelper.savePreference(Utility.getContext(), "app", "key_istv", String.valueOf(_isTV));
    	        _isPad = null;
    	        BaseSetting.resetArguments();
        	}
    	}
    }

    /**
     * Computed once a context exists: false for TV mode, for screens smaller than the large size
     * class, or for devices without a touchscreen. While there is no context it returns false
     * without caching.
     */
    public static boolean isPad() {
    	if (_isPad == null) {
	    	Context context = Utility.getContext();
	    	if (context != null) {
	    		_isPad = (isTV() || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE || context.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH) ? false : true;
	    	}
    	}
        return _isPad != null ? _isPad : false;
    }

    /**
     * Cached library type. Unknown results are not kept as decided, so detection runs again on the
     * next call.
     */
    private static LibType _libType = LibType.Unknown;
    
    /**
     * x86 is checked first. cpuInstruction comes from getArchitecture and cpuArchitecture from
     * getProcessor. A leading "8" chooses the 64-bit ARM path, "7" chooses v7, "6" or a v6l
     * processor chooses v6, and "5" chooses v5te; anything else stays Unknown.
     */
    public static LibType getLibType() {
    	LibType type = LibType.Unknown;
        if (_libType == LibType.Unknown) {
            CpuInfo cpuInfo = new CpuInfo();
            String cpuArchitecture = cpuInfo.getProcessor();
            String cpuInstruction = cpuInfo.getArchitecture();
            if (CpuInfo.isX86()) {
                Utility.LogD("cpu_info", "support x86");
                type = LibType.Libx86;
                _libType = type;
            	return type;
            }
            // A processor string containing whitespace followed by "(v6l)" sends a CPU that
            // reports architecture 7 to the v6 branch instead of the v7 branch.
            boolean v6l = cpuInstruction.startsWith("7") && cpuArchitecture.matches(".*\\s+\\(v6l\\).*");
            if (cpuInstruction.startsWith("8")) {
                Utility.LogD("cpu_info", "arm64 cpu");
                boolean hasV7a = false;
                String defaultArmVersion = "armeabi-v7a";
                if (!stringIsEmpty(defaultArmVersion)) {
                    String[] cpuAbis = CpuInfo.getSupportedAbis();
                    if (cpuAbis != null && cpuAbis.length > 0) {
                        for (String abi : cpuAbis) {
                            if (abi != null && abi.length() > 0 && abi.equals(defaultArmVersion)) {
                                hasV7a = true;
                                break;
                            }
                        }
                    }
                }
                // On the 64-bit path, a v7 library is chosen only when "armeabi-v7a" is among the
                // supported ABIs; otherwise the result stays Unknown. If none of the three FPU
                // checks passes, it also stays Unknown.
                if (!hasV7a) {
                	_libType = LibType.Unknown;
                    type = _libType;
                	return type;
                }
                if (cpuInfo.supportsNeon()) {
                    Utility.LogD("cpu_info", "support Neon");
                    _libType = LibType.Libv7aneon;
                } else if (cpuInfo.supportsVfpv3()) {
                    Utility.LogD("cpu_info", "support vfpv3");
                    _libType = LibType.Libv7avfpv3;
                } else if (cpuInfo.supportsVfp()) {
                    Utility.LogD("cpu_info", "support vfp");
                    _libType = LibType.Libv7a;
                }
            } else if (cpuInstruction.startsWith("7") && !v6l) {
                Utility.LogD("cpu_info", "armv7 cpu");
                    if (CpuInfo.isX86()) {
                        Utility.LogD("cpu_info", "support x86");
                        _libType = LibType.Libx86;
                    } else if (cpuInfo.supportsNeon()) {
                    Utility.LogD("cpu_info", "support Neon");
                    _libType = LibType.Libv7aneon;
                } else if (cpuInfo.supportsVfpv3()) {
                    Utility.LogD("cpu_info", "support vfpv3");
                    _libType = LibType.Libv7avfpv3;
                } else {
                    Utility.LogD("cpu_info", "support vfp");
                    _libType = LibType.Libv7a;
                }
            } else if (cpuInstruction.startsWith("6") || v6l) {
                Utility.LogD("cpu_info", "armv6");
                if (cpuInfo.supportsVfp() ) {
                    Utility.LogD("cpu_info", "support vfp");
                    _libType = LibType.Libv6vfp;
                } else {
                    _libType = LibType.Libv6;
                }
            } else if (cpuInstruction.startsWith("5")) {
                Utility.LogD("cpu_info", "armv5");
                if (cpuInfo.supportsVfp()) {
                    Utility.LogD("cpu_info", "support vfp");
                    _libType = LibType.Libv5tevfp;
                } else {
                    _libType = LibType.Libv5te;
                }
            } else {
            	_libType = LibType.Unknown;
                type = _libType;
            	return type;
            }
        }
        type = _libType;
    	return type;
    }

    /**
     * Maps each detected library type to its package name; Unknown gives an empty string.
     */
    public static String getLibPackageName() {
    	LibType type = getLibType();
    	String libPackageName = "";
        switch (type) {
        case Libv7aneon:
        	libPackageName = "com.belnovio.android.libv7aneon";
            break;
        case Libv7avfpv3:
        	libPackageName = "com.belnovio.android.libv7avfpv3";
        	break;
        case Libv7a:
        	libPackageName = "com.belnovio.android.libv7a";
        	break;
        case Libv6vfp:
        	libPackageName = "com.belnovio.android.libv6vfp";
        	break;
        case Libv6:
        	libPackageName = "com.belnovio.android.libv6";
        	break;
        case Libv5tevfp:
        	libPackageName = "com.belnovio.android.libv5tevfp";
        	break;
        case Libv5te:
        	libPackageName = "com.belnovio.android.libv5te";
        	break;
        case Libx86:
        	libPackageName = "com.belnovio.android.libx86";
        	break;
        }
        return libPackageName;
    }

    /**
     * Maps the library type to a file-name suffix; Unknown gives an empty suffix.
     */
    public static String getLibSuffix() {
    	LibType type = getLibType();
        String libSuffix = "";
        switch (type) {
        case Libv7aneon:
            libSuffix = "_v7neon";
            break;
        case Libv7avfpv3:
        	libSuffix += "_v7vfpv3";
        	break;
        case Libv7a:
        	libSuffix += "_v7a";
        	break;
        case Libv6vfp:
        	libSuffix += "_v6vfp";
        	break;
        case Libv6:
        	libSuffix += "_v6";
        	break;
        case Libv5tevfp:
        	libSuffix += "_v5tevfp";
        	break;
        case Libv5te:
        	libSuffix += "_v5te";
        	break;
        case Libx86:
        	libSuffix += "_x86";
        	break;
        }
        return libSuffix;
    }
    
    @SuppressLint("InlinedApi")
	public static boolean installApk(File file, Context activity) {
        if (activity == null 
        		|| file == null 
        		|| !file.exists())
            return false;
        try {
            Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS);
        } catch (SettingNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
        try {
        	activity.startActivity(intent);
        	return true;
        } catch(Exception e) {
        	e.printStackTrace();
        	return false;
        }
    }

    public static boolean startApp(Context context, PackageInfo mApp) {
        return startApp(context, mApp, null);
    }

    /**
     * Finds the package's launcher activity and starts it by explicit component, adding the bundle
     * only when it has entries. No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an
     * Activity. Any failure, including a package with no launcher activity, gives false.
     */
    public static boolean startApp(Context context, PackageInfo mApp, Bundle bundle) {
        if (context == null 
        		|| mApp == null)
            return false;
        boolean result = false;
        try {
        	Intent intent = new Intent("android.intent.action.MAIN", null);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setPackage(mApp.packageName);
            
            // iterator().next() throws when the query finds nothing, and the catch block turns
            // that into false.
            ResolveInfo ri = context.getPackageManager().queryIntentActivities(intent, 0).iterator().next();
            if (ri != null) {
                String packageName = ri.activityInfo.packageName;
                String className = ri.activityInfo.name;
            
                intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
            
            
                ComponentName cn = new ComponentName(packageName, className);
            
                intent.setComponent(cn);
                if (bundle != null && bundle.size() > 0) {
                    intent.putExtras(bundle);
                }
                context.startActivity(intent);
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }
    
    /**
     * Returns null for a missing context, an empty name or a package that is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
    	PackageInfo info = null;
    	if (context == null || stringIsEmpty(packageName))
    		return info;
        try {
        	info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
        	info = null;
        }
        return info;
    }
    
    public static boolean isAppInstalled(String packageName) {
    	return getPackageInfo(getContext(), packageName) != null;
    }

    /**
     * Returns -1 when the package is not installed, unlike getVersionCode(), which returns 0 on
     * failure.
     */
    public static int getVersionCode(String packageName) {
    	PackageInfo info = Utility.getPackageInfo(Utility.getContext(), packageName);
    	return info != null ? info.versionCode : -1;
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view != null)
            view.setEnabled(enabled);
    }

    /**
     * Exceptions from show(), such as a window token that is no longer valid, are printed instead
     * of thrown.
     */
    public static void showDialog(Dialog dialog) {
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The buffer holds 4 bytes per pixel in R, G, B, A order, and at least w*h pixels are read
     * with a row stride of w. An empty buffer gives null.
     */
    public static Bitmap createMyBitmap(byte[] buffer, int w, int h) {
        int[] colors = convertByteToColor(buffer);
        if (colors == null) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(colors, 0, w, w, h, Bitmap.Config.ARGB_8888);
        return bmp;
    }

    /**
     * Gives the unsigned value of the byte. For example, (byte)0xF0 gives 15*16 + 0 = 240, and -1
     * gives 255.
     */
    public static int convertByteToInt(byte data) {
        int heightBit = (data >> 4) & 0x0F;
        int lowBit = 0x0F & data;
        return heightBit * 16 + lowBit;
    }

    /**
     * Packs each group of 4 bytes, R, G, B, A, into one ARGB int. For example,
     * {0x11,0x22,0x33,0x44} gives 0x44112233. Bytes left over after the last full group of 4 are
     * ignored.
     */
    public static int[] convertByteToColor(byte[] data) {
        int size = data.length;
        if (size == 0) {
            return null;
        }
        int[] color = new int[size / 4];
        int red, green, blue, alpha;

        for (int i = 0; i < size / 4; i++) {
            red = data[i * 4] & 0xFF;
            red = red << 16 & 0x00FF0000;
            green = data[i * 4 + 1] & 0xFF;
            green = green << 8 & 0x0000FF00;
            blue = data[i * 4 + 2] & 0xFF;
            alpha = data[i * 4 + 3] << 24 & 0xFF000000;
            color[i] = red | green | blue;
            color[i] = color[i] & 0x00FFFFFF;
            color[i] = color[i] | alpha;
        }
        return color;
    }
    
    private static Boolean _isAliYunOS = null;
    public static boolean isAliYunOS() {
        if (_isAliYunOS == null) {
        	// The flag is set to false before probing, so any failure, including a missing
        	// context, is cached as false for the rest of the process.
        	_isAliYunOS = false;
            try {
	        	// True only when a specific package is installed and some activity resolves a
	        	// fixed custom-scheme URI.
	        	if (isAppInstalled("com.ali.tv.gamecenter")) {
		        	PackageManager packageManager = Utility.getContext().getPackageManager();
		            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("gamecenter://home?from=moli"));
		            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            List<ResolveInfo> primaryIntentActivityList = packageManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		            if (primaryIntentActivityList != null && primaryIntentActivityList.size() > 0) {
		            	_isAliYunOS = true;
		            }
	        	}
            } catch (Throwable e) {}
            Utility.LogD("Debug", "isAliYunOS=" + _isAliYunOS);
        }
        return _isAliYunOS;
    }

    /**
     * Adds the query with "&" when the URL already has a '?' and with '?' otherwise. For example,
     * "a?x=1" plus "y=2" gives "a?x=1&y=2".
     */
    public static String appendUrlQuery(String url, String query) {
    	if (stringIsEmpty(url) || stringIsEmpty(query))
    		return url;
        String ret = "";
        if (url.contains("?")) {
            ret = url + "&" + query;
        } else {
            ret = url + "?" + query;
        }
        return ret;
    }

    /**
     * Spaces are removed from the ID. A missing context, a null or empty ID, or any exception,
     * such as a missing permission, gives "".
     */
    public static String getIMEI() {
    	Context context = getContext();
        if (context == null)
            return "";

        String imei = "";

        try {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tManager.getDeviceId();
            if (imei == null || imei.length() <= 0)
                return "";
            imei = imei.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
            imei = "";
        }

        return imei;
    }

    /**
     * Follows the same rules as getIMEI, for the subscriber ID.
     */
    public static String getIMSI() {
    	Context context = getContext();
        if (context == null)
            return "";
        String imsi = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = telephonyManager.getSubscriberId();
            if (imsi == null || imsi.length() <= 0)
                return "";
            imsi = imsi.replace(" ", "");
        } catch (Exception e) {
            e.printStackTrace();
            imsi = "";
        }
        return imsi;
    }

    /**
     * Returns the platform's network type constant, or -1 when there is no context or the call
     * fails.
     */
    public static int getWWANNetworkType() {
    	Context context = getContext();
        int netType = -1;
        if (context == null)
            return netType;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            netType = telephonyManager.getNetworkType();
        } catch (Exception e) {
            e.printStackTrace();
            netType = -1;
        }
        return netType;
    }
    
    /**
     * Returns null when there is no context or when the setting equals one fixed ID value that is
     * treated as absent.
     */
    public static String getAndroidId()
    {
        String android_id = null;
        Context context = getContext();
        if (context == null) {
        	return android_id;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (!"9774d56d682e549c".equals(id)) {
        	android_id = id;
        }
        return android_id;
    }

    /**
     * Hashes only the first signing certificate of the package named by BaseSetting. Any failure,
     * including a missing context, gives null.
     */
    public static String getSignMD5String() {
    	String md5 = null;
    	try {
			md5 = MD5Util.getMD5String(getContext().getPackageManager().getPackageInfo(BaseSetting.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray());
		} catch (Throwable e) {
			e.printStackTrace();
		}
    	return md5;
    }

    private static Handler mMessageHandler = null;

    public static void setMessageHandler(Handler mMessageHandlerTmp) {
        mMessageHandler = mMessageHandlerTmp;
    }

    public static Handler getMessageHandler() {
        return mMessageHandler;
    }

    /**
     * Holds process-wide key/value pairs shared through the three methods below; only
     * clearGlobalVariables empties it.
     */
    private final static LockHashMap<String, Object> mGlobalVariables = new LockHashMap<String, Object>();

    public static void setGlobalVariable(String key, Object value) {
    	mGlobalVariables.put(key, value);
    }

    public static Object getGlobalVariable(String key) {
    	return mGlobalVariables.get(key);
    }

    public static void clearGlobalVariables() {
    	mGlobalVariables.clear();
    }
    
    /**
     * Both bounds are exclusive. Calendar months are zero-based, so the month argument 1 means the
     * second month, and both instants use the default time zone.
     */
    public static boolean isValidTime(long timer) {
        GregorianCalendar device_minTime = new GregorianCalendar(2016,1,1);
        GregorianCalendar device_maxTime = new GregorianCalendar(2020,1,1); 
        return timer > device_minTime.getTimeInMillis() && timer < device_maxTime.getTimeInMillis();
    }

    public static String getDomain(String url) {
        String domain = "";
        if (url.startsWith("http://")) {
        	domain = url.substring(7);
        } else if (url.startsWith("https://")) {
        	domain = url.substring(8);
        }
        int pos = domain.indexOf("/");
        if (pos >= 0) {
        	domain = domain.substring(0, pos);
        }
        return domain;
    }

    /**
     * Needs a context; there is no null check before the system service is fetched.
     */
    public static MemoryInfo getMemoryInfo(){
        Context context = getContext();
        ActivityManager activityMgr = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);    
        MemoryInfo mi = new MemoryInfo();    
        activityMgr.getMemoryInfo(mi);  
        return mi;
    }

    /**
     * True when the top task's package is one of the packages that answer the HOME intent. Any
     * failure gives false.
     */
    public static boolean isHome() {
        try {
            String packageName = getTopPackageName();
            if (!Utility.stringIsEmpty(packageName)) {
                List<String> names = new ArrayList<String>();
                final Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                final List<ResolveInfo> resolveInfos = getContext().getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo r : resolveInfos) {
                    names.add(r.activityInfo.packageName);
                }
                return names.contains(packageName);
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reads only the top running task. Since API 21 the platform limits this call to the caller's
     * own tasks. Any failure gives null.
     */
    public static String getTopPackageName() {
        try {
            ActivityManager mActivityManager = (ActivityManager)getContext().getSystemService(Activity.ACTIVITY_SERVICE);  
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);  
            if (rti != null && rti.size() > 0) {
                String packageName = rti.get(0).topActivity.getPackageName();
                return packageName;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static boolean isTopRunning() {
        return BaseSetting.getPackageName().equals(getTopPackageName());
    }

    /**
     * Looks up this process's pid among the running app processes and returns its name, or null if
     * it is not found or the query fails.
     */
    public static String getCurrentProcessName() {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityMgr = (ActivityManager)getContext().getSystemService(Context.ACTIVITY_SERVICE);  
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityMgr.getRunningAppProcesses()) {  
                if (appProcess.pid == pid) {  
                    return appProcess.processName;  
                }  
            }  
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * The main process carries the package name itself, so any other process of the app gives
     * false.
     */
    public static boolean isMainProcess() {
        String currProcessName = getCurrentProcessName();
        return BaseSetting.getPackageName().equals(currProcessName);
    }

    /**
     * Calls the static get(String) of a platform class through reflection; the receiver passed to
     * invoke is ignored for a static method. Any failure gives "".
     */
    public static String getProperty(String key) {
        String value = "";
      try {
          Class<?> c = Class.forName("android.os.SystemProperties");
          Method get = c.getMethod("get", String.class);
          value = (String)(get.invoke(c, key));
      } catch (Throwable e) {
    	  e.printStackTrace();
      }
      return value;
    }

    /**
     * Checks two system properties in turn, comparing each with a fixed brand string without
     * regard to case.
     */
    public static boolean isMiDevice() {
        boolean isMi = false;
        String prop = getProperty("ro.product.brand");
        if (!stringIsEmpty(prop) && "xiaomi".equalsIgnoreCase(prop)) {
            isMi = true;
        }
        if (!isMi) {
            prop = getProperty("ro.product.sw.provider");
            if (!stringIsEmpty(prop) && "xiaomi".equalsIgnoreCase(prop)) {
                isMi = true;
            }
        }
        return isMi;
    }

    /**
     * Blocks for up to 3000 ms while connecting, so it belongs off the main thread. The socket is
     * closed whether or not the connect succeeded.
     */
    public static boolean checkHostReachable(String host, int port) {
        Socket socket = null;
        boolean reachable = false;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 3000);
            reachable = socket.isConnected();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return reachable;
    }
  
    /**
     * Doubles single quotes for use inside an SQL string literal, so "it's" becomes "it''s". Null
     * or empty input gives "".
     */
    public static String getDBString(String str) {
    	String ret = "";
    	if (!stringIsEmpty(str)) {
    		ret = str.replace("'", "''");
    	}
    	return ret;
    }

    /**
     * Copies only the top level of the bundle. A null bundle gives null.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> params = null;
        if (bundle == null)
            return params;
        params = new HashMap<String, Object>();
        for (String key : bundle.keySet()) {
            params.put(key, bundle.get(key));
        }
        return params;
    }
    /**
     * Skips empty keys, null values and values that are neither Parcelable nor Serializable.
     * Parcelable is tested first, so an object that is both goes in as Parcelable.
     */
    public static Bundle mapToBundle(Map<String, Object> params) {
        Bundle bundle = null;
        if (params == null)
            return bundle;
        bundle = new Bundle();
        for (String key : params.keySet()) {
        	Object obj = params.get(key);
            if (stringIsEmpty(key) || obj == null)
                continue;
            if (obj instanceof Parcelable) {
                bundle.putParcelable(key, (Parcelable) obj);
            } else if (obj instanceof Serializable) {
                bundle.putSerializable(key, (Serializable) obj);
            }
        }
        return bundle;
    }

    /**
     * Scales a size from a 1920-pixel design width to the screen's long side using integer
     * division. For example, a long side of 1280 and a size of 96 give 1280*96/1920 = 64. Until
     * the metrics are known it returns 0.
     */
    public static int getSize(int size) {
    	return getWidth() * size / 1920;
    }
    /**
     * Scales against a 1080-pixel design height on the short side. For example, a short side of
     * 720 and a size of 54 give 36.
     */
    public static int getHSize(int size) {
    	return getHeigth() * size / 1080;
    }
    /**
     * Stores the long side as the width and the short side as the height, so the values do not
     * depend on orientation. Both are cached together the first time metrics are read and are
     * never refreshed.
     */
    public static int getWidth() {
    	if (_width == 0) {
	    	WindowManager wm = getWindowManager();
	    	if (wm != null) {
	    		DisplayMetrics metrics = new DisplayMetrics();
	    		wm.getDefaultDisplay().getMetrics(metrics);
	    		_width = Math.max(metrics.widthPixels, metrics.heightPixels);
	    		_height = Math.min(metrics.widthPixels, metrics.heightPixels);
	    	}
    	}
    	return _width;
    }
    public static int getHeigth() {
    	if (_height == 0) {
	    	WindowManager wm = getWindowManager();
	    	if (wm != null) {
	    		DisplayMetrics metrics = new DisplayMetrics();
	    		wm.getDefaultDisplay().getMetrics(metrics);
	    		_width = Math.max(metrics.widthPixels, metrics.heightPixels);
	    		_height = Math.min(metrics.widthPixels, metrics.heightPixels);
	    	}
    	}
    	return _height;
    }
    private static int _width = 0;
    private static int _height = 0;
    /**
     * Prefers the current Activity's window manager; otherwise it uses the system service from the
     * application context. It returns null when neither context exists.
     */
    public static WindowManager getWindowManager() {
    	WindowManager wm = null;
    	Context context = getCurrentContext();
    	if (context != null && context instanceof Activity) {
    		wm = ((Activity)context).getWindowManager();
    	} else {
    		context = getContext();
    		if (context != null) {
    			wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    		}
    	}
    	return wm;
    }
    private static Boolean mLowMemory = null;
    public static boolean isLowMemory() {
		if (mLowMemory == null) {
			// Below Jelly Bean the device always counts as low-memory, since totalMem is read only
			// on newer versions. Otherwise total RAM of 600 MB or less counts as low, using
			// integer megabytes. The result is cached for the process.
			if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) || (getMemoryInfo().totalMem / (1024 * 1024) <= 600)) {
				mLowMemory = true;
			} else {
				mLowMemory = false;
			}
		}
		return mLowMemory;
    }
    /**
     * An empty URL gives ""; otherwise the path comes from the image cache entry for that URL.
     */
    public static String getIconPath(String url) {
    	return Utility.stringIsEmpty(url) ? "" : CacheManager.getCacheFile(url, CacheManager.CacheDataType.Image);
    }
}
