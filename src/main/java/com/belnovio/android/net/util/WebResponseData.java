/*
 * Holds a downloaded body with its time-label header and parsed outof-date flag.
 */
package com.belnovio.android.net.util;

public class WebResponseData {
    public String _timeLabel;
    public boolean _outofDate;
    public Object _data;
}
