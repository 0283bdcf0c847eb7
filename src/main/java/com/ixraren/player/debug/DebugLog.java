package com.ixraren.player.debug;

import android.content.Context;

/**
 * android.util.Log with a copy of every line in the player's log file (LogFile) while saving is
 * on, between startSaveLog and stopSaveLog; before init only logcat gets the lines.
 */
public class DebugLog {
	private static LogFile sLogFile = null;
	private static boolean sSaving = false;
	private static int sSavedLines = 0;

	public static synchronized void init(Context context) {
		if (sLogFile == null && context != null) {
			sLogFile = new LogFile(context);
		}
	}

	public static synchronized void startSaveLog() {
		if (sLogFile != null) {
			sLogFile.startSaveLog();
			sSaving = true;
		}
	}

	public static synchronized void stopSaveLog() {
		if (sLogFile != null) {
			sLogFile.stopSaveLog();
		}
		sSaving = false;
	}

	public static synchronized void dump(Dumpper dumpper) {
		dumpper.dump("saving", sSaving);
		dumpper.dump("savedLines", sSavedLines);
	}

	private static synchronized void save(int priority, String tag, String msg) {
		if (sSaving && sLogFile != null) {
			sLogFile.saveLog(priority, tag, msg);
			sSavedLines++;
		}
	}

	public static int v(String tag, String msg) {
		save(android.util.Log.VERBOSE, tag, msg);
		return android.util.Log.v(tag, msg);
	}

	public static int d(String tag, String msg) {
		save(android.util.Log.DEBUG, tag, msg);
		return android.util.Log.d(tag, msg);
	}

	public static int v(String tag, String msg, Throwable tr) {
		save(android.util.Log.VERBOSE, tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
		return android.util.Log.v(tag, msg, tr);
	}

	public static int d(String tag, String msg, Throwable tr) {
		save(android.util.Log.DEBUG, tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
		return android.util.Log.d(tag, msg, tr);
	}

	public static int i(String tag, String msg, Throwable tr) {
		save(android.util.Log.INFO, tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
		return android.util.Log.i(tag, msg, tr);
	}

	public static int i(String tag, String msg) {
		save(android.util.Log.INFO, tag, msg);
		return android.util.Log.i(tag, msg);
	}

	public static int w(String tag, String msg) {
		save(android.util.Log.WARN, tag, msg);
		return android.util.Log.w(tag, msg);
	}

	public static int w(String tag, String msg, Throwable tr) {
		save(android.util.Log.WARN, tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
		return android.util.Log.w(tag, msg, tr);
	}

	public static int w(String tag, Throwable tr) {
		save(android.util.Log.WARN, tag, android.util.Log.getStackTraceString(tr));
		return android.util.Log.w(tag, tr);
	}

	public static int e(String tag, String msg) {
		save(android.util.Log.ERROR, tag, msg);
		return android.util.Log.e(tag, msg);
	}

	/** An error of an object, named in the line. */
	public static int e(String tag, String msg, Object who, Throwable tr) {
		return e(tag, msg + " [" + who + "]", tr);
	}

	public static int e(String tag, String msg, Throwable tr) {
		save(android.util.Log.ERROR, tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
		return android.util.Log.e(tag, msg, tr);
	}
}
