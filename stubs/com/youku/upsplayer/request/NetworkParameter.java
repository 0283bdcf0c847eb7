package com.youku.upsplayer.request;

/**
 * How a UPS request connects: timeouts (ms), user agent and cookie.
 */
public class NetworkParameter {
    public int connect_timeout = 15000;
    public int read_timeout = 15000;
    public String userAgent;
    public String cookie;
}
