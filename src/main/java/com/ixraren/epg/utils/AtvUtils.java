/*
 * Static helpers for an Android TV app. They cover a stored "prison" flag gated by sSafeLevel,
 * package version and manifest metadata lookups, a SHA-1 device identifier, local IP and MAC
 * lookup, and upload markers kept in SharedPreferences. Most methods read the shared static
 * sContext, so it must be assigned before they are called; the activation and boot-log helpers
 * take their own Context instead. Each check reads the preference key that its paired mark method
 * writes: isUploadActivationLog with markUploadActivationLog, and isTodayUploadBootLog with
 * markUploadBootLog.
 */
package com.ixraren.epg.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.ixraren.epg.detail.Video;
import com.ixraren.epg.passport.UserInfo;
import com.ixraren.epg.sp.UserInfoFactory;
import com.ixraren.epg.way.WayPreference;
import com.ixraren.epg.way.model.WayVolleyFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Formatter;
import java.util.List;

public class AtvUtils {
    public static final String PRISON_PREFERENCE_NAME = "PPTV_LAUNCHER_PRISON";
    public static final String PRISON_LABEL_NAME = "PRISON_LABEL";
    public static final String PRISON_FILE_NAME = "iycoruabcikteerme.zip";
    /**
     * Selects how getPrisonStatus answers: 0 forces true, 2 forces false, and 1 or any other value
     * defers to the stored preference.
     */
    public static int sSafeLevel = 1;
	public static Context sContext;
	public static String mDeviceID;
	private static final String BOOT_DATE = "boot_date";
    private static final String SP_LOG = "sp_log";
    private static final String ACTIVATION_LOG = "activition_log";

	/**
	 * Level 1 and unknown levels read PRISON_LABEL, which defaults to true until setPrisonStatus
	 * stores false; for example, sSafeLevel 1 on a fresh install returns true.
	 */
	public static boolean getPrisonStatus() {
	    switch (sSafeLevel) {
	        case 0 : return true;
	        case 2 : return false;
	        case 1 :
	        default :
	            SharedPreferences sharedPreferences = sContext.getSharedPreferences(PRISON_PREFERENCE_NAME, 0);
	            boolean mPrisonState = sharedPreferences.getBoolean(PRISON_LABEL_NAME, true);
	            return mPrisonState;
	    }
	}
	
	/**
	 * commit writes synchronously, so a getPrisonStatus call right after returns false whenever
	 * sSafeLevel is 1 or unrecognised.
	 */
	public static void setPrisonStatus() {
	    SharedPreferences sharedPreferences = sContext.getSharedPreferences(PRISON_PREFERENCE_NAME, 0);
	    SharedPreferences.Editor updateTimeEditor = sharedPreferences.edit();
	    updateTimeEditor.putBoolean(PRISON_LABEL_NAME, false);
	    updateTimeEditor.commit();
	}
	
	/**
	 * Treats the intent's data URI path as a directory and reports whether PRISON_FILE_NAME exists
	 * inside it; a null URI yields false. For example, a path /mnt/usb is checked as /mnt/usb/
	 * followed by the file name.
	 */
	public static boolean findPrisonFile(Intent intent) {
	    Log.d("PRISON", "      intent.getData()       " + intent.getData());
	    boolean prisonFlag = false;
	    Uri uri = intent.getData();
	    if (uri != null) {
	        uri.getPath();
	        String prisonfile = uri.getPath() + "/" + PRISON_FILE_NAME;
	        File file = new File(prisonfile);
	        prisonFlag = file.exists();
	    }
	    return prisonFlag;
	}
	
	/**
	 * Positions 1 to 7 map to a numbered drawable path and other positions fall back to index 1; a
	 * categoryType other than 1 or 2 always gets the common index-1 path. For example, (3, 1)
	 * gives drawable/home_big_itemview_bg_3 and (9, 2) gives drawable/home_common_itemview_bg_1.
	 */
	public static String getMetroItemBackground(int posTemp,int categoryType) {
        if(posTemp>0&&posTemp<8){
            if(categoryType == 2)
                return String.format("drawable/home_common_itemview_bg_%s",posTemp);
            else if(categoryType == 1)
                return String.format("drawable/home_big_itemview_bg_%s",posTemp);
        }else{
            if(categoryType == 2)
                return String.format("drawable/home_common_itemview_bg_1");
            else if(categoryType == 1)
                return String.format("drawable/home_big_itemview_bg_1");
        }
        return String.format("drawable/home_common_itemview_bg_1");
	}
	
