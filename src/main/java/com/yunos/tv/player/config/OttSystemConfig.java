/*
 * Holds process-wide static settings and device facts, and builds the JSON device description.
 * setApplication must run before any method that reads the stored context, such as the package,
 * resource and screen lookups. getSystemInfoObject caches the UUID and serial on first use. It
 * fills the object with device, firmware, screen, media ability, MAC and license fields. A second
 * group of methods reads installed package versions and a model list from resources to decide
 * whether pre-roll ads are limited.
 */
package com.yunos.tv.player.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.utils.StringUtils;
import com.yunos.tv.common.utils.SystemUtil;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.R;
import com.yunos.tv.player.ability.MediaAbilityStore;
import com.yunos.tv.player.tools.SystemProUtils;
import com.yunos.tvtaobao.uuid.CloudUUID;

import java.net.NetworkInterface;

import org.json.JSONObject;

public class OttSystemConfig {
    private static final String TAG = OttSystemConfig.class.getSimpleName();

    public final static String ADO_PACKAGE_NAME = "com.yunos.adoplayer.service";

    public static int player_type = 0;
    public static Context stApplicationContext;
    public static boolean DEBUG = false;
    public static boolean isPreLoadVideoConfig = true;
    public static boolean isSupportGoLive = false;
    public static boolean isSupportMango = false;
    /**
     * Interface names passed to getMacAddress for the "mac" and "ethmac" fields.
     */
    public static String walnmac = "wlan0";
    public static String ethmac = "eth0";
    public static final int GLOBAL_HULK_MAKE_URL_TIME_OUT = 10;
    /**
     * Single-entry cache holding only the last interface read successfully. Alternating between
     * wlan0 and eth0 therefore queries the interface on each call.
     */
    private static String macCache = "";
    private static String macCacheNic = "";
    /**
     * ado for restrict pre ads build version code.
     */
    private static final int RESTRICT_PRE_ADS_COUNT_ADO_VERSION_CODE = 2100208000;

    public static void setApplication(Context context){
        stApplicationContext = context;
    }

    public static Context getApplication(){
        return stApplicationContext;
    }

    public static Context getApplicationContext(){
        return stApplicationContext;
    }

    /**
     * True only when the flag is on and the package checked by hasAdoCache is installed.
     */
    public static boolean isPreLoadVideo(){
        return isPreLoadVideoConfig && hasAdoCache();
    }

    /**
     * Filled together by the first getSystemInfoObject call, so a set cachedSN means cachedUUID is
     * set too.
     */
    static String cachedUUID;
    static String cachedSN;

