/*
 * Static entry point that starts the player SDK once per process and then serves its settings to
 * the rest of the code. init builds its own OTTPlayerConfig from the caller's. It applies debug
 * switches read from system properties, then sets up HTTP DNS, the shared OkHttp client and the
 * security SDK. If no UUID is stored, it starts UUID generation on a background thread.
 * initSdkModules then wires up analytics, player abilities, the UPS, merge-URL and P2P player
 * modules and the ad client before notifying the InitListener. The static config field also marks
 * whether init has run, and most getters read it directly, so they need init to have run first.
 */
package com.yunos.tv.player;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import anet.channel.util.ALog;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.spdu.httpdns.HttpDns;
import com.spdu.httpdns.HttpDnsLog;
import com.spdu.httpdns.HttpDnsReport;
import com.ut.device.UTDevice;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTBaseRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;
import com.zalmefen.ad.api.ShuyuAdClient;
import com.youku.aliplayer.AliPlayerFactory;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.mergeurl.model.AliPlayerMergeUrlParamTest;
import com.youku.aliplayer.p2p.AliPlayerP2p;
import com.youku.aliplayer.p2p.model.AliPlayerP2pParam;
import com.youku.aliplayer.ups.module.AliPlayerUpsClientParam;
import com.youku.aliplayercommon.ut.interfaces.AliPlayerUtSdkHelper;
import com.youku.aliplayercommon.ut.model.AppCommonArgs;
import com.youku.aliplayercore.AliPlayerType;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.yunos.advert.sdk.AppType;
import com.yunos.advert.sdk.IAppClient;
import com.yunos.advert.sdk.IUTHelper;
import com.yunos.advert.sdk.consts.Config;
import com.yunos.advert.sdk.core.AdClient;
import com.yunos.advert.sdk.util.TransStream;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.http.HttpDnsLookupHelper;
import com.yunos.tv.common.http.HttpRequestManager;
import com.yunos.tv.common.imageloader.ImageLoadManager;
import com.yunos.tv.common.internal.DebugOptionReader;
import com.yunos.tv.common.listener.IAbilityAdapter;
import com.yunos.tv.player.callback.IAsyncReleaseListener;
import com.yunos.tv.player.callback.ITVComplianceCallback;
import com.yunos.tv.player.config.ConfigManager2;
import com.yunos.tv.player.config.DebugConfig;
import com.yunos.tv.player.config.DeviceInfo2;
import com.yunos.tv.player.config.DomainConfig;
import com.yunos.tv.player.config.OTTPlayerConfig;
import com.yunos.tv.player.config.OttGlobal;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.config.PlayerAbilityConfig;
import com.yunos.tv.player.http.PlayerHttpInterceptor;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.manager.AliPlayerP2pManager;
import com.yunos.tv.player.manager.OttAbilityManager;
import com.yunos.tv.player.manager.SecurityInfoManager;
import com.yunos.tv.player.manager.UpsClientParamManager;
import com.yunos.tv.player.proxy.ProxyConstants;
import com.yunos.tv.player.proxy.TsProxyManager;
import com.yunos.tv.player.tools.AppInfoHelper;
import com.yunos.tv.player.tools.MTopConfig;
import com.yunos.tv.player.tools.SystemProUtils;
import com.yunos.tv.player.ut.IUtUploadListener;
import com.yunos.tv.player.ut.UtParams;
import com.yunos.tv.player.ut.UtTracker;
import com.yunos.tv.player.ut.UtUploadManager;
import com.yunos.tvtaobao.uuid.CloudUUID;
import com.yunos.tvtaobao.uuid.IUUIDListener;
import com.yunos.tvtaobao.uuid.TVAppUUIDImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Keeps all SDK state in static fields, so every caller in the process shares one configuration
 * and one set of listeners.
 */
public class OTTPlayer {
    /**
     * Null until init runs; init returns early once it is set. It is package-private, so other
     * classes in this package can read it directly.
     */
    static OTTPlayerConfig config;

    private static boolean debugSurface = false;

    /**
     * Set by init. true selects the third-party paths: ability from a string, external anti-theft
     * client type and optional app-level UT. false selects the internal paths: auth code passed to
     * UPS and ability refresh by flag.
     */
    public static boolean externalMode;

    // input from init
    private static AppInfoHelper.AppInfo2 curAppInfo;

    /**
     * Assigned only when init finds no stored UUID; in every other case getHandler returns null.
     */
    private static Handler mainHandler;

    private static ITVComplianceCallback complianceCallback;

    public static TransStream transStream;

    private static TokenInfo tokenInfo;

    private static IAsyncReleaseListener asyncReleaseListener;

    public static Context appContext;

    public static Application application;

    /**
     * Starts as AUTO; only setPlayerType changes it, and it also passes the choice on to
     * AliPlayerFactory.
     */
    private static PlayerType playerType = PlayerType.AUTO;

