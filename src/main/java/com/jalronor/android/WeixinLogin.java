/*
 * Drives the WeChat SDK login and keeps its tokens in the "weixin_wechat" preferences.
 * sendAuthRequest starts the interactive authorization; fetchAccessToken takes an auth code, saves
 * the tokens and chains TokenCheckTask, then TokenRefreshTask or a new auth request, and finally
 * loginWithUnionId. The server reply of that last step reaches onLoginResult on the UI thread.
 * onLoginResult saves or clears user state and fires the login-state and user-info notifications;
 * checkLoginStatus and handleAuthBundle feed it too. Network steps report through an
 * ActionDispatcher.Callback2, where null signals failure.
 */
package com.jalronor.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeixinLogin {

    /**
     * Created lazily by getWxApi and shared by every caller; access goes through the synchronized
     * getter.
     */
    private static IWXAPI wxApi = null;

    /**
     * Returns null while no Context exists and caches nothing then, so a later call can still
     * create the API once a Context is set.
     */
    public static synchronized IWXAPI getWxApi() {
        if (Utility.getContext() == null) return null;

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(Utility.getContext(), getAppId(), true);
        }

        return wxApi;
    }

    /**
     * Picks the app id by the running package name; an unlisted package or no Context yields null,
     * and TokenCheckTask skips the refresh in that case.
     */
    static String getAppId() {
        String appId = null;
        if (Utility.getContext() == null) return appId;

        String appPackage = Utility.getContext().getPackageName();

        if (appPackage != null) {
            if (appPackage.equals("com.jalronor.android")) {
                appId = "";

            } else if (appPackage.equals("com.molitvhd.android")) {
                appId = "";

            } else if (appPackage.equals("com.molitvyunos.android")) {
                appId = "";
            }
        }

        return appId;
    }

    /**
     * Returns "" when nothing is stored and null only without a Context; callers test the result
     * with Utility.stringIsEmpty.
     */
    private static String getAccessToken() {
        if (Utility.getContext() != null) {
            return Utility.getContext().getSharedPreferences("weixin_wechat", Context.MODE_PRIVATE).getString("access_token", "");
        }

        return null;
    }

    private static String getOpenId() {
        if (Utility.getContext() != null) {
            return Utility.getContext().getSharedPreferences("weixin_wechat", Context.MODE_PRIVATE).getString("openid", "");
        }

        return null;
    }

    public static boolean isWxAppInstalled() {
        return getWxApi().isWXAppInstalled();
    }

    public static boolean isWxSupportApi() {
        return getWxApi().isWXAppSupportAPI();
    }

    /**
     * With no saved session id there is nothing to verify, so the callback gets null and no
     * request is made.
     */
    public static void checkLoginStatus(final ActionDispatcher.Callback2 callback) {
        if (Utility.stringIsEmpty(WeixinUserInfo.getSessionId())) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        // The status request is started from a background task, so this method returns before any
        // result arrives.
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                String url = AppSettings.buildStatusUrl(WeixinUserInfo.getSessionId());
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
                            JSONObject res = JsonUtil.getJsonObject((String) result);
                            if (res != null) {
                                // Both keys must be present; a reply lacking either is treated as
                                // logged out and clears stored state through onLoginResult(false).
                                if (res.has("code") && res.has("sessionId")) {
                                    try {
                                        // The code defaults to -1 when absent or unreadable, so
                                        // only an explicit 0 together with a non-empty sessionId
                                        // counts as logged in.
                                        int code = JsonUtil.getJsonInt(res, "code", -1);
                                        String sessionId = res.getString("sessionId");

                                        boolean is_login = (code == 0 && !Utility.stringIsEmpty(sessionId));
                                        if (is_login) {
                                            WeixinLogin.onLoginResult(true, res);
                                        }
                                        else {
                                            WeixinLogin.onLoginResult(false, null);
                                        }
                                    }
                                    catch (Exception e) {

                                    }
                                }
                                else {
                                    WeixinLogin.onLoginResult(false, null);
                                }
                            }
                        }
                        // The callback gets the raw reply whatever the login outcome, including a
                        // reply that could not be parsed.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Only keys present in the reply are written: a reply holding just access_token and openid
     * overwrites those two and leaves the stored refresh_token and unionid as they were. Nothing
     * is stored without a Context.
     */
    public static void saveWechatTokens(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                String access_token = jsonObject.has("access_token") ? jsonObject.getString("access_token") : null;
                String refresh_token = jsonObject.has("refresh_token") ? jsonObject.getString("refresh_token") : null;
                String openid = jsonObject.has("openid") ? jsonObject.getString("openid") : null;
                String nuionid = jsonObject.has("unionid") ? jsonObject.getString("unionid") : null;

                if (Utility.getContext() != null) {
                    SharedPreferences.Editor editor = Utility.getContext().getSharedPreferences("weixin_wechat", Context.MODE_PRIVATE).edit();
                    if (access_token != null) {
                        editor.putString("access_token", access_token);
                    }
                    if (refresh_token != null) {
                        editor.putString("refresh_token", refresh_token);
                    }
                    if (openid != null) {
                        editor.putString("openid", openid);
                    }
                    if (nuionid != null) {
                        editor.putString("unionid", nuionid);
                    }
                    // commit updates the preferences before returning, so getAccessToken and
                    // getOpenId see the new values as soon as this call ends.
                    editor.commit();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without touching the file when there is no real network; I/O failures reach the
     * caller only after the streams and connection are closed.
     */
    public static void downloadFile(String urlString, String filePath) throws IOException {
        if (!Utility.checkRealNetwork()) {
            return;
        }
        DataInputStream dis = null;
        FileOutputStream fos = null;
        InputStream is = null;

        int realSize=0;
        int length =0;
        File file = new File(filePath);
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            if (urlConnection != null) {
                // A stalled connect or read fails after 10000 ms instead of blocking the calling
                // thread indefinitely.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(10000);
                is  = (InputStream) urlConnection.getContent();
            }
            dis = new DataInputStream(is);
            fos = new FileOutputStream(file);// save data to file
            // getContentLength is -1 when the server sends no length, which the check after the
            // loop accepts.
            length = urlConnection.getContentLength(); // filesize
            byte[] data = new byte[1024];
            int len = 0;
            while ((len = dis.read(data)) != -1) { // read data
                fos.write(data, 0, len); // write data
                realSize += len;
            }
        }
        finally {
            Utility.closeStream(fos);
            Utility.closeStream(dis);
            Utility.closeStream(is);
            if(urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A known length that differs from the bytes read, e.g. 2048 expected but 1500 written,
        // deletes the partial file; an unknown length (-1) keeps whatever arrived.
        boolean fileOk = (length < 0 || realSize == length);
        if (!fileOk) {
            Utility.deleteFile(file);
        }
    }

    /**
     * Compares the state before and after, so notify_user_login_state fires only on a change while
     * notify_userinfo_changed fires on every call.
     */
    public static void onLoginResult(boolean success, Object object) {
        // Must be read before the branches below, since isLoggedIn reads the same user preferences
        // they rewrite or clear.
        boolean oldState = WeixinLogin.isLoggedIn();

        boolean loginSuccess = success;
        if (loginSuccess) {
            if (object != null && (object instanceof JSONObject)) {
                JSONObject jsonObject = (JSONObject) object;
                WeixinUserInfo.saveUserInfo(jsonObject);
                String avatarPath = WeixinUserInfo.getSizedHeaderPath();
                // The avatar is fetched only when the sized header file is missing; saveUserInfo
                // runs first so the path already uses the new userId.
                if (!Utility.isFileExists(avatarPath)) {
                    try {
                        String url = jsonObject.getString("avatar");
                        WeixinUserInfo.updateAvatar(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // Failure clears both the user preferences (through logout) and the stored tokens, so
            // loginWithUnionId and the refresh path find nothing to reuse.
            WeixinUserInfo.logout();
            if (Utility.getContext() != null) {
                Utility.getContext().getSharedPreferences("weixin_wechat", Context.MODE_PRIVATE).edit().clear().commit();
            }
        }

        // For example, a failed check while already logged out (false to false) sends only
        // notify_userinfo_changed.
        if (oldState != loginSuccess) {
            ObserverManager.getInstance().notify("notify_user_login_state", null, loginSuccess);
        }
        ObserverManager.getInstance().notify("notify_userinfo_changed", null, null);
    }

    /**
     * Expects an isBind flag and a nested Bundle under "info"; any exception here is swallowed, so
     * a malformed bundle produces no login result.
     */
    public static void handleAuthBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("isBind")) {
                try {
                    boolean is_login = Utility.parseBoolean(bundle.get("isBind"));
                    Bundle info = (Bundle) bundle.get("info");

                    String jsonString = OperationDispatcher.bundleToJsonString(info);
                    JSONObject jsonObject = JsonUtil.getJsonObject(jsonString);

                    onLoginResult(is_login, jsonObject);
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * Logged in means the saved code is 0 and a session id is stored; both come from the last
     * saveUserInfo.
     */
    public static boolean isLoggedIn() {
        int code = WeixinUserInfo.getUserCode();
        return code == 0 && !Utility.stringIsEmpty(WeixinUserInfo.getSessionId());
    }

    /**
     * Nothing is sent when getWxApi has no Context; otherwise the app id is registered before each
     * request and the state field carries the UUID from AppSettings.
     */
    public static void sendAuthRequest() {
        if (getWxApi() != null) {
            getWxApi().registerApp(WeixinLogin.getAppId());
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = AppSettings.getMyUUID();
            getWxApi().sendReq(req);
        }
    }

    /**
     * A null code ends at once with a null result.
     */
    public static void fetchAccessToken(String code, final ActionDispatcher.Callback2 cb) {
        if (code == null) {
            if (cb != null) {
                cb.onResult(null);
            }
            return;
        }

        // The secret is picked by the same package names as getAppId and stays null for any other
        // package or without a Context.
        String id = WeixinLogin.getAppId();
        String secret = null;
        if (Utility.getContext() != null) {
            String appPackage = Utility.getContext().getPackageName();
            if (appPackage != null) {
                if (appPackage.equals("com.jalronor.android")) {
                    secret = "";
                } else if (appPackage.equals("com.molitvhd.android")) {
                    secret = "";
                } else if (appPackage.equals("com.molitvyunos.android")) {
                    secret = "";
                }
            }
        }
        final String url = AppSettings.buildWeixinTokenUrl(id, secret, code);

        // The request runs two background hops away from the caller; an empty URL stops before any
        // request is made.
        Utility.runInBackgroundAsync(new Runnable() {
            @Override
            public void run() {
                if (!Utility.stringIsEmpty(url)) {
                    Utility.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            WebDataApi.requestString(url, new AsyncRequest() {
                                @Override
                                public void RequestError(Object requestObj, int errorcode, String msg) {
                                    AppHelper.handleErrorCode(errorcode);
                                    if (cb != null) {
                                        cb.onResult(null);
                                    }
                                }

                                @Override
                                public void RequestComplete(Object requestObj, Object result) {
                                    if (result != null && (result instanceof String)) {
                                        // Tokens are saved first and then read back from
                                        // preferences, so the check below also sees values kept
                                        // from an earlier login when this reply lacks them.
                                        WeixinLogin.saveWechatTokens(JsonUtil.getJsonObject((String) result));
                                        String access_token = WeixinLogin.getAccessToken();
                                        String openid = WeixinLogin.getOpenId();
                                        if (Utility.stringIsEmpty(access_token) || Utility.stringIsEmpty(openid)) {
                                            if (cb != null) {
                                                cb.onResult(null);
                                            }
                                        } else {
                                            // With both values present, TokenCheckTask validates
                                            // the token and continues with loginWithUnionId or a
                                            // refresh.
                                            String url = AppSettings.buildWeixinAuthUrl(access_token, openid);
                                            Utility.runInBackgroundAsync(new TokenCheckTask(url, cb));
                                        }
                                    } else {
                                        if (cb != null) {
                                            cb.onResult(null);
                                        }
                                    }
                                }
                            }, 0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs access_token, openid and unionid all stored; if any is empty cb gets null at once and
     * no request is made.
     */
    static void loginWithUnionId(final ActionDispatcher.Callback2 cb) {
        String access_token = WeixinLogin.getAccessToken();
        String openid = WeixinLogin.getOpenId();
        String unionId = null;
        if (Utility.getContext() != null) {
            unionId = Utility.getContext().getSharedPreferences("weixin_wechat", Context.MODE_PRIVATE).getString("unionid", "");
        }
        if (Utility.stringIsEmpty(access_token) || Utility.stringIsEmpty(openid) || Utility.stringIsEmpty(unionId)) {
            if (cb != null) {
                cb.onResult(null);
            }
        } else {
            final String url2 = AppSettings.buildWeixinLoginUrl(access_token, openid, unionId);
            Utility.runInBackgroundAsync(new Runnable() {
                @Override
                public void run() {
                    WebDataApi.requestString(url2, new AsyncRequest() {
                        @Override
                        public void RequestError(Object requestObj, int errorcode, String msg) {
                            AppHelper.handleErrorCode(errorcode);
                            if (cb != null) {
                                cb.onResult(null);
                            }
                        }

                        @Override
                        public void RequestComplete(Object requestObj, Object result) {
                            if (result != null && (result instanceof String)) {
                                JSONObject jsonObject = JsonUtil.getJsonObject((String) result);
                                if (jsonObject != null) {
                                    // onLoginResult is posted to the UI thread while cb is called
                                    // directly on the request's callback thread, so the two may
                                    // run in either order.
                                    Utility.runInUIThread(new LoginResultTask(jsonObject));
                                }
                            }
                            if (result != null && cb != null) {
                                cb.onResult(result);
                            }
                        }
                    }, 0);
                }
            });
        }
    }
}
