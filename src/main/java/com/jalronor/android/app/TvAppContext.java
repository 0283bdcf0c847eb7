/*
 * Runs the application's lifecycle hooks. onAppCreate picks an app type from the package name
 * before the base start-up runs. onPrepare repairs databases, runs a migration step for each
 * version passed and starts a background maintenance thread. The launch, activation, date-change
 * and destroy hooks send analytics events and call the data plugin's apptracker or stathandler
 * methods. The static sendStatEvent overloads all funnel into sendStatEventWithMap, which adds
 * reserved keys to a map and hands it to the partner and data plugins. Request and view-creater
 * calls pass straight through to SchemeRouter and ViewCreaterUtils.
 */
package com.jalronor.android.app;

import android.content.Context;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.context.BaseAppContext;
import com.belnovio.android.extend.ad.AdExtendHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.PluginHelper;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.ExceptionReporter;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApkStore;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.BootStartupPrompt;
import com.jalronor.android.IndexResManager;
import com.jalronor.android.CheckRefreshThread;
import com.jalronor.android.StatHelper;
import com.jalronor.android.StatReporter;
import com.jalronor.android.UserDataSync;
import com.jalronor.android.WeixinUserInfo;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.database.LocalDatabase;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.scheme.SchemeRouter;
import com.jalronor.android.scheme.SchemeUri;
import com.jalronor.android.viewcreater.ViewCreater;
import com.jalronor.android.viewcreater.ViewCreaterContext;
import com.jalronor.android.viewcreater.ViewCreaterUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Application context that sets the app type, runs version migrations, and reports lifecycle and
 * stat events through the plugins.
 */
public final class TvAppContext extends BaseAppContext {
    /**
     * Starts false and is set to true only by the worker thread started in onPrepare, and only
     * once it has counted rows, so code that reads it before that thread finishes sees false.
     */
    public static boolean hasLightExerciseHistory = false;

    public TvAppContext(Context context) {
        super(context);
    }

    /**
     * Casts the shared context held by the base class. This works only when the registered context
     * is a TvAppContext; any other subclass makes the cast throw ClassCastException, and a null
     * context is returned as null.
     */
    public static TvAppContext getInstance() {
        return (TvAppContext) BaseAppContext.getAppContext();
    }

    protected final void onAppCreate() {
        // The app type has to be set before super.onAppCreate so that base start-up code sees the
        // right type.
        Utility.DEBUG = false;
        // Package names are matched exactly. Any name not listed, including null, falls to the
        // default JalroNor type, because equals is called on the literals.
        String packageName = AppSettings.getPackageName();
        if("com.cibnmoli.android".equals(packageName)) {
            Utility.setAppType(AppType.MoliTVCIBN);
        } else if("com.molibaby.android".equals(packageName)) {
            Utility.setAppType(AppType.JalroNorBaby);
        } else if("com.molibabyhd.android".equals(packageName)) {
            Utility.setAppType(AppType.JalroNorBabyHD);
        } else if("com.molitvhd.android".equals(packageName) || "com.molitvhd.android.v2".equals(packageName)) {
            Utility.setAppType(AppType.MoliTVHD);
        } else {
            Utility.setAppType(AppType.JalroNor);
        }

        super.onAppCreate();
    }

