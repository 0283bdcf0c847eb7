/*
 * Loads preroll ads for the player from an ad server, either as VAST responses or as a JSON cache
 * feed. requestAds builds a query URL from device, location and AdParam values, fetches it through
 * fetchModel and requestUrl, and parses it with VastParser. For each ad it then calls
 * resolveWrapper, which fetches the third-party VAST behind a wrapper and fires notice URLs, and
 * after that fillAdInfo, which flattens impressions, tracking, media and a backup ad into the
 * VastAdInfo's public fields. fetchCachedAds and getCachedAds share the "pref_openad_cache"
 * preference entry: the first stores raw JSON after a successful parse, the second re-parses it
 * offline. Failed requests are reported by cloning the injected BaseBipLog.
 */
package com.ixraren.ottplayer.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.ixraren.ottplayer.ad.bip.AdErrorLog;
import com.ixraren.ottplayer.ad.bip.AdPlayLog;
import com.ixraren.ottplayer.ad.bip.BaseBipLog;
import com.ixraren.ottplayer.ad.bip.BipHelper;
import com.ixraren.ottplayer.ad.entity.AdLocation;
import com.ixraren.ottplayer.ad.entity.AdParam;
import com.ixraren.ottplayer.ad.entity.BaseLocalModel;
import com.ixraren.ottplayer.ad.entity.VastAdInfo;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.ClickTracking;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.CreativeExtension;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.CreativeExtension.Macro;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.MediaFile;
import com.ixraren.ottplayer.ad.entity.VastAdInfo.InLine.Creative.Linear.TrackingEvent;
import com.ixraren.ottplayer.ad.utils.AdUtils;
import com.ixraren.ottplayer.ad.utils.CookieUtils;
import com.ixraren.ottplayer.ad.utils.DeviceInfo;
import com.ixraren.ottplayer.ad.utils.HttpUtils;
import com.ixraren.ottplayer.ad.utils.LogUtils;
import com.ixraren.ottplayer.ad.utils.NetworkUtils;
import com.ixraren.ottplayer.ad.utils.PreferencesUtils;
import com.ixraren.ottplayer.ad.utils.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are created only through newInstance. Each one keeps the Context used for preferences,
 * cookies and device queries, and the log template used for failure reports.
 */
public class VastAdLoader {
    private static final String TAG = VastAdLoader.class.getSimpleName();
    private Context context;
    /**
     * This template is cloned and the clone is cast to AdErrorLog whenever an HTTP status falls
     * outside 2xx, so a non-null value is expected to be an AdErrorLog. When it is null, failure
     * reports are skipped.
     */
    private BaseBipLog bipLog;

    private VastAdLoader(Context context, BaseBipLog bipLog) {
        this.context = context;
        this.bipLog = bipLog;
    }

    public static VastAdLoader newInstance(Context context, BaseBipLog bipLog) {
        return new VastAdLoader(context, bipLog);
    }

    /**
     * Builds a fresh log of the error or play subtype and fills it with the aduid cookie, the
     * device, app version and city code, and the vvid when parameters are given. Its only caller
     * is sendNoAdNotice, which always asks for the error subtype.
     */
    private BaseBipLog createBipLog(AdParam videoParameters, boolean isError) {
		BaseBipLog bipLog;
		if (isError) {
			bipLog = new AdErrorLog();
		} else {
			bipLog = new AdPlayLog();
		}
		bipLog.setAdUid(CookieUtils.getCookieByKey(context, "http://ad-server.example/delivery/vast/3.0draft/", "aduid"));
		if (videoParameters != null) {
			bipLog.setVvid(videoParameters.getVvid());
		}
		
		bipLog.setPlatform("aph");
		bipLog.setPositionId(AdPosition.VAST_PREROLL_AD);
		bipLog.setOsv(android.os.Build.VERSION.RELEASE);
		bipLog.setVer(DeviceInfo.getAppVersionName(context));
		bipLog.setMake(android.os.Build.MANUFACTURER);
		bipLog.setAreaCode(AdLocation.getinstance().getCityCode());
		
		return bipLog;
	}

    /**
     * Performs a GET with the shared user agent header and a 5 * 1000 timeout argument. The result
     * is cast to BaseLocalModel and may be null, and every caller checks for that before reading
     * the data or the status.
     */
    public static BaseLocalModel requestUrl(Context context, String url) {
        Map<String, String> header = new HashMap<String, String>();
        header.put("user-agent", NetworkUtils.USER_AGENT);
        BaseLocalModel vastModel = (BaseLocalModel) HttpUtils.httpGet(
        		context,
                url, null,
                5 * 1000, true,
                header, 
                false, null, null, 0, false);
        return vastModel;
    }