    public static void init(Application application, OTTPlayerConfig config, boolean external,
                            final InitListener l) {
        // Second and later calls return here without touching any state or calling the new
        // listener, so the first caller's config and listener stay in effect.
        if (OTTPlayer.config != null) {
            //has inited
            return;
        }
        YLog.d("OTTPlayer", "init begin");
        YLog.d("OTTPlayer", "sdk_version=1.0.1.77");

        // Paired with initEndTime in initSdkModules to report how long the whole init took.
        initStartTime = System.currentTimeMillis();
        OTTPlayer.appContext = application;
        OTTPlayer.application = application;
        OttSystemConfig.setApplication(application);

        OTTPlayer.externalMode = external;
        OTTPlayer.initListener = l;
        OTTPlayer.curAppInfo = AppInfoHelper.getAppInfo(application, application.getPackageName());
        // apply cfg
        OTTPlayer.config = new OTTPlayerConfig(config);
        // Setting the system property debug.ottsdk.config to "1" forces debug on even when the
        // caller's config has it off. DebugConfig.debug then mirrors the final value.
        if (isConfigDebugEnabled()) {
            OTTPlayer.config.setDebug(true);
        }
        DebugConfig.debug = OTTPlayer.config.isDebug();
        if (isUtDebugEnabled()) {
            UtTracker.debug = true;
        }
        if (DebugConfig.debug) {
            AliPlayerFactory.openDebugLog(true);
        } else {
            AliPlayerFactory.openDebugLog(false);
        }
        // In debug mode the network library prints logs directly and does not route them to tlog;
        // in non-debug mode it does the opposite.
        ALog.setUseTlog(DebugConfig.debug ? false : true);
        ALog.setPrintLog(DebugConfig.debug);

        debugSurface = isSurfaceDebugEnabled();

        if (OTTPlayer.config.isDebug()) {
            YLog.d("OTTPlayer", "init cfg=" + config);
        }
        // The system property debug.ottsdk.async_stop, if present, overrides the config's
        // async-stop flag. The config's flag is only the default.
        OttGlobal.asyncReleaseEnabled = DebugConfig.getBoolean("debug.ottsdk.async_stop",
                                        OTTPlayer.config.isEnableAsyncStop());
        OttGlobal.initRetryDelay = OTTPlayer.config.getAsyncStopRetryTime();
        final String deviceInfo = DeviceInfo2.getDeviceInfo(application);
        ConfigManager2.getInstance().update(deviceInfo);
        ImageLoadManager.setDefaultContext(application);

        // initSecurity reads the license from config, so it has to run after config is assigned
        // above. initHttpManager has to run before initSdkModules, because the UPS setup there
        // picks up the default OkHttp client installed here.
        initHttpDns(application);
        initHttpManager();
        initSecurity(application);

        CloudUUID.init(application.getApplicationContext(), OTTPlayer.config.isDebug());
        CloudUUID.setAndroidOnly(true);
        // No stored UUID: a Handler is bound to the current HandlerThread's looper, or to the main
        // looper otherwise, and generation starts on a new thread. init does not wait for it, so
        // later reads of OttSystemConfig.getUUID in this init see whatever is stored at that
        // moment.
        if (CloudUUID.isUUIDExist() == TVAppUUIDImpl.UUID_FORM_WHERE.NONE) {
            YLog.d("OTTPlayer", "init uuid not exist");
            Thread curThread = Thread.currentThread();
            if (curThread instanceof HandlerThread) {
                YLog.d("OTTPlayer", "instance handler from HandlerThread");
                mainHandler = new Handler(((HandlerThread)curThread).getLooper());
            } else {
                YLog.d("OTTPlayer", "instance handler from MainLooper");
                mainHandler = new Handler(application.getMainLooper());
            }
            new Thread(new UuidGenerator()).start();
        } else {
            YLog.d("OTTPlayer", "init uuid exist");
            // continue init
        }
        // Runs on the calling thread in both UUID branches, so the listener fires before UUID
        // generation may have finished.
        initSdkModules(application);
    }

    /**
     * Passes the application context and a fixed host list to the HttpDns singleton.
     */
    private static void initHttpDns(Context context) {
        String[] offlineHosts = {"", "", "", "",
                "", "", "", "",
                "", "", "", "", "",
                ""};
        // Arrays.asList gives a fixed-size view, so the entries are copied into a growable
        // ArrayList before being handed over.
        ArrayList<String> hosts = new ArrayList<String>();
        hosts.addAll(Arrays.asList(offlineHosts));
        HttpDns.getInstance().setHttpDnsContext(context);
        HttpDns.getInstance().setHosts(hosts);
    }

