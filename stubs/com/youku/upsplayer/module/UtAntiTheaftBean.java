package com.youku.upsplayer.module;

/**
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
