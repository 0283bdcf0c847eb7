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
    private String resolvedUrl;
    private String sourceUrl = null;
    String channelId;
    /**
     * Cleared before each request; its value when the reply arrives is joined into the kk query
     * parameter, so null appears as the text "null".
     */
    String accessKey;

    public PptvSource()
    {
        resolvedUrl = null;
        channelId = null;
        accessKey = null;
    }

    /**
     * Does nothing when stats is null; endTime is in whole seconds, like startTime.
     */
    private void recordStats() {
        if (this.stats != null) {
            this.stats.endTime = (System.currentTimeMillis() / 1000L);
            this.stats.resultUrl = this.resolvedUrl;
            this.stats.parserName = PptvSource.class.getSimpleName();
        }
    }

    /**
     * Returns the text after the last slash: "a/b/c" gives "c", and "a/b/" gives "". It returns
     * null for null, empty or slash-free input.
     */
    static String lastPathSegment(String uri)
    {
        String str = null;
        if ((uri != null) && (uri.length() > 0)) {
            int i = uri.lastIndexOf("/");
            if (i >= 0)
                str = uri.substring(i + 1);
        }
        return str;
    }

    /**
     * Does the same as the body of startParse without calling super, using the scheme's length
     * instead of the literal 7.
     */
    private void startRequest(String url) {
        this.stats.startTime = (System.currentTimeMillis() / 1000L);
        if (url == null) {
            this.resolvedUrl = "error://url=null";
            this.stats.parseType = "pptv_url_null";
            recordStats();
        } else {
            this.resolvedUrl = null;
            this.accessKey = null;
            this.sourceUrl = url;
            this.channelId = url.substring("pptv://".length());
            Utility.runInBackground(new PptvRequestTask(this));
        }
    }

    @Override
    public final void release()
    {
    }

    @Override
    public final boolean canParse(String uri)
    {
        return (uri != null) && (uri.startsWith("pptv://"));
    }

    @Override
    public final String getParsedUrl(String url)
    {
        // Ignores its argument and returns the single stored result.
        return this.resolvedUrl;
    }

    @Override
    public final void stop()
    {
        super.stop();
    }

    @Override
    public final boolean hasResult(String uri)
    {
        return this.resolvedUrl != null;
    }

    @Override
    public final void startParse(String url)
    {
        super.startParse(url);
        if (this.resolvedUrl != null)
            this.resolvedUrl = null;
        this.stats.startTime = (System.currentTimeMillis() / 1000L);
        if (url == null) {
            this.resolvedUrl = "error://url=null";
            this.stats.parseType = "pptv_url_null";
            recordStats();
        } else {
            this.resolvedUrl = null;
            this.accessKey = null;
            this.sourceUrl = url;
            this.channelId = url.substring(7);
            Utility.runInBackground(new PptvRequestTask(this));
        }
    }

    @Override
    public final void endParse(String uri)
    {
        super.endParse(uri);
    }

    @Override
    public final Map getHeaders(String uri)
    {
        return null;
    }

    /**
     * A null body is stored as an error; any other failure falls back to the source URI.
     */
    public void onComplete(int code, Map headers, byte[] data)
    {
        if (data == null) {
            this.resolvedUrl = "error://data=null";
            recordStats();
        } else {
            String text = null;
            // If decoding fails, text stays null, which leads to the source-URI fallback below.
            try {
                text = new String(data, "UTF-8");
                Utility.LogD("Debug", "json = " + text);
            } catch (Exception e) {
            }
            if (text != null) {
                Document document = Utility.getDocument(text);
                if ((document == null) || (Utility.getNode(document, "root") == null)) {
                    text = null;
                } else {
                    Node hostNode = Utility.getNode(document, "server_host");
                    // Both server_host and delay_play_time must be present, though only the host
                    // goes into the URL.
                    boolean hasNodes = hostNode != null;
                    Node delayNode = Utility.getNode(document, "delay_play_time");
                    hasNodes &= delayNode != null;
                    if (hasNodes)
                        text = "http://" + hostNode.getTextContent() + "/live/5/30/" + this.channelId + ".m3u8?type=m3u8.web.pad&playback=0&kk=" + this.accessKey + "&o=v.ixraren.com";
                    else
                        text = null;
                }
            }
            if ((headers != null) && (text != null)) {
                List cookies = (List)headers.get("Set-Cookie");
                if (cookies != null) {
                    String cookie = "";
                    Iterator iterator = cookies.iterator();
                    // Cookie values are joined with no separator between them.
                    while (iterator.hasNext())
                        cookie = cookie + (String)iterator.next();
                    if (cookie.length() > 0)
                        CookieManager.getInstance().setCookie(text, cookie);
                }
            }
            // Fallback order: built URL, then the original URI, then an error marker.
            this.resolvedUrl = text;
            if (this.resolvedUrl == null)
                this.resolvedUrl = this.sourceUrl;
            if (this.resolvedUrl == null)
                this.resolvedUrl = "error://proxy=null";
            recordStats();
        }
    }

    /**
     * Any transport failure replaces the result with a single fixed error marker.
     */
    public void onError(Exception e)
    {
        e.printStackTrace();
        this.resolvedUrl = "error://httpError";
        recordStats();
    }
}
