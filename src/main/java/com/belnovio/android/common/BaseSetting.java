/*
 * Serves process-wide app settings from static state. String config values live in a Config table
 * reached through the database of BaseContentProvider.Default. A name-keyed in-memory cache is
 * filled by getConfig and updated by setConfig under one lock, and the typed and online_ getters
 * and setters all go through those two. Path getters build folders under the app files directory
 * and create them on demand. Identity values such as the UUID, device id, build type and channel
 * are worked out once into static fields, and getArguments or getSimpleArguments join them into
 * cached query-string prefixes that resetArguments drops.
 */
package com.belnovio.android.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.belnovio.android.model.LockHashMap;
import com.belnovio.android.util.DBApi;
import com.belnovio.android.util.MD5Util;
import com.belnovio.android.util.PrefsHelper;
import com.belnovio.android.util.Utility;

import java.io.File;
import java.util.UUID;

public class BaseSetting
{
	/**
	 * Positional format templates take %1$s as the config name and %2$s as the value. Update and
	 * insert therefore take arguments in the same order, even though the value comes first in the
	 * update text.
	 */
	public static final String CMD_GetConfig = "select Value from Config where Name='%1$s'";
	public static final String CMD_SetConfig = "update Config set value='%2$s' where name='%1$s'";
	public static final String CMD_InsertConfig = "insert into Config (name,value) values ('%1$s','%2$s')";
	
	public static final String DEVICENAME = "android";
	
	/**
	 * Holds whatever executeScalar returned for each name, null included, so a name already looked
	 * up is not queried again until resetSettings clears the map.
	 */
	private static final LockHashMap<String, String> _settings = new LockHashMap<String, String>();
	/**
	 * Keeps the cache test and database load in getConfig, and the exists check and write in
	 * setConfig, from interleaving across threads.
	 */
	private static final Object _settingLockObj = new Object();
	
	public static void resetSettings()
	{
		// Clears only the cache; the next getConfig for each name reads the database again.
		_settings.clear();
	}

	// quotes in a config name are doubled so the name stays inside the SQL literal
	private static String escapeName(String name)
	{
		return name == null ? null : name.replace("'", "''");
	}

	public static String getConfig(String name)
	{
		return getConfig(name, null);
	}
	
	/**
	 * Returns defaultValue when no provider is registered, when the database is unavailable on a
	 * cache miss, or when the stored value is empty. For example, a row holding an empty string
	 * yields defaultValue rather than "".
	 */
	public static String getConfig(String name, String defaultValue)
	{
		String value = null;
		if(BaseContentProvider.Default == null)
			return defaultValue;
		synchronized(_settingLockObj)
		{
			if(_settings.containsKey(name))
				value = _settings.get(name);
			else
			{
				DBApi db = BaseContentProvider.Default.getDB();
				if(db != null)
				{
					// On a miss, the value is fetched, the connection closed and the result cached
					// (even a null) before the lock is released.
					String sql = String.format(CMD_GetConfig, escapeName(name));
					value = db.executeScalar(sql);
					db.close();
					_settings.put(name, value);
				}
			}
		}
		if(!Utility.stringIsEmpty(value))
			return value;
		return defaultValue;
	}
	
	public static int getConfigInt(String name)
	{
		return getConfigInt(name, 0);
	}
	
	/**
	 * The default is passed as text so a missing setting parses back to it; a stored value goes to
	 * Utility.parseInt with no fallback argument, unlike getConfigBoolean.
	 */
	public static int getConfigInt(String name, int defaultValue)
	{
		return Utility.parseInt(getConfig(name, String.valueOf(defaultValue)));
	}
	
	public static boolean getConfigBoolean(String name)
	{
		return getConfigBoolean(name, false);
	}
	
	public static boolean getConfigBoolean(String name, boolean defaultValue)
	{
		// defaultValue is used twice: as the text returned when the setting is absent, and as the
		// fallback handed to the parser.
		return Utility.parseBoolean(getConfig(name, String.valueOf(defaultValue)), defaultValue);
	}
	
	/**
	 * Asks the database directly, bypassing the cache, so setConfig can pick update or insert.
	 * Returns false when no provider or database is available.
	 */
	public static boolean configExists(String name)
	{
		boolean value = false;
		if(BaseContentProvider.Default == null)
			return value;
		DBApi db = BaseContentProvider.Default.getDB();
		
		if(db != null)
		{
			String sql = String.format(CMD_GetConfig, escapeName(name));
			value = db.executeIsExists(sql);
			db.close();
		}
		return value;
	}
	
