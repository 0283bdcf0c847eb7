package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * What a UPS request reports to the anti-theft statistics: the key (ckey) it was sent with and
 * whether the server refused that key.
 */
public class UtAntiTheaftBean {
    public String ckey;
    public String vid;
    public String url;
    public boolean isCkeyError;

    @Override
    public String toString() {
        return "vid=" + vid + ",ckeyError=" + isCkeyError + ",url=" + url;
    }
}
