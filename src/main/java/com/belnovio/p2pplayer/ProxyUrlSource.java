package com.belnovio.p2pplayer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belnovio.proxy.LocalProxyServer;
import com.belnovio.proxy.UrlUtils;
import com.live.StreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ProxyUrlSource extends BaseParser {
    /**
     * Null while a parse is running; assigned only through publish.
     */
    String proxyUrl = null;
    /**
     * The only thread whose results publish accepts; it is replaced by each startParse and cleared
     * by endParse.
     */
    private Thread worker = null;
    /**
     * Headers decoded from the ua and rf parameters of a vod url; they are sent on the probe
     * request and also handed to the registered StreamSource.
     */
    HashMap requestHeaders = null;
    String targetUrl = null;

    void recordStats() {
        if (this.stats != null) {
            // finishTime is counted in seconds, while startParse sets startTime in milliseconds.
            this.stats.finishTime = System.currentTimeMillis() / 1000;
            this.stats.resultUrl = this.proxyUrl;
            this.stats.serverName = "_moliServer";
            this.stats.parserName = ProxyUrlSource.class.getSimpleName();
        }
    }

    /**
     * Sets proxyUrl in every branch except when an exception escapes from closing the stream;
     * hasResult depends on proxyUrl becoming non-null.
     */
    void resolveUrl(String url) throws IOException {
        if (TextUtils.isEmpty(url)) {
            publish("error://url=null");
            return;
        }
        LocalProxyServer.startServer();
        // Up to 30 polls 100 ms apart, so the wait lasts about three seconds before giving up.
        int retries = 30;
        // wait for the local proxy server to come up
        while (!LocalProxyServer.isRunning) {
            SystemClock.sleep(100);
            if (--retries <= 0) {
                break;
            }
        }
        if (!LocalProxyServer.isRunning) {
            // Publishing here does not end the method, so a later branch may still publish and
            // replace this error.
            publish("error://ServerStartError");
        }
        if (url.startsWith("http://vtime.cntv.cloudcdn.net:8000") && url.contains(".m3u8")) {
            publish(String.format("http://127.0.0.1:%d/proxy.m3u8?s=cntv&vid=%s", new Object[]{Integer.valueOf(LocalProxyServer.port), UrlUtils.encode(url)}));
        } else if (url.startsWith("http://mobile.xmiptv.com.cn")) {
            publish(String.format("http://127.0.0.1:%d/proxy.m3u8?s=xmiptv&vid=%s", new Object[]{Integer.valueOf(LocalProxyServer.port), UrlUtils.encode(url)}));
        } else if (url.startsWith("moliproxy://")) {
            publish(String.format("http://127.0.0.1:%d/play?%s", new Object[]{Integer.valueOf(LocalProxyServer.port), url.substring(12)}));
        } else if (url.startsWith("moli://t=vod") && isWasuUrl(url)) {
            if (!TextUtils.isEmpty(url) && url.contains("&") && url.contains("=")) {
                this.requestHeaders = new HashMap();
                String[] params = url.substring(7, url.length()).split("&");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].contains("=")) {
                        String[] pair = params[i].split("=");
                        if (pair != null && pair.length == 2 && !TextUtils.isEmpty(pair[0]) && !TextUtils.isEmpty(pair[1])) {
                            if (pair[0].equals("u")) {
                                this.targetUrl = UrlUtils.decode(pair[1]);
                            } else if (pair[0].equals("ua")) {
                                this.requestHeaders.put("User-Agent", UrlUtils.decode(pair[1]));
                            } else if (pair[0].equals("rf")) {
                                this.requestHeaders.put("Referer", UrlUtils.decode(pair[1]));
                            }
                        }
                    }
                }
            }
            // Without a u parameter there is nothing to fetch.
            if (TextUtils.isEmpty(this.targetUrl)) {
                publish("error://url=null");
                return;
            }
            InputStream inputStream = null;
            HttpURLConnection httpURLConnection = null;
            try {
                httpURLConnection = (HttpURLConnection) new URL(this.targetUrl).openConnection();
                httpURLConnection.setUseCaches(false);
                if (this.requestHeaders != null && this.requestHeaders.size() > 0) {
                    for (Map.Entry entry : (Set<Map.Entry>) this.requestHeaders.entrySet()) {
                        httpURLConnection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
                    }
                }
                httpURLConnection.connect();
                int responseCode = httpURLConnection.getResponseCode();
                // Any status outside 200 to 399 is treated as a failed connection.
                if (200 > responseCode || responseCode >= 400) {
                    publish("error://ConnectFail");
                } else {
                    inputStream = httpURLConnection.getInputStream();
                    String contentEncoding = httpURLConnection.getContentEncoding();
                    if (!TextUtils.isEmpty(contentEncoding)) {
                        // Only gzip and deflate are unwrapped, compared case-insensitively; any
                        // other encoding is read as it is.
                        if (contentEncoding.toLowerCase().equals("gzip")) {
                            inputStream = new GZIPInputStream(inputStream);
                        }
                        if (contentEncoding.toLowerCase().equals("deflate")) {
                            inputStream = new InflaterInputStream(inputStream);
                        }
                    }
                    // the first bytes tell an m3u8 playlist from a plain video
                    byte[] buffer = new byte[1024];
                    String content = null;
                    // A single read inspects at most the first 1024 bytes, and the decoded text is
                    // checked only for #EXTM3U.
                    if (inputStream.read(buffer) != -1) {
                        content = new String(buffer);
                    }
                    if (TextUtils.isEmpty(content)) {
                        publish("error://proxy=NoContent");
                    } else {
                        // The final connection url is registered with the request headers under a
                        // fresh UUID, and the published url addresses it by that id with a 1.m3u8
                        // or 1.mp4 suffix chosen from the content seen.
                        StreamSource streamSource = new StreamSource(httpURLConnection.getURL().toString(), this.requestHeaders);
                        UUID randomUUID = UUID.randomUUID();
                        LocalProxyServer.register(randomUUID.toString(), streamSource);
                        if (content.contains("#EXTM3U")) {
                            publish(String.format("http://127.0.0.1:%d/%s/%s", new Object[]{Integer.valueOf(LocalProxyServer.port), randomUUID, "1.m3u8"}));
                        } else {
                            publish(String.format("http://127.0.0.1:%d/%s/%s", new Object[]{Integer.valueOf(LocalProxyServer.port), randomUUID, "1.mp4"}));
                        }
                    }
                }
            } catch (Throwable e) {
                publish("error://Throwable");
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } else {
            publish("error://proxy=null");
        }
    }

    static boolean isWasuUrl(String url) {
        // A plain substring test anywhere in the url.
        return !TextUtils.isEmpty(url) && url.contains("site=wasu.cn");
    }

    private void parseParams(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("&") && videoUrl.contains("=")) {
            this.requestHeaders = new HashMap();
            String[] params = videoUrl.substring(7, videoUrl.length()).split("&");
            int i = 0;
            int length = params.length;
            while (i < length) {
                if (params[i].contains("=")) {
                    String[] pair = params[i].split("=");
                    if (!(pair == null || pair.length != 2 || TextUtils.isEmpty(pair[0]) || TextUtils.isEmpty(pair[1]))) {
                        if (pair[0].equals("u")) {
                            this.targetUrl = UrlUtils.decode(pair[1]);
                        } else if (pair[0].equals("ua")) {
                            this.requestHeaders.put("User-Agent", UrlUtils.decode(pair[1]));
                        } else if (pair[0].equals("rf")) {
                            this.requestHeaders.put("Referer", UrlUtils.decode(pair[1]));
                        }
                    }
                }
                i++;
            }
        }
    }

    @Override
    public final boolean hasResult(String url) {
        return this.proxyUrl != null;
    }

    @Override
    public final boolean canParse(String videoUrl) {
        boolean result = true;
        if (TextUtils.isEmpty(videoUrl)) {
            return false;
        }
        if (videoUrl.startsWith("http://vtime.cntv.cloudcdn.net:8000") && videoUrl.contains(".m3u8")) {
            return true;
        }
        if (videoUrl.startsWith("moliproxy://")) {
            return true;
        }
        if (videoUrl.startsWith("http://mobile.xmiptv.com.cn")) {
            return true;
        }
        if (!videoUrl.startsWith("moli://t=vod") || !isWasuUrl(videoUrl)) {
            result = false;
        }
        return result;
    }

    @Override
    public final String getParsedUrl(String sourceUrl) {
        return this.proxyUrl;
    }

    @Override
    public final void stop() {
        super.stop();
        // Also calls LocalProxyServer.stopServer, beyond the release that endParse performs.
        LocalProxyServer.stopServer();
    }

    @Override
    public final synchronized void startParse(String videoUrl) {
        super.startParse(videoUrl);
        // Results from an earlier parse are cleared before the worker starts, so hasResult stays
        // false until the new result is set.
        this.requestHeaders = null;
        this.targetUrl = null;
        this.proxyUrl = null;
        // worker is assigned inside this synchronized method before the thread starts, so publish,
        // which is also synchronized, already sees the new thread as current.
        this.stats.startTime = System.currentTimeMillis();
        (worker = new Thread(new ProxyStartTask(this, videoUrl))).start();
    }

    @Override
    public final synchronized void endParse(String sourceUrl) {
        super.endParse(sourceUrl);
        LocalProxyServer.release();
        // Clearing worker makes publish ignore anything the thread produces later; proxyUrl itself
        // keeps its last value.
        worker = null;
        this.requestHeaders = null;
        this.targetUrl = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        // Identity check against the thread started by the latest startParse.
        if (worker == Thread.currentThread()) {
            this.proxyUrl = url;
        }
    }
}
