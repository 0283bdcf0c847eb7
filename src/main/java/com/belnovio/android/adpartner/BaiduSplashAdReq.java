/*
 * Builds a JSON ad request that describes this device (MAC-derived ids, OS version, screen size,
 * IP), POSTs it asynchronously to baseUrl, and reduces the JSON reply to a smaller object. getAds
 * is the entry point: it calls makeRequestJSON, which assembles the body from the make helpers.
 * The HTTP callback then feeds the reply through parseResponse and parseAdObject, wraps the result
 * in BaiduSplashAdMaterial and hands it to the caller's BaiduSplashAdCB. The only shared state is
 * the four fields set in the constructor, which nothing changes afterwards.
 */
package com.belnovio.android.adpartner;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.belnovio.android.adpartner.utils.HttpRequest;
import com.belnovio.android.adpartner.utils.HttpRequestCallback;
import com.belnovio.android.adpartner.utils.HttpRequestParam;
import com.belnovio.android.util.Utility;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are written only in the constructor, so one instance can serve repeated getAds calls,
 * each building a fresh request from current device state.
 */
public class BaiduSplashAdReq {
    private String appId;
    private String cntName;
    private String slotId;
    private String baseUrl;

    /**
     * The appId and slotId arguments are stored as given; cntName and baseUrl get fixed values
     * whatever the arguments are.
     */
    public BaiduSplashAdReq(String appId, String cntName, String slotId)
    {
        Log.w("BaiduSplashAd", "BaiduSplashAdReq.getAds intance");
        this.appId = appId;
        this.cntName = "JalroNor";
        this.slotId = slotId;
        this.baseUrl = "http://ottapi-movie.baidu.com/ad/request";
    }