    /**
     * Any lookup failure yields false, including a missing package or a null context.
     */
    private static boolean hasAdoCache(){
        boolean ret = false;
        try {
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo("com.yunos.tv.adocache",0);
            if(info!=null){
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * In debug builds a non-empty system property overrides the value. Otherwise the value comes
     * from the compliance callback, and null is returned when no callback is registered.
     */
    public static String getDeviceSystemMediaAbility(){
        String ability = null;
        if(OTTPlayer.isDebug()){
            ability = SystemUtil.get("debug.yingshi.ability");
            if(!TextUtils.isEmpty(ability)){
                return ability;
            }
        }
        if(OTTPlayer.getTVComplianceCallback()!=null){
            ability = OTTPlayer.getTVComplianceCallback().getDeviceMedia();
        }
        return ability;
    }

    public static JSONObject getSystemInfoObject() {
        JSONObject jsonObject = new JSONObject();
        getSystemInfoObject(jsonObject, null, null);
        return jsonObject;
    }

    public static JSONObject getSystemInfoObject(String token){
        JSONObject jsonObject = new JSONObject();
        getSystemInfoObject(jsonObject, token, null);
        return jsonObject;
    }

    public static JSONObject getSystemInfoObject(String token, String markbrand){
        JSONObject jsonObject = new JSONObject();
        getSystemInfoObject(jsonObject, token, markbrand);
        return jsonObject;
    }

    /**
     * The fallback keeps the id non-empty and is cached like a real one; e.g. a blank cloud id on
     * model "X" gives "Unkown_uuid_X".
     */
    public static String getUUID(){
        if(cachedUUID == null){
            cachedUUID = CloudUUID.getCloudUUID();
            if (TextUtils.isEmpty(cachedUUID)) {
                cachedUUID = "Unkown_uuid_" + Build.MODEL;
            }
        }
        return cachedUUID;
    }

    public static JSONObject getSystemInfoObject(JSONObject jsonObject) {
        return getSystemInfoObject(jsonObject, null, null);
    }

    /**
     * Passes "" as markbrand, which is treated like null, so device_model falls back to
     * Build.MODEL.
     */
    public static JSONObject getSystemInfoObject(JSONObject jsonObject, String token){
        return getSystemInfoObject(jsonObject, token, "");
    }

    public static JSONObject getSystemInfoObject(JSONObject jsonObject, String token, String markbrand) {
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        // Any exception stops the filling; the fields added so far are kept and the partial object
        // is returned.
        try {
            String uuid;
            String sn;
            if(cachedSN!=null){
                uuid = cachedUUID;
                sn = cachedSN;
            }else{
                uuid = getUUID();
                cachedUUID = uuid;
                sn = StringUtils.getSubStr(uuid, 32, false);
                cachedSN = sn;
            }
            jsonObject.put("uuid", uuid);
            if (!TextUtils.isEmpty(markbrand)) {
                jsonObject.put("device_model", markbrand);
            } else {
                jsonObject.put("device_model", Build.MODEL);
            }
            if(!TextUtils.isEmpty(token)){
                jsonObject.put("token", token);
            }
            jsonObject.put("device_system_version", SystemProUtils.getSystemVersion());
            jsonObject.put("device_sn", sn);
            jsonObject.put("device_firmware_version", Build.VERSION.RELEASE);
            jsonObject.put("firmware", Build.VERSION.RELEASE);
            jsonObject.put("charge_type", "2,3,5");
            jsonObject.put("sw", getSWValue());
            jsonObject.put("device_media", MediaAbilityStore.getInstance().getDeviceMedia());
            jsonObject.put("mac", getMacAddress(walnmac));
            jsonObject.put("ethmac", getMacAddress(ethmac));
            jsonObject.put("from", "0,7,9");
            jsonObject.put("license", OTTPlayer.getLicense());
            jsonObject.put("bcp", OTTPlayer.getLicense());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Heights of 720 pixels or less give "sw720"; a 1080-pixel-high screen gives "sw1080".
     */
    public static String getSWValue(){
        String swValue = "sw1080";
        Resources resources = getApplicationContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if(dm.heightPixels <= 720) {
            swValue = "sw720";
        }
        return swValue;
    }

    /**
     * Returns the literal string "null" when the interface or its address is missing or an error
     * occurs, and such results are not cached.
     */
    public static String getMacAddress(String nicName) {
        String mac = "null";
        if (macCache != null && !TextUtils.isEmpty(macCache) && TextUtils.equals(nicName, macCacheNic)) {
            mac = macCache;
        } else {
            try {
                NetworkInterface NIC = NetworkInterface.getByName(nicName);
                if (NIC == null) {
                    YLog.e(TAG, "getMacAddress: NIC == null");
                    return mac;
                }
                byte[] b = NIC.getHardwareAddress();
                if (b == null) {
                    YLog.e(TAG, "getMacAddress: b == null");
                    return mac;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < b.length; i++) {
                    // Masking turns a signed byte into 0..255, and single digits are padded, so
                    // each byte yields two characters; e.g. 0x0A becomes "0a", later "0A".
                    int value = b[i] & 0xFF;
                    String hex = Integer.toHexString(value);
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }
                    sb.append(hex);
                }
                mac = sb.toString().toUpperCase();
                macCache = mac;
                macCacheNic = nicName;
            } catch (Exception ex) {
                YLog.e(TAG, "getMacAddress: error:" + ex.toString());
            }
            YLog.d(TAG, "getMacAddress Mac Address : " + mac);
        }
        return mac;
    }

    /**
     * get app versionCode
     */
    public static int getAppVersionCode(String pkgName) {
        // Stays 0 for an empty name or when the package is not installed.
        int versionCode = 0; // default version code
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return versionCode;
            }

            versionCode = getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0).versionCode;
        } catch (Exception e) {
            YLog.e(TAG, pkgName + " versionCode error.");
        }

        YLog.d(TAG, pkgName + " versionCode=" + versionCode + ", restrictAdoVersionCode="
                + RESTRICT_PRE_ADS_COUNT_ADO_VERSION_CODE);
        return versionCode;
    }

    /**
     * get app versionName
     */
    public static String getAppVersionName(String pkgName) {
        // Returns "" for an empty name or a missing package.
        String versionName = ""; // default version name
        try {
            if (TextUtils.isEmpty(pkgName)) {
                return versionName;
            }

            versionName = getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0).versionName;
        } catch (Exception e) {
            YLog.e(TAG, pkgName + " versionName error.");
            versionName = "";
        }

        YLog.d(TAG, pkgName + " versionName=" + versionName);
        return versionName;
    }

    /**
     * ado 版本低于限制版本号，且机型在 restrict_pre_ads_box_model 配置列表中时，需要限制前贴片广告数。
     **/
    public static boolean shouldRestrictPreAdsLessThan3() {
        int versioCode = getAppVersionCode(ADO_PACKAGE_NAME);
        boolean shouldRestrictAds = isBoxBuildModelInRestrictPreAdsBoxList();
        YLog.d(TAG, "versioCode=" + versioCode + ", shouldRestrictAds=" + shouldRestrictAds);
        // An uninstalled package reports version 0, which is below the threshold, so the result
        // then depends only on the model list.
        return (versioCode < RESTRICT_PRE_ADS_COUNT_ADO_VERSION_CODE) && shouldRestrictAds;
    }

    /**
     * Matches Build.MODEL, ignoring case, against each trimmed non-empty entry. An empty list, an
     * empty model or a resource error gives false.
     */
    private static boolean isBoxBuildModelInRestrictPreAdsBoxList() {
        try {
            String[] strings = getApplicationContext().getResources()
                    .getStringArray(R.array.restrict_pre_ads_box_model);
            String modelValue = getBoxBuildModel();

            if (strings == null || strings.length <= 0 || TextUtils.isEmpty(modelValue)) {
                return false;
            } else {
                for (String modelName : strings) {
                    if (!TextUtils.isEmpty(modelName) && modelValue.equalsIgnoreCase(modelName.trim())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            YLog.w(TAG, "isBoxBuildModelInRestrictPreAdsBoxList() exception="
                    + (e == null ? "" : e.toString()));
        }
        return false;
    }

    private static String getBoxBuildModel() {
        String model = "";
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            YLog.w(TAG, "getBoxBuildModel exception=" + (e == null ? "" : e.toString()));
        }
        return model;
    }
}
