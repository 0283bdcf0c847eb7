package com.youku.upsplayer.module;

/**
 * A video of the play list around the played one (previous, next, list entries).
 */
public class ItemVideo {
    public String encodevid;
    public String title;
    public double seconds;
}