	/**
	 * Writes through to the database, then caches the raw value whatever executeNonQuery returned,
	 * so a following getConfig needs no query. configExists runs inside the same lock, keeping the
	 * update-or-insert choice and the write together. Returns false, leaving the cache untouched,
	 * when no provider or database exists.
	 */
	public static boolean setConfig(String name, String value)
	{
		boolean result = false;
		if(BaseContentProvider.Default == null)
			return result;
		synchronized(_settingLockObj)
		{
			boolean exists = configExists(name);
			DBApi db = BaseContentProvider.Default.getDB();
			if(db != null)
			{
				String sql = "";
				String escapedValue;
				// Single quotes in the value are doubled like the name. A null or empty value is
				// written as an empty string, which getConfig later turns into defaultValue.
				if(!Utility.stringIsEmpty(value))
					escapedValue = value.replace("'", "''");
				else
					escapedValue = "";
				if(exists)
					sql = String.format(CMD_SetConfig, escapeName(name), escapedValue);
				else
					sql = String.format(CMD_InsertConfig, escapeName(name), escapedValue);
				result = db.executeNonQuery(sql);
				db.close();
				_settings.put(name, value);
			}
		}
		return result;
	}
	
	/**
	 * Online settings share the Config table under an online_ prefix; for example, name ad reads
	 * row online_ad.
	 */
	public static String getOnlineConfig(String name, String defaultValue)
	{
		return getConfig("online_" + name, defaultValue);
	}
	
	public static boolean setOnlineConfig(String name, String value)
	{
		Utility.LogD("Debug", String.format("set online config: name=%s, value=%s", name, value));
		return setConfig("online_" + name, value);
	}
	
	/**
	 * Unlike the other path getters, this returns null rather than an empty string when no context
	 * is available.
	 */
	public static String getWebDir()
	{
		Context context = Utility.getContext();
		if(context == null)
			return null;
		File file = new File(context.getFilesDir(), "web");
		if(!file.exists())
			file.mkdirs();
		return file.getPath();
	}
	
	/**
	 * Base for most folder getters below; gives an empty string when no context exists.
	 */
	public static String getAppFilePath()
	{
		Context context = Utility.getContext();
		if(context == null)
			return "";
		return context.getFilesDir().getPath();
	}
	
	/**
	 * Each folder getter creates its directory when absent and returns the path without checking
	 * the mkdirs result. getUserPath and getAdFolder nest inside appdata, so calling them creates
	 * this parent first.
	 */
	public static String getAppDataPath()
	{
		String filePath = Utility.combinePath(getAppFilePath(), "appdata");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}

	public static String getUserPath()
	{
		String filePath = Utility.combinePath(getAppDataPath(), "user");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}
	
	public static String getAppLogPath()
	{
		String filePath = Utility.combinePath(getAppFilePath(), "log");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}
	
	public static String getAppDataWeiboPath()
	{
		// The two-level relative name lets mkdirs create appdata and the inner folder together.
		String filePath = Utility.combinePath(getAppFilePath(), "appdata/weibo");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}
	
	public static String getTempPath()
	{
		String filePath = Utility.combinePath(getAppFilePath(),	"temp");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}
	
	public static String getPluginPath()
	{
		String filePath = Utility.combinePath(getAppFilePath(),	"plugin");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}
	
	public static String getAPKPluginPath()
	{
		String filePath = Utility.combinePath(getAppFilePath(), "apkplugin");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}
	
	public static String getCachePath()
	{
		Context context = Utility.getContext();
		if(context == null || context.getCacheDir() == null)
			return "";
		return context.getCacheDir().getPath();
	}
	
	public static String getAdFolder() {
		// The ad getters return absolute paths, while the getters above return the combined string
		// as built.
		File adFolder = new File(Utility.combinePath(BaseSetting.getAppDataPath(), "ad"));
		if (!adFolder.exists()) {
			adFolder.mkdirs();
		}
		return adFolder.getAbsolutePath();
	}
	
	public static String getAdLogFolder() {
		File adFolder = new File(Utility.combinePath(BaseSetting.getAdFolder(), "log"));
		if (!adFolder.exists()) {
			adFolder.mkdirs();
		}
		return adFolder.getAbsolutePath();
	}
	
	public static String getAdResFolder() {
		File adFolder = new File(Utility.combinePath(BaseSetting.getAdFolder(), "res"));
		if (!adFolder.exists()) {
			adFolder.mkdirs();
		}
		return adFolder.getAbsolutePath();
	}
	
	public static String getMoliVideoWebJS()
	{
		// The r value is the current time in milliseconds, so each call gives a different URL and
		// the script is not taken from a cache.
		long millis = System.currentTimeMillis();
		String js = String.format("https://%s/js/mv_web_android.js?r=%d", getServerDomain(), millis);
		return js;
	}
	
