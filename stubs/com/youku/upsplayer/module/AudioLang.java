package com.youku.upsplayer.module;

/**
 * One audio language of a video: its name, code and the id of the video in that language.
 */
public class AudioLang {
    public String lang;
    public String langcode;
    public String vid;
}
