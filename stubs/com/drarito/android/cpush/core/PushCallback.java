package com.drarito.android.cpush.core;

/**
 * Stand-in for the push SDK's client callback.
 */
public interface PushCallback {
    void connectionLost(Throwable cause);

    void messageArrived(String topic, PushMessage message);

    void deliveryComplete(DeliveryToken token);
}
