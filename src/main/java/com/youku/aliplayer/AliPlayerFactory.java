/*
 * Builds player components and decides which playback core new players and merge-url objects use.
 * preInitAliPlayer loads the native libraries, and checkPreInit runs it with default paths from
 * the creators until the flag is set. reloadAliPlayerType recomputes the shared static core type
 * from the cached ability object, the user override and a debug system property, each later source
 * outranking the earlier, and publishes it to ApcContext. createAliPlayer falls back to the
 * Android type when the chosen core cannot be constructed. The merge-url helpers configure, start,
 * stop and release the shared HulkCache instance.
 */
package com.youku.aliplayer;

import android.content.Context;

import com.youku.aliplayer.ability.AliPlayerAbility;
import com.youku.aliplayer.ability.impl.AliPlayerAbilityImpl;
import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.impl.AliPlayerImpl;
import com.youku.aliplayer.loader.AliPlayerLoader;
import com.youku.aliplayer.loader.impl.AliPlayerLoaderImpl;
import com.youku.aliplayer.mergeurl.AliPlayerMergeUrl;
import com.youku.aliplayer.mergeurl.impl.AliPlayerCoreMergeUrl;
import com.youku.aliplayer.mergeurl.impl.AndroidMediaPlayerMergeUrl;
import com.youku.aliplayer.mergeurl.model.AliPlayerMergeUrlParam;
import com.youku.aliplayer.p2p.AliPlayerP2p;
import com.youku.aliplayer.p2p.impl.AliPlayerP2pImpl;
import com.youku.aliplayer.ups.AliPlayerUpsClient;
import com.youku.aliplayer.ups.impl.AliPlayerUpsClientImpl;
import com.youku.aliplayer.ups.module.AliPlayerUpsClientParam;
import com.youku.aliplayer.utils.ApLog;
import com.youku.aliplayer.utils.ApUtils;
import com.youku.aliplayercommon.utils.LogUtils;
import com.youku.aliplayercommon.utils.SystemUtils;
import com.youku.aliplayercommon.utils.ThreadManager;
import com.youku.aliplayercore.AliPlayerCoreFactory;
import com.youku.aliplayercore.AliPlayerType;
import com.youku.aliplayercore.hulkcache.HulkCache;
import com.youku.aliplayercore.ut.model.ApcContext;
import com.youku.antitheftchain.interfaces.AntiTheftChainClientType;
import com.youku.ups.UpsClientFactory;

/**
 * 播放器工厂类
 * 提供各种播放器组件工厂方法
 */
public class AliPlayerFactory {
    private static final String TAG = "Ap_Api_AliPlayerFactory";

    /**
     * Created lazily under the class lock by createAliPlayerAbility and then kept; it stays null
     * if construction threw, so a later call tries again.
     */
    private static AliPlayerAbility aliPlayerAbility     = null;  //播放器能力
    /**
     * Shared result of the last reloadAliPlayerType call. It is the Android type until a creator
     * runs, and createAliPlayer resets it to Android after a failed construction.
     */
    private static AliPlayerType aliPlayerType           = AliPlayerType.AliPlayerType_Android;   //播放器内核类型
    /**
     * Override from setAliPlayerType; it outranks the ability's choice but not the debug property,
     * and createAliPlayer clears it whenever the first construction fails.
     */
    private static AliPlayerType userSetPlayerType       = null;  //使用者设置播放器内核类型

    /**
     * Set after the first preInitAliPlayer call even when native loading failed, so checkPreInit
     * does not retry a failed load.
     */
    private static boolean sPreInitDone       = false;  // true:调用preInitAliPlayer;false:未调用


    /**
     * 重新加载播放器内核类型
     */
    private static void reloadAliPlayerType(Context context) {
        ApLog.d(TAG, "reloadAliPlayerType");

        // If ability creation failed, the ability is null and the Android player type is used.
        AliPlayerAbility ability = createAliPlayerAbility(context);

        aliPlayerType = ability != null ? ability.getAliPlayerType() : AliPlayerType.AliPlayerType_Android;

        //如果外面有强制设置，则优先采用外面设置
        if (userSetPlayerType != null) {
            ApLog.d(TAG, "use useer set type");
            aliPlayerType = userSetPlayerType;
        }

        // The debug property has the last word: "ali" forces the core type, "android" forces the
        // Android type, and null or any other value keeps the earlier choice. Example: the ability
        // says Core, the user set Android, and the property is "ali", so the result is Core.
        String type = SystemUtils.get("debug.aliplayer.type");
        if (type != null) {
            if (type.equals("ali")) {
                aliPlayerType = AliPlayerType.AliPlayerType_Core;
            } else if (type.equals("android")) {
                aliPlayerType = AliPlayerType.AliPlayerType_Android;
            }
        }


        ApLog.d(TAG, "aliPlayerType ", aliPlayerType.toString());

        //更新ApcContext
        ApcContext.getInstance().setAliPlayerType(aliPlayerType);
    }