    /**
     * The order matters here. MTopConfig.pid is overwritten with the configured pid right after
     * MTopConfig.init, and the player modules are set up after UT analytics so the UT senders they
     * install have a configured analytics instance.
     */
    private static void initSdkModules(Application application) {
        YLog.d("OTTPlayer", "");
        if (!externalMode) {
            initReserved(application);
        }
        SecurityInfoManager.initialize2(application.getApplicationContext());
        initUTAnalytics(application);
        MTopConfig.init();
        MTopConfig.pid = OTTPlayer.config.getPid();
        initPlayerModules(application);
        // Any failure in the ad client, including Errors, is printed and swallowed, so the timing
        // report and the listener call below still run.
        try {
            initAdClient(application);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        initEndTime = System.currentTimeMillis();
        // Elapsed milliseconds cast to int; for example, start 1000 and end 1350 report 350.
        int totalTime = (int)(initEndTime - initStartTime);
        YLog.d("OTTPlayer", "init end: time cost=" + totalTime + "");
        UtTracker.getInstance().reportInitTime(totalTime);
        // The listener receives true here; this is the only call to it in this class.
        if (initListener != null) {
            initListener.onInitComplete(true);
        }
    }

    /**
     * Chooses an auth code from external mode and the license, then initialises the security guard
     * with the application context. A SecException is logged with its error code and any other
     * Throwable is logged too, so init carries on whether or not this succeeds.
     */
    private static void initSecurity(Context context) {
        String authCode = "";
        try {
            if (externalMode) {
                if (OTTPlayer.getLicense() == 7) {
                    authCode = "";
                }
            } else {
                if (OTTPlayer.getLicense() == 7) {
                    authCode = "";
                }
            }
            YLog.d("OTTPlayer", "initSecuritySDK authCode set=" + !TextUtils.isEmpty(authCode));
            SecurityGuardManager.getInitializer(authCode).initialize(context.getApplicationContext());
            YLog.d("OTTPlayer", "initSecuritySDK success");
        } catch (SecException sece) {
            YLog.e("OTTPlayer", "initSecuritySDK error code=" + sece.getErrorCode(), sece);
        } catch (Throwable t) {
            YLog.e("OTTPlayer", "initSecuritySDK error", t);
        }
    }

    /**
     * If the host already installed a default client, it is kept and neither a new client nor the
     * debug reader is set. A Throwable from the getter is treated as "no client".
     */
    private static void initHttpManager() {
        OkHttpClient client = null;
        try {
            client = HttpRequestManager.getDefaultHttpClient();
            // 如果已经设置过client不需要再调用了
            if (client != null) {
                YLog.i("OTTPlayer", "initHttpManager client already set");
                return;
            }
        } catch (Throwable t) {
            client = null;
        }
        if (client == null) {
            try {
                // The debug reader reads config.isDebug on every call, so it follows the stored
                // config rather than a value captured at this point.
                HttpRequestManager.setDefaultHttpClient(createHttpClient());
                HttpRequestManager.setDebug(new DebugOptionReader() {
                    @Override
                    public boolean isDebug() {
                        return config.isDebug();
                    }
                });
            } catch (Throwable t) {
                YLog.w("OTTPlayer", "setDefaultHttpClient exception ", t);
            }
        }
    }

    /**
     * Builds the shared OkHttp client that initPlayerModules later hands to UPS.
     */
    private static OkHttpClient createHttpClient() {
        HttpLoggingInterceptor httpLog = new HttpLoggingInterceptor();
        // Runs before the builder is created, so the report flag is set before any HTTP DNS lookup
        // through this client.
        disableHttpDnsReport();
        if (config.isDebug()) {
            httpLog.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            httpLog.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // OkHttp runs application interceptors in the order they are added. The logger therefore
        // sees requests before PlayerHttpInterceptor and responses after it.
        clientBuilder.addInterceptor(httpLog);
        clientBuilder.addInterceptor(new PlayerHttpInterceptor());

        // HttpDnsLookupHelper replaces resolution only when the config asks for HTTP DNS.
        // Otherwise OkHttp keeps its default system DNS.
        if (config.isNeedHttpDns()) {
            clientBuilder.dns(new HttpDnsLookupHelper(getAppContext(), config.isDebug()));
        }
        return clientBuilder.build();
    }

    /**
     * Turns on HttpDns logging, then uses reflection to set the static boolean field named
     * reported on HttpDnsReport to true.
     */
    private static void disableHttpDnsReport() {
        // 禁用httpdns上报
        try {
            HttpDnsLog.enableLog(true);
            Class c = HttpDnsReport.class;
            Field declaredField = c.getDeclaredField("reported");
            declaredField.setAccessible(true);
            // setBoolean with a null target works only because the field is static. A missing
            // field, an access failure or any other exception is logged and swallowed, so client
            // creation continues.
            declaredField.setBoolean(null, true);
            YLog.i("OTTPlayer", "Disable Httpdns reporting is finished");
        } catch (IllegalAccessException e) {
            YLog.i("OTTPlayer", "Disable Httpdns reporting is error");
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            YLog.i("OTTPlayer", "Disable Httpdns reporting is error");
            e.printStackTrace();
        }catch (Exception e) {
            YLog.i("OTTPlayer", "Disable Httpdns reporting is error");
            e.printStackTrace();
        }
    }

    /**
     * Copies the shared UtParams values into the player's common UT arguments. Screen height and
     * width become strings, and the UUID is read from OttSystemConfig at call time.
     */
    private static void applyUtArgs(final AppCommonArgs commonArgs) {
        commonArgs.setApkName(UtParams.getInstance().apkName);
        commonArgs.setAppId(UtParams.getInstance().appId);
        commonArgs.setAppName(UtParams.getInstance().appName);
        commonArgs.setAppVer(UtParams.getInstance().appVer);
        commonArgs.setChannel(UtParams.getInstance().channel);
        commonArgs.setDvh(String.valueOf(UtParams.getInstance().screenHeight));
        commonArgs.setDvw(String.valueOf(UtParams.getInstance().screenWidth));
        commonArgs.setGuid(UtParams.getInstance().guid);
        commonArgs.setPid(UtParams.getInstance().pid);
        commonArgs.setUuid(OttSystemConfig.getUUID());
        commonArgs.setYtId(UtParams.getInstance().ytId);
    }

    private static String buildUserAgent() {
        String result = "";
        result += "1.0.1.77;";
        result += "Android;";
        result += Build.VERSION.RELEASE + ";";
        result += Build.MODEL;
        return result;
    }

    private static void initPlayerModules(Application application) {
        if (externalMode) {
            // In external mode, an ability string already stored in PlayerAbilityConfig takes
            // precedence. The config's string is used only when that is empty, and the stored
            // state is reset before the chosen string is applied.
            String playerAbilityStr = PlayerAbilityConfig.getPlayerAbility();
            if (TextUtils.isEmpty(playerAbilityStr)) {
                playerAbilityStr = config.getPlayerAbility();
            }
            (PlayerAbilityConfig.getInstance()).reset();
            OttAbilityManager.getInstance().updatePlayerAbility(playerAbilityStr);
        } else {
            OttAbilityManager.getInstance().updateAbility(true);
        }

        {
            // Events from the player's UT helper are sent through the UT tracker for the event's
            // app label. Exceptions are printed and not passed back to the player.
            AliPlayerUtSdkHelper.getInstance().init(
                    getAppContext(),
                    new AliPlayerUtSdkHelper.UtSdkCustomEventSender() {
                        @Override
                        public void sendEvent(String appLabel, String pageName, int eventId, String arg1,
                                              String arg2, String arg3, Map<String, String> map) {
                            try {
                                UTOriginalCustomHitBuilder hitBuilder = new UTOriginalCustomHitBuilder(pageName, eventId, arg1,
                                        arg2, arg3, map);
                                UTAnalytics.getInstance().getTrackerByAppkey(appLabel).send(hitBuilder.build());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            );
            // Must come after the helper's init call, since it writes into the common args owned
            // by the helper's app context.
            applyUtArgs(AliPlayerUtSdkHelper.getInstance().getAppContext().getAppCommonArgs());
            UtUploadManager.getInstance().setListener(new IUtUploadListener() {
                @Override
                public void upload(String label, String... keyValue) {
                    try {
                        YLog.d("OTTPlayer", "upload() called with: label = [" + label + "], keyValues = [" + Arrays.toString(keyValue) + "]");
                        UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder(label);
                        if (keyValue != null) {
                            // With an odd count, a stack trace is printed as a warning and the
                            // last key is dropped. For example, ("a","1","b") gives length 2, so
                            // only a=1 is sent.
                            if (keyValue.length % 2 != 0) {
                                new Exception("UT Thread argument not correct, should be the multiple of 2").printStackTrace();
                            }
                            int length = keyValue.length % 2 == 0 ? keyValue.length : keyValue.length - 1;
                            for (int i = 0; i < length; i += 2) {
                                hitBuilder.setProperty(keyValue[i], keyValue[i + 1]);
                            }
                        }
                        // Upload events go to the tracker keyed by MTopConfig.utAppKey, not to the
                        // host app's own key.
                        UTAnalytics.getInstance().getTrackerByAppkey(getUTAppKey()).send(hitBuilder.build());
                    } catch (Exception e) {
                        YLog.w("OTTPlayer", "upload: exception ", e);
                    }
                }
            });
        }

        try {
            AliPlayerUpsClientParam upsParam = new AliPlayerUpsClientParam();
            upsParam.setUtid(UTDevice.getUtdid(application));
            // HTTPS is the default; server type 1 switches UPS requests to plain HTTP.
            upsParam.setUseHttps(true);
            if (config.getServerType() == 1) {
                upsParam.setUseHttps(false);
                upsParam.setUpsDomain(DomainConfig.getComplianceDomain(""));
            } else {
                upsParam.setUpsDomain(DomainConfig.getComplianceDomain(""));
            }
            upsParam.setAppVersion(curAppInfo.versionCode + "");
            // Only licenses 0, 1 and 7 are accepted, passed as their decimal string. Any other
            // value throws, which the catch below turns into a DNA_UPS_PARAM_INIT_ERROR upload,
            // and setClientParam is skipped.
            if (config.getLicense() == 1) {
              upsParam.setLicenseType(""+config.getLicense());
            } else if (config.getLicense() == 7) {
              upsParam.setLicenseType(""+config.getLicense());
            } else if (config.getLicense() == 0) {
              upsParam.setLicenseType(""+config.getLicense());
            } else {
              throw new IllegalArgumentException("Unsupported license:" + config.getLicense());
            }
            String ccode = config.getCcode();
            YLog.d("OTTPlayer", "ccode=" + ccode);
            upsParam.setCcode(ccode);
            upsParam.setServerEnv(0);
            // The auth code is passed to UPS only in internal mode.
            if (!externalMode) {
                upsParam.setAuthCode(config.getAuthCode());
            }
            upsParam.setTmallPid(config.getPid());
            if (externalMode) {
                upsParam.setAntiTheftChainClientType(AntiTheftChainClientType.External);
            } else {
                upsParam.setAntiTheftChainClientType(AntiTheftChainClientType.Internal);
            }
            upsParam.setUserAgent(OTTPlayer.buildUserAgent());
            // Reuses the client from initHttpManager, or the one the host set earlier. A null
            // client or an exception is only logged, and UPS is then configured without it.
            try {
                OkHttpClient okHttpClient = HttpRequestManager.getDefaultHttpClient();
                if (okHttpClient != null) {
                    upsParam.setOkHttpClient(okHttpClient);
                    YLog.d("OTTPlayer", "upsParam.setOkHttpClient ok");
                } else {
                    YLog.d("OTTPlayer", "upsParam.setOkHttpClient null");
                }
            } catch (Throwable e) {
                YLog.e("OTTPlayer", "upsParam.setOkHttpClient error");
            }

            UpsClientParamManager.getInstance().setClientParam(application, upsParam);
        } catch (Exception e) {
            // Any exception while building the parameters is reported with a fixed error code and
            // sub-code "0"; nothing is rethrown.
            UtUploadManager.getInstance().uploadError("DNA_UPS_PARAM_INIT_ERROR",
                    ErrorCodes.DNA_UPS_ERR_90000103.getCode() + "",
                    "0",
                    ErrorCodes.DNA_UPS_ERR_90000103.getMessage());
        }

        try {
            // An AliPlayerException is reported with its own error, sub-error and info. Any other
            // exception falls back to fixed codes.
            AliPlayerFactory.initMergeUrlModule(OTTPlayer.getAppContext(), new AliPlayerMergeUrlParamTest());
        } catch (AliPlayerException e) {
            UtUploadManager.getInstance().uploadError("DNA_MERGE_URL_ERROR",
                    e.getErrorCode() + "",
                    e.getSubErrorCode() + "",
                    e.getErrorInfo());
        } catch (Exception e) {
            UtUploadManager.getInstance().uploadError("DNA_MERGE_URL_ERROR",
                    ErrorCodes.DNA_MERGE_URL_ERR_90000103.getCode() + "",
                    "0",
                    ErrorCodes.DNA_MERGE_URL_ERR_90000103.getMessage());
        }

        try {
            // With P2P on, the device ID is the current UUID and playback is configured as VOD
            // before the manager starts. With P2P off, the manager is stopped.
            if (OTTPlayer.config.isOpenP2P()) {
                AliPlayerP2pParam p2pParam = new AliPlayerP2pParam();
                p2pParam.setDeviceId(OttSystemConfig.getUUID());
                p2pParam.setClientId("");
                p2pParam.setVideoType(AliPlayerP2p.VideoType.VOD);
                AliPlayerP2pManager.getInstance().setParams(p2pParam, application);
                AliPlayerP2pManager.getInstance().start3();
            } else {
                AliPlayerP2pManager.getInstance().stop2();
            }
        } catch (Exception e) {
            UtUploadManager.getInstance().uploadError("DNA_P2P_PARAM_INIT_ERROR",
                    ErrorCodes.DNA_P2P_ERR_92000100.getCode() + "",
                    "0",
                    ErrorCodes.DNA_P2P_ERR_92000100.getMessage());
        }
        // Each block above catches its own failures, so the TS proxy is configured even if UPS,
        // merge-URL or P2P setup failed.
        TsProxyManager.configure(new ProxyConstants());
    }

    /**
     * Builds the ad client's callbacks, passes pid and debug state to ShuyuAdClient, then
     * initialises AdClient with keys chosen by environment.
     */
    private static void initAdClient(Context context) {
        String env = Config.getAdEnv();
        IUTHelper.Initializer utInitialize = new IUTHelper.Initializer() {
            @Override
            public void initUT() {
                YLog.w("OTTPlayer", "IUTHelper.Initializer initUT:");
            }
        };
        IAppClient appClient = new IAppClient() {

            @Override
            public String getConvertedDomain(String srcDomain) {
                // Tries the compliance domain mapping first. If that returns empty, the original
                // domain is returned unchanged.
                if (OTTPlayer.isDebug()) {
                    YLog.d("OTTPlayer", "getConvertedDomain sourceUrl=" + srcDomain + " getTVComplianceCallback="
                            + OTTPlayer.getTVComplianceCallback());
                }

                String sourceDomain = DomainConfig.getComplianceDomain(srcDomain);

                if (OTTPlayer.isDebug()) {
                    YLog.d("OTTPlayer", "getConvertedDomain convertedUrl=" + sourceDomain);
                }
                String newSrcDomain = sourceDomain;
                if (TextUtils.isEmpty(newSrcDomain)) {
                    newSrcDomain = srcDomain;
                }
                return newSrcDomain;
            }

            @Override
            public String getCcode() {
                return config.getCcode();
            }

            @Override
            public String getAppID() {
                return OTTPlayer.getAppId();
            }

            @Override
            public AppType getAppType() {
                return AppType.INNER;
            }

            @Override
            public String getAppPid() {
                return OTTPlayer.getPid();
            }

            @Override
            public String getAppVersion() {
                return OTTPlayer.getCurAppInfo().versionName;
            }

            @Override
            public String getAppName() {
                return OTTPlayer.getCurAppInfo().appName;
            }

            @Override
            public String getPackageName() {
                return OTTPlayer.getCurAppInfo().packageName;
            }

            @Override
            public HashMap<String, String> getExtenalInfoMap() {
                // Builds a new map on every call, so UUID and GUID reflect their current values.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("ott_sdk_version", "1.0.1.77");
                map.put("uuid", OttSystemConfig.getUUID());
                map.put("guid", UtParams.getInstance().guid);
                map.put("device_model", Build.MODEL);
                map.put("product_name", OTTPlayer.getProductName());
                return map;
            }
        };
        ShuyuAdClient.getInstance().setPid(OTTPlayer.getPid());
        ShuyuAdClient.getInstance().setDebug(isDebug());
        // Any non-"formal" ad environment uses that environment's keys and server, regardless of
        // server type. Under "formal", server type 2 selects sandbox, 1 selects ready, and every
        // other value selects formal.
        if (!"formal".equals(env)) {
            AdClient.getInstance().init(
                    context,
                    Config.getAppKey(env), Config.getAppSecret(env),
                    getCachePath(context), SystemProUtils.getDomainForUrl(Config.getServerUrl(env)),
                    1000, 1000, utInitialize, appClient);
        } else {
            if (config.getServerType() == 2) {
                AdClient.getInstance().init(
                        context,
                        Config.getAppKey("sandbox"),
                        Config.getAppSecret("sandbox"),
                        getCachePath(context),
                        SystemProUtils.getDomainForUrl(Config.getServerUrl("sandbox")),
                        1000, 1000, utInitialize, appClient);
            } else if (config.getServerType() == 1) {
                AdClient.getInstance().init(
                        context,
                        Config.getAppKey("ready"),
                        Config.getAppSecret("ready"),
                        getCachePath(context),
                        SystemProUtils.getDomainForUrl(Config.getServerUrl("ready")),
                        1000, 1000, utInitialize, appClient);
            } else {
                AdClient.getInstance().init(
                        context,
                        Config.getAppKey("formal"),
                        Config.getAppSecret("formal"),
                        getCachePath(context),
                        SystemProUtils.getDomainForUrl(Config.getServerUrl("formal")),
                        1000, 1000, utInitialize, appClient);
            }
        }
    }

    /**
     * Absolute path of the context's cache directory, passed to AdClient as its cache location.
     */
    public static String getCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Registers the SDK-level UT instance with UT's crash handler disabled, logging tied to config
     * debug, and authentication using MTopConfig's UT key and secret.
     */
    static private void initUTAnalytics(final Application application) {
        UTAnalytics.getInstance().setAppApplicationInstance4sdk(application, new IUTApplication() {

            @Override
            public boolean isUTCrashHandlerDisable() {
                return true;
            }

            @Override
            public boolean isUTLogEnable() {
                return config.isDebug();
            }

            @Override
            public String getUTChannel() {
                return null;
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

            @Override
            public String getUTAppVersion() {
                return "1.0.1.77";
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                return new UTBaseRequestAuthentication(getUTAppKey(), getUTAppSecret());
            }
        });
        // A second, app-level UT registration happens only in external mode with app UT enabled
        // and a non-empty key and secret. It reports the host app's version code instead of the
        // SDK version.
        if (externalMode && config.isEnableAppUT()) {
            YLog.d("OTTPlayer", "enable app UT:" + config.getAppKey());
            if (!TextUtils.isEmpty(config.getAppKey())
                    && !TextUtils.isEmpty(config.getAppSecret())) {
                UTAnalytics.getInstance().setAppApplicationInstance(application, new IUTApplication() {

                    @Override
                    public boolean isUTCrashHandlerDisable() {
                        return true;
                    }

                    @Override
                    public boolean isUTLogEnable() {
                        return config.isDebug();
                    }

                    @Override
                    public String getUTChannel() {
                        return null;
                    }

                    @Override
                    public boolean isAliyunOsSystem() {
                        return false;
                    }

                    @Override
                    public IUTCrashCaughtListner getUTCrashCraughtListener() {
                        return null;
                    }

                    @Override
                    public String getUTAppVersion() {
                        return curAppInfo.versionCode + "";
                    }

                    @Override
                    public IUTRequestAuthentication getUTRequestAuthInstance() {
                        return new UTBaseRequestAuthentication(config.getAppKey(), config.getAppSecret());
                    }
                });
            }
        }
    }

    public static Context getAppContext() {
        return OTTPlayer.appContext;
    }

    /**
     * Returns false before init, unlike the plain config getters below.
     */
    public static boolean isDebug() {
        if (OTTPlayer.config == null) {
            return false;
        } else {
            return OTTPlayer.config.isDebug();
        }
    }

    /**
     * This and the getters down to getAppId read config directly, so calling them before init
     * throws NullPointerException.
     */
    public static int getSeverType() {
        return OTTPlayer.config.getServerType();
    }

    public static String getUTAppKey() {
        return MTopConfig.utAppKey;
    }

    public static String getUTAppSecret() {
        return MTopConfig.utAppSecret;
    }

    public static String getMTopAppKey() {
        // Server type 2 selects the sandbox key; every other type selects the regular one.
        // getMTopAppSecret follows the same rule.
        return OTTPlayer.config.getServerType() == 2 ? MTopConfig.sandboxAppKey : MTopConfig.appKey;
    }

    public static String getMTopAppSecret() {
        return OTTPlayer.config.getServerType() == 2 ? MTopConfig.sandboxAppSecret : MTopConfig.appSecret;
    }

    public static String getTopAppKey() {
        return OTTPlayer.config.getAppKey();
    }

    public static String getTopAppSecret() {
        return OTTPlayer.config.getAppSecret();
    }

    public static int getLicense() {
        return OTTPlayer.config.getLicense();
    }

    public static String getCCode() {
        // TextUtils.isEmpty treats null as empty, so a null ccode is returned as "".
        // getProductName and getPid do the same.
        if (!TextUtils.isEmpty(OTTPlayer.config.getCcode())) {
            return OTTPlayer.config.getCcode();
        } else {
            return "";
        }
    }

    public static String getProductName() {
        if (!TextUtils.isEmpty(OTTPlayer.config.getProductName())) {
            return OTTPlayer.config.getProductName();
        } else {
            return "";
        }
    }

    public static String getPid() {
        if (!TextUtils.isEmpty(OTTPlayer.config.getPid())) {
            return OTTPlayer.config.getPid();
        } else {
            return "";
        }
    }

    public static String getAppId() {
        if (!TextUtils.isEmpty(OTTPlayer.config.getAppId())) {
            return OTTPlayer.config.getAppId();
        } else {
            // Without a configured app ID, the UT app key with "@android" appended is used; for
            // example, key "k1" gives "k1@android".
            return MTopConfig.utAppKey + "@android";
        }
    }

    public static interface InitListener {
        void onInitComplete(boolean result);
    }

    /**
     * Set by init and called once at the end of initSdkModules.
     */
    private static InitListener initListener;
    private static long initStartTime;
    private static long initEndTime;

    /**
     * Runs on the thread started by init and passes itself as the listener. onCompleted only logs
     * the result code and whatever UUID is stored then; nothing waits on it.
     */
    private static class UuidGenerator implements IUUIDListener, Runnable {
        @Override
        public void run() {
            YLog.d("OTTPlayer", "generateUUIDAsyn " + "");
            CloudUUID.generateUUIDAsyn(UuidGenerator.this, "", OTTPlayer.getPid(), OTTPlayer.getLicense());
        }


        @Override
        public void onCompleted(int i, float v) {
            YLog.i("OTTPlayer", "uuid generate onCompleted: error=" + i + " uuid=" + OttSystemConfig.getUUID());
        }

    }
    static public boolean isP2POpen() {
        // Null-safe: reports false before init. isDefinitionSmoothSwitch below does the same.
        return OTTPlayer.config != null ? OTTPlayer.config.isOpenP2P() : false;
    }

    static public boolean isDefinitionSmoothSwitch() {
        return OTTPlayer.config != null ? OTTPlayer.config.isDefinitionSmoothSwitch() : false;
    }


    /**
     * 获取APP相关信息
     */
    public static AppInfoHelper.AppInfo2 getCurAppInfo() {
        return OTTPlayer.curAppInfo;
    }

    public static boolean isShowAdUI() {
        // Before init this and isEnableTsProxy default to true, not false.
        return OTTPlayer.config != null ? OTTPlayer.config.isShowAdUI() : true;
    }

    public static boolean isEnableTsProxy() {
        return OTTPlayer.config != null ? OTTPlayer.config.isEnableTsProxy() : true;
    }

    public static void setComplianceCallback(
            ITVComplianceCallback complianceCallback) {
        OTTPlayer.complianceCallback = complianceCallback;
    }

    public static ITVComplianceCallback getTVComplianceCallback() {
        return OTTPlayer.complianceCallback;
    }

    /**
     * Usable before init: if no context is set yet, it fills appContext and OttSystemConfig's
     * application from the given context. After init it keeps the context that init set.
     */
    public static IAbilityAdapter getAbilityAdapter(Context context){
        if(appContext == null){
            appContext = context.getApplicationContext();
            OttSystemConfig.setApplication(context);
        }
        return OttAbilityManager.getAbilityAdapter(context);
    }

    public static void updatePlayerAbility(boolean primaryModule) {
        // The boolean overload is for internal mode only; external mode throws
        // IllegalArgumentException.
        if (externalMode) { // not support for third party app
            throw new IllegalArgumentException(
                    "third party pls call updatePlayerAbility(String) instead");
        }
        OttAbilityManager.getInstance().updateAbility(primaryModule);
    }

    public static void updatePlayerAbility(String playerAbility) {
        // The string overload is for external mode only; internal mode throws
        // IllegalArgumentException.
        if (!externalMode) { // only for third party app
            throw new IllegalArgumentException(
                    "second party pls call updatePlayerAbility(boolean) instead");
        }
        OttAbilityManager.getInstance().updatePlayerAbility(playerAbility);
    }

    /**
     * Returns null unless init found no stored UUID and created the handler.
     */
    public static Handler getHandler() {
        return mainHandler;
    }

    private static boolean isUtDebugEnabled() {
        return "1".equals(SystemProUtils.getSystemProperties(""));
    }

    private static boolean isConfigDebugEnabled() {
        return "1".equals(SystemProUtils.getSystemProperties("debug.ottsdk.config"));
    }

    private static boolean isSurfaceDebugEnabled() {
        return "1".equals(SystemProUtils.getSystemProperties("debug.ottsdk.surface"));
    }

    private static void initReserved(Application application) {
    }

    public static boolean isDebugSurface() {
        return debugSurface;
    }

    public static PlayerType getCurPlayerType() {
        return playerType;
    }

    public static void setPlayerType(PlayerType type) {
        Log.d("OTTPlayer", "setPlayerType " + type);
        playerType = type;
        // AUTO clears the factory's player type, SYSTEM selects the Android player and PRIVATE
        // selects the core player. Any other value is only recorded in playerType.
        if (type == PlayerType.AUTO) {
            AliPlayerFactory.setAliPlayerType(null);
        } else if (type == PlayerType.SYSTEM) {
            AliPlayerFactory.setAliPlayerType(AliPlayerType.AliPlayerType_Android);
        } else if (type == PlayerType.PRIVATE) {
            AliPlayerFactory.setAliPlayerType(AliPlayerType.AliPlayerType_Core);
        }
    }

    public static void setTokenInfo(TokenInfo info) {
        tokenInfo = info;
    }

    public static TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /**
     * Plain holder for login token fields; setTokenInfo stores the caller's object as given and
     * getTokenInfo hands back that same reference.
     */
    public static class TokenInfo {
        public String token;
        public String expireTime;
        public String userId;
        public String tokenSecret;
        public String userName;
    }

    public static void setAsyncReleaseListener(IAsyncReleaseListener listener) {
        // Stored as given; null clears it, and getAsyncReleaseListener returns whatever was last
        // set.
        asyncReleaseListener = listener;
    }

    public static IAsyncReleaseListener getAsyncReleaseListener() {
        return asyncReleaseListener;
    }
}
