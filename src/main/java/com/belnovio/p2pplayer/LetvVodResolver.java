/*
 * Resolves a letv-vod link, whose payload is Base64, into a playable url. startParse clears state
 * and starts a LetvVodResolveTask, which runs resolveUrl. On newer app versions with the config
 * switch on, a local LeService url is preferred. A url without "&format=1" is used as is.
 * Otherwise fetchRedirects reads the JSON location list: one candidate is taken directly, or
 * several are raced by probe threads against a LetvVodTimeoutTask. endParse stops the race and,
 * when the service is bound, stops playback and unbinds.
 */
package com.belnovio.p2pplayer;

import android.content.ServiceConnection;
import android.os.SystemClock;
import android.text.TextUtils;

import com.letv.pp.service.CdeService;
import com.letv.pp.service.LeService;
import com.letv.pp.service.LetvServerAIDL;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LetvVodResolver extends ParseStatsTracker {
    /**
     * Set and cleared by LetvServiceConnection; static, so all instances share it.
     */
    public static LetvServerAIDL service = null;
    String resolvedUrl = null;
    Timer timeoutTimer = null;
    private ServiceConnection connection = new LetvServiceConnection(this);

    void resolveUrl(String data) {
        String encoded = data.substring(15);// letv-vod://url=

        if (TextUtils.isEmpty(encoded)) {
            resolvedUrl = "error://url=null";
        }

        String url = ParserUtil.base64Decode(encoded);
        if (TextUtils.isEmpty(url)) {
            resolvedUrl = "error://base64DecodeError";
        }
        int version = Utility.getVersionCode();
        // Versions below 65, or with the switch off, skip the local service and go straight to the
        // remote path.
        if (version >= 65
                && BaseSetting.getConfigBoolean(
                        "", true)) {
            // Prefer the local CDE service url when it is available
            String loadUrl = resolveBaseUrl(url);
            // Only a loopback url is accepted here; an error marker or any other value falls
            // through to the remote path.
            if (!TextUtils.isEmpty(loadUrl)
                    && loadUrl.startsWith("http://127.0.0.1")) {
                resolvedUrl = loadUrl;
                return;
            }
        }

        if (!url.contains("&format=1")) {
            resolvedUrl = url;
            return;
        }

        List proxyList = fetchRedirects(url);
        int timeout = BaseSetting.getConfigInt("config_p2pparse_httptimeout", 0);
        if (proxyList == null || proxyList.size() <= 0) {
            resolvedUrl = "error://proxy=null";
        } else if (proxyList.size() == 1 || timeout <= 0) {
            resolvedUrl = (String) proxyList.get(0);
        } else {
            // Several proxies: probe them all, the first valid one wins
            startProbes(timeout, proxyList);
        }
    }

    /**
     * On each of its own failure branches it returns a one-element list holding an error marker,
     * which resolveUrl then takes as the result through its size-one branch.
     */
    private static List fetchRedirects(String url) {
        List proxyList = new ArrayList();
        if (TextUtils.isEmpty(url)) {
            proxyList.add("error://Url=null");
        } else {
            Map headers = new HashMap(2);
            headers.put("User-Agent", "SuperNode Downloader/1.0.12");
            headers.put("Connection", "close");
            String txt = HttpHelper.getContent2(url, headers, true);
            if (TextUtils.isEmpty(txt)) {
                proxyList.add("error://Url=null");
            } else {
                // Collect every "location" entry of the JSON answer
                txt = txt.replace("\\", "").replace(" ", "");
                if (!txt.contains("\"location\":\"http:")) {
                    proxyList.add("error://M3U8UrlError");
                } else {
                    proxyList = ParserUtil.findAllGroups(txt,
                            "\"location\":\"(.*?)\"");
                    if (proxyList == null || proxyList.size() <= 0) {
                        proxyList.add("error://M3U8UrlError");
                    }
                }
            }
        }
        return proxyList;
    }

    /**
     * A negative initLink is treated as a service not yet started: the service is started with the
     * app context, then the code waits one second before asking for the base url.
     */
    private static String resolveBaseUrl(String url) {
        String loadUrl;
        if (CdeService.initLink < 0) {
            LeService.mContext = Utility.getContext();
            if (LeService.mContext == null) {
                return "error://Context=null";
            } else {
                LeService.getInstance().start();
                SystemClock.sleep(1000L);
            }
        }
        loadUrl = LeService.getBaseUrl(url);
        if (!TextUtils.isEmpty(loadUrl)) {
            HttpHelper.isUrlReachable(loadUrl);
        }
        return loadUrl;
    }

    /**
     * Same race as the live resolver: the timer fires at timeout + 500 ms and is created under the
     * lock the probes take.
     */
    final void startProbes(final int timeout, List proxyList) {
        Map headers = new HashMap(2);
        headers.put("User-Agent", "SuperNode Downloader/1.0.12");
        headers.put("Connection", "close");
        synchronized (this) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new LetvVodTimeoutTask(this), timeout + 500);
        }

        for (Iterator it = proxyList.iterator(); it.hasNext();) {
            String m3u8Url = (String) it.next();
            if (TextUtils.isEmpty(m3u8Url)) {
                continue;
            }
            new Thread(new LetvVodProbeTask(this, m3u8Url, headers, timeout))
                    .start();
        }
    }

    protected final void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    void recordStats() {
        if (stats != null) {
            stats.endTime = System.currentTimeMillis() / 1000L;
            stats.resultUrl = resolvedUrl;
            stats.tag = "";
            stats.parserName = LetvVodResolver.class.getSimpleName();
        }
    }

    @Override
    public final boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url)
                && url.startsWith("letv-vod://url=");
    }

    @Override
    public final boolean isActive() {
        return resolvedUrl != null;
    }

    @Override
    public final String getRedirectUrl(String url) {
        return this.resolvedUrl;
    }

    @Override
    public final void startParse(String url) {
        super.startParse(url);
        // Cleared before the timer stops and the worker starts, so isActive reads false until this
        // parse settles.
        resolvedUrl = null;
        synchronized (this) {
            cancelTimer();
        }
        if (TextUtils.isEmpty(url)) {
            resolvedUrl = "error://url=null";
        } else {
            stats.startTime = System.currentTimeMillis();
            new Thread(new LetvVodResolveTask(this, url)).start();
        }
    }

    @Override
    public final void endParse(String url) {
        super.endParse(url);
        resolvedUrl = null;
        synchronized (this) {
            cancelTimer();
        }
        // stopPlay and unbind are tried only while a service is bound; any error they throw is
        // swallowed.
        if (service != null) {
            try {
                service.stopPlay();
                if (connection != null) {
                    Utility.getContext().unbindService(connection);
                }
            } catch (Throwable e) {
            }
        }
    }
}
