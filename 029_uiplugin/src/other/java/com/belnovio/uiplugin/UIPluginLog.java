/*
 * Sends playback events and errors as HTTP GET requests whose query strings carry the report, each
 * on a background thread so the caller never waits on the network. log and logError follow the
 * same steps. They take numeric ids from the optional video map, build the call-specific query,
 * append a shared block of device, app and user fields, add request headers, and pass the URL and
 * headers to SendRequest. SendRequest opens the connection, sets fixed headers and a connect
 * timeout, and treats any status below 400 as success.
 */
package com.belnovio.uiplugin;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.util.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UIPluginLog {
    public static final String kLogTag = "UIPluginLog";

    private static final String kDefaultLogApi = "http://log.player.example:9312/emotion";
    private static final String kErrorLogApi = "http://log.player.example:9312/lsfail";

    public static void log(int pver, int sportviId, Map<String, Object> video, String code, int mode) {
        int vid = 0, cid = 0, mid = 0, eid = 0;
        // With no map, vid, cid, mid and eid all stay 0. Otherwise each is parsed from the
        // matching map value by Utility.parseInt.
        if(video != null) {
            vid = Utility.parseInt(video.get("vid"));
            cid = Utility.parseInt(video.get("cid"));
            mid = Utility.parseInt(video.get("mid"));
            eid = Utility.parseInt(video.get("eid"));
        }

        final StringBuilder requestBuilder = new StringBuilder();

        // Every field in this shared block starts with an ampersand, so it can be appended
        // directly after the call-specific query. Only OS release, user id and device model go
        // through Utility.encode. The other values are inserted as returned.
        requestBuilder.append(String.format("&v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&md=%s&mc=%s",
                Utility.getVersionCode(),
                BaseSetting.getMyUUID(), BaseSetting.getAppArg(), Utility.encode(android.os.Build.VERSION.RELEASE),
                "android", BaseSetting.getBuildType().ordinal(), Utility.getVersionName(), BaseSetting.getDeviceID(),
                Utility.encode(BaseSetting.getUserID()), Utility.encode(android.os.Build.MODEL),
                BaseSetting.getMarketChannel()));
        StringBuilder queryBuilder = new StringBuilder();
        // Order is endpoint, call fields, shared block, then "&debug=0" only when Utility.DEBUG is
        // true. code is inserted as given, so callers pass text that is already valid in a URL.
        queryBuilder.append(String.format("%s?code=%s&pver=%d&mode=%d&region=%s&vid=%d&cid=%d&mid=%d&eid=%d&sportid=%d%s%s",
                kDefaultLogApi, code, pver, mode,
                Utility.encode(BaseSetting.getConfig("config_ipinfo","")),
                vid, cid, mid, eid, sportviId,
                requestBuilder.toString(), (Utility.DEBUG ? "&debug=0" : "")));

        final String url = queryBuilder.toString();

        // The video and sport ids also go out as headers, so the endpoint gets them whether it
        // reads the query or the headers.
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("M-UUID", BaseSetting.getMyUUID());
        headers.put("M-Video-Id", String.valueOf(vid));
        headers.put("M-Sport-Id", String.valueOf(sportviId));

        // SendRequest's boolean result is dropped, so a failed send is never reported to the
        // caller.
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                SendRequest(url, headers);
            }
        });
    }

    public static void logError(int pver, int sportviId, Map<String, Object> video, int errorCode, String errorString) {
        // Error text is cut to its first 50 characters. For example, a 120-character message keeps
        // characters 0 to 49. Null and short strings pass through unchanged.
        if (errorString != null  && errorString.length() > 50) {
            errorString = errorString.substring(0, 50);
        }

        int vid = 0, cid = 0, mid = 0, eid = 0;
        if(video != null) {
            vid = Utility.parseInt(video.get("vid"));
            cid = Utility.parseInt(video.get("cid"));
            mid = Utility.parseInt(video.get("mid"));
            eid = Utility.parseInt(video.get("eid"));
        }

        final StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append(String.format("&v=%d&u=%s&app=%s&os=%s&c=%s&bt=%s&vn=%s&did=%s&uid=%s&md=%s&mc=%s",
                Utility.getVersionCode(),
                BaseSetting.getMyUUID(), BaseSetting.getAppArg(), Utility.encode(android.os.Build.VERSION.RELEASE),
                "android", BaseSetting.getBuildType().ordinal(), Utility.getVersionName(), BaseSetting.getDeviceID(),
                Utility.encode(BaseSetting.getUserID()), Utility.encode(android.os.Build.MODEL),
                BaseSetting.getMarketChannel()));

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append(String.format("%s?ecode=%d&pver=%d&region=%s&vid=%d&cid=%d&mid=%d&eid=%d&sportid=%d%s%s",
                kErrorLogApi, errorCode, pver,
                Utility.encode(BaseSetting.getConfig("config_ipinfo","")),
                vid, cid, mid, eid, sportviId,
                requestBuilder.toString(), (Utility.DEBUG ? "&debug=0" : "")));
        final String url = queryBuilder.toString();

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("M-UUID", BaseSetting.getMyUUID());
        headers.put("M-Video-Id", String.valueOf(vid));
        headers.put("M-Sport-Id", String.valueOf(sportviId));
        // Unlike log, the error text travels only in this encoded header and is not in the query.
        // The query carries the numeric errorCode as ecode.
        headers.put("M-Error", Utility.encode(errorString));

        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                SendRequest(url, headers);
            }
        });
    }

    private void buildRequest(StringBuilder builder, Map<String, String> params) {

    }

    /**
     * Returns false when the URL is malformed, the connection cannot be opened, the method is
     * rejected or reading the status throws. It returns true only for a status below 400. For
     * example, 204 gives true and 404 gives false.
     */
    public static boolean SendRequest(String url, Map<String, String> headers) {
        Utility.LogD(kLogTag, "SendRequest url=" + url);
        boolean bResult = false;
        URL url2 = null;
        try {
            url2 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bResult;
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url2.openConnection();
        } catch (IOException e) {
            return bResult;
        }

        con.setRequestProperty("Version", "HTTP/1.1");
        con.setRequestProperty("Accept", "*/*");
        con.setRequestProperty("Accept-Encoding", "deflate");
        con.setRequestProperty("Connection", "close");
        // 4000 ms bounds only the connect phase. No read timeout is set here, so the connection's
        // default applies while waiting for the status.
        con.setConnectTimeout(4000);
        // Caller headers are set after the fixed ones, so a caller key with the same name replaces
        // the fixed value.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                con.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        try {
            con.setRequestMethod("GET");
        } catch (ProtocolException e) {
            return bResult;
        }

        try {
            // getResponseCode sends the request and blocks until the status arrives. The body is
            // never read, and only the status decides the result.
            int responseCode = con.getResponseCode();
            if (responseCode < 400) {
                bResult = true;
            }
        } catch (IOException e) {
            bResult = false;
        }

        return bResult;
    }

}
