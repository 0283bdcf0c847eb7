/*
 * Routes numbered action codes to helpers and downloads files on request. isAvailable and dispatch
 * share codes 1000 and 1001, and results come back through Callback2. Unknown codes report false
 * or return without calling the callback.
 */
package com.jalronor.android;

import com.jalronor.android.partner.CibnPaidManager;

public final class ActionDispatcher {
    /**
     * Every failure is swallowed. An OutOfMemoryError only hints a garbage collection and other
     * exceptions are printed, so the caller never learns that the download failed.
     */
    public static void send(String url, String filePath) {
        try {
            WeixinLogin.downloadFile(url, filePath);
        } catch (OutOfMemoryError e) {
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAvailable(int action) {
        switch (action) {
            case 1000:
            case 1001:
                return WeixinLogin.isLoggedIn();
            default:
                return false;
        }
    }

    public static void dispatch(int action, Object data, Callback2 callback) {
        switch (action) {
            case 1000:
                // For code 1000, data must be a String, or the cast throws ClassCastException.
                WeixinLogin.fetchAccessToken((String) data, callback);
                return;
            case 1001:
                CibnPaidManager.getInstance().refreshPaidState(callback);
                return;
            default:
                return;
        }
    }

    public interface Callback2 {
        void onResult(Object args);
    }
}
