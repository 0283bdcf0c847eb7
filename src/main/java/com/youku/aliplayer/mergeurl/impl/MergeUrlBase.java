/*
 * Shared base for the merge implementations: it holds the callback, posts results to the main
 * thread and wraps UT event reporting. Every post uses this instance as its token on one static
 * main-looper Handler, so release() can drop only this instance's pending results and then clear
 * the callback. mergeListUrl does nothing here; subclasses call it before doing their own work.
 */
package com.youku.aliplayer.mergeurl.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.youku.aliplayer.exception.AliPlayerException;
import com.youku.aliplayer.mergeurl.AliPlayerMergeUrl;
import com.youku.aliplayer.mergeurl.model.ListUrlItem;
import com.youku.aliplayer.mergeurl.model.MergedUrl;
import com.youku.aliplayer.moduletype.ApModuleType;
import com.youku.aliplayercommon.moduletype.ModuleCode2SDKCode;
import com.youku.aliplayercommon.moduletype.ModuleType;
import com.youku.aliplayercommon.moduletype.ModuleTypeAble;
import com.youku.aliplayercommon.ut.UtHelperProxy;
import com.youku.aliplayercommon.ut.model.EventInfoMap;
import com.youku.aliplayercore.hulkcache.HulkCache;

import java.util.List;

public class MergeUrlBase implements AliPlayerMergeUrl, ModuleTypeAble {
    protected static final String DEFAULT_FROM = "auto";
    protected Callback callback;
    /**
     * Created once when the class loads and bound to the main looper, so results always reach
     * callbacks on the main thread.
     */
    protected static Handler sHandler = new Handler(Looper.getMainLooper());
    private final String TAG = "Ap_Api_" + getClass().getSimpleName();

    @Override
    public void mergeListUrl(List<ListUrlItem> listUrlItems) throws AliPlayerException {

    }

    @Override
    public void release() {
        // Removes only this instance's pending posts; the handler is static and shared.
        sHandler.removeCallbacksAndMessages(this);
        // Subclass tasks read this field when they run, so a merge still in progress after
        // release() posts a null callback, which the runnables skip.
        callback = null;
    }

    protected int getTimeOut() {
        return HulkCache.getInstance().getTimeOut();
    }

    /**
     * Posting at the current uptime runs the result as soon as possible while still attaching this
     * instance as the token that release() removes.
     */
    protected void sendOkResultToMainThread(final Callback callback, final MergedUrl mergedUrl) {
        sHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMergeOk(mergedUrl);
                }

            }
        }, this, SystemClock.uptimeMillis());
    }

    /**
     * Same posting scheme as the success path, so release() cancels a pending failure the same
     * way.
     */
    protected void sendFailResultToMainThread(final Callback callback, final int errorCode, final String errorMsg) {
        sHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onMergeFailed(errorCode, errorMsg);
                }

            }
        }, this, SystemClock.uptimeMillis());
    }

    @Override
    public ModuleType getModuleType() {
        return ApModuleType.ModuleType_Merge_Url;
    }

    /**
     * extras must be non-null, since its length is read directly; each entry is stored under
     * "extraN".
     */
    protected void sendErrorEventToUt(String errorEventName, int errorCode, String errorMsg, String[] extras) {
        EventInfoMap eventInfoMap = UtHelperProxy.getEventInfoMap();
        // The module's own error code is mapped into the SDK code space before it is reported.
        errorCode = ModuleCode2SDKCode.convert(ApModuleType.ModuleType_Merge_Url, errorCode);
        eventInfoMap.put("errorMsg", errorMsg);
        for (int i = 0; i < extras.length; i++) {
            eventInfoMap.put("extra" + i, extras[i]);
        }
        UtHelperProxy.getInstance().sendErrorEvent(this, errorEventName, errorCode, eventInfoMap);

    }

    protected void sendEventBegin(String eventBeginName) {
        UtHelperProxy.getInstance().sendEventBegin(eventBeginName);
    }

    protected void sendEventEnd(String eventEndName) {
        // The end event names this instance as its source and carries an event info map from the
        // proxy.
        UtHelperProxy.getInstance().sendEventEnd(this, eventEndName, UtHelperProxy.getEventInfoMap());
    }
}
