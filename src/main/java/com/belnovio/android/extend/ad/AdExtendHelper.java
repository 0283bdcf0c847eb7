/*
 * Shared helpers for ads. They cache image resources under a name built from the MD5 of their URL
 * and send ad log URLs as HTTP requests on a background thread. A log URL that fails to send is
 * written to a file, and the no-argument sendAdLog later replays those files. Old cached resources
 * are pruned by age.
 */
package com.belnovio.android.extend.ad;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.ArrayList;

public class AdExtendHelper {
	
	/**
	 * Returns the cached local path, or null when resUrl is empty or the file is still absent
	 * after the attempt. The download runs on the calling thread.
	 */
	public static String downloadImageRes(String resUrl) {
		String localPath = null;
		if (!Utility.stringIsEmpty(resUrl)) {
			String fileName = Utility.combinePath(BaseSetting.getAdResFolder(), MD5Util.getMD5String(resUrl));
			if (!Utility.isFileExists(fileName)) {
				// Downloading to a .tmp name and renaming only on success keeps a partial download
				// from being taken as a cached file by later calls.
				String tmpFileName = fileName + ".tmp";
				if (HttpRequest.downloadFile(resUrl, tmpFileName)) {
					Utility.RenameFile(tmpFileName, fileName);
				} else {
					Utility.deleteFile(new File(tmpFileName));
				}
			}
			
			if (Utility.isFileExists(fileName)) {
				Utility.LogD("MoliAdLog", "downloadImageRes success: " + resUrl);
				localPath = fileName;
			} else {
				Utility.LogD("MoliAdLog", "downloadImageRes fail: " + resUrl);
			}
		}
		return localPath;
	}
	
	public static void sendAdLog(final String logUrl) {
		sendAdLog(logUrl, true);
	}

	/**
	 * When isPublic is true, BaseSetting.getArguments() is appended as URL query before sending.
	 * The request runs asynchronously, so the caller never learns whether it succeeded.
	 */
	public static void sendAdLog(final String logUrl, final boolean isPublic) {
		if (!Utility.stringIsEmpty(logUrl)) {
			Utility.runInBackgroundAsync(new Runnable() {
				public final void run() {
					innerSendAdLog(logUrl, isPublic);
				}
			});
		}
	}

	public static void sendAdLog(final ArrayList<String> logUrls) {
		sendAdLog(logUrls, true);
	}
	
	public static void sendAdLog(final ArrayList<String> logUrls, final boolean isPublic) {
		if (logUrls == null || logUrls.size() == 0) {
			return;
		}
		Utility.runInBackgroundAsync(new Runnable() {
			public final void run() {
				// URLs are sent one after another within a single background task, and empty
				// entries are skipped.
				for (String logUrl : logUrls) {
					if (Utility.stringIsEmpty(logUrl)) {
						continue;
					}
					innerSendAdLog(logUrl, isPublic);
				}
			}
		});
	}

	private static void innerSendAdLog(String logUrl, boolean isPublic) {
		if (isPublic) {
			logUrl = Utility.appendUrlQuery(logUrl, BaseSetting.getArguments());
		}
		// A send counts as done only when both the network check and the HTTP connection check
		// pass. Otherwise the URL, with any public arguments already appended, is written to a
		// file.
		if (Utility.checkRealNetwork() && HttpRequest.checkHttpConnected(logUrl)) {//send log success
			Utility.LogD("MoliAdLog", "sendLogSuccess: " + logUrl);
		} else {//send log failed, save to file
			Utility.LogD("MoliAdLog", "sendLogFail: " + logUrl);
			// Files are named by the current time in milliseconds. If that name exists, the number
			// rises by one until a free name is found, so if 1000 is taken the file becomes 1001.
			long name = System.currentTimeMillis();
			File logFile = new File(Utility.combinePath(BaseSetting.getAdLogFolder(), String.valueOf(name)));
		    while (logFile.exists()) {
		    	logFile = new File(Utility.combinePath(BaseSetting.getAdLogFolder(), String.valueOf(++name)));
				}
		    Utility.saveFile(logFile.getAbsolutePath(), logUrl);
		    Utility.LogD("MoliAdLog", "saveLogToFile: " + logFile.getAbsolutePath());
		}
	}
	
	public static void sendAdLog() {
		Utility.runInBackgroundAsync(new Runnable() {
			public final void run() {
				if (!Utility.checkRealNetwork()) {
					return;
				}
				File adLogFolder = new File(BaseSetting.getAdLogFolder());
				if (!adLogFolder.exists()) {
					return;
				}
				String[] files = adLogFolder.list();
				if (files == null || files.length == 0) {
					return;
				}
				int failCount = 0;
				for (String file : files) {
					// list() only gives names, resolve them inside the log folder
					String path = Utility.combinePath(BaseSetting.getAdLogFolder(), file);
					String content = Utility.readFile(path);
					// Empty files are deleted along with sent ones, so they are not retried.
					if (Utility.stringIsEmpty(content) || HttpRequest.checkHttpConnected(content)) {
						Utility.LogD("MoliAdLog", "sendLogSuccess: " + content);
						Utility.deleteFile(new File(path));
						continue;
				    } else {
				    	Utility.LogD("MoliAdLog", "sendLogFail: " + content);
				    	// The pass stops after the fourth failed file and leaves the rest for the
				    	// next call. Sent files do not count toward this limit.
				    	if(++failCount > 3) {
				    		break;
				    	}
				    }
				}
		    }
		});
	}
	
	/**
	 * Deletes cached resources last modified more than 15 days ago (15*24*60*60 = 1,296,000
	 * seconds). It runs on the calling thread.
	 */
	public static void clearAdRes() {
		File adResFolder = new File(BaseSetting.getAdResFolder());
		if (adResFolder.exists()) {
			File[] files = adResFolder.listFiles();
			if (files != null) {
				for(File file : files) {
					long lastModified = file.lastModified();
					if((System.currentTimeMillis() - lastModified) / 1000 > 15 * 24 * 60 * 60) {
						Utility.deleteFile(file);
					}
				}
			}
		}
	}
}
