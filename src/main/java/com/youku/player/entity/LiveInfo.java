package com.youku.player.entity;

/**
 * The answer of a live stream request: status ("success" when the stream may be played), its
 * address and title, or a code and description of the refusal.
 */
public class LiveInfo {
    public String status;
    public int code;
    public String desc;
    public String url;
    public String title;
}
