/*
 * Routes analytics events to a host-supplied callback and always prepends the fixed UT_APP_KEY
 * string as the first argument. It follows the same init order as the app-key helper: store the
 * sender, send the launch event, then set isInited. UtHelperProxy uses this helper only when the
 * app-key helper is not initialized.
 */
package com.youku.aliplayercommon.ut.interfaces;

import android.content.Context;

import com.youku.aliplayercommon.ut.BaseUtHelper;
import com.youku.aliplayercommon.utils.ApCommonLog;

import java.util.Map;

/**
 * 用户仅传入sdkKey上报数据。
 */
public class AliPlayerUtSdkHelper extends BaseUtHelper {
    private final String TAG = "Ap_Common_" + this.getClass().getSimpleName();
    private static AliPlayerUtSdkHelper instance = null;
    /**
     * Passed unchanged as the utSdk argument on every event this helper sends.
     */
    public static final String UT_APP_KEY = "YOUR_UT_APP_KEY";
    protected UtSdkCustomEventSender uTSender;

    private AliPlayerUtSdkHelper() {
    }

    public static AliPlayerUtSdkHelper getInstance() {
        if (instance == null) {
            instance = new AliPlayerUtSdkHelper();
        }
        return instance;
    }

    /**
     * 通过用户的Application来初始化ut
     *
     * @param context
     * @param utSender
     */
    public void init(Context context, final AliPlayerUtSdkHelper.UtSdkCustomEventSender utSender) {
        ApCommonLog.d(TAG, "init");
        // Must be set before sendInitEvent, which sends the launch event through this sender.
        this.uTSender = utSender;
        sendInitEvent(context);
        isInited = true;
    }


    @Override
    public void sendEvent(int event, String pageName, String vid, String sessionId, Map<String, String> map) {
        // With no sender, the event is logged as a warning and dropped.
        if (uTSender == null) {
            ApCommonLog.w(TAG, "sendEvent, uTSender is null");
        } else {
            // Argument order differs from the incoming call: the key comes first, then the fixed
            // page name, then the event id, and the proxy's event name goes in the eventName
            // position.
            uTSender.sendEvent(UT_APP_KEY, UT_SDK_PAGE_NAME, event, pageName, vid, sessionId, map);
        }
    }

    public interface UtSdkCustomEventSender {
        void sendEvent(String utSdk, String pageName, int event, String eventName, final String validate, final String sessionId, Map<String, String> map);
    }
}
