package com.ixraren.ottplayer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies this process's logcat output into a file of the player's folder (for feedback) from
 * start until stop. init names the file; getInstance is the one helper.
 */
public class LogcatHelper {
	private static LogcatHelper sInstance;
	private final File mFile;
	private Process mProcess;
	private Thread mThread;

	private LogcatHelper(File file) {
		mFile = file;
	}

	public static synchronized void init(String dir, String fileName) {
		new File(dir).mkdirs();
		sInstance = new LogcatHelper(new File(dir, fileName));
	}

	public static synchronized LogcatHelper getInstance() {
		if (sInstance == null) {
			sInstance = new LogcatHelper(null);
		}
		return sInstance;
	}

	public synchronized void start() {
		if (mFile == null || mProcess != null) {
			return;
		}
		try {
			mProcess = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "--pid=" + android.os.Process.myPid() });
		} catch (IOException e) {
			LogUtils.w("LogcatHelper", "start " + e);
			return;
		}
		final Process process = mProcess;
		mThread = new Thread("LogcatHelper") {
			@Override
			public void run() {
				try {
					InputStream in = process.getInputStream();
					OutputStream out = new FileOutputStream(mFile, true);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
				} catch (IOException e) {
					LogUtils.w("LogcatHelper", "copy " + e);
				}
			}
		};
		mThread.start();
	}

	public synchronized void stop() {
		if (mProcess != null) {
			mProcess.destroy();
			mProcess = null;
			mThread = null;
		}
	}
}
