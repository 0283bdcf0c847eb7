package com.jalronor.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads, installs and opens the partner and market apps that tiles, settings and the player
 * point at. Apks are kept in AppHelper.getDownloadPath() as "package_version.apk" (".tmp" while
 * loading), the same naming the upgrade download uses; one task runs per package.
 */
public final class ApkStore {
	public static final class DownloadTask {
		public Thread thread;
	}

	public static final HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
	private static final ArrayList<AppItem> appItems = new ArrayList<AppItem>();

	private static File getApkFile(AppItem item) {
		String folder = AppHelper.getDownloadPath();
		if (Utility.stringIsEmpty(folder) || Utility.stringIsEmpty(item.packageName)) {
			return null;
		}
		return new File(Utility.combinePath(folder, item.packageName + "_" + Utility.checkNullString(item.version) + ".apk"));
	}

	/**
	 * An installed app (or one without a download) is opened, a finished download is installed,
	 * silent and auto items start downloading at once, anything else asks first.
	 */
	public static void handleAppClick(final Context context, final AppItem item) {
		if (context == null || item == null || !item.isValid()) {
			return;
		}
		if (Utility.stringIsEmpty(item.downloadUrl) || Utility.stringIsEmpty(item.packageName) || Utility.isAppInstalled(item.packageName)) {
			launch(context, item);
			return;
		}
		File apk = getApkFile(item);
		if (apk != null && apk.exists()) {
			Utility.installApk(apk, context);
			return;
		}
		if (item.style == AppItem.STYLE_SILENT || item.style == AppItem.STYLE_AUTO) {
			startDownload(item, false, true, null);
			return;
		}
		DialogBuilder builder = new DialogBuilder(context, R.layout.dialog_simple_layout);
		builder.setTitle(Utility.checkNullString(item.title));
		if (!Utility.stringIsEmpty(item.info)) {
			builder.setContent(item.info);
		}
		builder.setButton(R.id.DialogButton1, R.string.ok, new StartDownloadClickListener(item))
				.setButtonNoDismiss(R.id.DialogButton2, R.string.cancel, new DownloadCancelClickListener(item, context, builder));
		Utility.showDialog(builder.createDialog((View.OnClickListener) null));
	}

	public static void launch(Context context, AppItem item) {
		if (context != null && item != null) {
			item.startApp(context);
		}
	}

	public static boolean isDownloading(AppItem item) {
		synchronized (downloadTasks) {
			return item != null && item.packageName != null && downloadTasks.containsKey(item.packageName);
		}
	}

