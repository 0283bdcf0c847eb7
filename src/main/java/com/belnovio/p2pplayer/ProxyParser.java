package com.belnovio.p2pplayer;

import android.os.SystemClock;
import android.text.TextUtils;

import com.live.StreamSource;
import com.belnovio.proxy.LocalProxyServer;
import com.belnovio.proxy.UrlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public final class ProxyParser extends BaseParser {
    
    String resultUrl = null;
    private Thread worker = null;
    HashMap headers = null;
    String url = null;

    /**
     * ProxyParseTask calls this after resolveUrl returns. It copies whatever resultUrl holds,
     * which may be an error string, or null if publish ignored this thread.
     */
    void recordStats() {
        if (stats != null) {
            stats.endParseTime=System.currentTimeMillis()/1000;
            stats.parsedUrl=resultUrl;
            stats.parseType="_moliServer";
            stats.parserName=CditvWebParser.class.getSimpleName();
        }
        
    }
    private static boolean isWasu(String url) {
        return !TextUtils.isEmpty(url) && url.contains("site=wasu.cn");
    }
    
    // Reads the target url ("u") and the request headers from the query part of a moli:// url
    private void parseParams(String proxyURL) {
        if (!TextUtils.isEmpty(proxyURL) && proxyURL.contains("&") && proxyURL.contains("=")) {
            headers = new HashMap();
            String[] paramsInfo = proxyURL.substring(7, proxyURL.length()).replace("&ua=", "&User-Agent=").replace("&rf=", "&Referer=").split("&");
            for (int i=0;i<paramsInfo.length;i++) {
                if (paramsInfo[i].contains("=")) {
                    String[] info = paramsInfo[i].split("=");
                    // A value that itself contains '=' splits into more than two parts and is
                    // dropped, as is a pair with an empty key or value.
                    if (info != null && info.length == 2 && !TextUtils.isEmpty(info[0]) && !TextUtils.isEmpty(info[1])) {
                        if (info[0].equals("u")) {
                            url = UrlUtils.decode(info[1]);
                        } else {
                            headers.put(info[0], UrlUtils.decode(info[1]));
                        }
                    }
                }
            }
        }
    }
    /**
     * If the server fails to start, that error is published but the branches below still run, and
     * their publish replaces it.
     */
    void resolveUrl(String proxyURL) throws IOException {
        String result = null;
        if (!TextUtils.isEmpty(proxyURL)) {
            LocalProxyServer.startServer();
            // wait up to about three seconds for the local proxy server to come up
            int count = 30;
            while (!LocalProxyServer.isRunning) 
            {
                SystemClock.sleep(100);
                if (--count <= 0) {
                    break;
                }
            }
            if (!LocalProxyServer.isRunning){
                publish("error://ServerStartError");
            }
            if (proxyURL.startsWith("http://vtime.cntv.cloudcdn.net:8000") && proxyURL.contains(".m3u8")) {
                // The original url is encoded into the vid parameter of the local proxy path, with
                // s naming the source.
                publish(String.format("http://127.0.0.1:%d/proxy.m3u8?s=cntv&vid=%s", LocalProxyServer.port, UrlUtils.encode(proxyURL)));
                return;
            } else if (proxyURL.startsWith("http://mobile.xmiptv.com.cn")) {
                publish(String.format("http://127.0.0.1:%d/proxy.m3u8?s=xmiptv&vid=%s", LocalProxyServer.port, UrlUtils.encode(proxyURL)));
                return;
            } else if (proxyURL.startsWith("moli://t=vod") && isWasu(proxyURL)) {
                parseParams(proxyURL);
                // url was reset in startParse, so it is empty here only when the query had no
                // usable u pair.
                if (TextUtils.isEmpty(url)) {
                    publish("error://url=null");
                    return;
                }
                HttpURLConnection connection = null;
                InputStream inputStream = null;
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
                        inputStream = connection.getInputStream();
                        String contentEncoding = connection.getContentEncoding();
                        // Only "gzip" and "deflater", matched without regard to case, are
                        // unwrapped; any other encoding is read as it is.
                        if(!TextUtils.isEmpty(contentEncoding)){    
                            if(contentEncoding.toLowerCase().equals("gzip")){
                                inputStream = new GZIPInputStream(inputStream);  
                            }   
                            if(contentEncoding.toLowerCase().equals("deflater")){  
                                inputStream = new InflaterInputStream(inputStream);  
                            } 
                       }
                        // only the start of the body is needed to tell a playlist from a plain media file
                        byte[] bs = new byte[1024];
                        // One read fills at most 1024 bytes and may fill fewer. The whole buffer
                        // becomes the string, and result stays null at end of stream, which leads
                        // to NoContent.
                        if (inputStream.read(bs) != -1) {
                           result = new String(bs);
                        }
                        if (TextUtils.isEmpty(result)) {
                            publish("error://proxy=NoContent");
                        } else {
                            // getURL gives the url the connection ended at. The source is
                            // registered under a random UUID, and the published local path
                            // contains that id.
                            StreamSource source = new StreamSource(connection.getURL().toString(),headers);
                            UUID uuid  = UUID.randomUUID();
                            LocalProxyServer.register(uuid.toString(), source);
                            // The body's first bytes decide the suffix: "#EXTM3U" gives 1.m3u8,
                            // and anything else gives 1.mp4.
                            if (result.contains("#EXTM3U")) {
                                publish(String.format("http://127.0.0.1:%d/%s/%s", LocalProxyServer.port, uuid, "1.m3u8"));
                            } else {
                                publish(String.format("http://127.0.0.1:%d/%s/%s", LocalProxyServer.port, uuid, "1.mp4"));
                            }
                        }
                     } else {
                         publish("error://ConnectFail");
                    }
                    
                 } catch (Throwable e) {
                     publish("error://Throwable");
                } finally {
                    // An IOException from close propagates to ProxyParseTask, which then publishes
                    // the Throwable error and skips recordStats.
                    if(connection != null) {
                        connection.disconnect();
                    }
                    if (inputStream != null) {
                      inputStream.close();
                    }
                }
                return;
            } else {
                publish("error://proxy=null");
                return;
            }
        } else {
            publish("error://url=null");
        }
    }

    @Override
    public boolean canParse(String proxyUrl) {
        return !TextUtils.isEmpty(proxyUrl) && ((proxyUrl.startsWith("http://vtime.cntv.cloudcdn.net:8000") && proxyUrl.contains(".m3u8")) || proxyUrl.startsWith("http://mobile.xmiptv.com.cn"));
    }

    @Override
    public String getParsedUrl(String proxyURL) {
        return resultUrl;
    }

    @Override
    public void stop() {
        super.stop();
        // Besides stamping the stop time, this shuts down the shared local server.
        LocalProxyServer.stopServer();
    }

    @Override
    public boolean hasResult(String proxyURL) {
        return this.resultUrl != null;
    }

    @Override
    public synchronized void startParse(String proxyURL) {
        super.startParse(proxyURL);
        headers = null;
        url = null;
        resultUrl = null;
        // Stored in milliseconds, unlike the other stats times, which are in seconds.
        stats.beginParseTime=System.currentTimeMillis();
        (worker = new Thread(new ProxyParseTask(this, proxyURL))).start();
    }

    @Override
    public synchronized void endParse(String proxyURL) {
        super.endParse(proxyURL);
        
        // Clearing worker makes any later publish from the old thread a no-op. resultUrl is kept,
        // so getParsedUrl still returns the last result.
        LocalProxyServer.release();
        worker = null;
        headers = null;
        url = null;
    }

    /**
     * Stores a worker's result only while that worker's parse is the current one.
     */
    final synchronized void publish(String url) {
        // After endParse (worker null) or a newer startParse (a different thread), results from
        // the old thread are dropped.
        if (worker == Thread.currentThread()) {
            resultUrl = url;
        }
    }
}
