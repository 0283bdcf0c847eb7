/*
 * Resolves a trailer page on any host containing douban.com to an mp4 URL, stored as both SD and
 * HD. It first scans the mobile page HTML for the trailer-cover link. If that gives nothing, it
 * takes the numeric trailer id from the page URL and follows the redirect of the video_url
 * endpoint. Failures in the first stage do not stop the second. If neither stage produces a URL,
 * the last ParserException caught is rethrown; if there is none, a code 6 "result is zero" error
 * is thrown.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

public final class DoubanTrailerParser extends VideoParserBase
{

    /**
     * One map per parser instance, reused by every call, so an entry added once stays in the map
     * passed to later putCache calls.
     */
    protected HashMap extraInfo;
    
    public DoubanTrailerParser()
    {
        extraInfo = new HashMap();
    }

    @Override
    public final boolean accepts(Uri uri)
    {
        String host = uri.getHost().toLowerCase();
        return host.indexOf("douban.com") >= 0;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri)
    {
        HashMap hashmap = new HashMap();
        String pageUrl = uri.toString();
        ParserException parserexception;
        try
        {
            // The page is fetched with a mobile browser user agent, decoded as utf-8; the flags
            // passed as null and false are not explained here.
            String html = getHttpHelper().fetchString(pageUrl, "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36", null, null, "utf-8", false);
            // The trailer link is taken from the 200 characters after "trailer-cover"; a page
            // shorter than that throws, which is caught below and leads to the fallback.
            int i = html.indexOf("trailer-cover");
            // A match at index 0 is skipped just like a missing one, leaving the result empty for
            // the fallback.
            if (i > 0)
            {
                String videoUrl = RegexUtils.matchGroups("href=[\"]?([^\"]+)", html.substring(i, i + 200))[1];
                // A link without ".mp4" is ignored, so the fallback runs.
                if (!Utility.stringIsEmpty(videoUrl) && videoUrl.contains(".mp4"))
                {
                    hashmap.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                    hashmap.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                }
            }
            parserexception = null;
        }
        catch (ParserException e)
        {
            parserexception = e;
            parserexception.printStackTrace();
        }
        catch (Throwable throwable)
        {
            throwable.printStackTrace();
            // Non-parser failures in the first stage clear the stored exception, so if the
            // fallback also finds nothing the caller gets the generic "result is zero" error.
            parserexception = null;
        }
        // fall back to the trailer id api when the page has no direct mp4 link
        if (hashmap.size() == 0)
        {
            try
            {
                DoubanTrailerInfo trailerinfo = new DoubanTrailerInfo(this);
                // The trailer id is the numeric path segment after "trailer/", e.g.
                // ".../trailer/12345/" gives 12345.
                String vid = RegexUtils.matchGroups("trailer/([\\d]+)/", pageUrl)[1];
                if (!Utility.stringIsEmpty(vid))
                {
                    trailerinfo.trailerId = vid;
                    trailerinfo.pageUrl = pageUrl;
                }
                if (!Utility.stringIsEmpty(trailerinfo.trailerId))
                {
                    if (!Utility.stringIsEmpty(trailerinfo.trailerId))
                    {
                        String apiUrl = String.format("https://movie.douban.com/trailer/video_url?tid=%s", trailerinfo.trailerId);
                        if (!Utility.stringIsEmpty(apiUrl))
                        {
                            HashMap headers = new HashMap();
                            // The trailer page is sent as the referer, along with a desktop
                            // browser user agent.
                            headers.put("referer", trailerinfo.pageUrl);
                            headers.put("x-requested-with", "ShockwaveFlash/21.0.0.213");
                            headers.put("user-agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36");
                            // The redirect target is stored as both SD and HD when the
                            // lookup returns one.
                            String videoUrl = resolveRedirect(apiUrl, headers);
                            if (!Utility.stringIsEmpty(videoUrl))
                            {
                                hashmap.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                                hashmap.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                            }
                        }
                    }
                    if (hashmap.size() > 0)
                    {
                        // Marks these results with decodeType 2 in the cache keyed by the page
                        // URL, where DefaultVideoParser attaches it as extra info.
                        extraInfo.put("decodeType", "2");
                        putCache(uri.toString(), extraInfo);
                    }
                }
            }
            catch (ParserException e)
            {
                parserexception = e;
                parserexception.printStackTrace();
            }
            catch (Throwable throwable)
            {
                // Other fallback failures are only printed, so an earlier ParserException, if any,
                // is still the one rethrown.
                throwable.printStackTrace();
            }
        }
        if (hashmap.size() == 0)
        {
            // A ParserException from the fallback replaces one from the first stage, since both
            // write the same variable.
            if (parserexception != null)
                throw parserexception;
            throw new ParserException(6, "result is zero");
        }
        return hashmap;
    }
    
}
