package com.ixraren.ottplayer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the watch history and the carousel schedule ("yyyy-MM-dd HH:mm:ss").
 */
public class DateUtil {
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getString(Date date) {
		return new SimpleDateFormat(PATTERN, Locale.US).format(date);
	}

	/** Seconds from the time text to now; 0 when the text is no such time. */
	public static int getTimeDif(String time) {
		try {
			Date d = new SimpleDateFormat(PATTERN, Locale.US).parse(time);
			return (int) ((System.currentTimeMillis() - d.getTime()) / 1000);
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}
}
