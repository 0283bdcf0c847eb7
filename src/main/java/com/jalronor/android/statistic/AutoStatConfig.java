/*
 * Downloads a JSON object of stat settings over HTTP, decodes it, and publishes it as a map from
 * each key to an integer. In debug builds, the constructor starts a timer that calls refresh. Each
 * refresh downloads on a new thread and replaces the map only after the whole object parses, so
 * getList returns either the old map or a complete new one.
 */
package com.jalronor.android.statistic;

import com.belnovio.android.util.Utility;
import com.belnovio.videoparser.HttpRequester;
import com.belnovio.videoparser.ResponseDecoder;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AutoStatConfig {
    private static final String kApiFormat = "http://api.stat.example/v20/tv/stat.json";
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms, which is two hours.
     */
    private static final int kCheckInterval = 1000 * 60 * 60 * 2;
    private Timer mCheckTimer;

    Map mStatList = Collections.synchronizedMap(new HashMap());

    /**
     * Returns the decoded body, or null if the request or decoding throws; refresh treats null as
     * "keep the current map".
     */
    final String downloadConfig() {
        HttpRequester httpRequester = new HttpRequester();
        String strUrl = String.format(kApiFormat);
        String serviceInfo = null;
        String jsonData = null;
        try {
            jsonData = httpRequester.request(strUrl, null, null, null, "utf-8", false);
            serviceInfo = ResponseDecoder.decode(jsonData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return serviceInfo;
    }

    final void refresh() {
        (new Thread(new Runnable() {
            public void run() {
                String config = downloadConfig();
                if (config != null) {
                    try {
                        JSONObject object = new JSONObject(config);
                        Iterator iter = object.keys();
                        Map list = Collections.synchronizedMap(new HashMap());
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            // optInt gives 0 for a value that cannot be read as a number.
                            list.put(key, object.optInt(key));
                        }
                        // Reached only after every key is copied, so a parse error leaves the
                        // previous map in place.
                        mStatList = list;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        )).start();
    }

    public AutoStatConfig() {
        if (Utility.DEBUG) {
            // Reloads the configuration immediately and then every kCheckInterval ms
            mCheckTimer = new Timer(true);
            mCheckTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refresh();
                }
            }, 0, kCheckInterval);
        }
    }

    /**
     * Returns the shared map itself; a later refresh replaces the field rather than changing this
     * map.
     */
    public synchronized Map getList() {
        return mStatList;
    }
}
