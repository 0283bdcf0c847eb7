/*
 * Fetches the startup ad settings in the background. When they select mode 3 with a log URL, it
 * obtains the detailed config JSON, builds a DbAdConfig and starts scheduling. The detailed JSON
 * comes from the disk cache if it is under six hours old. Otherwise a first request returns a URL,
 * a second request to that URL returns the JSON, and that response is cached under the first URL.
 */
package com.belnovio.dataplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;

import org.json.JSONObject;

final class LoadConfigRunnable implements Runnable {

    @Override
    public final void run() {
        Utility.LogD("DbHandler", "DbHandler mLoadConfigRunnable");
        try {
            JSONObject jsonObj = JsonUtil.getJsonObject(HttpRequest
                    .httpRequestString(String.format("http://%s/getad.aspx?p=%s&%s", DbHandler.getAdDomain(), "startup", BaseSetting.getArguments())));
            // Mode defaults to 0 when absent, and only mode 3 with a non-empty log URL continues.
            int mode = JsonUtil.getJsonInt(jsonObj, "mode", 0);
            // logUrl is stored even when the mode check fails, and SendAdLogRunnable reads it.
            DbHandler.logUrl = JsonUtil.getJsonString(jsonObj, "log");
            if (mode == 3 && !Utility.stringIsEmpty(DbHandler.logUrl)) {
                JSONObject json = JsonUtil.getJsonObject(AdDataCache
                        .readFreshCache("http://data.videoapp.example/v20/tv/CacheRedis.aspx?method=get&type=mdb&streamid=0001"));
                if (json == null) {
                    String url = HttpRequest
                            .httpRequestString("http://data.videoapp.example/v20/tv/CacheRedis.aspx?method=get&type=mdb&streamid=0001");
                    // The first response is used as the URL for a second request.
                    if (!Utility.stringIsEmpty(url)) {
                        String str = HttpRequest.httpRequestString(url);
                        json = JsonUtil.getJsonObject(str);
                        // Only text that parses as JSON is cached, so a bad response is fetched
                        // again next time.
                        if (json != null)
                            AdDataCache
                                    .saveCacheText("http://data.videoapp.example/v20/tv/CacheRedis.aspx?method=get&type=mdb&streamid=0001", str);
                    }
                }

                // Without a config the handler stops, and startDbHandler has to be called again
                // for another attempt.
                if (json != null) {
                    DbHandler.config = new DbAdConfig(json);
                    DbHandler.configLoadTime = System.currentTimeMillis();
                    DbHandler.scheduleTask.run();
                } else
                    DbHandler.running = false;
            }
        } catch (Throwable e) {
        }
    }

}
