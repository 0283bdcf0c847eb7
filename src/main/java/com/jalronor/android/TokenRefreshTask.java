/*
 * Requests a new access token from the given refresh URL and either resumes or restarts login. A
 * reply without errmsg is saved as the new token set and login continues with loginWithUnionId. A
 * null result or a reply carrying errmsg sends the full authorization request again. Network
 * errors report null to the callback.
 */
package com.jalronor.android;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;

import org.json.JSONObject;

final class TokenRefreshTask implements Runnable {
    final String url;
    final ActionDispatcher.Callback2 callback;

    TokenRefreshTask(String url, ActionDispatcher.Callback2 callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        WebDataApi.requestString(url, new AsyncRequest() {
            @Override
            public void RequestError(Object requestObj, int errorcode, String msg) {
                AppHelper.handleErrorCode(errorcode);
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void RequestComplete(Object requestObj, Object result) {
                // A missing reply means the refresh could not be used, so the interactive
                // authorization is started again instead of retrying the refresh.
                if (result == null) {
                    WeixinLogin.sendAuthRequest();
                } else if (result instanceof String) {
                    Object object = JsonUtil.getJsonObject((String) result);
                    if (object != null && (object instanceof JSONObject)) {
                        JSONObject jsonObject = (JSONObject) object;
                        if (jsonObject.has("errmsg")) {
                            WeixinLogin.sendAuthRequest();
                        } else {
                            // Tokens must be saved first, because loginWithUnionId reads
                            // access_token, openid and unionid back from preferences.
                            WeixinLogin.saveWechatTokens(jsonObject);
                            WeixinLogin.loginWithUnionId(callback);
                        }
                    }
                }
            }
        }, 0);
    }
}
