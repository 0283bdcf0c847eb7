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

	/**
	 * Milliseconds from the begin time to now while now is before the end time: how far a
	 * carousel program on the air has got. 0 outside the program or when a time is no such time.
	 */
	public static long getTimeDif(String begin, String end) {
		try {
			SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
			long now = System.currentTimeMillis();
			long b = format.parse(begin).getTime();
			if (now < b || now >= format.parse(end).getTime()) {
				return 0;
			}
			return now - b;
		} catch (ParseException e) {
			return 0;
		} catch (NullPointerException e) {
			return 0;
		}
	}
}
