package com.drarito.android.cpush.core;

/**
 * Stand-in for the push SDK's received message: its payload and the client it names, if any.
 */
public class PushMessage {
    private final byte[] payload;
    private final String clientId;

    public PushMessage(byte[] payload, String clientId) {
        this.payload = payload;
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    @Override
    public String toString() {
        return new String(payload);
    }
}
