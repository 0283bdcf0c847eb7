package com.youku.antitheftchain.interfaces;

import android.content.Context;

/**
 * Stand-in for Youku's anti-theft chain SDK (com.youku.antitheftchain), outside code that no
 * registry serves, written from its callers.
 * What the anti-theft chain of a play info request is built from: the video, the client (code,
 * IP, time, device id, type) and the server environment.
 */
public class AntiTheftChainParam {
    private int serverEnv;
    private String ccode;
    private String clientIP;
    private String clientTs;
    private Context context;
    private String vid;
    private String utid;
    private AntiTheftChainClientType antiTheftChainClientType = AntiTheftChainClientType.Unknown;

    public int getServerEnv() {
        return serverEnv;
    }

    public void setServerEnv(int serverEnv) {
        this.serverEnv = serverEnv;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getClientTs() {
        return clientTs;
    }

    public void setClientTs(String clientTs) {
        this.clientTs = clientTs;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUtid() {
        return utid;
    }

    public void setUtid(String utid) {
        this.utid = utid;
    }

    public AntiTheftChainClientType getAntiTheftChainClientType() {
        return antiTheftChainClientType;
    }

    public void setAntiTheftChainClientType(AntiTheftChainClientType antiTheftChainClientType) {
        this.antiTheftChainClientType = antiTheftChainClientType;
    }
}
