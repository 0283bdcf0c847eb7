package com.belnovio.p2pplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class DopoolResolver extends ParseStatsTracker {
    String proxyUrl = null;
    /**
     * The StopTimerTask timer armed by endParse, or null; read and replaced only under the object
     * lock in endParse and resolveVideoUrl.
     */
    Timer timer = null;
    /**
     * Maps channel name to ChannelInfo as filled by loadChannels; a null or empty map makes the
     * next video resolve load it again.
     */
    HashMap channelMap = null;
    
    private static final String BLANK = "";
    
    @Override
    public boolean isActive() {
    	return proxyUrl != null;
    }
    
    @Override
    public boolean isValidUrl(String url) {
    	// Besides the two custom schemes, the exact current proxy address is accepted, so the
    	// redirect target is recognised too; while proxyUrl is null a non-empty url never matches
    	// it.
    	if (TextUtils.isEmpty(url)) return false;
    	if (url.startsWith("moli-cibn_stars://") || url.startsWith("moli-cibn_dopool://"))
    		return true;
        return TextUtils.equals(url, proxyUrl);
    }
    
    @Override
    public boolean isCached(String url) {
    	return !TextUtils.isEmpty(url) && url.startsWith("moli-cibn_stars://");
    }
    
    @Override
    public String getRedirectUrl(String url) {
        return proxyUrl;
    }
    
    /**
     * 生成加载广告的 JSON 配置，无广告时返回 null
     */
    @Override
    public String getParsedUrl(String url) {
        // It reports an app start and then asks AdStatistics for a loading ad for the videoid
        // parameter. With no ad it sets adType to -1, sends both reports and returns null.
        // Otherwise it returns JSON with one resource entry. Any Throwable, such as a missing
        // DURATION, lands in the empty catch and yields null.
        try{
        	AdStatistics.reportAppStart(Utility.getContext());
            Context context = Utility.getContext();
            if (context == null || TextUtils.isEmpty(url))
                return null;
            Map data = ParserUtil.parseUrlParams(url);
            URLDecoder.decode((String) data.get("videoname"));
            String channelId = (String) data.get("videoid");
            
            JSONObject adObject = AdStatistics.getLoadingAd(context,channelId);
            if (adObject == null) {
            	AdStatistics.adType = -1;
            	AdStatistics.reportLoadingAd(context);
            	AdStatistics.reportAdShown(context);
            	return null;
            } else {
            	String code = null;
            	AdStatistics.adType = 0;
            	code = adObject.optString("ICON");
            	String videoUrl = adObject.optString("VIDEOURL");
            	// ICON wins over VIDEOURL: an ad with ICON set gives type 0 with the icon as url,
            	// one with only VIDEOURL gives type 1 with the video address, and one with neither
            	// gives type 0 with a null url.
            	if (!TextUtils.isEmpty(code))
            		AdStatistics.adType = 0;
            	else if (!TextUtils.isEmpty(videoUrl)){
            		AdStatistics.adType = 1;
            		code = videoUrl;
            	} else {
            		code = null;
            	}
            	
            	AdStatistics.reportLoadingAd(context);
            	// DURATION is in seconds and is stored in milliseconds, so 5 becomes 5000; getInt
            	// throws if the key is missing, after reportLoadingAd has already been sent.
            	int duration = adObject.getInt("DURATION") * 1000;
            	String url2 = adObject.optString("LOCATION");
            	
            	org.json.JSONObject json = new org.json.JSONObject("{\"log\": \"\",\"adid\": 0}");
            	// The click action is added only when the ad has a LOCATION, so the base object
            	// keeps just log, adid and resources otherwise.
            	if (!TextUtils.isEmpty(url2))
            	{
            		JSONObject click = new JSONObject();
            		click.put("url", url2);
            		click.put("atype",0);
            		json.put("act_click",click);
            	}
            	JSONObject res1 = new JSONObject();
            	res1.put("type", AdStatistics.adType);
            	res1.put("duration", duration);
            	res1.put("url", code);
            	res1.put("resid",0);
            	
            	JSONArray resources = new JSONArray();
            	resources.put(res1);
            	
            	json.put("resources", resources);
            	AdStatistics.reportAdShown(context);
            	String rst = json.toString();
            	return rst;
            }
        } catch(Throwable e) {
        }
        return null;
    }
    
    @Override
    public void startParse(String url) {
    	super.startParse(url);
        // Clearing first keeps isActive false until the worker writes; an empty url is failed at
        // once without starting a thread.
        proxyUrl = null;
        if (TextUtils.isEmpty(url)) {
            proxyUrl = "error://url=null";
        } else {
            // Start time here is in milliseconds.
            stats.startTime = System.currentTimeMillis();
            new Thread(new DopoolResolveTask(this, url)).start();
        }
    }
    
    private void resolveChannelUrl(String url) {
        Map data = ParserUtil.parseUrlParams(url);
        String cid = (String) data.get("channelid");
        String channelSuffix = (String) data.get("");
        String appOs = (String) data.get("appOs");
        String osSuffix = (String) data.get("");
        // The query combines the channelid and appOs parameters of the source link.
        String query = "http://api.dopool.com/channels.json/" + cid + "" + channelSuffix + "&appOs=" + appOs + "" + osSuffix;
        String rep = HttpHelper.getContent2(query, null, false);
        if (TextUtils.isEmpty(rep) || !rep.contains("http")) {
            rep = HttpHelper.getContent2(query, null, false);
            if (TextUtils.isEmpty(rep) || !rep.contains("http")) {
                proxyUrl = "error://htmlStr=null";
                return;
            }
        }
        
        String found = ParserUtil.extractRegexGroup(rep, "\"URL\":\"(.*?)\"");
        proxyUrl = TextUtils.isEmpty(found) ? "error://proxy=null" : found.replace("\\/", "/");
    }
    
    private void resolveVideoUrl(String url) {
        // A timer still pending from the last endParse is cancelled here; only when none is
        // pending is a fresh app start reported.
        synchronized(this) {
            if (timer != null) {
                try {
                    clearStats();
                } catch(Throwable e) {}
            } else {
                AdStatistics.reportAppStart(Utility.getContext());
            }
        }
        Map qs = ParserUtil.parseUrlParams(url);
        String name = URLDecoder.decode((String) qs.get("videoname"));
        Context context = Utility.getContext();
        if (context == null || TextUtils.isEmpty(name)) {
            proxyUrl = "error://videoname||context=null";
            return;
        }
        String id = (String) qs.get("videoid");
        String path = URLDecoder.decode((String) qs.get(""));
        
        ChannelInfo chn = null;
        // If loading fails, channelMap stays null and the channel is built from the query-string
        // values instead.
        if (channelMap == null || channelMap.size() <= 0)
            channelMap = loadChannels(context);
        // A known channel name takes its address from the loaded list, and an unknown name uses
        // the videoid and path from the link.
        if (channelMap != null && channelMap.containsKey(name))
            chn = (ChannelInfo) channelMap.get(name);
        else
            chn = new ChannelInfo(this, name, id, path);
        
        path = chn.videoUrl;
        path = path.replace("", "");
        
        try{
            if (ParserUtil.loadRemoteLib("")) {
                com.vbyte.p2p.a.a("", "", "", context);
                com.vbyte.p2p.a.a();
                proxyUrl = com.vbyte.p2p.a.a(path);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        
        if (TextUtils.isEmpty(proxyUrl)) {
            proxyUrl = "error://proxy=null";
        }
        
        // The video-start report needs a channel name and a video id on the chosen ChannelInfo.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(chn.videoId))
            AdStatistics.reportVideoStart(context, name, chn.videoId, chn.videoUrl);
    }

    private ChannelInfo findChannel(Context context, String url, String tvid, String vurl) {
        ChannelInfo chn = null;
        if (channelMap == null || channelMap.size() <= 0)
            channelMap = loadChannels(context);
        if (channelMap != null && channelMap.containsKey(url))
            chn = (ChannelInfo) channelMap.get(url);
        else
            chn = new ChannelInfo(this, url, tvid, vurl);
        return chn;
    }

    private HashMap loadChannels(Context context) {
        // Two requests are needed: the tab list (first element of datas, its data array of
        // videoName and videoId) and an object keyed by videoId holding videoUrls. If either fails
        // to parse, null is returned, so the caller retries on the next resolve.
        String respone = HttpRequest.httpRequestString("https://api.starschina.com/api/tab/michannellist?appKey=" + AdStatistics.getAppKey(context) + "" + Uri.encode(Build.VERSION.RELEASE) + "");
        JSONArray tabs = null;
        try {
            JSONObject json = new JSONObject(respone);
            tabs = json.getJSONArray("datas").getJSONObject(0).getJSONArray("data");
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        
        respone = HttpRequest.httpRequestString("https://api.starschina.com/api/allchannep2urls?appKey=" + AdStatistics.getAppKey(context) + "" + Uri.encode(Build.VERSION.RELEASE) + "");
        JSONObject urls = null;
        try {
            urls = new JSONObject(respone);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
        
        HashMap rst = new HashMap();
        // Each tab takes the location of its first videoUrls entry. A tab missing any field is
        // skipped by the inner catch without ending the loop. A later tab with the same name
        // replaces the earlier one.
        for (int i = 0; i < tabs.length(); i++) {
            try{
                JSONObject tab = tabs.getJSONObject(i);
                String name = tab.getString("videoName");
                String id = tab.getString("videoId");
                String url = urls.getJSONObject(id).getJSONArray("videoUrls").getJSONObject(0).getString("location");

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
                    rst.put(name, new ChannelInfo(this, name, id, url));
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return rst;
    }

    @Override
    public void endParse(String url) {
    	super.endParse(url);
        // Failures of the com.vbyte.p2p.a calls are ignored, so the DopoolStartTask thread and the
        // timer below are always reached.
        proxyUrl = null;
        try{
            com.vbyte.p2p.a.a();
            com.vbyte.p2p.a.b();
        } catch(Throwable e) {}
        new Thread(new DopoolStartTask(this)).start();
        synchronized(this) {
            try{
                // Cancelling first leaves at most one StopTimerTask pending; its delay is 10 * 60
                // * 1000 = 600000 ms.
                clearStats();
                timer = new Timer();
                timer.schedule(new StopTimerTask(this), 10 * 60 * 1000);
            } catch(Throwable _t) {}
        }
    }
    
    /**
     * Cancels, purges and drops the timer; the callers shown hold the object lock while calling
     * it.
     */
    final void clearStats() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void resetStats() {
        if (stats != null) {
            stats.timestamp = System.currentTimeMillis() / 1000;
            stats.url = proxyUrl;
            stats.source = "_dopool_sdk";
            stats.playerName = DopoolResolver.class.getSimpleName();
        }
    }
}
