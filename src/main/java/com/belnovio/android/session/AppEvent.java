/*
 * Integer codes for the app lifecycle stages: start, sleep, wakeup and end.
 */
package com.belnovio.android.session;

public class AppEvent {
	public static final int kAppStart 		= 0;
	public static final int kAppSleep 		= 1;
	public static final int kAppWakeup 		= 2;
	public static final int kAppEnd 		= 3;
}
