/*
 * An abstract base for UPnP devices that stores the UDN, the raw title, the device type (server 1
 * or renderer 2), the control point handle, a base URL and an online flag. Each new device starts
 * online, and the title is stored raw but decoded on read.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.Utility;

public abstract class UpnpDevice extends Device {

	public static final int DEVICETYPE_MEDIA_SERVER = 1;
	public static final int DEVICETYPE_MEDIA_RENDERER = 2;

	/**
	 * Without a control point argument, mcp starts at 0.
	 */
	public UpnpDevice(String udn, String title, int deviceType) {
		super();
		mUDN = udn;
		mTitle = title;
		mDeviceType = deviceType;
		deviceOnline = true;
		mcp = 0;
	}

	public UpnpDevice(String udn, String title, int deviceType, int cp) {
		super();
		mUDN = udn;
		mTitle = title;
		mDeviceType = deviceType;
		deviceOnline = true;
		mcp = cp;
	}
	public void setControlPoint(int cp) {mcp = cp; }
	public int getCP() { return mcp; }
	public void SetDeviceStatus(boolean deviceOnline) { this.deviceOnline = deviceOnline; }
	public boolean getDeviceStatus() {return deviceOnline;}
	public String getDeviceUDN() {return mUDN;}
	/**
	 * Decodes the stored title with Utility.decode on every call; mTitle itself stays raw.
	 */
	@Override
	public String getDeviceTitle() { return Utility.decode(mTitle); }
	@Override
	public int getDeviceType() {return mDeviceType;}
	public void setBaseURL(String baseURL) {mBaseURL = baseURL;}
	public String getBaseURL() {return mBaseURL;}


	protected String mBaseURL;
	protected String mUDN;
	protected String mTitle;
	protected int mDeviceType;
	protected int mcp;
	protected boolean deviceOnline;
}
