/*
 * Default parser that accepts no url and yields no result, while keeping a stats record for each
 * parse that subclasses fill in and toJson turns into a log object. The SourcePlayer methods
 * forward to the parser methods: start stores the url and begins a parse, isReady asks hasResult
 * about that stored url, stop(url) ends the parse, and destroy stops and then releases. Stats
 * exist only after the first startParse, so until then toJson returns null.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

public class BaseParser implements P2PPlayerBase, SourcePlayer {

    protected ParseStats stats = null;
    private String mUrl = null;

    private void clearStats() {
        if (stats != null) {
            stats = null;
        }
    }

    private void initStats() {
        if (stats != null) {
            stats = null;
        }
        // Each parse gets a new stats object, so no value from an earlier parse carries over.
        stats = new ParseStats();
    }

    @Override
    public boolean canParse(String proxyUrl) {
        return false;
    }

    @Override
    public String getParsedUrl(String proxyUrl) {
        return null;
    }

    @Override
    public boolean hasResult(String proxyURL) {
        return false;
    }

    @Override
    public void startParse(String proxyURL) {
        clearStats();
        initStats();
        // Times here are whole seconds since the epoch, from milliseconds divided by 1000.
        stats.startTime=System.currentTimeMillis()/1000;
    }

    @Override
    public void endParse(String proxyURL) {
        // Guards the case where endParse runs before any startParse and stats is still null.
        if (stats != null) {
            stats.stopTime=System.currentTimeMillis()/1000;
        }
    }

    @Override
    public void stop() {
        if (stats != null) {
            stats.stopTime=System.currentTimeMillis()/1000;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public final JSONObject toJson() {
        // Stays null when no parse has started. If any put throws, the partly filled object is
        // discarded and null is returned.
        JSONObject jsonData = null;
        if (stats != null) {
            jsonData = new JSONObject();
            try {
                jsonData.put("start", stats.startTime);
                jsonData.put("beginParse", stats.beginParseTime);
                jsonData.put("endParse", stats.endParseTime);
                jsonData.put("parsedURL", stats.parsedUrl);
                jsonData.put("stop", stats.stopTime);
                jsonData.put("parserName", stats.parserName);
                jsonData.put("parseType", stats.parseType);
            } catch (Exception e) {
                e.printStackTrace();
                jsonData = null;
            }
        }
        return jsonData;
    }

    @Override
    public Map getHeaders(String proxyUrl) {
        return null;
    }

    // SourcePlayer, as P2PPlayerDelegate calls it
    @Override
    public boolean canHandle(String url) {
        return canParse(url);
    }

    @Override
    public void start(String url) {
        mUrl = url;
        startParse(url);
    }

    @Override
    public void stop(String url) {
        endParse(url);
    }

    @Override
    public boolean isReady() {
        // Uses the url from the last start call, which is null if start was never called.
        return hasResult(mUrl);
    }

    @Override
    public String getPlayUrl(String url) {
        return getParsedUrl(url);
    }

    @Override
    public Map getHttpHeader(String url) {
        return getHeaders(url);
    }

    @Override
    public boolean isLoadAd(String url) {
        return false;
    }

    @Override
    public String getLoadAdJson(String url) {
        return null;
    }

    @Override
    public JSONObject getLog() {
        return toJson();
    }

    @Override
    public void destroy() {
        // The stop time is stamped first, then release runs; the base release does nothing.
        stop();
        release();
    }
}
