/*
 * Resolves a page from two host families into playable stream URLs by following the embedded
 * player, posting a key from the player page to a remote API, and caching the result. Data flows
 * from the page HTML to the player src, then to the key, then to the API's JSON; SecretParams
 * carries the player URL and key between these steps. If the main steps fail, the page falls back
 * to a previously cached result. A player that points to another site is handed to that site's
 * parser.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public final class DanceCenterVideoParser extends VideoParserBase
{

    public DanceCenterVideoParser()
    {
    }

    @Override
    public final boolean accepts(Uri uri)
    {
        // Matching is by substring of the lowercased host, so subdomains and mixed-case hosts of
        // either name are accepted.
        String host = uri.getHost().toLowerCase();
        return host.indexOf("dancecenter.cn") >= 0 || host.indexOf("myonnet.net") >= 0;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri)
    {
        HashMap hashmap = new HashMap();
        RemoteCacheParser pagecache = new RemoteCacheParser();
        String pageUrl = uri.toString();
        String text = getHttpHelper().fetchUrl(pageUrl);
        // An empty page fails at once with code 8, outside the try, so the cache fallback below is
        // never reached.
        if (Utility.stringIsEmpty(text))
            throw new ParserException(8, "html is null");
        ParserException parserexception;
        try
        {
            SecretParams params = new SecretParams(this);
            // Only a "player" marker after the first character counts. The src attribute is
            // searched in at most 200 characters after it, cut short at the end of the page.
            int i = text.indexOf("player");
            if (i > 0)
            {
                text = extractParam("src", text.substring(i, Math.min(i + 200, text.length())));
                if (!Utility.stringIsEmpty(text))
                {
                    params.url = text;
                    // The player page is fetched and its url parameter becomes the key. If any
                    // step yields empty text, the key stays empty and fails the check further
                    // down.
                    text = getHttpHelper().fetchUrl(text);
                    if (!Utility.stringIsEmpty(text))
                    {
                        text = extractParam("url", text);
                        if (!Utility.stringIsEmpty(text))
                            params.key = text;
                    }
                }
            }
            if (Utility.stringIsEmpty(params.url))
                throw new ParserException(6, "secret url is null");
            text = extractParam("url", params.url);
            if (text.startsWith("http://"))
            {
                // the player points to a page of another supported site
                Uri targetUri = Uri.parse(text);
                // An unknown host throws code 7, which the catch below turns into the cache
                // fallback.
                VideoParserBase parser = (new DefaultVideoParser()).getParserByUrl(targetUri);
                if (parser == null)
                    throw new ParserException(7, (new StringBuilder("can not parser ")).append(targetUri.toString()).toString());
                else
                    return parser.parseVideoInfo(targetUri);
            }
            if (Utility.stringIsEmpty(params.key))
                throw new ParserException(6, "secret key is null");
            text = (new StringBuilder("url=")).append(params.key).toString();
            getHttpHelper();
            // The key is posted as url=<key> with the player URL as Referer. An empty reply from
            // the first endpoint triggers the same post to the second.
            String apiResponse = WebSourceFetcher.postRequest("http://letvyun.bjshenlai.com/yun/api.php", text, new BasicHeader("Referer", params.url), new BasicHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));
            if (Utility.stringIsEmpty(apiResponse))
            {
                getHttpHelper();
                apiResponse = WebSourceFetcher.postRequest("http://letvyun.bjshenlai.com/yun10/api.php", text, new BasicHeader("Referer", params.url), new BasicHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));
            }
            if (!Utility.stringIsEmpty(apiResponse))
            {
                String playUrl = "";
                try
                {
                    playUrl = (new JSONObject(apiResponse)).optString("url");
                    if (playUrl != null)
                        playUrl = playUrl.replace("\\", "");
                }
                catch (JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
                if (!Utility.stringIsEmpty(playUrl) && playUrl.startsWith("http://"))
                    hashmap.put(VideoDefinition.VideoDefinition_HD2, playUrl);
            }
            parserexception = null;
        }
        catch (ParserException e)
        {
            parserexception = e;
            parserexception.printStackTrace();
        }
        // A fresh result is cached for this page with 1800 as its lifetime. Otherwise a cached
        // result for the same page is looked up, and if that is empty too, the kept exception or a
        // code 6 error is thrown.
        if (hashmap.size() > 0)
            pagecache.putParseUrls(uri.toString(), hashmap, 1800);
        else
            hashmap = pagecache.parseVideoInfo(uri);
        if (hashmap == null || hashmap.size() == 0)
        {
            if (parserexception != null)
                throw parserexception;
            else
                throw new ParserException(6, "result is zero");
        }
        if (TvModelFilter.isListedModel())
        {
            for (Iterator iterator = hashmap.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                VideoDefinition key = (VideoDefinition) entry.getKey();
                String url = (String) entry.getValue();
                if (!Utility.stringIsEmpty(url) && url.startsWith("http://pl.youku.com/partner"))
                {
                    try
                    {
                        url = (new StringBuilder("moliproxy://url=")).append(URLEncoder.encode(url, "utf-8")).append("&ext=m3u8").toString();
                    }
                    catch (UnsupportedEncodingException unsupportedencodingexception)
                    {
                        unsupportedencodingexception.printStackTrace();
                    }
                    hashmap.put(key, url);
                }
            }

        }
        return hashmap;
    }
    
}
