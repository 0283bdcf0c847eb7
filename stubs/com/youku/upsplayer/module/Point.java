package com.youku.upsplayer.module;

/**
 * A marked point of the video: start (milliseconds, as text), kind (ctype: head, tail,
 * standard...), title and description.
 */
public class Point {
    public String start;
    public String ctype;
    public String title;
    public String desc;
}