	public static String getServerDomain()
	{
		return "api.videoapp.example";
	}
	
	private static String _packageName = null;
	/**
	 * Uses _packageName when non-empty; otherwise asks the context on every call without storing
	 * the answer, or returns an empty string with no context.
	 */
	public static String getPackageName()
	{
		if(!Utility.stringIsEmpty(_packageName))
			return _packageName;
		Context context = Utility.getContext();
		return (context != null) ? context.getPackageName() : "";
	}
	
	public static String getUserAgent()
	{
		return "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0 like Mac OS X) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53";
	}
	
	private static String _uuid = null;
	private static boolean _isNewUser = false;
	/**
	 * Resolves the install id once per process. The preference copy wins over the database copy, a
	 * random UUID is made only when both are empty, and whichever store lacked the id is filled
	 * in. For example, with preferences empty and the database holding an id, that id is used and
	 * copied to preferences.
	 */
	public static String getMyUUID()
	{
		if(_uuid == null)
		{
		    String prefUUID = PrefsHelper.loadPreference(Utility.getContext(), "app", "key_uuid");
		    String dbUUID = getConfig("config_uuid");
			_uuid = Utility.stringIsEmpty(prefUUID) ? dbUUID : prefUUID;
			if(Utility.stringIsEmpty(_uuid))
			{
				_isNewUser = true;
				_uuid = UUID.randomUUID().toString();
			}
			if(Utility.stringIsEmpty(prefUUID))
				PrefsHelper.savePreference(Utility.getContext(), "app", "key_uuid", _uuid);
			if(Utility.stringIsEmpty(dbUUID))
				setConfig("config_uuid", _uuid);
		}
		return _uuid;
	}
	
	/**
	 * True only if getMyUUID generated a fresh id in this process; false before getMyUUID has run.
	 */
	public static boolean isNewUser()
	{
		return _isNewUser;
	}
	private static String _deviceid = null;
	/**
	 * Picks the device id once, in this order: stored config_deviceid, then the MAC address with a
	 * mac prefix and colons removed, then ANDROID_ID, then getMyUUID. For example, MAC
	 * 00:11:22:33:44:55 gives mac001122334455.
	 */
	public static String getDeviceID()
	{
		if(_deviceid == null)
		{
			_deviceid = getConfig("config_deviceid");
			if(_deviceid!=null && _deviceid.equals("mac000000000000"))	//an all-zero MAC is not usable as an id
				_deviceid = null;
			if(Utility.stringIsEmpty(_deviceid))
			{
				String macAddress = Utility.getLocalMacAddress();
				if(!Utility.stringIsEmpty(macAddress))
				{
					_deviceid = "mac" + macAddress.replace(":", "");
					if(_deviceid.equals("mac000000000000"))
						_deviceid = null;
				}
				if(Utility.stringIsEmpty(_deviceid))
				{
					Context context = Utility.getContext();
					if(context != null)
						_deviceid = Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
					if("9774d56d682e549c".equals(_deviceid))	//this ANDROID_ID value is not treated as unique
						_deviceid = null;
				}
				if(Utility.stringIsEmpty(_deviceid)) {
					_deviceid = getMyUUID();
				}
				// Reached only when the stored value was missing or rejected, so a usable stored
				// id is never rewritten.
				setConfig("config_deviceid", _deviceid);
			}
		}
		return _deviceid;
	}
	
	/**
	 * The user id is the device id; getArguments sends it twice, as did and as URL-encoded uid.
	 */
	public static String getUserID()
	{
		return getDeviceID();
	}
	/**
	 * Maps the app type to the short code sent as the app parameter; a type not listed gives none.
	 */
	public static String getAppArg()
	{
		String ret = "none";
		AppType appType = Utility.getAppType();
		
		if(appType==AppType.BelnoVio)
			ret = "mp";
		else if(appType==AppType.MoliVideo)
			ret = "mv";
		else if(appType==AppType.JalroNor)
			ret = "mt";
		else if(appType==AppType.BelnoVioTV)
			ret = "mptv";
		else if(appType==AppType.MoliNetTest)
			ret = "mnt";
		else if(appType==AppType.MoliTVHD)
			ret = "mthd";
		else if(appType==AppType.JalroNorBaby)
			ret = "mtbb";
		else if(appType==AppType.JalroNorBabyHD)
			ret = "mtbbhd";
		else if(appType==AppType.MoliExercise)
			ret = "me";
		else if(appType==AppType.MoliFreshVideo)
			ret = "mf";
		else if(appType==AppType.MoliTVCIBN)
			ret = "mtcibn";
		else if(appType==AppType.MoliFreshVideoHD)
			ret = "mfhd";
		return ret;
	}
	
