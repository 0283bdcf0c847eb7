package com.youku.YKAnTracker.tool;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.youku.player.base.utils.MD5Utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for Youku's tracking SDK (com.youku.YKAnTracker), outside code that no registry serves,
 * written from its callers.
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

    public static String getGUID(Context context) {
        return MD5Utils.getMD5Lower(getMAC(context) + "&" + androidId(context));
    }

    public static String getGDID(Context context) {
        return MD5Utils.getMD5Lower(androidId(context) + "&" + android.os.Build.MODEL);
    }
}
