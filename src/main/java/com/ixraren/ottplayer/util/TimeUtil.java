package com.ixraren.ottplayer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of the player UI and of ad durations.
 */
public class TimeUtil {

	/** The time of day now as HH:mm. */
	public static String getTimeShortHm() {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
	}

	/** Seconds of a duration "HH:mm:ss" (or "mm:ss", "ss", with optional ".mmm"); 0 when unreadable. */
	public static int getSeconds(String duration) {
		if (duration == null) {
			return 0;
		}
		String[] parts = duration.trim().split(":");
		int seconds = 0;
		try {
			for (String p : parts) {
				int dot = p.indexOf('.');
				seconds = seconds * 60 + Integer.parseInt(dot < 0 ? p : p.substring(0, dot));
			}
		} catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