    /**
     * 在播放器核心组件create前，必须要调用此函数，进行基本设置
     * 因此如果用户未主动调用，则需要在各接口中补偿调用
     */
    private static void checkPreInit() {
        // Null paths are the default-location case that preInitAliPlayer describes.
        if (!sPreInitDone) {
            preInitAliPlayer(null, null);
        }
    }

    /**
     * 获取播放器SDK版本号
     * @return  播放器SDK版本号
     */
    public static String getVersion() {
        return "1.8.9.1";
    }

    /**
     * 获取播放器类型
     *
     * @return 播放器类型
     */
    public static AliPlayerType getAliPlayerType() {
        // Returns the cached value from the most recent reload, so before any creator runs it is
        // the Android default.
        return aliPlayerType;
    }

    /**
     * 初始化AliPlayer
     * 此函数必须要在创建播放器使用前尽早调用
     *
     * @param playerSoPath      播放器so库的路径，如果应用放置到了默认的lib目录，可传入null
     * @param HulkCacheSoPath   缓存so库的路径，如果应用放置到了默认的lib目录，可传入null
     */
    public static boolean preInitAliPlayer(String playerSoPath, String HulkCacheSoPath) {
        ApLog.d(TAG, "preInitAliPlayer");

        // 初始化播放器核心库
        boolean isInitSuccess = AliPlayerCoreFactory.initNative(playerSoPath);
        // 初始化hulkcache
        isInitSuccess = isInitSuccess && HulkCache.initNative(HulkCacheSoPath);
        sPreInitDone = true; // 不管初始化是否成功，都认为已经做过初始化

        // True only when both loads succeed; because of &&, HulkCache.initNative is skipped once
        // the core load fails.
        return isInitSuccess;
    }

    /**
     * 创建AliPlayer对象
     *
     * @param context  上下文
     * @param callback 回调方法，需要使用者自己实现
     */
    public static AliPlayer createAliPlayer(Context context, AliPlayerCallback callback) {
        // Order matters: native init first, then the type decision, then construction with that
        // type.
        checkPreInit();
        // 重新加载播放器核心类型
        reloadAliPlayerType(context);

        AliPlayerImpl aliPlayerImpl = null;
        try {
            // If the chosen core throws, the override is dropped and the Android type is published
            // and tried again; a second failure returns null, so callers get null rather than an
            // exception.
            aliPlayerImpl = new AliPlayerImpl(aliPlayerType, callback, context);
        } catch (AliPlayerException e) {
            userSetPlayerType = null;
            aliPlayerType = AliPlayerType.AliPlayerType_Android;
            ApcContext.getInstance().setAliPlayerType(aliPlayerType);
            try {
                aliPlayerImpl = new AliPlayerImpl(aliPlayerType, callback, context);
            } catch (AliPlayerException e1) {
                aliPlayerImpl = null;
            }
        }

        return aliPlayerImpl;
    }

    /**
     * 创建AliPlayerP2p对象
     *
     * @return  AliPlayerP2p
     */
    public static AliPlayerP2p createAliPlayerP2p() {
        return new AliPlayerP2pImpl();
    }

    /**
     * 创建AliPlayerUps对象
     *
     * @param context   上下文
     * @param param     AliPlayerUpsClientParam对象
     * @return          AliPlayerUpsClient对象
     * @throws AliPlayerException    异常
     */
    public static AliPlayerUpsClient createAliPlayerUps(Context context, AliPlayerUpsClientParam param) throws AliPlayerException {
        // Unlike the other creators with a context, this does not call checkPreInit, and
        // construction errors reach the caller.
        return new AliPlayerUpsClientImpl(context, param);
    }

