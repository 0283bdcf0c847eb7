/*
 * Process-wide singleton that holds the application Context, the play parameters and a lazily
 * created player client. The first init call creates the instance, starts the app runtime timer,
 * runs _init and may start a background config fetch. _init loads device info, sets the server
 * domains and common URL parameters, and registers a connectivity receiver once. Network changes
 * reach update(), which refreshes device info and common parameters and schedules a config
 * refresh; release() undoes the receiver and observer registration. ScreenStateReceiver, when it
 * gets broadcasts, tracks whether the screen is on and unlocked for isScreenEnable and one
 * listener.
 */
package com.youku.player.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.base.utils.TimerUtil;
import com.youku.player.common.PlayerNetwork;
import com.youku.player.entity.PlayAuthrConfig;
import com.youku.player.setting.ReleaseConfig;
import com.youku.player.utils.DeviceInfo;
import com.youku.player.utils.PackageUtils;

import java.util.Observable;
import java.util.Observer;

public class AppContext implements Observer {
    private static final String TAG = "AppContext";
    public static final String YOUKU_VIDEO_PLAYER_PACKAGE_NAME = "com.youku.player";

    /**
     * Set only by the first init call; getInstance returns null until then.
     */
    private static AppContext _instance = null;
    private Context _context = null;
    public PlayAuthrConfig config = new PlayAuthrConfig(0);
    public PlayDataParams playParams;

    private YoukuPlayerClient playerClient;

    private AppContext() {
    }

    /**
     * Synchronized so concurrent calls create one instance. Later calls ignore their context and
     * params and only rerun _init, which skips receiver registration while mNetworkObserver is
     * still set.
     */
    public static synchronized void init(Context context, PlayDataParams params) {
        LG.d(TAG, "App init context : " + context + " ,instance : " + _instance);
        if (_instance == null) {
            LG.d(TAG, "App init success");
            _instance = new AppContext();
            _instance._context = context;
            _instance.playParams = params;
            TimerUtil.getTimerByTag("com.youku.app.tag.app_runtime").start();
            // _init runs before fetchPlayerConfig, so device info and URLContainer are set up
            // before the fetch thread starts.
            _instance._init();
            _instance.fetchPlayerConfig();
        } else {
            LG.d(TAG, "App init failed");
            _instance._init();
        }
    }

    private void initCommonParams() {
        LG.d(TAG, "initCommonParams");
        PackageInfo packageInfo = PackageUtils.getPackageInfo();
        // Falls back to an empty version name when PackageUtils returns no package info.
        URLContainer.initCommonParams(packageInfo != null ? packageInfo.versionName : "");
    }

