package com.youku.upsplayer.module;

/**
 * An attachment of a video in the play info (dvd section): a subtitle file, its language and URL.
 */
public class Attachment {
    public String type;
    public String lang;
    public String langcode;
    public String url;
}
