/*
 * Fetches the URL from AppSettings.buildLoginUrl and stores the reply as user info.
 * refreshUserInfo uses it when no session id is saved; the callback gets null on a request error
 * and the raw result otherwise.
 */
package com.jalronor.android;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;
import com.jalronor.android.config.AppSettings;

final class UserInfoRunnable implements Runnable {
    final ActionDispatcher.Callback2 callback;

    UserInfoRunnable(ActionDispatcher.Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = AppSettings.buildLoginUrl();
        WebDataApi.requestString(url, new AsyncRequest() {
            @Override
            public void RequestError(Object requestObj, int errorcode, String msg) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void RequestComplete(Object requestObj, Object result) {
                if (result != null && (result instanceof String)) {
                    // saveUserInfo ignores a null object, so nothing is stored if getJsonObject
                    // yields null for the reply.
                    WeixinUserInfo.saveUserInfo(JsonUtil.getJsonObject((String) result));
                }
                if (callback != null) {
                    // The raw result is passed on even when it is null or not a String, so callers
                    // must check it themselves.
                    callback.onResult(result);
                }
            }
        }, 0);
    }
}
