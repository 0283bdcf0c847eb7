/*
 * Represents one object on a UPnP media server, either a container or an item, tied to its server
 * by ownerId, which holds the server UDN. The two creators rebuild an entry from a shortcut or a
 * play history by reading the same JSON keys that createShortcut and creatPlayHistory write.
 * fetchChild and fetchChildSync find the owning server in the control point's server list and have
 * it fill this entry's children. Matching against other entries, shortcuts and history uses the
 * raw title, ownerId and objId.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.Utility;

import java.util.Iterator;

import org.json.JSONException;

public class UpnpDeviceContent extends DeviceContent {
	private static final long serialVersionUID = 6642132419011411375L;

	/**
	 * Only CONTAINER is tested in this file: setResType maps it to content type 0 and every other
	 * value to 1.
	 */
	public static final int CDS_OBJECT_TYPE_CONTAINER = 1;
	public static final int CDS_OBJECT_TYPE_ITEM_VIDEO = 2;
	public static final int CDS_OBJECT_TYPE_ITEM_AUDIO = 3;
	public static final int CDS_OBJECT_TYPE_ITEM_IMAGE = 4;
	public static final int CDS_OBJECT_TYPE_ITEM_TEXT = 5;
	public static final int CDS_OBJECT_TYPE_ITEM_ANY = 6;

	public final static String DEFAULT_VIDEO_PROTOCOL_INFO = "http-get:*:video/mp4:*";
	public final static String DEFAULT_TIME_STRING = "2012-01-01T00:00:00";

	private String objId = null;
	private String ownerId;
	private String title = null;
	private String resURL = null;
	private int resType = CDS_OBJECT_TYPE_CONTAINER;
	private String protocol = DEFAULT_VIDEO_PROTOCOL_INFO;
	private String timeString = DEFAULT_TIME_STRING;

	/**
	 * Every field comes from the shortcut's extra JSON. A missing key throws JSONException, so
	 * null is returned and the stack trace is printed.
	 */
	public static final NetShareShotcut.ShotCutCreator<UpnpDeviceContent> SC_CREATOR = new NetShareShotcut.ShotCutCreator<UpnpDeviceContent>(){
		
		@Override
		public UpnpDeviceContent createFromShotcut(NetShareShotcut sc) {
			UpnpDeviceContent content = null;
			content = new UpnpDeviceContent();
			try {
				content.setTitle(sc.getTitle());
				content.setResURL(sc.getResource());
				content.setOwnerId(sc.getExtraInfo().getString("udn"));
				content.setObjId(sc.getExtraInfo().getString("objId"));
				content.setResType(sc.getExtraInfo().getInt("resType"));
				content.setProtocol(sc.getExtraInfo().getString("protocol"));
				content.setTimeString(sc.getExtraInfo().getString("timeString"));
			} catch (JSONException e) {
				content = null;
				e.printStackTrace();
			}
			return content;
		}
		
	};
	
	/**
	 * Returns null for a null history or when any exception occurs, such as a missing key, and
	 * logs nothing.
	 */
	public static final NetSharePlayHistory.PlayHistoryCreator<UpnpDeviceContent> PLAYHISTORY_CREATOR = new NetSharePlayHistory.PlayHistoryCreator<UpnpDeviceContent>() {
		@Override
		public UpnpDeviceContent createFromPlayHistory(NetSharePlayHistory history) {
			UpnpDeviceContent content = null;
			try {
				if (null != history) {
					content = new UpnpDeviceContent();
					content.setTitle(history.getTitle());
					content.setResURL(history.getResource());
					content.setOwnerId(history.getExtraInfo().getString("udn"));
					content.setObjId(history.getExtraInfo().getString("objId"));
					content.setResType(history.getExtraInfo().getInt("resType"));
					content.setProtocol(history.getExtraInfo().getString("protocol"));
					content.setTimeString(history.getExtraInfo().getString("timeString"));
				}
			} catch (Exception e) {
				content = null;
			}
			return content;
		}
	};

	public UpnpDeviceContent() {
		super();
	}

	public UpnpDeviceContent(MediaServer server) {
		super();
		setOwnerId(server.getDeviceUDN());
	}

	public String getObjId() {
		return objId;
	}
	public void setObjId(String objId) {
		this.objId = objId;
	}
	/**
	 * Returns the decoded title, while getContentTitle returns the raw stored one.
	 */
	public String getTitle() {
		return  Utility.decode(title);
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getResURL() {
		return resURL;
	}
	public void setResURL(String resURL) {
		this.resURL = resURL;
	}
	public int getResType() {
		return resType;
	}
	/**
	 * Keeps contentType in step with resType. For example, setResType(3) for audio sets
	 * contentType 1, which makes fetchChild return without fetching, and setResType(1) sets 0.
	 */
	public void setResType(int resType) {
		this.resType = resType;
		if (this.resType!=UpnpDeviceContent.CDS_OBJECT_TYPE_CONTAINER) {
			setContentType(1);
		}
		else {
			setContentType(0);
		}
	}
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public String getTimeString() {
		return timeString;
	}
	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
	@Override
	public String getContentTitle() {
		return title;
	}
	@Override
	public String getResource() {
		return resURL;
	}
	/**
	 * Matches on objId, ownerId and raw title. A null in any of those fields of other throws
	 * NullPointerException, and a type other than UpnpDeviceContent gives false.
	 */
	@Override
	public boolean isEqualTo(DeviceContent other) {
		if (other instanceof UpnpDeviceContent) {
			UpnpDeviceContent temp = (UpnpDeviceContent) other;
			if (temp.objId.equals(objId) && temp.ownerId.equals(ownerId) && temp.title.equals(title)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shortcut type 1 marks UPnP entries, which is the type getShotcut filters on. The child count
	 * is a snapshot taken now.
	 */
	@Override
	public NetShareShotcut createShortcut() {
		NetShareShotcut sc = new NetShareShotcut();
		sc.setTitle(title);
		sc.setShortCutType(1);
		sc.setChildCount(children.size());
		
		try {
			sc.getExtraInfo().put("udn", ownerId);
			sc.getExtraInfo().put("objId", objId);
			sc.getExtraInfo().put("resType", resType);
			sc.getExtraInfo().put("protocol", protocol);
			sc.getExtraInfo().put("timeString", timeString);
			sc.getExtraInfo().put("class", getClass().getName());
		
			// Uses a substring match on the trimmed ownerId, and the first server that matches
			// supplies the resource; if none matches, the resource is left unset.
			for (Device device : UpnpManager.getInstance().getControlPoint().getServers().values().toArray(new Device[0])) {
				if (((UpnpDevice)device).getDeviceUDN().contains(getOwnerId().trim())) {
					sc.setResource(device.getDeviceTitle());
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sc;
	}
	
	/**
	 * Scans every shortcut of type 1 and returns the first one whose raw title, udn and objId
	 * match, or null. When a key is missing, the stack trace is printed and the comparison goes on
	 * with the initial values.
	 */
	@Override
	public NetShareShotcut getShotcut() {
		NetShareShotcut sc = null;
		for (NetShareShotcut temp : NetShareShotcutManager.getSingleton().getAllShotcut()) {
			if (temp.getShortCutType() != 1)
				continue;
			
			String title = temp.getTitle();
			
			String _ownerId = "";
			String _objId = "";
			try {
				_ownerId = temp.getExtraInfo().getString("udn");
				_objId = temp.getExtraInfo().getString("objId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (title.equals(this.title) && _ownerId.equals(ownerId) && _objId.equals(objId)) {
				sc = temp;
				break;
			}
		}
		return sc;
	}

	/**
	 * Leaf items (content type 1) return at once. Otherwise the first server whose UDN contains
	 * the trimmed ownerId is asked to fetch this objId's children into this entry; with no match,
	 * nothing is fetched, and a null ownerId throws.
	 */
	@Override
	public void fetchChild() {
		if (getContentType() == 1) {
			return;
		}

		Device[] devices = UpnpManager.getInstance().getControlPoint().getServers().values().toArray(new Device[0]);

		for(Device device : devices) {
			Utility.LogD("Debug", "fetch device " + ((UpnpDevice)device).getDeviceUDN() + " " + getOwnerId() );
			if (((UpnpDevice)device).getDeviceUDN().contains(getOwnerId().trim())) {
				((MediaServer)device).fectchServerContentAsync(getObjId(), this);
				break;
			}
		}
	}

	/**
	 * Works like fetchChild but calls the server's non-async fetch.
	 */
	@Override
	public void fetchChildSync() {
		if (getContentType() == 1) {
			return;
		}

		Device[] devices = UpnpManager.getInstance().getControlPoint().getServers().values().toArray(new Device[0]);

		for(Device device : devices) {
			Utility.LogD("Debug", "fetch device " + ((UpnpDevice)device).getDeviceUDN() + " " + getOwnerId() );
			if (((UpnpDevice)device).getDeviceUDN().contains(getOwnerId().trim())) {
				((MediaServer)device).fectchServerContent(getObjId(), this);
				break;
			}
		}
	}

	/**
	 * A shallow copy: children is the same collection object, so changes to the clone's children
	 * show in the original.
	 */
	@Override
	public DeviceContent clone() {
		UpnpDeviceContent newContent = new UpnpDeviceContent();
		newContent.children = children;
		newContent.contentType = contentType;
		newContent.objId = objId;
		newContent.ownerId = ownerId;
		newContent.protocol = protocol;
		newContent.resType = resType;
		newContent.resURL = resURL;
		newContent.timeString = timeString;
		newContent.title = title;
		return newContent;
	}

	/**
	 * Uses type 0 and the key from getPlayHistoryContentKey, so getPlayHistory can find the entry
	 * again. JSON errors are swallowed, which can leave the extras partly filled.
	 */
	@Override
	public NetSharePlayHistory creatPlayHistory() {
		NetSharePlayHistory history = new NetSharePlayHistory();
		history.setTitle(title);
		history.setResource(resURL);
		history.setContentKey(getPlayHistoryContentKey());
		history.setPlayHistoryType(0);
		try {
			history.getExtraInfo().put("udn", ownerId);
			history.getExtraInfo().put("objId", objId);
			history.getExtraInfo().put("resType", resType);
			history.getExtraInfo().put("protocol", protocol);
			history.getExtraInfo().put("timeString", timeString);
			history.getExtraInfo().put("class", getClass().getName());
		} catch (Exception e) {
		}
		return history;
	}

	@Override
	public NetSharePlayHistory getPlayHistory() {
		return NetSharePlayHistoryManager.getInstance().getHistory(getPlayHistoryContentKey());
	}

	/**
	 * Example: title "A", ownerId "u1" and objId "7" give "A-u1-7-0"; a null field appears as
	 * "null".
	 */
	@Override
	public String getPlayHistoryContentKey() {
		StringBuilder b = new StringBuilder();
		b.append(title).append("-").append(ownerId).append("-").append(objId).append("-0");
		return b.toString();
	}
}
