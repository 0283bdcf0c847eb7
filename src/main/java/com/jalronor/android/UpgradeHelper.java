/*
 * Decides whether to offer an app upgrade described by JSON and drives the upgrade and download
 * dialogs. handleUpgradeJson applies rate limits and version checks, may hand the decision to a
 * data plugin, and posts showUpgradeDialog to the UI thread when an upgrade should be offered.
 * showUpgradeDialog either installs an APK already saved for that version or starts a download
 * reported through UpgradeDownloadCallback. The two static dialog fields are shared with that
 * callback and the cancel and dismiss listeners, so only one upgrade dialog and one download
 * dialog are tracked at a time. hasNewVersionInConfig answers the version question from stored
 * JSON without showing anything.
 */
package com.jalronor.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsaria.update.a_2;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.player.PlayerManager;
import com.jalronor.android.view.widget.DialogBuilder;
import com.shafa.update.e;
import com.shafa.update.f;
import com.shafa.update.j;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public final class UpgradeHelper {

	/**
	 * Holds only the most recently shown upgrade dialog; showUpgradeDialog dismisses the previous
	 * one first, and every button handler sets it back to null.
	 */
	private static DialogBuilder upgradeDialog = null;
	/**
	 * Package-private so the download callback and the cancel and dismiss listeners can close it.
	 * Null means no download dialog is visible, and progress updates are skipped.
	 */
	static DialogBuilder downloadDialog = null;

	/**
	 * version is the offered version code and must match a saved APK's name suffix for that APK to
	 * be reused. With forceUpgrade the later and ignore buttons are not added, and the listener
	 * given to createDialog opens a second dialog instead.
	 */
	public static void showUpgradeDialog(final int version, final String message, final String apkUrl, final boolean forceUpgrade) {
		Context context = Utility.getCurrentContext();
		if (context == null)
			context = Utility.getContext();
		if (context == null)
			return;
		AnalyticsHelper.onEvent(context, "Upgrade_Dialog", String.valueOf(Utility.getVersionCode()));

		// Closes any open download dialog; the download thread itself is not interrupted here.
		if (downloadDialog != null) {
			downloadDialog.dismiss();
			downloadDialog = null;
		}

		if (upgradeDialog != null) {
			upgradeDialog.dismiss();
			upgradeDialog = null;
		}
		upgradeDialog = new DialogBuilder(context, R.layout.dialog_upgrade_layout).setTitle(context.getString(R.string.dialog_upgrade_title, context.getString(R.string.app_name))).setContent(message).setButton(R.id.DialogButton1, R.string.dialog_upgrade_button1, new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A saved APK is reused only if it still exists and its name ends in
				// "_<version>.apk" or ".<version>.apk". For version 120, "pkg_120.apk" matches,
				// while "pkg_119.apk" falls through to a fresh download.
				String apkPath = AppSettings.getConfig("config_upgrade_apkpath");
				if (!Utility.stringIsEmpty(apkPath)) {
					File apk = new File(apkPath);
					if (apk.exists()) {
						String fileName = apk.getName();
						if (fileName.endsWith("_" + String.valueOf(version) + ".apk") || fileName.endsWith("." + String.valueOf(version) + ".apk")) {
							AnalyticsHelper.onEvent(Utility.getContext(), "Upgrade_Install", String.valueOf(Utility.getVersionCode()));
							Utility.installApk(apk, Utility.getContext());
							return;
						}
					}
				}

				Context context = Utility.getCurrentContext();
				if (context == null)
					context = Utility.getContext();
				if (context == null)
					return;

				AnalyticsHelper.onEvent(context, "Upgrade_Download", String.valueOf(Utility.getVersionCode()));

				// An empty download path means internal storage. downloadFile then gets just the
				// file name with internal=true, while the callback is given the full path under
				// getFilesDir() to check and rename.
				String tempDir = AppHelper.getDownloadPath();
				boolean internal = Utility.stringIsEmpty(tempDir);
				if (internal)
					tempDir = context.getFilesDir().getAbsolutePath();
				// The ".apk.tmp" ending lets the callback strip four characters and get the ".apk"
				// name that the reuse check above matches.
				final String fileName = AppSettings.getPackageName() + "_" + String.valueOf(version) + ".apk.tmp";
				final String targetApkPath = Utility.combinePath(tempDir, fileName);

				// Assigned before the download starts, so progress callbacks arriving early find a
				// non-null dialog.
				downloadDialog = new DialogBuilder(context, R.layout.dialog_download_layout);
				final TextView contentText = (TextView) downloadDialog.findViewById(R.id.DialogContentText);
				final ProgressBar progressBar = (ProgressBar) downloadDialog.findViewById(R.id.DialogProgressBar);
				long startTime = System.currentTimeMillis();
				Thread downloadThread = HttpRequest.downloadFile(apkUrl, internal ? fileName : targetApkPath, internal, new UpgradeDownloadCallback(progressBar, contentText, targetApkPath, startTime), 2, true);
				CancelDownloadListener cancelDownloadListener = new CancelDownloadListener(downloadThread);
				// The cancel button and the createDialog listener both lead to the confirmation
				// dialog; "download in background" only hides this one.
				Utility.showDialog(downloadDialog.setButton(R.id.DialogButton2, R.string.cancel, cancelDownloadListener).setButton(R.id.DialogButton1, R.string.downloadinbackground, new DismissDialogListener()).createDialog(cancelDownloadListener, false));
			}
		});

		// In forced mode the createDialog listener clears upgradeDialog and shows a second dialog.
		// Its first button repeats the install-or-download steps, and its second button only
		// closes it.
		if (forceUpgrade) {
			Utility.showDialog(upgradeDialog.createDialog(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					upgradeDialog = null;
					Context context = Utility.getCurrentContext();
					if (context == null)
						context = Utility.getContext();
					if (context == null)
						return;
					Utility.showDialog(new DialogBuilder(context, R.layout.dialog).setTitle(R.string.dialog_upgrade_forced_title).setContent(R.string.dialog_upgrade_forced_msg).setButton(R.id.DialogButton1, R.string.dialog_upgrade_button1, new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// Same reuse check and download start as the non-forced first button,
							// so a change to one must be mirrored in the other.
							String apkPath = AppSettings.getConfig("config_upgrade_apkpath");
							if (!Utility.stringIsEmpty(apkPath)) {
								File apk = new File(apkPath);
								if (apk.exists()) {
									String fileName = apk.getName();
									if (fileName.endsWith("_" + String.valueOf(version) + ".apk") || fileName.endsWith("." + String.valueOf(version) + ".apk")) {
										AnalyticsHelper.onEvent(Utility.getContext(), "Upgrade_Install", String.valueOf(Utility.getVersionCode()));
										Utility.installApk(apk, Utility.getContext());
										return;
									}
								}
							}

							Context context = Utility.getCurrentContext();
							if (context == null) {
								context = Utility.getContext();
							}
							if (context == null)
								return;

							AnalyticsHelper.onEvent(context, "Upgrade_Download", String.valueOf(Utility.getVersionCode()));

							String tempDir = AppHelper.getDownloadPath();
							boolean internal = Utility.stringIsEmpty(tempDir);
							if (internal)
								tempDir = context.getFilesDir().getAbsolutePath();
							final String fileName = AppSettings.getPackageName() + "_" + String.valueOf(version) + ".apk.tmp";
							final String targetApkPath = Utility.combinePath(tempDir, fileName);

							downloadDialog = new DialogBuilder(context, R.layout.dialog_download_layout);
							final TextView contentText = (TextView) downloadDialog.findViewById(R.id.DialogContentText);
							final ProgressBar progressBar = (ProgressBar) downloadDialog.findViewById(R.id.DialogProgressBar);
							long startTime = System.currentTimeMillis();
							Thread downloadThread = HttpRequest.downloadFile(apkUrl, internal ? fileName : targetApkPath, internal, new UpgradeDownloadCallback(progressBar, contentText, targetApkPath, startTime), 2, true);
							CancelDownloadListener cancelDownloadListener = new CancelDownloadListener(downloadThread);
							Utility.showDialog(downloadDialog.setButton(R.id.DialogButton2, R.string.cancel, cancelDownloadListener).setButton(R.id.DialogButton1, R.string.downloadinbackground, new DismissDialogListener()).createDialog(cancelDownloadListener, false));
						}
					}).setButton(R.id.DialogButton2, R.string.dialog_upgrade_button4, null).createDialog((View.OnClickListener) null));
				}
			}));
		} else {
			// "Later" (button 2) and the createDialog listener both set config_upgrade_next.
			// "Ignore" (button 3) stores this version in config_ignoreversion, which
			// handleUpgradeJson compares against on automatic checks.
			Utility.showDialog(upgradeDialog.setButton(R.id.DialogButton2, R.string.dialog_upgrade_button2, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					upgradeDialog = null;
					AppSettings.setConfig("config_upgrade_next", String.valueOf(true));
				}
			}).setButton(R.id.DialogButton3, R.string.dialog_upgrade_button3, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					upgradeDialog = null;
					AppSettings.setConfig("config_ignoreversion", String.valueOf(version));
				}
			}).createDialog(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					upgradeDialog = null;
					AppSettings.setConfig("config_upgrade_next", String.valueOf(true));
				}
			}));
		}
		// Recorded whenever a context was found, so the interval checks in handleUpgradeJson count
		// from this showing.
		AppSettings.setUpgradeLastTime(System.currentTimeMillis());
	}

	/**
	 * Returns true when a dialog was posted or a plugin result with type 0 was handled.
	 * forceUpdate, a user-initiated check reported to the plugin as fromUser, skips the player,
	 * interval and "dialog" checks, prefers maxVersion when it is at least version, and disregards
	 * config_ignoreversion.
	 */
	public static boolean handleUpgradeJson(JSONObject upgradeObject, boolean forceUpdate) {
		if (!AppSettings.isUpgradeEnabled())
			return false;

		if (!forceUpdate) {
			// Nothing is offered while a player instance exists.
			if (PlayerManager.getInstance() != null) {
				return false;
			}

			// The interval is in seconds and defaults to 86,400. Example: a dialog last shown 20
			// hours ago gives 72,000 < 86,400, so the method returns false.
			int upgradeIntervalTime = AppSettings.getConfigInt("upgrade_interval_time", 24 * 60 * 60);
			// With a foreground context only the time since the last dialog counts. Without one,
			// upgrades must be enabled without launch, and both the last dialog and the last
			// recorded quit must be at least one interval ago.
			if (Utility.getCurrentContext() != null) {
				long lastShowTime = AppSettings.getUpgradeLastTime();
				long diff = System.currentTimeMillis() - lastShowTime;
				if (diff / 1000 < upgradeIntervalTime) {
					return false;
				}
			} else {
				if (!AppSettings.isUpgradeWithoutLaunch())
					return false;

				long lastShowTime = AppSettings.getUpgradeLastTime();
				String configQuitTime = AppSettings.getConfig("config_lastquittime");
				long lastQuitTime = Utility.parseLong(configQuitTime);
				long diff = System.currentTimeMillis() - lastShowTime;
				if (diff / 1000 < upgradeIntervalTime)
					return false;
				diff = System.currentTimeMillis() - lastQuitTime;
				if (diff / 1000 < upgradeIntervalTime)
					return false;
			}
			Object dialogJson = JsonUtil.getObject(upgradeObject, "dialog");
			// A "dialog" value that parses as false ends the automatic check here.
			boolean showUpgradeDialog = Utility.parseBoolean(dialogJson, true);
			if (!showUpgradeDialog)
				return false;
		}
		if (upgradeObject != null) {
			boolean result = false;
			try {
				// version, msg and url are all required; if any is missing, nothing is offered.
				if (!upgradeObject.has("version") || !upgradeObject.has("msg") || !upgradeObject.has("url")) {
					return false;
				}

				int maxVersion = JsonUtil.getJsonInt(upgradeObject, "maxVersion", 0);
				int defVersion = JsonUtil.getJsonInt(upgradeObject, "version", 0);
				// Example: with version 120 and maxVersion 125, a user-initiated check offers 125
				// while an automatic one offers 120.
				if (forceUpdate && (maxVersion >= defVersion))
					defVersion = maxVersion;

				final String message = upgradeObject.getString("msg");
				final String apkUrl;
				String tempUrl = upgradeObject.getString("url");
				final int version = defVersion;

				int forceVersion = 0;
				// minVersion is the forced threshold: when it exceeds the installed version code,
				// the forced dialog is shown, unless a plugin result ends the method first.
				if (upgradeObject.has("minVersion"))
					forceVersion = Utility.parseInt(upgradeObject.get("minVersion"));

				// Channel, installed version code and name, and build type ordinal are appended as
				// a query, e.g. "...?channel=x&v=110&vn=1.1&bt=0".
				if (!Utility.stringIsEmpty(tempUrl)) {
					apkUrl = tempUrl + String.format("?channel=%s&v=%d&vn=%s&bt=%d", AppSettings.getMarketChannel(), Utility.getVersionCode(), Utility.getVersionName(), AppSettings.getBuildType().ordinal());
				} else {
					apkUrl = tempUrl;
				}
				int versionCode = Utility.getVersionCode();
				JSONObject pluginResult = null;

				// When a data plugin exists, it receives the raw JSON and whether the check is
				// user-initiated. Any exception, including a non-JSONObject result failing the
				// cast, is swallowed, and the built-in checks then run.
				IDataPlugin plugin = PluginFactory.single().getDataPlugin();
				if (plugin != null) {
					HashMap<String, Object> paramMap = new HashMap<String, Object>();
					paramMap.put("type", "apkUpgrade");
					if (forceUpdate)
						paramMap.put("fromUser", "true");
					else
						paramMap.put("fromUser", "false");
					paramMap.put("upgradeJSON", upgradeObject);
					try {
						pluginResult = (JSONObject) plugin.callMethodWithMap("upgradehandler", paramMap);
					} catch (Exception ex) {
					}
				}
				// A missing "channel" keeps the default and type defaults to 2, but "type" and
				// "url" must be readable. If they are not, pluginResult is discarded, so after the
				// channel branch the built-in checks below still run.
				if (pluginResult != null) {
					String channel = "JalroNor";
					int autoupgrade = 2;
					String pluginUrl;
					try {
						if (pluginResult.has("channel")) {
							channel = pluginResult.getString("channel");
						}
						autoupgrade = pluginResult.getInt("type");
						pluginUrl = pluginResult.getString("url");
					} catch (Exception ex) {
						pluginResult = null;
						pluginUrl = apkUrl;
					}
					// For the two named market channels the return depends only on type: true when
					// it is 0, whatever the market's own update check reports later.
					if ("Shafa".equals(channel)) {

						e.a();
						// A null current context throws here; the outer catch then returns false.
						e.a(Utility.getCurrentContext().getApplicationContext());
						f updateListener = new f() {
							@Override
							public void a(e.a_2 shafaUpdateResult, j shafaUpdateInfo) {
								Utility.LogD("UpgradeHelper", "onUpdateResult -->> " + shafaUpdateResult + "    " + shafaUpdateInfo);
								switch (shafaUpdateResult) {
								case NEW_UPDATE:
									// Update new version
									e.a(Utility.getCurrentContext().getApplicationContext(), shafaUpdateInfo);
									return;
								case NO_SUCH_SHAFAMARKET:
									// Download shafaMarket
									e.b(Utility.getCurrentContext().getApplicationContext(), shafaUpdateInfo);
									return;
								default:
									return;
								}
							}
						};
						e.a(updateListener);
						result = autoupgrade == 0;

					} else if ("Znds".equals(channel)) {
						// ZNDS market upgrade; the app key depends on the installed package
						String dalsariaAppKey = "com.jalronor.android.v2".equals(BaseSetting.getPackageName()) ? "YOUR_DALSARIA_APP_KEY_V2" : "YOUR_DALSARIA_APP_KEY";
						// The current context must be an Activity; otherwise the cast throws and
						// the outer catch returns false.
						a_2 dbUpdater = new a_2((Activity) Utility.getCurrentContext(), dalsariaAppKey);
						dbUpdater.a(BaseSetting.getMarketChannel());
						dbUpdater.a(new a_2.b() {

							@Override
							public void a(boolean b) {
								if (b)
									Utility.LogD("UpgradeHelper", "UpgradeHelper::hanleUpgradeJson ZNDS Have Update Now!");
								else
									Utility.LogD("UpgradeHelper", "UpgradeHelper::hanleUpgradeJson ZNDS Don't Have Update Now!");
							}
						});
						a_2.a(Boolean.valueOf(true));
						dbUpdater.a(autoupgrade == 1);
						result = autoupgrade == 0;

					} else {
						// For other channels, type 1 posts the forced dialog and type 2 the
						// optional one, each only when the plugin's url is non-empty; any other
						// type offers nothing.
						if (autoupgrade == 1 && !Utility.stringIsEmpty(pluginUrl)) {
							result = true;
							Utility.runInUIThread(new Runnable() {

								@Override
								public void run() {
									UpgradeHelper.showUpgradeDialog(version, message, apkUrl, true);
								}
							});
						} else if (autoupgrade == 2 && !Utility.stringIsEmpty(pluginUrl)) {
							result = true;
							Utility.runInUIThread(new Runnable() {

								@Override
								public void run() {
									UpgradeHelper.showUpgradeDialog(version, message, apkUrl, false);
								}
							});
						}
					}
					// A readable plugin result ends the method here even when nothing was shown,
					// so minVersion and version are never checked.
					if (pluginResult != null)
						return result;
				}
				// Example: minVersion 105 with installed version 100 posts the forced dialog,
				// whatever config_ignoreversion holds.
				if (forceVersion > versionCode) {
					result = true;
					Utility.runInUIThread(new Runnable() {

						@Override
						public void run() {
							UpgradeHelper.showUpgradeDialog(version, message, apkUrl, true);
						}
					});

					return result;
				}

				if ((version > versionCode) && !Utility.stringIsEmpty(apkUrl)) {
					// An ignored version is skipped only on automatic checks; forceUpdate compares
					// against 0 instead. With config_ignoreversion 120 and version 120, an
					// automatic check shows nothing.
					if ((forceUpdate ? 0 : AppSettings.getConfigInt("config_ignoreversion", 0)) != version) {
						result = true;
						Utility.runInUIThread(new Runnable() {

							@Override
							public void run() {
								UpgradeHelper.showUpgradeDialog(version, message, apkUrl, false);
							}
						});
					}
				}
				// true means a dialog was posted to the UI thread, not that it appeared; a JSON
				// exception returns whatever result had been reached.
				return result;
			} catch (Exception ex) {
				return result;
			}
		}
		return false;
	}

	/**
	 * Reports whether the larger of version and maxVersion in the stored upgrade JSON exceeds the
	 * installed version code. For example, version 120, maxVersion 0 and installed 110 give true.
	 * Missing keys, unparsable JSON or any exception give false.
	 */
	public static boolean hasNewVersionInConfig() {
		String configJson = AppSettings.getConfig("config_upgrade_json");
		Object obj = Utility.parseJSONObject(configJson);
		if (obj != null && obj instanceof JSONObject) {
			try {
				JSONObject upgradeObject = (JSONObject) obj;
				if (upgradeObject != null) {
					if (!upgradeObject.has("version") || !upgradeObject.has("msg") || !upgradeObject.has("url")) {
						return false;
					}
					int maxVersion = JsonUtil.getJsonInt(upgradeObject, "maxVersion", 0);

					int defVersion = JsonUtil.getJsonInt(upgradeObject, "version", 0);

					if (maxVersion >= defVersion)
						return maxVersion > Utility.getVersionCode();
					else
						return defVersion > Utility.getVersionCode();
				}
			} catch (Exception e) {
			}
		}

		return false;
	}
}
