/*
 * Captures warning-level logcat output that contains the pid of the mediaserver process and writes
 * it to mediaserver.log in the app cache directory. start() looks up the pid, and for a new pid it
 * launches a LogcatTask on the thread pool; that task reads the logcat pipeline on a background
 * thread. Lines reach the file only between start() and stop(). stop() saves the write position in
 * a field shared by every task, so a task made for a later pid continues the same file. destroy()
 * cancels the task, which then closes the file and kills logcat.
 */
package com.ixraren.player.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * 记录系统底层mediaserver的log
 * 
 */
public class MediaServerLog {

	private static final String TAG = "MediaServerLog";
	
	private LogcatTask mLogcatTask;
	private String mLogcatMediaServerPid;
	
	private Context mContext;
	
	private static final String LOG_FILE_NAME = "mediaserver.log";

	/**
	 * 4 * 1024 * 1024 = 4,194,304 bytes. A longer file is deleted when a task opens it, and a
	 * saved position at or past this size makes writing restart at offset 0.
	 */
	private static final long MAX_LOG_FILE_SIZE = 1024 * 1024 * 4; // byte

	/**
	 * Write position saved by stop(). It outlives each task, so a replacement task's getLogFile()
	 * seeks here instead of to the file start.
	 */
	private long mFilePointer;

	public MediaServerLog(Context context) {
		
		mContext = context;
	}
	
	/**
	 * Runs pidof through the shell and takes the first output line, trimmed, as the pid. Returns
	 * null when there is no output or exec fails. The process is waited for and destroyed in
	 * finally so it does not outlive the call.
	 */
	private String getMediaServerPid() {
		
		String[] cmds = new String[] { "sh", "-c", "busybox pidof mediaserver" };
		BufferedReader reader = null;
		Process proc = null;
		String mediaserverPid = null;
		
		try {
			proc = Runtime.getRuntime().exec(cmds);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = reader.readLine();
			
			if (line != null) {
				mediaserverPid = line.trim();
				Log.d(TAG, "pid of mediaserver " + mediaserverPid);
			}
		} catch (IOException e) {
			Log.e(TAG, "IOException " + e.getMessage());
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Log.d(TAG, e.getMessage());
				}
			}
			
