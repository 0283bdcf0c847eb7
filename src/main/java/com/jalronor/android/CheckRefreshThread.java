/*
 * Runs a background loop that keeps app data fresh and hosts the remote-control server. run()
 * prepares the app and starts ServerManager with serverListener, then passes about once a minute.
 * While not paused, each pass refreshes settings, live channels, index data, plugins, reports and
 * the startup ad, each gated by its own last-run timestamp and interval in seconds. Every pass
 * then updates network, clock and date state, app updates and CommonService. running is rechecked
 * between steps and ends the loop as soon as it is false.
 */
package com.jalronor.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.net.remote.RemoteClient;
import com.belnovio.android.net.remote.RemoteContent;
import com.belnovio.android.net.remote.RemoteMessage;
import com.belnovio.android.net.remote.ServerListener;
import com.belnovio.android.net.remote.ServerManager;
import com.belnovio.android.net.util.SntpClient;
import com.belnovio.android.plugin.IPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.LauncherActivity;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.DomainManager;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.partner.PartnerAppManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class CheckRefreshThread extends Thread {
    /**
     * Points at the most recently constructed thread and is reset to null when its run() loop
     * exits.
     */
    public static CheckRefreshThread instance;
    /**
     * domainList and domainIndex are the domains snapshotted for the current index download and
     * the one being tried. onFailed walks forward through them.
     */
    private ArrayList<String> domainList;
    private int domainIndex;
    /**
     * False when the local clock was more than an hour off network time at start. The loop later
     * resets the analytics session once the gap falls below an hour.
     */
    private boolean clockSynced = true;
    /**
     * True until the first pass ends, so the clock recheck never runs on the pass that measured
     * the gap.
     */
    private boolean firstLoop = true;
    private boolean running = true;
    /**
     * Acts only on KeyEvent contents, and only on a TV while a context exists. It always returns
     * null.
     */
    private ServerListener serverListener = new ServerListener() {
        @Override
        public final void onClientConnected(RemoteClient client) {
            Utility.LogD("my", String.format("onClientConnected %s %s", client.host, client.model));
        }

        @Override
        public final void onClientDisconnected(RemoteClient client) {
            Utility.LogD("my", String.format("onClientDisconnected %s %s", client.host, client.model));
        }

        @Override
        public final RemoteMessage handleMessage(RemoteMessage message) {
            if (message != null) {
                try {
                    Utility.LogD("my", String.format("handleMessage %s", message.toString()));
                    RemoteContent content = message.getContent();
                    if (content != null && content.getContentType() == RemoteContent.RemoteContentType.KeyEvent
                            && Utility.getContext() != null && Utility.isTV()) {
                        int keyCode = Utility.parseInt(content.get("code"));
                        // An action of -1, when the field is missing or unparseable, selects a
                        // synthesized down-up press below.
                        int action = Utility.parseInt(content.get("action"), -1);
                        // HOME is handled in-app instead of being injected. Only its ACTION_UP
                        // calls backToHome, so a down-up pair runs it once.
                        if (keyCode == KeyEvent.KEYCODE_HOME) {
                            if (action == KeyEvent.ACTION_UP) {
                                backToHome();
                            }
                        } else if (Utility.getContextSize() > 0) {
                            Instrumentation instrumentation = new Instrumentation();
                            if (action < 0) {
                                instrumentation.sendKeyDownUpSync(keyCode);
                            } else {
                                long now = System.currentTimeMillis();
                                // Down time and event time are both now, with a repeat count of
                                // zero.
                                instrumentation.sendKeySync(new KeyEvent(now, now, action, keyCode, 0));
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };
    /**
     * indexDownloading blocks overlapping downloads until a callback clears it.
     * indexDownloadFailed shortens the next wait to 300 s.
     */
    private boolean indexDownloadFailed = false;
    private boolean indexDownloading = false;
    /**
     * Starts at -1 so the first pass only records today's day and does not count as a date change.
     */
    private int lastDayOfMonth = -1;
    /**
     * These are wall-clock millis of each periodic task's last run. The constructor sets them to
     * 0, so tasks are due on the first pass, or to now, so each waits a full interval.
     */
    private long lastStartAdTime;
    private long lastPluginSyncTime;
    private long lastReportTime;
    private long lastIndexDataTime;
    private long lastLiveChannelTime;
    private long lastSettingTime;
    /**
     * When true, the loop skips the network tasks but still does the per-minute housekeeping.
     */
    private boolean paused;
    /**
     * Set only after run() leaves its loop.
     */
    private boolean finished;

    /**
     * Finishes every registered activity except the root one. If this package owns the top task,
     * the root activity is sent home on its GL thread; otherwise LauncherActivity is started. The
     * context list is copied so the shared list is not iterated while activities finish.
     */
    private void backToHome() {
        Context context = Utility.getContext();
        if (context != null) {
            Cocos2dRootActivity rootActivity = null;
            // finish every other activity and keep the root one
            for (Iterator iterator = new ArrayList<>(Utility.getContextList()).iterator(); iterator.hasNext();) {
                Context item = (Context) iterator.next();
                if (item instanceof Cocos2dRootActivity) {
                    rootActivity = (Cocos2dRootActivity) item;
                    continue;
                }
                if (item instanceof Activity && !((Activity) item).isFinishing()) {
                    ((Activity) item).finish();
                }
            }
            // If several root activities are registered, the last one in list order is used.
            if (rootActivity != null && isAppInForeground()) {
                rootActivity.runOnGLThread(new BackToHomeTask(this, rootActivity));
            } else {
                Intent intent = new Intent(context, LauncherActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK is required when starting an activity from a context that may not be an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Thread priority 3 is below Thread.NORM_PRIORITY (5).
     */
    public CheckRefreshThread(boolean refreshNow) {
        super("CheckRefreshThread");
        instance = this;
        setPriority(3);
        if (refreshNow) {
            lastStartAdTime = 0L;
            lastPluginSyncTime = 0L;
            lastReportTime = 0L;
            lastIndexDataTime = 0L;
            lastLiveChannelTime = 0L;
            lastSettingTime = 0L;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            lastStartAdTime = currentTimeMillis;
            lastPluginSyncTime = currentTimeMillis;
            lastReportTime = currentTimeMillis;
            lastIndexDataTime = currentTimeMillis;
            lastLiveChannelTime = currentTimeMillis;
            lastSettingTime = currentTimeMillis;
        }
        paused = false;
        finished = false;
        running = true;
    }

    @Override
    public final void run() {
        super.run();
        // Preparing the app and starting the remote server happen once, on this thread, before the
        // loop.
        TvAppContext.getInstance().prepareApp();
        ServerManager.Instance.start(serverListener);
        long now = SntpClient.getNow();
        // local clock is more than an hour away from network time
        if (Math.abs(System.currentTimeMillis() - now) > 3600000L) {
            clockSynced = false;
        }
        while (running) {
            if (!paused) {
                try {
                    // The clock is rechecked only on later passes. When the gap drops under an
                    // hour, the analytics session restarts with the corrected time.
                    if (!clockSynced && !firstLoop && Math.abs(System.currentTimeMillis() - SntpClient.getNow()) < 3600000L) {
                        clockSynced = true;
                        AnalyticsHelper.resetSession(Utility.getCurrentContext());
                    }
                    if (!running) {
                        break;
                    }
                    if (Utility.checkRealNetwork()) {
                        // Intervals are in seconds. With no registered contexts the slower service
                        // key is used, for example 1380 s instead of 660 s by default.
                        int interval = Utility.getContextSize() == 0
                                ? AppSettings.getConfigInt("setting_interval_service", 1380)
                                : AppSettings.getConfigInt("setting_interval", 660);
                        // Integer division means 660 fires only once 661 s have elapsed. With 60 s
                        // sleeps that is roughly every 12 passes.
                        if ((System.currentTimeMillis() - lastSettingTime) / 1000L > interval) {
                            Utility.LogD("my", "refresh setting");
                            // The timestamp is set before refreshing, so a slow or failing refresh
                            // still waits a full interval. The plugin sync window below is also
                            // measured from this value.
                            lastSettingTime = System.currentTimeMillis();
                            AppSettings.refreshSettings(false);
                        }
                    }
                    if (!running) {
                        break;
                    }
                    if (Utility.checkRealNetwork()) {
                        int interval = Utility.getContextSize() == 0
                                ? AppSettings.getConfigInt("livechannel_interval_service", 3780)
                                : AppSettings.getConfigInt("livechannel_interval", 300);
                        if ((System.currentTimeMillis() - lastLiveChannelTime) / 1000L > interval) {
                            Utility.LogD("my", "refresh livechannel");
                            lastLiveChannelTime = System.currentTimeMillis();
                            LiveChannelManager.getInstance().downloadLiveChannel();
                        }
                    }
                    if (!running) {
                        break;
                    }
                    // Unforced, so checkIndexData applies its own interval and skips while a
                    // download is in flight.
                    checkIndexData(false);
                    if (!running) {
                        break;
                    }
                    // sync plugins between one and three minutes after a settings refresh
                    if (Utility.checkRealNetwork() && Utility.getContextSize() != 0) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // Given 60 s passes, the window after each settings refresh usually holds
                        // one or two passes. lastPluginSyncTime limits syncing to once per 60 s.
                        if ((currentTimeMillis - lastSettingTime) / 1000L > 60L && (currentTimeMillis - lastSettingTime) / 1000L < 180L
                                && (currentTimeMillis - lastPluginSyncTime) / 1000L > 60L) {
                            lastPluginSyncTime = currentTimeMillis;
                            String[] pluginNames = {"dataplugin", "uiplugin", "video_parser", "P2P_Player", "adpartnersdk"};
                            for (int index = 0; index < pluginNames.length; index++) {
                                int configInt = AppSettings.getConfigInt("plugin_version_" + pluginNames[index]);
                                String config = AppSettings.getConfig("plugin_url_" + pluginNames[index]);
                                // A plugin syncs only when its version is positive and the URL
                                // text contains that number. Version 12 matches a URL containing
                                // "12", and version 2 would match it too. Plugins that are not
                                // loaded are reloaded before sync.
                                if (configInt > 0 && !Utility.stringIsEmpty(config)
                                        && config.contains(String.valueOf(configInt))) {
                                    IPlugin plugin = PluginFactory.single().create(pluginNames[index]);
                                    if (plugin != null) {
                                        if (!plugin.isLoaded()) {
                                            plugin.reload();
                                        }
                                        plugin.sync(configInt, config);
                                    }
                                }
                            }
                        }
                    }
                    if (!running) {
                        break;
                    }
                    // Reports and logs are flushed every 600 s whether or not the network is up.
                    if ((System.currentTimeMillis() - this.lastReportTime) / 1000L > 600L) {
                        this.lastReportTime = System.currentTimeMillis();
                        StatReporter.flush(true);
                        AppLogger.uploadAllLevels();
                    }
                    if (!running) {
                        break;
                    }
                    // With the default of 1800 s, the startup ad is prefetched about every 30
                    // minutes.
                    if (Utility.checkRealNetwork() && (System.currentTimeMillis() - lastStartAdTime) / 1000L
                            > AppSettings.getConfigInt("startad_interval", 1800)) {
                        lastStartAdTime = System.currentTimeMillis();
                        SplashAdCache.fetchAd(AdPosition.Startup);
                    }
                } catch (Exception e) {
                    AppLogger.log("CheckRefreshThread error:" + e.getMessage(), AppLogger.LogLevel.error_level, AppLogger.LogModule.common);
                }
            }
            if (!running) {
                break;
            }
            // Runs on every pass, even while paused.
            AppHelper.refreshNetworkStatus();
            AppHelper.updateDateTimeString();
            ObserverManager.getInstance().notify("notify_time_changed", null, AppHelper.getDateTimeString());
            int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            // Any change of the day number counts as a new date. onDateChanged is skipped on the
            // first pass (lastDayOfMonth -1) or without a current context, but the day is still
            // recorded.
            if (lastDayOfMonth != dayOfMonth) {
                if (lastDayOfMonth > 0 && Utility.getCurrentContext() != null) {
                    TvAppContext.getInstance().onDateChanged();
                }
                lastDayOfMonth = dayOfMonth;
            }
            if (!running) {
                break;
            }
            // Called with null on every pass. The index callback passes a one-item list instead.
            ApkStore.checkAppUpdates(null);
            if (!running) {
                break;
            }
            // Without a CommonService instance, the service is started on the UI thread. Otherwise
            // the existing instance is refreshed.
            if (CommonService.getInstance() == null) {
                Utility.runInUIThread(new StartCommonServiceTask());
            } else {
                CommonService.getInstance().refresh();
            }
            if (firstLoop) {
                firstLoop = false;
            }
            if (!running) {
                break;
            }
            try {
                // Pauses one minute. An interrupt only cuts this sleep short and is logged, and
                // the loop continues.
                Thread.sleep(60000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        instance = null;
        this.finished = true;
    }

    /**
     * Stops the remote server and starts it again with the same listener.
     */
    public final void restartRemoteServer() {
        ServerManager.Instance.stop();
        ServerManager.Instance.start(serverListener);
    }

    public final boolean isFinished() {
        return finished;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Starts an asynchronous index download when the network is up, none is in flight, and the
     * interval has passed or forced is true. It snapshots the domain list and tries index 0. The
     * callback moves to the next domain on each failure, and indexDownloading stays true until
     * onFinished or the final failure clears it.
     */
    public final void checkIndexData(boolean forced) {
        Utility.LogD("IndexRes", "checkIndexData forced=" + forced + " _isIndexDownlaoding=" + indexDownloading);
        if (Utility.checkRealNetwork() && !indexDownloading) {
            // retry after five minutes when the last download failed
            int interval = Utility.getContextSize() == 0
                    ? AppSettings.getConfigInt("indexdata_interval_service", 10620)
                    : indexDownloadFailed ? 300 : AppSettings.getConfigInt("indexdata_interval", 1380);
            // After a failure with contexts present, the next unforced call downloads once more
            // than 300 s have passed. forced bypasses the interval but not the in-flight check.
            if ((System.currentTimeMillis() - lastIndexDataTime) / 1000L > interval || forced) {
                Utility.LogD("my", "refresh index data");
                // Stamped at start, so a long download does not shorten the next interval.
                lastIndexDataTime = System.currentTimeMillis();
                indexDownloading = true;
                indexDownloadFailed = false;
                domainList = DomainManager.getInstance().getDomainList();
                domainIndex = 0;
                IndexResManager.downloadIndexRes(domainList.get(domainIndex), IndexResManager.readIndexTime(), new IndexResCallback() {
                    @Override
                    public final void onProgress(int progress) {
                        Utility.LogD("IndexRes", "downloadIndexRes progress=" + progress);
                        ObserverManager.getInstance()
                                .notify("notify_indexdata_changed", Integer.valueOf(2), Integer.valueOf(progress));
                    }

                    @Override
                    public final void onFinished(boolean updated) {
                        Utility.LogD("IndexRes", "downloadIndexRes updated=" + updated);
                        if (updated) {
                            // config_indexres_time is recorded only when the index actually
                            // changed.
                            AppSettings.setConfig("config_indexres_time",
                                    String.valueOf(System.currentTimeMillis()));
                        }
                        // Status values on notify_indexdata_changed are 2 for progress, 1 for
                        // finished with the updated flag, and 0 for failed.
                        ObserverManager.getInstance()
                                .notify("notify_indexdata_changed", Integer.valueOf(1), Boolean.valueOf(updated));
                        StatReporter.reportTrackSequence(AppSettings.buildHomeUrl(null, null), CheckRefreshThread.this.domainList, CheckRefreshThread.this.domainIndex, true);
                        indexDownloading = false;
                        PartnerAppManager.getInstance().getAppId();
                        // When a partner app item exists, updates are checked for that item alone.
                        AppItem item = PartnerAppManager.getAppItem();
                        if (item != null) {
                            ArrayList<AppItem> list = new ArrayList<>();
                            list.add(item);
                            ApkStore.checkAppUpdates(list);
                        }
                    }

                    @Override
                    public final void onFailed() {
                        Utility.LogD("IndexRes", "downloadIndexRes onError");
                        // try the next domain before giving up
                        if (CheckRefreshThread.this.domainList != null && CheckRefreshThread.this.domainIndex + 1 > 0 && CheckRefreshThread.this.domainIndex + 1 < CheckRefreshThread.this.domainList.size()) {
                            CheckRefreshThread.this.domainIndex++;
                            // Passes this same callback, so the next result comes back here with
                            // the advanced index.
                            IndexResManager.downloadIndexRes(CheckRefreshThread.this.domainList.get(CheckRefreshThread.this.domainIndex), IndexResManager.readIndexTime(), this);
                        } else {
                            // When contexts exist, this flag cuts the next interval to 300 s.
                            indexDownloadFailed = true;
                            ObserverManager.getInstance().notify("notify_indexdata_changed", Integer.valueOf(0), null);
                            StatReporter.reportTrackSequence(AppSettings.buildHomeUrl(null, null), CheckRefreshThread.this.domainList, CheckRefreshThread.this.domainIndex, false);
                            indexDownloading = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * True when the top activity of the most recent task belongs to this app's package. On newer
     * Android versions getRunningTasks may report only the caller's own tasks. Any error,
     * including a missing context, returns false.
     */
    private static boolean isAppInForeground() {
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) Utility.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (runningTasks != null && runningTasks.size() > 0) {
                String packageName = runningTasks.get(0).topActivity.getPackageName();
                if (AppSettings.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        } catch (Throwable e) {}
        return false;
    }
}