    protected final void onAppLaunch() {
        // The base launch hook runs first. The Launch event is posted with a 500 ms delay, while
        // the apptracker call runs at once on the calling thread.
        super.onAppLaunch();
        Utility.postInUIThread(new Runnable() {
            public final void run() {
                HashMap<String, String> eventParams = new HashMap<String, String>();
                eventParams.put("appType", Utility.getAppType().name());
                AnalyticsHelper.onEvent(Utility.getCurrentContext(), "Launch", eventParams);
            }
        }, 500L);
        Utility.LogD("AppTracker", "app start");

        // Any Throwable from the plugin lookup or call is printed and swallowed, so a plugin
        // failure cannot abort the launch hook.
        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if(dataPlugin != null && dataPlugin.hasMethod("apptracker")) {
                // The apptracker arguments are an event code, a duration in seconds and the
                // tracker parameter; code 0 marks launch and code 3 marks exit.
                Object[] trackerArgs = new Object[]{Integer.valueOf(0), Integer.valueOf(0), AppSettings.getArguments()};
                dataPlugin.callMethod("apptracker", trackerArgs);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    protected final void onAppResume() {
        super.onAppResume();
        // Resume and pause only log after the base hook; they make no plugin or analytics calls.
        Utility.LogD("AppTracker", "app restart");
    }

    protected final void onAppPause() {
        super.onAppPause();
        Utility.LogD("AppTracker", "app pause");
    }

    protected final void onAppDestroy() {
        // The plugins are notified only after super.onAppDestroy, so base teardown has already run
        // when apptracker receives the exit code.
        super.onAppDestroy();
        Utility.LogD("AppTracker", "app exit");

        try {
            IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
            if(dataPlugin != null && dataPlugin.hasMethod("apptracker")) {
                // The launch duration is turned from milliseconds into whole seconds, so 125400
                // becomes 125.
                int launchSeconds = (int)(this.getLaunchDuration() / 1000L);
                Object[] trackerArgs = new Object[]{Integer.valueOf(3), Integer.valueOf(launchSeconds), AppSettings.getArguments()};
                dataPlugin.callMethod("apptracker", trackerArgs);
            }

            // stathandler is called here with a null argument array, unlike sendStatEventWithMap,
            // which passes a parameter map.
            if(dataPlugin != null && dataPlugin.hasMethod("stathandler")) {
                dataPlugin.callMethod("stathandler", (Object[])null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Scheme requests and bitmaps are cleared only after the plugins have been notified.
        SchemeRouter.clearRequests();
        BitmapRecycler.clear();
        Utility.DEBUG = false;
    }

    protected final void onActivatedChanged() {
        super.onActivatedChanged();
        // Only a change to the activated state starts work; on deactivation only the base hook
        // runs.
        if(this.isActivated()) {
            Utility.postInUIThread(new Runnable() {
                public final void run() {
                    HashMap<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("appType", Utility.getAppType().name());
                    AnalyticsHelper.onEvent(Utility.getCurrentContext(), "Alive", eventParams);
                }
            }, 200L);
            // Refreshing index data, live channels and alive reports involves I/O, so it runs off
            // the UI thread.
            Utility.runInBackground(new Runnable() {
                public final void run() {
                    // The refresh thread may not exist yet. In that case the index check is
                    // skipped, but the live-channel download and device report still run.
                    if(CheckRefreshThread.instance != null) {
                        CheckRefreshThread.instance.checkIndexData(true);
                    }

                    LiveChannelManager.getInstance().downloadLiveChannel();
                    StatReporter.reportDeviceInfo();
                }
            });
        }

    }

    public final void onDateChanged() {
        super.onDateChanged();
        // Sends the same Alive event as activation, but the background part only reports device
        // info, with no index or live-channel refresh; nothing happens while the app is not
        // activated.
        if(this.isActivated()) {
            Utility.postInUIThread(new Runnable() {
                public final void run() {
                    HashMap<String, String> eventParams = new HashMap<String, String>();
                    eventParams.put("appType", Utility.getAppType().name());
                    AnalyticsHelper.onEvent(Utility.getCurrentContext(), "Alive", eventParams);
                }
            }, 200L);
            Utility.runInBackground(new Runnable() {
                public final void run() {
                    StatReporter.reportDeviceInfo();
                }
            });
        }
    }

    /**
     * The order is fixed: repair databases and read the UUID, migrate, record the frame height,
     * start the worker thread, refresh the user info, and call super.onPrepare last.
     */
    protected final void onPrepare() {
        LocalDatabase.checkAndRepairDatabases();
        // The returned ID is discarded, so the call is made only for what it does on read.
        AppSettings.getMyUUID();
        // firstTimeUse is never changed from true in this method.
        boolean firstTimeUse = true;
        // A missing stored version reads as 0, which marks a fresh install.
        int lastVersion = Utility.parseInt(AppSettings.getConfig("config_appversion", "0"));
        int versionCode = Utility.getVersionCode();
        String upgradeType = "latest";
        // A stored version equal to or above the current one skips the whole block, so a downgrade
        // leaves the stored version as it was.
        if(lastVersion < versionCode) {
            BootStartupPrompt.request();
            // The firstTimeUse flag is written as true on every upgrade, not only on install.
            AppSettings.setConfig("config_fristTimeUse", String.valueOf(firstTimeUse));
            // A fresh install unpacks the bundled index resources from assets, then deletes the
            // temporary copy of the zip.
            if(lastVersion == 0) {
                upgradeType = "new";
                String indexResZip = Utility.combinePath(AppSettings.getAppDataPath(), "default_index_res.zip");
                Utility.copyAssets("index_res.zip", indexResZip, false);
                Utility.unZipFile(indexResZip, AppSettings.getIndexFilePath());
                Utility.deleteFile(new File(indexResZip));
                // For this market channel the network config and QR options start disabled, and
                // only on a fresh install.
                if("Market_Yongyida".equals(AppSettings.getMarketChannel())) {
                    AppSettings.setConfig("NetworkConfig", String.valueOf(false));
                    AppSettings.setConfig("qr_enable", String.valueOf(false));
                }
            } else {
                upgradeType = "upgrade";
            }

            // run the migration step of every version between the stored and the current one
            for(int version = lastVersion + 1; version <= versionCode; ++version) {
                // Baby builds have no migration steps.
                if(Utility.getAppType() != AppType.JalroNorBaby && Utility.getAppType() != AppType.JalroNorBabyHD) {
                    // A case fires only when the loop passes its version. For example, stored 60
                    // and current 65 reaches 62 and 65 but not 59 or 93, while a fresh install at
                    // 65 reaches every case up to 65.
                    switch(version) {
                        case 2:
                            // The lastVersion > 0 guards skip these steps on a fresh install; step
                            // 93 runs in either case.
                            if(lastVersion > 0) {
                                Utility.deleteFile(new File(Utility.combinePath(AppSettings.getAppFilePath(), "cache")));
                            }
                            break;
                        case 44:
                            if(lastVersion > 0) {
                                // The cleanup task runs asynchronously, so onPrepare goes on
                                // without waiting for it to finish.
                                Utility.runInBackgroundAsync(new CacheCleanupTask(this));
                            }
                            break;
                        case 59:
                            if(lastVersion > 0) {
                                UserDataSync.uploadFavorites(VideoDataType.WebVideo);
                            }
                            break;
                        case 62:
                            if(lastVersion > 0) {
                                UserDataSync.uploadPlayHistory(VideoDataType.WebVideo);
                            }
                            break;
                        case 65:
                            // Resources are rebuilt only on a screen that is not large and is
                            // taller than 720.
                            if(lastVersion > 0 && !AppHelper.isLargeScreen() && AppHelper.getScreenHeight() > 720) {
                                IndexResManager.prepareUiResources();
                            }
                            break;
                        case 93:
                            File logDir = new File(AppSettings.getAppLogPath());
                            if(logDir.exists()) {
                                // listFiles returns null on an I/O error, which the null check
                                // covers.
                                File[] dumpFiles = logDir.listFiles(new DumpFileFilter(this));
                                if(dumpFiles != null && dumpFiles.length > 0) {
                                    for(File dumpFile : dumpFiles) {
                                        Utility.deleteFile(dumpFile);
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    switch(version) {
                        default:
                            break;
                    }
                }
            }

            // After any version change the plugin files are deleted and the index version is
            // reset, and the new version is stored last.
            IndexResManager.copyUiAssets();
            Utility.deleteFile(new File(Utility.combinePath(AppSettings.getAppDataPath(), "MoliTVP2PPlayer.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppSettings.getAppDataPath(), "DefaultVideoParser.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppSettings.getAppDataPath(), "DataPlugin.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppSettings.getAppDataPath(), "UIPlugin.jar")));
            Utility.deleteFile(new File(Utility.combinePath(AppSettings.getAppDataPath(), "LuaVideoParser.pkg")));
            // Stored only after every step has run, so if start-up stops before this line, the
            // next start repeats the whole migration.
            AppSettings.setConfig("config_appversion", String.valueOf(versionCode));
        }

        // Dev builds copy UI assets on every start, even with no version change; on an upgrade
        // this means they are copied twice.
        if(AppSettings.getBuildType() == BuildType.Dev) {
            IndexResManager.copyUiAssets();
        }

        // The upgrade event reports latest, new or upgrade; it is also sent when the version has
        // not changed.
        Utility.postInUIThread(new UpgradeEventTask(this, upgradeType), 200L);
        int savedFrameHeight = AppSettings.getConfigInt("config_frame_height", 0);
        int screenHeight = AppHelper.getScreenHeight();
        // A change in screen height clears cached resources, except the first time a height is
        // recorded, when savedFrameHeight is 0.
        if(screenHeight > 0 && screenHeight != savedFrameHeight) {
            if(savedFrameHeight > 0) {
                IndexResManager.prepareUiResources();
            }

            AppSettings.setConfig("config_frame_height", String.valueOf(screenHeight));
        }

        (new Thread(new Runnable() {
            // Runs on a new thread, so onPrepare and super.onPrepare go on without waiting for
            // these counts, uploads and clean-ups.
            public final void run() {
                // A null database is skipped, and the flag keeps its current value.
                LocalDatabase database = LocalDatabase.openNamed("webvideo.db");
                if(database != null) {
                    // Any rows in LightExerciseHistory set the static flag, and nothing here
                    // clears it again.
                    int historyCount = Utility.parseInt(database.executeScalar("select count(*) from LightExerciseHistory"));
                    database.close();
                    if(historyCount > 0) {
                        TvAppContext.hasLightExerciseHistory = true;
                    }
                }

                if(AppSettings.isNewUser()) {
                    // The ctime value is the current time to the second, formatted in the device's
                    // default time zone.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date now = new Date();
                    String createTime = dateFormat.format(now);
                    StatHelper.countKeys("NewUser", new String[]{"ctime"}, new String[]{createTime});
                }

                if(AppSettings.hasException()) {
                    ExceptionReporter reporter = ExceptionReporter.getInstance();
                    if(reporter != null) {
                        reporter.report(AppSettings.getExceptionString(), Utility.getContext());
                    }
                }

                // These steps run one after another on this thread, and nothing here catches
                // exceptions, so a throw in one step stops the ones after it.
                ApkStore.prepare();
                AppHelper.cleanLogFiles();
                AppHelper.clearTempFolder();
                AppLogger.uploadCrashDumps();
                StatHelper.uploadStatFiles();
                AppLogger.uploadAllLevels();
                PluginHelper.cleanOutputFolder(Utility.getContext());
                AdExtendHelper.clearAdRes();
                Utility.deleteFile(new File(AppSettings.getGameCacheDir()));
            }
        })).start();
        // Called on the caller's thread right after the worker starts, so it can overlap with the
        // worker's tasks.
        WeixinUserInfo.refreshUserInfo(true);
        super.onPrepare();
    }

    public final boolean handleRequest(Context context, String request) {
        // Wraps the raw request string in a SchemeUri and returns whatever the router reports
        // about dispatching it.
        return SchemeRouter.dispatch(context, new SchemeUri(request));
    }

    /**
     * Both view-creater methods only delegate to ViewCreaterUtils and return its results
     * unchanged.
     */
    public final Object runMethod(ViewCreater creater, String methodName, String[] args) {
        return ViewCreaterUtils.runMethod(creater, methodName, args);
    }

    public final ViewCreater createViewCreater(Context context, ViewCreaterContext createrContext, String name, ViewCreater parent) {
        return ViewCreaterUtils.createViewCreater(context, createrContext, name, parent);
    }

    public static Object sendStatEvent(String eventType, String eventName, String[] keys, Object[] values) {
        // Uses the global context, and keys and values follow the pairing rules of the
        // five-argument overload.
        return sendStatEvent(Utility.getContext(), eventType, eventName, keys, values);
    }

    public static Object sendStatEvent(Context context, String eventType, String eventName) {
        // Sends only the reserved keys, because the null map is replaced by a new one.
        return sendStatEventWithMap(context, eventType, eventName, null);
    }

    /**
     * Keys and values are paired by index up to the shorter array, so 3 keys with 2 values give 2
     * entries; empty keys are skipped.
     */
    public static Object sendStatEvent(Context context, String eventType, String eventName, String[] keys, Object[] values) {
        // params stays null when either array is null or empty, so only the reserved keys go out.
        Map<String, Object> params = null;
        if(keys != null && values != null && keys.length > 0 && values.length > 0) {
            int count = Math.min(keys.length, values.length);
            params = new HashMap<String, Object>();

            for(int index = 0; index < count; ++index) {
                if(!Utility.stringIsEmpty(keys[index])) {
                    // A repeated key keeps the value from its later index.
                    params.put(keys[index], values[index]);
                }
            }
        }

        return sendStatEventWithMap(context, eventType, eventName, params);
    }

    /**
     * The caller's map is changed in place, and the four reserved keys overwrite any entries with
     * the same names.
     */
    public static Object sendStatEventWithMap(Context context, String eventType, String eventName, Map<String, Object> params) {
        if(params == null) {
            params = new HashMap<String, Object>();
        }

        // currentTime is in milliseconds since the epoch and is taken at call time.
        params.put("currentTime", Long.valueOf(System.currentTimeMillis()));
        params.put("eventType", eventType);
        params.put("eventName", eventName);
        params.put("context", context);
        // The partner plugin is also notified, but only the data plugin's result is returned,
        // which is null when there is no data plugin.
        IPartnerPlugin partnerPlugin = PluginFactory.single().getStartupAdPartnerPlugin();
        if(partnerPlugin != null) {
            partnerPlugin.callMethodWithMap("stathandler", params);
        }

        IDataPlugin dataPlugin = PluginFactory.single().getDataPlugin();
        Object result = null;
        if(dataPlugin != null) {
            result = dataPlugin.callMethodWithMap("stathandler", params);
        }

        return result;
    }
}
