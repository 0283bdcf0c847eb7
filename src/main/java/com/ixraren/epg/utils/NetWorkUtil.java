/*
 * Answers network questions for the app: a connected flag that callers set and read, a MAC
 * address, the first connected NetworkInfo, the first non-loopback, non-link-local local IP, and
 * the connected network's type. The MAC lookup falls back from the eth0 sysfs file to the wlan0
 * file and then to WifiManager. isNetworkAvailable, getNetworkType, isMobileNetwork and
 * getNetworkTypeForBip all go through getConnectedNetworkInfo, so they share its choice of the
 * first CONNECTED entry. The lookups catch their own exceptions and report failure as null, an
 * empty string or -1 instead of throwing.
 */
package com.ixraren.epg.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public final class NetWorkUtil {
    private static String TAG = "NetworkUtils";
    /**
     * Holds only what setStatus last stored and starts false; nothing in this class probes the
     * network to update it.
     */
    static boolean _connected = false;

    public static boolean isConnected() {
        return _connected;
    }

    public static void setStatus(boolean status) {
        _connected = status;
    }

    /**
     *
     * @param context
     * @return 依次尝试读取eth0、wlan0的地址文件，最后通过WifiManager获取WiFi的MAC地址。
     */
    public static String getMacAddress(Context context) {
        // Each later step runs only when the one before gave null or an empty string, so a usable
        // wired address wins over any Wi-Fi address.
        String strMacAddr = "";
        // 1. 读取eth0的文件
        strMacAddr = getMacAddrInFile("/sys/class/net/eth0/address");
        // 2. 读取wlan0的文件
        if (TextUtils.isEmpty(strMacAddr)) {
            strMacAddr = getMacAddrInFile("/sys/class/net/wlan0/address");
        }
        // 3. 通过WifiManager获取
        if (TextUtils.isEmpty(strMacAddr)) {
            strMacAddr = getWifiMacAddress(context);
        }
        return strMacAddr;
    }

    private static String getMacAddrInFile(String filepath) {
        String str = null;
        String macSerial = null;
        File file = new File(filepath);
        FileInputStream fis = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            // 只读取第一行，全为0的地址视为无效
            str = reader.readLine().replaceAll(" ", "");
            // Separators are removed only for the zero test, and the stored value keeps them. For
            // example, "00:00:00:00:00:00" becomes "000000000000", matches 0* and yields null,
            // while "aa:bb:cc:dd:ee:ff" is returned as read, minus spaces.
            if (!str.replaceAll("-", "").replaceAll(":", "").matches("0*")) {
                macSerial = str;
            }
        } catch (Exception e) {
            // Any failure returns null so the caller moves on to the next source. This covers a
            // missing file and also an empty file, whose readLine gives null and makes the
            // replaceAll call throw.
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
        return macSerial;
    }

    private static String getWifiMacAddress(Context context) {
        String wlanMac = "";
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            // If the service or its connection info is unavailable, the exception is swallowed and
            // the initial empty string is returned. Otherwise the value from getMacAddress is
            // passed on unchanged.
            wlanMac = wi.getMacAddress();
        } catch (Exception e) {
        }
        return wlanMac;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getConnectedNetworkInfo(context) != null;
    }

    public static NetworkInfo getConnectedNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                LogUtils.e(TAG, "couldn't get connectivity manager");
            } else {
                // Scans in array order and returns the first entry in CONNECTED state. With
                // several active networks, the result depends on the order in which the manager
                // lists them.
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return info[i];
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        // Reached when there is no manager, no connected entry, or an exception, so callers treat
        // null as "offline".
        return null;
    }

    public static String getLocalIpAddress() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Loopback addresses (127.x, ::1) and link-local addresses (169.254.x, fe80::)
                    // are skipped. The first remaining address of either family is returned, so an
                    // IPv6 address comes back if it is enumerated before an IPv4 one.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {

                        String ipaddress = inetAddress.getHostAddress().toString();

                        return ipaddress;
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }

    public static boolean isMobileNetwork(Context context) {
        return getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getConnectedNetworkInfo(context);
        // -1 stands for no connection. It differs from TYPE_MOBILE, TYPE_WIFI and TYPE_ETHERNET,
        // so isMobileNetwork is false when offline.
        return info != null ? info.getType() : -1;
    }

    public static int getNetworkTypeForBip(Context context) {
        int networkType = getNetworkType(context);
        // Wi-Fi maps to 2 and Ethernet to 1. Mobile, any other type and no connection all give -1.
        int bipTypeType = -1;
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            bipTypeType = 2;
        } else if (networkType == ConnectivityManager.TYPE_ETHERNET) {
            bipTypeType = 1;
        }
        return bipTypeType;
    }

}
