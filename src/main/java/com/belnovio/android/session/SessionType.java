/*
 * Integer session type codes, passed to SessionManager as the type.
 */
package com.belnovio.android.session;

public class SessionType {
    public static final int SessionPlay = 0;   //播放
    public static final int SessionApp = 1;    //APP
}
