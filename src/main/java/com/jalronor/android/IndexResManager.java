/*
 * Fetches a zipped index bundle and the images it lists, stages them under the index temp path,
 * maintains a shared image cache and copies bundled UI assets into the index folder.
 * downloadIndexRes clears old index_tmp_ entries, picks free temporary names and downloads the
 * zip. The callback reports 0-20% for the zip and 20-100% for the images. It then unzips, checks
 * the bundle's time against uiTime, fetches each image into the indeximages cache, copies it into
 * the bundle and renames the bundle to the temp path. cleanStaleImages and syncIndexImages read
 * the same images.json lists. copyUiAssets and prepareUiResources share the uiResPending flag.
 */
package com.jalronor.android;

import android.content.Context;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.session.SessionEvent;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.scene.BaseScene;
import com.jalronor.android.scene.SceneManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;

public final class IndexResManager {
	public static void downloadIndexRes(final String urlParam, final String uiTime, final IndexResCallback callback) {
		// Without a callback there is no way to report a result, so nothing is done at all.
		if (callback == null) {
			return;
		}
		if (!Utility.checkRealNetwork()) {
			callback.onFinished(false);
			return;
		}
		// Leftover zips and folders from earlier runs are removed first, so the names generated
		// below normally start out free.
		final File[] listFiles = new File(AppSettings.getAppDataPath()).listFiles();
		if (listFiles != null) {
			for (final File file : listFiles) {
				if (file.getName().startsWith("index_tmp_")) {
					Utility.deleteFile(file);
				}
			}
		}
		
		long currentTimeMillis = System.currentTimeMillis();
		String zipPath = Utility.combinePath(AppSettings.getAppDataPath(), "index_tmp_" + String.valueOf(currentTimeMillis) + ".zip");
		int zipRetries = 0;
		// The loop body bumps the timestamp before the update step rebuilds zipPath, so if
		// index_tmp_1000.zip exists the next candidate is index_tmp_1001.zip; at most 100
		// candidates are tried.
		for (; Utility.isFileExists(zipPath) && zipRetries < 100;
				zipPath = Utility.combinePath(AppSettings.getAppDataPath(), "index_tmp_" + String.valueOf(currentTimeMillis) + ".zip"), ++zipRetries) {
			++currentTimeMillis;
		}
		
		// Any retry means a file with the first chosen name was still present after the cleanup
		// above, which is counted.
		if (zipRetries > 0) {
			StatReporter.recordCount("GetIndexRes", "DeleteZipFileError");
		}
		String unzipDir = Utility.combinePath(AppSettings.getAppDataPath(), "index_tmp_" + String.valueOf(currentTimeMillis));
		int folderRetries;
		for (folderRetries = 0; Utility.isFileExists(zipPath) && folderRetries < 100; ++folderRetries) {
			++currentTimeMillis;
			unzipDir = Utility.combinePath(AppSettings.getAppDataPath(), "index_tmp_" + String.valueOf(currentTimeMillis));
		}
		if (folderRetries > 0) {
			StatReporter.recordCount("GetIndexRes", "DeleteZipFolderError");
		}
		// If every candidate was taken, the download is abandoned instead of overwriting an
		// existing file or folder.
		if (Utility.isFileExists(zipPath) || Utility.isFileExists(unzipDir)) {
			StatReporter.recordCount("GetIndexRes", "FileExist");
			callback.onFinished(false);
			return;
		}
		
		// Start time for the duration event sent once the bundle is staged.
		final long currentTimeMillis2 = System.currentTimeMillis();
		final int width = AppHelper.getScreenWidth();
		final int height = AppHelper.getScreenHeight();
		// An unknown screen size ends the request as not finished rather than failed.
		if (width <= 0 || height <= 0) {
			callback.onFinished(false);
			return;
		}
		String url = AppSettings.buildHomeUrl(uiTime, urlParam);
		Utility.LogD("my", "request " + url);
		logIndexRes("request " + url);
		
		// Final copies of the chosen paths, since the anonymous listener below can only capture
		// values that never change.
		final String downloadPath = zipPath;
		final String extractDir = unzipDir;
		HttpRequest.downloadFile(url, downloadPath, false, new HttpRequest.OnDownloadProgress() {
			@Override
			public final void onError(Throwable t) {
				logIndexRes("request error: " + ((t == null) ? "" : t.getMessage()));
				StatReporter.reportRequestException(url, t);
				AnalyticsHelper.onEvent(Utility.getContext(), "IndexResDownload", "error");
				Utility.deleteFile(new File(downloadPath));
				callback.onFailed();
			}
			
			@Override
			public final void onCompleted(long size, String response) {
				// A zero size is handled as "no newer bundle": nothing is unzipped and the result
				// is reported as not finished.
				if (size > 0L) {
					AnalyticsHelper.onEvent(Utility.getContext(), "IndexResDownload", "downloadZip");
					final String indexImagesDir = getIndexImagesDir();
					if (Utility.unZipFile(downloadPath, extractDir)) {
						try {
							// The bundle's "time" file holds its version stamp; the same string is
							// later used in logs and flow events.
							final String checkNullString = Utility.checkNullString(Utility.readFile(Utility.combinePath(extractDir, "time")));
							final long parseLong = Utility.parseLong(checkNullString);
							// The bundle is only accepted when its stamp is positive and newer
							// than uiTime; for example uiTime 1000 with stamp 1200 proceeds, while
							// stamp 1000 deletes the folder and reports VersionError.
							if (parseLong > 0L && parseLong > Utility.parseLong(uiTime)) {
								// A false result from handleDataCall for the unpacked folder
								// rejects the whole bundle.
								if (!AppHelper.handleDataCall(100, extractDir)) {
									Utility.deleteFile(new File(extractDir));
									callback.onFailed();
								} else {
									final String combinePath = Utility.combinePath(extractDir, "images.json");
									if (Utility.isFileExists(combinePath)) {
										final Object parseJSONObject = Utility.parseJSONObject(Utility.readFile(combinePath));
										// A missing or non-array images.json throws, which is
										// caught below as RequestImagesError.
										if (parseJSONObject == null || !(parseJSONObject instanceof JSONArray)) {
											AnalyticsHelper.onEvent(Utility.getContext(), "IndexResDownload", "imagesJsonError");
											throw new Exception("image json error");
										}
										final JSONArray jsonArray = (JSONArray) parseJSONObject;
										int i = 0;
										int failedCount = 0;
										while (i < jsonArray.length()) {
											final String imageUrl = jsonArray.getString(i);
											// The cache is keyed by the last path segment of the
											// URL, so two URLs ending in the same file name share
											// one cached image.
											final String name = new File(imageUrl).getName();
											final String imagePath = Utility.combinePath(indexImagesDir, name);
											if (!Utility.isFileExists(imagePath)) {
												// Downloads land in a .tmp file and are only renamed
												// into the cache after a reported success, so a
												// failed transfer never leaves a cache entry.
												final String tmpPath = imagePath + ".tmp";
												// Up to three download attempts per image.
												int retryCount = 0;
												int attempts;
												do {
													attempts = retryCount;
													if (HttpRequest.downloadFile(imageUrl, tmpPath)) {
														break;
													}
													Utility.deleteFile(new File(tmpPath));
													attempts = retryCount + 1;
													retryCount = attempts;
												} while (attempts < 3);
												if (Utility.isFileExists(tmpPath)) {
													Utility.RenameFile(tmpPath, imagePath);
												}
											}
											// Each image is copied into the bundle folder so the
											// staged bundle is self-contained; images that could
											// not be fetched are only counted, and the bundle is
											// still accepted.
											if (Utility.isFileExists(imagePath)) {
												Utility.copyFile(imagePath, Utility.combinePath(extractDir, name), true);
											} else {
												++failedCount;
											}
											// For example, with 4 images, the first finished image
											// reports 1 * 80 / 4 + 20 = 40 and the last reports
											// 100.
											final int done = i + 1;
											// The zip download covers 0-20%, the images the remaining 80%.
											callback.onProgress(done * 80 / jsonArray.length() + 20);
											++i;
										}
										callback.onProgress(100);
										// The previous staged bundle is removed before the rename
										// so the new folder can take its place.
										Utility.deleteFile(new File(AppSettings.getIndexTempFilePath()));
										Utility.RenameFile(extractDir, AppSettings.getIndexTempFilePath());
										if (failedCount > 0) {
											AnalyticsHelper.onEvent(Utility.getContext(), "IndexResDownload", "imagesError");
										} else {
											AnalyticsHelper.onEvent(Utility.getContext(), "IndexResDownload", "success");
										}
										AnalyticsHelper.onEventDuration(Utility.getContext(), "IndexResDownload_Duration", System.currentTimeMillis() - currentTimeMillis2);
										StatReporter.reportFlowEvent(SessionEvent.IndexResDownload, checkNullString, null);
										callback.onFinished(true);
										logIndexRes("download success: " + checkNullString);
									} else {
										Utility.deleteFile(new File(AppSettings.getIndexTempFilePath()));
										Utility.RenameFile(extractDir, AppSettings.getIndexTempFilePath());
										AnalyticsHelper.onEvent(Utility.getContext(), "IndexResDownload", "successOld");
										AnalyticsHelper.onEventDuration(Utility.getContext(), "IndexResDownload_Duration", System.currentTimeMillis() - currentTimeMillis2);
										StatReporter.reportFlowEvent(SessionEvent.IndexResDownload, checkNullString, null);
										callback.onFinished(true);
									}
								}
							} else {
								Utility.deleteFile(new File(extractDir));
								final String format = String.format("%s-%s", Utility.checkNullString(uiTime), Utility.checkNullString(checkNullString));
								logIndexRes("download failed: " + format);
								StatReporter.recordCount("GetIndexRes", "VersionError");
								StatReporter.reportFlowEvent(SessionEvent.IndexResDownloadError, format, response);
								callback.onFailed();
							}
						} catch (Exception e) {
							logIndexRes("download failed: RequestImagesError");
							StatReporter.recordCount("GetIndexRes", "RequestImagesError");
							callback.onFailed();
						}
					} else {
						logIndexRes("download failed: unzipError");
						AnalyticsHelper.onEvent(Utility.getContext(), "IndexResDownload", "unzipError");
						callback.onFailed();
					}
				} else {
					logIndexRes("it is latest.");
					final BaseScene scene = SceneManager.instance.getRunningScene();
					if (scene != null && scene.isEntered()) {
						cleanStaleImages();
					}
					callback.onFinished(false);
				}
				// The zip is removed after every completion path, whether the bundle was staged,
				// rejected or empty.
				Utility.deleteFile(new File(downloadPath));
			}
			
			@Override
			public final void onProgressChanged(int percent, float rate) {
				// Zip progress is scaled into the first fifth of the overall bar; for example 50%
				// of the zip reports 10.
				callback.onProgress(percent * 20 / 100);
			}
		}, 1, true);
	}
	
