/*
 * Resolves a hebtv-prefixed page into an m3u8 URL in three steps. It fetches the page with an iPod
 * Safari user agent, reads Channel_ID and API_Server from it, then queries that server's CDN API
 * and builds the stream URL from the JSON reply in buildStreamUrl. startParse records the worker
 * thread and starts a HebtvResolveTask on it. Every result goes through publish, so a thread
 * replaced by a later startParse or cleared by endParse cannot overwrite the current result.
 * startParse, endParse and publish share the object's lock.
 */
package com.belnovio.p2pplayer;

import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HebtvResolver extends ParseStatsTracker {
    String resultUrl = null;
    /**
     * The thread whose results publish accepts; null after endParse.
     */
    private Thread worker = null;

    final void recordStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / DateUtils.SECOND_IN_MILLIS;
            stats.resultUrl = resultUrl;
            stats.tag = "_hebtv_web";
            stats.resolverName = HebtvResolver.class.getSimpleName();
        }
    }

    /**
     * Each path publishes one value and then records stats, so the stats carry the same result the
     * caller sees as long as this thread is still the current worker.
     */
    void resolve(String url) {
        String tempStr, htmlStr;
        if (TextUtils.isEmpty(url)) {
            publish("error://url=null");
            recordStats();
        } else {
            String ua = "Mozilla/5.0 (iPod touch; CPU iPhone OS 8_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12D508 Safari/600.1.4";
            tempStr = url.substring(8);
            Map extraHeaders = new HashMap();
            extraHeaders.put("User-Agent", ua);

            htmlStr = HttpHelper.getContent2(tempStr, extraHeaders, true);
            // The lazy groups stop at the first following ampersand and double quote respectively,
            // so Channel_ID=12&x gives 12.
            String channelId = ParserUtil.extractRegexGroup(htmlStr, "Channel_ID=(.*?)&");
            String apiServer = ParserUtil.extractRegexGroup(htmlStr, "API_Server=(.*?)\"");
            // Both values are needed for the API URL, so the page is fetched at most twice before
            // giving up.
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(apiServer)) {
                htmlStr = HttpHelper.getContent2(tempStr, extraHeaders, true);
                channelId = ParserUtil.extractRegexGroup(htmlStr, "Channel_ID=(.*?)&");
                apiServer = ParserUtil.extractRegexGroup(htmlStr, "API_Server=(.*?)\"");
            }
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(apiServer)) {
                publish("error://ApiServer&ChannelId=null");
                recordStats();
            } else {
                String apiUrl = String.format("http://%s/api/getCDNByChannelId/%s", apiServer, channelId);
                htmlStr = HttpHelper.getContent2(apiUrl, extraHeaders, true);
                tempStr = buildStreamUrl(htmlStr);

                // buildStreamUrl never returns null, so the retry happens only when it returns an
                // error marker.
                if (TextUtils.isEmpty(tempStr) || tempStr.startsWith("error://")) {
                    htmlStr = HttpHelper.getContent2(apiUrl, extraHeaders, true);
                    tempStr = buildStreamUrl(htmlStr);
                    // A second error marker is published as it is. The fallback marker only covers
                    // an empty string.
                    tempStr = TextUtils.isEmpty(tempStr) ? "error://M3U8Url=null" : tempStr;
                }
                publish(tempStr);
                recordStats();
            }
        }
    }

    static String buildStreamUrl(String htmlStr) {
        String tempStr;
        if (TextUtils.isEmpty(htmlStr)) {
            tempStr = "error://jsonStr = null";
        } else {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(htmlStr);
            } catch (Exception e) {
            }
            // A body that is not a JSON object leaves jsonObj null here, since the parse exception
            // is discarded.
            if (jsonObj == null) {
                tempStr = "error://JsonError";
            } else {
                String cdnUrl = null, channelName = null, customer = null;
                // Any missing key or an empty cdnlist throws and leaves a field null, which the
                // check below reports as jsonDataError.
                try {
                    channelName = jsonObj.getString("channel_name");
                    customer = jsonObj.getString("customer_name");
                    JSONObject streams = jsonObj.getJSONObject("streams");
                    JSONObject k2000 = streams.getJSONObject("2000k");
                    JSONArray cdnList = k2000.getJSONArray("cdnlist");
                    // Only the first CDN host of the 2000k stream is used.
                    cdnUrl = cdnList.getString(0);
                } catch (Exception e) {
                }
                if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty(customer) || TextUtils.isEmpty(cdnUrl)) {
                    tempStr = "error://jsonDataError";
                } else {
                    tempStr = String.format("http://%s/channels/%s/%s/m3u8:2000k", cdnUrl, customer, channelName);
                }

            }
        }
        return tempStr;
    }

    /**
     * isActive turns true as soon as publish stores any value, including an error marker.
     */
    @Override
    public final boolean isActive() {
        return resultUrl != null;
    }

    @Override
    public final boolean isValidUrl(String url) {
        if (!TextUtils.isEmpty(url)
                && url.contains("hebtv://http://")) {
            return true;
        } else
            return false;
    }

    @Override
    public final String getRedirectUrl(String url) {
        return resultUrl;
    }

    /**
     * The user agent matches the one resolve uses. The referer and session id are fixed values
     * sent with every request.
     */
    @Override
    public final Map getHeaders(String url) {
        Map headers = new HashMap();
        String ua = "Mozilla/5.0 (iPod touch; CPU iPhone OS 8_2 like Mac OS X) AppleWebKit/600.1.4 (KHTML, like Gecko) Version/8.0 Mobile/12D508 Safari/600.1.4";
        headers.put("User-Agent", ua);
        headers.put("referer", "http://www.hebtv.com/wlzb/index.php");
        headers.put("X-Playback-Session-Id", "795C1B49-5467-4EC2-807F-F901F843185D");
        return headers;
    }

    @Override
    public final synchronized void startParse(String url) {
        super.startParse(url);
        if (resultUrl != null) {
            resultUrl = null;
        }
        // startTime is stored in milliseconds here, while resolve's endTime is in seconds.
        stats.startTime = System.currentTimeMillis();
        (worker = new Thread(new HebtvResolveTask(this, url))).start();
    }

    @Override
    public final synchronized void endParse(String url) {
        super.endParse(url);
        worker = null;
        // Clearing worker makes publish ignore a worker still running for the ended parse.
        resultUrl = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        if (worker == Thread.currentThread()) {
            resultUrl = url;
        }
    }
}
