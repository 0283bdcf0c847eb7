/*
 * Gathers device, firmware and player facts into one JSON object and returns it as a string.
 * getAbilityTagMap is the entry point: it calls the private helpers, each of which reads a system
 * property, /proc/meminfo, the display metrics, the network type or a settings service found by
 * reflection. The helpers read OTTPlayer's static state, such as the app context and external
 * mode, directly, so OTTPlayer must be set up before the map is built. Nothing is cached, so each
 * call reads every value afresh.
 */
package com.yunos.tv.player.config;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.yunos.advert.sdk.util.Platform;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.network.NetworkManager;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.tools.AppInfoHelper;
import com.yunos.tv.player.tools.SystemProUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class ComplianceLabelFetcher {


    public static String getSystemProperty(String key){
        return SystemProUtils.getSystemProperties(key);
    }

    /**
     * 获取 t 标定
     *
     * @return
     */
    public static String getAbilityTagMap() {
        // Fields are added in two separate try blocks. An exception in the first block drops the
        // fields after the failing one, but the second block still runs, so the extra fields are
        // still reported when a core field fails.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("com.yunos.tv.player", "" + AppInfoHelper.getVersionCode("1.0.1.77"));
            jsonObject.put("pid", OTTPlayer.getPid());
            jsonObject.put("isThirdParty", OTTPlayer.externalMode);

            jsonObject.put("device_model", getDeviceModel());
            jsonObject.put("device_memory", getTotalMemoryTag(OTTPlayer.getAppContext()));

            jsonObject.put("device_firmware_version", getFirmwareVersion());
            jsonObject.put("uuid", getUuid());
            jsonObject.put("device_media", getMediaAbility());

            // The key of this entry comes from the current app info, so its name depends on the
            // host app; JSONObject.put replaces any earlier value stored under the same key.
            jsonObject.put(OTTPlayer.getCurAppInfo().key, ""+OTTPlayer.getCurAppInfo().value);
        } catch (Exception e) {
            YLog.w("ComplianceLabelFetcher", "getAbilityTagMap: ",e);
        }

        // 上报额外的信息，不能出错
        try{
            jsonObject.put("device_vendorid", getVendorId(OTTPlayer.getAppContext()));
            jsonObject.put("sw", getScreenSwTag(OTTPlayer.getAppContext()));
            jsonObject.put("device_os", getDeviceOs());
            jsonObject.put("mac", getMacAddress(OTTPlayer.getAppContext()));
            // getMacAddress is called a second time just for this log, so the network type and MAC
            // are read twice.
            YLog.d("ComplianceLabelFetcher", "mac=" + getMacAddress(OTTPlayer.getAppContext()));
        }catch(Exception e){
            YLog.w("ComplianceLabelFetcher", "getAbilityTagMap: extra",e);
        }
        return jsonObject.toString();
    }

    public static String getDeviceOs() {
        // External mode always reports "android". Otherwise ro.cyclone.flag equal to "1" gives
        // "cyclone", and any other value, including null, gives "yunos".
        return OTTPlayer.externalMode ? "android" : "1".equals(getSystemProperty("ro.cyclone.flag")) ? "cyclone" : "yunos";
    }

    private static String getTotalMemoryTag(Context context) {
        RandomAccessFile reader = null;
        // Stays "unknow" only when reading /proc/meminfo throws an IOException before the bucket
        // is computed.
        String load = "unknow";
        int memory = 512;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();
            final String[] split = line.split("\\s+");

            // The first line of /proc/meminfo is MemTotal in kB, so split[1] is the kB count, and
            // dividing by 1024 gives MB. A null line or a non-numeric field throws outside the
            // IOException catch and reaches the caller's catch instead.
            memory = Integer.valueOf(split[1]) / 1024;
            // Buckets the MB value: 1024 MB or more reports 2048, 512 to 1023 MB reports 1024, and
            // below 512 MB reports 512. For example, 2048000 kB / 1024 = 2000 MB gives "2048", and
            // 786432 kB gives 768 MB and "1024".
            if (memory >= 512) {
                if (memory < 512 || memory >= 1024) {
                    memory = 2048;
                } else {
                    memory = 1024;
                }
            } else {
                memory = 512;
            }
            load = memory + "";
        } catch (IOException e) {
            YLog.e("ComplianceLabelFetcher", "read memory info error->" + e);
        } finally {
            // Closing in finally releases the file even when parsing throws.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                YLog.e("ComplianceLabelFetcher", "close reader error->" + e);
            }
        }
        return load;
    }

    private static String getDeviceModel() {
        return getSystemProperty("ro.product.model");
    }

    private static String getFirmwareVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            YLog.w("ComplianceLabelFetcher", "getFirmwareVersion: ", e);
        }
        return "";
    }

    private static String getMacAddress(Context context) {

        // Used for any network type other than the two checked below.
        String iface = "eth0";

        int networkType = NetworkManager.getNetworkType(OTTPlayer.getAppContext());

        // 9: ethernet, 1: wifi
        if(networkType == 9){
            iface = "eth0";
        }else if(networkType==1){
            iface = "wlan0";
        }

        return Platform.getMacAddress(iface);
    }

    private static String getUuid() {
        return OttSystemConfig.getUUID();
    }

    private static String getVendorId(Context context){
        // Stays empty in external mode and whenever every reflection path fails, so the caller
        // always gets a non-null string.
        String vendorId = "";
        try{
            if (!OTTPlayer.externalMode) {
                vendorId = "";
                // The first path gets the utils object from the static
                // SettingApiManager.getInfoCollectionUtils(Context), then looks up getVendorID on
                // that object's runtime class.
                Class<?> apiManagerClass = Class.forName("com.yunos.settings.SettingApiManager");
                Method getUtilsMethod = apiManagerClass.getMethod("getInfoCollectionUtils", new Class[] { Context.class });
                Object collectionUtils = getUtilsMethod.invoke(null, new Object[] { context });
                Method getVendorIdMethod = collectionUtils.getClass().getMethod("getVendorID", new Class[0]);
                Object vendorIdValue = getVendorIdMethod.invoke(collectionUtils, new Object[0]);
                vendorId = "";
                if (vendorIdValue !=null) {
                    vendorId = formatVendorId(context, ((Integer)vendorIdValue).intValue());
                }
            }
        }catch(ClassNotFoundException e){
            // Only a missing SettingApiManager class triggers this fallback. Any other reflection
            // failure on the first path is just logged and leaves the id empty.
            YLog.e("ComplianceLabelFetcher","not found the class of com.yunos.settings.SettingApiManager,then go to find another class com.yunos.settings.InfoCollectionUtils");
            try{
                // The fallback gets the object from InfoCollectionUtils.getInstance(Context) and
                // looks up getVendorID on that class itself.
                Class<?> utilsClass = Class.forName("com.yunos.settings.InfoCollectionUtils");
                Method getInstanceMethod = utilsClass.getMethod("getInstance",new Class[] {Context.class});
                Object collectionUtils = getInstanceMethod.invoke(null,new Object[] {context});
                Method getVendorIdMethod = utilsClass.getMethod("getVendorID",new Class[0]);
                Object vendorIdValue = getVendorIdMethod.invoke(collectionUtils,new Object[0]);
                if(vendorIdValue!=null){
                    vendorId = formatVendorId(context,((Integer)vendorIdValue).intValue());
                }
            }catch(ClassNotFoundException ee){
                YLog.e("ComplianceLabelFetcher","ClassNotFoundException:" +ee);
            }catch(IllegalAccessException ee){
                YLog.e("ComplianceLabelFetcher","IllegalAccessException:"+ee);
            }catch(IllegalArgumentException ee){
                YLog.e("ComplianceLabelFetcher","IllegalArgumentException:"+ ee);
            }catch(InvocationTargetException ee){
                YLog.e("ComplianceLabelFetcher","InvocationTargetException:"+ ee);
            }catch(NoSuchMethodException ee){
                YLog.e("ComplianceLabelFetcher","NoSuchMethodException:"+ ee);
            }catch(NullPointerException ee){
                YLog.e("ComplianceLabelFetcher","NullPointerException:"+ ee);
            }
        }catch(IllegalAccessException e){
            YLog.e("ComplianceLabelFetcher","IllegalAccessException:"+ e);
        }catch(IllegalArgumentException e){
            YLog.e("ComplianceLabelFetcher","IllegalArgumentException:"+ e);
        }catch(InvocationTargetException e){
            YLog.e("ComplianceLabelFetcher","InvocationTargetException:"+ e);
        }catch(NoSuchMethodException e){
            YLog.e("ComplianceLabelFetcher","NoSuchMethodException:"+ e);
        }catch(NullPointerException e){
            YLog.e("ComplianceLabelFetcher","NullPointerException:"+ e);
        }
        // The id is logged only in internal mode, since external mode never looks it up.
        if (!OTTPlayer.externalMode) {
            YLog.e("ComplianceLabelFetcher","vendorid:" + vendorId);
        }
        return vendorId ;
    }

    private static String formatVendorId(Context context, int vendorId) {
        String final_id = "";
        // Zero is returned as "0" without the four-digit padding that nonzero ids get.
        if (vendorId == 0){
            final_id = Integer.toString(vendorId);
            return final_id;
        }
        // Nonzero ids become uppercase hex, left-padded with zeros to at least four digits. For
        // example, 26 gives "1A" and then "001A", while 0x12345 stays "12345". A negative id gives
        // the eight-digit two's-complement form.
        final_id = Integer.toHexString(vendorId).toUpperCase();
        YLog.d("ComplianceLabelFetcher","length:" + final_id.length());
        while(final_id.length() < 4){
            final_id = "0"+final_id;
        }

        YLog.d("ComplianceLabelFetcher","output:" + final_id);

        return final_id;
    }

    private  static  String getScreenSwTag(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int value;
        // Only the pixel height decides the bucket: 720 or less reports "sw720" and anything
        // taller reports "sw1080". For example, 600 gives "sw720" and 1080 gives "sw1080".
        if (metrics.heightPixels <= 720) {
          value = 720;
        }else {
            value = 1080;
        }
        return "sw"+value;
    }

    private static String getMediaAbility(){
        return SystemProUtils.getSystemProperties("ro.media.ability");
    }

}
