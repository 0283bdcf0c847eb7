package com.ixraren.medialib;

import android.content.Context;

import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.service.bip.BIPManager;
import com.ixraren.ottplayer.qos.QosReporter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * The PPTV servers of a test, on this machine: the PPTV SDK's EPG, play and QoS hosts point at a local server, and
 * its player statistics are off.
 */
public final class PptvTestServer {
    private PptvTestServer() {
    }

    public static void pointAt(String host, Context app) {
        UriUtils.EpgHost = "http://" + host + "/";
        UriUtils.PlayHost = "http://" + host + "/";
        QosReporter.QOS_HOST = host;
        BIPManager.getInstance(app).enableBip(false).enableQos(false);
    }

    /**
     * Serves each program asked for, and points the SDK at the server: its EPG detail (xml, or json where the OTT
     * player asks for it) and its play document, whose stream is show&lt;vid&gt;.mp4 under /media, seconds long.
     */
    public static void servePrograms(HttpServer server, String host, int seconds, Context app) {
        server.createContext("/detail.api", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String vid = query.replaceAll(".*vid=([0-9]*).*", "$1");
            reply(exchange, query.contains("format=json")
                    ? "{\"v\":{\"vid\":\"" + vid + "\",\"title\":\"Test Show\",\"type\":\"1\",\"vt\":\"3\",\"catalog\":\"film\","
                    + "\"video_list\":{\"playlink2\":{\"_attributes\":{\"id\":\"" + vid + "\",\"title\":\"Test Show\"}}}}}"
                    : "<v><vid>" + vid + "</vid><title>Test Show</title><type>1</type><vt>3</vt><video_list><playlink2 id=\"" + vid
                    + "\" title=\"Test Show\" sloturl=\"\" date=\"\" createTime=\"\"/></video_list></v>");
        });
        server.createContext("/boxplay.api", exchange -> {
            String vid = exchange.getRequestURI().getQuery().replaceAll(".*&id=([0-9]*).*", "$1");
            reply(exchange, "<root><channel id=\"" + vid + "\" dur=\"" + seconds + "\" vt=\"3\" nm=\"Test Show\" pno=\"\" fdn=\"0\" fd=\"0\">"
                    + "<file cur=\"1\"><item bitrate=\"800\" ft=\"1\" rid=\"show" + vid + ".mp4\" width=\"1280\" height=\"720\" vip=\"0\"/></file>"
                    + "</channel><dt ft=\"1\"><sh>" + host + "/media</sh><st>Mon, 14 Dec 2026 10:00:00 GMT</st>"
                    + "<bwt>0</bwt><key>k1</key></dt></root>");
        });
        pointAt(host, app);
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
