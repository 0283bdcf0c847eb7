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
        // Host is matched by substring, so subdomains and any host containing these names are
        // accepted.
        String host = uri.getHost().toLowerCase();
        return host.indexOf("dancecenter.cn") >= 0 || host.indexOf("myonnet.net") >= 0;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri)
    {
        HashMap hashmap = new HashMap();
        RemoteCacheParser pagecache = new RemoteCacheParser();
        String s = uri.toString();
        String s1 = getHttpHelper().fetchUrl(s);
        if (Utility.stringIsEmpty(s1))
            throw new ParserException(8, "html is null");
        ParserException parserexception;
        try
        {
            SecretParams params = new SecretParams(this);
            // Only the first 200 characters after the first "player" occurrence are searched for
            // the src attribute; an occurrence at index 0 is ignored.
            int i = s1.indexOf("player");
            if (i > 0)
            {
                s1 = extractParam("src", s1.substring(i, Math.min(i + 200, s1.length())));
                if (!Utility.stringIsEmpty(s1))
                {
                    params.url = s1;
                    s1 = getHttpHelper().fetchUrl(s1);
                    if (!Utility.stringIsEmpty(s1))
                    {
                        s1 = extractParam("url", s1);
                        if (!Utility.stringIsEmpty(s1))
                            params.key = s1;
                    }
                }
            }
            if (Utility.stringIsEmpty(params.url))
                throw new ParserException(6, "secret url is null");
            // If the player src carries an http url parameter, the video lives on another
            // supported site and parsing is delegated to that site's parser.
            s1 = extractParam("url", params.url);
            if (s1.startsWith("http://"))
            {
                // the player points to a page of another supported site
                Uri uri1 = Uri.parse(s1);
                VideoParserBase videoparserbase = (new DefaultVideoParser()).getParserByUrl(uri1);
                if (videoparserbase == null)
                    throw new ParserException(7, (new StringBuilder("can not parser ")).append(uri1.toString()).toString());
                else
                    return videoparserbase.parseVideoInfo(uri1);
            }
            if (Utility.stringIsEmpty(params.key))
                throw new ParserException(6, "secret key is null");
            s1 = (new StringBuilder("url=")).append(params.key).toString();
            getHttpHelper();
            String s2 = WebSourceFetcher.postRequest("http://letvyun.bjshenlai.com/yun/api.php", s1, new BasicHeader("Referer", params.url), new BasicHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));
            // The second endpoint is tried only when the first returns an empty body.
            if (Utility.stringIsEmpty(s2))
            {
                getHttpHelper();
                s2 = WebSourceFetcher.postRequest("http://letvyun.bjshenlai.com/yun10/api.php", s1, new BasicHeader("Referer", params.url), new BasicHeader("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3_4 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Mobile/13G35 MicroMessenger/6.3.23 NetType/WIFI Language/zh_CN"));
            }
            if (!Utility.stringIsEmpty(s2))
            {
                String s3 = "";
                try
                {
                    // Backslashes are stripped because the url may come back with escaped slashes.
                    s3 = (new JSONObject(s2)).optString("url");
                    if (s3 != null)
                        s3 = s3.replace("\\", "");
                }
                catch (JSONException jsonexception)
                {
                    jsonexception.printStackTrace();
                }
                if (!Utility.stringIsEmpty(s3) && s3.startsWith("http://"))
                    hashmap.put(VideoDefinition.VideoDefinition_HD2, s3);
            }
            parserexception = null;
        }
        catch (ParserException e)
        {
            parserexception = e;
            parserexception.printStackTrace();
        }
        // Fresh results are cached for 1800 seconds; on failure a still-cached earlier result is
        // used instead.
        if (hashmap.size() > 0)
            pagecache.putParseUrls(uri.toString(), hashmap, 1800);
        else
            hashmap = pagecache.parseVideoInfo(uri);
        if (hashmap == null || hashmap.size() == 0)
        {
            // The parser's own exception is preferred over the generic "result is zero" error.
            if (parserexception != null)
                throw parserexception;
            else
                throw new ParserException(6, "result is zero");
        }
        // On listed TV models, partner playlist URLs are wrapped in a moliproxy URL with an m3u8
        // hint; if encoding fails the original URL is kept.
        if (TvModelFilter.isListedModel())
        {
            for (Iterator iterator = hashmap.entrySet().iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                VideoDefinition key = (VideoDefinition) entry.getKey();
                String s4 = (String) entry.getValue();
                if (!Utility.stringIsEmpty(s4) && s4.startsWith("http://pl.youku.com/partner"))
                {
                    try
                    {
                        s4 = (new StringBuilder("moliproxy://url=")).append(URLEncoder.encode(s4, "utf-8")).append("&ext=m3u8").toString();
                    }
                    catch (UnsupportedEncodingException unsupportedencodingexception)
                    {
                        unsupportedencodingexception.printStackTrace();
                    }
                    hashmap.put(key, s4);
                }
            }

        }
        return hashmap;
    }
    
}
