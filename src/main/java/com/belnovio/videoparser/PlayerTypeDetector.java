package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class PlayerTypeDetector
{
    public static void detectPlayerType(Uri uri, HashMap playerTypeData)
    {
        try {
            String host = uri.getHost().toLowerCase();
            if (!Utility.stringIsEmpty(host)) {
                if (host.indexOf("") >= 0 || host.indexOf("") >= 0) {
                    if (!Utility.isTV()) {
                        playerTypeData.put("playerType", String.valueOf(1001));
                    }
                } else if (host.indexOf("") >= 0) {
                    if (Utility.isTV()) {
                        playerTypeData.put("playerType", String.valueOf(1003));
                    }
                } else if (host.indexOf("") >= 0) {
                    playerTypeData.put("playerType", String.valueOf(5));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