	/**
	 * A type not listed gives an empty string.
	 */
	public static String getPackageName(AppType appType)
	{
		String ret = "";
		if(appType==AppType.BelnoVio)
			ret = "com.belnovio.android";
		else if(appType==AppType.MoliVideo)
			ret = "com.molivideo.android";
		else if(appType==AppType.JalroNor)
			ret = "com.jalronor.android";
		else if(appType==AppType.BelnoVioTV)
			ret = "com.belnovio.android.tv";
		else if(appType==AppType.MoliNetTest)
			ret = "com.videocesu.android";
		else if(appType==AppType.MoliTVHD)
			ret = "com.molitvhd.android";
		else if(appType==AppType.JalroNorBaby)
			ret = "com.molibaby.android";
		else if(appType==AppType.JalroNorBabyHD)
			ret = "com.molibabyhd.android";
		else if(appType==AppType.MoliExercise)
			ret = "com.moliexercise.android";
		else if(appType==AppType.MoliFreshVideo)
			ret = "com.freshvideo.android";
		else if(appType==AppType.MoliTVCIBN)
			ret = "com.cibnmoli.android";
		else if(appType==AppType.MoliFreshVideoHD)
			ret = "com.freshvideohd.android";
		return ret;
	}
	
	private static String _argument = null;
	
	private static BuildType _buildType = BuildType.None;
	/**
	 * Tries the cached value, then the BuildType config entry, then BUILD_TYPE metadata matched
	 * against enum ordinals. If nothing matches, the result stays None and is worked out again on
	 * the next call.
	 */
	public static BuildType getBuildType()
	{
		if(_buildType == BuildType.None) 
			_buildType = BuildType.parse(getConfig("BuildType"));
		if(_buildType == BuildType.None)
		{
			int type = Utility.parseInt(Utility.getAppMetedata(Utility.getContext(), "BUILD_TYPE"));
			if(type == BuildType.Official.ordinal())
				_buildType = BuildType.Official;
			if(type == BuildType.Beta.ordinal())
				_buildType = BuildType.Beta;
			if(type == BuildType.Dev.ordinal())
				_buildType = BuildType.Dev;
		}
		return _buildType;
	}
	
	private static String _marketChannel = null;
	/**
	 * Metadata is read once; a missing value is cached as empty so it is not looked up again.
	 */
	public static String getMarketChannel()
	{
		if(_marketChannel==null)
			_marketChannel = Utility.getAppMetedata(Utility.getContext(), "UMENG_CHANNEL");
		if(_marketChannel==null)
			_marketChannel="";
		return _marketChannel;
	}
	/**
	 * Builds the fixed device and app part once into _argument, then appends on each call the
	 * service and atd flags, a non-empty region from the provider, and the session and launcher
	 * values for one app type. _argument is shared with getArgumentsWithoutRegion, so whichever
	 * runs first fills it for both.
	 */
	public static String getArguments()
	{
		if(_argument==null)
		{
			_argument = String.format("v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&vb=%s&md=%s&mc=%s&bd=%s&"
				+"tv=%d&bus=%s&vs=%d", Utility.getVersionCode(), getMyUUID(), getAppArg(), Utility.encode(android.os.Build.VERSION.RELEASE), DEVICENAME, getBuildType().ordinal(), 
				Utility.getVersionName(), getDeviceID(),  Utility.encode(getUserID()), Utility.getMoliVersionName(), Utility.encode(android.os.Build.MODEL), getMarketChannel(), Utility.encode(android.os.Build.BOARD),
				Utility.isTV()?1:0, getBus(), verifySign()?1:0);
		}
		String regionString = null;
		if(BaseContentProvider.Default != null)
			regionString = (String)BaseContentProvider.Default.getData(101, null);
		
		// service is 1 only when Utility.getContextSize() is 0; for example, a size of 3 gives
		// service=0.
		String ret = _argument + String.format("&service=%d&atd=%d", Utility.getContextSize() == 0 ? 1 : 0, Utility.ACTIVATED ? 1 : 0)
				+ (Utility.stringIsEmpty(regionString) ? "" : "&region="+regionString)
				+ ((Utility.getAppType()==AppType.MoliFreshVideo) ? String.format("&appseid=%s&lr=%s", Utility.checkNullString(Utility.SESSIONID_APP), Utility.checkNullString(Utility.LAUNCHER_APP)) : "");
		return ret;
	}

