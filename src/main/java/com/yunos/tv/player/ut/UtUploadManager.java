/*
 * Forwards report events to one externally registered listener, held by a lazily created
 * singleton; uploadError wraps error details into a fixed DNA_UPS_ERROR event.
 */
package com.yunos.tv.player.ut;

import com.yunos.tv.common.common.YLog;

/**
 * 给外部提供的上报接口
 */
public class UtUploadManager {
    private IUtUploadListener listener;

    /**
     * The holder class is initialized on the first getInstance call, which yields one instance
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static final UtUploadManager INSTANCE = new UtUploadManager();
    }

    //私有化构造函数
    private UtUploadManager() {
    }

    public static final UtUploadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setListener(IUtUploadListener listener) {
        this.listener = listener;
    }

    /**
     * kvs is a flat list of alternating keys and values; with no listener set, the event is
     * dropped.
     */
    public void upload2(String label, String... kvs) {
        if (listener != null) {
            listener.upload(label, kvs);
        }
    }

    /**
     * token appears only in the debug log, not in the uploaded pairs; an exception from the
     * listener is logged as a warning and not rethrown.
     */
    public void uploadError(String token, String what, String extra, String errorMsg) {
        YLog.d("UtUploadManager", "upload() called with: label = [" + token + "], what = ["
                + what + "], extra = [" + extra + "], errorMsg = [" + errorMsg + "]");
        try {
            upload2("DNA_UPS_ERROR", "what", what, "extra", extra,
                    "errorMsg", errorMsg);
        } catch (Exception e) {
            YLog.w("UtUploadManager", "upload: ", e);
        }
    }

}
