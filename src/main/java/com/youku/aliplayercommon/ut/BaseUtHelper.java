/*
 * Base class for the analytics helpers: each subclass stores its own event sender, and this class
 * reports the host app's identity through that sender as a launch event. It also keeps the shared
 * init flag that UtHelperProxy reads to decide which helper gets events. A subclass must set its
 * sender before calling sendInitEvent; otherwise the launch event is only logged locally.
 */
package com.youku.aliplayercommon.ut;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.youku.aliplayercommon.ut.model.AppContext;
import com.youku.aliplayercommon.ut.model.EventInfoMap;
import com.youku.aliplayercommon.utils.ApCommonLog;

public abstract class BaseUtHelper implements UtHelper {
    /**
     * Built from the runtime class, so each subclass logs under its own simple name.
     */
    private final String TAG = "Ap_Common_" + this.getClass().getSimpleName();
    protected final String UT_EVENT_NAME_APP_LAUNCH = "App_Launch";
    protected final String UT_EVENT_KEY_APP_VERSION_NAME = "appVersionName";
    protected final String UT_EVENT_KEY_ALI_PLAYER_VERSION = "appVersionCode";
    protected final String UT_EVENT_KEY_ALI_PLAYER_SDK_VERSION = "aliPlayerSdkVersion";
    protected final String UT_EVENT_KEY_APP_NAME = "appName";
    /**
     * Set to true only by the subclasses' init methods, after the launch event has been sent;
     * UtHelperProxy reads it to route events.
     */
    protected boolean isInited = false;
    protected final String UT_SDK_PAGE_NAME = "AliPlayer_SDK";

    public BaseUtHelper() {
    }

    public AppContext getAppContext() {
        return AppContext.getInstance();
    }

    public boolean isInited() {
        return isInited;
    }

    //将基本的信息发送给ut，包括版本信息，app名称等
    public void sendInitEvent(Context context) {
        ApCommonLog.d(TAG, "sendInitEvent");
        // Uses the application context so the package lookup does not depend on which Activity or
        // Service was passed in.
        Context applicationContext = context.getApplicationContext();
        EventInfoMap eventInfo = new EventInfoMap();
        try {
            String appName = applicationContext.getPackageName();
            eventInfo.put(UT_EVENT_KEY_APP_NAME, appName);
            final PackageInfo pi = applicationContext.getPackageManager().getPackageInfo(appName, 0);
            eventInfo.put(UT_EVENT_KEY_APP_VERSION_NAME, pi.versionName);
            eventInfo.put(UT_EVENT_KEY_ALI_PLAYER_VERSION, String.valueOf(pi.versionCode));
            eventInfo.put(UT_EVENT_KEY_ALI_PLAYER_SDK_VERSION, "1.8.9.2");
            // The package name goes in the vid slot and versionName in the sessionId slot;
            // sendEvent is implemented by the subclass, which hands these to its sender.
            sendEvent(UtHelperProxy.UT_PLAY_NORMAL_EVENT_ID, UT_EVENT_NAME_APP_LAUNCH, appName, pi.versionName, eventInfo.getMap());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after an exception, so the logged map may hold only the entries added before
        // the failure.
        ApCommonLog.i(TAG, eventInfo.toString());
    }


}
