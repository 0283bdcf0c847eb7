/*
 * Collects timing for a single parse and exposes it through two interfaces; the SourcePlayer
 * methods only forward to their P2PSource counterparts, so both views share one stats record.
 * startParse, reached through start, must run first because it creates the record; until then
 * markStopped and endParse do nothing and toJson returns null. The P2PSource queries here return
 * false or null, and canHandle, isReady, getPlayUrl and the rest pass those results straight
 * through.
 */
package com.belnovio.p2pplayer;

import java.util.Map;

import org.json.JSONObject;

public class ParseStatsTracker implements P2PSource, SourcePlayer {
    /**
     * Null until startParse runs; each startParse swaps in a fresh record, so the log only ever
     * describes the latest parse.
     */
    protected ParseStats stats = null;

    /**
     * Drops the record, after which toJson returns null until the next startParse.
     */
    private void clearStats() {
        if (this.stats != null) {
            this.stats = null;
        }
    }

    /**
     * Replaces the record with an empty one, without stamping a start time as startParse does.
     */
    private void resetStats() {
        if (this.stats != null) {
            this.stats = null;
        }
        this.stats = new ParseStats();
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public boolean isValidUrl(String url) {
        return false;
    }

    @Override
    public boolean isCached(String url) {
        return false;
    }

    @Override
    public String getRedirectUrl(String url) {
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public String getParsedUrl(String mediaID) {
        return null;
    }

    @Override
    public Map getHeaders(String parsedURL) {
        return null;
    }

    /**
     * Returns null when no parse has started or when a put fails; fields this class never sets are
     * written as the record holds them.
     */
    @Override
    public final JSONObject toJson() {
        if (this.stats != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("start", this.stats.start);
                json.put("beginParse", this.stats.beginParse);
                json.put("endParse", this.stats.endParse);
                json.put("parsedURL", this.stats.parsedUrl);
                json.put("stop", this.stats.stop);
                json.put("parserName", this.stats.parserName);
                json.put("parseType", this.stats.parseType);
                return json;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void markStopped() {
        if (this.stats != null) {
            // Integer division truncates to whole seconds, e.g. 1,700,000,000,999 ms becomes
            // 1,700,000,000.
            this.stats.stop = System.currentTimeMillis() / 1000;
        }
    }

    @Override
    public void startParse(String url) {
        if (this.stats != null) {
            this.stats = null;
        }
        this.stats = new ParseStats();
        this.stats.start = System.currentTimeMillis() / 1000;
    }

    @Override
    public void endParse(String url) {
        if (this.stats != null) {
            this.stats.stop = System.currentTimeMillis() / 1000;
        }
    }

    // SourcePlayer, as P2PPlayerDelegate calls it
    @Override
    public boolean canHandle(String url) {
        return isValidUrl(url);
    }

    @Override
    public void start(String url) {
        startParse(url);
    }

    @Override
    public void stop(String url) {
        endParse(url);
    }

    @Override
    public boolean isReady() {
        return isActive();
    }

    @Override
    public String getPlayUrl(String url) {
        return getRedirectUrl(url);
    }

    @Override
    public Map getHttpHeader(String url) {
        return getHeaders(url);
    }

    @Override
    public boolean isLoadAd(String url) {
        return isCached(url);
    }

    @Override
    public String getLoadAdJson(String url) {
        return getParsedUrl(url);
    }

    @Override
    public JSONObject getLog() {
        return toJson();
    }

    @Override
    public void destroy() {
        markStopped();
        release();
    }
}
