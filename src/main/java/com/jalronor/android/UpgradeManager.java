/*
 * Decides when to offer an app upgrade and drives the prompt, download and install flow.
 * checkUpgradeResponse filters a server JSON reply by settings, timing and version numbers, then
 * posts showUpgradeDialog to the UI thread with either a forced or an optional prompt. The
 * prompt's first button installs a matching package already on disk, or starts a download whose
 * progress, cancel and background handling are done by DownloadCallback,
 * CancelDownloadClickListener and BackgroundDownloadClickListener. Those classes share the static
 * downloadDialog field with this class as the marker of whether a download dialog is on screen.
 * isUpgradeAvailable answers the same version question from a cached reply without showing
 * anything.
 */
package com.jalronor.android;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.player.PlayerManager;
import com.jalronor.android.view.widget.DialogBuilder;

import java.io.File;

import org.json.JSONObject;

public final class UpgradeManager {

    /**
     * The current upgrade prompt; it is replaced on each showUpgradeDialog call and cleared by the
     * prompt's button handlers.
     */
    private static DialogBuilder upgradeDialog = null;

    /**
     * Package-visible so that the download listeners can dismiss and clear it; null means no
     * download dialog is showing and progress is not drawn.
     */
    static DialogBuilder downloadDialog = null;

    /**
     * version is the offered version code and goes into the package file name; forced leaves out
     * the two buttons that write config_upgrade_next and config_ignoreversion.
     */
    public static void showUpgradeDialog(final int version, String message, final String url, final boolean forced) {
        Context currentContext = Utility.getCurrentContext();
        if (currentContext == null) {
            currentContext = Utility.getContext();
        }
        if (currentContext != null) {
            AnalyticsHelper.onEvent(currentContext, "Upgrade_Dialog", String.valueOf(Utility.getVersionCode()));
            // Dialogs left over from an earlier prompt or download are closed first, so at most
            // one of each is open.
            if (downloadDialog != null) {
                downloadDialog.dismiss();
                downloadDialog = null;
            }
            if (upgradeDialog != null) {
                upgradeDialog.dismiss();
                upgradeDialog = null;
            }
            upgradeDialog = new DialogBuilder(currentContext, R.layout.dialog_upgrade_layout).setTitle(currentContext.getString(R.string.dialog_upgrade_title, new Object[]{currentContext.getString(R.string.app_name)})).setContent(message).setButton(R.id.DialogButton1, R.string.dialog_upgrade_button1, new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Install a previously downloaded package of this version if it is still there
                    String config = AppSettings.getConfig("config_upgrade_apkpath");
                    if (!Utility.stringIsEmpty(config)) {
                        File file = new File(config);
                        // The stored path must end with _<version>.apk or .<version>.apk, e.g.
                        // pkg_120.apk for version 120; a file for any other version is ignored and
                        // a fresh download starts.
                        if (file.exists() && (file.getName().endsWith("_" + String.valueOf(version) + ".apk") || file.getName().endsWith("." + String.valueOf(version) + ".apk"))) {
                            AnalyticsHelper.onEvent(Utility.getContext(), "Upgrade_Install", String.valueOf(Utility.getVersionCode()));
                            Utility.installApk(file, Utility.getContext());
                            return;
                        }
                    }
                    Context currentContext = Utility.getCurrentContext();
                    if (currentContext == null) {
                        currentContext = Utility.getContext();
                    }
                    if (currentContext != null) {
                        AnalyticsHelper.onEvent(currentContext, "Upgrade_Download", String.valueOf(Utility.getVersionCode()));
                        String downloadPath = AppHelper.getDownloadPath();
                        boolean stringIsEmpty = Utility.stringIsEmpty(downloadPath);
                        // When no download path is configured, the app's internal files directory
                        // is used instead.
                        if (stringIsEmpty) {
                            downloadPath = currentContext.getFilesDir().getAbsolutePath();
                        }
                        // The download goes to a .apk.tmp name, e.g. pkg_120.apk.tmp, which
                        // DownloadCallback renames once the file is large enough.
                        String fileName = AppSettings.getPackageName() + "_" + String.valueOf(version) + ".apk.tmp";
                        String combinePath = Utility.combinePath(downloadPath, fileName);
                        UpgradeManager.downloadDialog = new DialogBuilder(currentContext, R.layout.dialog_download_layout);
                        TextView textView = (TextView) UpgradeManager.downloadDialog.findViewById(R.id.DialogContentText);
                        ProgressBar progressBar = (ProgressBar) UpgradeManager.downloadDialog.findViewById(R.id.DialogProgressBar);
                        boolean internal = stringIsEmpty;
                        // For an internal target only the bare file name goes to downloadFile,
                        // while DownloadCallback still gets the full path under the files
                        // directory, which it checks, renames and deletes.
                        Thread downloadFile = HttpRequest.downloadFile(url, internal ? fileName : combinePath, internal, new DownloadCallback(progressBar, textView, combinePath, System.currentTimeMillis()), 2, true);
                        CancelDownloadClickListener cancelDownloadClickListener = new CancelDownloadClickListener(downloadFile);
                        // Cancel uses setButtonNoDismiss so the download dialog stays up while
                        // confirmation is asked, and the same listener is passed to createDialog;
                        // the background button closes the dialog while the thread keeps
                        // downloading.
                        Utility.showDialog(UpgradeManager.downloadDialog.setButtonNoDismiss(R.id.DialogButton2, R.string.cancel, cancelDownloadClickListener).setButton(R.id.DialogButton1, R.string.downloadinbackground, (OnClickListener) new BackgroundDownloadClickListener()).createDialog(cancelDownloadClickListener, false));
                    }
                }
            });
            if (forced) {
                // In the forced case, the listener given to createDialog clears upgradeDialog and
                // opens a second dialog whose first button repeats the install-or-download steps
                // above.
                Utility.showDialog(upgradeDialog.createDialog(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        UpgradeManager.upgradeDialog = null;
                        Context currentContext = Utility.getCurrentContext();
                        if (currentContext == null) {
                            currentContext = Utility.getContext();
                        }
                        if (currentContext != null) {
                            Utility.showDialog(new DialogBuilder(currentContext, R.layout.dialog).setTitle(R.string.dialog_upgrade_forced_title).setContent(R.string.dialog_upgrade_forced_msg).setButton(R.id.DialogButton1, R.string.dialog_upgrade_button1, new OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // Same check as in the first prompt: a stored package is
                                    // reused only if its name matches this version.
                                    String config = AppSettings.getConfig("config_upgrade_apkpath");
                                    if (!Utility.stringIsEmpty(config)) {
                                        File file = new File(config);
                                        if (file.exists() && (file.getName().endsWith("_" + String.valueOf(version) + ".apk") || file.getName().endsWith("." + String.valueOf(version) + ".apk"))) {
                                            AnalyticsHelper.onEvent(Utility.getContext(), "Upgrade_Install", String.valueOf(Utility.getVersionCode()));
                                            Utility.installApk(file, Utility.getContext());
                                            return;
                                        }
                                    }
                                    Context currentContext = Utility.getCurrentContext();
                                    if (currentContext == null) {
                                        currentContext = Utility.getContext();
                                    }
                                    if (currentContext != null) {
                                        AnalyticsHelper.onEvent(currentContext, "Upgrade_Download", String.valueOf(Utility.getVersionCode()));
                                        String downloadPath = AppHelper.getDownloadPath();
                                        boolean stringIsEmpty = Utility.stringIsEmpty(downloadPath);
                                        if (stringIsEmpty) {
                                            downloadPath = currentContext.getFilesDir().getAbsolutePath();
                                        }
                                        String fileName = AppSettings.getPackageName() + "_" + String.valueOf(version) + ".apk.tmp";
                                        String combinePath = Utility.combinePath(downloadPath, fileName);
                                        UpgradeManager.downloadDialog = new DialogBuilder(currentContext, R.layout.dialog_download_layout);
                                        TextView textView = (TextView) UpgradeManager.downloadDialog.findViewById(R.id.DialogContentText);
                                        ProgressBar progressBar = (ProgressBar) UpgradeManager.downloadDialog.findViewById(R.id.DialogProgressBar);
                                        boolean internal = stringIsEmpty;
                                        // Same download setup as in the optional prompt, with a
                                        // fresh temporary path, callback and cancel listener.
                                        Thread downloadFile = HttpRequest.downloadFile(url, internal ? fileName : combinePath, internal, new DownloadCallback(progressBar, textView, combinePath, System.currentTimeMillis()), 2, true);
                                        CancelDownloadClickListener cancelDownloadClickListener = new CancelDownloadClickListener(downloadFile);
                                        Utility.showDialog(UpgradeManager.downloadDialog.setButtonNoDismiss(R.id.DialogButton2, R.string.cancel, cancelDownloadClickListener).setButton(R.id.DialogButton1, R.string.downloadinbackground, (OnClickListener) new BackgroundDownloadClickListener()).createDialog(cancelDownloadClickListener, false));
                                    }
                                }
                            }).setButton(R.id.DialogButton2, R.string.dialog_upgrade_button4, (OnClickListener) null).createDialog((OnClickListener) null));
                        }
                    }
                }));
            } else {
                Utility.showDialog(upgradeDialog.setButton(R.id.DialogButton2, R.string.dialog_upgrade_button2, new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        UpgradeManager.upgradeDialog = null;
                        AppSettings.setConfig("config_upgrade_next", String.valueOf(true));
                    }
                }).setButton(R.id.DialogButton3, R.string.dialog_upgrade_button3, new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        UpgradeManager.upgradeDialog = null;
                        // Remembering the version makes automatic checks skip exactly this
                        // version; a manual check, or a newer version, still prompts.
                        AppSettings.setConfig("config_ignoreversion", String.valueOf(version));
                    }
                }).createDialog(new OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The createDialog listener writes the same flag as the second button.
                        UpgradeManager.upgradeDialog = null;
                        AppSettings.setConfig("config_upgrade_next", String.valueOf(true));
                    }
                }));
            }
            // Recorded for every prompt shown, forced or not; checkUpgradeResponse measures its
            // interval from this time.
            AppSettings.setUpgradeLastTime(System.currentTimeMillis());
        }
    }

    /**
     * Returns true only when a prompt has been posted to the UI thread; manual requests skip the
     * player, timing and dialog-flag checks and may offer maxVersion.
     */
    public static boolean checkUpgradeResponse(JSONObject json, boolean manual) {
        if (!AppSettings.isUpgradeEnabled2()) {
            return false;
        }
        if (!manual) {
            // Automatic checks never prompt while a player instance exists.
            if (PlayerManager.getInstance() != null) {
                return false;
            }
            // Minimum number of seconds between automatic prompts; the default is 86400, which is
            // one day.
            int configInt = AppSettings.getConfigInt("upgrade_interval_time", 86400);
            if (Utility.getCurrentContext() != null) {
                // Elapsed milliseconds are divided by 1000 before the comparison, so a prompt
                // shown 3600 s ago with the default of 86400 returns false.
                if (((System.currentTimeMillis() - AppSettings.getUpgradeLastTime()) / 1000) < ((long) configInt)) {
                    return false;
                }
            } else if (!AppSettings.isUpgradeWithoutLaunch()) {
                return false;
            } else {
                // With no current context, a prompt also needs upgrade-without-launch enabled and
                // the interval passed since both the last prompt and the last quit time.
                long upgradeLastTime = AppSettings.getUpgradeLastTime();
                long parseLong = Utility.parseLong(AppSettings.getConfig("config_lastquittime"));
                if (((System.currentTimeMillis() - upgradeLastTime) / 1000) < ((long) configInt) || ((System.currentTimeMillis() - parseLong) / 1000) < ((long) configInt)) {
                    return false;
                }
            }
            // The reply can turn off automatic prompts with a false dialog field; when the field
            // is absent it counts as true.
            if (!Utility.parseBoolean(JsonUtil.getObject(json, "dialog"), true)) {
                return false;
            }
        }
        try {
            if (json != null && json.has("version") && json.has("msg") && json.has("url")) {
                int maxVersion = JsonUtil.getJsonInt(json, "maxVersion", 0);
                int targetVersion = JsonUtil.getJsonInt(json, "version", 0);
                // Only a manual check offers the higher maxVersion
                if (manual && maxVersion >= targetVersion) {
                    // With version 120 and maxVersion 125, a manual check targets 125 and an
                    // automatic one 120; a missing maxVersion reads as 0 and changes nothing.
                    targetVersion = maxVersion;
                }
                String message = json.getString("msg");
                String url = json.getString("url");
                // A missing minVersion reads as 0, which never triggers the forced branch below.
                int minVersion = json.has("minVersion") ? Utility.parseInt(json.get("minVersion")) : 0;
                if (!Utility.stringIsEmpty(url)) {
                    // Channel, version code, version name and build-type ordinal are appended to
                    // the download URL as query parameters.
                    url = url + String.format("?channel=%s&v=%d&vn=%s&bt=%d", new Object[]{AppSettings.getMarketChannel(), Integer.valueOf(Utility.getVersionCode()), Utility.getVersionName(), Integer.valueOf(AppSettings.getBuildType().ordinal())});
                }
                final String finalUrl = url;
                int versionCode = Utility.getVersionCode();
                // A current version below minVersion forces the prompt even when the url is empty
                // or the version was ignored, and returns true even if posting fails.
                if (minVersion > versionCode) {
                    final int forcedVersion = targetVersion;
                    final String forcedMessage = message;
                    try {
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public final void run() {
                                UpgradeManager.showUpgradeDialog(forcedVersion, forcedMessage, finalUrl, true);
                            }
                        });
                    } catch (Exception e) {
                    }
                    return true;
                } else if (targetVersion <= versionCode || Utility.stringIsEmpty(finalUrl) || (!manual && AppSettings.getConfigInt("config_ignoreversion", 0) == targetVersion)) {
                    return false;
                } else {
                    final int newVersion = targetVersion;
                    final String newMessage = message;
                    try {
                        Utility.runInUIThread(new Runnable() {
                            @Override
                            public final void run() {
                                UpgradeManager.showUpgradeDialog(newVersion, newMessage, finalUrl, false);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any JSON or parsing error is reported as no prompt.
            return false;
        }
    }

    public static boolean isUpgradeAvailable() {
        // Reads the cached reply stored under config_upgrade_json; nothing is fetched.
        Object parsed = Utility.parseJSONObject(AppSettings.getConfig("config_upgrade_json"));
        if (parsed == null || !(parsed instanceof JSONObject)) {
            return false;
        }
        try {
            JSONObject json = (JSONObject) parsed;
            if (json != null && json.has("version") && json.has("msg") && json.has("url")) {
                int maxVersion = JsonUtil.getJsonInt(json, "maxVersion", 0);
                int version = JsonUtil.getJsonInt(json, "version", 0);
                // Unlike the automatic check, maxVersion always counts here, so version 120 and
                // maxVersion 125 against an installed 122 give true.
                if (maxVersion >= version) {
                    version = maxVersion;
                }
                if (version > Utility.getVersionCode()) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
