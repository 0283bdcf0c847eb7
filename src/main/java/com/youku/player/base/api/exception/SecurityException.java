package com.youku.player.base.api.exception;

/**
 * An answer the API refuses as coming from an illegal caller (bad app key or signature).
 */
public class SecurityException extends Exception {

	private static final long serialVersionUID = 1L;

	public SecurityException(String detailMessage) {
		super(detailMessage);
	}
}
