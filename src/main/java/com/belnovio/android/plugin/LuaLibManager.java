/*
 * Manages a native library that can be replaced at run time by a downloaded build. sync reads a
 * version, URL and checksum from a JSON object and, when an update is needed, downloads a zip.
 * onSyncCompleted unpacks the zip, checks its single file against the checksum, stages it beside
 * the library with a ".new" suffix, and records the version and checksum in settings. loadLib
 * first calls checkNewLib, which moves a staged file with a matching checksum over the live
 * library, then loads the library from the plugin folder or falls back to the bundled one.
 */
package com.belnovio.android.plugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.Utility;

import java.io.File;

import org.json.JSONObject;

public class LuaLibManager {
	/**
	 * The downloaded library is loaded only when the stored version is at least this value;
	 * otherwise loadLib falls back to the bundled library.
	 */
	public static final int kMinVerision				= 201502050;
	public static final String NativeLibName			= "mlua";
	
	/**
	 * Creates the "lua" folder under the plugin path if it is absent, so callers can write to the
	 * returned path directly.
	 */
	public static String getLibPath(){
		String libPath = Utility.combinePath(BaseSetting.getPluginPath(), "lua");
		File file = new File(libPath);
		if (!file.exists()){
			file.mkdirs();
		}
		libPath = Utility.combinePath(libPath, getFullLibName());
		return libPath;
	}
	
	public static String getNewLibPath(){
		String libPath = Utility.combinePath(BaseSetting.getPluginPath(), "lua");
		File file = new File(libPath);
		if (!file.exists()){
			file.mkdirs();
		}
		// The staging path is the live name plus ".new". checkNewLib later renames it over the
		// live library.
		libPath = Utility.combinePath(libPath, getFullLibName() + ".new");
		return libPath;
	}
	
	public static int getCurrentVersion(){
		return BaseSetting.getConfigInt("mlua_version", 0);
	}
	
	public static String getDefaultLibName(){
		return NativeLibName + Utility.getLibSuffix();
	}
	
	public static String getFullLibName(){
		return "lib" + NativeLibName + Utility.getLibSuffix() + ".so";
	}
	
	public static boolean loadLib(){
		boolean ret = true;
		checkNewLib();
		
		String libPath = getLibPath();
		// Both conditions are needed: a file on disk and a recorded version at or above
		// kMinVerision. With no recorded version, the default 0 fails the check.
		if (Utility.isFileExists(libPath) && kMinVerision <= getCurrentVersion()) {
			System.load(libPath);
		} else if (BaseSetting.hasDefaultLibs())
			System.loadLibrary(getDefaultLibName());
		else {
			// Reached when neither a valid downloaded library nor bundled libraries exist, so
			// callers learn that nothing was loaded.
			ret = false;
		}
		
		return ret;
	}
	
	public static void sync(JSONObject json){
		JSONObject obj = JsonUtil.getJsonObject(json, "mlua");
		if (obj != null){
			final int curVer = getCurrentVersion();
			final int newVer = JsonUtil.getJsonInt(obj, "version", 0);
			final String downloadUrl = JsonUtil.getJsonString(obj, "url");
			final String md5 = JsonUtil.getJsonString(obj, "md5");
			// Returns early when the offered version is not newer and the library exists, or when
			// the URL or checksum is missing. For example, curVer 5 and newVer 5 with the file
			// present skips the download. A missing library file forces a download even at the
			// same version.
			if ((newVer <= curVer && Utility.isFileExists(getLibPath())) || Utility.stringIsEmpty(downloadUrl) || Utility.stringIsEmpty(md5))
				return;
			
			// The timestamp keeps the zip name unique across syncs.
			final String zipPath = Utility.combinePath(BaseSetting.getCachePath(), "mlua_" + String.valueOf(System.currentTimeMillis() + ".zip"));
			
			HttpRequest.downloadFile(downloadUrl, zipPath, false, new HttpRequest.OnDownloadProgress(){
				@Override
				public void onProgressChanged(int aPercent, float aSpeed) {
					
				}
	
				@Override
				public void onCompleted(long aSize, String aDestFile) {
					onSyncCompleted(newVer, md5, zipPath, aSize);
				}
	
				@Override
				public void onError(Throwable aThrowable) {
					// Passing -1 skips unpacking, so only the zip cleanup runs.
					onSyncCompleted(newVer, md5, zipPath, -1);
				}
			});
		}
	}

	/**
	 * Static synchronized, so it shares a lock with checkNewLib and never stages a file while that
	 * method is promoting one.
	 */
	private static synchronized void onSyncCompleted(int aNewVer, String aMd5, String aZipPath, long aSize){
		if (aSize > 0 && Utility.isFileExists(aZipPath)){
			String libPath = null;
			String cachePath = Utility.combinePath(BaseSetting.getCachePath(), "mlua_" + String.valueOf(System.currentTimeMillis()));
			if (Utility.unZipFile(aZipPath, cachePath)){
				File[] libs = new File(cachePath).listFiles();
				// The archive must hold exactly one regular file. Anything else leaves libPath
				// null, and nothing is staged.
				if (libs != null && libs.length == 1 && libs[0].isFile())
					libPath = libs[0].getAbsolutePath();
				
				if (!Utility.stringIsEmpty(libPath)){
					String newPath = MD5Util.getFileMD5Checksum(new File(libPath));
					if (aMd5.equals(newPath)){
						Utility.copyFile(libPath, getNewLibPath(), true);
						// The version and checksum are stored only after the staged copy.
						// checkNewLib compares the staged file against this stored checksum.
						BaseSetting.setConfig("mlua_version", String.valueOf(aNewVer));
						BaseSetting.setConfig("mlua_md5", aMd5);
					}
				}
			}
			// The unpack folder is removed whether or not the check passed; the zip is removed on
			// every path below.
			Utility.deleteFile(new File(cachePath));
		}
		Utility.deleteFile(new File(aZipPath));
	}
	
	public static synchronized void checkNewLib(){
		String newPath = getNewLibPath();
		if (Utility.isFileExists(newPath)){
			String oldMd5 = BaseSetting.getConfig("mlua_md5");
			if (!Utility.stringIsEmpty(oldMd5)){
				String md5 = MD5Util.getFileMD5Checksum(new File(newPath));
				if (oldMd5.equals(md5)){
					String libPath = getLibPath();
					Utility.RenameFile(newPath, libPath);
				}
			}
			// This removes the staged file when the stored checksum is empty or does not match.
			// After a successful rename, the file is no longer at this path.
			Utility.deleteFile(new File(newPath));
		}
	}
}
