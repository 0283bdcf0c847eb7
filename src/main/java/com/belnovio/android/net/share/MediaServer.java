/*
 * UPnP media server whose browse tree starts at a root content node titled after the device, with
 * object id "0", the ContentDirectory root id. Content is loaded by passing getCP(), the device
 * UDN, an object id and a cookies object to UpnpNativeHelper.refreshServerList, either on a
 * background task or on the calling thread, and nothing is sent when getCP() returns 0. getContent
 * resolves a node to this server's own instance of it by searching from the root. Shortcuts use
 * type 0 and record the UDN, description and class name in their extra JSON info; hasShotcut
 * matches saved type-0 shortcuts by title and that stored UDN.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.Utility;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;

public class MediaServer extends UpnpDevice implements NetShareDevice {
	private static final String kLogTag = MediaServer.class.getSimpleName();
	private UpnpDeviceContent mContentRoot = new UpnpDeviceContent(this);

	public MediaServer(String DeviceUDN, String DeviceTitle, int cp) {
		super(DeviceUDN, DeviceTitle, 1, cp);
		mContentRoot.setTitle(DeviceTitle);
		mContentRoot.setObjId("0");
	}

	public MediaServer(String DeviceUDN, String DeviceTitle) {
		super(DeviceUDN, DeviceTitle, 1);
		mContentRoot.setTitle(DeviceTitle);
		mContentRoot.setObjId("0");
	}

	public UpnpDeviceContent getContentRoot() {
		return mContentRoot;
	}

	public void fectchServerContentAsync(final String objId,
			final Object cookies) {
		if (getCP() != 0) {
			Utility.runInBackgroundAsync(new Runnable() {
				@Override
				public void run() {
					// Exceptions are logged or printed and never rethrown, so the caller gets no
					// failure signal.
					try {
						UpnpNativeHelper.refreshServerList(getCP(),
								getDeviceUDN(), objId, cookies);
					} catch (RejectedExecutionException e) {
						Utility.LogD(kLogTag,
								"max async task to throw RejectedExecutionException for fectchServerContentAsync");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public void fectchServerContent(String objId, Object cookies) {
		if (getCP() != 0) {
			try {
				UpnpNativeHelper.refreshServerList(getCP(), getDeviceUDN(),
						objId, cookies);
			} catch (RejectedExecutionException e) {
				Utility.LogD(kLogTag,
						"max async task to throw RejectedExecutionException for fectchServerContentAsync");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getTitle() {
		return super.getDeviceTitle();
	}

	@Override
	public String getDescription() {
		return super.getDeviceTitle();
	}

	@Override
	public boolean isUserAddDevice() {
		return false;
	}

	@Override
	public boolean hasContent() {
		return mContentRoot.hasChild();
	}

	@Override
	public int getDeviceType() {
		return NetShareDevice.NET_DEVICE_UPNP;
	}

	@Override
	public DeviceContent getContent(DeviceContent content) {
		// A null request yields the root, the same as DeviceContent.findChild(null) on the root.
		if (content == null)
			return mContentRoot;
		else if (content instanceof UpnpDeviceContent) {
			UpnpDeviceContent uContent = (UpnpDeviceContent) content;
			// Anything that is not UpnpDeviceContent, or is not found in the root's subtree, gives
			// null.
			if (uContent.isEqualTo(mContentRoot))// 是mContentRoot，则查找root自己
				return mContentRoot;
			else
				return mContentRoot.findChild(uContent);// 否则查找mContentRoot下面的子项
		}
		return null;
	}

	@Override
	public NetShareShotcut createShortcut() {
		NetShareShotcut shotcut = new NetShareShotcut();
		shotcut.setResource(getDeviceUDN());
		shotcut.setTitle(getDeviceTitle());
		// Type 0 is the value hasShotcut filters on.
		shotcut.setShortCutType(0);
		try {
			shotcut.getExtraInfo().put("udn", getDeviceUDN());
			shotcut.getExtraInfo().put("des", getDescription());
			shotcut.getExtraInfo().put("class", getClass().getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shotcut;
	}

	@Override
	public boolean hasShotcut() {
		for (NetShareShotcut c : NetShareShotcutManager.getSingleton()
				.getAllShotcut()) {
			if (c.getShortCutType() != 0)
				continue;
			String title = c.getTitle();
			String udn = "";
			try {
				// A JSON error is printed and the comparison goes on with the default value.
				udn = c.getExtraInfo().getString("udn");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (title.equals(getDeviceTitle()) && udn.equals(getDeviceUDN()))
				return true;
		}
		return false;
	}

	@Override
	public boolean equalTo(Object o) {
		if (o instanceof MediaServer) {
			MediaServer ms = (MediaServer) o;
			// Equality rests on the UDN alone; titles are ignored.
			return ms.getDeviceUDN().equals(getDeviceUDN());
		}
		return false;
	}
}
