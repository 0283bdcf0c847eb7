/*
 * Stores string data and images as files, each named by the MD5 of its cache key and grouped into
 * a subfolder named by the hash's first character. Image files may live on external storage: that
 * folder is chosen once and remembered in a static field, while other types go under the
 * configured cache path. Reads can be limited by file age. startCleanCache prunes old files on an
 * interval or when total size exceeds a limit, and clearCache deletes everything.
 */
package com.belnovio.android.util;

import android.os.Environment;

import com.belnovio.android.common.BaseSetting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CacheManager {
	/**
	 * Base folder for images, without the "Image" suffix; getImageCacheFolder recomputes it when
	 * it is null or the folder has disappeared.
	 */
	private static String mImageCacheFolder = null;
	private static final boolean USERSDCARD = true;
	public static enum CacheDataType {
		WebVideoData, /*搜索，排行，电影电视，综艺，种类，纪录片等数据（历史纪录和文件系统除外）*/ 
		Image, /*图片*/
	};
	/**
	 * Creates the folder if missing; for example, WebVideoData maps to <cachePath>/WebVideoData.
	 */
	public static String getCacheFolder(CacheDataType type) {
		String folder = null;		
		if (type == CacheDataType.Image) {
			folder = getImageCacheFolder();
		}else {
			String cacheRoot = BaseSetting.getCachePath();
			folder = Utility.combinePath(cacheRoot, type.name());
		}
		File file = new File(folder);
		if(!file.exists()) {
			file.mkdirs();
		}
		return folder;
	}
	private static String getImageCacheFolder() {
		String folder = null;
		if (USERSDCARD) {
			if (mImageCacheFolder == null
					|| !Utility.isFileExists(mImageCacheFolder)) {
				String systemFolder = BaseSetting.getCachePath();
				String sdcardFolder = null;
				File sdCardFile = Environment.getExternalStorageDirectory();
				// External storage is considered only when it is both readable and writable.
				if (sdCardFile.exists() && sdCardFile.canRead() && sdCardFile.canWrite()) {
					try {
						File sdcardDir = new File(Utility.combinePath(Environment
								.getExternalStorageDirectory().getCanonicalPath(),
								"Moli/.cache"));
						if (!sdcardDir.exists()) {
							if (sdcardDir.mkdirs())
								sdcardFolder = sdcardDir.getAbsolutePath();
						} else {
							sdcardFolder = sdcardDir.getAbsolutePath();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(sdcardFolder != null) {
					// Writing a marker file and reading it back tests that the external folder
					// really works; a null read falls back to the internal cache path.
					String checkFile = Utility.combinePath(sdcardFolder, "check.txt");
					if(!Utility.isFileExists(checkFile)) {
						Utility.writeFile(checkFile, "1");
					}
					if(Utility.readFile(checkFile) != null) {
						// Once images go to external storage, the old internal Image folder is
						// removed in the background.
						Utility.runInBackgroundAsync(new Runnable() {
							@Override
							public void run() {
								Utility.deleteFile(new File(Utility.combinePath(BaseSetting.getCachePath(), CacheDataType.Image.name())),true);
							}
						});
					} else {
						sdcardFolder = systemFolder;
					}
				} else {
					sdcardFolder = systemFolder;
				}
				mImageCacheFolder = sdcardFolder;
			}
			folder = mImageCacheFolder;
		}
		// With the internal fallback the result is <cachePath>/Image.
		String imageCacheFolder = Utility.combinePath(folder,
				CacheDataType.Image.name());
		return imageCacheFolder;
	}
	public static String getCacheFile(String cacheKey, CacheDataType type) {
		String fileName = MD5Util.getMD5String(cacheKey);
		String filePath = null;
		// Returns null when the hash is empty; otherwise a hash starting with "a" lands in
		// subfolder "a", which is created if needed.
		if(!Utility.stringIsEmpty(fileName)) {
			String prefixName = fileName.substring(0, 1);
			String folder = Utility.combinePath(getCacheFolder(type),prefixName);
			File file = new File(folder);
			if(!file.exists()) {
				file.mkdirs();
			}
			filePath = Utility.combinePath(folder, fileName);
		}
		return filePath;
	}
	public static void saveCacheDataForUrl(String cacheKey, String data, CacheDataType type) {
		// Empty data, "{}" and "[]" are skipped, leaving any existing cache file untouched.
		if(!Utility.stringIsEmpty(data) && !"{}".equals(data) && !"[]".equals(data)) {
			String filePath = getCacheFile(cacheKey, type);
			if(!Utility.stringIsEmpty(filePath)) {
				try {
		            // false opens the file for overwriting, not appending.
		            FileWriter cacheWriter = new FileWriter(filePath, false);
		            cacheWriter.write(data);
		            cacheWriter.close();
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
			}
		}
	}

	public static String getCacheDataForUrl(String cacheKey, CacheDataType type, boolean needCheckTime) {
		return getCacheDataForUrl(cacheKey, type, needCheckTime, -1);
	}

	/**
	 * validTime is in seconds; a negative value means the type's default from getExpiredTime.
	 */
	public static String getCacheDataForUrl(String cacheKey, CacheDataType type, boolean needCheckTime, int validTime) {
		String filePath = getCacheFile(cacheKey, type);
		String data = null;
		if(!Utility.stringIsEmpty(filePath)) {
			if(needCheckTime) {
				File cacheFile = new File(filePath);
				if(cacheFile.exists()) {
					long createTime = cacheFile.lastModified();
					long now = System.currentTimeMillis();
					if(validTime < 0) {
						validTime = getExpiredTime(type, false);
					}
					// now > createTime rejects files with a future timestamp. WebVideoData
					// defaults to 900 s, so a file modified 600 s ago is read and one modified
					// 1000 s ago yields null.
					if(now > createTime && (now - createTime) / 1000 <= validTime) {
						data = Utility.readFile(filePath);
					}
				}
			} else {
				// Without the time check, the file is read whatever its age.
				data = Utility.readFile(filePath);
			}
		}
		return data;
	}

	public static void deleteCacheForUrl(String cacheKey, CacheDataType type) {
		String filePath = getCacheFile(cacheKey, type);
		Utility.deleteFile(new File(filePath));
	}
	/**
	 * 60 MB, that is 62,914,560 bytes.
	 */
	public static final long MAX_CACHE_SIZE  = 1024 * 1024 * 60; //总缓存大小
	public static boolean startCleanCache() {
		long startTime = System.currentTimeMillis();
		// The last-clean time is stored in seconds, hence startTime / 1000 below; the default
		// interval is 432,000 s.
		int lastCleanTime = BaseSetting.getConfigInt("cache_clean_lasttime", 0);
		int cleanInterval = BaseSetting.getConfigInt("cache_clean_interval", 60 * 60 * 24 * 5); // 清空所有缓存时间间隔，默认5天
		boolean overSize = Utility.getFileSize(new File(BaseSetting.getCachePath())) > MAX_CACHE_SIZE;
		if(lastCleanTime + cleanInterval < startTime / 1000 || overSize) {
			try {
				cleanExpiredCacheFiles(new File(CacheManager.getCacheFolder(CacheDataType.WebVideoData)), 60 * 60 * 24 * 5);
				// When the cache is oversize, includeImages is true, so images fall to the 24-hour
				// default instead of 15 days.
				cleanExpiredCacheFiles(new File(CacheManager.getCacheFolder(CacheDataType.Image)), getExpiredTime(CacheDataType.Image, overSize));
			} catch (Exception ex) {
				ex.printStackTrace();
				// The last-clean time is not updated here, so the next call tries again.
				return false;
			}
			BaseSetting.setConfig("cache_clean_lasttime", String.valueOf(System.currentTimeMillis() / 1000));
		}
		long endTime = System.currentTimeMillis();
		Utility.LogD("Debug", "cleanCache duration: " + String.valueOf(endTime - startTime));
		return true;
	}
	/**
	 * Recurses through directories and deletes only files older than expiredTime seconds;
	 * directories themselves are kept.
	 */
	private static void cleanExpiredCacheFiles(File fileRoot,int expiredTime){
		if(fileRoot == null || !fileRoot.exists()) {
			return;
		}
		if(fileRoot.isFile()) {
			long createTime = fileRoot.lastModified();
			long now = System.currentTimeMillis();
			if ((now - createTime) / 1000 > expiredTime) {
				Utility.deleteFile(fileRoot);
			}
		} else if(fileRoot.isDirectory()) {
			File[] files = fileRoot.listFiles();
			if(files != null) {
				for(File file : files) {
					cleanExpiredCacheFiles(file, expiredTime);
				}
			}
		}
	}
	public static void clearCache() {
		long startTime = System.currentTimeMillis();
		Utility.deleteFile(new File(BaseSetting.getCachePath()),true);
		// Deleted separately because the image folder may be on external storage; getCacheFolder
		// recreates it just before deletion.
		Utility.deleteFile(new File(CacheManager.getCacheFolder(CacheDataType.Image)),true);
		long endTime = System.currentTimeMillis();
		Utility.LogD("Debug", "clearCache duration: " + String.valueOf(endTime - startTime));
	}
	/**
	 * Returns seconds: WebVideoData defaults to 15 minutes, and Image to 15 days unless
	 * includeImages is set. Other cases get 24 hours.
	 */
	private static int getExpiredTime(CacheDataType type, boolean includeImages) {
		int cacheTime = 60 * 60 * 24; // 缓存时间，默认24小时
		if (type == CacheDataType.WebVideoData) {
			cacheTime = BaseSetting.getConfigInt("cache_webvideo_expire",
						60 * 15);
		} else if (type == CacheDataType.Image && !includeImages) {
			cacheTime = BaseSetting.getConfigInt("cache_image_expire", 60 * 60
					* 24 * 15);
		}
		return cacheTime;
	}
	public static void deleteIfInvalid(String cacheKey, CacheDataType type){
		if(!Utility.stringIsEmpty(cacheKey)) {
			// Here cacheKey is used directly as a path, not hashed.
			cleanExpiredCacheFiles(new File(cacheKey), getExpiredTime(type, false));
		}
	}
	public static long getCacheSize() {
		// Measures only the base cache path, which excludes images kept on external storage.
		return Utility.getFileSize(new File(BaseSetting.getCachePath()));
	}
}