	/**
	 * Returns null when the PackageManager is absent or this package can't be found;
	 * getAppVersionName turns that into null and getAppVersionCode into -1.
	 */
	private static PackageInfo initPackInfo() {
	    PackageManager pm = sContext.getPackageManager();
	    PackageInfo pi = null;
	    if (pm != null) {
	        try {
	            pi = pm.getPackageInfo(sContext.getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	    }
	    return pi;
	}
	
	public static String getAppVersionName() {
	    String appVersionName = null;
	    PackageInfo pi = initPackInfo();
	    if (pi != null) {
	        appVersionName = pi.versionName;
	    }
	    return appVersionName;
	}
	
	public static int getAppVersionCode() {
	    int appVersionCode = -1;
	    PackageInfo pi = initPackInfo();
	    if (pi != null) {
	        appVersionCode = pi.versionCode;
	    }
	    return appVersionCode;
	}
	
	/**
	 * Returns the manifest meta-data value under CHANNEL, or null when it is absent or unreadable.
	 */
	public static String getChannelCode() {
	    String channelCode = getMetaData("CHANNEL");
	    if (channelCode == null) {
	        channelCode = null;
	    }
	    return channelCode;
	}
	
	/**
	 * Any failure, including an application with no meta-data bundle, is swallowed and gives null;
	 * non-string values such as integers come back through toString.
	 */
	public static String getMetaData(String key_str) {
		String value = null;
		try {
			ApplicationInfo appInfo = sContext.getPackageManager().getApplicationInfo(
					sContext.getPackageName(), PackageManager.GET_META_DATA);
			Object object = appInfo.metaData.get(key_str);
			if (object != null) {
				value = object.toString();
			}
		} catch (Exception e) {

		}
		return value;
	}
	
	
	/**
	 * 本地生成用户唯一标识
	 * 采用android_id + 手机内置唯一设备序列号(SERIAL) + macAddress生成SHA-1
	 */
	public final static String generateUUID() {
		String tmDevice = "";
		String androidId, serial;

		androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}

		// 若为2.3以上，获取设备内置序列号
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// API 9 and above use Build.SERIAL; older releases read ro.serialno through
			// getDeviceSerial.
			serial = Build.SERIAL;
			if (serial == null) {
				serial = "";
			}
		} else {
			serial = getDeviceSerial();
		}

		// 获取mac地址
		String macAddress = "";
		WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
		// The MAC comes from the current Wi-Fi connection info; when that info is null the MAC
		// part stays empty.
		WifiInfo wifiinfo = wm.getConnectionInfo();
		if (wifiinfo != null) {
			macAddress = wifiinfo.getMacAddress();
			if (macAddress == null) {
				macAddress = "";
			}
		}

		String UUIDString = null;
		try {
			// The hash input is the plain concatenation of Android ID, serial and MAC with no
			// separator, each empty when unavailable, so the text "null" never enters it. If
			// hashing throws, the method returns null instead of an identifier.
			UUIDString = getSha1Hex(tmDevice + androidId + serial + macAddress);
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return UUIDString;
	}

	/**
	 * 获取设备内置序列号
	 */
	private static final String getDeviceSerial() {
		String deviceSerial = "";
		try {
			Class<?> c = Class.forName("android.os.Build");
			Method get = c.getDeclaredMethod("getString", String.class);
			if (!get.isAccessible()) {
				get.setAccessible(true);
			}
			deviceSerial = (String) get.invoke(new Build(), "ro.serialno");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return deviceSerial;
	}

	/**
	 * 对input计算SHA-1摘要，并转换成16进制字符串
	 */
	private static final String getSha1Hex(final String input) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {

		// Changing the algorithm would change every identifier made by generateUUID.
		final MessageDigest md = MessageDigest.getInstance("SHA-1");
		// A SHA-1 digest is always 20 bytes, so the result is 40 lowercase hex characters. %02x on
		// a Byte adds 256 to negative values, so byte -1 prints as ff rather than with a sign.
		final byte[] sha1digest = md.digest(input.getBytes("utf-8"));
		Formatter foo = new Formatter();
		try {
			for (byte b : sha1digest) {
				foo.format("%02x", b);
			}
			return foo.toString();
		} finally {
			foo.close();
		}
	}

	/**
	 * Returns whatever the current Wi-Fi connection info reports, without the null checks
	 * generateUUID applies.
	 */
	public final static String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	/**
	 * True only when vt is "21" and each of the first five titles (or all of them, if fewer)
	 * consists solely of digits. For example, titles 1, 2, 3, Finale fail at the fourth; a null
	 * title also gives false because tryParseInt swallows the exception.
	 */
	public static boolean isEpisode(String vt,List<Video> videos) {
        boolean episodeType = "21".equals(vt);
        if (episodeType) {
            int length = videos.size() > 5 ? 5 : videos.size();
            for (int i = 0; i < length; i++) {
                if (!CommonUtils.tryParseInt(videos.get(i).getTitle())) {
                    return false;
                } 
            }
        }
        return episodeType;
	}
    /**
     * Scans interfaces and their addresses in enumeration order and returns the first address that
     * is neither loopback nor link-local, which may be IPv4 or IPv6. Returns null when none is
     * found or enumeration fails.
     */
    public static String getLocalIpAddress() {  
        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en  
                    .hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress()  
                            && !inetAddress.isLinkLocalAddress()) {  
                        return inetAddress.getHostAddress().toString();  
                    }  
                }  
            }              
        } catch (SocketException ex) {  
            Log.e("WifiPreference IpAddress", ex.toString());  
        }  
        return null;  
    }
    
    /** 根据ip获取mac地址  */
    public static String getLocalMacAddressFromIp(Context context) {
        String mac_s = "";
        try {
            byte[] mac;
            NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
            mac = ne.getHardwareAddress();
            mac_s = byte2hex(mac);
        } catch (Exception e) { e.printStackTrace();}
        return mac_s;
    }
    
    /**
     * Output has no separators and uses lowercase digits; for example, bytes 0x0A and 0xFF give
     * 0aff.
     */
    private static String byte2hex(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        String tmp = "";
        for (int n = 0, i = b.length; n < i; n++) {
            // 将每个字节与0xFF进行与运算，然后借助于Integer转化为16进制
            tmp = Integer.toHexString(0XFF & b[n]);
            // Single-digit values get a leading zero so every byte takes exactly two characters.
            if (tmp.length() == 1) {
                sb = sb.append("0").append(tmp);
            } else {
                sb = sb.append(tmp);
            }
        }
        return String.valueOf(sb);
    }
   
    /**
     * True when the preference flag is already set. Otherwise, mounted external storage that holds
     * the activitionfile directory restores the flag through markUploadActivationLog and also
     * returns true; every other case returns false.
     */
    public static boolean isUploadActivationLog(Context context){
        boolean isActivation = true;
        SharedPreferences sp = context.getSharedPreferences(SP_LOG, Context.MODE_PRIVATE);
        boolean isActiva = sp.getBoolean(ACTIVATION_LOG, false);
        if(!isActiva){
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/activitionfile");
                if (file.exists()) {
                    markUploadActivationLog(context);
                } else {
                    isActivation = false;
                }
            }else{
                isActivation = false;
            }
        }
        return isActivation;
    }
    
    /**
     * Returns the external storage root, or an empty string when storage isn't mounted.
     */
    public static String getSDPath() {
        String sdcardpath = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdcardpath = Environment.getExternalStorageDirectory().toString();
        }
        return sdcardpath;
    }
    
    /**
     * Sets the preference flag and, when external storage is mounted, creates the directory that
     * isUploadActivationLog checks, so the flag can be restored from storage if the preferences
     * are cleared.
     */
    public static void markUploadActivationLog(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_LOG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(ACTIVATION_LOG, true);
        editor.commit();
        
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File file = new File(Environment.getExternalStorageDirectory(), "/Android/data/activitionfile");
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }
    
    /**
     * A missing or empty stored date counts as not yet sent. Otherwise today's yyyy-MM-dd string
     * is compared with the stored one; the format is fixed-width and zero-padded, so string order
     * matches date order and only a later day counts as not sent.
     */
    public static boolean isTodayUploadBootLog(Context context){
        boolean isSended = true;
        SharedPreferences sp = context.getSharedPreferences(SP_LOG, Context.MODE_PRIVATE);
        String lastDate = sp.getString(BOOT_DATE, null);
        if(lastDate==null||lastDate.equals("")){
            isSended = false;
        }else{
            String nowDate = DateUtils.dateToString(DateUtils.getNow(), "yyyy-MM-dd");
            // If the formatted date comes back null, the stored day counts as already sent.
            if(nowDate!=null&&nowDate.compareTo(lastDate) > 0){
                isSended = false;
            }
        }
        return isSended;
    }
    
    /**
     * Stores today's date in the same format isTodayUploadBootLog compares against, so the two
     * patterns must stay identical.
     */
    public static void markUploadBootLog(Context context){
        SharedPreferences sp = context.getSharedPreferences(SP_LOG, Context.MODE_PRIVATE);
        String nowDate = DateUtils.dateToString(DateUtils.getNow(), "yyyy-MM-dd");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BOOT_DATE, nowDate);
        editor.commit();
    }    
    
    /**
     * Requests the download only while the network is connected; otherwise it does nothing.
     */
    public static void getLocalCodeFromServer(){
        if(NetWorkUtil.isConnected()) {
            WayVolleyFactory.getInstance().downloaDatas();
        }
    }
    
    /**
     * Falls back to code "2" when no code has been stored or the stored code is empty.
     */
    public static String getLocalCode(){
        String code = WayPreference.getLocalCode(sContext);
        if(code==null||code.equals("")){
            code = "2";
        }
        return code;
    }
    
    public static String getPpi(){
        return WayPreference.getPpi(sContext);
    }
    
    /**
     * Returns false when there is no logged-in user; otherwise returns that user's isVipValid
     * flag.
     */
    public static boolean isVip(){
        UserInfoFactory factory = new UserInfoFactory(sContext);
        UserInfo userinfo = factory.getLoginedUserInfo();
        return userinfo==null?false:userinfo.isVipValid;
    }
}