	// Removes cached index images that no images.json refers to any more.
	public static void cleanStaleImages() {
		// Stray index_tmp_ entries are removed here as well.
		final File[] listFiles = new File(AppSettings.getAppDataPath()).listFiles();
		if (listFiles != null) {
			for (final File file : listFiles) {
				if (file.getName().startsWith("index_tmp_")) {
					Utility.deleteFile(file);
				}
			}
		}
		// Names referenced by any of the four index locations are kept; duplicates across lists
		// are harmless because only membership is tested.
		final ArrayList<String> list = new ArrayList<String>();
		list.addAll(listImageFileNames(Utility.combinePath(AppSettings.getIndexFilePath(), "images.json")));
		list.addAll(listImageFileNames(Utility.combinePath(AppSettings.getIndexNewFilePath(), "images.json")));
		list.addAll(listImageFileNames(Utility.combinePath(AppSettings.getIndexBackupFilePath(), "images.json")));
		list.addAll(listImageFileNames(Utility.combinePath(AppSettings.getIndexTempFilePath(), "images.json")));
		final File[] listFiles2 = new File(getIndexImagesDir()).listFiles();
		if (listFiles2 != null) {
			for (final File file2 : listFiles2) {
				// Only regular files are compared, by bare file name, so subfolders inside the
				// cache are never removed.
				if (file2.isFile() && !list.contains(file2.getName())) {
					Utility.deleteFile(file2);
				}
			}
		}
	}
	
