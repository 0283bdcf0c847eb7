/*
 * Initializes the Security Guard SDK with the application context and logs every failure,
 * including Errors, rather than throwing it. AUTH_CODE is a public constant for callers.
 */
package com.yunos.tv.player.manager;

import android.content.Context;

import com.alibaba.wireless.security.open.SecException;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.yunos.tv.common.common.YLog;

public class SecurityInfoManager {
    public static final String AUTH_CODE = "ottsdk";

    public static void initialize(Context context) {
        try {
            SecurityGuardManager.getInitializer().initialize(context.getApplicationContext());
        } catch (SecException e) {
            YLog.e("SecurityInfoManager", "initialize error code=" + e.getErrorCode(), e);
        } catch (Throwable e) {
            YLog.e("SecurityInfoManager", "initialize error", e);
        }
    }
}
