package net.chilicat.m3u8;

/*
 * Stand-in for the m3u8 parser net.chilicat.m3u8, which no registry serves: a playlist that can't be
 * read or doesn't follow the format.
 */
public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
