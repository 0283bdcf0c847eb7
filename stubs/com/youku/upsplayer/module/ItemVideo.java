package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * A video of the play list around the played one (previous, next, list entries).
 */
public class ItemVideo {
    public String encodevid;
    public String title;
    public double seconds;
}
