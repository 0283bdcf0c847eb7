/*
 * Builds device identifiers from the IMEI, a MAC address and the Settings.Secure ANDROID_ID, and
 * hashes them with HashUtils. getUniqueId picks the fullest combination that is available, and
 * getAppUniqueId adds the package name and app key to that result before hashing again. The MAC
 * lookup keeps its result in a static field and tries the eth0 interface first, then either wlan0
 * or WifiManager. The IMEI and MAC getters return empty text instead of null when they find
 * nothing.
 */
package com.db.android.api.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.db.android.api.AppConfig2;
import com.db.android.api.bitmap.core.HashUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备相关的工具类
 */
public final class DeviceInfo {

    /**
     * Cache used by getMacAddress; once it holds a non-empty value, that value is returned without
     * querying any interface again.
     */
    private static String macAddress = null;

    /**
     * 通过接口eth0获取Mac 地址
     */
    private static String readEth0Mac() {
        String resultVo = null;
        try {
            // Looks for the interface whose display name is eth0 and returns its address as
            // colon-separated lowercase hex. No match, or any exception (including one from a null
            // hardware address), gives null.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                String networkInterfaceName = networkInterface.getDisplayName();
                if (networkInterfaceName != null) {
                    if (networkInterfaceName.equals("eth0")) {
                        byte[] macarr = networkInterface.getHardwareAddress();
                        StringBuilder macStrBuff = new StringBuilder();
                        for (int i=0;i<macarr.length;i++) {
                            // Bytes are signed: 0..15 get a leading zero, 16..127 print as they
                            // are, and negative values have 256 added, so -1 becomes 255, "ff",
                            // instead of "ffffffff".
                            if (macarr[i] >= 0 && macarr[i] < 16) {
                                macStrBuff.append("0"+Integer.toHexString(macarr[i]));
                            } else if (macarr[i] >= 16) {
                                macStrBuff.append(Integer.toHexString(macarr[i]));
                            } else {
                                macStrBuff.append(Integer.toHexString(macarr[i]+256));
                            }
                            // No colon is added after the last byte.
                            if (i != macarr.length-1) {
                                macStrBuff.append(":");
                            }
                        }
                        resultVo = macStrBuff.toString();
                        if (resultVo!=null && resultVo.startsWith("0:")) {
                            resultVo = "0"+resultVo;
                        }
                        return resultVo;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same byte formatting as readEth0Mac, so the bytes {0, 26, -16} give "00:1a:f0".
     */
    private static String formatMac(byte[] macarr) {
        StringBuilder macStrBuff = new StringBuilder();
        for (int i=0;i<macarr.length;i++) {
            if (macarr[i] >= 0 && macarr[i] < 16) {
                macStrBuff.append("0"+Integer.toHexString(macarr[i]));
            } else if (macarr[i] >= 16) {
                macStrBuff.append(Integer.toHexString(macarr[i]));
            } else {
                macStrBuff.append(Integer.toHexString(macarr[i]+256));
            }
            if (i != macarr.length-1) {
                macStrBuff.append(":");
            }
        }
        return macStrBuff.toString();
    }
    /**
     * 获取安卓设备的名称
     */
    public static String getDeviceName() {
        String model = Build.MODEL;
        // A null or empty model becomes empty text, so this method never returns null.
        if (model == null || model.length() <= 0) {
            model = "";
        }
        return model;
    }

    /**
     * 优先使用 imei+mac地址+android_id 生成唯一id；
     * 没有imei时使用 mac地址+android_id，其次只用 android_id，最后只用 mac地址
     */
    public static String getUniqueId(Context context) {
        String uniqueId = null;

        // Each branch joins the raw strings and hashes them once, so IMEI "123", MAC "aa:bb" and
        // id "x" are hashed as "123aa:bbx".
        if (!TextUtils.isEmpty(getImei(context))) {
            uniqueId = HashUtils.hash(getImei(context) + getMacAddress(context) + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } else if (!TextUtils.isEmpty(getMacAddress(context))) {
            return HashUtils.hash(getMacAddress(context) + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } else if (!TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID))) {
            uniqueId = HashUtils.hash(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } else {
            // Reached when the earlier MAC lookup returned empty text.
            uniqueId = HashUtils.hash(getMacAddress(context));
        }

        return uniqueId;
    }

    /**
     * 获取 android_id 的哈希值
     */
    public static String getAndroidIdHash(Context context) {
        return HashUtils.hash(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * 获取安卓唯一设备号
     * 格式：hash(getUniqueId + PackageName + AppKey)
     */
    public static String getAppUniqueId(Context context) {
        // Adding the package name and app key gives each app a different id on the same device.
        return HashUtils.hash(getUniqueId(context) + context.getPackageName() + AppConfig2.getAppKey());
    }

    /**
     * 获取当前设备的IMEI，获取不到时返回空串
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            // getDeviceId can throw, for example a SecurityException when the phone-state
            // permission is missing; the catch then leaves the result empty.
            TelephonyManager iPhoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceID = iPhoneManager.getDeviceId();
            if (deviceID != null && deviceID.length() > 0) {
                // Spaces are removed from the reported id.
                imei = deviceID.replace(" ", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    /**
     * 获取当前设备的Mac地址，获取不到时返回空串
     */
    public static String getMacAddress(Context context) {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        // 先尝试 eth0 接口
        macAddress = readEth0Mac();
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        String mac = "";
        // wlan0 is read directly when SystemInfo reports a network type other than 0 and the API
        // level is at least M; otherwise WifiManager is asked instead.
        if (!SystemInfo.getNetworkType(context).equals(0) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                //默认wlan0
                NetworkInterface nif = NetworkInterface.getByName("wlan0");
                if (nif != null) {
                    byte[] macBytes = nif.getHardwareAddress();

                    // An interface without a hardware address ends the lookup with empty text.
                    if (macBytes == null || macBytes.length <= 0) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();

                    for (byte b : macBytes) {
                        // %02X prints each byte as two uppercase hex digits and treats negative
                        // bytes as unsigned, so -16 becomes "F0"; the trailing colon is removed
                        // below. This result is returned without being stored in macAddress.
                        buf.append(String.format("%02X:", b));

                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            } catch (SocketException e1) {
                e1.printStackTrace();
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                // Stored in the cache field, and returned only when it is non-empty.
                macAddress = wifiInfo.getMacAddress();
                if (macAddress != null && macAddress.length() > 0) {
                    return macAddress;
                }
            }
        }

        // Reached when wlan0 is missing, reading it throws, or WifiManager gives no usable
        // address.
        return mac;
    }

}
