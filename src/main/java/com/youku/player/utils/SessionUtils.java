package com.youku.player.utils;

import android.content.Context;

import com.youku.player.base.utils.MD5Utils;

import java.util.UUID;

/**
 * Random session ids of the device: MD5 of the GUID, the time and a random UUID.
 */
public class SessionUtils {
    public static String createSessionId(Context context, String guid) {
        return MD5Utils.getMD5Lower(guid + System.currentTimeMillis() + UUID.randomUUID());
    }
}
