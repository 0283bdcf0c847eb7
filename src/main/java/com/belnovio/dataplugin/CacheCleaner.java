/*
 * Keeps the on-disk cache in bounds by deleting files by age, and runs that work on a background
 * timer. scheduleCleaning cancels any existing timer and, when asked, starts a fresh Timer with a
 * new CacheCleanTask. That task calls back into folderSize, cleanCache and deleteExpired, and
 * shares the cleaning and baseExpire fields with this class. Scheduling is skipped from version
 * code 130 on.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.CacheManager.CacheDataType;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class CacheCleaner {
	private Timer cleanTimer = null;
	private TimerTask cleanTask = null; 
	/**
	 * Set by CacheCleanTask while a run is in progress, so a run that fires meanwhile does
	 * nothing.
	 */
	boolean cleaning = false;
	/**
	 * Base of the image age limit in CacheCleanTask, which uses 60 * (baseExpire / count) seconds.
	 */
	int baseExpire = 64;
	
	/**
	 * Sums file lengths recursively. A null or missing file, or a directory that cannot be listed,
	 * counts as 0.
	 */
	long folderSize(final File file) {
		long size = 0;
		if (file != null && file.exists()) {
			if (file.isFile())
				size = file.length();
			else if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					int i = 0;
					int j = files.length;
					while (i < j) {
						File f = files[i];
						size = size + folderSize(f);
						i += 1;
					}
				}
			}
		}
		return size;
	}
	
	/**
	 * Returns the subdirectory of the cache path named after the enum constant, such as Image, and
	 * creates it if absent.
	 */
	static String ensureCacheDir(final CacheDataType ct) {
		String cachePath = Utility.combinePath(BaseSetting.getCachePath(), ct.name());
		File file = new File(cachePath);
    	if(!file.exists())
    		file.mkdirs();
    	return cachePath;
	}
	
	/**
	 * Deletes each regular file under file that was last modified more than expireSecond seconds
	 * ago. Directories themselves are kept, even when emptied.
	 */
	final void deleteExpired(final File file, final int expireSecond) {
		if(file != null && file.exists()) {
			if(file.isFile()) {
				long modified = file.lastModified();
				long lastSecond = (System.currentTimeMillis() - modified) / 1000;
				if(lastSecond > expireSecond)
					Utility.deleteFile(file);
			}
			else if(file.isDirectory()) {
				File[] listedFiles = file.listFiles();
				if (listedFiles != null) {
					for (File tmpFile: listedFiles) {
						deleteExpired(tmpFile, expireSecond);
					}
				}
			}
		}
	}
	
	final boolean cleanCache() {
		long start = System.currentTimeMillis();
		int lastClean = BaseSetting.getConfigInt("cache_clean_lasttime", 0);
		int interval = BaseSetting.getConfigInt("cache_clean_interval", 86400 * 5);
		long cacheSize = folderSize(new File(BaseSetting.getCachePath()));
		long cacheMaxSize = 1024 * 1024 * 60;
		boolean isTooLarge = cacheSize > cacheMaxSize; 

		// Runs when the stored time plus the interval lies in the past, or when the cache exceeds
		// 60 MB. For example, lastClean 1000 with the default 432000 s interval cleans once the
		// clock passes 433000 s.
		if(lastClean + interval < start/1000 || isTooLarge) {
			try {
				// Web video data older than 31104000 s (360 days) is removed.
				deleteExpired(new File(ensureCacheDir(CacheDataType.WebVideoData)), 60 * 60 * 24 * 360);

				File image = new File(ensureCacheDir(CacheDataType.Image));
				CacheDataType imageType = CacheDataType.Image;
				// With imageType set to Image, this yields 86400 s when the cache is over 60 MB,
				// and otherwise cache_image_expire, which defaults to 1296000 s (15 days).
				int secondToDelete = imageType == CacheDataType.WebVideoData ? 
						BaseSetting.getConfigInt("cache_webvideo_expire", 60 * 15) : (imageType == CacheDataType.Image && isTooLarge? 60 * 60 * 24 : BaseSetting.getConfigInt("cache_image_expire", 60 * 60 * 24 * 15));
				deleteExpired(image, secondToDelete);
				
				// Stored in seconds to match the comparison with start/1000 above.
				BaseSetting.setConfig("cache_clean_lasttime", String.valueOf(System.currentTimeMillis()/1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		long end = System.currentTimeMillis();
		Utility.LogD("CacheClear", "cleanCache duration: " + String.valueOf(end-start));
		// Always true; failures are only printed.
		return true;
	}
	
	public final void scheduleCleaning(boolean runClean) {
		if(Utility.getVersionCode() >= 130)
			return;
		// A cancelled TimerTask cannot be scheduled again, so the old timer and task are both
		// discarded and fresh ones are built below.
		if (cleanTimer != null) {
			cleanTimer.purge();
			cleanTimer.cancel();	
		}
		cleanTimer = null;
		if (cleanTask != null) {
			cleanTask.cancel();
		}
		cleanTask = null;
		Utility.LogD("CacheClear", "stopTimer time: " + String.valueOf(System.currentTimeMillis()));
		
		if(!runClean)
			return;
		
		if (cleanTimer == null) {
			cleanTimer = new Timer();
		}
		if (cleanTask == null) {
			cleanTask = new CacheCleanTask(this);
		}
		if (cleanTimer != null && cleanTask != null) {
			// period is configured in seconds
			int period = BaseSetting.getConfigInt("cache_clean_time_period", 60 * 60 * 12);
			// The first run comes after 15 s, then one every period seconds; the default of 43200
			// s is 12 hours.
			cleanTimer.schedule(cleanTask, 1000 * 15, period * 1000);
		}
		Utility.LogD("CacheClear", "startTimer time: " + String.valueOf(System.currentTimeMillis()));
	}
}
