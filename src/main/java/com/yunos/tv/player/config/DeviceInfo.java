/*
 * Builds a JSON string of device and player capability labels, with each value gathered by a
 * separate static helper. The helpers read Android system properties through SystemProUtils, the
 * first line of /proc/meminfo, Build.VERSION, display metrics, the network type and, by
 * reflection, a vendor ID from a system settings class. No state is kept between calls, so each
 * call of getAbilityTagMap reads every source again. Several helpers use the app context and
 * current app info held by OTTPlayer, and a failure there is caught and only drops the later keys
 * of the same block.
 */
package com.yunos.tv.player.config;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.yunos.advert.sdk.util.Platform;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.network.NetworkManager;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.tools.SystemProUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Thin wrapper so that getDeviceOs and getDeviceModel each read one property key through
     * SystemProUtils.
     */
    public static String getSystemProperty(String name) {
    	return SystemProUtils.getSystemProperties(name);
    }

    /**
     * @return a json string containing <my-library-name, my-libray-version> and
     * properties built-in libray needs from device.
     */
    public static String getAbilityTagMap() {
        // Keys are added in two try blocks. An exception in the first block stops the puts after
        // it in that block, but the second block still runs. For example, a failing getMemorySize
        // loses the firmware, uuid, media and player-version keys, yet vendor ID, sw, os and mac
        // are still added.
        JSONObject abilityObject = new JSONObject();
        try {
            abilityObject.put("com.yunos.tv.player", "1.0.1.68");
            abilityObject.put("pid", OTTPlayer.getPid());
            abilityObject.put("isThirdParty", OTTPlayer.isThirdParty);
            abilityObject.put("device_model", getDeviceModel());
            abilityObject.put("device_memory", getMemorySize(OTTPlayer.getAppContext()));//memory size bucket in MB
            abilityObject.put("device_firmware_version", getFirmwareVersion());
            abilityObject.put("uuid", getUuid());
            abilityObject.put("device_media", getMediaAbility());
            // The key name comes from the current app info, and concatenating with an empty string
            // turns the version code into a string value.
            abilityObject.put(OTTPlayer.getCurAppInfo().mediaPlayerKey,
                    "" + OTTPlayer.getCurAppInfo().mediaPlayerVersionCode); // custom version
        } catch (Exception e) {
            YLog.w("ComplianceLabelFetcher", "getAbilityTagMap: ", e);
        }
        try {
            abilityObject.put("device_vendorid", getVendorId(OTTPlayer.getAppContext()));
            abilityObject.put("sw", getSwLabel(OTTPlayer.getAppContext())); // sw720/sw1080
            abilityObject.put("device_os", getDeviceOs());// yunos, android or cyclone
            abilityObject.put("mac", getMacAddress(OTTPlayer.getAppContext()));
            // getMacAddress is called a second time here just for the log, so the logged value
            // comes from a separate lookup.
            YLog.d("ComplianceLabelFetcher", "mac=" + getMacAddress(OTTPlayer.getAppContext()));
        } catch (Exception e) {
            YLog.w("ComplianceLabelFetcher", "getAbilityTagMap: extra", e);
        }
        return abilityObject.toString();
    }

    /**
     * Third-party mode reports android before any property is read. Otherwise ro.cyclone.flag
     * equal to exactly "1" gives cyclone, and any other value, including null, gives yunos.
     */
    public static String getDeviceOs() {
        if(OTTPlayer.isThirdParty){
            return "android";
        }
        String isCyclone = getSystemProperty("ro.cyclone.flag");
        if(isCyclone!=null&&isCyclone.equals("1")){
            return "cyclone";
        }else{
            return "yunos";
        }
    }
    
    /**
     * Returns a coarse bucket in MB, or "unknow" if the read throws IOException. Example:
     * "MemTotal: 1922048 kB" splits into three fields, and 1922048 / 1024 = 1877, which is at
     * least 1024, so "2048" is returned. Under 512 MB maps to "512", and 512 to 1023 maps to
     * "1024".
     */
    private static String getMemorySize(Context context) {
        String mTotal = "unknow";
        int nMem = 512;

        RandomAccessFile memInfoFile = null;
        try {
            String str1 = "/proc/meminfo";
            String str2 = "";
            memInfoFile = new RandomAccessFile(str1, "r");
            str2 = memInfoFile.readLine();
            // Only the first line is read, and its second field is taken as kilobytes. A missing
            // or non-numeric field throws an unchecked exception that is not caught here, and that
            // exception ends the caller's first try block.
            String[] arrayOfString = str2.split("\\s+");
            int nKB = Integer.valueOf(arrayOfString[1]).intValue();
            nMem = nKB/1024;
            if (nMem < 512) {
                nMem = 512;
            } else if (nMem >= 512 && nMem < 1024) {
                nMem = 1024;
            } else {
                nMem = 2048;
            }
            mTotal = String.valueOf(nMem);
        } catch (IOException e) {
            YLog.e("ComplianceLabelFetcher", "read memory info error->" + e);
        } finally {
            // Closing in finally keeps the file from staying open after a failed parse, and a
            // failure to close is only logged.
            if (memInfoFile != null) {
                try {
                    memInfoFile.close();
                } catch (IOException e) {
                    YLog.e("ComplianceLabelFetcher", "close reader error->" + e);
                }

            }
        }
        return mTotal;
    }

    private static String getDeviceModel() {
        return getSystemProperty("ro.product.model");
    }

    private static String getFirmwareVersion() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            YLog.w("ComplianceLabelFetcher", "getFirmwareVersion: ", e);
        }
        return version;
    }

    /**
     * The interface name is chosen from the network type: 1 selects "wlan", while 9 and every
     * other value keep "eth0".
     */
    private static String getMacAddress(Context context) {
        int nettyType = NetworkManager.getNetworkType(OTTPlayer.getAppContext());
        String iface = "eth0"; // 默认为有线接口
        if (9 == nettyType) {
            iface = "eth0"; //有线
        } else if (1 == nettyType) {
            iface = "wlan"; //wifi
        } else {
            //keep default.
        }
        return Platform.getMacAddress(iface);
    }
    private static String getUuid(){
        return OttSystemConfig.getUUID();
    }
    /**
     * Third-party mode returns an empty string without any reflection. Otherwise it calls the
     * static getInfoCollectionUtils(Context) of SettingApiManager and then getVendorID on the
     * returned object. Only when that class is absent does it try
     * InfoCollectionUtils.getInstance(Context).getVendorID(). Any caught exception, or a null
     * vendor ID, leaves the result as the empty string.
     */
    private static String getVendorId(Context context) {
        String vendorId = "";
        if(OTTPlayer.isThirdParty){
            return vendorId;
        }
        try {
            Class<?> cls = Class.forName("com.yunos.settings.SettingApiManager");
            Method gettor = cls.getMethod("getInfoCollectionUtils", Context.class);
            Object ico = gettor.invoke(null, context);
            cls = ico.getClass();
            gettor = cls.getMethod("getVendorID");
            Object ret = gettor.invoke(ico);
            if (null != ret) {
                vendorId = formatVendorId(context, (Integer)ret);
            }
        } catch (ClassNotFoundException e) {
            YLog.e("ComplianceLabelFetcher", "not found the class of com.yunos.settings.SettingApiManager,then go to find another class com.yunos.settings.InfoCollectionUtils");
            try {
                Class<?> mClass = Class.forName("com.yunos.settings.InfoCollectionUtils");
                Method get = mClass.getMethod("getInstance", Context.class);
                Object iu = get.invoke(null, context);
                get = mClass.getMethod("getVendorID");
                Object getVendorID = get.invoke(iu);
                if (null != getVendorID) {
                	vendorId = formatVendorId(context,(Integer) getVendorID);
                }
            } catch (ClassNotFoundException e1) {
                YLog.e("ComplianceLabelFetcher", "ClassNotFoundException:" + e1);
            } catch (IllegalAccessException e1) {
                YLog.e("ComplianceLabelFetcher", "IllegalAccessException:" + e1);
            } catch (IllegalArgumentException e1) {
                YLog.e("ComplianceLabelFetcher", "IllegalArgumentException:" + e1);
            } catch (InvocationTargetException e1) {
                YLog.e("ComplianceLabelFetcher", "InvocationTargetException:" + e1);
            } catch (NoSuchMethodException e1) {
                YLog.e("ComplianceLabelFetcher", "NoSuchMethodException:" + e1);
            } catch (NullPointerException e1) {
                YLog.e("ComplianceLabelFetcher", "NullPointerException:" + e1);
            }

        } catch (IllegalAccessException e) {
            YLog.e("ComplianceLabelFetcher", "IllegalAccessException:" + e);
        } catch (IllegalArgumentException e) {
            YLog.e("ComplianceLabelFetcher", "IllegalArgumentException:" + e);
        } catch (InvocationTargetException e) {
            YLog.e("ComplianceLabelFetcher", "InvocationTargetException:" + e);
        } catch (NoSuchMethodException e) {
            YLog.e("ComplianceLabelFetcher", "NoSuchMethodException:" + e);
        } catch (NullPointerException e) {
            YLog.e("ComplianceLabelFetcher", "NullPointerException:" + e);
        }
        YLog.e("ComplianceLabelFetcher", "vendorid:" + vendorId);
        return vendorId;
    }

    /**
     * Zero is returned as "0". Any other value becomes upper-case hex, left-padded with zeros to
     * at least four digits: 255 gives "FF" and then "00FF", while 0x12345 stays "12345". A
     * negative value gives eight two's-complement digits, so -1 gives "FFFFFFFF".
     */
    private static String formatVendorId(Context ctx, int vendorId) {
        if (0 == vendorId) {
            return Integer.toString(vendorId);
        } else {
            String output = Integer.toHexString(vendorId).toUpperCase();
            YLog.d("ComplianceLabelFetcher", "length:" + output.length());
            while (output.length() < 4) {
                output = "0" + output;
            }
            YLog.d("ComplianceLabelFetcher", "output:" + output);
            return output;
        }
    }
    /**
     * Only the pixel height decides the label: a 1280x720 landscape screen gives sw720, and a
     * 1920x1080 screen gives sw1080.
     */
    private static String getSwLabel(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm.heightPixels <= 720) {
            return "sw720";
        } else {
            return "sw1080";
        }
    }
    
    private static String getMediaAbility() {
        return SystemProUtils.getSystemProperties("ro.media.ability");
    }

}
