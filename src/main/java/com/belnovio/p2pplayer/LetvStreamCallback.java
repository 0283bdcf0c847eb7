/*
 * Fetches the gslb playback description for one stream id and passes the outcome to its LetvParser
 * through setResult. requestStream records the stream id and starts an asynchronous request with
 * this object as the listener. onComplete parses the reply as an XML document and accepts its
 * location only when that location names the same stream id. Bad input reports an error marker,
 * while a failed request reports nothing, so the parser's result stays null.
 */
package com.belnovio.p2pplayer;

import android.webkit.CookieManager;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class LetvStreamCallback implements HttpRequest.OnRequestComplete {
    private LetvParser parser = null;
    private String stream_id = null;
    private String url = null;

    public LetvStreamCallback(LetvParser parser) {
        this.parser = parser;
    }

    public final void requestStream(String originUrl) {
        if (originUrl == null) {
            if (parser != null) {
                parser.setResult("error://proxy=null");
            }
            return;
        }

        this.url = originUrl;
        stream_id = null;
        int key_start = originUrl.indexOf("stream_id=");
        // Finds the first '&' after stream_id, so stream_id must be followed by '&'.
        int key_end = originUrl.indexOf("&", key_start);
        if (key_start > 0 && key_end > 0)
            stream_id = originUrl.substring(key_start + 10, key_end);
        if (stream_id == null) {
            if (parser != null) {
                parser.setResult("error://_stream_id=null");
            }
            return;
        }
        String url = String.format("http://live.gslb.letv.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1002&termid=3&playid=1&play=0&ostype=android&hwtype=C1S&expect=1&format=2&utp=645&m3v=1&mslice=5", stream_id);
        HttpRequest.asyncRequest(url, null, this);
    }

    @Override
    public final void onComplete(int responseCode, Map headers, byte[] recvData)
    {
        String recvText = null;
        if(recvData == null)
        {
            if (parser != null) {
                parser.setResult("error://data=null");
            }
            return;
        }

        String location = null;
        Document doc = null;
        try {
            recvText = new String(recvData, "UTF-8");
            Utility.LogD("Debug", "json = " + recvText);
        }
        catch (Exception e) {
        }

        if (recvText != null) {
            doc = Utility.getDocument(recvText);
        }

        // The location is read only when the document also has a watcher node.
        if (doc != null && Utility.getNode(doc, "watcher") != null) {
            Node locationNode = Utility.getNode(doc, "location");
            if (locationNode != null)
                location = locationNode.getTextContent().trim();
        }

        if (headers != null && location != null)
        {
            List<String> cookies = (List<String>)headers.get("Set-Cookie");
            if (cookies != null)
            {
                // Cookie values are joined with no separator and stored against the location url.
                String realCookie = "";
                for (String cookie : cookies)
                {
                    realCookie += cookie;
                }
                if (realCookie.length() > 0)
                    CookieManager.getInstance().setCookie(location, realCookie);
            }
        }

        if (location != null && location.length() > 0) {
            String key = null;
            int key_start = location.indexOf("stream_id=");
            int key_end = location.indexOf("&", key_start);
            if (key_start > 0 && key_end > 0)
                key = location.substring(key_start + 10, key_end);
            // stream_id is the field set by the latest requestStream, so a reply for an earlier id
            // is dropped once a newer request has replaced it.
            if (key != null && key.equals(stream_id))
                if (parser != null) {
                    parser.setResult(location);
                }
        }
    }

    @Override
    public final void onError(Exception e)
    {
        // The error is only printed and setResult is not called, so the parser keeps a null
        // result.
        e.printStackTrace();
    }
}
