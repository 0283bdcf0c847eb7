/*
 * Builds a per-device identifier by MD5-hashing the Wi-Fi MAC address and the telephony device ID.
 * The identifier and the IMEI are cached in one private SharedPreferences file, so the hardware is
 * read again only while a cached value is missing or empty. getGUID joins the values from
 * getMacAddress and getIMEI and passes the result to md5. getYkGuid wraps getGUID and returns an
 * empty string on failure.
 */
package com.yunos.tv.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yunos.tv.common.common.YLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GuidUtils {

    private static final String TAG = "GuidUtils";
    private static final String GUID_PREF_NAME = "open_adsdk_agent_header_";
    private static final String GUID_PREF_KEY = "guid";

    /**
     * Never throws: a null context or any exception from getGUID gives an empty string, and an
     * exception also logs a warning.
     */
    public static String getYkGuid(Context context){
        String guid="";

        try {
            if(null == context){
                guid="";
            }else{
                guid = getGUID(context);
            }
        } catch (Exception e) {
            YLog.w(TAG, "getYkGuid failed.");
        }
        return guid;
    }

    public static String getMacAddress(Context context){
        try {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE an empty string is returned, so the MAC part of the hash
            // input is empty.
            if(!checkPermission(context,"android.permission.ACCESS_WIFI_STATE")){
                YLog.e("", "Could not get mac address."+"[no permission android.permission.ACCESS_WIFI_STATE");
                return "";
            }
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        } catch (Exception e) {
            YLog.e("", "Could not get mac address."+e.toString());
        }
        return "";
    }

    public static boolean checkPermission(Context context,String permission){
        if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(permission)){
            return true;
        }
        else {
            return false;
        }
    }

    public static String getGUID(Context context) {
        String key = context.getSharedPreferences(GUID_PREF_NAME, Context.MODE_PRIVATE).getString(GUID_PREF_KEY, "");

        if (key == null || key.length() <= 0) {
            String mac = getMacAddress(context);
            String imei = getIMEI(context);
            // A null MAC becomes the text "null" through concatenation; e.g. MAC "aa" and IMEI
            // "123" give "aa&123&&".
            String macAddr = mac + "&" + imei + "&&";
            key = md5(macAddr);

            // md5 returns an empty string only when MD5 is unavailable; then nothing is stored and
            // the next call tries again.
            if (key != null && key.length() > 0) {
                context.getSharedPreferences(GUID_PREF_NAME, Context.MODE_PRIVATE).edit().putString(GUID_PREF_KEY, key).commit();
            } else {
                key = "";
            }
        }
        return key;
    }

    private static final String GUID_IMEI_PREF_KEY = "imei";

    public static String getIMEI(Context cxt) {
        String imei = cxt.getSharedPreferences(GUID_PREF_NAME, Context.MODE_PRIVATE).getString(GUID_IMEI_PREF_KEY, "");

        // The IMEI is cached under its own key, and only non-empty values are committed; a null or
        // empty device ID or any exception yields an empty string.
        if (TextUtils.isEmpty(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) cxt.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();

                if (imei != null && imei.length() > 0) {
                    cxt.getSharedPreferences(GUID_PREF_NAME, Context.MODE_PRIVATE).edit().putString(GUID_IMEI_PREF_KEY, imei)
                            .commit();
                } else {
                    imei = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                imei = "";
            }
        }
        return imei;
    }

    public static String md5(String str) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            byte messageDigest[] = md5.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF maps the signed byte to 0..255, e.g. -1 becomes "ff", and the
                // padding loop turns 5 into "05", so the result is 32 lowercase hex characters.
                String tmp = Integer.toHexString(0xFF & messageDigest[i]);
                while (tmp.length() < 2)
                    tmp = "0" + tmp;
                hexString.append(tmp);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }
}