    private void _init() {
        // Each try block fails on its own: a device-info exception is printed and domain setup
        // still runs.
        try {
            DeviceInfo.getInfo(_instance._context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A value of 1 or 0 sets the official domain alone; any other value also passes the
            // CIBN host.
            if (URLContainer.CUST_SET_DOMAIN_LIST_VALID == 1 || URLContainer.CUST_SET_DOMAIN_LIST_VALID == 0) {
                LG.d(TAG, "checkDomainValid is true, outer set domain list.");
                URLContainer.initServer(ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN);
            } else {
                LG.d(TAG, "checkDomainValid is false, used domain type");
                URLContainer.initServer(ReleaseConfig.PLAYER_SDK_CORE_OFFICIAL_DOMAIN, ReleaseConfig.PLAYER_SDK_HOST_CIBN);
            }
            initCommonParams();

            // Registers the receiver only once; release() nulls the field so a later _init
            // registers again.
            if (mNetworkObserver == null) {
                mNetworkObserver = new PlayerNetwork.NetworkObserver();
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                _context.registerReceiver(mNetworkObserver, filter);
                // Ties NetworkObservable notifications to update() below.
                PlayerNetwork.NetworkObservable.getInstance().addObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchPlayerConfig() {
        LG.d(TAG, "fetchPlayerConfig");
        // The fetch thread starts only when the saved UA check fails, so a valid saved UA skips
        // both the first fetch and later refreshes.
        if (!PlayerUACheckUtils.checkSaveUAIsValid(_context)) {
            ThreadTools.getInstance().startNormalThread(new PlayerConfigFetchTask(), "fetchPlayerConfig");
        }
    }

    public static AppContext getInstance() {
        return _instance;
    }

    public static Context getContext() {
        // Static access that needs init to have run first.
        return _instance._context;
    }

    public String getDataDir() {
        return _context.getApplicationInfo().dataDir;
    }

    /**************************Screen State Listen********************************/
    public static final int SCREEN_STATE_OFF = 0;
    public static final int SCREEN_STATE_ON = 1;
    public static final int SCREEN_STATE_USER_PRESENT = 2;

    public interface OnScreenStateNotifyListener {
        void onScreenStateNotify(int state);
    }

    private OnScreenStateNotifyListener mOnScreenStateNotifyListener;

    public void setOnScreenStateChangedListener(OnScreenStateNotifyListener l) {
        // Holds one listener; a new call replaces the old one and null clears it.
        mOnScreenStateNotifyListener = l;
    }

    /**
     * Starts false while mIsUserPresent starts true, so isScreenEnable stays false until a
     * SCREEN_ON broadcast.
     */
    private boolean mIsScreenOn = false;
    private boolean mIsUserPresent = true;
    /**
     * Created on the thread that builds the instance, i.e. init's caller, so delayed refreshes run
     * there and that thread needs a Looper.
     */
    Handler mHandler = new Handler();

    public class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three below are reported as OFF without changing the flags.
            // Trace: SCREEN_OFF clears both flags, then SCREEN_ON sets only mIsScreenOn, so the
            // screen stays "not enabled" until USER_PRESENT.
            int screenState = SCREEN_STATE_OFF;
            if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
                mIsScreenOn = false;
                mIsUserPresent = false;
            } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
                mIsScreenOn = true;
                screenState = SCREEN_STATE_ON;
            } else if (intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                screenState = SCREEN_STATE_USER_PRESENT;
                mIsUserPresent = true;
            }

            // Flags update in every process, but the listener is only called in the process named
            // com.youku.player.
            if (YOUKU_VIDEO_PLAYER_PACKAGE_NAME.equals(getCurProcessName(context))) {
                if (mOnScreenStateNotifyListener != null)
                    mOnScreenStateNotifyListener.onScreenStateNotify(screenState);
            }
        }
    }

    /**
     * 判断屏幕是否点亮并且解锁
     */
    public boolean isScreenEnable() {
        return mIsScreenOn && mIsUserPresent;
    }

    /**************************Screen State Listen********************************/

    private synchronized void initPlayerClient() {
        // Rechecks null under the lock so racing getPlayerClient calls build one client;
        // getPlayerClient's own unsynchronized check skips the lock once it is set.
        if (null == playerClient) {
            playerClient = new YoukuPlayerClient();
        }
    }

    public YoukuPlayerClient getPlayerClient() {
        if (null == playerClient) {
            initPlayerClient();
        }
        return playerClient;
    }

    private PlayerNetwork.NetworkObserver mNetworkObserver;

    public void release() {
        try {
            // Does nothing if the receiver was never registered or was already released.
            if (mNetworkObserver != null) {
                _context.unregisterReceiver(mNetworkObserver);
                mNetworkObserver = null;
                PlayerNetwork.NetworkObservable.getInstance().deleteObserver(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Reads the type from the observable rather than the data argument.
        int currentNetType = PlayerNetwork.NetworkObservable.getInstance().getCurrentNettype();
        LG.d(TAG, "network changed. update player config. currentNetType : " + currentNetType);
        // -1 and 0 mean no usable network
        if (currentNetType != -1 && currentNetType != 0) {
            // Each qualifying change posts its own refresh 5000 ms later; none are cancelled, so a
            // burst of changes leads to several fetch attempts.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePlayerConfig();
                }
            }, 5000);

            // Device info and common parameters refresh at once, before the delayed config fetch.
            DeviceInfo.getInfo(_instance._context);
            initCommonParams();
        }
    }

    public void updatePlayerConfig() {
        LG.d(TAG, "updatePlayerConfig");
        // Goes through the same UA check as the first fetch.
        fetchPlayerConfig();
    }

    public static String getCurProcessName(Context context) {
        // Finds this process by matching its pid in the running-process list; returns null if no
        // entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }
}
