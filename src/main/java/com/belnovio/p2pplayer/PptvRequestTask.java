/*
 * Worker that prepares a PptvSource for its jump request. It may replace a numeric channel id with
 * one taken from a playlist page, records which path was taken in the owner's stats, and fetches
 * an access key into the owner. It then fires an asynchronous request with the owner as the
 * callback. It writes straight into the owner's fields, so the owner should read channelId and
 * accessKey only after its callback runs.
 */
package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

final class PptvRequestTask
    implements Runnable
{
    final PptvSource owner;

    PptvRequestTask(PptvSource owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // The id counts as numeric only when Integer.parseInt accepts it, so ids beyond int range
        // take the live-API path.
        boolean numericId = false;
        try {
            Integer.parseInt(this.owner.channelId);
            numericId = true;
        } catch (NumberFormatException e) {
        } catch (Exception e) {
        }
        if (numericId) {
            String url = "http://web-play.ixraren.com/web-m3u8-" + this.owner.channelId + ".m3u8";
            String webPage = HttpRequest.httpRequestString(url);
            if (webPage != null && webPage.indexOf("http://") >= 0) {
                webPage = P2pUtils.extractBetween(webPage, "http://", ".m3u8");
                this.owner.channelId = PptvSource.lastPathSegment(webPage);
            }
            this.owner.stats.parseType = "pptv_vid";
        } else {
            this.owner.stats.parseType = "pptv_live_api";
        }
        String webPage = HttpRequest.httpRequestString("http://m.ixraren.com/show/h1G4Np4EdLIVkics.html");
        // accessKey keeps its previous value when the page cannot be fetched or has no "kk" field.
        if ((webPage != null) && (webPage.indexOf("\"kk\":\"") >= 0))
            this.owner.accessKey = P2pUtils.extractBetween(webPage, "\"kk\":\"", "\"");
        String jumpUrl = "http://jump.synacast.com/live2/" + this.owner.channelId;
        HttpRequest.asyncRequest(jumpUrl, null, owner);
    }
}
