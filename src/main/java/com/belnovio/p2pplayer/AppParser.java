package com.belnovio.p2pplayer;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.belnovio.proxy.UrlUtils;

public class AppParser extends BaseParser {
    /**
     * Stays null unless the address holds both "&" and "="; getHeaders hands this same map to the
     * player.
     */
    HashMap headers = null;
    String site = null;
    String type = null;
    /**
     * A null value means the current parse has not finished yet.
     */
    String resultUrl = null;
    private Thread worker = null;
    String url = null;

    /**
     * Called by AppParseTask only after resolveUrl returns; endParseTime is in seconds.
     */
    void recordStats() {
        if (stats != null) {
            stats.endParseTime=System.currentTimeMillis()/1000;
            stats.parsedUrl=resultUrl;
            stats.parseType="_moli_app";
            stats.parserName=AppParser.class.getSimpleName();
        }
        
    }
    
    private static boolean isWasu(String url) {
        return url.contains("site=wasu.cn");
    }
    
    // Reads type, site, target url and request headers from the query part of a moli:// url
    private void parseParams(String proxyURL) {
        if (proxyURL.contains("&") && proxyURL.contains("=")) {
            headers = new HashMap();
            // Same rules as ProxyParser.parseParams, except that "t" and "site" are kept as fields
            // rather than sent as headers.
            String[] paramsInfo = proxyURL.substring(7, proxyURL.length()).replace("&ua=", "&User-Agent=").replace("&rf=", "&Referer=").split("&");
            for (int i=0;i<paramsInfo.length;i++) {
                if (paramsInfo[i].contains("=")) {
                    String[] info = paramsInfo[i].split("=");
                    if (info != null && info.length == 2 && !TextUtils.isEmpty(info[0]) && !TextUtils.isEmpty(info[1])) {
                        if (info[0].equals("t")) {
                            type = info[1];  
                        } else if (info[0].equals("site")) {
                            site = info[1];   
                        } else if (info[0].equals("u")) {
                            url = UrlUtils.decode(info[1]);
                        } else {
                            headers.put(info[0], UrlUtils.decode(info[1]));
                        }
                    }
                }
            }
        }
    }
    void resolveUrl(String proxyURL) {
        // A null proxyURL throws here; AppParseTask catches it and publishes the error.
        parseParams(proxyURL);
        if (TextUtils.isEmpty(url)) {
            publish("error://url=null");
            // Returning skips the final publish, which the line above has already done.
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setUseCaches(false);
            if (headers != null && headers.size() > 0) {
                Set set = headers.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    connection.setRequestProperty((String)entry.getKey(), (String)entry.getValue());
                }
            }
            connection.connect();
            if (connection.getResponseCode() == 200) {
                // the final url after redirects
                publish(connection.getURL().toString());
             }
        } catch (Throwable e) {
            publish("error://Throwable");
        } finally {
            if(connection!=null) {
                connection.disconnect();
            }
        }
        // This makes sure hasResult turns true even when no address was found.
        publish(TextUtils.isEmpty(resultUrl) ? "error://url=null" : resultUrl);
    }

    @Override
    public final boolean canParse(String proxyUrl) {
        // Both the vod prefix and the wasu site are required.
        return !TextUtils.isEmpty(proxyUrl) && proxyUrl.startsWith("moli://t=vod") && isWasu(proxyUrl);
    }

    @Override
    public final String getParsedUrl(String proxyURL) {
        return resultUrl;
    }
    @Override
    public final boolean hasResult(String proxyURL) {
        return this.resultUrl != null;
    }
    @Override
    public final Map getHeaders(String url) {
        return headers;
    }
    
    @Override
    public final synchronized void startParse(String proxyURL) {
        super.startParse(proxyURL);
        headers = null;
        type = site = resultUrl = url = null;
        // The task still starts, and resolveUrl overwrites this value with its own result or
        // error.
        if (TextUtils.isEmpty(proxyURL) || !proxyURL.startsWith("moli://")) {
            resultUrl = "error://url=null";
        }
        // Unlike the other stats times, this one is stored in milliseconds.
        stats.beginParseTime=System.currentTimeMillis();
        (worker = new Thread(new AppParseTask(this, proxyURL))).start();
    }

    @Override
    public final synchronized void endParse(String proxyURL) {
        super.endParse(proxyURL);
        // The running worker is not interrupted; clearing worker only makes publish ignore its
        // later results.
        worker = null;
        headers = null;
        type = site = resultUrl = url = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        // If startParse runs again, worker points at the new thread, so values from the older
        // thread are dropped.
        if (worker == Thread.currentThread()) {
            resultUrl = url;
        }
    }
}