	/**
	 * Loads the item's apk into the download folder; with autoInstall the installer opens when it
	 * is complete, with showDialog a failure is shown to the user.
	 */
	public static void startDownload(final AppItem item, final boolean showDialog, final boolean autoInstall, final HttpRequest.OnDownloadProgress listener) {
		if (item == null || Utility.stringIsEmpty(item.downloadUrl) || isDownloading(item)) {
			return;
		}
		final File apk = getApkFile(item);
		if (apk == null) {
			return;
		}
		final String tmpPath = apk.getAbsolutePath() + ".tmp";
		final DownloadTask task = new DownloadTask();
		synchronized (downloadTasks) {
			downloadTasks.put(item.packageName, task);
		}
		AnalyticsHelper.onEvent(Utility.getContext(), "MarketApp_Download", Utility.checkNullString(item.title));
		task.thread = HttpRequest.downloadFile(item.downloadUrl, tmpPath, false, new HttpRequest.OnDownloadProgress() {
			@Override
			public void onProgressChanged(int progress, float speed) {
				if (listener != null) {
					listener.onProgressChanged(progress, speed);
				}
			}

			@Override
			public void onCompleted(long length, String finalUrl) {
				synchronized (downloadTasks) {
					downloadTasks.remove(item.packageName);
				}
				File tmp = new File(tmpPath);
				if (tmp.exists() && tmp.renameTo(apk)) {
					saveApkPath(item.packageName, apk.getAbsolutePath());
					Context context = Utility.getContext();
					if (autoInstall && context != null) {
						Utility.installApk(apk, context);
					}
				} else {
					Utility.deleteFile(tmp);
				}
				if (listener != null) {
					listener.onCompleted(length, finalUrl);
				}
			}

			@Override
			public void onError(Throwable error) {
				synchronized (downloadTasks) {
					downloadTasks.remove(item.packageName);
				}
				Utility.deleteFile(new File(tmpPath));
				if (showDialog) {
					Utility.runInUIThread(new Runnable() {
						@Override
						public void run() {
							Context context = Utility.getCurrentContext();
							if (context != null) {
								Utility.showDialog(new DialogBuilder(context, R.layout.dialog_simple_layout).setTitle(R.string.dialog_downloaderror_title)
										.setPositiveButton(R.string.ok, null).createDialog((View.OnClickListener) null));
							}
						}
					});
				}
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
		refreshDownloadList();
	}

	/** Loads the apks of pre-download items in the background, without installing them. */
	public static void preDownload(ArrayList<AppItem> items) {
		if (items == null) {
			return;
		}
		for (AppItem item : items) {
			if (item == null || Utility.stringIsEmpty(item.packageName) || Utility.isAppInstalled(item.packageName)) {
				continue;
			}
			File apk = getApkFile(item);
			if (apk != null && !apk.exists()) {
				startDownload(item, false, false, new DownloadProgressListener());
			}
		}
	}

	/** The app list the settings carry; checkAppUpdates(null) works on it. */
	public static void setAppItems(ArrayList<AppItem> items) {
		synchronized (appItems) {
			appItems.clear();
			if (items != null) {
				appItems.addAll(items);
			}
		}
	}

	/** Installed apps whose version differs from the listed one get their new apk pre-loaded. */
	public static void checkAppUpdates(ArrayList<AppItem> items) {
		ArrayList<AppItem> list = new ArrayList<AppItem>();
		if (items != null) {
			list.addAll(items);
		} else {
			synchronized (appItems) {
				list.addAll(appItems);
			}
		}
		Context context = Utility.getContext();
		ArrayList<AppItem> updates = new ArrayList<AppItem>();
		for (AppItem item : list) {
			if (item == null || context == null || Utility.stringIsEmpty(item.version) || !item.isPreDownload()) {
				continue;
			}
			PackageInfo info = Utility.getPackageInfo(context, item.packageName);
			if (info != null && !item.version.equals(info.versionName)) {
				updates.add(item);
			}
		}
		for (AppItem item : updates) {
			File apk = getApkFile(item);
			if (apk != null && !apk.exists()) {
				startDownload(item, false, false, new DownloadProgressListener());
			}
		}
	}

	/** Drops partial downloads a previous run left behind. */
	public static void prepare() {
		String folder = AppHelper.getDownloadPath();
		if (Utility.stringIsEmpty(folder)) {
			return;
		}
		File[] files = new File(folder).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile() && file.getName().endsWith(".apk.tmp")) {
				String name = file.getName();
				String packageName = name.lastIndexOf('_') > 0 ? name.substring(0, name.lastIndexOf('_')) : name;
				synchronized (downloadTasks) {
					if (downloadTasks.containsKey(packageName)) {
						continue;
					}
				}
				Utility.deleteFile(file);
			}
		}
	}

	public static void refreshDownloadList() {
		ObserverManager.getInstance().notify("notify_download_changed", null, null);
	}

	/** Keeps the apk just loaded for a package and deletes its other versions in the same folder. */
	public static void saveApkPath(String packageName, String apkPath) {
		if (Utility.stringIsEmpty(packageName) || Utility.stringIsEmpty(apkPath)) {
			return;
		}
		File apk = new File(apkPath);
		File[] files = apk.getParentFile() == null ? null : apk.getParentFile().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && !file.equals(apk) && name.startsWith(packageName + "_") && name.endsWith(".apk")) {
				Utility.deleteFile(file);
			}
		}
	}
}
