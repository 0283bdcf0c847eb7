package com.zalnera.qos;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Where the QoS reports go: the report server (IP, set by QosManager.init) and the report name
 * (NAME, by the platform of the play).
 */
public class QosHelper {
	public static String IP = null;
	public static String NAME = "smart";

	/** The time as "yyyy-MM-dd HH:mm:ss" in UTC. */
	public static String getUTCTimeString(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(millis));
	}
}
