/*
 * Routes analytics events to a sender callback supplied by the host app. init stores the callback,
 * sends the launch event through it, and then sets isInited, which makes UtHelperProxy prefer this
 * helper over the SDK-key helper. Events that arrive before a callback is set are only logged as
 * warnings.
 */
package com.youku.aliplayercommon.ut.interfaces;

import android.content.Context;

import com.youku.aliplayercommon.ut.BaseUtHelper;
import com.youku.aliplayercommon.utils.ApCommonLog;

import java.util.Map;

/**
 * 用户传入appKey方式，可以传入自己的appkey来向自己的Ut账号上报数据。
 */

public class AliPlayerUtAppHelper extends BaseUtHelper {
    private final String TAG = "Ap_Common_" + this.getClass().getSimpleName();
    private static AliPlayerUtAppHelper instance = null;
    protected UtAppCustomEventSender uTSender;

    private AliPlayerUtAppHelper() {
    }

    public static AliPlayerUtAppHelper getInstance() {
        if (instance == null) {
            instance = new AliPlayerUtAppHelper();
        }
        return instance;
    }

    /**
     * 通过用户的Application来初始化ut
     *
     * @param context
     * @param utSender
     */
    public void init(Context context, final UtAppCustomEventSender utSender) {
        ApCommonLog.d(TAG, "init");
        // Stored before sendInitEvent because the launch event is delivered through this sender.
        this.uTSender = utSender;
        sendInitEvent(context);
        // Set last, so the proxy does not route events here until the launch event has been
        // attempted.
        isInited = true;
    }

    @Override
    public void sendEvent(int event, String pageName, String vid, String sessionId, Map<String, String> map) {
        if (uTSender == null) {
            ApCommonLog.w(TAG, "sendEvent, uTSender is null");
        } else {
            // The fixed SDK page name fills the callback's pageName; the incoming pageName
            // parameter, which holds the proxy's event name, becomes eventName.
            uTSender.sendEvent(UT_SDK_PAGE_NAME, event, pageName, vid, sessionId, map);
        }
    }

    /**
     * Implemented by the host app to deliver events to its own analytics account.
     */
    public interface UtAppCustomEventSender {
        void sendEvent(String pageName, int event, String eventName, final String validate, final String sessionId, Map<String, String> map);
    }

}
