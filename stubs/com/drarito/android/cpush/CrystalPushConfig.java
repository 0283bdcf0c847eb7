package com.drarito.android.cpush;

/**
 * Stand-in for the push SDK's registration settings.
 */
public class CrystalPushConfig {
    private final String host;
    private final int port;
    private final String[] subject;
    private final String clientId;
    private final String username;
    private final String password;
    private final boolean keepalived;

    public CrystalPushConfig(String host, int port, String[] subject, String clientId, String username, String password, boolean keepalived) {
        this.host = host;
        this.port = port;
        this.subject = subject;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
        this.keepalived = keepalived;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String[] getSubject() {
        return subject;
    }

    public String getClientId() {
        return clientId;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean getkeepalived() {
        return keepalived;
    }
}
