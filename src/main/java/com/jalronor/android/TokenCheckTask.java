/*
 * Checks whether the stored access token is still accepted by requesting the given auth URL, then
 * moves the login chain forward. An empty errmsg in the reply counts as valid and leads to
 * loginWithUnionId. Any other errmsg makes it read the saved refresh token and hand off to
 * TokenRefreshTask, which receives the same callback. The callback gets null on network errors, on
 * a missing errmsg and when no refresh token is stored.
 */
package com.jalronor.android;

import android.content.Context;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenCheckTask implements Runnable {
    final String url;
    final ActionDispatcher.Callback2 callback;

    TokenCheckTask(String url, ActionDispatcher.Callback2 callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The request is started from this task and its outcome arrives through the two
        // AsyncRequest methods below.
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
                if (result != null && (result instanceof String)) {
                    Object object = JsonUtil.getJsonObject((String) result);
                    if (object != null && (object instanceof JSONObject)) {
                        JSONObject jsonObject = (JSONObject) object;
                        try {
                            String error_msg = jsonObject.getString("errmsg");
                            // Only an errmsg that is present and exactly empty counts as valid;
                            // getString throws when the key is absent, which lands in the catch
                            // below.
                            boolean valid = (error_msg != null && error_msg.equals(""));
                            if (valid) {// valid token
                                WeixinLogin.loginWithUnionId(callback);
                            } else {// expired token
                                String refresh_token = null;
                                if (Utility.getContext() != null) {
                                    // The refresh token comes from the same "weixin_wechat"
                                    // preferences that saveWechatTokens writes; with no Context it
                                    // stays null and takes the empty branch below.
                                    refresh_token = Utility.getContext().getSharedPreferences("weixin_wechat", Context.MODE_PRIVATE).getString("refresh_token", "");
                                }
                                if (Utility.stringIsEmpty(refresh_token)) {
                                    if (callback != null) {
                                        callback.onResult(null);
                                    }
                                } else {
                                    String app_id = WeixinLogin.getAppId();
                                    if (app_id != null) {
                                        String url = AppSettings.buildWeixinRefreshUrl(app_id, refresh_token);
                                        // The refresh runs as its own background task and carries
                                        // the callback forward, so the result of the whole chain
                                        // reaches the caller from there.
                                        Utility.runInBackgroundAsync(new TokenRefreshTask(url, callback));
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A reply without errmsg ends the chain here with a null result.
                            if (callback != null) {
                                callback.onResult(null);
                            }
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 0);
    }
}
