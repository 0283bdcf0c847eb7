package com.drarito.android.cpush.core;

/**
 * Stand-in for the push SDK's protocol client. The push server is not part of this build: a
 * connect fails with "unable to connect", so the client never becomes connected.
 */
final class InternalClient {
    private PushCallback callback;

    InternalClient(String serverURI, String clientId, PushPersistence persistence) {
    }

    void setCallback(PushCallback callback) {
        this.callback = callback;
    }

    DeliveryToken connect(ConnectOptions options, Object userContext, Object listener) {
        return new DeliveryToken(new PushException(PushException.REASON_CODE_SERVER_CONNECT_ERROR));
    }

    DeliveryToken subscribe(String[] topics, int[] qos, Object userContext, Object listener) {
        return new DeliveryToken(new PushException(PushException.REASON_CODE_SERVER_CONNECT_ERROR));
    }

    DeliveryToken disconnect(long quiesceTimeout, Object userContext, Object listener) {
        return new DeliveryToken(null);
    }

    boolean isConnected() {
        return false;
    }
}
