package com.drarito.android.cpush;

/**
 * Stand-in for the push SDK's receiver of connection events and messages.
 */
public interface CrystalPushBaseReceiver {
    void connectionLost(CrystalOutException cause);

    void messageArrived(String topic, CrystalMessage message);

    default void connectionRestore(CrystalOutException cause) {
    }
}
