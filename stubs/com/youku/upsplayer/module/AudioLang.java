package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * One audio language of a video: its name, code and the id of the video in that language.
 */
public class AudioLang {
    public String lang;
    public String langcode;
    public String vid;
}
