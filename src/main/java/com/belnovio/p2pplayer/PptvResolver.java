/*
 * Runs the network half of PptvSource resolution in the background. Numeric channel ids are
 * treated as video ids: their web m3u8 playlist is fetched and channelId is replaced by a segment
 * taken from a URL inside it. A fixed page is then scraped for the kk value, and the final
 * asynchronous request is sent with the PptvSource as its callback, so the reply reaches
 * onComplete or onError.
 */
package com.belnovio.p2pplayer;

import com.belnovio.android.net.util.HttpRequest;

final class PptvResolver
    implements Runnable
{

    PptvResolver(PptvSource pptvsource)
    {
        owner = pptvsource;
    }

    public final void run()
    {
        int i = 0;
        try
        {
            // The parse is only a test; ids that are not digits, or that are too large for an int,
            // take the live API branch.
            Integer.parseInt(owner.channelId);
            i = 1;
        }
        catch (NumberFormatException numberformatexception) { }
        catch (Exception exception) { }
        if (i == 1)
        {
            String s = HttpRequest.httpRequestString((new StringBuilder("http://web-play.ixraren.com/web-m3u8-")).append(owner.channelId).append(".m3u8").toString());
            if (s != null && s.indexOf("http://") >= 0)
            {
                s = LibraryUtils.substringBetween(s, "http://", ".m3u8");
                owner.channelId = PptvSource.lastPathSegment(s);
            }
            owner.stats.sourceType = "pptv_vid";
        } else
        {
            owner.stats.sourceType = "pptv_live_api";
        }
        // The kk token is scraped from a fixed page; if it is missing, accessKey stays null and the
        // built URL carries "kk=null".
        String page = HttpRequest.httpRequestString("http://m.ixraren.com/show/h1G4Np4EdLIVkics.html");
        if (page != null && page.indexOf("\"kk\":\"") >= 0)
            owner.accessKey = LibraryUtils.substringBetween(page, "\"kk\":\"", "\"");
        // The reply to this request is delivered to PptvSource.onComplete, together with its
        // headers.
        HttpRequest.asyncRequest((new StringBuilder("http://jump.synacast.com/live2/")).append(owner.channelId).toString(), null, owner);
    }

    final PptvSource owner;
}
