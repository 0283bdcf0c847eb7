/*
 * Periodic job, run by the Timer that CacheCleaner sets up, that shrinks the cache directory when
 * it grows past 60 MB. It uses the cleaner's cleaning flag so that overlapping runs skip. It first
 * calls cleanCache, then deletes image files with ever shorter age limits until the size drops or
 * six passes have run, measuring the whole cache again after each pass.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.CacheManager.CacheDataType;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.TimerTask;

final class CacheCleanTask extends TimerTask {
	/**
	 * Supplies the size, delete and expiry helpers, and holds the cleaning flag shared across
	 * runs.
	 */
	final CacheCleaner cleaner;

	CacheCleanTask(CacheCleaner _cleaner) {
		cleaner = _cleaner;
	}

	@Override
	public final void run() {
		long now = System.currentTimeMillis();
		Utility.LogD("CacheClear",
				"runCleanCache time: " + String.valueOf(now)
						+ " isCleanning: "
						+ String.valueOf(cleaner.cleaning));
		if (!cleaner.cleaning) {

			int version = Utility.getVersionCode();
			Utility.LogD("CacheClear", "clearCacheThread version: "
					+ String.valueOf(version));

			// Cleaning only happens below version code 130, matching the early return in
			// scheduleCleaning.
			if (version < 130) {
				cleaner.cleaning = true;
				//清除
				long totalSize = 0;
				try {
					totalSize = cleaner.folderSize(new File(BaseSetting
							.getCachePath()));
				} catch (Exception e) {
				}
				Utility.LogD("CacheClear", "clearCacheThread size: "
						+ String.valueOf(totalSize));
				// 60 MB is 62914560 bytes, the same limit cleanCache uses.
				if (totalSize > 1024 * 1024 * 60) {
					try {
						cleaner.cleanCache();
					} catch (Exception e) {
					}

					try {
						totalSize = cleaner.folderSize(new File(BaseSetting
								.getCachePath()));
					} catch (Exception e) {
					}

					Utility.LogD("CacheClear", "clearCacheThread size: "
							+ String.valueOf(totalSize));

					int count = 1;
					// count takes the values 1, 2, 4, 8, 16 and 32, so there are at most six
					// passes. With baseExpire 64 the age limit falls from 3840 s through 1920,
					// 960, 480 and 240 to 120 s, and after a sixth pass count is 64.
					while (totalSize > 1024 * 1024 * 60 && count <= 32) {
						try {
							long beginDelete = System.currentTimeMillis();
							try {
								cleaner.deleteExpired(new File(CacheCleaner
										.ensureCacheDir(CacheDataType.Image)), 60 * (cleaner.baseExpire / count));
							} catch (Exception e) {
								e.printStackTrace();
							}

							long endDelete = System.currentTimeMillis();
							Utility.LogD("CacheClear", "clearCache duration: "
									+ String.valueOf(endDelete - beginDelete));
						} catch (Exception e) {
						}
						count *= 2;
						try {
							totalSize = cleaner.folderSize(new File(BaseSetting
									.getCachePath()));
						} catch (Exception e) {
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					Utility.LogD("CacheClear", "clearCacheThread size: "
							+ String.valueOf(totalSize) + " Try: "
							+ String.valueOf(count));
				}

				// This line is reached even when the steps above fail, since each one has its own
				// catch; if it were skipped, every later run would find cleaning set and do
				// nothing.
				cleaner.cleaning = false;
			}
		}
	}
}