    /**
     * Copies a fixed set of keys from one ad entry into a new object. Each key has its own try
     * block, so a missing or wrongly typed field is dropped without stopping the others. Null
     * input gives an empty object, never null.
     */
    private JSONObject parseAdObject(JSONObject jsonObj) {
        JSONObject jsonAd = new JSONObject();
        if (jsonObj != null) {
            if (jsonObj.has("title")) {
                try {
                    jsonAd.put("title", jsonObj.getString("title"));
                } catch (Exception e) {
                }
            }
            if (jsonObj.has("brand_name")) {
                try {
                    jsonAd.put("brand_name", jsonObj.getString("brand_name"));
                } catch (Exception e) {
                }
            }
            if (jsonObj.has("icon_url")) {
                try {
                    jsonAd.put("icon_url", jsonObj.getString("icon_url"));
                } catch (Exception e) {
                }
            }
            // URL lists are copied as JSONArray; if the value is a plain string, getJSONArray
            // throws and the key is left out.
            if (jsonObj.has("win_notice_url")) {
                try {
                    jsonAd.put("win_notice_url", jsonObj.getJSONArray("win_notice_url"));
                } catch (Exception e) {
                }
            }
            if (jsonObj.has("third_monitor_url")) {
                try {
                    jsonAd.put("third_monitor_url", jsonObj.getJSONArray("third_monitor_url"));
                } catch (Exception e) {
                }
            }
            if (jsonObj.has("ad_key")) {
                try {
                    jsonAd.put("ad_key", jsonObj.getString("ad_key"));
                } catch (Exception e) {
                }
            }
            // The display duration is always 5, whatever the response contains.
            try {
                jsonAd.put("ad_show_duration", 5);
            } catch (Exception e) {
            }

            //----- material parse start ------
            if (jsonObj.has("material_metas")) {
                try {
                    JSONArray ja = jsonObj.getJSONArray("material_metas");
                    // Only the first material meta is read; an empty array leaves the ad with no
                    // material key.
                    if (ja.length() > 0) {
                        JSONObject firstElem = ja.getJSONObject(0);
                        if (firstElem != null) {
                            JSONObject material = new JSONObject();

                            if (firstElem.has("material_type")) {
                                try {
                                    int materialType = firstElem.getInt("material_type");
                                    // The material_type key is kept only when it equals 2; for any
                                    // other type it is omitted, but the other material fields are
                                    // still copied.
                                    if (materialType == 2) {
                                        material.put("material_type", materialType);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            if (firstElem.has("image_src")) {
                                try {
                                    JSONArray imgSrc = firstElem.getJSONArray("image_src");
                                    if (imgSrc != null) {
                                        if (imgSrc.length() > 0) {
                                            try {
                                                // Only the first image source becomes material_url.
                                                String materialUrl = imgSrc.getString(0);
                                                material.put("material_url", materialUrl);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                }
                                catch (Exception e){}

                            }
                            if (firstElem.has("material_height")) {
                                try {
                                    material.put("material_height", firstElem.getInt("material_height"));
                                } catch (Exception e) {
                                }
                            }
                            if (firstElem.has("material_width")) {
                                try {
                                    material.put("material_width", firstElem.getInt("material_width"));
                                } catch (Exception e) {
                                }
                            }
                            // jsonAd is never null here, so a material object is attached whenever
                            // the first element exists, even if every field was skipped and it is
                            // empty.
                            if(jsonAd != null){
                                try {
                                    jsonAd.put("material", material);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //----- material parse end ------
        }
        return jsonAd;
    }

    /**
     * Flattens the top-level reply: scalar fields are copied as raw values, and the ads array is
     * reduced to its first entry under the key ad. Null input gives an empty object.
     */
    private JSONObject parseResponse(JSONObject jsonObj) {
        JSONObject adObj = new JSONObject();
        if (jsonObj != null) {
            if(jsonObj.has("request_id")) {
                try {
                    adObj.put("request_id", jsonObj.get("request_id"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(jsonObj.has("error_code")){
                try {
                    adObj.put("error_code", jsonObj.get("error_code"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(jsonObj.has("adslot_id")){
                try {
                    adObj.put("adslot_id", jsonObj.get("adslot_id"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(jsonObj.has("ads")){
                try {
                    JSONArray adsArray = jsonObj.getJSONArray("ads");
                    // Only index 0 is parsed; an empty ads array throws here, the trace is printed
                    // and ad is left out. parseAdObject never returns null, so the check below
                    // always passes.
                    JSONObject obj = parseAdObject(adsArray.getJSONObject(0));
                    if(obj != null) {
                        adObj.put("ad", obj);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }            
            if(jsonObj.has("expiration_time")){
                try {
                    // If expiration_time is present but not a number, 86400*10 = 864000 is stored
                    // instead; if the key is absent, nothing is stored.
                    adObj.put("expiration_time", jsonObj.getLong("expiration_time"));
                }catch(JSONException e){
                    e.printStackTrace();
                    try {
                        adObj.put("expiration_time", 86400*10);
                    }catch(JSONException ee){
                        ee.printStackTrace();
                    }
                }
            }
            if(jsonObj.has("jp_adtext")){
                try {
                    adObj.put("jp_adtext", jsonObj.getString("jp_adtext"));
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
            if(jsonObj.has("jp_adlogo")){
                try {
                    adObj.put("jp_adlogo", jsonObj.getString("jp_adlogo"));
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }
        }

        return adObj;
    }

    /**
     * Returns true once the request has been handed to HttpRequest, not when it succeeds; the
     * outcome arrives later through callback, which may be null. If no body can be built (for
     * example no MAC address), onError runs at once on the calling thread and false is returned.
     */
    public boolean getAds(final BaiduSplashAdCB callback) {
        boolean result = false;
        JSONObject jobj = makeRequestJSON();
        if(jobj != null) {
            String jsonStr = jobj.toString();
            Log.w("BaiduSplashAd", "BaiduSplashAdReq.getAds :" + jsonStr);
            HttpRequestParam hp = new HttpRequestParam("POST", this.baseUrl);
            hp.setPostData(jsonStr);
            hp.addHttpHeader("Content-Type", "application/json");
            HttpRequest.asyncRequest(hp, new HttpRequestCallback() {

                @Override
                public void onRequestSuccess(int statusCode, Map<String, List<String>> headers, byte[] responseBody) {
                    String jsonStr = null;
                    try {
                        if (responseBody != null) {
                            if (responseBody.length > 0) {
                                // Bytes are decoded with the platform default charset.
                                jsonStr = new String(responseBody);
                            }
                        }
                    } catch (Exception e) {
                    }
                    Log.w("BaiduSplashAd", "BaiduSplashAdReq.onRequestSuccess call :" + jsonStr);
                    // A null or empty body is reported through onError even though the HTTP call
                    // itself succeeded.
                    if (Utility.stringIsEmpty(jsonStr)) {
                        if (callback != null) {
                            callback.onError("JSON String is Empty!");
                        }
                    } else {
                        try {
                            // If the body is not valid JSON, only the stack trace is printed, and
                            // the callback receives neither onSuccess nor onError.
                            JSONObject rootObj = new JSONObject(jsonStr);
                            JSONObject jobj = parseResponse(rootObj);
                            // Only the fields that parseResponse copied reach
                            // BaiduSplashAdMaterial.
                            BaiduSplashAdMaterial asam = new BaiduSplashAdMaterial(jobj);
                            if (callback != null) {
                                callback.onSuccess(asam);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRequestError(Exception exception, int statusCode) {
                    if (callback != null) {
                        callback.onError("Http Request Error!");
                    }
                }
            });
            result = true;
        } else {
            if (callback != null) {
                callback.onError("Http Request Error!");
            }
        }
        return result;
    }

    /**
     * A non-empty MAC address is required; without one the request is not built and null is
     * returned. Helpers that fail return null, and org.json's put with a null value removes the
     * key, so a failed part is simply absent from the body.
     */
    private JSONObject makeRequestJSON() {
        String mac = Utility.getLocalMacAddress();
        if (Utility.stringIsEmpty(mac)) {
            return null;
        }
        JSONObject jObj = new JSONObject();
        if (jObj != null) {
            try {
                jObj.put("request_id", this.makeReqId());
                // The API version is sent as 6.0.0.
                jObj.put("api_version", this.makeVersion(6, 0, 0));
                jObj.put("cntname", this.cntName);
                jObj.put("slot", this.makeSlot(this.slotId));
                jObj.put("device", this.makeDevice());
                jObj.put("wifi_ap", this.makeWifiAP());
                jObj.put("network", this.makeNetwork());
                jObj.put("app_id", this.appId);
            } catch (Exception e) {
                e.printStackTrace();
                jObj = null;
            }
        }
        return jObj;
    }

    /**
     * The id joins a prefix, the MAC with colons removed and the current time in milliseconds.
     * Twelve F characters take the MAC's place when it is empty.
     */
    private String makeReqId() {
        String id = "";
        String mac = Utility.getLocalMacAddress();
        if (Utility.stringIsEmpty(mac)) {
            mac = "FFFFFFFFFFFF";
        }
        if (mac.contains(":")) {
            mac = mac.replace(":", "");
        }
        id = "jalronor" + mac;
        String ts = Long.toString(System.currentTimeMillis());

        id = id + ts;
        // Pads the id to at least 32 characters with digits 0-8 (nextInt(9) never yields 9).
        // Example: "jalronor" (6) + 12 hex MAC chars + 13-digit millisecond timestamp = 31
        // characters, so one digit is appended. A longer id is never trimmed.
        while (id.length() < 32) {
            Random rand = new Random();
            int fillNum = rand.nextInt(9);
            id = id + Integer.toString(fillNum);
        }
        return id;
    }

    /**
     * An empty slot id returns null, which leaves slot out of the request body.
     */
    private JSONObject makeSlot(String id) {
        JSONObject jObj = null;
        if (Utility.stringIsEmpty(id)) {
            return jObj;
        }
        jObj = new JSONObject();
        try {
            jObj.put("adslot_id", id);
        } catch (Exception e) {
            e.printStackTrace();
            jObj = null;
        }
        return jObj;
    }

    /**
     * Packs three numbers as major, minor and micro; makeOSVersion reuses it.
     */
    private JSONObject makeVersion(int major, int minor, int micro) {
        JSONObject jObj = new JSONObject();
        if (jObj != null) {
            try {
                jObj.put("major", major);
                jObj.put("minor", minor);
                jObj.put("micro", micro);
            } catch (Exception e) {
                e.printStackTrace();
                jObj = null;
            }
        }
        return jObj;
    }

    /**
     * Normalises a MAC to colon-separated upper case. A value that already contains a colon is
     * kept as is. Otherwise it needs at least twelve characters: "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6". A shorter value makes substring throw, and the all-zero default is
     * returned.
     */
    private String makeMACString(String mac) {
        String m = "00:00:00:00:00:00";
        if (Utility.stringIsEmpty(mac)) {
            return m;
        }
        try {
            if (mac.contains(":")) {
                m = mac;
            } else {
                m = String.format("%s:%s:%s:%s:%s:%s", mac.substring(0, 2), mac.substring(2, 4),
                        mac.substring(4, 6), mac.substring(6, 8), mac.substring(8, 10), mac.substring(10, 12));
            }
        } catch (Exception e) {
        }
        return m.toUpperCase();
    }

    /**
     * An object is built only for id_type 1 or 2 with a non-empty id; otherwise null is returned
     * and udid is dropped from the device object. Both types format the id as a MAC string.
     */
    private JSONObject makeUdid(int id_type, String id) {

        JSONObject jObj = null;
        if (id_type > 0 && id_type <= 2 && !Utility.stringIsEmpty(id)) {
            jObj = new JSONObject();
            if (jObj != null) {
                try {
                    jObj.put("id_type", id_type);
                    jObj.put("id", makeMACString(id));
                } catch (Exception e) {
                    e.printStackTrace();
                    jObj = null;
                }
            }
        }
        return jObj;
    }

    /**
     * Reads the default display's pixel size through Utility's context. A width or height of zero
     * or less falls back to 1280x720, and any exception, such as a null context, gives null.
     */
    private JSONObject makeScreenSize() {
        JSONObject jObj = new JSONObject();
        if (jObj != null) {
            try {
                int width = 0;
                int height = 0;
                WindowManager windowManager = (WindowManager) Utility
                        .getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                width = dm.widthPixels;
                height = dm.heightPixels;
                if (width <= 0 || height <= 0) {
                    width = 1280;
                    height = 720;
                }
                jObj.put("width", width);
                jObj.put("height", height);
            } catch (Exception e) {
                e.printStackTrace();
                jObj = null;
            }
        }
        return jObj;
    }

    /**
     * Splits Build.VERSION.RELEASE on dots. With "4.4.2" all three parts are read; with a single
     * part like "9", minor and micro keep their defaults 1 and 0. The same defaults 4, 1 and 0 go
     * to Utility.parseInt as its second argument.
     */
    private JSONObject makeOSVersion() {
        int major = 4;
        int minor = 1;
        int micro = 0;

        JSONObject jObj = new JSONObject();
        if (jObj != null) {
            try {
                String osReg = Build.VERSION.RELEASE;
                String[] verStr = osReg.split("\\.");
                if (verStr != null) {
                    if (verStr.length > 0) {
                        major = Utility.parseInt(verStr[0], 4);
                        if (verStr.length > 1) {
                            minor = Utility.parseInt(verStr[1], 1);
                        }
                        if (verStr.length > 2) {
                            micro = Utility.parseInt(verStr[2], 0);
                        }
                        // The placeholder object is replaced by makeVersion's result; if split
                        // yields no elements, the empty placeholder is returned instead.
                        jObj = null;
                        jObj = makeVersion(major, minor, micro);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                jObj = null;
            }
        }
        return jObj;
    }

    private JSONObject makeDevice() {
        JSONObject jObj = new JSONObject();
        if (jObj != null) {
            try {
                // The udid uses id_type 1 with the local MAC, so a missing MAC drops the key.
                jObj.put("udid", makeUdid(1, Utility.getLocalMacAddress()));

                jObj.put("os_type", 1);
                jObj.put("os_version", makeOSVersion());

                // The vendor value comes from Build.BOARD and the model from Build.MODEL, each
                // passed through Utility.encode.
                jObj.put("vendor", Utility.encode(Build.BOARD));
                jObj.put("model", Utility.encode(Build.MODEL));
                jObj.put("screen_size", makeScreenSize());
            } catch (Exception e) {
                e.printStackTrace();
                jObj = null;
            }
        }
        return jObj;
    }

    /**
     * The device's own MAC is sent as the access point MAC, with rssi fixed at -2 and ap_name at
     * "wifi".
     */
    private JSONObject makeWifiAP() {
        JSONObject jObj = new JSONObject();
        if (jObj != null) {
            try {
                jObj.put("ap_mac", makeMACString(Utility.getLocalMacAddress()));
                jObj.put("rssi", -2);
                jObj.put("ap_name", "wifi");
            } catch (Exception e) {
                e.printStackTrace();
                jObj = null;
            }
        }
        return jObj;
    }

    private JSONObject makeNetwork() {
        JSONObject jObj = new JSONObject();
        try {
            if (jObj != null) {
                InetAddress ip = Utility.getCurrentIp();
                // Without a current IP, ipv4 is sent as an empty string rather than omitted;
                // connection_type 1 and operator_type 0 are fixed.
                if (ip == null) {
                    jObj.put("ipv4", "");
                } else {
                    jObj.put("ipv4", ip.getHostAddress());
                }
                jObj.put("connection_type", 1);
                jObj.put("operator_type", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            jObj = null;
        }
        return jObj;
    }
}
