package com.youku.YKAnTracker.tool;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Device identity of the player's tracking: the MAC address (Ethernet first, then Wi-Fi) and the
 * device ids derived from it and the Android id (MD5, lower-case hex): GUID from MAC and Android
 * id, GDID from the Android id and the device model.
 */
public class CommonUnitil {
    public static String getMAC(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"eth0".equals(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac != null && mac.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        sb.append(String.format("%02x:", b & 0xff));
                    }
                    return sb.substring(0, sb.length() - 1);
                }
            }
        } catch (Exception ignored) {
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    private static String androidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getGUID(Context context) {
        return md5(getMAC(context) + "&" + androidId(context));
    }

    public static String getGDID(Context context) {
        return md5(androidId(context) + "&" + android.os.Build.MODEL);
    }
}
