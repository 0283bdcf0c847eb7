/*
 * Abstract device that subclasses identify by an integer type and a title.
 */
package com.belnovio.android.net.share;

public abstract class Device {
	public abstract int getDeviceType();
	public abstract String getDeviceTitle();
}
