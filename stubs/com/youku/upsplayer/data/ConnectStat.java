package com.youku.upsplayer.data;

import com.youku.upsplayer.module.UtAntiTheaftBean;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * How a UPS request went: the URL, whether it connected, the HTTP response code (0 when no
 * answer came), the error, and what goes to the anti-theft statistics.
 */
public class ConnectStat {
    public String url;
    public boolean connect_success;
    public int response_code;
    public String errMsg;
    public UtAntiTheaftBean utMsg;
}
