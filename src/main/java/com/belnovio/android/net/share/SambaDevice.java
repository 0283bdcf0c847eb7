package com.belnovio.android.net.share;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SambaDevice extends Device implements NetShareDevice {
	private String mTitle;
	private String mBasePath;
	private SambaDeviceContent mRootContent;
	private boolean mUserAddDevice = false;

	public SambaDevice(String path) {
		mBasePath = path;
		mTitle = path.substring(6);
		mRootContent = new SambaDeviceContent("smb://", mTitle, 2);
	}

	public SambaDevice(String name, int type) {
		mTitle = name;
		mBasePath = "smb://" + mTitle;
		mRootContent = new SambaDeviceContent("smb://", mTitle, type);
	}
	
	public SambaDevice(String path, boolean isUserAdd) {
		mUserAddDevice = isUserAdd;
		mBasePath = path;
		mTitle = path.substring(6);
		mRootContent = new SambaDeviceContent("smb://", mTitle, 2);
	}

	@Override
	public boolean isUserAddDevice()
	{
		return mUserAddDevice;
	}
	
	@Override
	public String getTitle() {
		return Utility.decode(mTitle);
	}

	@Override
	public String getDescription() {
		return getTitle();
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	@Override
	public int getDeviceType() {
		return 1;
	}

	@Override
	public DeviceContent getContent(DeviceContent parentContent) {
		// The parent is ignored; browsing always starts from the root content.
		return mRootContent;
	}

	@Override
	public boolean equalTo(Object obj) {
		if (obj == null || !(obj instanceof SambaDevice))
			return false;
		SambaDevice other = (SambaDevice) obj;
		// Devices are equal when their decoded titles match, whatever their base paths.
		return getDeviceTitle().equals(other.getDeviceTitle());
	}

	@Override
	public String getDeviceTitle() {
		return getTitle();
	}

	@Override
	public NetShareShotcut createShortcut() {
		NetShareShotcut item = new NetShareShotcut();
		item.setResource(mBasePath);
		item.setTitle(getTitle());
		item.setShortCutType(3);
		try {
			item.getExtraInfo().put("smb",mBasePath);
			item.getExtraInfo().put("des",getDescription());
			// The class name records which device type produced the shortcut.
			item.getExtraInfo().put("class",getClass().getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public boolean hasShotcut() {
		boolean ret = false;
		List<NetShareShotcut> items = NetShareShotcutManager.getSingleton()
				.getAllShotcut();
		for (NetShareShotcut item : items) {
			if (item.getShortCutType() != 3)
				continue;
			String title = item.getTitle();
			String smb = "";
			try{
				// A shortcut without an smb entry keeps an empty string and so never matches a
				// non-empty base path.
				smb = item.getExtraInfo().getString("smb");
			}catch (JSONException e) {
				e.printStackTrace();
			}
			if (title.equals(getTitle()) && smb.equals(mBasePath)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public String getSambaPath() {
		return mBasePath;
	}

	public String getServerName() {
		return mRootContent.getServerName();
	}
	
	public static SambaDevice addDeviceToDB(String path)
	{
		DBApi cursor = null;
		SambaDevice ret = null;
		if(BaseContentProvider.Default!=null)
		{
			cursor = BaseContentProvider.Default.getDB();
			if(cursor!=null)
			{
				// A device is returned whenever a database handle was obtained; null means there
				// is no provider or no database.
				cursor.executeNonQuery("insert into SambaDevice(Path) values(?)", new String[]{path});
				cursor.close();
				ret = new SambaDevice(path, true);
			}
		}
		return ret;
	}
	
	public static void removeDeviceFromDB(SambaDevice device)
	{
		DBApi cursor = null;
		// A null device or an empty path deletes nothing.
		if(device!=null&&!Utility.stringIsEmpty(device.mBasePath))
		{
			if(BaseContentProvider.Default!=null)
			{
				cursor = BaseContentProvider.Default.getDB();
				if(cursor!=null)
				{
					cursor.executeNonQuery("delete from SambaDevice where Path=?", new String[]{device.mBasePath});
					cursor.close();
				}
			}
		}		
	}	
	
	public static List<SambaDevice> getDeviceFromDB()
	{
		List<SambaDevice> devices = new ArrayList<SambaDevice>();
		DBApi cursor = null;
		if(BaseContentProvider.Default!=null)
		{
			cursor = BaseContentProvider.Default.getDB();
			if(cursor!=null)
			{
				List<HashMap<String, Object>> list = cursor.query("select Path from SambaDevice");
				cursor.close();
				if(list!=null)
				{
					for(HashMap<String, Object> added : list)
					{
						// Every stored row becomes a user-added device; without a provider or
						// database the list is empty.
						String path = (String) added.get("Path");
						devices.add(new SambaDevice(path, true));
					}
				}
			}
		}
		return devices;
	}
}
