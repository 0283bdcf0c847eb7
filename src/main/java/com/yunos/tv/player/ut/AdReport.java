/*
 * Holds the ad fields of one playback report. reset clears them to empty strings and zeros, and
 * fillParams loads the current ad's data for an ad site from the TopAdDataManager singleton before
 * copying the fields into a report map under fixed keys.
 */
package com.yunos.tv.player.ut;

import com.yunos.advert.sdk.core.AdSites;
import com.yunos.tv.player.data.TopAdDataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AdReport {
    /**
     * isAd and adCount are neither filled by fillAdInfo nor written by fillParams;
     * UtParams.fillParams reads them through UtTracker.
     */
    public boolean isAd;

    /**
     * 命中广告总数量
     */
    public int adCount;

    /**
     * 广告资源id
     */
    public String adSid;

    /**
     * 广告位id
     */
    public String adId;

    /**
     * 广告类型
     */
    public String adFrom;

    /**
     * 广告来源
     */
    public String adSource;

    /**
     * 广告时间
     */
    public String duration;

    /**
     * 广告类型：前贴为 1，其余为 3
     */
    public int adType;

    /**
     * 上报监测 PV 显示地址上报
     */
    public String adsSus;

    /**
     * 广告素材
     */
    public String adUrl;

    public String url;
    
    /**
     * 播放时长字段:单个广告播放时长,整个贴片播放时长
     */
    public String adsPlayTime;
    public String adsFullPlayTime;

    /**
     * 广告播放结束类型
     */
    public String endType;

    /**
     * 错误信息
     */
    public String error;

    /**
     * Fields that fillAdInfo does not refill, such as the play times and error, report "0" or an
     * empty string after reset rather than null.
     */
    public void reset() {
        isAd = false;
        adCount = 0;
        adSid = "";
        adId = "";
        adFrom = "";
        adSource = "";
        duration = "0";
        adType = 0;
        adsSus = "";
        adUrl = "";
        url = "";
        adsPlayTime = "0";
        adsFullPlayTime = "0";
        endType = "0"; 
        error = "";
    }

    /**
     * Every value is re-read from TopAdDataManager for the given site, overwriting earlier data.
     * adsSus keeps only the first impression URL, or empty if there is none.
     */
    private void fillAdInfo(AdSites adSites) {
        adSid = TopAdDataManager.getInstance().getAdResourceIds(adSites);
        adId = TopAdDataManager.getInstance().getSitePos(adSites);
        adFrom = TopAdDataManager.getInstance().getAdTypes(adSites);
        adSource = TopAdDataManager.getInstance().getAdFrom(adSites);
        duration = TopAdDataManager.getInstance().getAdDurations(adSites);
        // Only PROGRAM_PRE gives 1; every other site gives 3.
        adType = (adSites == AdSites.PROGRAM_PRE ? 1 : 3);
        ArrayList<String> arrayList = TopAdDataManager.getInstance().getImpressionUrls();
        if (arrayList != null && arrayList.size() > 0) {
            adsSus = arrayList.get(0);
        } else {
            adsSus = "";
        }
        adUrl = TopAdDataManager.getInstance().getResourceUrl();
        url = TopAdDataManager.getInstance().getImpressionUrlsJoined();
        endType = TopAdDataManager.getInstance().getAdPosition();
    }

    /**
     * fillAdInfo runs first so the map gets this site's current data; adsPlayTime, adsFullPlayTime
     * and error are sent as the caller last set them.
     */
    public void fillParams(AdSites adSites, HashMap<String, String> params) {
        fillAdInfo(adSites);
        params.put("ads_sid", adSid);
        params.put("aid", adId);
        params.put("ads_from", adFrom);
        params.put("ads_source", adSource);
        params.put("duration", duration);
        params.put("ad_type", String.valueOf(adType));
        params.put("ads_sus", adsSus);
        params.put("ad_url", adUrl);
        params.put("url", url);
        params.put("ads_playtime", String.valueOf(adsPlayTime));
        params.put("ads_full_palyTime", String.valueOf(adsFullPlayTime));
        params.put("end_type", String.valueOf(endType));
        params.put("error", error);
    }
}