			if (proc != null) {
				try {
					proc.waitFor();
				} catch (InterruptedException e) {
					Log.d(TAG, e.getMessage());
				}
				proc.destroy();
			}
		}
		return mediaserverPid;
	}

	private class LogcatTask extends AsyncTask<String, Integer, String> {

		private RandomAccessFile logFile;
		private Process logcatProcess;
		/**
		 * False until start(). Lines logcat produces before start() or after stop() are still read
		 * but dropped, so the task keeps running between plays without writing.
		 */
		private boolean writeToFile = false;
		private String mNewLine = System.getProperty("line.separator");
		
		private String mediaServerPid;

		public LogcatTask(String mediaServerPid) {
			this.mediaServerPid = mediaServerPid;
			logFile = getLogFile();
		}

		/**
		 * Synchronized with start() and stop() on the task, so a flag change or the header cannot
		 * interleave with a line being written from the background thread.
		 */
		private synchronized void writeLine(String str) {
			if (writeToFile) {
				try {
					logFile.writeBytes(str);
					logFile.writeBytes(mNewLine);
				} catch (IOException e) {
					Log.d(TAG, "[writeLine] failed. " + e.getMessage());
				}
			}
		}

		private void writeLogHeader() {
			
			writeLine("[start a new play]");
			writeLine("brand : " + Build.BRAND
					+ ", device : " + Build.DEVICE
					+ ", manufacturer : " + Build.MANUFACTURER
					+ ", module : " + Build.MODEL
					+ ", product : " + Build.PRODUCT
					+ ", version : " + Build.VERSION.SDK_INT);
		}
		
		public synchronized void start() {

			Log.d(TAG, "[start]");
			writeToFile = true;

			// Example: the previous play stopped at 4,200,000 bytes, so this play overwrites from
			// the file start instead of growing the file further.
			if (mFilePointer >= MAX_LOG_FILE_SIZE) {
				try {
					logFile.seek(0);
					Log.d(TAG, "[start] log file seek to 0");
				} catch (IOException e) {
					Log.d(TAG, "[start] log file seek to 0 failed");
				}
			}
			
			writeLogHeader();
		}

		public synchronized void stop() {

			Log.d(TAG, "[stop]");
			writeToFile = false;
			try {
				// Stored in the outer field so that a later task for a different pid resumes at
				// this offset.
				mFilePointer = logFile.getFilePointer();
				Log.d(TAG, "[stop] set file pointer " + mFilePointer);
			} catch (IOException e) {
				Log.d(TAG, "[stop] log file get file pointer failed");
			}
		}

		/**
		 * Returns null on any IO failure, which makes doInBackground() log an error and capture
		 * nothing.
		 */
		private RandomAccessFile getLogFile() {
			
			File dir = mContext.getCacheDir();
			String fullPath = dir.getPath() + File.separator + LOG_FILE_NAME;
			RandomAccessFile raf = null;
			
			File logFile = new File(fullPath);
			try {
				if (logFile.exists() && (logFile.length() > MAX_LOG_FILE_SIZE)) {
					logFile.delete();
					Log.d(TAG, "delete old log file");
				}

				if (!logFile.exists()) {
					logFile.createNewFile();
					Log.d(TAG, "[getLogFile] create log file " + fullPath);
				}

				raf = new RandomAccessFile(logFile, "rw");
				
				if (mFilePointer >= MAX_LOG_FILE_SIZE) {
					Log.d(TAG, "[getLogFile] log too large, should seek to 0");
					mFilePointer = 0;
				}
				raf.seek(mFilePointer);
				Log.d(TAG, "[getLogFile] log file seek to  " + mFilePointer);
			} catch (IOException e) {
				Log.d(TAG, "[getLogFile] IOException " + e.getMessage());
				raf = null;
			}
			return raf;
		}

		@Override
		protected String doInBackground(String... params) {
			
			// logcat -c empties the buffer first, so only output after this point is read.
			// Warnings and above are piped through grep with the pid, keeping only lines that
			// contain that number.
			String[] cmds = new String[] { "sh", "-c", "logcat -c; logcat *:W -v threadtime | grep " + mediaServerPid };
			
			if (logFile != null) {
				BufferedReader reader = null;

				try {
					logcatProcess = Runtime.getRuntime().exec(cmds);
					reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Cancellation is only noticed after the next line arrives from the
						// pipeline.
						if (isCancelled()) {
							break;
						}
						writeLine(line);
					}
					reader.close();
					Log.d(TAG, "[doInBackground] destroy process");
				} catch (IOException e) {
					Log.d(TAG, "[[doInBackground]] " + e.getMessage());
				} finally {
					// Runs after both normal end and failure, so the file is closed and the logcat
					// pipeline destroyed either way.
					try {
						if (logFile != null) {
							logFile.close();
						}
					} catch (IOException e) {
						Log.d(TAG, "[[doInBackground]] " + e.getMessage());
					}
					if (logcatProcess != null) {
						logcatProcess.destroy();
					}
				}
			} else {
				Log.e(TAG, "[doInBackground] log file is null");
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "[onCancelled]");
		}
	}

	public void start() {
		
		Log.d(TAG, "[start]");
		
		String mediaServerPid = getMediaServerPid();
		
		if (mediaServerPid == null) {
			
			Log.e(TAG, "[start] could not get pid of mediaserver");
			
		} else {
			
			// First start: create and launch a task for this pid, then enable writing and write
			// the header.
			if (mLogcatTask == null) {
				createNewLogcatTask(mediaServerPid);
				mLogcatTask.start();
			} else {
				// A pid different from the one the task was built for causes the old task to be
				// cancelled and replaced. The replacement resumes at the saved file pointer. The
				// same pid just re-enables writing on the running task.
				if (!mLogcatMediaServerPid.equals(mediaServerPid)) {
					mLogcatTask.cancel(true);

					Log.d(TAG, "[start] cancel prev logcat task");
					mLogcatTask = null;
					
					createNewLogcatTask(mediaServerPid);
				}
				mLogcatTask.start();
			}
		}
	}
	
	private void createNewLogcatTask(String mediaServerPid) {
		
		mLogcatTask = new LogcatTask(mediaServerPid);
		mLogcatMediaServerPid = mediaServerPid;
		mLogcatTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void stop() {
		Log.d(TAG, "[stop]");
		if (mLogcatTask != null) {
			mLogcatTask.stop();
		}
	}

	public void destroy() {
		Log.d(TAG, "[destroy]");
		if (mLogcatTask != null) {
			mLogcatTask.cancel(true);
		}
	}

}
