package com.ixraren.ottplayer.ad.utils;

import android.content.Context;

import com.ixraren.epg.utils.NetWorkUtil;

/**
 * The device's MAC address as reports name it: uid (with separators) and device id (pure: hex
 * digits only).
 */
public class NetworkUtils {

    public static String getMacAddress(Context context) {
        String mac = NetWorkUtil.getMacAddress(context);
        return mac == null ? "" : mac;
    }

    public static String getMacAddressPure(Context context) {
        return getMacAddress(context).replaceAll("[-:]", "");
    }
}
