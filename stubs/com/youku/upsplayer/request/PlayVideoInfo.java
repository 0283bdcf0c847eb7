package com.youku.upsplayer.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * The parameters of one play info request: the video, the client and its user, and what kind of
 * streams are wanted.
 */
public class PlayVideoInfo {
    public String vid;
    public String ckey;
    public String client_ip;
    public String client_ts;
    public String utid;
    public String ccode;
    public String yktk;
    public String ptoken;
    public String stoken;
    public String playlist_id;
    public String playlist_videoseq;
    public String h265;
    public String point;
    public String language;
    public String audiolang;
    public String media_type;
    public String password;
    public String mac;
    public String network;
    public String brand;
    public String os_ver;
    public String app_ver;

    /**
     * The parameters by their request names, in a fixed order; unset ones are left out.
     */
    public Map<String, String> toParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        put(params, "vid", vid);
        put(params, "ccode", ccode);
        put(params, "client_ip", client_ip);
        put(params, "client_ts", client_ts);
        put(params, "utid", utid);
        put(params, "ckey", ckey);
        put(params, "yktk", yktk);
        put(params, "ptoken", ptoken);
        put(params, "stoken", stoken);
        put(params, "playlist_id", playlist_id);
        put(params, "playlist_videoseq", playlist_videoseq);
        put(params, "h265", h265);
        put(params, "point", point);
        put(params, "language", language);
        put(params, "audiolang", audiolang);
        put(params, "media_type", media_type);
        put(params, "password", password);
        put(params, "mac", mac);
        put(params, "network", network);
        put(params, "brand", brand);
        put(params, "os_ver", os_ver);
        put(params, "app_ver", app_ver);
        return params;
    }

    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
