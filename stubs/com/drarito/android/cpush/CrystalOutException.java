package com.drarito.android.cpush;

/**
 * Stand-in for the push SDK's connection failure, with the reason code the manager sets.
 */
public class CrystalOutException extends Exception {
    private int errorCode;

    public CrystalOutException(String message) {
        super(message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