	/**
	 * Turns the URLs in an images.json into bare file names, skipping empty entries, to match the
	 * cache keys used elsewhere.
	 */
	private static ArrayList<String> listImageFileNames(final String jsonPath) {
		final ArrayList<String> list = new ArrayList<String>();
		final ArrayList<String> jsonStringArray = readJsonStringArray(jsonPath);
		for (int i = 0; i < jsonStringArray.size(); ++i) {
			final String path = jsonStringArray.get(i);
			if (!Utility.stringIsEmpty(path)) {
				list.add(new File(path).getName());
			}
		}
		return list;
	}
	
	/**
	 * A missing file, unparsable text or a non-array value yields an empty list; if reading an
	 * element throws, the entries read before it are still returned.
	 */
	private static ArrayList<String> readJsonStringArray(final String jsonPath) {
		final ArrayList<String> list = new ArrayList<String>();
		if (Utility.isFileExists(jsonPath)) {
			try {
				final Object parseJSONObject = Utility.parseJSONObject(Utility.readFile(jsonPath));
				if (parseJSONObject != null && parseJSONObject instanceof JSONArray) {
					final JSONArray jsonArray = (JSONArray) parseJSONObject;
					for (int i = 0; i < jsonArray.length(); ++i) {
						list.add(jsonArray.getString(i));
					}
				}
			} catch (Exception ex) {}
		}
		return list;
	}
	
