/*
 * Keeps the cache directory within bounds by measuring it and pruning files by age, and owns the
 * timer that schedules CacheCleanTask. cleanCache prunes when a configured interval has passed or
 * the cache is over 60 MiB, and records when it ran. The task reads the cleaning flag and
 * expireMinutes and adds age-based passes of its own. setCleanTimerEnabled must be called to start
 * that schedule.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.TimerTask;

public final class CacheManager {
	private final static long cacheSizeLimit = 60 * 1024 * 1024;

	private java.util.Timer timer = null;
	private TimerTask cleanTask = null;
	boolean cleaning = false;
	int expireMinutes = 64;

	/**
	 * Sums file lengths recursively; a null or missing file counts as 0, and a directory whose
	 * listFiles returns null adds nothing.
	 */
	long computeSize(File file) {
		if (file != null && file.exists()) {
			if (file.isFile())
				return file.length();
			else if (file.isDirectory()) {
				long size = 0;
				File[] children = file.listFiles();
				if (children != null) {
					for (File child : children) {
						size += computeSize(child);
					}
				}
				return size;
			}
		}
		return 0;
	}

	/**
	 * Creates the subdirectory named after the enum constant when it is missing, so callers can
	 * pass the path straight to deleteExpired.
	 */
	static String getCacheDirPath(CacheType id) {
		String path = Utility.combinePath(BaseSetting.getCachePath(),
				id.name());
		java.io.File dir = new java.io.File(path);
		if (!dir.exists())
			dir.mkdirs();
		return path;
	}

	/**
	 * expire is in seconds; a file is deleted when its last-modified time is more than that many
	 * seconds old, and directories themselves are kept while their files are pruned.
	 */
	final void deleteExpired(File file, int expire) {
		if (file != null && file.exists()) {
			if (file.isFile()) {
				long lastModified = file.lastModified();
				long now = System.currentTimeMillis();
				long d = (now - lastModified) / 1000;
				if (d > expire)
					Utility.deleteFile(file);
			} else if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						deleteExpired(f, expire);
					}
				}
			}
		}
	}

	final boolean cleanCache() {
		boolean expire;
		long now = System.currentTimeMillis();
		// Both values are in seconds: the default interval 432000 is five days, compared against
		// now converted from milliseconds.
		int lastTime = BaseSetting.getConfigInt("cache_clean_lasttime", 0);
		int limitTime = BaseSetting.getConfigInt("cache_clean_interval",
				432000);
		long size = computeSize(new File(BaseSetting.getCachePath()));
		expire = (size > cacheSizeLimit);
		if (lastTime + limitTime < now / 1000 || expire) {
			try {
				// Web video data is kept for 31104000 seconds, that is 360 days.
				deleteExpired(new File(getCacheDirPath(CacheType.WebVideoData)),
						31104000);

				// The conditional resolves to the cache_image_expire setting, default 1296000
				// seconds (15 days), while the cache is within the limit, and to 86400 seconds
				// (one day) when it is over.
				deleteExpired(
						new File(getCacheDirPath(CacheType.Image)),
						CacheType.Image == CacheType.WebVideoData ? BaseSetting
								.getConfigInt("cache_webvideo_expire",
										900)
								: ((CacheType.Image == CacheType.Image
										&& expire == false ? BaseSetting
										.getConfigInt(
												"cache_image_expire",
												1296000)
										: 86400)));
				// Stored in seconds to match the lastTime comparison; it is not written if a
				// deletion throws.
				BaseSetting.setConfig("cache_clean_lasttime",
						String.valueOf(System.currentTimeMillis() / 1000));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Utility.LogD(
				"CacheClear",
				"cleanCache duration: "
						+ String.valueOf(System.currentTimeMillis() - now));
		// Always true, whether or not anything was pruned.
		return true;
	}

	/**
	 * Stops the cache clean timer and, if requested, starts it again.
	 * Does nothing from version code 130 on.
	 * 
	 * @param flag
	 *            true: restart the timer, false: only stop it
	 */
	public final void setCleanTimerEnabled(boolean flag) {
		if (Utility.getVersionCode() >= 130)
			return;
		// Both timer and task are cancelled before any restart, so at most one schedule is left
		// running.
		if (timer != null) {
			timer.purge();
			timer.cancel();
		}
		timer = null;
		if (cleanTask != null)
			cleanTask.cancel();
		cleanTask = null;
		Utility.LogD("CacheClear",
				"stopTimer time: " + String.valueOf(System.currentTimeMillis()));
		if (flag) {
			if (timer == null)
				timer = new java.util.Timer();

			if (cleanTask == null)
				cleanTask = new CacheCleanTask(CacheManager.this);

			if (timer != null && cleanTask != null) {
				long timeDelayl = 15000L; // delay before the first clean
				int timeDeriod = BaseSetting.getConfigInt(
						"cache_clean_time_period",
						43200);
				// The first run comes after 15 seconds, then every cache_clean_time_period
				// seconds, 43200 by default or 12 hours; a cancelled Timer cannot be reused, so
				// fresh instances are made above.
				timer.schedule(cleanTask, timeDelayl, timeDeriod * 1000);
			}
			Utility.LogD(
					"CacheClear",
					"startTimer time: "
							+ String.valueOf(System.currentTimeMillis()));
		}
	}
}
