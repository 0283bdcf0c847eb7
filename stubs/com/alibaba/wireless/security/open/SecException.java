package com.alibaba.wireless.security.open;

/*
 * Stand-in for Alibaba's SecurityGuard SDK (com.alibaba.wireless.security), which no registry
 * serves: its error, with a code.
 */
public class SecException extends Exception {

	private final int mErrorCode;

	public SecException(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