	/**
	 * Staged locations are checked before the live one: temp, then new, then the current index.
	 * The result can be empty if none has a time file.
	 */
	public static String readIndexTime() {
		String time = Utility.readFile(Utility.combinePath(AppSettings.getIndexTempFilePath(), "time"));
		if (Utility.stringIsEmpty(time)) {
			time = Utility.readFile(Utility.combinePath(AppSettings.getIndexNewFilePath(), "time"));
		}
		if (Utility.stringIsEmpty(time)) {
			time = Utility.readFile(Utility.combinePath(AppSettings.getIndexFilePath(), "time"));
		}
		return time;
	}
	
	/**
	 * The cache folder is created on demand, so callers can always combine paths with the returned
	 * value.
	 */
	public static String getIndexImagesDir() {
		final String combinePath = Utility.combinePath(AppSettings.getAppDataPath(), "indeximages");
		final File file = new File(combinePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return combinePath;
	}
	
	/**
	 * Makes sure every image named in the live index's images.json is present in the index folder,
	 * first from the cache and otherwise by a single download attempt. It always returns true.
	 */
	public static boolean syncIndexImages() {
		final String indexResPath = AppSettings.getIndexFilePath();
		final String indexImagesDir = getIndexImagesDir();
		final ArrayList<String> jsonStringArray = readJsonStringArray(Utility.combinePath(indexResPath, "images.json"));
		final long currentTimeMillis = System.currentTimeMillis();
		// Set whenever an image had to be copied from the cache or fetched, whatever the outcome,
		// and reported as one "missed" event.
		boolean missed = false;
		final Iterator<String> iterator = jsonStringArray.iterator();
		while (iterator.hasNext()) {
			final String imageUrl = iterator.next();
			final String name = new File(imageUrl).getName();
			if (Utility.isFileExists(Utility.combinePath(indexResPath, name))) {
				continue;
			}
			final String combinePath = Utility.combinePath(indexImagesDir, name);
			if (Utility.isFileExists(combinePath)) {
				Utility.copyFile(combinePath, Utility.combinePath(indexResPath, name), true);
				missed = true;
			} else {
				final String tmpPath = combinePath + ".tmp";
				if (!HttpRequest.downloadFile(imageUrl, tmpPath)) {
					Utility.deleteFile(new File(tmpPath));
				} else {
					if (Utility.isFileExists(tmpPath)) {
						Utility.RenameFile(tmpPath, combinePath);
					}
					// The file is copied into the index folder as well as being kept in the cache
					// for later bundles.
					Utility.copyFile(combinePath, Utility.combinePath(indexResPath, name), true);
				}
				// Stop fetching after ten seconds.
				if (System.currentTimeMillis() - currentTimeMillis > 10000L) {
					missed = true;
					break;
				}
				missed = true;
			}
		}
		if (missed) {
			AnalyticsHelper.onEvent(Utility.getCurrentContext(), "IndexImages", "missed");
		}
		final String checkNullString = Utility.checkNullString(Utility.readFile(Utility.combinePath(AppSettings.getIndexFilePath(), "time")));
		StatReporter.reportFlowEvent(SessionEvent.IndexResLoad, checkNullString, null);
		logIndexRes("loading: " + checkNullString);
		return true;
	}
	
	/**
	 * Official non-debug builds log nothing; other builds write to logcat, and only Dev and Beta
	 * builds also append to a rolling log file.
	 */
	public static void logIndexRes(final String message) {
		if (!Utility.DEBUG && AppSettings.getBuildType() == BuildType.Official) {
			return;
		}
		final StringBuilder sb = new StringBuilder();
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		sb.append(" ");
		sb.append(message);
		final String line = sb.toString();
		Utility.LogD("IndexRes", line);
		if (AppSettings.getBuildType() != BuildType.Dev && AppSettings.getBuildType() != BuildType.Beta) {
			return;
		}
		final String combinePath = Utility.combinePath(AppSettings.getAppLogPath(), "indexres_log.tmp");
		Utility.writeFile(combinePath, line + "\r\n");
		// If the write did not create the file, there is nothing to roll over.
		if (!new File(combinePath).exists()) {
			return;
		}
		// Times are in seconds. The first written line stores its start time; for example, a start
		// of 1000 and now 87401 gives 86401, so the file is renamed with the device id and start
		// time and uploaded, and the stored time is reset to 0.
		final int now = (int) (System.currentTimeMillis() / 1000L);
		final int configInt = AppSettings.getConfigInt("config_indexres_log_time", 0);
		if (configInt <= 0) {
			AppSettings.setConfig("config_indexres_log_time", String.valueOf(now));
			return;
		}
		// Roll the log over once it is older than a day.
		if (now - configInt <= 86400) {
			return;
		}
		final String combinePath2 = Utility.combinePath(AppSettings.getAppLogPath(), "indexres_" + AppSettings.getMyUUID() + "_" + String.valueOf(configInt) + ".dmp");
		Utility.RenameFile(combinePath, combinePath2);
		AppSettings.setConfig("config_indexres_log_time", String.valueOf(0));
		AppLogger.uploadDumpFile(new File(combinePath2));
	}

	/**
	 * True unless copyUiAssets is in the middle of copying; the background copy sets it back to
	 * true when done or when it gives up.
	 */
	private static boolean uiResPending = true;

	/**
	 * Deletes the temp, new and backup bundles and empties the top-level files of the live index
	 * folder, except the listed UI images, matched case-insensitively. Subfolders are kept.
	 */
	public static void prepareUiResources() {
		final Context currentContext = Utility.getContext();
		if (currentContext == null) {
			return;
		}

		Utility.deleteFile(new File(AppSettings.getIndexTempFilePath()));
		Utility.deleteFile(new File(AppSettings.getIndexNewFilePath()));
		Utility.deleteFile(new File(AppSettings.getIndexBackupFilePath()));

		final String indexResPath = AppSettings.getIndexFilePath();
		final File file = new File(indexResPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		else {
			for (final File file2 : file.listFiles()) {
				if (file2.isFile()
						&& !file2.getName().equalsIgnoreCase("start.jpg")
						&& !file2.getName().equalsIgnoreCase("bg.jpg")
						&& !file2.getName().equalsIgnoreCase("bg.png")
						&& !file2.getName().equalsIgnoreCase("tab_focused.png")
						&& !file2.getName().equalsIgnoreCase("tab_default.png")
						&& !file2.getName().equalsIgnoreCase("loading.png")
						&& !file2.getName().equalsIgnoreCase("bg_prompt.png")
						&& !file2.getName().equalsIgnoreCase("bg_videolist.png")
						&& !file2.getName().equalsIgnoreCase("bg_videoinfo.jpg")
						&& !file2.getName().equalsIgnoreCase("vr_exit.png")
						&& !file2.getName().equalsIgnoreCase("vr_focus.png")) {
					file2.delete();
				}
			}
		}

		// While a copy is in flight the unzip is skipped here, since the background task unpacks
		// the same archive.
		if (uiResPending) {
			// Large screens get the 1080 archive, and the same choice is made in copyUiAssets.
			final String assetName = AppHelper.isLargeScreen() ? "MoliTVUI-1080.zip" : "MoliTVUI.zip";
			final String combinePath = Utility.combinePath(AppSettings.getCachePath(), assetName);
			Utility.copyAssets(currentContext, assetName, combinePath, true);
			Utility.unZipFile(combinePath, Utility.combinePath(AppSettings.getIndexFilePath(), "MoliTVUI"));
		}
	}

	public static boolean isUiResPending() {
		return uiResPending;
	}

	/**
	 * Copies the small UI assets at once on the calling thread and leaves the large backgrounds
	 * and the UI archive to a background task.
	 */
	public static void copyUiAssets() {
		final Context currentContext = Utility.getContext();
		if (currentContext == null) {
			return;
		}
		uiResPending = false;
		Utility.copyAssets(currentContext, "bg.jpg", Utility.combinePath(AppSettings.getIndexFilePath(), "bg.jpg"), true);
		Utility.copyAssets(currentContext, "bg.png", Utility.combinePath(AppSettings.getIndexFilePath(), "bg.png"), true);
		Utility.copyAssets(currentContext, "tab_focused.png", Utility.combinePath(AppSettings.getIndexFilePath(), "tab_focused.png"), true);
		Utility.copyAssets(currentContext, "tab_default.png", Utility.combinePath(AppSettings.getIndexFilePath(), "tab_default.png"), true);
		Utility.copyAssets(currentContext, "loading.png", Utility.combinePath(AppSettings.getIndexFilePath(), "loading.png"), false);
		Utility.copyAssets(currentContext, "bg_prompt.png", Utility.combinePath(AppSettings.getIndexFilePath(), "bg_prompt.png"), false);
		Utility.copyAssets(currentContext, "vr_exit.png", Utility.combinePath(AppSettings.getIndexFilePath(), "vr_exit.png"), false);
		Utility.copyAssets(currentContext, "vr_focus.png", Utility.combinePath(AppSettings.getIndexFilePath(), "vr_focus.png"), false);
		Utility.copyAssets(currentContext, "InnerLiveLoading/InnerLiveLoading.ExportJson", Utility.combinePath(AppSettings.getIndexFilePath(), "InnerLiveLoading/InnerLiveLoading.ExportJson"), false);
		Utility.copyAssets(currentContext, "InnerLiveLoading/InnerLiveLoading0.plist", Utility.combinePath(AppSettings.getIndexFilePath(), "InnerLiveLoading/InnerLiveLoading0.plist"), false);
		Utility.copyAssets(currentContext, "InnerLiveLoading/InnerLiveLoading0.png", Utility.combinePath(AppSettings.getIndexFilePath(), "InnerLiveLoading/InnerLiveLoading0.png"), false);
		Utility.copyAssets(currentContext, "LogoAnimation/LogoAnimation.ExportJson", Utility.combinePath(AppSettings.getIndexFilePath(), "LogoAnimation/LogoAnimation.ExportJson"), false);
		Utility.copyAssets(currentContext, "LogoAnimation/LogoAnimation0.plist", Utility.combinePath(AppSettings.getIndexFilePath(), "LogoAnimation/LogoAnimation0.plist"), false);
		Utility.copyAssets(currentContext, "LogoAnimation/LogoAnimation0.png", Utility.combinePath(AppSettings.getIndexFilePath(), "LogoAnimation/LogoAnimation0.png"), false);

		// The version stamp is written only at the end of this task, so checkUiResVersion repeats
		// the copy if the task did not run to completion.
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public final void run() {
				final Context currentContext = Utility.getContext();
				// Without a context or a known screen width the large-screen choice cannot be
				// made, so the task gives up and leaves the version unrecorded.
				if (currentContext == null || AppHelper.getScreenWidth() <= 0) {
					uiResPending = true;
					return;
				}
				Utility.copyAssets(currentContext, "bg_videolist.png", Utility.combinePath(AppSettings.getIndexFilePath(), "bg_videolist.png"), true);
				Utility.copyAssets(currentContext, "bg_videoinfo.jpg", Utility.combinePath(AppSettings.getIndexFilePath(), "bg_videoinfo.jpg"), true);
				final String assetName = AppHelper.isLargeScreen() ? "MoliTVUI-1080.zip" : "MoliTVUI.zip";
				final String combinePath = Utility.combinePath(AppSettings.getCachePath(), assetName);
				Utility.copyAssets(currentContext, assetName, combinePath, true);
				Utility.unZipFile(combinePath, Utility.combinePath(AppSettings.getIndexFilePath(), "MoliTVUI"));
				AppSettings.setConfig("config_uires_version", String.valueOf(Utility.getVersionCode()));
				uiResPending = true;
			}
		});
	}

	/**
	 * The stored version defaults to 0, so a first run copies the assets unless the app's version
	 * code is also 0; afterwards they are copied again only when the version code changes.
	 */
	public static void checkUiResVersion() {
		final int configInt = AppSettings.getConfigInt("config_uires_version", 0);
		final int versionCode = Utility.getVersionCode();
		if (configInt != versionCode) {
			copyUiAssets();
		}
	}
}
