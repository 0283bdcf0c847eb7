/*
 * Defines two uncaught-exception handlers that end the process with System.exit(0). The first
 * writes the thread name and the stack trace to a timestamped text file in a crash folder on
 * external storage before it exits. The second exits at once. The public attach and unattach
 * methods contain no statements.
 */
package com.youku.player.common;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class CrashReporter {

	private static Thread.UncaughtExceptionHandler mAttachHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public final void uncaughtException(Thread thread, Throwable ex) {

			ex.printStackTrace();
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "crash";
			File path_file = new File(path);
			// Creates the crash folder and any missing parent folders on first use.
			if (!path_file.exists()) {
				path_file.mkdirs();
			}

			// The millisecond timestamp keeps each report file separate, and the same name appears
			// in the header line written below.
			String filename = "creash" + System.currentTimeMillis();
			String fullName = filename + ".txt";

			File file = new File(path_file.getPath(), fullName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			PrintWriter ps;

			try {
				ps = new PrintWriter(file.getPath());
			} catch (FileNotFoundException e) {
				// If the file cannot be opened for writing, the process still exits, and no report
				// is written.
				System.exit(0);
				return;
			}

			ps.write(String.format("crashed by uncaught exception at "
					+ filename + ", thread: %s\r\n", thread
					.getName()));
			ex.printStackTrace(ps);
			ps.flush();
			ps.close();
			// Exit status 0 is used even after a crash has been recorded.
			System.exit(0);
		}
	};

	private static Thread.UncaughtExceptionHandler mUnattachHandler = new Thread.UncaughtExceptionHandler() {

		@Override
		public final void uncaughtException(Thread thread, Throwable ex) {
			System.exit(0);
		}
	};

	public static void attachCurrentThreadUncatchExceptionHandler() {
	}

	public static void unattachCurrentThreadUncatchExceptionHandler() {
	}
}
