/*
 * Stores and reads the logged-in user's profile in the "weixin_user" preferences and manages
 * avatar files under the user path. saveUserInfo is fed by login and status replies; logout clears
 * the preferences and deletes the user directory; both then reset the trial cache and refresh paid
 * state. Most getters return "" or -1 when no Context exists, so they can be called before one is
 * set. refreshUserInfo picks UserInfoRunnable or a status check depending on whether a session id
 * is saved, and stops syncing once a sync finds the user available.
 */
package com.jalronor.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.BitmapUtils;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.partner.CibnPaidManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeixinUserInfo {

    /**
     * Set only after a refresh finds the user available; once true, refreshUserInfo does nothing
     * for the rest of the process.
     */
    private static boolean syncedOnce = false;

    public static String getSessionId() {
        if (Utility.getContext() == null) return "";
        return Utility.getContext().getSharedPreferences("weixin_user", Context.MODE_PRIVATE).getString("sessionId", "");
    }

    /**
     * Only a stored 1 counts as new; a missing key (-1) or any other value gives false.
     */
    public static Boolean isNewUser() {
        boolean isNew = false;
        if (Utility.getContext() != null) {
            int i = Utility.getContext().getSharedPreferences("weixin_user", Context.MODE_PRIVATE).getInt("new", -1);
            isNew = (i == 1);
        }
        return isNew;
    }

    /**
     * Gives -1 when no code is stored or there is no Context, which isLoggedIn treats as logged
     * out.
     */
    public static int getUserCode() {
        int i = -1;
        if (Utility.getContext() != null) {
            i = Utility.getContext().getSharedPreferences("weixin_user", Context.MODE_PRIVATE).getInt("code", -1);
        }
        return i;
    }

    /**
     * The download and circle cropping run in the background; the base image is saved first
     * because both sized copies are made from it. Observers then get notify_userinfo_changed,
     * followed by notify_user_headimg_ready with the base and size-57 paths.
     */
    public static void updateAvatar(final String avatarUrl) {
        if (Utility.stringIsEmpty(avatarUrl)) {
            return;
        }
        Utility.runInBackgroundAsync(new Runnable() {
            @Override
            public void run() {
                // Paths are computed inside the task, so they use the userId stored at the time it
                // runs.
                final String headerPath = getBaseHeaderPath();
                final String header57Path = get57HeaderPath();
                final String headerPath2 = getSizedHeaderPath();
                ActionDispatcher.send(avatarUrl, headerPath);
                BitmapUtils.saveCircleBitmap(headerPath, header57Path, 57);
                BitmapUtils.saveCircleBitmap(headerPath, headerPath2, getHeaderSize());
                ObserverManager.getInstance().notify("notify_userinfo_changed", null, null);
                ObserverManager.getInstance().notify("notify_user_headimg_ready", headerPath, header57Path);
            }
        });
    }

    public static String getUserInfoJson() {
        String jsonString = "";
        // Returns "" unless ActionDispatcher.isAvailable(1000) is true; otherwise the JSON holds
        // the icon path, the name and the unread count text.
        boolean isLogin = ActionDispatcher.isAvailable(1000);
        if (isLogin) {
            String icon = getSizedHeaderPath();
            String name = Utility.getContext().getSharedPreferences("weixin_user", Context.MODE_PRIVATE).getString("name", "");
            int total = UserMessage.getUnReadMessageCounts();
            String unread_msg_count = "";
            // Counts above 99 show as "99+", 1 to 99 as the number itself, and 0 or less as "";
            // e.g. 150 gives "99+", 7 gives "7".
            if (total > 99) {
                unread_msg_count = "99+";
            } else if (total > 0 && total <= 99) {
                unread_msg_count = "" + total;
            }
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("icon", icon);
                userInfo.put("name", name);
                userInfo.put("msg_count", unread_msg_count);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonString = userInfo.toString();
        }
        return jsonString;
    }

    public static String getSizedHeaderPath() {
        // The name combines size and userId, e.g. header_30_<userId> on a large screen, so each
        // user and size gets its own file.
        return Utility.combinePath(AppSettings.getUserPath(), "header_" + getHeaderSize() + "_" + getUserId());
    }

    public static String get57HeaderPath() {
        return Utility.combinePath(AppSettings.getUserPath(), "header_57_" + getUserId());
    }

    public static String getBaseHeaderPath() {
        return Utility.combinePath(AppSettings.getUserPath(), "header_" + getUserId());
    }

    public static int getHeaderSize() {
        // Part of the sized header file name, so a different value makes onLoginResult find no
        // file and fetch the avatar again.
        return AppHelper.isLargeScreen() ? 30 : 20;
    }

    public static String getUserId() {
        if (Utility.getContext() == null) return "";
        return Utility.getContext().getSharedPreferences("weixin_user", Context.MODE_PRIVATE).getString("userId", "");
    }

    /**
     * code, new and type are always written, falling back to -1, while string fields are written
     * only when present; a reply without sessionId therefore keeps the old session id but may
     * reset code to -1.
     */
    public static void saveUserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                int is_new = JsonUtil.getJsonInt(jsonObject, "new", -1);
                int code = JsonUtil.getJsonInt(jsonObject, "code", -1);
                int status = JsonUtil.getJsonInt(jsonObject, "type", -1);
                String userId = jsonObject.has("userId") ? jsonObject.getString("userId") : null;
                String sessionId = jsonObject.has("sessionId") ? jsonObject.getString("sessionId") : null;
                String name = jsonObject.has("name") ? jsonObject.getString("name") : null;
                String avatar = jsonObject.has("avatar") ? jsonObject.getString("avatar") : null;

                if (Utility.getContext() != null) {
                    SharedPreferences.Editor editor = Utility.getContext().getSharedPreferences("weixin_user", Context.MODE_PRIVATE).edit();
                    editor.putInt("new", is_new);
                    editor.putInt("code", code);
                    editor.putInt("type", status);
                    if (userId != null) {
                        editor.putString("userId", userId);
                    }
                    if (sessionId != null) {
                        editor.putString("sessionId", sessionId);
                    }
                    if (name != null) {
                        editor.putString("name", name);
                    }
                    if (avatar != null) {
                        editor.putString("avatar", avatar);
                    }
                    editor.commit();

                    if (!Utility.stringIsEmpty(userId)) {
                        PushMessageHelper.getInstance().disable();
                    }
                }
            }
            catch (Exception e) {

            }
            // Runs even when reading the reply threw, so paid state is refreshed for every
            // non-null reply.
            CibnPaidManager.resetTrialCache();
            CibnPaidManager.getInstance().refreshPaidState(null);
        }
    }

    /**
     * Clears the "weixin_user" preferences and deletes the whole user directory, including the
     * avatar files; the tokens in "weixin_wechat" are cleared by onLoginResult, not here.
     */
    public static void logout() {
        if (Utility.getContext() != null) {
            SharedPreferences prefer = Utility.getContext().getSharedPreferences("weixin_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefer.edit();
            if (editor != null) {
                editor.clear().commit();
            }
        }
        String userPath = AppSettings.getUserPath();
        Utility.deleteFile(new File(userPath), true);
        CibnPaidManager.resetTrialCache();
        CibnPaidManager.getInstance().refreshPaidState(null);
    }

    public static void refreshUserInfo(boolean force) {
        // Returns at once when already synced, without a Context, when force is false, or without
        // a real network; refreshUserInfo(false) therefore never does anything.
        if (syncedOnce || Utility.getContext() == null || !force || !Utility.checkRealNetwork()) {
            return;
        }
        boolean hasSessionId = !Utility.stringIsEmpty(getSessionId());
        // Without a session id the login URL is fetched through UserInfoRunnable, and syncedOnce
        // is set only if the user is available afterwards.
        if (!hasSessionId) {
            ActionDispatcher.Callback2 callback = new ActionDispatcher.Callback2() {
                @Override
                public void onResult(Object result) {
                    boolean isLogin = ActionDispatcher.isAvailable(1000);
                    if (isLogin) {
                        syncedOnce = true;
                    }
                }
            };

            Utility.runInBackground(new UserInfoRunnable(callback));
            return;
        }
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                // check login status
                if (AppSettings.getBuildType() != BuildType.Official && Utility.getAppType() != AppType.MoliTVCIBN) {
                    WeixinLogin.checkLoginStatus(null);
                }

                boolean isLogin = ActionDispatcher.isAvailable(1000);

                // Once available, the sync is marked done and action 1001 is dispatched with no
                // data or callback.
                if (isLogin) {
                    syncedOnce = true;
                    ActionDispatcher.dispatch(1001, null, null);
                }
            }
        });
    }

    public static void dispatchWithCallback(Object bundle, ActionDispatcher.Callback2 callback2) {
        ActionDispatcher.dispatch(1000, bundle, callback2);
    }

    public static void logoutRemote(final ActionDispatcher.Callback2 callback) {
        String url = AppSettings.buildLogoutUrl(getSessionId(), getUserId());
        // Any completed reply, whatever its content, ends the local login through
        // onLoginResult(false), which clears both preference files; on a request error local state
        // is kept and the callback gets null.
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
                WeixinLogin.onLoginResult(false, null);
                if (callback != null) {
                    callback.onResult(null);
                }

            }
        }, 0);
    }
}
