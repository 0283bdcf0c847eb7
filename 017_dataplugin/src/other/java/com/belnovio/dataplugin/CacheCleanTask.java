/*
 * Runs as a periodic timer job that shrinks the on-disk cache once it grows past about 60 MiB,
 * using the cleaning flag, the expireMinutes field and the helper methods of the CacheManager it
 * is given. Each run first calls cleanCache. If the cache is still too large after that, it
 * repeatedly deletes image files older than a shrinking age and re-measures the whole cache after
 * each pass. The cleaning flag is held for the whole run, so a run that starts while it is set
 * only logs and returns.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.io.File;

final class CacheCleanTask extends java.util.TimerTask {
	final CacheManager cacheManager;

	CacheCleanTask(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	@Override
	public final void run() {
		Utility.LogD(
				"CacheClear",
				"runCleanCache time: "
						+ String.valueOf(System.currentTimeMillis())
						+ " isCleanning: "
						+ String.valueOf(cacheManager.cleaning));
		if (!cacheManager.cleaning) {
			int version = Utility.getVersionCode();
			Utility.LogD("CacheClear",
					"clearCacheThread version: " + String.valueOf(version));
			// Only version codes below 130 clean here; at or above it a run does nothing beyond
			// logging.
			if (version < 130) {
				cacheManager.cleaning = true;
				long size = 0;
				try {
					size = cacheManager.computeSize(new File(
							BaseSetting.getCachePath()));
				} catch (Exception ex) {
				}

				Utility.LogD("CacheClear",
						"clearCacheThread size: " + String.valueOf(size));
				// .6 * 1024 * 1024 * 100 is 62914560 bytes, the same 60 MiB as
				// CacheManager.cacheSizeLimit; a size that failed to compute stays 0 and skips
				// cleaning.
				if (size > .6 * 1024 * 1024 * 100) {
					try {
						cacheManager.cleanCache();
					} catch (Exception ex) {
					}
					try {
						size = cacheManager.computeSize(new File(
								BaseSetting.getCachePath()));
					} catch (Exception ex) {
					}
					Utility.LogD("CacheClear",
							"clearCacheThread size: " + String.valueOf(size));
					// With expireMinutes at 64, i takes 1, 2, 4, 8, 16 and 32, giving age limits
					// of 3840, 1920, 960, 480, 240 and 120 seconds, so the loop makes at most six
					// passes.
					int i = 1;
					// Halve the image expiry on each pass until the cache fits
					while (size > .6 * 1024 * 1024 * 100 && i <= 32) {
						try {
							
							long now = System.currentTimeMillis();
							try {
								// The minutes are converted to seconds because deleteExpired
								// compares file age in seconds.
								cacheManager.deleteExpired(
										new File(CacheManager
												.getCacheDirPath(CacheType.Image)),
										(cacheManager.expireMinutes / i) * 60);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							Utility.LogD(
									"CacheClear",
									"clearCache duration: "
											+ String.valueOf(System
													.currentTimeMillis() - now));
						} catch (Exception ex) {
						}
						i *= 2;
						try {
							size = cacheManager.computeSize(new File(
									BaseSetting.getCachePath()));
						} catch (Exception ex) {
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
					}
					Utility.LogD("CacheClear",
							"clearCacheThread size: " + String.valueOf(size)
									+ " Try: " + String.valueOf(i));
				}
				// Reset so the next scheduled run can clean again; the steps above catch their own
				// exceptions.
				cacheManager.cleaning = false;
			}
		}
	}
}
