/*
 * Checked exception for player API errors; its four constructors only pass an optional message and
 * cause to Exception.
 */
package com.youku.player.base.api.exception;

public class PlayerException extends Exception {

	private static final long serialVersionUID = 1L;

	public PlayerException() {
	}

	public PlayerException(String detailMessage) {
		super(detailMessage);
	}

	public PlayerException(Throwable throwable) {
		super(throwable);
	}

	public PlayerException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
