package com.drarito.android.cpush.core;

/**
 * Stand-in for the push SDK's client failure with its reason code.
 */
public class PushException extends Exception {
    /** The client could not connect to the server. */
    public static final int REASON_CODE_SERVER_CONNECT_ERROR = 32103;
    private final int reasonCode;

    public PushException(int reasonCode) {
        super("push client error " + reasonCode);
        this.reasonCode = reasonCode;
    }

    public int getReasonCode() {
        return reasonCode;
    }
}
