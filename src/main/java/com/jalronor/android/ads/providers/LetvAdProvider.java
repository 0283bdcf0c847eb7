/*
 * Builds ad request URLs and turns an ad reply's vast object into a compact resource list.
 * getPreRollUrl fills an AdRequest for a pre-roll slot and appends offline, vvid and t.
 * buildVideoAdUrl assembles its own query on AdRequest's baseUrl. parseVastAds walks
 * vast.Ad[].InLine.Creatives.Creative[0].Linear and keeps URLs with a fixed host prefix found in
 * AdParameters. pickRandomResources then cuts those down to at most two. The device id is read
 * lazily from BaseSetting and cached on the shared instance.
 */
package com.jalronor.android.ads.providers;

import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;
import com.belnovio.videoparser.RegexUtils;
import com.jalronor.android.ads.IAdProvider;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LetvAdProvider implements IAdProvider {

    /**
     * Filled on first use by getDeviceId; empty means not yet loaded.
     */
    private String deviceId = "";

    static LetvAdProvider instance;

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized LetvAdProvider getInstance() {
        if (instance == null) {
            instance = new LetvAdProvider();
        }
        return instance;
    }

    @Override
    public void init() {

    }

    //--------------------------------------
    // 贴片广告
    //--------------------------------------
	/**
	 * 获取贴片广告请求url
	 * @param vtid vtid
	 * @return 贴片广告请求url
	 */
    public final String getPreRollUrl(String vtid) {

        // Returns null for a null or empty vtid.
        if (TextUtils.isEmpty(vtid)) {
            return null;
        }

        // The string form of the filled AdRequest starts the URL, and the extra parameters are
        // appended after it.
        AdRequest letvAdRequest = new AdRequest();
        letvAdRequest.appCode = "379";
        letvAdRequest.context = Utility.getContext();
        letvAdRequest.deviceId = this.getDeviceId();
        letvAdRequest.adPosition = AdPosition.PreRoll;
        letvAdRequest.fillPolicy = FillPolicy.Need;
        letvAdRequest.responseFormat = ResponseFormat.JSON;
        letvAdRequest.videoId = vtid;
        letvAdRequest.channel = "android_baidu_5960";

        // One timestamp feeds both vvid and t so they agree; vvid is deviceId_time, e.g.
        // abc_12345.
        long time = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder(letvAdRequest.toString());
        sb.append("&offline=0");
        sb.append("&vvid=").append(getDeviceId()).append("_").append(time);
        sb.append("&t=").append(time);

        return sb.toString();
    }

	/**
	 * 从广告请求返回的数据中获取贴片广告（Letv）
	 * @param data 广告请求返回的数据
	 * @return 贴片广告
	 */
    @SneakyThrows
    public static String parseVastAds(JSONObject data) {
        // putOpt and getJSONObject declare JSONException, and @SneakyThrows lets such an exception
        // escape without a throws clause. A missing level on the path skips that ad, and only the
        // first Creative is read.
        String result = null;

        JSONObject vast = data.optJSONObject("vast");
        if (vast != null) {
            JSONArray adArray = vast.optJSONArray("Ad");
            if (adArray != null && adArray.length() != 0) {
                JSONArray returnJsonArray = new JSONArray();
                for (int i = 0; i < adArray.length(); i++) {
                    final JSONObject adObj = adArray.optJSONObject(i);
                    if (adObj == null) {
                        continue;
                    }

                    JSONObject inLine = adObj.optJSONObject("InLine");
                    if (inLine == null) {
                        continue;
                    }

                    JSONObject creatives = inLine.optJSONObject("Creatives");
                    if (creatives == null) {
                        continue;
                    }

                    JSONArray creative = creatives.optJSONArray("Creative");
                    if (creative == null || creative.length() == 0) {
                        continue;
                    }

                    JSONObject linear = creative.getJSONObject(0).optJSONObject("Linear");
                    if(linear == null) {
                        continue;
                    }

                    // optInt gives 0 for a missing or non-numeric Duration, and then no duration
                    // is written. Positive values are multiplied by 1000, so 15 becomes 15000.
                    int duration = linear.optInt("Duration");
                    String adParameters = linear.optString("AdParameters");
                    if(Utility.stringIsEmpty(adParameters)) {
                        continue;
                    }

                    String[] results = RegexUtils.matchGroups("(http://[^\"]+)", adParameters);
                    String url = results[1];
                    if (Utility.stringIsEmpty(url) || !url.startsWith("http://g3.letv.com/")) {
                        continue;
                    }

                    JSONObject opt = new JSONObject();
                    // resid is the index in the Ad array, so skipped ads leave gaps, e.g. resids 0
                    // and 2.
                    opt.putOpt("resid", i);
                    opt.putOpt("type", 1);
                    opt.putOpt("url", url);
                    if (duration > 0) {
                        opt.putOpt("duration", duration * 1000);
                    }

                    returnJsonArray.put(opt);
                }

                // When no resource survives, result stays null. Otherwise they are wrapped with
                // adid 0 and an empty log.
                returnJsonArray = pickRandomResources(returnJsonArray);
                if (returnJsonArray.length() > 0) {
                    JSONObject resultObj = new JSONObject();
                    resultObj.putOpt("adid", 0);
                    resultObj.putOpt("log", "");
                    resultObj.putOpt("resources", returnJsonArray);
                    result = resultObj.toString();
                }
            }
        }

        return result;
    }

    /**
     * 从JSONArray中随机选取2条数据
     * @param jsonArray JSONArray
     * @return 抽取2条数据后的新的JSONArray
     */
    private static JSONArray pickRandomResources(JSONArray jsonArray) {

        // Each element is copied as its JSON text so the list can be reparsed as an array later.
        ArrayList<String> tempArrayList = new ArrayList<String>();

        if(jsonArray.length()>0){
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    tempArrayList.add(jsonArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        int size = tempArrayList.size();

        // Removes random entries until two remain. With 5 entries, indexes are drawn from 0..4,
        // then 0..3, then 0..2, leaving 2 in their original order.
        if(size>2){
            Random random = new Random();
            /*
             * 随机删除，只剩下2个
             */
            for(int i=size;i>2;i--){
                int randomNumber=random.nextInt(i);
                tempArrayList.remove(randomNumber);
            }
        }

        // ArrayList.toString joins the texts as [a, b], which parses as a JSON array; an empty
        // list gives []. A parse failure returns an empty array.
        String tempString = tempArrayList.toString();

        JSONArray result = new JSONArray();
        try {
            result = new JSONArray(tempString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

	/**
	 * 构造请求广告的url
	 * @param tvid tvid
	 * @return 构造请求广告的url
	 */
	public static String buildVideoAdUrl(String tvid) {
		// Null or empty tvid returns null, so the vid parameter below is always appended.
		if(TextUtils.isEmpty(tvid)){
			return null;
		}

		// Only baseUrl is read from this AdRequest; none of its fields are set.
		AdRequest request = new AdRequest();

		StringBuilder sb = new StringBuilder();

		sb.append("ark=21");
		sb.append("&ct=1,2,3");
		sb.append("&freqids=&n=1&res=json");
		if(!Utility.stringIsEmpty(tvid))
			sb.append("&vid=" + tvid);
		// vvid is a random UUID with dashes removed and upper-cased, 32 hex characters.
		sb.append("&vvid=" + UUID.randomUUID().toString().replace("-", "").toUpperCase());
		sb.append("&ry=0");
		sb.append("&t=" + System.currentTimeMillis());

		String url = request.baseUrl + sb.toString();

		return url;
	}

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public final String getDeviceId() {
        // Reloads from BaseSetting on every call while the cached value is still empty.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = BaseSetting.getDeviceID();
        }
        return deviceId;
    }
}
