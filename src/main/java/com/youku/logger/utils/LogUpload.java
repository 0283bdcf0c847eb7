package com.youku.logger.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log kept for upload: while on (setLog2Upload), each line is appended, timestamped, to the
 * day's file "<prefix>_yyyyMMdd.txt" of the upload folder; LogPollingService sends the folder.
 */
public class LogUpload {
	private static final String TAG = "LogUpload";
	private static File dir;
	private static String prefix = "log";
	private static boolean log2Upload = false;

	public static synchronized void init(String path, String filePrefix) {
		dir = new File(path);
		dir.mkdirs();
		prefix = filePrefix;
	}

	public static synchronized void setLog2Upload(boolean on) {
		log2Upload = on;
	}

	public static File getDir() {
		return dir;
	}

	private static synchronized void write(String level, String subTag, String msg, Throwable throwable) {
		if (!log2Upload || dir == null) {
			return;
		}
		Date now = new Date();
		File file = new File(dir, prefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt");
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(file, true));
			out.println(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + subTag + ": " + msg);
			if (throwable != null) {
				throwable.printStackTrace(out);
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot write " + file + ": " + e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public static void v(String subTag, String msg) {
		write("V", subTag, msg, null);
	}

	public static void v(String subTag, String msg, Throwable throwable) {
		write("V", subTag, msg, throwable);
	}

	public static void d(String subTag, String msg) {
		write("D", subTag, msg, null);
	}

	public static void d(String subTag, String msg, Throwable throwable) {
		write("D", subTag, msg, throwable);
	}

	public static void e(String subTag, String msg) {
		write("E", subTag, msg, null);
	}

	public static void e(String subTag, String msg, Throwable throwable) {
		write("E", subTag, msg, throwable);
	}
}
