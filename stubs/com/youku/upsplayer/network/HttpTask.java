package com.youku.upsplayer.network;

import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * A GET of a UPS URL. The outcome is written into the ConnectStat; the body (UTF-8) is answered
 * only with response code 200, null otherwise.
 */
public class HttpTask {
    private static final String TAG = "HttpTask";

    public String getData(String url, NetworkParameter parameter, ConnectStat stat) {
        stat.url = url;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            if (parameter != null) {
                conn.setConnectTimeout(parameter.connect_timeout);
                conn.setReadTimeout(parameter.read_timeout);
                if (parameter.userAgent != null && parameter.userAgent.length() > 0) {
                    conn.setRequestProperty("User-Agent", parameter.userAgent);
                }
                if (parameter.cookie != null && parameter.cookie.length() > 0) {
                    conn.setRequestProperty("Cookie", parameter.cookie);
                }
            }
            conn.connect();
            stat.connect_success = true;
            stat.response_code = conn.getResponseCode();
            if (stat.response_code != HttpURLConnection.HTTP_OK) {
                stat.errMsg = conn.getResponseMessage();
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.d(TAG, "getData " + url + " failed: " + e);
            stat.errMsg = e.toString();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
