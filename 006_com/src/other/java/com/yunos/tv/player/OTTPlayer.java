/*
 * Static entry point for the player SDK. init builds the working configuration, debug flags, HTTP
 * client, DNS host list and security SDK, then makes sure a device UUID exists before finishInit
 * wires analytics, player modules, the UPS, merge-URL and P2P clients and the ad client, and tells
 * the InitListener. When no UUID exists, it is generated on a new thread, and completion is posted
 * back through a Handler on the calling HandlerThread's looper or the main looper, so init can
 * finish after it returns. All state sits in static fields, and several getters dereference
 * playerConfig without a null check, so init must run first.
 */
package com.yunos.tv.player;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.spdu.httpdns.HttpDns;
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
import com.yunos.tv.common.http.OKHttpHelper;
import com.yunos.tv.common.imageloader.ImageLoadManager;
import com.yunos.tv.common.internal.DebugOptionReader;
import com.yunos.tv.common.listener.IAbilityAdapter;
import com.yunos.tv.player.callback.IAsyncReleaseListener;
import com.yunos.tv.player.callback.ITVComplianceCallback;
import com.yunos.tv.player.config.AsyncStopConfig;
import com.yunos.tv.player.config.DomainConverter;
import com.yunos.tv.player.config.OTTPlayerConfig;
import com.yunos.tv.player.config.OttSystemConfig;
import com.yunos.tv.player.config.PlayerAbilityConfig;
import com.yunos.tv.player.config.PlayerConfig;
import com.yunos.tv.player.error.ErrorCodes;
import com.yunos.tv.player.manager.ModuleInitializer;
import com.yunos.tv.player.manager.P2pManager;
import com.yunos.tv.player.manager.PlayerAbilityManager;
import com.yunos.tv.player.manager.UpsClientManager;
import com.yunos.tv.player.tools.SdkKeys;
import com.yunos.tv.player.tools.ServiceChecker;
import com.yunos.tv.player.tools.SystemProUtils;
import com.yunos.tv.player.upload.OssUploader;
import com.yunos.tv.player.upload.UploadManager;
import com.yunos.tv.player.ut.IUtUploadListener;
import com.yunos.tv.player.ut.UtCommonInfo;
import com.yunos.tv.player.ut.UtReporter;
import com.yunos.tv.player.ut.UtUploader;
import com.yunos.tvtaobao.uuid.CloudUUID;
import com.yunos.tvtaobao.uuid.IUUIDListener;
import com.yunos.tvtaobao.uuid.TVAppUUIDImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OTTPlayer {
    private static final String TAG = "OTTPlayer";
    // OTTSDK 版本定义
    public static final String SDK_VERSION = "1.0.1.68";
    /**
     * Stored by setComplianceCallback. In this class it is only read by its getter and by the ad
     * client's debug log in getConvertedDomain.
     */
    private static ITVComplianceCallback complianceCallback = null;
    /**
     * A non-null value marks the SDK as initialized, and init returns early on it. It is built
     * from the caller's config through the OTTPlayerConfig constructor and may then have debug
     * forced on by a system property.
     */
    static OTTPlayerConfig playerConfig = null;
    /**
     * Told once by finishInit, with true. No path in this class reports false.
     */
    private static InitListener initListener = null;
    /**
     * Set when init starts and subtracted from initEndTime. The reported cost therefore includes
     * any wait for asynchronous UUID generation.
     */
    private static long initStartTime = 0;
    private static long initEndTime = 0;
    /**
     * Filled in init for the host package. It supplies the UPS app version and the ad client's
     * name, version and package answers.
     */
    private static ServiceChecker.AppInfo curAppInfo;
    /**
     * Assigned only when no UUID exists yet. If a UUID was already present, it stays null and
     * getHandler returns null.
     */
    private static Handler handler;
    /**
     * Captured once in init from the debug.ottsdk.surface system property. Changing the property
     * later has no effect until the process restarts.
     */
    private static boolean debugSurface = false;

    /**
     * Starts at AUTO. setPlayerType changes it and pushes the matching choice to the player
     * factory.
     */
    private static PlayerType playerType = PlayerType.AUTO;

    /**
     * Chooses the third-party or second-party branch for the security auth code, player ability,
     * UPS auth and anti-theft type, and which updatePlayerAbility overload is allowed. It stays
     * false until init sets it.
     */
    public static boolean thirdParty;
    /**
     * Set by init, and also by getAbilityAdapter when it is called before init. The rest of the
     * class reads it through getAppContext.
     */
    public static Context appContext;
    public static Application application;
    public static TransStream transStream;

    private static IAsyncReleaseListener asyncReleaseListener;

    /**
     * Plain holder for token fields. setTokenInfo stores it and getTokenInfo returns the same
     * reference; nothing in this class reads the fields.
     */
    public static class TokenInfo {
        public String key;
        public String secret;
        public String uid;
        public String timestamp;
        public String sign;
    }

    private static TokenInfo tokenInfo;
    /**
     * OTTSDK
     */
    public interface InitListener {
        /**
         * onInitComplete
         *
         * @param success true，false
         */
        public void onInitComplete(boolean success);
    }

    /**
     * Hands the context to the HttpDns singleton before its host list. The host list is built from
     * a fixed array.
     */
    private static void initHttpDns(Context context) {
        String[] loadedOriginHostsArray = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        List<String> originHosts = new ArrayList<String>();
        // Arrays.asList gives a fixed-size view, so its items are copied into an ArrayList before
        // being handed over.
        originHosts.addAll(Arrays.asList(loadedOriginHostsArray));
        HttpDns.getInstance().setHttpDnsContext(context);
        HttpDns.getInstance().setHosts(originHosts);
    }

    /**
     * OTTSDK
     *
     * @param app Application
     * @param config OTTSDK
     * @param thirdParty true
     */
    public static void init(Application app, OTTPlayerConfig config, boolean thirdParty, InitListener listener) {
        // Once playerConfig is set, later calls return at once. The new config and listener are
        // ignored, and the listener is not called again.
        if (playerConfig != null) {
            //已经初始化，就不再执行初始化
            return;
        }
        YLog.d(TAG, "init begin");
        YLog.d(TAG, "sdk_version" + "=" + SDK_VERSION);
        initStartTime = System.currentTimeMillis();
        // The same Application instance is kept both as the generic context and as the Application
        // that finishInit and the UUID callback use.
        appContext = app;
        application = app;
        OttSystemConfig.setApplication(application);
        OTTPlayer.thirdParty = thirdParty;
        initListener = listener;

        // Must run before finishInit, because the UPS parameters and the ad client read curAppInfo
        // fields without a null check.
        curAppInfo = ServiceChecker.getAppInfo(app, app.getPackageName());

        playerConfig = new OTTPlayerConfig(config);

        // Setting the debug.ottsdk.config system property to "1" forces debug on even when the
        // caller's config has it off. No property turns debug off.
        if (isConfigDebug()) {
            playerConfig.setDebug(true);
        }

        // Copied after the possible override, so PlayerConfig.debug and playerConfig.isDebug()
        // agree from here on.
        PlayerConfig.debug = playerConfig.isDebug();

        // This can only switch reporter debugging on. If the property is not "1", UtReporter.debug
        // keeps its existing value.
        if (isUtDebugOn()) {
            UtReporter.debug = true;
        }
        if (PlayerConfig.debug) {
            AliPlayerFactory.openDebugLog(true);
        }else {
            AliPlayerFactory.openDebugLog(false);
        }
        debugSurface = isSurfaceDebug();

        if (playerConfig.isDebug()) {
            YLog.d(TAG, "init cfg=" + config);
        }

        // The debug.ottsdk.async_stop system property, when set, wins over the config value, which
        // serves as the default.
        AsyncStopConfig.enabled = PlayerConfig.getBoolProperty("debug.ottsdk.async_stop", playerConfig.isEnableAsyncStop());
        AsyncStopConfig.retryTime = playerConfig.getAsyncStopRetryTime();

        ImageLoadManager.setDefaultContext(app);

        // Both steps run after playerConfig is assigned, because createHttpClient reads its debug
        // and HTTP-DNS flags.
        initHttpDns(app);
        initHttpManager();

        // Reads getLicense, which dereferences playerConfig, so it has to come after the config is
        // built. Its failures are logged and init carries on.
        initSecuritySdk(app);

        CloudUUID.init(app.getApplicationContext(), playerConfig.isDebug());
        CloudUUID.setAndroidOnly(true);
        // With no stored UUID, generation is asynchronous and finishInit runs later. Otherwise
        // finishInit runs right here, and the listener is called before init returns.
        if (CloudUUID.isUUIDExist() == TVAppUUIDImpl.UUID_FORM_WHERE.NONE) {
            YLog.d(TAG, "init uuid not exist");
            //这里修改为如果app在子线程异步初始化，需要确保这里的handler是有looper的。
            Thread curThread = Thread.currentThread();
            // The posted finishInit needs a thread with a looper. A HandlerThread caller gets its
            // own looper back; any other thread falls back to the main looper.
            if (curThread instanceof HandlerThread) {
                YLog.d(TAG, "instance handler from HandlerThread");
                handler = new Handler(((HandlerThread)curThread).getLooper());
            } else {
                YLog.d(TAG, "instance handler from MainLooper");
                handler = new Handler(getAppContext().getMainLooper());
            }

            // The handler is assigned above before this thread starts, so onCompleted normally
            // finds it set.
            Thread t = new Thread(new UuidGenerateTask());
            t.start();
        } else {
            YLog.d(TAG, "init uuid exist");
            finishInit(app);
        }
    }

    /**
     * Runs on its own thread and passes itself as the listener to asynchronous UUID generation,
     * along with the pid and license from the config. onCompleted only logs the error code:
     * finishInit runs, and success is reported, whatever the outcome.
     */
    static private class UuidGenerateTask implements IUUIDListener, Runnable {

        @Override
        public void run() {
            YLog.d(TAG, "generateUUIDAsyn " + "");
            CloudUUID.generateUUIDAsyn(this, "", getPid(), OTTPlayer.getLicense());
        }

        @Override
        public void onCompleted(int error, float time) {
            YLog.i(TAG, "uuid generate onCompleted: error=" + error + " time:" + time);
            // With no handler, finishInit runs directly on whichever thread delivered the
            // completion callback.
            if (handler == null) {
                YLog.e(TAG, "uuid generate onCompleted mHandler==null");
                finishInit(application);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishInit(application);
                    }
                });
            }
        }
    }

    /**
     * Second half of init, reached either inline or through the posted UUID callback. The order
     * matters: SdkKeys.update runs before initPlayerModules, whose upload listener reads the UT
     * app key.
     */
    private static void finishInit(Application app) {

        YLog.d(TAG,  "");

        if (!thirdParty) {
            initReserved(app);
        }

        ModuleInitializer.init(app.getApplicationContext());
        initUTAnalytics(app);

        SdkKeys.update();
        // SdkKeys.pid takes the raw config value, which may be null, unlike getPid, which maps
        // null or empty to "".
        SdkKeys.pid = playerConfig.getPid();

        initPlayerModules(app);

        // The ad client's failures, including Errors, are caught and printed, so the timing report
        // and the success callback still happen.
        try {
            initAdClient(app);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        initEndTime = System.currentTimeMillis();
        // The elapsed milliseconds are narrowed to int for reporting. For example, a start of 1000
        // and an end of 2500 give 1500.
        int time = (int)(initEndTime - initStartTime);
        YLog.d(TAG, "init end: time cost=" + time + "");
        UtReporter.getInstance().reportInitTime(time);
        if (initListener != null) {
            initListener.onInitComplete(true);
        }
    }

    /**
     * The auth code is chosen first by thirdParty and then by whether the license is 7.
     * SecException is logged with its error code and any other Throwable is logged generally;
     * neither stops init.
     */
    private static void initSecuritySdk(final Context context) {
        try {
            String authCode;
            if (thirdParty) {
                authCode = "";
                if (getLicense() == 7) {
                    authCode = "";
                }
            } else {
                authCode = "";
                if (getLicense() == 7) {
                    authCode = "";
                }
            }

            YLog.d(TAG, "initSecuritySDK authCode set");
            SecurityGuardManager.getInitializer(authCode).initialize(context.getApplicationContext());
            YLog.d(TAG, "initSecuritySDK success");
        } catch (SecException e) {
            YLog.e(TAG, "initSecuritySDK error code=" + e.getErrorCode(), e);
        } catch (Throwable e) {
            YLog.e(TAG, "initSecuritySDK error", e);
        }
    }

    /**
     * Keeps any default OkHttp client that is already installed. A Throwable while probing is
     * ignored, and the code goes on to build and install a new client.
     */
    private static void initHttpManager() {
        OkHttpClient client = null;
        try {
            client = HttpRequestManager.getDefaultHttpClient();
            if (client != null) {
                YLog.i(TAG, "initHttpManager client already set");
                return;
            }
        } catch (Throwable e) {
        }

        if (client == null) {
            try {
                HttpRequestManager.setDefaultHttpClient(createHttpClient());
                // The debug reader consults playerConfig on every call, so it reflects the current
                // debug flag rather than the value at install time.
                HttpRequestManager.setDebug(new DebugOptionReader() {
                    @Override
                    public boolean isDebug() {
                        return playerConfig.isDebug();
                    }
                });
            } catch (Throwable e) {
                YLog.w(TAG, "setDefaultHttpClient exception ", e);
            }
        }
    }

    /**
     * OkHttp runs application interceptors in the order they are added. The logging interceptor is
     * added before the retry interceptor with 3, so it sits outside it in the chain. Bodies are
     * logged only in debug mode.
     */
    private static OkHttpClient createHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        if (playerConfig.isDebug()) {
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        }
        else {
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(interceptor);
        builder.addInterceptor(new OKHttpHelper.RetryIntercepter(3));

        // A custom DNS resolver is installed only when the config asks for HTTP DNS; otherwise
        // OkHttp's default resolution is used.
        if (playerConfig.isNeedHttpDns()) {
            builder.dns(new HttpDnsLookupHelper(getAppContext(), playerConfig.isDebug()));
        }
        return builder.build();
    }

    /**
     * Copies the shared UtCommonInfo fields into the player UT helper's common arguments. The
     * display height and width are turned into strings with String.valueOf.
     */
    private static void fillCommonArgs(AppCommonArgs args) {
        args.setApkName(UtCommonInfo.getInstance().apkName);
        args.setAppId(UtCommonInfo.getInstance().appId);
        args.setAppName(UtCommonInfo.getInstance().appName);
        args.setAppVer(UtCommonInfo.getInstance().appVer);
        args.setChannel(UtCommonInfo.getInstance().channel);
        args.setDvh(String.valueOf(UtCommonInfo.getInstance().dvh));
        args.setDvw(String.valueOf(UtCommonInfo.getInstance().dvw));
        args.setGuid(UtCommonInfo.getInstance().guid);
        args.setPid(UtCommonInfo.getInstance().pid);
        args.setUuid(UtCommonInfo.getInstance().uuid);
        args.setYtId(UtCommonInfo.getInstance().ytId);
    }

    private static String buildUserAgent() {
        String ua = "";

        ua += OTTPlayer.SDK_VERSION + ";";// sdk version
        ua += "Android" + ";";// platform
        ua += Build.VERSION.RELEASE + ";";// android version
        ua += Build.MODEL;// product model

        return ua;
    }


    private static void initPlayerModules(final Application app) {
        // A third party uses the system-reported ability string, falling back to the config's
        // string when that is empty, and loads PlayerAbilityConfig before applying it. A second
        // party applies the boolean form with true.
        if (thirdParty) {
            String playerAbility = PlayerAbilityConfig.getSystemAbility();
            if (TextUtils.isEmpty(playerAbility)) {
                playerAbility = playerConfig.getPlayerAbility();
            }
            PlayerAbilityConfig.getInstance().load();
            PlayerAbilityManager.getInstance().updatePlayerAbility(playerAbility);
        } else {
            PlayerAbilityManager.getInstance().updatePlayerAbility(true);
        }

        // ut module
        AliPlayerUtSdkHelper.getInstance().init(getAppContext(), new AliPlayerUtSdkHelper.UtSdkCustomEventSender() {

            // Bridges player SDK custom events to the UT tracker for the given app key. Any
            // exception is printed and the event is dropped.
            @Override
            public void sendEvent(String utAppkey, String pageName, int eventId, String arg1, String arg2, String arg3, Map<String, String> customKVPair) {
                try {
                    UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pageName, eventId, arg1, arg2, arg3, customKVPair);
                    UTAnalytics.getInstance().getTrackerByAppkey(utAppkey).send(builder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs after the helper's init above, because the common-args object is obtained through
        // the helper's app context.
        fillCommonArgs(AliPlayerUtSdkHelper.getInstance().getAppContext().getAppCommonArgs());

        UtUploader.getInstance().setUploadListener(new IUtUploadListener() {
            @Override
            public void upload(String label, String... keyValues) {
                try {
                    YLog.d(TAG, "upload() called with: label = [" + label + "], keyValues = [" + keyValues + "]");
                    UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(label);
                    if(keyValues != null){
                        if (keyValues.length % 2 != 0) {
                            new Exception("UT Thread argument not correct, should be the multiple of 2").printStackTrace();
                        }
                        int minLen = keyValues.length % 2 == 0 ? keyValues.length : keyValues.length - 1;
                        for (int i = 0; i < minLen; i += 2) {
                            builder.setProperty(keyValues[i], keyValues[i + 1]);
                        }
                    }
                    // The tracker key is read when each upload happens, not when the listener is
                    // registered.
                    UTAnalytics.getInstance().getTrackerByAppkey(OTTPlayer.getUTAppKey()).send(builder.build());
                } catch (Exception e) {
                    YLog.w(TAG, "upload: exception ", e);
                }
            }
        });

        // ups client
        try {
            // Any exception in this block, including the unsupported-license throw below, is
            // reported through commitError with the UPS code. The UPS client is then left
            // uninitialized, while the rest of the setup continues.
            AliPlayerUpsClientParam upsClientParam = new AliPlayerUpsClientParam();
            upsClientParam.setUtid(UTDevice.getUtdid(app));
            upsClientParam.setUseHttps(true);

            // Server type 1 turns HTTPS off. Both branches pass their domain through
            // DomainConverter.
            if (playerConfig.getServerType() == 1) {
                upsClientParam.setUseHttps(false);
                upsClientParam.setUpsDomain(DomainConverter.convert(""));
            } else {
                upsClientParam.setUpsDomain(DomainConverter.convert(""));
            }

            upsClientParam.setAppVersion(curAppInfo.versionCode + "");

            // Only licenses 0, 1 and 7 are accepted, each sent as its decimal string. For example,
            // license 3 throws here, and the catch below reports DNA_UPS_PARAM_INIT_ERROR.
            if (playerConfig.getLicense() == 1) {
                upsClientParam.setLicenseType(playerConfig.getLicense() + "");
            }
            else if (playerConfig.getLicense() == 7) {
                upsClientParam.setLicenseType(playerConfig.getLicense() + "");
            }
            else if (playerConfig.getLicense() == 0) {
                upsClientParam.setLicenseType(playerConfig.getLicense() + "");
            }
            else {
                throw new IllegalArgumentException("Unsupported license:" + playerConfig.getLicense());
            }

            String ccode = playerConfig.getCcode();
            YLog.d(TAG, "ccode=" + ccode);
            upsClientParam.setCcode(ccode);
            upsClientParam.setServerEnv(0);

            // The config's auth code is passed only for second-party use; third parties leave it
            // unset.
            if (!thirdParty) {
                upsClientParam.setAuthCode(playerConfig.getAuthCode());
            }

            upsClientParam.setTmallPid(playerConfig.getPid());

            // The anti-theft client type follows the same split: External for third parties,
            // Internal otherwise.
            if (thirdParty) {
                upsClientParam.setAntiTheftChainClientType(AntiTheftChainClientType.External);
            } else {
                upsClientParam.setAntiTheftChainClientType(AntiTheftChainClientType.Internal);
            }
            upsClientParam.setUserAgent(buildUserAgent());

            UpsClientManager.getInstance().init(app, upsClientParam);
        } catch (Exception e) {
            UtUploader.getInstance().commitError("DNA_UPS_PARAM_INIT_ERROR", ErrorCodes.DNA_UPS_ERR_90000103.getCode() + "", "0",
                    ErrorCodes.DNA_UPS_ERR_90000103.getMessage());
        }

        // dna mergeurl
        try {
            // A failure carrying the player exception type reports its own error and sub-error
            // codes. Any other exception reports the fixed merge-URL error code with sub-code "0".
            AliPlayerMergeUrlParamTest aliPlayerMergeUrlParamOTT = new AliPlayerMergeUrlParamTest();
            AliPlayerFactory.initMergeUrlModule(getAppContext(), aliPlayerMergeUrlParamOTT);
        } catch (AliPlayerException e) {
            UtUploader.getInstance().commitError("DNA_MERGE_URL_ERROR", e.getErrorCode() + "", e.getSubErrorCode() + "", e.getErrorInfo());
        } catch (Exception e) {
            UtUploader.getInstance().commitError("DNA_MERGE_URL_ERROR", ErrorCodes.DNA_MERGE_URL_ERR_90000103.getCode() + "", "0",
                    ErrorCodes.DNA_MERGE_URL_ERR_90000103.getMessage());
        }

        // p2p
        try {
            // With P2P disabled, stop is still called, so the P2P manager is told explicitly that
            // it is not in use.
            if (playerConfig.isOpenP2P()) {
                AliPlayerP2pParam mDefault = new AliPlayerP2pParam();
                // The device id comes from OttSystemConfig's UUID, which is set up earlier in
                // init.
                mDefault.setDeviceId(OttSystemConfig.getUUID());
                mDefault.setClientId("");
                mDefault.setVideoType(AliPlayerP2p.VideoType.VOD);
                P2pManager.getInstance().init(mDefault, app);
                P2pManager.getInstance().start();
            } else {
                P2pManager.getInstance().stop();
            }
        } catch (Exception e) {
            UtUploader.getInstance().commitError("DNA_P2P_PARAM_INIT_ERROR", ErrorCodes.DNA_P2P_ERR_92000100.getCode() + "", "0",
                    ErrorCodes.DNA_P2P_ERR_92000100.getMessage());
        }

        // Registers the upload backend last, after the player modules are set up.
        final OssUploader aliyunOssUploader = new OssUploader();
        UploadManager.setUploader(aliyunOssUploader);
    }

    /**
     * Builds the ad SDK client. Its callbacks answer queries from the current OTTPlayer state each
     * time they are called, and the ad environment plus the server type decide which key, secret
     * and server URL are used.
     */
    private static void initAdClient(Context context) {
        String adEnv = Config.getAdEnv();

        // The UT initializer required by the ad SDK only logs; analytics are already set up by
        // initUTAnalytics.
        IUTHelper.Initializer utInit = new IUTHelper.Initializer() {
            @Override
            public void initUT() {
                YLog.w(TAG, "IUTHelper.Initializer initUT:");
            }
        };

        IAppClient appClient = new IAppClient() {

            /* (non-Javadoc)
            * @see com.yunos.advert.sdk.IAppClient#getConvertedDomain(java.lang.String)
            */
            @Override
            public String getConvertedDomain(String domain) {
                if (OTTPlayer.isDebug()) {
                    YLog.d(TAG, "getConvertedDomain sourceUrl=" + domain + " getTVComplianceCallback="
                            + getTVComplianceCallback());
                }
                // When the converter returns null or empty, the original domain is handed back
                // unchanged.
                String tmpUrl = DomainConverter.convert(domain);

                if (OTTPlayer.isDebug()) {
                    YLog.d(TAG, "getConvertedDomain convertedUrl=" + tmpUrl);
                }

                if (!TextUtils.isEmpty(tmpUrl)) {
                    return tmpUrl;
                }

                return domain;
            }


            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getCcode()
             */
            @Override
            public String getCcode() {
                return playerConfig.getCcode();
            }

            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getAppID()
             */
            @Override
            public String getAppID() {
                return OTTPlayer.getAppId();
            }

            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getAppType()
             */
            @Override
            public AppType getAppType() {
                // Reports INNER no matter what thirdParty is set to.
                return AppType.INNER;
            }

            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getAppPid()
             */
            @Override
            public String getAppPid() {
                return OTTPlayer.getPid();
            }

            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getAppVersion()
             */
            @Override
            public String getAppVersion() {
                // These three answers read curAppInfo, which init fills before finishInit can
                // reach this point.
                return getCurAppInfo().versionName;
            }

            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getAppName()
             */
            @Override
            public String getAppName() {
                return getCurAppInfo().appName;
            }

            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getPackageName()
             */
            @Override
            public String getPackageName() {
                return getCurAppInfo().packageName;
            }

            /* (non-Javadoc)
             * @see com.yunos.advert.sdk.IAppClient#getExtenalInfoMap()
             */
            @Override
            public HashMap<String, String> getExtenalInfoMap() {
                // Builds a fresh map on each call, so the ad SDK always sees the current UUID,
                // GUID and product name.
                HashMap<String, String> hashMap = new HashMap<String, String>();

                hashMap.put("ott_sdk_version", SDK_VERSION);
                hashMap.put("uuid", UtCommonInfo.getInstance().uuid);
                hashMap.put("guid", UtCommonInfo.getInstance().guid);
                hashMap.put("device_model", android.os.Build.MODEL);
                // getProductName maps a null or empty config value to "", so no null is stored
                // here.
                hashMap.put("product_name", getProductName());

                return hashMap;
            }
        };

        ShuyuAdClient.getInstance().setPid(getPid());

        // Any ad environment other than "formal" is used as it stands. Under "formal", server type
        // 2 selects sandbox, 1 selects ready, and any other value stays formal.
        if (!"formal".equals(adEnv)) {
            AdClient.getInstance().init(context, Config.getAppKey(adEnv), Config.getAppSecret(adEnv),
                    getCachePath(context), SystemProUtils.getDomainForUrl(Config.getServerUrl(adEnv)), 1000, 1000, utInit, appClient);
        } else {
            if (playerConfig.getServerType() == 2) {
                AdClient.getInstance().init(context, Config.getAppKey("sandbox"), Config.getAppSecret("sandbox"),
                        getCachePath(context), SystemProUtils.getDomainForUrl(Config.getServerUrl("sandbox")), 1000, 1000, utInit, appClient);
            } else if (playerConfig.getServerType() == 1) {
                AdClient.getInstance().init(context, Config.getAppKey("ready"), Config.getAppSecret("ready"),
                        getCachePath(context), SystemProUtils.getDomainForUrl(Config.getServerUrl("ready")), 1000, 1000, utInit, appClient);
            } else {
                AdClient.getInstance().init(context, Config.getAppKey("formal"), Config.getAppSecret("formal"),
                        getCachePath(context), SystemProUtils.getDomainForUrl(Config.getServerUrl("formal")), 1000, 1000, utInit, appClient);
            }
        }
    }

    /**
     * Returns the absolute path of the app-private cache directory, which the ad SDK receives as
     * its cache location.
     */
    public static String getCachePath(Context context) {
        String cachePath = context.getCacheDir().getAbsolutePath();
        return cachePath;
    }

    private static void initReserved(Application app) {

    }
    private static void initUTAnalytics(Application app) {
        // Registers the SDK itself with UT. The reported version is SDK_VERSION, not the host
        // app's, and UT's crash handler is switched off by returning true below.
        UTAnalytics.getInstance().setAppApplicationInstance4sdk(app, new IUTApplication() {

            @Override
            public String getUTAppVersion() {
                return SDK_VERSION;
            }

            @Override
            public String getUTChannel() {
                return null;
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                // Key and secret are read from SdkKeys each time the authentication object is
                // requested.
                return new UTBaseRequestAuthentication(OTTPlayer.getUTAppKey(), OTTPlayer.getUTAppSecret());
            }

            @Override
            public boolean isUTLogEnable() {
                // Dereferences playerConfig directly, so it relies on init having assigned it.
                return (OTTPlayer.playerConfig).isDebug();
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
            public boolean isUTCrashHandlerDisable() {
                return true;
            }
        });
    }

    /**
     * getContext
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Safe before init; returns false until playerConfig is assigned.
     */
    public static boolean isDebug() {
        if (playerConfig == null) {
            return false;
        }

        return playerConfig.isDebug();
    }

    /**
     * Throws NullPointerException before init, since playerConfig is still null.
     */
    public static int getSeverType() {
        return playerConfig.getServerType();
    }

    public static String getUTAppKey() {
        return SdkKeys.utAppKey;
    }

    public static String getUTAppSecret() {
        return SdkKeys.utAppSecret;
    }

    /**
     * Server type 2 picks the sandbox MTop key; every other type uses the normal key. The secret
     * getter below follows the same rule.
     */
    public static String getMTopAppKey() {
        String topAppKey = (playerConfig.getServerType() == 2) ? SdkKeys.mtopSandboxAppKey : SdkKeys.mtopAppKey;
        return topAppKey;
    }

    public static String getMTopAppSecret() {
        String topAppSecret = (playerConfig.getServerType() == 2) ? SdkKeys.mtopSandboxAppSecret : SdkKeys.mtopAppSecret;
        return topAppSecret;
    }

    /**
     * Taken straight from the caller's config, with no fallback for null.
     */
    public static String getTopAppKey() {
        String topAppKey = playerConfig.getAppKey();
        return topAppKey;
    }

    public static String getTopAppSecret() {
        String topAppSecret = playerConfig.getAppSecret();
        return topAppSecret;
    }

    public static int getLicense() {
        return playerConfig.getLicense();
    }

    /**
     * A null or empty ccode comes back as "". For example, null returns "", not null.
     */
    public static String getCCode() {
        if (!TextUtils.isEmpty(playerConfig.getCcode())) {
            return playerConfig.getCcode();
        }
        return "";
    }

    public static String getProductName() {
        if (!TextUtils.isEmpty(playerConfig.getProductName())) {
            return playerConfig.getProductName();
        }
        return "";
    }

    public static String getPid() {
        if (!TextUtils.isEmpty(playerConfig.getPid())) {
            return playerConfig.getPid();
        }
        return "";
    }

    /**
     * When the config has no app id, it is built from the UT key. For example, key "k" gives
     * "k@android".
     */
    public static String getAppId() {
        if (!TextUtils.isEmpty(playerConfig.getAppId())) {
            return playerConfig.getAppId();
        }

        String appId = SdkKeys.utAppKey + "@" + "android";
        return appId;
    }

    /**
     * Returns false before init instead of failing.
     */
    public static boolean isP2POpen() {

        return playerConfig != null ? playerConfig.isOpenP2P() : false;
    }

    public static boolean isDefinitionSmoothSwitch() {
        if (playerConfig != null) {
            return playerConfig.isDefinitionSmoothSwitch();
        }
        return false;
    }

    public static ServiceChecker.AppInfo getCurAppInfo() {
        return curAppInfo;
    }

    /**
     * Unlike the other null-safe getters, this one defaults to true before init.
     */
    public static boolean isShowAdUI() {
        return playerConfig != null ? playerConfig.isShowAdUI() : true;
    }

    public static void setComplianceCallback(ITVComplianceCallback callback) {
        complianceCallback = callback;
    }

    public static ITVComplianceCallback getTVComplianceCallback() {
        return complianceCallback;
    }

    /**
     * May be called before init. It fills appContext and OttSystemConfig only when appContext is
     * still null, so a later init replaces them.
     */
    public static IAbilityAdapter getAbilityAdapter(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();

            OttSystemConfig.setApplication(context);
        }
        return PlayerAbilityManager.getAbilityAdapter(context);
    }

    /**
     * Allowed only for second-party use. Since thirdParty is false until init sets it, this
     * overload is the one that works before init.
     */
    public static void updatePlayerAbility(boolean useAliPlayer) {
        if (thirdParty) {
            throw new IllegalArgumentException("third party pls call updatePlayerAbility(String) instead");
        }
        PlayerAbilityManager.getInstance().updatePlayerAbility(useAliPlayer);
    }

    /**
     * Allowed only after init has run with thirdParty true; otherwise it throws.
     */
    public static void updatePlayerAbility(String playerAbility) {
        if (!thirdParty) {
            throw new IllegalArgumentException("second party pls call updatePlayerAbility(boolean) instead");
        }
        PlayerAbilityManager.getInstance().updatePlayerAbility(playerAbility);
    }

    /**
     * Returns null when a UUID already existed at init, or when init has not run.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * A property value of exactly "1" means on; anything else, including an unset property, means
     * off.
     */
    private static boolean isUtDebugOn() {
        String uoff = SystemProUtils.getSystemProperties("");
        boolean ret = "1".equals(uoff);
        return ret;
    }

    private static boolean isConfigDebug() {
        // Only "1" counts as on, so the property can force debug on but cannot turn it off.
        String property = SystemProUtils.getSystemProperties("debug.ottsdk.config");
        boolean ret = "1".equals(property);
        return ret;
    }

    private static boolean isSurfaceDebug() {
        String property = SystemProUtils.getSystemProperties("debug.ottsdk.surface");
        boolean ret = "1".equals(property);
        return ret;
    }

    /** @hide **/
    public static boolean isDebugSurface() {
        return debugSurface;
    }

    /** @hide **/
    public static PlayerType getCurPlayerType() {
        return playerType;
    }

    /**
     *
     *
     * @param type  {@linkplain PlayerType}
     */
    public static void setPlayerType(PlayerType type) {
        // AUTO passes null to the factory, SYSTEM selects the Android player type and PRIVATE the
        // core player. Any other value, including null, is stored without touching the factory.
        Log.d(TAG, "setPlayerType " + type);
        playerType = type;
        if (playerType == PlayerType.AUTO) {
            AliPlayerFactory.setAliPlayerType(null);
        } else if (playerType == PlayerType.SYSTEM) {
            AliPlayerFactory.setAliPlayerType(AliPlayerType.AliPlayerType_Android);
        } else if (playerType == PlayerType.PRIVATE) {
            AliPlayerFactory.setAliPlayerType(AliPlayerType.AliPlayerType_Core);
        }
    }

    /**
     * TOKEN  API
     *
     * @param tokenInfo  {@linkplain TokenInfo}
     */
    public static void setTokenInfo(TokenInfo tokenInfo) {
        // The reference is stored as given; later changes to its fields are seen by getTokenInfo
        // callers.
        OTTPlayer.tokenInfo = tokenInfo;
    }

    /** @hide **/
    public static TokenInfo getTokenInfo() {
        return OTTPlayer.tokenInfo;
    }

    public static void setAsyncReleaseListener(IAsyncReleaseListener listener) {
        // Kept for other code to fetch through getAsyncReleaseListener. Passing null clears it.
        asyncReleaseListener = listener;
    }

    /** @hide **/
    public static IAsyncReleaseListener getAsyncReleaseListener() {
        return asyncReleaseListener;
    }
}
