/*
 * Keeps one process-wide in-memory list of shortcuts, loaded from the database when the class is
 * first used, and writes it back in flushToDB. Adding and removing change only the list and notify
 * observers under notify_nearby_shortcut_changed; the database changes only on flushToDB or
 * refresh. isValid checks a shortcut's target against the servers known to the UPnP control point
 * or the Samba manager and stores the result on the shortcut.
 */
package com.belnovio.android.net.share;

import com.belnovio.android.util.ObserverManager;

import java.util.ArrayList;
import java.util.List;

public class NetShareShotcutManager
{
	private final static NetShareShotcutManager singleTon = new NetShareShotcutManager();
	static List<NetShareShotcut> mShotcuts = new ArrayList<NetShareShotcut>();
	private boolean bInitialed = false;

	private NetShareShotcutManager()
	{
		bInitialed = false;
		mShotcuts = NetShareShotcut.getAllShotcut();
	}

	
	public static NetShareShotcutManager getSingleton()
	{
		return singleTon;
	}
	
	/**
	 * Reloads only when the list is empty and has not been read since the last flush; after that
	 * bInitialed is true, so an empty list is returned as is.
	 */
	public List<NetShareShotcut> getAllShotcut()
	{
		if(mShotcuts.size() == 0 && !bInitialed)
		{
			mShotcuts = NetShareShotcut.getAllShotcut();
		}
		bInitialed = true;
		return mShotcuts;
	}
	
	/**
	 * Replaces the whole table with the in-memory list, then empties the list so the next read
	 * reloads from the database. An empty list writes nothing unless it was read since the last
	 * flush.
	 */
	public void flushToDB()
	{
		// Empties the list after writing, so the next getAllShotcut reloads it from the table.
		if(mShotcuts.size() > 0 || bInitialed){
			NetShareShotcut.deleteAll();
			NetShareShotcut.addToDB(mShotcuts);
			mShotcuts.clear();
			bInitialed = false;
		}
	}

	public void addShotcut(NetShareShotcut shotcut)
	{
		mShotcuts.add(shotcut);
		ObserverManager.getInstance().notify("notify_nearby_shortcut_changed", null, null);
	}
	
	public void removeShotcut(NetShareShotcut shotcut)
	{
		// Removal matches by NetShareShotcut.equals, so an equal but different object also removes
		// the stored entry.
		mShotcuts.remove(shotcut);
		ObserverManager.getInstance().notify("notify_nearby_shortcut_changed", null, null);
	}
	
	public void refresh(){
		flushToDB();
	}
	
	/**
	 * UPnP content shortcuts are valid when a current server's UDN equals the "udn" extra, and a
	 * missing key falls into the catch and leaves false; Samba shortcuts ask existServer with the
	 * resource; any other type is invalid.
	 */
	public boolean isValid(NetShareShotcut shotcut){
		boolean isValid = false;
		if(shotcut.getShortCutType() == NetShareShotcut.SHORTCUT_TYPE_UPNP_DEVICE_CONTENT){
			try {
				String udn = shotcut.getExtraInfo().getString("udn");
				if(udn != null && udn.length() > 0){
					Device[] servers = UpnpManager.getInstance().getControlPoint().getServers().values().toArray(new Device[0]);
					for(Device server : servers){
						if(((UpnpDevice)server).getDeviceUDN().equals(udn)){
							isValid = true;
							break;
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if(shotcut.getShortCutType() == NetShareShotcut.SHORTCUT_TYPE_SAMBA){
			isValid = SambaManager.getInstance().existServer(shotcut.getResource());
		}
		shotcut.setCheckValid(isValid);
		
		return isValid;
	}
}
