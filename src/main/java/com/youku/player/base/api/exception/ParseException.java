package com.youku.player.base.api.exception;

/**
 * A response body that cannot be parsed into the object asked for.
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String detailMessage) {
		super(detailMessage);
	}

	public ParseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
