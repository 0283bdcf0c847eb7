/*
 * Single entry point for analytics reporting: it tags each event map with a module id, error code
 * or duration, then forwards it to whichever helper is initialized. Helper selection happens on
 * every send, so calling a helper's init later takes effect without re-creating the proxy. Timing
 * works in two steps: sendEventBegin records a start time under an event name, and sendEventEnd
 * for the same name computes the duration and sends. The begin and end steps share a map guarded
 * by a class-level lock. Every send method writes its keys into the caller's EventInfoMap.
 */
package com.youku.aliplayercommon.ut;

import com.youku.aliplayercommon.moduletype.ModuleTypeAble;
import com.youku.aliplayercommon.ut.interfaces.AliPlayerUtAppHelper;
import com.youku.aliplayercommon.ut.interfaces.AliPlayerUtSdkHelper;
import com.youku.aliplayercommon.ut.model.AppContext;
import com.youku.aliplayercommon.ut.model.EventInfoMap;
import com.youku.aliplayercommon.utils.ApCommonLog;

import java.util.HashMap;
import java.util.Map;

public class UtHelperProxy {

    //UT常用EVENT ID 及 KEY的定义
    public static final String UT_EVENT_KEY_ERROR_CODE = "errorCode";
    public static final String UT_EVENT_KEY_MODULE_ID = "moduleId";
    public static final String UT_EVENT_KEY_EVENT_DURATION = "eventDuration";
    /**
     * Id used for every event this class sends except those from sendErrorEvent, which use
     * UT_PLAY_ERROR_EVENT_ID.
     */
    protected static final int UT_PLAY_NORMAL_EVENT_ID = 12009;
    protected static final int UT_PLAY_ERROR_EVENT_ID = 12010;
    private final String TAG = "Ap_Common_" + this.getClass().getSimpleName();
    private static UtHelperProxy instance = null;

    /**
     * Start times in milliseconds keyed by event name. A second begin with the same name
     * overwrites the earlier start.
     */
    private Map<String, Long> eventNameStartTimeMap = new HashMap<>();

    public static UtHelperProxy getInstance() {
        if (instance == null) {
            instance = new UtHelperProxy();
        }
        return instance;
    }

    /**
     * Checks the app-key helper first, so when both helpers are initialized, events go to the
     * app-key sender. With neither initialized, a new DefaultUtHelper is returned and the event is
     * silently dropped.
     */
    private UtHelper getDefaultUtHelper() {
        UtHelper ut = null;
        if (AliPlayerUtAppHelper.getInstance().isInited()) {
            ut = AliPlayerUtAppHelper.getInstance();
        } else if (AliPlayerUtSdkHelper.getInstance().isInited()) {
            ut = AliPlayerUtSdkHelper.getInstance();
        } else {
            ApCommonLog.d(TAG, "getDefaultUtHelper is DefaultUtHelper");
            ut = new DefaultUtHelper();
        }
        return ut;
    }

    public static EventInfoMap getEventInfoMap() {
        EventInfoMap eventInfo = new EventInfoMap();
        // Passes the new map to the common args' mergeArgs and keeps the returned map, so callers
        // start with the app-wide arguments already filled in.
        eventInfo.setMap(AppContext.getInstance().getAppCommonArgs().mergeArgs(eventInfo.getMap()));
        return eventInfo;
    }

    //终端上报
    public void sendEvent(int moduleId, String eventName, EventInfoMap eventInfo) {
        // Overwrites any moduleId the caller already put in the map.
        eventInfo.put(UT_EVENT_KEY_MODULE_ID, String.valueOf(moduleId));
        getDefaultUtHelper().sendEvent(UT_PLAY_NORMAL_EVENT_ID, eventName
                , AppContext.getInstance().getVid()
                , AppContext.getInstance().getSessionId()
                , eventInfo.getMap());
    }

