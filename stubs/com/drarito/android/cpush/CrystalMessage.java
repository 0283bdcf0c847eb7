package com.drarito.android.cpush;

import com.drarito.android.cpush.core.PushMessage;

/**
 * Stand-in for the push SDK's message as handed to the receiver: the payload text.
 */
public class CrystalMessage {
    private final PushMessage message;

    public CrystalMessage(PushMessage message) {
        this.message = message;
    }

    /**
     * A message is for this client when it names no client or names this one.
     */
    public boolean verify(String clientId) {
        String target = message.getClientId();
        return target == null || target.equals(clientId);
    }

    @Override
    public String toString() {
        return message.toString();
    }
}
