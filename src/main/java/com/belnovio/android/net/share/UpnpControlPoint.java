/*
 * Wraps a native UPnP control point handle and keeps two device lists, renderers and media
 * servers, which are looked up by UDN string. start must return true before searching or
 * refreshing, because every native call is given the stored handle, and zero means no control
 * point is open. The Add/Remove methods build the lists: AddServer fetches the server's root
 * content, and AddServerItem attaches entries under a content object handed back earlier. stop and
 * refreshDeviceList both unregister any NetShareDevice servers from NetShareDeviceProxy before
 * clearing the server list.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.Utility;

public class UpnpControlPoint {

	public static final int UNKOWN_CONTROL_POINT = 0;
	public static final String kLogTag = UpnpControlPoint.class.getSimpleName();


	/**
	 * Returns true only when the native open produced a nonzero handle, which is stored for later
	 * calls.
	 */
	public boolean start(Object activity, String actionHost) {
		mNativeHandler = UpnpNativeHelper.OpenControlPoint(activity, actionHost);
		return mNativeHandler != 0;
	}
	/**
	 * The native handle is closed before the lists are emptied; a second call finds a zero handle
	 * and skips the native close.
	 */
	public void stop() {
		if(mNativeHandler != 0) {
			UpnpNativeHelper.CloseControlPoint(mNativeHandler);
			mNativeHandler = 0;
		}
		if(mRenderList != null) {
			mRenderList.clear();
		}
		if(mServerList != null) {
			// Works on a snapshot array of the servers, so proxy removal runs before the map
			// itself is cleared.
			Device[] devices = mServerList.values().toArray(new Device[0]);
			for(Device d : devices) {
				if(d instanceof NetShareDevice) {
					NetShareDeviceProxy.getInstance().removeDevice((NetShareDevice)d);
				}
			}
			mServerList.clear();
		}
	}

	public DeviceList getRenders() { return mRenderList; }
	public DeviceList getServers() { return mServerList;}
	/**
	 * Passes the current handle unchanged, even when it is zero because start failed or stop ran.
	 */
	public void SearchDevice(int nTimeoutSecs) {
		UpnpNativeHelper.SearchDevice(mNativeHandler, nTimeoutSecs);
	}

	public int getNativeHandler() {
		return mNativeHandler;
	}

	public boolean isServerRunning() {
		return mNativeHandler != 0;
	}



	/**
	 * An unknown UDN gives false; a known one is cast to RenderServer, so the renderer list must
	 * hold only RenderServer entries.
	 */
	public boolean IsRenderable(String sUdn) {
		if( mRenderList.containsKey(sUdn))
			return ((RenderServer)mRenderList.get(sUdn)).IsUdnRenderable();
		return false;
	}

	/**
	 * Precondition: sUdn must be in the renderer list, otherwise device is null and getDeviceUDN
	 * throws. The native side is told before the local entry is dropped.
	 */
	public void removeRendererDevice(String sUdn) {
		UpnpDevice device = (UpnpDevice) mRenderList.get(sUdn);
		UpnpNativeHelper.RemoveRendererDevice(mNativeHandler, device.getDeviceUDN());
		mRenderList.remove(sUdn);
	}

	public void refreshAllDevice() {
		refreshDeviceList(UpnpDevice.DEVICETYPE_MEDIA_RENDERER);
		refreshDeviceList(UpnpDevice.DEVICETYPE_MEDIA_SERVER);
	}
	/**
	 * Clearing and the native refresh both run on a background thread, so callers return at once.
	 * A renderer type clears only renderers, and any other value clears servers. The list is
	 * emptied before the native refresh starts.
	 */
	public void refreshDeviceList(final int deviceType) {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				if(deviceType == UpnpDevice.DEVICETYPE_MEDIA_RENDERER) {
					mRenderList.clear();
				}
				else {
					Device[] devices = mServerList.values().toArray(new Device[0]);
					for(Device d : devices) {
						if(d instanceof NetShareDevice) {
							NetShareDeviceProxy.getInstance().removeDevice((NetShareDevice)d);
						}
					}
					mServerList.clear();
				}
				UpnpNativeHelper.RefreshDeviceList(mNativeHandler, 5, deviceType);

			}
		});
	}

	public void AddRenderer(String sTitle, String sUdn) {
		Utility.LogD(kLogTag, "AddRenderer title=" + sTitle + ", udn=" + sUdn);
		RenderServer svr = new RenderServer(sUdn, sTitle, mNativeHandler);
		mRenderList.addDevice(svr);
	}
	public void RemoveRenderer(String sTitle) {
		mRenderList.removeDeviceByTitle(sTitle);
	}

	/**
	 * Registers the server, fills its root content, and returns that root as an Object so it can
	 * later come back as AddServerItem's parentContext.
	 */
	public Object AddServer(String sTitle, String sUdn) {
		MediaServer svr = new MediaServer(sUdn, sTitle, mNativeHandler);
		mServerList.addDevice(svr);
		svr.fectchServerContent(svr.getContentRoot().getObjId(), svr.getContentRoot());
		return (Object)svr.getContentRoot();
	}
	public void RemoveServer(String sTitle) {
		mServerList.removeDeviceByTitle(sTitle);
	}

	/**
	 * Returns null when parentContext is not a UpnpDeviceContent. The child takes the parent's
	 * owner id, and setResType also sets its content type.
	 */
	public Object AddServerItem(Object parentContext, String sTitle, String objID, String resURL, int resType, String resProtocolInfo, String updateTime) {

		if( !(parentContext instanceof UpnpDeviceContent) ) {
			return null;
		}

		UpnpDeviceContent parent = (UpnpDeviceContent)parentContext;
		UpnpDeviceContent content = new UpnpDeviceContent();
		content.setOwnerId(parent.getOwnerId());
		content.setTitle(sTitle);
		content.setObjId(objID);
		content.setResURL(resURL);
		content.setResType(resType);
		content.setProtocol(resProtocolInfo);
		content.setTimeString(updateTime);

		parent.addChild(content);

		return (Object)content;
	}

	public byte[] fetchRenderList(RenderServer server) {
		return UpnpNativeHelper.refreshRenderList(mNativeHandler, server.getDeviceUDN());
	}

	/**
	 * Zero means no open control point; start, stop and every native call read or reset it.
	 */
	private int mNativeHandler = 0;
	/**
	 * Both lists are created once and cleared in place, never replaced, so references from the
	 * getters stay valid.
	 */
	public DeviceList mRenderList = new DeviceList();
	public DeviceList mServerList = new DeviceList();

	public static class MediaServerContext {
		public MediaServer	server;
		public UpnpDeviceContent	content;
	}

}
