package com.drarito.android.cpush.core;

/**
 * Stand-in for the push SDK's token of one client operation (connect, subscribe, disconnect); the
 * stand-in client finishes or fails each operation at once, so waiting returns or throws at once.
 */
public class DeliveryToken {
    private final PushException failure;

    DeliveryToken(PushException failure) {
        this.failure = failure;
    }

    public void waitForCompletion() throws PushException {
        if (failure != null) {
            throw failure;
        }
    }

    public void waitForCompletion(long timeout) throws PushException {
        waitForCompletion();
    }
}