    /**
     * 创建AliPlayerAbility对象
     *
     * @return AliPlayerAbility对象
     */
    public static AliPlayerAbility createAliPlayerAbility(Context context) {
        // The class lock keeps two threads from building two ability objects, and it also covers
        // the nested checkPreInit.
        synchronized (AliPlayerFactory.class) {
            checkPreInit();
            if (aliPlayerAbility == null) {
                try {
                    // Any exception is only logged. aliPlayerAbility stays null, and
                    // reloadAliPlayerType then falls back to the Android type.
                    aliPlayerAbility = new AliPlayerAbilityImpl(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    ApLog.e(TAG, "create AliPlayerAbilityImpl fail");
                }
            }

            return aliPlayerAbility;
        }
    }

    /**
     * 创建AliPlayerMergeUrl对象
     *
     * @param callback   回调
     * @return          AliPlayerMergeUrl对象
     */
    public static AliPlayerMergeUrl createAliPlayerMergeUrl(Context context, AliPlayerMergeUrl.Callback callback) throws AliPlayerException {
        checkPreInit();
        reloadAliPlayerType(context);

        // Uses the freshly reloaded shared type; any value other than Android selects the
        // core-based implementation.
        if (aliPlayerType == AliPlayerType.AliPlayerType_Android) {
            return new AndroidMediaPlayerMergeUrl(callback);
        } else {
            return new AliPlayerCoreMergeUrl(callback);
        }
    }

    /**
     * 创建AliPlayerMergeUrl对象，由入参指定一个固定的AliPlayerType来构建
     *
     * @param callback   回调
     * @return          AliPlayerMergeUrl对象
     */
    public static AliPlayerMergeUrl createAliPlayerMergeUrlByType(
            Context context, AliPlayerMergeUrl.Callback callback, AliPlayerType playerType)
            throws AliPlayerException {
        checkPreInit();
        // Ignores the shared type and the override. Any value other than the Android type, null
        // included, selects the core implementation.
        if (playerType == AliPlayerType.AliPlayerType_Android) {
            return new AndroidMediaPlayerMergeUrl(callback);
        } else {
            return new AliPlayerCoreMergeUrl(callback);
        }
    }

    /**
     * 创建AliPlayerLoader对象
     *
     * @return  AliPlayerLoader
     */
    public static AliPlayerLoader createAliPlayerLoader() {
        return new AliPlayerLoaderImpl();
    }

    /**
     * 初始化mergeurl模块
     *
     * @param context   上下文
     * @param param     初始化参数
     * AliPlayer框架会将mergeUrl使用的hulkcache调用活动起来，避免每次mergeUrl都需要拉活hulkcache服务
     */
    public static void initMergeUrlModule(final Context context, final AliPlayerMergeUrlParam param) throws AliPlayerException {
        // Arguments are checked on the caller's thread so a bad call fails at once; the work
        // handed to the pool reports no errors back.
        if (context == null || param == null) {
            throw new AliPlayerException(AliPlayerException.ErrorCode.AliPlayerMergeUrl_Param_Error, "");
        }

        checkPreInit();

        // HulkCache is configured and started on a pool thread, so this method returns before the
        // cache is running.
        ThreadManager.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // A zero or negative timeout, max size or port leaves HulkCache's own setting in
                // place; cache type and path are always sent.
                if (param.getTimeOut() > 0) {
                    HulkCache.getInstance().setTimeOut(param.getTimeOut());
                }
                String cachePath = param.getCachePath();
                // The built-in default path is replaced by the app's disk cache directory when one
                // is available; any other path, null included, is passed through unchanged.
                if ("/sdcard/firekylin-cache".equalsIgnoreCase(cachePath)) {
                    String path = ApUtils.getDiskCacheDir(context);
                    if (path != null) {
                        cachePath = path;
                    }
                }
                ApLog.d(TAG, "use cache path:", cachePath);

                HulkCache.getInstance().config(1, param.getCacheType());
                HulkCache.getInstance().config(2, cachePath);
                if (param.getCacheMaxSize() > 0) {
                    HulkCache.getInstance().config(3, param.getCacheMaxSize());
                }
                if (param.getHttpPort() > 0) {
                    HulkCache.getInstance().config(5, param.getHttpPort());
                }
                // Started only after every config call, so the settings are in place before the
                // cache runs.
                HulkCache.getInstance().start();
            }
        });
    }

    /**
     * 开始启动mergeUrl模块(一般在initMergeUrlModule后，默认已启动，无需调用)
     */
    public static void startMergeUrlModule() {
        HulkCache.getInstance().start();
    }

    /**
     * 停止mergeUrl模块
     */
    public static void stopMergeUrlModule() {
        HulkCache.getInstance().stop();
    }

    /**
     * 反初始化，释放mergeurl模块, 退出播放器使用时调用
     */
    public static void releaseMergeUrlModule() {
        // Stops the cache before releasing it. Any Throwable from release is printed and
        // swallowed, so shutdown continues.
        stopMergeUrlModule();
        try {
            HulkCache.getInstance().release();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化防盗链
     * 防盗链的加密密钥
     *
     * @param context                   上下文
     * @param aliPlayerClientType       播放需要防盗链
     * @param key                       用户自己的密钥key
     */
    public static void initAntiTheftChain(Context context, AntiTheftChainClientType aliPlayerClientType,
                                            String key) {

        // Delegates straight to the UPS client factory and does not call checkPreInit.
        UpsClientFactory.initAntiTheftChain(context, aliPlayerClientType, key);
    }

    /**
     * 打开日志
     *
     * @param debug     true为打开调试日志，false为关闭调试日志
     *
     */
    public static void openDebugLog(boolean debug) {
        // Any value other than debug drops logging to error level, which hides the more verbose
        // levels.
        LogUtils.setLogLevel(debug ? LogUtils.LogLevel.verbose : LogUtils.LogLevel.error);
    }

    /**
     * 强制设置播放器类型,设置该参数后，将不再根据播放器评估能力类型进行选择
     *
     * @param type   需要强制设置的播放器内核类型
     */
    public static void setAliPlayerType(AliPlayerType type) {
        //保存使用者设置的播放器内核类型
        userSetPlayerType = type;
    }

    /**
     * 获取播放器核心版本信息
     *
     * @return  播放器核心版本信息
     */
    public static String getPlayerNativeVersion() {
        // Reads from the native core; unlike the creators, this does not trigger checkPreInit.
        return AliPlayerCoreFactory.getNativeVersion();
    }

    /**
     * 获取缓存版本信息
     *
     * @return  缓存版本信息
     */
    public static String getHulkCacheVersion() {
        return HulkCache.getInstance().getVersion();
    }
}
