/*
 * Builds request signatures for play URLs and decodes encrypted API responses. For on-demand URLs,
 * urlSignature sorts the query pairs, keeps only well-formed key=value pairs via isMatchStr,
 * URL-decodes and joins them with &, and appends the HMAC-SHA1 result from HMAC_SHA_Util as a sign
 * parameter. For live URLs, apiLiveSign takes the values of a fixed list of query keys in a fixed
 * order, appends a salt, hashes the text with MD5Utils.getMD5Lower and appends the result as csig.
 * apiDataDecrypt reverses the response encoding: Base64 decode, AES decrypt, then UTF-8 text. Both
 * signing methods return the input URL unchanged when there is nothing to sign or the signature
 * comes back empty.
 */
package com.youku.player.base.utils;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.utils.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 接口签名加密解密工具
 */
public class APISignatureUtils {
	private static final String TAG = APISignatureUtils.class.getSimpleName();

	/**
	 * 点播签名
	 */
	public static String urlSignature(String playUrl) {
		if (TextUtils.isEmpty(playUrl)) {
			LG.d(TAG, "urlSignature input url is empty. original url : "+ playUrl);
			return playUrl;
		}

		// Everything after the first ? is the query; a URL with no ? has nothing to sign and is
		// returned as given.
		int tag = playUrl.indexOf("?");
		if (tag == -1 || tag >= playUrl.length()) {
			LG.d(TAG, "urlSignature not find ? old url : " + playUrl);
			return playUrl;
		}

		String params = playUrl.substring(tag + 1);
		if (TextUtils.isEmpty(params)) {
			LG.d(TAG, "urlSignature params is empty. original url : " + playUrl);
			return playUrl;
		}

		String split[] = params.split("&");
		if (split == null || split.length == 0) {
			LG.d(TAG, "urlSignature split is empty. original url : " + playUrl);
			return playUrl;
		}

		ArrayList<String> arrayList = new ArrayList<String>();
		for (String word : split) {
			arrayList.add(word);
		}

		// Sorting the raw pairs gives a fixed order however the caller built the URL, e.g. b=2&a=1
		// is signed as a=1&b=2; the sort runs on the still-encoded text, before decoding.
		Collections.sort(arrayList);

		StringBuffer buffer = new StringBuffer();
		for (String string : arrayList) {
			// Rejected pairs such as flag, a= or a=b=c are left out of the signed text but stay in
			// the returned URL.
			if (isMatchStr(string)) {
				buffer.append(DeviceInfo.URLDecoder(string));
				buffer.append("&");
			}
		}
		String temp = buffer.toString();
		// Drops the separator left after the last kept pair, so a=1&b=2& becomes a=1&b=2.
		if (temp.endsWith("&")) {
			temp = temp.substring(0, temp.length() - 1);
		}

		if (TextUtils.isEmpty(temp)) {
			LG.d(TAG, "urlSignature needSignParams is empty. original url : " + playUrl);
			return playUrl;
		}

		LG.d(TAG, "urlSignature needSignParams params : " + temp);

		// The decoded text is signed, while the URL keeps its encoded form.
		String signUrl = HMAC_SHA_Util.getSignature(temp);

		if (TextUtils.isEmpty(signUrl)) {
			LG.d(TAG, "urlSignature signUrl is empty. original url : " + playUrl);
		} else {
			// The sign pair goes after the existing pairs and is not part of the signed text.
			playUrl += ("&sign=" + signUrl);
		}

		return playUrl;
	}

	/**
	 * Accepts only a single key=value pair with both sides non-empty. String.split drops trailing
	 * empty parts, so a= gives one part and is rejected, and a=b=c gives three parts and is
	 * rejected too.
	 */
	public static boolean isMatchStr(String str) {
		boolean isMatch = false;
		if (TextUtils.isEmpty(str)) {
			isMatch = false;
		} else {
			String splitItems[] = str.split("=");
			if (splitItems != null && splitItems.length == 2) {
				if (TextUtils.isEmpty(splitItems[0])
						|| TextUtils.isEmpty(splitItems[1])) {
					isMatch = false;
				} else {
					isMatch = true;
				}
			}
		}
		return isMatch;
	}

