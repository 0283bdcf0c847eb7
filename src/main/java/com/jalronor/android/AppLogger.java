/*
 * Writes formatted log lines to per-level files and uploads finished files, and sends ad log URLs,
 * keeping failed ones as files to resend later. log filters by level and passes lines to
 * bufferEntry, which moves them into a flushing slot and writes them in the background with
 * writeBufferedLogs. The current file name for each level is stored in settings, and clearing that
 * setting makes the next write start a new file. Both buffer maps are shared under the class lock,
 * and a level whose flushing slot is present is not flushed again until writeBufferedLogs removes
 * that slot.
 */
package com.jalronor.android;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.jalronor.android.config.AppSettings;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class AppLogger {
	/**
	 * Lines waiting to be written, keyed by LogLevel ordinal.
	 */
	private static SparseArray<ArrayList<String>> logBuffers = new SparseArray();
    /**
     * Copy of the lines being written for a level; while an entry is present, that level has a
     * write in progress.
     */
    private static SparseArray<ArrayList<String>> flushingBuffers = new SparseArray();
    
    public static enum LogModule {
		common,
		data,
		parser,
		play,
		qos
		,parserinfo
	}
	
	public static enum LogLevel {
		verbose_level,
		debug_level,
		info_level,
		warning_level,
		error_level,
		assert_level
	}

    /**
     * Size limit in KB, so the default of 50 rotates a file once it passes 51200 bytes.
     */
    private static final long logFileMaxLength = (long)AppSettings.getConfigInt("logfile_maxlength", 50);	//kb
    /**
     * File age limit in seconds; with -1 the age test passes for any elapsed time of zero or more,
     * so every write rotates.
     */
    private static final long logFileInterval = (long)AppSettings.getConfigInt("logfile_interval", -1);	//s
    /**
     * Digits of the LogLevel ordinals that are kept, so "345" keeps warning, error and assert.
     */
    private static final String logLevels = AppSettings.getConfig("loglevel", "345");
    
    /**
     * Runs on the calling thread; a URL that fails to send is saved as the content of a new file
     * in the ad log folder for resendFailedAdLogs.
     */
    static void sendLog(String logStr, boolean dovariable) {
		if (dovariable) {
    		logStr = Utility.appendUrlQuery(logStr, AppSettings.getArguments());
		}
		//是否出网
		if (!Utility.checkRealNetwork() || !HttpRequest.checkHttpConnected(logStr)) {
			Utility.LogD("MoliAdLog", "sendLogFail: " + logStr);
			
			//写本地文件
			long curTime = System.currentTimeMillis();
			File f = new File(Utility.combinePath(AppSettings.getAdLogFolder(), String.valueOf(curTime)));
			// Files are named by millisecond time, so if a file named 1000 exists, 1001 is tried
			// next, until a free name is found.
			while (f.exists()) {
				f = new File(Utility.combinePath(AppSettings.getAdLogFolder(), String.valueOf(++curTime)));
			}
			Utility.saveFile(f.getAbsolutePath(), logStr);
			Utility.LogD("MoliAdLog", "saveLogToFile: " + f.getAbsolutePath());
		}
		else {
			Utility.LogD("MoliAdLog", "sendLogSuccess: " + logStr);
		}
	}

    /**
     * Synchronized because both buffer maps are shared with flush and with the background writer.
     */
    private synchronized static void bufferEntry(final String logStr,final LogLevel level) {
    	//Debug版本不走日志流程
    	if (!Utility.DEBUG) {
    		final int levelInt = level.ordinal();
    		ArrayList<String> list = logBuffers.get(levelInt);
    		if (list == null) {
    			list = new ArrayList();
    			logBuffers.put(levelInt, list);
    		}
    		list.add(logStr);
    		ArrayList<String> flushing = flushingBuffers.get(levelInt);
    		// With a threshold of 1, any new entry starts a write unless one is already running
    		// for that level; otherwise the lines wait until a later entry or flush().
    		int buflen = 1;
    		if (list.size() >= buflen && flushing == null) {
    			flushingBuffers.put(levelInt, new ArrayList<String>(list));
    			list.clear();
        		Utility.runInBackgroundAsync(new Runnable() {
    

    				@Override
    				public void run() {
    					writeBufferedLogs(level, true);
    				}
    			});
    		}
    	}
    }


    
    /**
     * Reads the snapshot under the lock but writes the file outside it, so logging is not blocked
     * by disk I/O.
     */
    private static void writeBufferedLogs(LogLevel level, boolean checkLength) {
    	int l = level.ordinal();
    	String key = "config_logfilename_" + level.name();
    	ArrayList<String> buf;
    	synchronized (AppLogger.class) {
    		buf = flushingBuffers.get(l);
    	}
    	if (buf != null && buf.size()>0) {
    		String folder = AppSettings.getAppLogPath();
    		String filename = AppSettings.getConfig(key, "");
    		boolean newfile = false;
    		// An empty setting means a new file: it is named after the level plus the current
    		// millis, and gets a header line.
    		if (Utility.stringIsEmpty(filename)) {
    			filename = level.name() + "_" + System.currentTimeMillis();
    			AppSettings.setConfig(key, filename);
    			newfile = true;
    		}
    		try {
	   			FileOutputStream stream = new FileOutputStream(new File(Utility.combinePath(folder, filename)), true);
				OutputStreamWriter writer = new OutputStreamWriter(stream, "utf-8");
				BufferedWriter bufferedWriter = new BufferedWriter(writer);
				if (newfile) {
					bufferedWriter.write(String.format("file=%s,", filename));
					String ip = AppSettings.getConfig("config_ipinfo");
					if (!Utility.stringIsEmpty(ip)) {
						bufferedWriter.write(ip);
					}
					bufferedWriter.newLine();
					bufferedWriter.write("---------------------------------------");
					bufferedWriter.newLine();
				}
				for (String s : buf) {
					bufferedWriter.write(s);
					bufferedWriter.newLine();
				}
				bufferedWriter.flush();
				bufferedWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		
    		//检查文件长度，创建新文件
    		boolean newfileStarted = false;
    		if (!Utility.stringIsEmpty(filename)) {
    			File f = new File(Utility.combinePath(folder, filename));
    			if (f.exists()) {
    				// The name ends with "_" and its creation millis, so "error_level_5000" gives
    				// 5000, which is used for the age test.
    				long lasttime = Utility.parseLong(filename.substring(filename.lastIndexOf("_")+1));
    				if (f.length() > logFileMaxLength * 1024 ||
    						(System.currentTimeMillis()-lasttime)/1000 > ((AppSettings.getBuildType() == BuildType.Dev ||
    	    				AppSettings.getBuildType() == BuildType.Beta)?-1:logFileInterval) ) {
    					// Clearing the stored name makes the next write create a new file, so the
    					// one just closed can be uploaded.
    					AppSettings.setConfig(key, "");
    					newfileStarted = true;
    				}
    			}
    		}
    		// Only background writes upload; flush() passes false.
    		if (newfileStarted && checkLength) {
    			uploadLevelLogs(level);
    		}
    	}
    	// Removed even when the write threw, so the level can be flushed again.
    	synchronized (AppLogger.class) {
    		flushingBuffers.remove(l);
    	}
    }

	/**
	 * Uploads every file of this level except the one in use (compared ignoring case), deleting
	 * each after a successful upload; any exception stops the pass without being reported.
	 */
	private static void uploadLevelLogs(final LogLevel level) {
		if (Utility.checkRealNetwork() && Utility.getContextSize() != 0) {
			try {
				File folder = new File(AppSettings.getAppLogPath());
				if (folder.exists()) {
					FilenameFilter filter = new FilenameFilter() {
						@Override
						public boolean accept(File folder, String filename) {
							if (filename.startsWith(level.name() + "_")) {
								return true;
							}else {
								return false;
							}
						}
					};
					File[] files = folder.listFiles(filter);
					if (files != null && files.length>0) {
						String currentFileName = AppSettings.getConfig("config_logfilename_" + level.name(), "");
						for (int i=0, len=files.length; i<len; i++) {
							File file = files[i];
							if (file.getName().equalsIgnoreCase(currentFileName)) {
								continue;
							}
							if (AppHelper.checkLogFile(file) && HttpRequest.uploadFile(file, AppSettings.buildLog2Url(file.getName()))) {
								file.delete();
							}
						}
					}
				}
			} catch(Exception e) {}
		}
	}

	/**
	 * Each character of logLevels is parsed as an ordinal; values beyond the last LogLevel are
	 * skipped.
	 */
	public static void uploadAllLevels() {
		for (int i=0; i<logLevels.length(); i++) {
			int l = Utility.parseInt(logLevels.substring(i, i+1));
			if (l < LogLevel.values().length) {
				uploadLevelLogs(LogLevel.values()[l]);
			}
		}
	}

	/**
	 * Each ".dmp" file in the app log folder goes through uploadDumpFile.
	 */
	public static void uploadCrashDumps() {
		if (Utility.checkRealNetwork()) {
			File folder = new File(AppSettings.getAppLogPath());
			if (folder.exists()) {
				FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(File folder, String filename) {
						if (filename.endsWith(".dmp")) {
							return true;
						}else {
							return false;
						}
					}
				};
				File[] files = folder.listFiles(filter);
				if (files != null && files.length>0) {
					for (File file : files) {
						uploadDumpFile(file);
					}
				}
			}
		}
		
	}
	
	/**
	 * The file's last-modified time is added as an encoded time parameter, and the file is deleted
	 * only if the upload succeeds.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void uploadDumpFile(File file) {
		if (!Utility.DEBUG && file != null) {
			try {
				if (file.exists() && Utility.checkRealNetwork() && AppHelper.checkLogFile(file)) {
					String urlPath = "";
					Date date = new Date(file.lastModified());
					urlPath = AppSettings.buildLogUrl(file.getName()) + "&time=" + Utility.encode((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(date));
					if (HttpRequest.uploadFile(file, urlPath)) {
						file.delete();
					}
				}
			}catch (Exception e) {}
		}
	}

	/**
	 * Writes synchronously while holding the class lock; the synchronized blocks inside
	 * writeBufferedLogs re-enter that same lock. Levels with a write in progress are skipped and
	 * their lines stay buffered.
	 */
	public synchronized static void flush() {
		Utility.LogD("my", "MoliLogHelper flush");
		if (logBuffers.size()>0) {
			for (int i=0; i<logBuffers.size(); i++) {
				int l = logBuffers.keyAt(i);
				ArrayList<String> buf = logBuffers.get(l);
				ArrayList<String> flushingBuf = flushingBuffers.get(l);
				if (buf != null && buf.size()>0 && flushingBuf == null) {
					flushingBuffers.put(l, new ArrayList<String>(buf));
					buf.clear();
					writeBufferedLogs(LogLevel.values()[l], false);
				}
			}
		}
	}

	/**
	 * Empty messages are dropped; other messages get a "[yyyy-MM-dd HH:mm:ss module]" prefix and
	 * are always printed, but are buffered only if their level passes the filter.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void log(String log, final LogLevel level, final LogModule module) {
		if (!Utility.stringIsEmpty(log)) {
			log = String.format("[%s %s]%s", (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()), module.name(), log);
			Utility.LogD("MoliLog", log);
			if (logLevels.contains(String.valueOf(level.ordinal()))) {
				bufferEntry(log, level);
			}
		}
	}
	
	public static void info(String log) {
		log(log, LogLevel.info_level, LogModule.common);
	}
	
	public static void error(String log, final LogModule module) {
		log(log, LogLevel.error_level, module);
	}

    /**
     * 异步上报日志，并附加应用参数；失败时写入本地文件
     * @param url
     */
    public static void sendAdLog(String url) {
		sendAdLogAsync(url, true);
	}

	/**
	 * Empty URLs are ignored; sendLog runs on a background thread.
	 */
	public static void sendAdLogAsync(final String url, final boolean dovariable) {
		if (!Utility.stringIsEmpty(url)) {
    		Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					AppLogger.sendLog(url, dovariable);
				}
			});
		}
	}

    /**
     * The whole list is sent by one background task, in order.
     */
    public static void sendAdLogs(ArrayList<String> logs) {
    	if (logs != null && logs.size() != 0) {
    		Utility.runInBackgroundAsync(new LogBatchSender(logs));
    	}
	}

	/**
	 * Each saved file holds one URL; a file is deleted when its content is empty or the request
	 * succeeds. sent counts failures here, and the pass stops at the fourth failure.
	 */
	public static void resendFailedAdLogs() {
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				int sent = 0;
				if (Utility.checkRealNetwork()) {
					File folder = new File(AppSettings.getAdLogFolder());
					if (folder.exists()) {
						String[] files = folder.list();
						if (files != null && files.length != 0) {
							for (String filename : files) {
								String filepath = new File(folder, filename).getAbsolutePath();
								String url = Utility.readFile(filepath);
								if (Utility.stringIsEmpty(url) || HttpRequest.checkHttpConnected(url)) {
									Utility.LogD("MoliAdLog", "sendLogSuccess: " + url);
									Utility.deleteFile(new File(filepath));
								}
								else {
									Utility.LogD("MoliAdLog", "sendLogFail: " + url);
									sent++;
									if (sent > 3) {
										break;
									}
								}
							}
						}
					}
				}
			}
		});
	}
	
}
