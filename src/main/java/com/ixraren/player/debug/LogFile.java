/*
 * Keeps a plain-text log file in the app cache directory that is reused across runs. The
 * constructor opens the file and writes a version banner, and in CLIENT mode it also links two
 * other logs beside it. startSaveLog marks each new playing task and wraps back to the start past
 * 3 MiB. saveLog appends one formatted line per call. The two write methods are synchronized
 * because they share the file pointer and the line buffer.
 */
package com.ixraren.player.debug;

import android.annotation.SuppressLint;
import android.content.Context;

import com.ixraren.player.Version;
import com.ixraren.player.WallpaperContext;
import com.ixraren.player.util.reflect.ClassWrapper;
import com.ixraren.player.util.reflect.ObjectWrapper;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class LogFile {

    private static final String TAG = "LogFile";
    /**
     * Opened in read-write mode, so each write lands at the current pointer and may overwrite
     * older bytes rather than append.
     */
    private RandomAccessFile mRandomFile = null;
    private File mLogPath;
    private SimpleDateFormat mSdf;
    /**
     * One line buffer reused for every entry; safe to share only while saveLog holds the lock.
     */
    private StringBuffer mSb;

    LogFile() {

    }

    @SuppressLint("SdCardPath")
    public LogFile(Context context) {
        try {
            mSdf = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
            mSb = new StringBuffer();
            WallpaperContext.Mode mode = WallpaperContext.getMode(context);
            String logfileName = null;
            // The file name depends on which side of the wallpaper player this process is, so
            // service, client and combined processes keep separate logs.
            switch (mode) {
                case SERVICE:
                    logfileName = "wplayers.log";
                    break;
                case CLIENT:
                    logfileName = "wplayerc.log";
                    break;
                case BOTH:
                    logfileName = "wplayer.log";
                    break;
            }
            mLogPath = new File(context.getCacheDir(), logfileName);
            // A fresh RandomAccessFile starts at position 0, so the banner below overwrites the
            // beginning of any log left from a previous run.
            mRandomFile = new RandomAccessFile(mLogPath, "rw");
            // A non-demo client gets symbolic links to the service log and the mediaserver log
            // inside its own cache directory, so all three logs sit in one place.
            if (mode == WallpaperContext.Mode.CLIENT && !WallpaperContext.isDemo(context)) {
                String wpLogpath = "/data/data/com.ixraren.wallpaperplayer/cache/wplayers.log";
                String mediaLogpath = "/data/data/com.ixraren.wallpaperplayer/cache/mediaserver.log";
                String newPath = context.getCacheDir().getAbsolutePath();
                symlink(wpLogpath, newPath + "/wplayers.log");
                symlink(mediaLogpath, newPath + "/mediaserver.log");
            }
            android.util.Log.d(TAG, "first editPoint  " + mRandomFile.getFilePointer());
            // Because this banner moves the pointer past 0, the first startSaveLog after
            // construction writes the task separator, not a second banner.
            String msg = "***************\r\n" + Version.string() + "\r\n***************\r\n";
            mRandomFile.write(msg.getBytes());
        } catch (Exception e) {
            android.util.Log.e(TAG, "LogFile init RandomAccessFile Exception  ", e);
        }
    }

    /**
     * Does nothing if newPath already exists, so repeated construction keeps the first link; the
     * link is made by reflectively calling symlink on the os object of libcore.io.Libcore.
     */
    private static void symlink(String oldPath, String newPath) {
        File f = new File(newPath);
        if (!f.exists()) {
            ClassWrapper libcore = ClassWrapper.wrap("libcore.io.Libcore");
            Object os = libcore.get("os");
            ObjectWrapper.wrap(os).invoke("symlink", oldPath, newPath);
        }
    }

    /**
     * Synchronized because it shares mSb through getSaveContent and the file pointer with
     * startSaveLog.
     */
    public synchronized void saveLog(int priority, String tag, String msg) {
        String content = getSaveContent(priority, tag, msg);
        try {
            // After a wrap to position 0 this overwrites the oldest content instead of growing the
            // file.
            mRandomFile.write(content.getBytes());
        } catch (Exception e) {
            android.util.Log.e(TAG, "saveLog异常：  ", e);
        }
    }

    public synchronized void startSaveLog() {
        try {
            long editPoint = mRandomFile.getFilePointer();
            String msg;
            // A pointer of 0 or above 3 MiB (3,145,728 bytes) rewinds to the start and writes a
            // banner. For example, a pointer at 3,200,000 rewinds, while one at 1,000,000 just
            // writes the separator at that spot.
            if (editPoint == 0 || editPoint > 3 * 1024 * 1024) {
                editPoint = 0;
                mRandomFile.seek(editPoint);
                msg = "***************\r\n" + Version.string() + "\r\n***************\r\n";
            } else {
                msg = "-------------------another playing task------------------\r\n";
            }
            // Caps the file at 4 MiB (4,194,304 bytes). Bytes between the pointer and the end are
            // stale text from earlier runs.
            if (mRandomFile.length() > 4 * 1024 * 1024) {
                mRandomFile.getChannel().truncate(4 * 1024 * 1024);
            }
            android.util.Log.d(TAG, " mRandomFile  size is: " + mRandomFile.length());
            android.util.Log.d(TAG, "editPoint  is: " + editPoint);
            mRandomFile.write(msg.getBytes());
        } catch (Exception e) {
            android.util.Log.e(TAG, "startSaveLog发生异常：  ", e);
        }
    }

    public void stopSaveLog() {

    }

    private String getSaveContent(int priority, String tag, String msg) {
        // Clears the shared buffer so that each entry holds only its own line.
        mSb.delete(0, mSb.length());
        // Each line has a timestamp, pid, thread id, priority letter, tag and message, ending in
        // CRLF to match the banners.
        mSb.append(mSdf.format(System.currentTimeMillis()) + "  ");
        mSb.append(android.os.Process.myPid() + "\t");
        mSb.append(Thread.currentThread().getId() + "\t");
        mSb.append(stringFromPrioriry(priority) + " ");
        mSb.append(tag + " : ");
        mSb.append(msg);
        mSb.append("\r\n");
        return mSb.toString();
    }

    /**
     * Maps android.util.Log priorities to one letter, so Log.WARN gives W; any unknown value is
     * written as D.
     */
    private String stringFromPrioriry(int priority) {
        String result = "";
        switch (priority) {
            case android.util.Log.ASSERT:
                result = "A";
                break;
            case android.util.Log.DEBUG:
                result = "D";
                break;
            case android.util.Log.ERROR:
                result = "E";
                break;
            case android.util.Log.INFO:
                result = "I";
                break;
            case android.util.Log.VERBOSE:
                result = "V";
                break;
            case android.util.Log.WARN:
                result = "W";
                break;
            default:
                result = "D";
                break;
        }
        return result;
    }

}
