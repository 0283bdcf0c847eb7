package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HebtvStreamResolver extends BaseParser {
    String resolvedUrl = null;
    private Thread worker = null;

    static String parseCdnUrl(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return "error://jsonStr = null";
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
        }
        // Invalid JSON leaves jsonObject null, because the parse exception is swallowed above.
        if (jsonObject == null) {
            return "error://JsonError";
        }
        String strChannelCode = null;
        String strCustomerName = null;
        String strCdnUrl = null;
        // A missing key or empty cdnlist throws and stops the chain; the check below then sees an
        // empty value and returns the data error.
        try {
            strChannelCode = jsonObject.getString("channel_name");
            strCustomerName = jsonObject.getString("customer_name");
            strCdnUrl = jsonObject.getJSONObject("streams").getJSONObject("2000k").getJSONArray("cdnlist").getString(0);
        } catch (Exception e) {
        }
        if (!(TextUtils.isEmpty(strChannelCode) || TextUtils.isEmpty(strCustomerName))) {
            if (!TextUtils.isEmpty(strCdnUrl)) {
                return String.format("http://%s/channels/%s/%s/m3u8:2000k", new Object[]{strCdnUrl, strCustomerName, strChannelCode});
            }
        }
        return "error://jsonDataError";
    }

    /**
     * Records the finish time in seconds and the current resolvedUrl, which may still be null or
     * an error string.
     */
    final void recordStats() {
        if (this.stats != null) {
            this.stats.finishTime = System.currentTimeMillis() / 1000;
            this.stats.resultUrl = this.resolvedUrl;
            this.stats.sourceType = "_hebtv_web";
            this.stats.parserName = HebtvStreamResolver.class.getSimpleName();
        }
    }

    void resolve(String url) {
        if (TextUtils.isEmpty(url)) {
            publish("error://url=null");
            recordStats();
            return;
        }
        String strM3U8 = null;
        url = url.substring("hebtv://".length());
        Map header = new HashMap();
        // Page and API are fetched with a mobile Safari User-Agent; getHeaders sends the same one
        // to the player.
        header.put("User-Agent", "Mozilla/5.0 (iPod touch; CPU iPhone OS 8_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12D508 Safari/600.1.4");
        String htmlStr = HttpHelper.getContent2(url, header, true);
        // Channel_ID runs up to the next '&', API_Server up to the next quote.
        String channelId = P2pUtils.extractGroup(htmlStr, "Channel_ID=(.*?)&");
        String apiServer = P2pUtils.extractGroup(htmlStr, "API_Server=(.*?)\"");
        // One refetch if either value is missing.
        if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(apiServer)) {
            htmlStr = HttpHelper.getContent2(url, header, true);
            channelId = P2pUtils.extractGroup(htmlStr, "Channel_ID=(.*?)&");
            apiServer = P2pUtils.extractGroup(htmlStr, "API_Server=(.*?)\"");
        }
        if ((TextUtils.isEmpty(channelId) || TextUtils.isEmpty(apiServer)) ? true : false) {
            publish("error://ApiServer&ChannelId=null");
            recordStats();
            return;
        }
        String urlAddress = String.format("http://%s/api/getCDNByChannelId/%s", new Object[]{apiServer, channelId});
        // fetch the CDN info, once more if the first answer is unusable
        for (int i = 0; i < 2; i++) {
            strM3U8 = parseCdnUrl(HttpHelper.getContent2(urlAddress, header, true));
            // Stops after the first usable url; if both tries fail, strM3U8 keeps the second error
            // string.
            if (!TextUtils.isEmpty(strM3U8) && !strM3U8.startsWith("error://")) {
                break;
            }
        }
        // Only reachable if parseCdnUrl returned empty, which it does not.
        if (TextUtils.isEmpty(strM3U8)) {
            strM3U8 = "error://M3U8Url=null";
        }
        // publish stores the value only when resolve runs on the current worker thread.
        publish(strM3U8);
        recordStats();
    }

    @Override
    public final boolean canParse(String url) {
        return !TextUtils.isEmpty(url) && url.contains("hebtv://http://");
    }

    @Override
    public final String getParsedUrl(String url) {
        return this.resolvedUrl;
    }

    @Override
    public final boolean hasResult(String url) {
        return this.resolvedUrl != null;
    }

    @Override
    public final synchronized void startParse(String url) {
        super.startParse(url);
        if (this.resolvedUrl != null) {
            this.resolvedUrl = null;
        }
        // Milliseconds here, while recordStats and the other resolvers use seconds.
        this.stats.startTime = System.currentTimeMillis();
        (worker = new Thread(new M2oLoadTask(this, url))).start();
    }

    @Override
    public final synchronized void endParse(String url) {
        super.endParse(url);
        // With worker cleared, a task still running cannot publish into the next parse.
        worker = null;
        this.resolvedUrl = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        if (worker == Thread.currentThread()) {
            resolvedUrl = url;
        }
    }

    @Override
    public final Map getHeaders(String url) {
        // A new map is built on each call, holding the same three fixed values.
        Map headers = new HashMap();
        headers.put("User-Agent", "Mozilla/5.0 (iPod touch; CPU iPhone OS 8_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12D508 Safari/600.1.4");
        // The referer is a fixed page, not derived from the parsed url.
        headers.put("referer", "http://www.hebtv.com/wlzb/index.php");
        headers.put("X-Playback-Session-Id", "795C1B49-5467-4EC2-807F-F901F843185D");
        return headers;
    }
}