	/**
	 * Matches by substring, so any text containing one of the five names passes; e.g. qua=1
	 * matches because it contains ua=.
	 */
	public static boolean isEncodeStr(String str) {
		boolean isEncode = false;

		if (str.contains("mac=")) {
			isEncode = true;
		} else if (str.contains("device_brand=")) {
			isEncode = true;
		} else if (str.contains("operator=")) {
			isEncode = true;
		} else if (str.contains("ua=")) {
			isEncode = true;
		} else if (str.contains("mdl=")) {
			isEncode = true;
		}

		return isEncode;
	}

	/**
	 * 接口数据解密
	 */
	public static String apiDataDecrypt(String result) {

		String output = null;
		if (TextUtils.isEmpty(result)) {
			LG.d(TAG, "apiDataDecrypt  data is null.");
			return result;
		}

		// Only UnsupportedEncodingException is caught and turned into null. Anything unchecked
		// thrown by the Base64 decode or AESUtils.decrypt reaches the caller.
		try {
			byte[] decryptFrom = Base64.decodeBase64(result);
			byte[] decryptResult = AESUtils.decrypt(decryptFrom);
			output = new String(decryptResult, "UTF-8");
			LG.d(TAG, "apiDataDecrypt  data : " + output);
		} catch (UnsupportedEncodingException e) {
			output = null;
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 直播签名
	 */
	public static String apiLiveSign(String playUrl) {
		if (TextUtils.isEmpty(playUrl)) {
			LG.d(TAG, "apiLiveSign input url is empty. original url : "+ playUrl);
			return playUrl;
		}

		// A later duplicate key overwrites an earlier one, and pairs that do not split into
		// exactly two parts are skipped.
		HashMap<String, String> map = new HashMap<String, String>();
		int tag = playUrl.indexOf("?");
		if (tag == -1 || tag >= playUrl.length()) {
			LG.d(TAG, "not find ? old url : " + playUrl);
			return playUrl;
		}

		String params = playUrl.substring(tag + 1);
		if (TextUtils.isEmpty(params)) {
			LG.d(TAG, "apiLiveSign params is empty. original url : " + playUrl);
			return playUrl;
		}

		String split[] = params.split("&");
		if (split == null || split.length == 0) {
			LG.d(TAG, "apiLiveSign split is empty. original url : " + playUrl);
			return playUrl;
		}

		for (int i = 0; i < split.length; i++) {
			String itemParams[] = split[i].split("=");
			if (itemParams != null && itemParams.length == 2) {
				map.put(itemParams[0], itemParams[1]);
			}
		}

		// Only values are signed, in the order ctype, proto, vhost, app, sid, mode, st, limit,
		// expire, each followed by &. A missing or empty key is skipped with no placeholder, e.g.
		// ?sid=9&ctype=1 gives 1&9& before the salt.
		StringBuffer buffer = new StringBuffer();

		if (!TextUtils.isEmpty(map.get("ctype"))) {
			buffer.append(map.get("ctype")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("proto"))) {
			buffer.append(map.get("proto")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("vhost"))) {
			buffer.append(map.get("vhost")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("app"))) {
			buffer.append(map.get("app")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("sid"))) {
			buffer.append(map.get("sid")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("mode"))) {
			buffer.append(map.get("mode")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("st"))) {
			buffer.append(map.get("st")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("limit"))) {
			buffer.append(map.get("limit")).append("&");
		}

		if (!TextUtils.isEmpty(map.get("expire"))) {
			buffer.append(map.get("expire")).append("&");
		}

		// 签名盐值
		buffer.append("LIVE_SIGN_SALT_PLACEHOLDER");
		LG.d(TAG, "apiLiveSign token length : " + buffer.length());
		// The salt always comes last, so even a URL with none of the keys is hashed as the salt
		// alone.
		String signUrl = MD5Utils.getMD5Lower(buffer.toString());

		if (TextUtils.isEmpty(signUrl)) {
			LG.d(TAG, "apiLiveSign signUrl is empty. original url : " + playUrl);
		} else {
			playUrl += ("&csig=" + signUrl);
			LG.d(TAG, "apiLiveSign finalUrl : " + playUrl);
		}

		return playUrl;
	}
}
