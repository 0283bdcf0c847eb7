package com.belnovio.p2pplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class P2pMediaSource extends BaseProxySource {
	private static final String EMPTY_VALUE = "";
    String proxyUrl = null;
    /**
     * The only thread whose publish() calls are kept; cleared by reset().
     */
    private Thread worker = null;
    /**
     * Maps channel name to Channel; reloaded whenever null or empty, so a failed load is retried
     * on the next lookup.
     */
    HashMap channelCache = null;

    /**
     * Returns the cached Channel for the name, or a new one built from the arguments when the list
     * lacks it or could not be loaded.
     */
    private Channel getChannel(Context ctx, String videoname, String videoid, String url) {
        if (channelCache == null || channelCache.size() <= 0) {
            channelCache = loadChannels(ctx);
        }
        if (channelCache != null && channelCache.containsKey(videoname)) {
            return (Channel)channelCache.get(videoname);
        } else {
			return new Channel(this, videoname, videoid, url);
        }
    }

    // Maps each channel name to its id and stream location.
    private HashMap loadChannels(Context ctx) {
        String appkey = P2pReporter.getAppKey(ctx);
        String os = Build.VERSION.RELEASE;
        String urlString = "https://api.starschina.com/api/tab/michannellist?appKey=";
        urlString += appkey;
        urlString += "";
        urlString += Uri.encode(os);
        urlString += "";
        String jsonString = HttpRequest.httpRequestString(urlString);
        JSONArray videoList = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // Only the first entry of "datas" is read; any other response shape makes the whole
            // load return null.
            JSONArray datas = jsonObject.getJSONArray("datas");
            videoList = datas.getJSONObject(0).getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        // The second response maps each video id to its stream URLs.
        urlString = "https://api.starschina.com/api/allchannep2urls?appKey=";
        urlString += P2pReporter.getAppKey(ctx);
        urlString += "";
        urlString += Uri.encode(os);
        urlString += "";
        jsonString = HttpRequest.httpRequestString(urlString);
        JSONObject data = null;
        try {
            data = new JSONObject(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        
        HashMap channels = new HashMap();
        // A failing entry is skipped rather than aborting the loop, e.g. a videoId absent from the
        // second response throws at getJSONObject.
        for (int i=0; i<videoList.length(); i++) {
            try {
                JSONObject video = videoList.getJSONObject(i);
                String videoname = video.getString("videoName");
                String videoid = video.getString("videoId");
                String videoPath = data.getJSONObject(videoid)
                									.getJSONArray("videoUrls")
                									.getJSONObject(0)
                									.getString("location");
                // Entries with an empty field are dropped; a repeated name overwrites the earlier
                // Channel.
                if (!TextUtils.isEmpty(videoname) && !TextUtils.isEmpty(videoid) && !TextUtils.isEmpty(videoPath)) {
                	channels.put(videoname, new Channel(this, videoname, videoid, videoPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return channels;
    }

    void reportStats() {
		if (stats != null) {
            // Seconds, while open() records startMillis in milliseconds.
            stats.timeStamp = System.currentTimeMillis() / 1000;
			stats.url = proxyUrl;
			stats.appTag = "_dopool_sdk";
			stats.className = P2pMediaSource.class.getSimpleName();
		}
	}

    void resolveChannelUrl(String url) {
        Map<String,String> params = ParserUtil.parseUrlParams(url);
        String requestUrl = "http://api.dopool.com/channels.json/";
        requestUrl += params.get("channelid");
        requestUrl += "";
        requestUrl += params.get("");
        requestUrl += "&appOs=";
        requestUrl += params.get("appOs");
        requestUrl += "";
        requestUrl += params.get("");
        // one retry when the first response has no stream address
        String htmlStr = HttpHelper.getContent2(requestUrl, null, false);
        // Any body containing "http" counts as usable.
        if (TextUtils.isEmpty(htmlStr) || !htmlStr.contains("http")) {
            htmlStr = HttpHelper.getContent2(requestUrl, null, false);
            if (TextUtils.isEmpty(htmlStr) || !htmlStr.contains("http")) {
                publish("error://htmlStr=null");
                return;
            }
        }
        String proxy = P2pUtils.extractGroup(htmlStr, "\"URL\":\"(.*?)\"");
        if (TextUtils.isEmpty(proxy))
            publish("error://proxy=null");
        else
            publish(proxy.replace("\\/", "/"));
    }

    // Starts the P2P proxy for the channel and stores its local address.
    void resolveVideoUrl(String url) {
        Map<String,String> params = ParserUtil.parseUrlParams(url);
        String videoname = Uri.decode(params.get("videoname"));
        Context ctx = Utility.getContext();
        // Both are needed before any network work is done.
        if (ctx == null || TextUtils.isEmpty(videoname)) {
            publish("error://videoname||context=null");
            return;
        }
        String videoid = params.get("videoid");
        String url360ys = Uri.decode(params.get(EMPTY_VALUE));
        // Same lazy load and fallback as getChannel().
        if (channelCache == null || channelCache.size() <= 0) {
            channelCache = loadChannels(ctx);
        }
        Channel channel;
        if (channelCache != null && channelCache.containsKey(videoname)) {
            channel = (Channel)channelCache.get(videoname);
        } else {
			channel = new Channel(this, videoname, videoid, url360ys);
		}
        // The ad-play report needs both name and id.
        if (!TextUtils.isEmpty(channel.name) && !TextUtils.isEmpty(channel.id))
        	P2pReporter.reportAdPlay(ctx, channel.name, channel.id, channel.url);
        
        String videoUrl = channel.url.replace(EMPTY_VALUE, "");
        try {
            // Any Throwable, including linkage errors from the loaded library, is caught so the
            // check below still runs.
            if (ParserUtil.loadRemoteLib(EMPTY_VALUE)) {
                com.vbyte.p2p.a.a("", "", "", ctx);
				com.vbyte.p2p.a.a();
                publish(com.vbyte.p2p.a.a(videoUrl));
            }
        } catch (Throwable e) {
        	e.printStackTrace();
		}
        // Covers the library not loading or publishing nothing; publish() ignores this if the
        // worker was replaced.
        if (TextUtils.isEmpty(proxyUrl))
            publish("error://proxy=null");
        
        if (!TextUtils.isEmpty(videoname) && !TextUtils.isEmpty(channel.id))
        	P2pReporter.reportPlayStart(ctx, videoname, channel.id, channel.url);
    }

    @Override
    public final boolean isProxyReady() {
        return proxyUrl != null;
    }

    @Override
    public final boolean isSupportedUrl(String url) {
        // Accepts both schemes; isStarsUrl() below matches only the first.
        return !TextUtils.isEmpty(url) && (url.startsWith("moli-cibn_stars://") || url.startsWith("moli-cibn_dopool://"));
    }

	@Override
	public final boolean isStarsUrl(String url) {
		return !TextUtils.isEmpty(url) && url.startsWith("moli-cibn_stars://");
	}

    /**
     * The argument is ignored; the result of the last open() is returned.
     */
    @Override
    public final String getProxyUrl(String url) {
        return proxyUrl;
    }
    
    // Builds the pre-roll ad description as JSON, or null when there is none.
    @Override
    public final String getVideoInfo(String url) {
    	// Any failure, including a missing DURATION, yields null.
    	try {
			Context ctx = Utility.getContext();
			if (ctx == null)
		        return null;
		    Map<String,String> params = ParserUtil.parseUrlParams(url);
		    Uri.decode(params.get("videoname"));
		    String videoid = params.get("videoid");
			
			JSONObject jo = P2pReporter.getAd(ctx, videoid);
			if (jo == null)
				return null;
			String icon = jo.optString("ICON");
			String videoUrl = jo.optString("VIDEOURL");
			int adType = 0;
			// An image ad (type 0) wins over a video ad (type 1); with neither there is no ad.
			if (!TextUtils.isEmpty(icon)) {
				adType = 0;
			} else if (!TextUtils.isEmpty(videoUrl)) {
				icon = videoUrl;
				adType = 1;
			} else {
				return null;
			}
			// Seconds to milliseconds, e.g. DURATION 5 becomes 5000.
			int duration = 1000 * jo.getInt("DURATION");
			String url360ys = jo.optString("LOCATION");
			JSONObject jh = new JSONObject("{\"log\": \"\",\"adid\": 0}");
			// A click action is added only when LOCATION is set.
			if (!TextUtils.isEmpty(url360ys)) {
				JSONObject jActUrl = new JSONObject();
				jActUrl.put("url", url360ys);
				jActUrl.put("atype", 0);
				jh.put("act_click", jActUrl);
			}
			JSONArray ja = new JSONArray();
			JSONObject jVideo = new JSONObject();
			jVideo.put("type", adType);
			jVideo.put("duration", duration);
			jVideo.put("url", icon);
			jVideo.put("resid", 0);
			ja.put(jVideo);
			jh.put("resources", ja);
			P2pReporter.reportPreAd(ctx, adType);
			return jh.toString();
		} catch (Throwable e) {
		}
		return null;
    }

    @Override
    public final synchronized void open(String url) {
        super.open(url);
        // Cleared first so a value from an earlier open is never seen as ready.
        proxyUrl = null;
        if (TextUtils.isEmpty(url)) {
            // Set directly without a worker, so isProxyReady() is true at once.
            proxyUrl = "error://url=null";
        } else {
            // worker is assigned before start(), and publish() needs this object's lock, so the
            // new thread's results are never rejected as stale.
            stats.startMillis = System.currentTimeMillis();
            (worker = new Thread(new P2pOpenTask(this, url))).start();
        }
    }

    @Override
    public final synchronized void reset(String url) {
        super.reset(url);
        // Clearing worker turns any later publish() from the old thread into a no-op.
        worker = null;
        proxyUrl = null;
		try {
            com.vbyte.p2p.a.a();
            com.vbyte.p2p.a.b();
        } catch (Throwable e) {}
        new Thread(new P2pReleaseTask(this)).start();
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        // Compares thread identity, not the URL.
        if (worker == Thread.currentThread()) {
            proxyUrl = url;
        }
    }

}
