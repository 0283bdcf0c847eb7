/*
 * Parses an ad response string into an AdItem whose resources are the image and video entries of
 * its edata array, kept in array order. Each entry gets a click action that pairs its clickUrl
 * with a report URL carrying a device query from buildDeviceQuery. Entries of other types, or that
 * are not objects, are skipped.
 */
package com.jalronor.android.ad;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdItem;
import com.belnovio.android.extend.ad.AdUrlAction;
import com.belnovio.android.extend.ad.AdVideoResource;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppSettings;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdItemParser {
    public static AdItem parseAdItem(String str) {
        JSONObject jsonObject = JsonUtil.getJsonObject(str);
        if (jsonObject == null) {
            return null;
        }

        JSONArray jsonArray = JsonUtil.getJsonArray(jsonObject, "edata");
        // A missing or empty edata array yields null rather than an empty AdItem.
        if (jsonArray == null || jsonArray.length() == 0) {
            return null;
        }

        AdItem adItem = new AdItem();
        int i = 0;
        while (i < jsonArray.length()) {
            JSONObject jsonObject2 = JsonUtil.getJsonObject(jsonArray, i);
            if (jsonObject2 != null) {
                String jsonString = JsonUtil.getJsonString(jsonObject2, "type");
                if ("image".equals(jsonString)) {
                    AdImageResource adImageResource = new AdImageResource();
                    adImageResource.id = JsonUtil.getJsonString(jsonObject2, "iid");
                    // time is read in seconds and stored in milliseconds; for example time 5 gives
                    // 5000, and a missing time gives 0.
                    adImageResource.duration = JsonUtil.getJsonInt(jsonObject2, "time", 0) * 1000;
                    adImageResource.imageUrl = JsonUtil.getJsonString(jsonObject2, "url");
                    // The report endpoint depends on the build type, with Official builds using
                    // one host and every other build type the test host; the device query is
                    // rebuilt for each entry.
                    adImageResource.clickAction = new AdUrlAction(JsonUtil.getJsonString(jsonObject2, "clickUrl"), (AppSettings.getBuildType() == BuildType.Official ? "http://adserver.example/clickpause.php" : "http://test.adserver.example/clickpause.php") + "?" + buildDeviceQuery());
                    adItem.resources.add(adImageResource);
                }
                else if ("video".equals(jsonString) || "mp4".equals(jsonString)) {
                    AdVideoResource adVideoResource = new AdVideoResource();
                    adVideoResource.id = JsonUtil.getJsonString(jsonObject2, "vid");
                    adVideoResource.duration = JsonUtil.getJsonInt(jsonObject2, "time", 0) * 1000;
                    adVideoResource.videoUrl = JsonUtil.getJsonString(jsonObject2, "url");
                    adVideoResource.clickAction = new AdUrlAction(JsonUtil.getJsonString(jsonObject2, "clickUrl"), (AppSettings.getBuildType() == BuildType.Official ? "http://adserver.example/clickprem.php" : "http://test.adserver.example/clickprem.php") + "?" + buildDeviceQuery());
                    adItem.resources.add(adVideoResource);
                }
            }
            i++;
        }
        // Returns null when no entry was an image or a video, so callers never receive an AdItem
        // without resources.
        return adItem.resources.size() > 0 ? adItem : null;
    }

    /**
     * The Android ID and IMEI pass through Utility.encode, while the IP is inserted as returned
     * and becomes an empty string when no current address is known.
     */
    private static String buildDeviceQuery() {
        InetAddress currentIp = Utility.getCurrentIp();
        return String.format("androidid=%s&ip=%s&placementid=%s&imei=%s", new Object[] {
            Utility.encode(Utility.getAndroidId()),
            currentIp == null ? "" : currentIp.getHostAddress(),
            "YOUR_PLACEMENT_ID",
            Utility.encode(Utility.getIMEI())
        });
    }
}
