package com.drarito.android.cpush.core;

/**
 * Stand-in for the push SDK's connect options.
 */
public class ConnectOptions {
    private boolean cleanSession;
    private String userName;
    private char[] password;
    private int connectionTimeout;
    private int keepAliveInterval;

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setKeepAliveInterval(int keepAliveInterval) {
        this.keepAliveInterval = keepAliveInterval;
    }
}
