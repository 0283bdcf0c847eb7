/*
 * Handles the cookie carried by player API requests. setRequestCookie attaches a cookie only when
 * the request opts in through isSetCookie. After the response, getResponseCookieStr merges the
 * returned cookie into the one that was sent. saveCookie passes the result to a registered ad
 * cookie callback or otherwise stores it in player settings. isMatch tells whether a URL belongs
 * to one of the listed domains. The class keeps no state of its own; per-request state lives on
 * the RequestParam passed in.
 */
package com.youku.player.base.utils;

import android.text.TextUtils;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.logger.LG;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.advert.AdvertManager;

public class CookieHelper {
	public static final String TAG = CookieHelper.class.getSimpleName();
	public static final String AD_DOMAIN = ".atm.youku.com";
	public static final String AD_DOMAIN_YOUKU = ".youku.com";
	public static final String AD_DOMAIN_CIBN = "cp31.ott.cibntv.net";
	// 测试域名
	public static final String AD_DOMAIN_TEST = "10.10.79.174";
	public static final String AD_DOMAIN_TEST_CIBN = "ott.youku.com";

	public static void setRequestCookie(RequestParam<?> params, String cookie) {
		if (params != null) {
			if (params.isSetCookie) {
				LG.d(TAG, "setRequestCookie cookie : " + cookie);
				params.requestCookie = cookie;
			}
		}
	}

	/**
	 * 保存cookie
	 */
	public static void saveCookie(String cookieStr) {
		// An exception from the callback or the settings write is logged and swallowed rather than
		// passed to the caller.
		try {
			if (TextUtils.isEmpty(cookieStr)) {
				LG.e(TAG, "saveCookie cookie is null");
				return;
			}
			LG.d(TAG, "saveCookie ,input cookie : " + cookieStr);
			
			// A registered callback takes precedence; the settings store is written only when no
			// callback is set.
			if (AdvertManager.mCookieCallback != null) {
				AdvertManager.mCookieCallback.updateAdCookie(cookieStr);
			} else {
				PlayerSettings.setPlayRequestAdCookie(
						AppContext.getContext(), cookieStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LG.d(TAG, "saveCookie exception: ");
		}
	}

	/**
	 * url包含cookie的域名则返回true
	 */
	public static boolean isMatch(String url) {
		boolean result = false;
		if (!TextUtils.isEmpty(url)) {
			// Substring test on the whole URL, including path and query, not only the host.
			if (url.contains(AD_DOMAIN_YOUKU) || url.contains(AD_DOMAIN)
					|| url.contains(AD_DOMAIN_CIBN)
					|| url.contains(AD_DOMAIN_TEST_CIBN)
					|| url.contains(AD_DOMAIN_TEST)) {
				LG.d(TAG, "is Match ad true.");
				result = true;
			}
		}
		return result;
	}

	/**
	 * 根据请求的响应cookie得到合并后的cookie
	 */
	public static String getResponseCookieStr(RequestParam<?> params) {
		// Returns an empty string for null params, when isUpdateCookie is off, or when the
		// response carried no cookie.
		if (params != null) {
			if (!params.isUpdateCookie) {
				LG.d(TAG, "getResponseCookieStr isUpdateCookie false. ");
				return "";
			}

			String orgCookie = params.requestCookie;
			String responseCookie = params.responseCookie;
			
			LG.d(TAG, "getResponseCookieStr orgCookie : " + orgCookie + " ,responseCookie : " + responseCookie);
			if (TextUtils.isEmpty(responseCookie)) {
				LG.d(TAG, "getResponseCookieStr failed : ");
				return "";
			}
			
			// Normalizes the response cookie to end with ;, e.g. a=1 becomes a=1; before it is
			// returned or merged.
			if (!responseCookie.endsWith(";")) {
				responseCookie = responseCookie + ";";
			}
			LG.d(TAG, "getResponseCookieStr change before : orgCookie : " + orgCookie + " ,responseCookie : " + responseCookie);
			// With isCoverCookie set, the response cookie replaces the sent one entirely instead
			// of being merged.
			if (params.isCoverCookie) {
				LG.d(TAG, "isCoverCookie result : " + responseCookie);
				return responseCookie;
			}
			
			// Cookie.contains decides between adding the response cookie to the sent one and
			// updating the matching entry in it.
			if (!Cookie.contains(orgCookie, responseCookie)) {
				orgCookie = Cookie.addCookie(orgCookie, responseCookie);
				LG.d(TAG, "new cookie, add change after , orgCookie : " + orgCookie);
			} else {
				orgCookie = Cookie.updateCookie(orgCookie, responseCookie);
				LG.d(TAG, "has cookie, update change after, orgCookie : " + orgCookie);
			}
			
			return orgCookie;			
		}
		LG.d(TAG, "getResponseCookieStr failed : ");
		return "";
	}

}
