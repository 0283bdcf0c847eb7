package com.youku.upsplayer.request;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * How a UPS request connects: timeouts (ms), user agent and cookie.
 */
public class NetworkParameter {
    public int connect_timeout = 15000;
    public int read_timeout = 15000;
    public String userAgent;
    public String cookie;
}
