package com.belnovio.videoparser;

import java.util.HashMap;

/**
 * The signed parameters of a Tencent getinfo request: the time-based ckey from SignGenerator
 * together with the platform, video id and app version it was made for.
 */
final class SignatureBuilder {
    static HashMap<String, String> sign(String platform, String vid, String appVersion, String now) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cKey", SignGenerator.generateSign(Long.parseLong(now) * 1000L));
        params.put("platform", platform);
        params.put("vid", vid);
        params.put("appVer", appVersion);
        return params;
    }
}