	/**
	 * True whenever Utility.DEBUG is set; otherwise compares the signature digest to a fixed value
	 * ignoring case. The result is sent as vs=1 or vs=0.
	 */
	private static boolean verifySign()
	{
		if(Utility.DEBUG)
			return true;
		return "0bd3184c81b4d0f4322cd74871ef244f".equalsIgnoreCase(Utility.getSignMD5String());
	}
	
	/**
	 * Clears both cached prefixes so the next call rebuilds them. The UUID, device id, build type
	 * and channel caches stay as they are.
	 */
	public static void resetArguments()
	{
		_argument = null;
		_simpleArgument = null;
	}
		
	public static String getArgumentsWithoutRegion()
	{
		if(_argument==null)
		{
			_argument = String.format("v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&vb=%s&md=%s&mc=%s&bd=%s&"
				+"tv=%d&bus=%s&vs=%d", Utility.getVersionCode(), getMyUUID(), getAppArg(), Utility.encode(android.os.Build.VERSION.RELEASE), DEVICENAME, getBuildType().ordinal(),
				Utility.getVersionName(), getDeviceID(), Utility.encode(getUserID()), Utility.getMoliVersionName(), Utility.encode(android.os.Build.MODEL), getMarketChannel(), Utility.encode(android.os.Build.BOARD),
				Utility.isTV()?1:0, getBus(), verifySign()?1:0);
		}
		return _argument + String.format("&service=%d&atd=%d", Utility.getContextSize() == 0 ? 1 : 0, Utility.ACTIVATED ? 1 : 0)
				+ ((Utility.getAppType()==AppType.MoliFreshVideo) ? String.format("&appseid=%s&lr=%s", Utility.checkNullString(Utility.SESSIONID_APP), Utility.checkNullString(Utility.LAUNCHER_APP)) : "");
	}
	
	private static String _simpleArgument = null;
	/**
	 * A shorter prefix without os, version names, model, board or bus, cached separately; its
	 * per-call suffix matches getArguments except for region.
	 */
	public static String getSimpleArguments()
	{
		if(_simpleArgument == null)
		{
			_simpleArgument = String.format("v=%d&u=%s&app=%s&c=%s&bt=%s&did=%s&mc=%s&tv=%d&vs=%d", 
					Utility.getVersionCode(), getMyUUID(), getAppArg(), DEVICENAME, getBuildType().ordinal(),
					getDeviceID(), getMarketChannel(), Utility.isTV()?1:0, verifySign()?1:0);
		}
		return _simpleArgument + String.format("&service=%d&atd=%d", Utility.getContextSize() == 0 ? 1 : 0, Utility.ACTIVATED ? 1 : 0)
				+ ((Utility.getAppType()==AppType.MoliFreshVideo) ? String.format("&appseid=%s&lr=%s", Utility.checkNullString(Utility.SESSIONID_APP), Utility.checkNullString(Utility.LAUNCHER_APP)) : "");
	}

	public static String getBus()
	{
		// Checks isAliYunOS first, then isMiDevice split by isTV; any other device gives an empty
		// bus.
		return Utility.isAliYunOS() ? "yunos" : Utility.isMiDevice() ? Utility.isTV() ? "mitv" : "mi" : "";
	}
	
	public static boolean hasDefaultLibs()
	{
		// True for the Libv7aneon library type, for the full-market channel, or for an x86 library
		// with either listed channel; channel names are compared ignoring case.
		return (Utility.getLibType()==LibType.Libv7aneon || "Market_Full".equalsIgnoreCase(getMarketChannel()) 
				|| (Utility.getLibType()==LibType.Libx86 && "Market_Teclast".equalsIgnoreCase(getMarketChannel()))
				|| (Utility.getLibType()==LibType.Libx86 && "Market_Teclast_HD".equalsIgnoreCase(getMarketChannel())));
	}
	
	//temp m3u8 
	public static String getTempM3u8(String key)
	{
		// The temp name is the key's MD5 followed by ~.tmp in the files directory; a null key
		// combines an empty name instead.
		return Utility.combinePath(getAppFilePath(), key == null ? "" : MD5Util.getMD5String(key) + "~.tmp");
	}
	public static String getTemPlaylistPath()
	{
		String filePath = Utility.combinePath(getTempPath(), "playlist");
		File file = new File(filePath);
		if(!file.exists())
			file.mkdirs();
		return filePath;
	}
	
	public static boolean isUpgradeEnabled()
	{
		// Only this one channel consults upgrade_enabled (default false); every other channel
		// allows upgrades.
		if("Market_Changhong".equals(getMarketChannel()))
			return getConfigBoolean("upgrade_enabled", false);
		else
			return true;
	}
}