    /**
     * Parses the JSON cache format, not VAST XML. The top-level object maps positionId to an array
     * of ad objects, and it also holds "storage" and "interval", which are copied into every ad. A
     * text that is not valid JSON throws JSONException to the caller. A missing key or an empty
     * array yields an empty list.
     */
    private ArrayList<VastAdInfo> parseVastAds(String data, String positionId) throws JSONException {
        ArrayList<VastAdInfo> ads = new ArrayList<>();

        JSONObject json = new JSONObject(data);
        JSONArray array = json.optJSONArray(positionId);
        int storage = json.optInt("storage");
        int interval = json.optInt("interval");

        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    VastAdInfo.Builder vastAdInfoBuilder = new VastAdInfo.Builder();
                    // The ad is taken from the builder before its fields are set and is added at
                    // the end even if the try block fails midway. As a result, one bad entry still
                    // contributes a partly filled ad instead of aborting the whole list.
                    VastAdInfo vastAd = vastAdInfoBuilder.getAd();
                    try {
                        vastAdInfoBuilder.setId(jsonObject.optString("adid"));
                        vastAd.duration = jsonObject.optInt("duration");
                        MediaFile.Builder builder3 = new MediaFile.Builder();
                        MediaFile currentMediaFile = builder3.getMediaFile();
                        currentMediaFile.url = jsonObject.optString("materialUrl");
                        vastAd.currentMediaFile = currentMediaFile;
                        // Only a ".mp4" or ".MP4" suffix counts as video. Any other value becomes
                        // IMAGE, including the empty string that optString returns when
                        // "materialUrl" is absent. For example, "a/b.mp4" gives VIDEO and
                        // "a/b.jpg" gives IMAGE.
                        if (currentMediaFile.url != null && (currentMediaFile.url.endsWith(".mp4") || currentMediaFile.url.endsWith(".MP4"))) {
                            vastAd.playMode = VastAdInfo.PlayMode.VIDEO;
                        } else {
                            vastAd.playMode = VastAdInfo.PlayMode.IMAGE;
                        }
                        ArrayList<TrackingEvent> trackingEvents = new ArrayList<>();

                        // Each URL in "start" and then in "complete" becomes a tracking event
                        // tagged with that name, keeping their order. When a key is absent,
                        // optJSONArray returns null, the length call throws and the catch logs it.
                        // The ad is then added without tracking events, storage or interval.
                        JSONArray arrayStart = jsonObject.optJSONArray("start");
                        for (int j = 0; j < arrayStart.length(); j++) {
                            String url = arrayStart.optString(j);
                            TrackingEvent.Builder trackingBuilder = new TrackingEvent.Builder();
                            TrackingEvent trackingEvent = trackingBuilder.getTrackingEvent();
                            trackingBuilder.setEvent("start");
                            trackingBuilder.setTracking(url);
                            trackingEvents.add(trackingEvent);
                        }

                        JSONArray arrayComp = jsonObject.optJSONArray("complete");
                        for (int j = 0; j < arrayComp.length(); j++) {
                            String url = arrayComp.optString(j);
                            TrackingEvent.Builder trackingBuilder = new TrackingEvent.Builder();
                            TrackingEvent trackingEvent = trackingBuilder.getTrackingEvent();
                            trackingBuilder.setEvent("complete");
                            trackingBuilder.setTracking(url);
                            trackingEvents.add(trackingEvent);
                        }

                        vastAd.trackingEvents = trackingEvents;
                        vastAd.storage = storage;
                        vastAd.interval = interval;
                    } catch (Exception e) {
                        LogUtils.e(TAG, e.toString());
                    }
                    ads.add(vastAd);
                }
            }
        }
        return ads;
    }

    /**
     * Backups come only from the first ad, read from its first inline or wrapper extension
     * depending on its order. Entry i of the returned list is later paired with ad i in
     * fillAdInfo. When no backups are found, the result is an empty list.
     */
    private List<VastAdInfo> getBackupAds(ArrayList<VastAdInfo> vastAds) {
        List<VastAdInfo> backupAdList = new ArrayList<>();
        if (vastAds != null && !vastAds.isEmpty()) {
            VastAdInfo vastAdInfo = vastAds.get(0);
            if (vastAdInfo.getOrder() == VastAdInfo.AdOrder.INLINE_FIRST){
                if (vastAdInfo.getInLine() != null && vastAdInfo.getInLine().getExtensions() != null && !vastAdInfo.getInLine().getExtensions().isEmpty()) {
                    backupAdList = vastAdInfo.getInLine().getExtensions().get(0).getBackupAdList();
                }
            } else if (vastAdInfo.getOrder() == VastAdInfo.AdOrder.WRAPPER_FIRST){
                if (vastAdInfo.getWrapper() != null && vastAdInfo.getWrapper().getExtensions()!= null && !vastAdInfo.getWrapper().getExtensions().isEmpty()) {
                    backupAdList = vastAdInfo.getWrapper().getExtensions().get(0).getBackupAdList();
                }
            }
        }
        return backupAdList;
    }

    /**
     * Copies the parsed VAST tree into flat fields, always appending to the ad's lists with
     * addAll. Calling it twice on one ad would therefore duplicate its impressions and tracking
     * URLs. For wrapper-first ads it expects resolveWrapper to have already set the third-party
     * ad. Any exception is logged, and whatever fields are already set remain.
     */
    private void fillAdInfo(VastAdInfo vastAdInfo, List<VastAdInfo> backupAdList, int playIndex, boolean isBackupAd) {
        MediaFile mediaFile = null;
        VastAdInfo backupAdInfo = null;
        int duration = 0;
        vastAdInfo.playIndex = playIndex;
        vastAdInfo.isbackup = isBackupAd;
        try {
            // Inline ads supply everything themselves: impressions, the first media file and the
            // duration of the first creative's linear part, plus its tracking, click and extension
            // settings.
            if (vastAdInfo.getOrder() == VastAdInfo.AdOrder.INLINE_FIRST && vastAdInfo.getInLine() != null) {
                List<String> impressionsList = vastAdInfo.getInLine().getImpressions();
                if (impressionsList != null && !impressionsList.isEmpty()) {
                    vastAdInfo.impressions.addAll(impressionsList);
                }
                List<InLine.Creative> creatives = vastAdInfo.getInLine().getCreatives();
                if (creatives != null && !creatives.isEmpty()) {
                    InLine.Creative.Linear linear = creatives.get(0).getLinear();
                    if (linear != null && linear.getMediaFiles() != null && !linear.getMediaFiles().isEmpty()) {
                        mediaFile = linear.getMediaFiles().get(0);
                        // The duration text is converted by TimeUtil.getSeconds. A missing
                        // duration leaves 0, which the backup step below turns into 15.
                        duration = linear.getDuration() != null ? TimeUtil.getSeconds(linear.getDuration()) : 0;
                        if (linear.getTrackingEvents() != null) {
                            vastAdInfo.trackingEvents.addAll(linear.getTrackingEvents());
                        }
                        if (linear.getClickTrackings() != null) {
                            vastAdInfo.clickTrackings.addAll(linear.getClickTrackings());
                        }
                        if (linear.getVideoClicks() != null) {
                            vastAdInfo.videoClicks.addAll(linear.getVideoClicks());
                        }
                        // Only the first creative extension is read. isOral must be set here
                        // before the backup choice below, because oral ads never get a backup.
                        if (linear.getCreativeExtensions() != null && !linear.getCreativeExtensions().isEmpty()) {
                            CreativeExtension creativeExtension = linear.getCreativeExtensions().get(0);

                            vastAdInfo.sdkMonitor = creativeExtension.getSdkMonitor();

                            // from  creativeExtension
                            vastAdInfo.mute = creativeExtension.getMute();
                            vastAdInfo.owner = creativeExtension.getOwner();

                            // 非0时该广告被过滤，不展示
                            vastAdInfo.ignoreAdvert = creativeExtension.getIgnoreAdvert();
                            vastAdInfo.isOral = creativeExtension.isOraAd();
                            vastAdInfo.adUi = creativeExtension.getUi();

                            vastAdInfo.noAdReturnNoticeUrl = creativeExtension.getNoAdReturnNoticeUrl();

                            vastAdInfo.macros = creativeExtension.getMacros();
                        }
                    }
                }
                // The backup is chosen by position: the ad at index 2 gets backupAdList.get(2).
                // Ads that are themselves backups never pick one, which keeps the recursion below
                // one level deep.
                if (backupAdList != null && playIndex < backupAdList.size()) {
                    if (!isBackupAd && !vastAdInfo.isOral) {
                        backupAdInfo = backupAdList.get(playIndex);
                    }
                }
            } else if (vastAdInfo.getOrder() == VastAdInfo.AdOrder.WRAPPER_FIRST && vastAdInfo.getWrapper() != null) {
                List<String> impressionsList = vastAdInfo.getWrapper().getImpressions();
                if (impressionsList != null && !impressionsList.isEmpty()) {
                    vastAdInfo.impressions.addAll(impressionsList);
                }
                // The wrapper's own creative supplies tracking, clicks and extension settings, but
                // no media file. The media file and duration come from the third-party ad below.
                List<InLine.Creative> creatives = vastAdInfo.getWrapper().getCreatives();
                if (creatives != null && !creatives.isEmpty()) {
                    InLine.Creative.Linear linear = creatives.get(0).getLinear();
                    if (linear != null) {
                        vastAdInfo.trackingEvents.addAll(linear.getTrackingEvents());
                        vastAdInfo.clickTrackings.addAll(linear.getClickTrackings());
                        vastAdInfo.videoClicks.addAll(linear.getVideoClicks());
                        if (linear.getCreativeExtensions() != null && !linear.getCreativeExtensions().isEmpty()) {
                            CreativeExtension creativeExtension = linear.getCreativeExtensions().get(0);

                            vastAdInfo.sdkMonitor = creativeExtension.getSdkMonitor();

                            // from  creativeExtension
                            vastAdInfo.mute = creativeExtension.getMute();
                            vastAdInfo.owner = creativeExtension.getOwner();

                            // 非0时该广告被过滤，不展示
                            vastAdInfo.ignoreAdvert = creativeExtension.getIgnoreAdvert();
                            vastAdInfo.isOral = creativeExtension.isOraAd();
                            vastAdInfo.adUi = creativeExtension.getUi();

                            vastAdInfo.noAdReturnNoticeUrl = creativeExtension.getNoAdReturnNoticeUrl();

                            vastAdInfo.macros = creativeExtension.getMacros();
                        }
                    }
                }
                // The third-party ad is the first ad parsed from the wrapper's tag URI in
                // resolveWrapper. Its impression and tracking URLs are rewritten in place with the
                // wrapper's macros, which were read above, before being appended. Wrapper URLs
                // therefore come first in each list, followed by the third-party URLs.
                VastAdInfo thirdAdInfo = vastAdInfo.getThirdAdInfo();
                if (thirdAdInfo != null) {
                    List<String> impressions = thirdAdInfo.getInLine().getImpressions();
                    if (impressions != null && !impressions.isEmpty()) {
                        replaceMacros(vastAdInfo.macros, impressions);
                        vastAdInfo.impressions.addAll(impressions);
                    }

                    List<InLine.Creative> res_creative = thirdAdInfo.getInLine().getCreatives();
                    if (res_creative != null && !res_creative.isEmpty()) {
                        InLine.Creative.Linear res_linear = res_creative.get(0).getLinear();
                        if (res_linear != null && res_linear.getMediaFiles() != null && !res_linear.getMediaFiles().isEmpty()) {
                            mediaFile = res_linear.getMediaFiles().get(0);
                            // Unlike the inline branch, a missing third-party duration keeps the
                            // current value, which is 0 at this point.
                            if (res_linear.getDuration() != null) duration = TimeUtil.getSeconds(res_linear.getDuration());

                            replaceTrackingMacros(vastAdInfo.macros, res_linear.getTrackingEvents());
                            vastAdInfo.trackingEvents.addAll(res_linear.getTrackingEvents());

                            replaceClickTrackingMacros(vastAdInfo.macros, res_linear.getClickTrackings());
                            vastAdInfo.clickTrackings.addAll(res_linear.getClickTrackings());
                            vastAdInfo.videoClicks.addAll(res_linear.getVideoClicks());
                        }
                    }
                }
                if (backupAdList != null  && playIndex < backupAdList.size()) {
                    if (!isBackupAd && !vastAdInfo.isOral) {
                        backupAdInfo = backupAdList.get(playIndex);
                    }
                }
            }

            // The play mode comes from the media type, and only when the URL is valid. A valid URL
            // with an image type gives IMAGE, a valid URL with a video type gives VIDEO, and
            // anything else gives UNKNOW. With no media file, these fields keep their earlier
            // values, such as those set by parseVastAds.
            if (mediaFile != null) {
                vastAdInfo.currentMediaFile = mediaFile;
                vastAdInfo.duration = duration;
                if (mediaFile.getUrl() != null && URLUtil.isValidUrl(mediaFile.getUrl()) && AdUtils.isImgAd(mediaFile.getType())) {
                    vastAdInfo.playMode = VastAdInfo.PlayMode.IMAGE;
                } else if (mediaFile != null && mediaFile.getUrl() != null && URLUtil.isValidUrl(mediaFile.getUrl()) && AdUtils.isVideoAd(mediaFile.getType())) {
                    vastAdInfo.playMode = VastAdInfo.PlayMode.VIDEO;
                } else {
                    vastAdInfo.playMode = VastAdInfo.PlayMode.UNKNOW;
                }
            }

            // The backup is filled with the same list and index but with isBackupAd true. Zero
            // durations then default to 15, and the backup is capped at the main ad's length. For
            // example, main 10 and backup 30 leave the backup at 10, while main 0 and backup 20
            // give 15 for both.
            if (backupAdInfo != null) {
                fillAdInfo(backupAdInfo, backupAdList, playIndex, true);

                if (vastAdInfo.duration == 0) vastAdInfo.duration = 15;
                if (backupAdInfo.duration == 0)backupAdInfo.duration = 15;
                backupAdInfo.duration = vastAdInfo.duration > backupAdInfo.duration ?
                        backupAdInfo.duration : vastAdInfo.duration;
                vastAdInfo.setBackupAd(backupAdInfo);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * For each macro in turn, every string has all case-insensitive matches of the macro name
     * replaced by its value, writing back into the same list. String.replaceAll treats the name as
     * a regex and the value as a replacement pattern. For example, a name "__TS__" with the value
     * "123" turns "t=__ts__" into "t=123".
     */
    private void replaceMacros(ArrayList<Macro> itemMacros, List<String> itemLists) {
        if (itemMacros != null && itemLists != null) {
            int len1 = itemMacros.size();
            for (int i = 0; i < len1; i++) {
                int len2 = itemLists.size();
                for (int j = 0; j < len2; j++) {
                    itemLists.set(j, itemLists.get(j).replaceAll("(?i)" + itemMacros.get(i).name, itemMacros.get(i).value));
                }
            }
        }
    }

    /**
     * Each click URL is wrapped in a one-element list so replaceMacros can be reused, and the
     * result is written back into the same ClickTracking object.
     */
    private void replaceClickTrackingMacros(ArrayList<Macro> itemMacros, List<ClickTracking> itemLists) {
        if (itemMacros != null && itemLists != null) {
            int len = itemLists.size();
            for (int i = 0; i < len; i++) {
                ClickTracking clickTracking = itemLists.get(i);
                if (clickTracking != null) {
                    List<String> lists = new ArrayList<>();
                    lists.add(clickTracking.getClickTrackingUrl());
                    replaceMacros(itemMacros, lists);
                    clickTracking.setClickTrackingUrl(lists.get(0));
                }
            }
        }
    }

    /**
     * Works the same way for tracking events. It mutates the third-party ad's event objects, which
     * are then shared with the main ad's list.
     */
    private void replaceTrackingMacros(ArrayList<Macro> itemMacros, List<TrackingEvent> itemLists) {
        if (itemMacros != null && itemLists != null) {
            int len = itemLists.size();
            for (int i = 0; i < len; i++) {
                TrackingEvent trackingEvent = itemLists.get(i);
                if (trackingEvent != null) {
                    List<String> lists = new ArrayList<>();
                    lists.add(trackingEvent.getTracking());
                    replaceMacros(itemMacros, lists);
                    trackingEvent.setTracking(lists.get(0));
                }
            }
        }
    }

    /**
     * Reads the JSON last stored by fetchCachedAds without any network access. When nothing is
     * stored or the text is not valid JSON, parseVastAds throws and null is returned. Otherwise
     * the result is a list, possibly empty.
     */
    public ArrayList<VastAdInfo> getCachedAds(String positionId) {
        SharedPreferences sp = PreferencesUtils.getPreferences(context);
        String jsonData = sp.getString("pref_openad_cache", "");
        ArrayList<VastAdInfo> ads = null;
        try {
            ads = parseVastAds(jsonData, positionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ads == null ? null : ads;
    }

    /**
     * Builds the cache-feed query, sending resolution as height X width and leaving several fields
     * blank, then fetches and parses it. videoParameters is not read. Returns null when parsing
     * fails, and otherwise the parsed list.
     */
    public ArrayList<VastAdInfo> fetchCachedAds(String positionId, AdParam videoParameters) {
        StringBuffer urlBuilder = new StringBuffer("http://ad-server.example/delivery/cache/");
        urlBuilder.append("?");
        urlBuilder.append("pos=" + positionId);
        urlBuilder.append("&platform=" + DataService.getPlatform());
        urlBuilder.append("&ctype=7");
        urlBuilder.append("&resolution=" + DeviceInfo.getDisplayHeight(context) + "X" + DeviceInfo.getDisplayWidth(context));
        urlBuilder.append("&os=" + "");
        urlBuilder.append("&osv=" + "");
        urlBuilder.append("&carrier=" + "");
        urlBuilder.append("&devicetype=" + "3");
        urlBuilder.append("&appid=" + "" + context.getPackageName());
        try {
            urlBuilder.append("&o=" + URLEncoder.encode(DataService.getChannel(), "UTF-8"));
            urlBuilder.append("&make=" + URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
            urlBuilder.append("&language=" + URLEncoder.encode(DeviceInfo.getLanguage(), "UTF-8"));
            urlBuilder.append("&did=" + NetworkUtils.getMacAddressPure(context));
            urlBuilder.append("&model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(TAG, "encode vast url params error:" + e.toString());
        }
        String url = urlBuilder.toString();
        LogUtils.i(TAG, "adlog: ad cache url:" + url);
        BaseLocalModel baseLocalModel = fetchModel(url);
        String data = "";
        ArrayList<VastAdInfo> ads = null;
        if (baseLocalModel != null) {
            if (baseLocalModel.getData() != null) {
                data = baseLocalModel.getData();
            }
            // Outside 2xx, the failure is reported with the request URL and status, and the body
            // is blanked so that nothing is parsed or cached. Both steps sit inside the bipLog
            // check, so with a null bipLog the body of a failed response is still parsed.
            if (baseLocalModel.getErrorCode() < 200 || baseLocalModel.getErrorCode() >= 300) { // 不成功
                if (bipLog != null) {
                    if (baseLocalModel.getErrorCode() == 0)
                        LogUtils.e(TAG, "adlog: request vast http status code is 0 happened, vast url : " + url);
                    try {
                        AdErrorLog errorLog = (AdErrorLog) bipLog.clone();
                        errorLog.setErrorType(AdErrorType.REQ_VAST_FAIL.getValue());
                        errorLog.setCnt(0);
                        errorLog.setReqUrl(url);
                        errorLog.setRspCode("" + baseLocalModel.getErrorCode());
                        errorLog.sendLog(context);
                    } catch (CloneNotSupportedException e) {
                        LogUtils.e(TAG, "clone error log obj fails");
                    }
                    data = "";
                }
            }
        }

        LogUtils.e(TAG, "online json:" + data);
        try {
            ads = parseVastAds(data, positionId);
        } catch (JSONException e) {
            e.printStackTrace();
            data = "";
        }
        // The raw text is stored only after it parsed without error and is non-empty, so a failed
        // or empty response never overwrites the previous cache. commit writes synchronously.
        if (ads != null) {
            if (data != null && !data.equals("")) {
                PreferencesUtils.getEditor(context).putString("pref_openad_cache", data).commit();
            }
        } else {
            ads = null;
        }
        return ads;
    }

    /**
     * Requests VAST for one position and returns the playable ads, or null when building the
     * request, fetching or parsing throws. videoParameters must be non-null, since it is
     * dereferenced while the URL is built. The ad server's chid is setId when that is set,
     * otherwise getChid, while sid is always getChid; setId "s1" with chid "c9" sends
     * chid=s1&sid=c9.
     */
    public ArrayList<VastAdInfo> requestAds(String positionId, AdParam videoParameters, AdCallback callback) {
        ArrayList<VastAdInfo> vastAdList = null;
        StringBuffer urlBuilder = new StringBuffer("http://ad-server.example/delivery/vast/3.0draft/");
        urlBuilder.append("?");
        urlBuilder.append("pos=" + positionId);
        urlBuilder.append("&vvid=" + videoParameters.getVvid());
        urlBuilder.append("&clid=" + videoParameters.getClid());


        String chid;
        if (TextUtils.isEmpty(videoParameters.setId)) {
            chid = videoParameters.getChid();
        } else {
            chid = videoParameters.setId;
        }

        urlBuilder.append("&chid=" + chid);
        urlBuilder.append("&sid=" + videoParameters.getChid());

        urlBuilder.append("&platform=" + DataService.getPlatform());
        urlBuilder.append("&latitude=" + AdLocation.getinstance().getLatitude());
        urlBuilder.append("&longitude=" + AdLocation.getinstance().getLongitude());
        urlBuilder.append("&accuracy=" + AdLocation.getinstance().getAccuracy());
        urlBuilder.append("&appid=" + context.getPackageName());

        try {
            try {
                urlBuilder.append("&bra=" + URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
                urlBuilder.append("&mod=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
                urlBuilder.append("&ver=" + URLEncoder.encode(DeviceInfo.getAppVersionName(context), "UTF-8"));

                urlBuilder.append("&o=" + URLEncoder.encode(DataService.getChannel(), "UTF-8"));
                urlBuilder.append("&make=" + URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
                urlBuilder.append("&language=" + URLEncoder.encode(DeviceInfo.getLanguage(), "UTF-8"));
                urlBuilder.append("&did=" + NetworkUtils.getMacAddressPure(context));
                urlBuilder.append("&model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "encode vast url params error:" + e.toString());
            }

            urlBuilder.append("&osver=" + android.os.Build.VERSION.RELEASE);
            urlBuilder.append("&dnt=" + "0");
            urlBuilder.append("&did=" + NetworkUtils.getMacAddressPure(context));
            urlBuilder.append("&carrier=" + DeviceInfo.getISP(context));
            urlBuilder.append("&os=" + "android");
            urlBuilder.append("&osv=" + android.os.Build.VERSION.RELEASE);
            urlBuilder.append("&connectiontype=" + NetworkUtils.getConnectionType(context));
            urlBuilder.append("&devicetype=" + "3");
            urlBuilder.append("&mac=" + NetworkUtils.getMacAddressPure(context));
            urlBuilder.append("&js=" + "1");
            urlBuilder.append("&flashver=" + "");
            urlBuilder.append("&vlen=").append(videoParameters.getProgramVideoLength());
            // The username is sent only for a user kind other than "0" with a non-empty name.
            if (!BipHelper.s_userKind.equals("0") && !TextUtils.isEmpty(BipHelper.s_userName)) {
                urlBuilder.append("&username=" + BipHelper.s_userName);
            }

            urlBuilder.append("&resolution=" + DeviceInfo.getDisplayHeight(context) + "X" + DeviceInfo.getDisplayWidth(context));
            String url = urlBuilder.toString();
            LogUtils.i(TAG, "adlog: ad url:" + url);
            BaseLocalModel baseLocalModel = fetchModel(url);
            String data = "";
            if (baseLocalModel != null) {
                if (baseLocalModel.getData() != null) {
                    data = baseLocalModel.getData();
                }
                // Unlike fetchCachedAds, the body of a failed response is not blanked here, so it
                // still goes to VastParser.
                if (baseLocalModel.getErrorCode() < 200 || baseLocalModel.getErrorCode() >= 300) { // 不成功
                    if (bipLog != null) {
                        if (baseLocalModel.getErrorCode() == 0)
                            LogUtils.e(TAG, "adlog: request vast http status code is 0 happened, vast url : " + url);
                        try {
                            AdErrorLog errorLog = (AdErrorLog) bipLog.clone();
                            errorLog.setErrorType(AdErrorType.REQ_VAST_FAIL.getValue());
                            errorLog.setCnt(0);
                            errorLog.setReqUrl(url);
                            errorLog.setRspCode("" + baseLocalModel.getErrorCode());
                            errorLog.sendLog(context);
                        } catch (CloneNotSupportedException e) {
                            LogUtils.e(TAG, "clone error log obj fails");
                        }
                    }
                }
            }

            VastParser vastParser = new VastParser(data);
            vastAdList = vastParser.parse();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d(TAG, e.toString());
        }
        // Backups are taken once from the first ad. Every ad is then resolved and filled using its
        // original index. Ads whose ignoreAdvert is non-zero are dropped, and playIndex is
        // renumbered. For example, with ads A, B and C where B is ignored, the result is A at 0
        // and C at 1, and C's backup, chosen as entry 2, is also set to 1.
        ArrayList<VastAdInfo> ads;
        if (vastAdList == null) {
            ads = null;
        }else{
            List<VastAdInfo> backupAdList = getBackupAds(vastAdList);
            for (int index = 0; index < vastAdList.size(); index++) {
                VastAdInfo vastAdInfo = vastAdList.get(index);
                LogUtils.d(TAG,"adlog: "+vastAdInfo.getId());
                resolveWrapper(vastAdInfo, videoParameters);
                fillAdInfo(vastAdInfo, backupAdList, index, false);
            }
            ads = new ArrayList<>();
            for (int i = 0; i < vastAdList.size(); i++) {
                if (vastAdList.get(i).ignoreAdvert == 0){
                    ads.add(vastAdList.get(i));
                }
            }
            for (int i = 0; i < ads.size(); i++) {
                ads.get(i).playIndex = i;
                if (ads.get(i).getBackupAd() != null) {
                    ads.get(i).getBackupAd().playIndex = i;
                }
            }
        }
        return ads;
    }

    /**
     * Sends a notice URL through AdTrackingSender and returns silently when the ad or the
     * parameters are null. The error log is built only for the preroll position; for other
     * positions a null log is passed. The ad must have a wrapper with a creative, a linear part
     * and an extension, otherwise this throws to the caller, and both callers catch that.
     */
    protected void sendNoAdNotice(AdParam videoParameters, String noticeUrl, VastAdInfo vastAdInfo) {
        if (vastAdInfo == null || videoParameters == null) return;
        BaseBipLog noticeLog = videoParameters.getAdId().equals(AdPosition.VAST_PREROLL_AD)
                ? createBipLog(videoParameters, true) : null;
        LogUtils.i(TAG, "adlog: send no return url : " + noticeUrl);
        List<InLine.Creative> creatives = vastAdInfo.getWrapper().getCreatives();
        CreativeExtension creativeExtension = creatives.get(0).getLinear().getCreativeExtensions().get(0);
        String sdkMonitor = creativeExtension == null ? "" : creativeExtension.getSdkMonitor();

        AdTrackingSender.send(context, noticeLog, noticeUrl, sdkMonitor, false);
    }

    /**
     * For a wrapper ad, fetches its tag URI, reports non-2xx statuses, and stores the first parsed
     * ad as the third-party ad that fillAdInfo later reads. It then fires notices and recurses
     * into the first backup of the wrapper's first extension. For an inline ad, it only recurses
     * into that backup. Only the first backup in a list is resolved here.
     */
    public void resolveWrapper(VastAdInfo ad, AdParam videoParameters) {
        InLine.Creative.Linear.Wrapper wrapper = ad.getWrapper();
        if (wrapper != null) {
            String vastAdTagUri = wrapper.getVastAdTagUri();
            String data = "";
            BaseLocalModel baseLocalModel = fetchModel(vastAdTagUri);

            if (baseLocalModel != null) {
                if (baseLocalModel.getData() != null) {
                    data = baseLocalModel.getData();
                }
                if (baseLocalModel.getErrorCode() < 200 || baseLocalModel.getErrorCode() >= 300) { // 不成功
                    if (bipLog != null) {
                        try {
                            AdErrorLog errorLog = (AdErrorLog) bipLog.clone();
                            errorLog.setErrorType(AdErrorType.REQ_THIRD_VAST_FAIL.getValue());
                            errorLog.setCnt(0);
                            errorLog.setReqUrl(vastAdTagUri);
                            errorLog.setRspCode("" + baseLocalModel.getErrorCode());
                            errorLog.sendLog(context);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "clone error log obj fails");
                        }
                    }
                }
            }

            VastParser vastParser = new VastParser(data);
            ArrayList<VastAdInfo> vastAdList = vastParser.parse();
            if (vastAdList != null && !vastAdList.isEmpty()) ad.setThirdAdInfo(vastAdList.get(0));
            // The no-return notice fires when the body is empty or parses to no ads, but only if
            // there was a tag URI to request.
            if ((TextUtils.isEmpty(data) || (vastAdList == null || vastAdList.size() == 0)) && !TextUtils.isEmpty(vastAdTagUri)) {
                try {
                    List<InLine.Creative> creatives = ad.getWrapper().getCreatives();
                    InLine.Creative.Linear linear = creatives.get(0).getLinear();
                    // 获取扩展的字段
                    List<CreativeExtension> extensions = linear.getCreativeExtensions();
                    CreativeExtension extension = extensions.get(0);

                    String wrapperNoticeUrl = extension.getNoAdReturnNoticeUrl();
                    sendNoAdNotice(videoParameters, wrapperNoticeUrl, ad);
                } catch (Exception e) {
                    LogUtils.i(TAG, "adlog: send no return url error : " + e.getMessage());
                }
            }
            try {
                // This branch can fire together with the notice above. The backup notice is sent
                // only when a query parameter equals "existBackupAd=1", ignoring case:
                // "a=1&existBackupAd=1" sends once, while "existBackupAd=10" does not. A null or
                // malformed URL makes new URI throw, which the catch below logs.
                if (TextUtils.isEmpty(vastAdTagUri) || TextUtils.isEmpty(data) || (vastAdList == null || vastAdList.size() == 0)) {
                    List<InLine.Creative> creatives = ad.getWrapper().getCreatives();
                  InLine.Creative.Linear linear = creatives.get(0).getLinear();
                    // 获取扩展的字段
                    List<CreativeExtension> extensions = linear.getCreativeExtensions();
                    CreativeExtension extension = extensions.get(0);
                    // 需要用到的监测链接
                    String notice_url = extension.getWrapperBackupNoticeUrl();
                    URI uri = new URI(notice_url);
                    LogUtils.e(TAG, "uri--query: " + uri.getQuery());
                    if (uri != null) {
                        String query = uri.getQuery();
                        if (!TextUtils.isEmpty(query)) {
                            String[] params = query.split("&");
                            if (params != null) {
                                for (int i = params.length - 1; i >= 0; i--) {
                                    if (params[i].equalsIgnoreCase("existBackupAd=1")) {
                                        sendNoAdNotice(videoParameters, notice_url, ad);
                                        break;
                                    }
                                }
                            }
                        }
                    }


                } else {
                    List<InLine.Creative> creatives = ad.getWrapper().getCreatives();
                    InLine.Creative.Linear linear = creatives.get(0).getLinear();
                    // 获取扩展的字段
                    List<CreativeExtension> extensions = linear.getCreativeExtensions();
                    CreativeExtension extension = extensions.get(0);
                    String wrapperFillNoticeUrl = extension.getWrapperFillNoticeUrl();

                    sendNoAdNotice(videoParameters, wrapperFillNoticeUrl, ad);
                }
            } catch (Exception e) {
                LogUtils.i(TAG, "adlog: send wrapper url error : " + e.getMessage());
            }
            List<InLine.Creative.Linear.Extension> extensions = wrapper.getExtensions();
            if (extensions != null && !extensions.isEmpty()) {
                List<VastAdInfo> backupAdList = extensions.get(0).getBackupAdList();
                if (backupAdList != null && !backupAdList.isEmpty()) {
                    VastAdInfo backupVastAdInfo = backupAdList.get(0);
                    LogUtils.d(TAG,"adlog: "+backupVastAdInfo.getId());
                    resolveWrapper(backupVastAdInfo, videoParameters);
                }
            }
        } else {
            InLine inLine = ad.getInLine();
            if (inLine != null) {
                List<InLine.Creative.Linear.Extension> extensions = inLine.getExtensions();
                if (extensions != null && !extensions.isEmpty()) {
                    List<VastAdInfo> backupAdList = extensions.get(0).getBackupAdList();
                    if (backupAdList != null && !backupAdList.isEmpty()) {
                        VastAdInfo backupVastAdInfo = backupAdList.get(0);
                        LogUtils.d(TAG,"adlog: "+backupVastAdInfo.getId());
                        resolveWrapper(backupVastAdInfo, videoParameters);
                    }
                }
            }
        }
    }

    /**
     * Every request from this class goes through this method.
     */
    public BaseLocalModel fetchModel(String vastAdUrl) {
        return requestUrl(context, vastAdUrl);
    }

    /**
     * The entry point. It logs the video length and watch time, then delegates to requestAds with
     * no callback. Any exception, including one from a null videoParameters in the log line, is
     * logged and yields null.
     */
    public ArrayList<VastAdInfo> loadAds(String positionId, AdParam videoParameters) {
        ArrayList<VastAdInfo> result = null;
        try {
            LogUtils.i(TAG, "VideoLength=" + videoParameters.getProgramVideoLength()
                    + ", WatchTimeSinceLastAd=" + videoParameters.getWatchTimeSinceLastAd());
            result = requestAds(positionId, videoParameters, null);
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }
        return result;
    }
}
