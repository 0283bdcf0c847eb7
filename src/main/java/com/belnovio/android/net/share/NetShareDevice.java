/*
 * Common interface for shared network devices, with constants for two device types; equalTo is
 * what NetShareDeviceProxy uses to detect duplicates.
 */
package com.belnovio.android.net.share;

public interface NetShareDevice {
	public static final int NET_DEVICE_UPNP = 0;
	public static final int NET_DEVICE_SMBA = 1;

	public String getTitle();

	public String getDescription();

	public boolean isUserAddDevice();

	public boolean hasContent();

	public int getDeviceType();

	public DeviceContent getContent(DeviceContent content);

	public NetShareShotcut createShortcut();

	public boolean hasShotcut();

	public boolean equalTo(Object o);
}