    //终端上报
    public void sendEvent(ModuleTypeAble moduleTypeAble, String eventName, EventInfoMap eventInfo) {
        eventInfo.put(UT_EVENT_KEY_MODULE_ID, String.valueOf(moduleTypeAble.getModuleType().getModuleId()));
        getDefaultUtHelper().sendEvent(UT_PLAY_NORMAL_EVENT_ID, eventName
                , AppContext.getInstance().getVid()
                , AppContext.getInstance().getSessionId()
                , eventInfo.getMap());
    }

    //错误事件上报
    public void sendErrorEvent(ModuleTypeAble moduleTypeAble, String eventName, int errorCode, EventInfoMap eventInfo) {
        // The error code and module id are stored as decimal strings, because the map holds only
        // strings.
        eventInfo.put(UT_EVENT_KEY_ERROR_CODE, String.valueOf(errorCode));
        eventInfo.put(UT_EVENT_KEY_MODULE_ID, String.valueOf(moduleTypeAble.getModuleType().getModuleId()));
        getDefaultUtHelper().sendEvent(UT_PLAY_ERROR_EVENT_ID, eventName
                , AppContext.getInstance().getVid()
                , AppContext.getInstance().getSessionId()
                , eventInfo.getMap());
    }

    //统计一个事件的耗时，前面先调用sendEventBegin开始，然后调用sendEventEnd结束
    public void sendEventBegin(String eventName) {
        // Locks on the class rather than the instance, so it shares a lock with sendEventEnd.
        synchronized (UtHelperProxy.class) {
            eventNameStartTimeMap.put(eventName, System.currentTimeMillis());
        }
    }


    //统计一个事件的耗时，前面先调用sendEventBegin开始，然后调用sendEventEnd结束
    public void sendEventEnd(ModuleTypeAble moduleTypeAble, String eventName, EventInfoMap eventInfo) {
        synchronized (UtHelperProxy.class) {
            // An end with no matching begin, or a second end after the entry was removed, only
            // logs a warning and sends nothing.
            if (eventNameStartTimeMap.get(eventName) == null) {
                ApCommonLog.w(TAG, "sendEventEnd eventName " + eventName + " is null");
            } else {
                // Elapsed milliseconds divided by 1000f, so a start at 1000 and an end at 3500
                // give 2500 / 1000 = 2.5, stored as "2.5s".
                eventInfo.put(UT_EVENT_KEY_EVENT_DURATION, String.valueOf((System.currentTimeMillis() - eventNameStartTimeMap.get(eventName)) / 1000f) + "s");
                sendEvent(moduleTypeAble, eventName, eventInfo);
                // Removed after sending, so each begin pairs with at most one end.
                eventNameStartTimeMap.remove(eventName);
            }
        }
    }

    /**
     * Sends only through the app-key helper and bypasses getDefaultUtHelper. If that helper is not
     * initialized, the event is dropped; vid and sessionId are sent as empty strings rather than
     * taken from AppContext.
     */
    public void sendEventByAppKey(ModuleTypeAble moduleTypeAble, String eventName, EventInfoMap eventInfo) {
        if (AliPlayerUtAppHelper.getInstance().isInited()) {
            eventInfo.put(UT_EVENT_KEY_MODULE_ID, String.valueOf(moduleTypeAble.getModuleType().getModuleId()));
            AliPlayerUtAppHelper.getInstance().sendEvent(UT_PLAY_NORMAL_EVENT_ID, eventName, "", "", eventInfo.getMap());
        }
    }

    /**
     * Same as sendEventByAppKey, but targets the SDK-key helper only.
     */
    public void sendEventBySdkKey(ModuleTypeAble moduleTypeAble, String eventName, EventInfoMap eventInfo) {
        if (AliPlayerUtSdkHelper.getInstance().isInited()) {
            eventInfo.put(UT_EVENT_KEY_MODULE_ID, String.valueOf(moduleTypeAble.getModuleType().getModuleId()));
            AliPlayerUtSdkHelper.getInstance().sendEvent(UT_PLAY_NORMAL_EVENT_ID, eventName, "", "", eventInfo.getMap());
        }
    }

}
