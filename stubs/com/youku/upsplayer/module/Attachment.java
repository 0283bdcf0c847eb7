package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * An attachment of a video in the play info (dvd section): a subtitle file, its language and URL.
 */
public class Attachment {
    public String type;
    public String lang;
    public String langcode;
    public String url;
}
