package com.belnovio.p2pplayer;

import android.webkit.CookieManager;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PptvSource extends BaseParser
    implements HttpRequest.OnRequestComplete
{

    /**
     * Returns the tail after the last slash, e.g. "a/b/c" gives "c"; null, empty or slash-free input
     * gives null.
     */
    static String lastPathSegment(String s)
    {
        String s1 = null;
        if (s != null)
        {
            if (s.length() <= 0)
                return s1;
            int i = s.lastIndexOf("/");
            if (i >= 0)
                s1 = s.substring(i + 1);
        }
        return s1;
    }

    /**
     * Runs the same reset and background launch as start, but without calling super.start; a null
     * link sets an error marker at once, so isParsed turns true without any network work.
     */
    private void loadUrl(String s)
    {
        stats.startTime = System.currentTimeMillis() / 1000L;
        if (s == null)
        {
            playUrl = "error://url=null";
            return;
        } else
        {
            playUrl = null;
            kkToken = null;
            originalUrl = s;
            channelId = s.substring("pptv://".length());
            Utility.runInBackground(new PptvResolver(this));
            return;
        }
    }

    public final boolean canParse(String s)
    {
        return s != null && s.startsWith("pptv://");
    }

    public final String getResult(String s)
    {
        return playUrl;
    }

    public final Map getHeaders()
    {
        return null;
    }

    public final boolean isParsed()
    {
        return playUrl != null;
    }

    public void onComplete(int i, Map map, byte abyte0[])
    {
        if (abyte0 == null)
        {
            playUrl = "error://data=null";
            return;
        }
        String s = null;
        // If decoding fails, s stays null, so no URL is built and the original link becomes the
        // result.
        try
        {
            s = new String(abyte0, "UTF-8");
            Utility.LogD("Debug", (new StringBuilder("json = ")).append(s).toString());
        }
        catch (Exception exception) { }
        String url = null;
        if (s != null)
        {
            Document document = Utility.getDocument(s);
            // The reply only counts when it parses as a document with a root node.
            if (document != null && Utility.getNode(document, "root") != null)
            {
                Node serverHost = Utility.getNode(document, "server_host");
                if (Utility.getNode(document, "delay_play_time") != null & serverHost != null)
                    url = "http://" + serverHost.getTextContent() + "/live/5/30/" + channelId + ".m3u8?type=m3u8.web.pad&playback=0&kk=" + kkToken + "&o=v.ixraren.com";
            }
        }
        if (map != null && url != null)
        {
            List list = (List)map.get("Set-Cookie");
            if (list != null)
            {
                String cookies = "";
                // Every Set-Cookie value is joined end to end with no separator; cookies are
                // stored only when a URL was built.
                for (Iterator iterator = list.iterator(); iterator.hasNext();)
                    cookies = cookies + (String)iterator.next();
                if (cookies.length() > 0)
                    CookieManager.getInstance().setCookie(url, cookies);
            }
        }
        playUrl = url;
        if (playUrl == null)
            playUrl = originalUrl;
        if (playUrl == null)
            playUrl = "error://proxy=null";
        stats.finishTime = System.currentTimeMillis() / 1000L;
        stats.lastUrl = playUrl;
        stats.parserName = PptvSource.class.getSimpleName();
    }

    public void onError(Exception exception)
    {
        exception.printStackTrace();
        // On a network failure playUrl becomes non-null, so polling callers stop waiting, and no
        // stats are recorded.
        playUrl = "error://network";
    }

    public final void prepare()
    {
    }

    public final void start(String s)
    {
        super.start(s);
        // The old result is cleared first, so isParsed reports false until the new resolution
        // finishes.
        if (playUrl != null)
            playUrl = null;
        stats.startTime = System.currentTimeMillis() / 1000L;
        if (s == null)
        {
            playUrl = "error://url=null";
            return;
        } else
        {
            playUrl = null;
            kkToken = null;
            originalUrl = s;
            channelId = s.substring("pptv://".length());
            Utility.runInBackground(new PptvResolver(this));
            return;
        }
    }

    public final void stop()
    {
        super.stop();
    }

    public final void stop(String s)
    {
        super.stop(s);
    }

    String channelId;
    String kkToken;
    private String originalUrl;
    private String playUrl;
}
