package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * A marked point of the video: start (milliseconds, as text), kind (ctype: head, tail,
 * standard...), title and description.
 */
public class Point {
    public String start;
    public String ctype;
    public String title;
    public String desc;
}
