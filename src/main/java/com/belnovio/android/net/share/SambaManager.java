package com.belnovio.android.net.share;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SambaManager implements NetShareDeviceProxy.NetShareDeviceOperator {
	/**
	 * Values compared with ErrorCode; ECONNREFUSED is also set locally when the native layer is
	 * not started or the path is not an smb URL.
	 */
	public static final int SAMBA_ERRORCODE_EPERM = 0x01;
	public static final int SAMBA_ERRORCODE_EACCESS = 0x0d;
	public static final int SAMBA_ERRORCODE_ETIMEDOUT = 0x3c;
	public static final int SAMBA_ERRORCODE_ECONNREFUSED = 0x3d;
	
	private static final String TAG_LOG = "Samba";
	/**
	 * Held by start, stop and the static helpers, so directory listing and auth checks never run
	 * while init or destroy is in progress.
	 */
	private static Object _lockSmbObject = new Object(); 
	private static SambaManager sInstance;

	/**
	 * Result of sambaInit; it is -1 until a successful init and stop resets it to -1, so any value
	 * of zero or more means running.
	 */
	private int _initRet = -1;
	private DeviceList mSambaDevice;
	/**
	 * Host address seen at the last start; checkNetwork compares the current address against it to
	 * detect a network change.
	 */
	private String _currentIP;
	/**
	 * Set by the last isAuthValid call, either from the native last error or locally to
	 * ECONNREFUSED; it is static, so every caller shares it.
	 */
	public static int ErrorCode = 0;
	
	
	/**
	 * Double-checked lazy singleton; the constructor also initialises the SambaAuthorizeManager
	 * singleton.
	 */
	public static SambaManager getInstance() {
		if (sInstance == null) {
			synchronized (SambaManager.class) {
				if (sInstance == null) {
					sInstance = new SambaManager();
				}
			}
		}
		return sInstance;
	}
	
	private SambaManager()  {
		mSambaDevice = new DeviceList();
		_currentIP = null;
		SambaAuthorizeManager.getInstance();
	}

	public void start() {
		synchronized (_lockSmbObject) {
			// A second start returns here and also skips the device refresh at the end.
			if (_initRet >= 0)
				return;
			InetAddress ip = Utility.getCurrentIp();
			_currentIP = ip == null ? null : ip.getHostAddress();
			// Without a network address there is no init: _initRet stays -1 and the refresh below
			// is skipped as well.
			if (Utility.stringIsEmpty(_currentIP))
				return;
			// Written before sambaInit, which is passed the same app file directory that the
			// config sits under.
			copySmbConfig();
			try {
				_initRet = com.belnovio.android.net.share.SambaNativeHelper.sambaInit(this, BaseSetting.getAppFilePath());
			}catch(Throwable ex)
			{
				// If the native library was not loaded yet, it is loaded through the provider and
				// init is tried once more; any other failure leaves _initRet at -1.
				if(ex instanceof UnsatisfiedLinkError && BaseContentProvider.Default != null)
				{
					BaseContentProvider.Default.loadPlayerLibrary();
					_initRet = com.belnovio.android.net.share.SambaNativeHelper.sambaInit(this, BaseSetting.getAppFilePath());
				}
			}
			if (_initRet < 0)
				Utility.LogD(TAG_LOG, "failed to call sambaInit: " + _initRet);
		}
		// Runs outside the lock; the refresh clears and refetches devices, and fetchChildren takes
		// the lock itself.
		this.refreshShareDevice();
	}

	public void stop() {
		synchronized (_lockSmbObject) {
			// Devices are dropped from the proxy even when native init never succeeded.
			this.clearSambaDevice();
			if (_initRet >= 0) {
				SambaNativeHelper.sambaDestroy();
				_initRet = -1;
			}
		}
	}

	public boolean isRunning() {
		return _initRet >= 0;
	}

	public void checkNetwork() {
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				InetAddress ip = Utility.getCurrentIp();
				String currentIP = ip == null ? null : ip.getHostAddress();
				// A null address on either side also counts as a change, so losing the network
				// stops the native layer and the following start returns without reinitialising.
				if (currentIP == null || _currentIP == null
						|| !currentIP.equals(_currentIP))
					reStart();
			}
		});
	}

	public void reStart() {
		stop();
		start();
	}

	private void copySmbConfig() {
		if (BaseContentProvider.Default == null)
			return;
		String smbPath = Utility.combinePath(BaseSetting.getAppFilePath(),
				".smb");
		String smbConfPath = Utility.combinePath(smbPath, "smb.conf");
		// In debug builds the config is removed so that it is recopied from the provider on every
		// start.
		if (Utility.DEBUG)
			Utility.deleteFile(new File(smbConfPath));
		if (!Utility.isFileExists(smbConfPath)
				&& Utility.getContext() != null) {
			File dir = new File(smbPath);
			if (!dir.exists())
				dir.mkdirs();
			File confFile = new File(smbConfPath);
			try {
				// An empty file is created first; if the copy throws, success stays false and the
				// file is deleted below so that a later start tries again.
				confFile.createNewFile();
			} catch (Exception e1) {
				return;
			}
			InputStream confStream = null;
			FileOutputStream out = null;
			boolean success = false;
			try {
				confStream = BaseContentProvider.Default.getSmbConf();
				if (confStream == null)
					return;
				out = new FileOutputStream(smbConfPath);
				byte[] buf = new byte[1024];
				int len = 0;
				// A read returning 0 or -1 ends the copy, which moves 1 KB chunks at most.
				while ((len = confStream.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				success = true;
				Utility.LogD(TAG_LOG, "copy smb.conf successfully :"
						+ smbConfPath);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null)
						out.close();
					if (confStream != null)
						confStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (!success) {
				try {
					confFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the existing device for this URL (case-insensitive match) without touching the
	 * database; otherwise it stores a new one and registers it in the local list and the proxy,
	 * returning null if the database add fails.
	 */
	public SambaDevice addNewDevice(String sambaUrl) {
		SambaDevice Device = findDevice(sambaUrl);
		if (Device == null) {
			Device = SambaDevice.addDeviceToDB(sambaUrl);
			if (Device != null) {
				mSambaDevice.addDevice(Device);
				NetShareDeviceProxy.getInstance().addDevice(Device);
			}
		}

		return Device;
	}

	public void removeSambaDeviceFromDB(SambaDevice Device) {
		if (Device != null) {
			SambaDevice.removeDeviceFromDB(Device);
			if (Device != null) {
				mSambaDevice.removeDevice(Device);
				NetShareDeviceProxy.getInstance().removeDevice(Device);
			}
		}
	}
	
	public SambaDevice findDevice(String smbUrl) {
		// Iterates over an array copy of the values rather than the live collection.
		for (Device Device : mSambaDevice.values().toArray(new Device[0])) {
			if (Device instanceof SambaDevice 
					&& ((SambaDevice)Device).getSambaPath().equalsIgnoreCase(smbUrl))
				return (SambaDevice) Device;
		}
		return null;
	}
	
	/**
	 * A server counts as known if it is a top-level device or a child entry of one; the children
	 * are read from a clone of the root content.
	 */
	public boolean existServer(String serverName) {
		for (Device Device : mSambaDevice.values().toArray(new Device[0])) {
			if (Device instanceof SambaDevice) {
				if (((SambaDevice)Device).getServerName().equalsIgnoreCase(serverName))
					return true;
				if (((SambaDevice)Device).getContent(null).hasChild()) {
					for (DeviceContent content : ((SambaDevice)Device).getContent(null).clone().children) {
						if (((SambaDeviceContent)content).getServerName().equalsIgnoreCase(serverName)) {
							return true;
						}
					}
				}
				
			} 
		}
		return false;
	}

	public void fetchDevices() {
		List<SambaDevice> dbDatas = SambaDevice.getDeviceFromDB();
		if (dbDatas != null) {
			for (SambaDevice Device : dbDatas) {
				mSambaDevice.addDevice(Device);
				NetShareDeviceProxy.getInstance().addDevice(Device);
				if (!Device.getContent(null).hasChild()) {
					Device.getContent(null).fetchChild();
				}
			}
		}
		
		
		// fetchChildren returns null when the native layer is not running; devices are only added
		// from a JSONArray result.
		String jsonContent = fetchChildren("smb://", null);
		Object json = Utility.parseJSONObject(jsonContent);
		if (json != null && json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			for (int i = 0; i < array.length(); i++) {
				try {
					Object item = array.get(i);
					if (item instanceof JSONObject) {
						JSONObject jsonObject = (JSONObject) item;
						int type = Utility.parseInt(jsonObject.getString("type"));
						String name = jsonObject.getString("name");
						SambaDevice Device = new SambaDevice(name, type);
						mSambaDevice.addDevice(Device);
						NetShareDeviceProxy.getInstance().addDevice(Device);
						if (!Device.getContent(null).hasChild()) {
							Device.getContent(null).fetchChild();
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}
	/**
	 * Lists basePath through the native layer and returns its entries as a JSON array string. It
	 * returns null when not running or when opendir gives an id of zero or less, while a
	 * successful open with no entries gives "[]". With null auth, both user name and password go
	 * through checkNullString as null.
	 */
	public static String fetchChildren(String basePath,
			SambaAuthorize auth) {
		synchronized (_lockSmbObject) {
			if (!getInstance().isRunning())
				return null;
			String jsonString = null;

			int dirId=0;
			try{
				dirId=SambaNativeHelper.sambaOpendir(basePath,
					Utility.checkNullString(auth == null ? null
							: auth.UserName),
					Utility.checkNullString(auth == null ? null
							: auth.Password));
			}catch(Throwable ex)
			{
				if(ex instanceof UnsatisfiedLinkError && BaseContentProvider.Default != null)
				{
					BaseContentProvider.Default.loadPlayerLibrary();
					dirId=SambaNativeHelper.sambaOpendir(basePath,
						Utility.checkNullString(auth == null ? null
								: auth.UserName),
						Utility.checkNullString(auth == null ? null
								: auth.Password));
				}
			}
			if (dirId > 0) {
				jsonString = SambaNativeHelper.sambaGetdents(dirId);
				if (Utility.stringIsEmpty(jsonString))
					jsonString = "[]";
			}
			// Called even when the open failed, with the failed id.
			SambaNativeHelper.sambaClosedir(dirId);
			Utility.LogD(TAG_LOG, "fetchChildren: " + jsonString);
			return jsonString;
		}
	}
	public static boolean isAuthValid(String dstPath, SambaAuthorize auth) {
		// Reset first so that a code from an earlier call is not reported.
		ErrorCode = 0;
		int dirId=0;
		synchronized (_lockSmbObject) {
			if (!getInstance().isRunning()) {
				ErrorCode = SAMBA_ERRORCODE_ECONNREFUSED;
				return false;
			}
			try{
				dirId=SambaNativeHelper.sambaOpendir(dstPath,
					Utility.checkNullString(auth == null ? null
							: auth.UserName),
					Utility.checkNullString(auth == null ? null
							: auth.Password));
			}catch(Throwable ex)
			{
				if(ex instanceof UnsatisfiedLinkError && BaseContentProvider.Default != null)
				{
					BaseContentProvider.Default.loadPlayerLibrary();
					dirId=SambaNativeHelper.sambaOpendir(dstPath,
						Utility.checkNullString(auth == null ? null
								: auth.UserName),
						Utility.checkNullString(auth == null ? null
								: auth.Password));
				}
			}
			// Read while still holding the lock, so it belongs to this opendir attempt.
			ErrorCode = SambaNativeHelper.sambaGetLastError();
			SambaNativeHelper.sambaClosedir(dirId);
		}
		// Credentials count as valid when the directory opened, meaning any id above zero.
		return dirId > 0;
	}
	
	/**
	 * Runs the HTTP check under the Samba lock, so it waits for any locked native call in
	 * progress.
	 */
	public static boolean isFileConnected(String url)
	{
		boolean connected;
		synchronized (_lockSmbObject) {
			connected = HttpRequest.checkHttpConnected(url);
		}
		return connected;
	}
	
	public static boolean isAuthValid(String dstPath) {
		boolean results=false;
		if(!Utility.stringIsEmpty(dstPath)&&dstPath.length()>6&&dstPath.startsWith("smb://")){
			SambaAuthorize auth = SambaAuthorizeManager.getInstance()
				.findSambaAuthorize(dstPath, false);
			results=isAuthValid(dstPath, auth);
		}else{
			ErrorCode=SAMBA_ERRORCODE_ECONNREFUSED;
		}
		return results;	
	}
	
	@Override
	public int getManagerType() {
		// Fixed type id that this operator returns through the NetShareDeviceOperator interface.
		return 1;
	}

	@Override
	public void refreshShareDevice() {
		this.clearSambaDevice();
		this.fetchDevices();
	}

	@Override
	public List<NetShareDevice> getShareDevice() {
		List<NetShareDevice> Devices = new ArrayList<NetShareDevice>();
		for (Device Device : mSambaDevice.values().toArray(new Device[0])) {
			if (Device instanceof NetShareDevice)
				Devices.add((NetShareDevice) Device);
		}
		return Devices;
	}

	private void clearSambaDevice() {
		for (Device Device : mSambaDevice.values().toArray(new Device[0])) {
			// Every entry is cast to NetShareDevice, so the list must hold only those.
			NetShareDeviceProxy.getInstance().removeDevice((NetShareDevice) Device);
		}
		mSambaDevice.clear();
	}
}
