/*
 * Finds a Baofeng title's media id and asks Baofeng's search service which partner sites carry it,
 * then parses the first site it can handle. buildParseInfo reads location, drama and play ids from
 * the page URL and movie_detail JSON from the page. It then fetches the media id from
 * mdetail_mid.php. fillUrls queries minfo.php for site/page-URL pairs and tries them in the order
 * of siteNames, delegating each to the parser DefaultVideoParser finds. A bestv entry with no
 * parser falls back to the direct media files listed inline, which parseBestvMedia and
 * addMediaFiles turn into definition-keyed stream URLs.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BaofengParser extends BaofengParser2 {
    /**
     * Preference order for fillUrls: a lower index is tried first, and a reply site matches when
     * its name contains the entry.
     */
    private static final String[] siteNames = new String[] {
            "youku", "funshion", "sohu", "tudou", "pptv", "tencent", "letv", "sina", "qiyi", "imgo", 
            "bestv"};
    /**
     * Site name to page URL, filled by fillUrls from the minfo reply. It lives on the instance,
     * not per call.
     */
    private HashMap siteUrls = new HashMap();
    
    private HashMap fillUrls(BaofengParseContext ctx, HashMap videoSet) {
        try {
            String urlFormat;
            // With an episode item stored by buildParseInfo, its seq selects the episode.
            // Otherwise ctx.location, which is at least "1", is sent as seq.
            if (ctx != null && ctx.items.size() > 0){
                EpisodeInfo videoItem = (EpisodeInfo) ctx.items.get(VideoDefinition.VideoDefinition_1080P);
                urlFormat = String.format("http://search.shouji.baofeng.com/minfo.php?aid=%s&seq=%s&package=com.storm.smart&platf=android&mtype=high&g=23&ver=7.0.01&td=0&s=YOUR_API_SIGNATURE", ctx.mediaId, videoItem.seq);
            }else{
                urlFormat = String.format("http://search.shouji.baofeng.com/minfo.php?aid=%s&seq=%s&package=com.storm.smart&platf=android&mtype=high&g=23&ver=7.0.01&td=0&s=YOUR_API_SIGNATURE", ctx.mediaId, ctx.location);
            }
            String content = this.getHttpHelper().fetchUrl(urlFormat);
            if (!Utility.stringIsEmpty(content)) {
                JSONArray jarr = new JSONArray(content);
                for (int i=0; i < jarr.length(); i++){
                    JSONObject obj = jarr.optJSONObject(i);
                    if (obj == null)continue;
                    String site = obj.optString("site");
                    // Entries whose site contains bf- are not collected.
                    if (Utility.stringIsEmpty(site) || site.contains("bf-"))continue;
                    String page_url = obj.optString("page_url");
                    siteUrls.put(site, page_url);
                }
                if (siteUrls.size() > 0){
                    // try the sites in order of preference
                    for (int i=0; i < siteNames.length; i++){
                        // Every collected site containing the current preference name is tried
                        // before moving to the next name. For example, if the reply lists letv
                        // then sohu, sohu (index 2) is tried before letv (index 6) whatever the
                        // JSON order.
                        Iterator iterator = siteUrls.entrySet().iterator();         
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            try{
                                String key = (String) entry.getKey();
                                if (Utility.stringIsEmpty(key) || !key.contains(siteNames[i]))continue;
                                String value = (String) entry.getValue();
                                if (Utility.stringIsEmpty(value))continue;
                                Uri u = Uri.parse(value);
                                VideoParserBase parser = new DefaultVideoParser().getParserByUrl(u);
                                if (parser != null) {
                                    videoSet = parser.parseVideoInfo(u);
                                } else{
                                    // Only bestv has an inline fallback. Any other site without a
                                    // parser leaves videoSet as it was.
                                    if (key.contains("bestv")){
                                        videoSet = parseBestvMedia(jarr);                   
                                    }
                                }
                                // The first non-empty result wins. An exception from one entry is
                                // printed and the loop continues with the next entry.
                                if (videoSet.size() > 0) return videoSet;
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return videoSet;
        } catch (Exception e) {
            
            // Failures outside the per-entry catch, such as a reply that is not a JSON array,
            // become ParserException 6.
            throw new ParserException(6, e.getMessage());
        }
    }
    
    /**
     * Scans the minfo reply for bestv entries and stops at the first one that yields any file. A
     * nested media object is read before the flat media_m3u/media_mp4 arrays, and m3u is preferred
     * over mp4 in both layouts.
     */
    private static HashMap parseBestvMedia(JSONArray jarr){
        HashMap videoSet = new HashMap();
        if (jarr != null && jarr.length() > 0){
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject media;
                JSONObject obj = jarr.optJSONObject(i);
                if (obj != null){
                    media = null;
                    String site = obj.optString("site");
                    if (!Utility.stringIsEmpty(site) && site.contains("bestv")){
                        if (obj != null && obj.length() > 0){
                            media = obj.optJSONObject("media");
                            if (media != null && media.length() > 0){
                                JSONArray a = media.optJSONArray("m3u");
                                if (a != null && a.length() > 0){
                                    addMediaFiles(a, videoSet);
                                }else{
                                    a = media.optJSONArray("mp4");
                                    addMediaFiles(a, videoSet);
                                }
                            }else{
                                JSONArray a = obj.optJSONArray("media_m3u");
                                if (a != null && a.length() > 0){
                                    addMediaFiles(a, videoSet);
                                }else{
                                    a = obj.optJSONArray("media_mp4");
                                    addMediaFiles(a, videoSet);
                                }
                            }
                        }
                    }
                }
                if (videoSet.size() > 0) break;
            }
        }
        
        return videoSet;
    }
    
    private static void addMediaFiles(JSONArray jarr, HashMap videoSet){
        if (jarr != null && jarr.length() > 0){
            for (int i=0;i < jarr.length();i++){
                try{
                    JSONObject o = jarr.optJSONObject(i);
                    if (o != null){
                        String fileUrl = "";
                        String size = o.optString("size");
                        JSONArray files = o.optJSONArray("file");
                        if (files != null && files.length() > 0){
                            String f = files.optString(0);
                            if (!Utility.stringIsEmpty(f)){
                                if (!Utility.stringIsEmpty(f)){
                                    String[] parms = RegexUtils.matchGroups("vid=([\\d]+)", f);
                                    String vid = parms[1];
                                    String token = RegexUtils.matchGroups("[\\d]*\\|http(.+)", f)[1];
                                    if (!Utility.stringIsEmpty(vid) && !Utility.stringIsEmpty(token)){
                                        Date d = new Date();
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                                        fileUrl = "http" + token + "?_taskId=" + formatter.format(d) + vid + "&_userId=&_fk=YOUR_FILE_KEY";
                                    }
                                }
                            }
                        }
                        if (!Utility.stringIsEmpty(fileUrl)){
                            // The built URL is replaced by the address it redirects to before it
                            // is stored.
                            fileUrl = VideoParserBase.resolveRedirect(fileUrl, (Map) null);    
                            // Size 4 maps to 1080P, 3 to 720P, 2 to HD2, 1 to HD, and anything
                            // else to SD. A later element with the same size overwrites an earlier
                            // one.
                            if ("4".equals(size)){
                                videoSet.put(VideoDefinition.VideoDefinition_1080P, fileUrl);
                            }else if ("3".equals(size)){
                                videoSet.put(VideoDefinition.VideoDefinition_720P, fileUrl);
                            }else if ("2".equals(size)){
                                videoSet.put(VideoDefinition.VideoDefinition_HD2, fileUrl);
                            }else if ("1".equals(size)){
                                videoSet.put(VideoDefinition.VideoDefinition_HD, fileUrl);         
                            }else{
                                videoSet.put(VideoDefinition.VideoDefinition_SD, fileUrl);
                            }   
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Fills a BaofengParseContext from the page URL, the page and the mdetail_mid lookup, then
     * delegates to fillUrls. The only hard requirement is a media id: without one it throws
     * ParserException 8. Most intermediate failures are printed and the next step continues with
     * whatever the context already holds.
     */
    public HashMap buildParseInfo(String pageUrl) {
        
        HashMap videoSet = new HashMap();
        
        BaofengParseContext ctx = new BaofengParseContext(this);
        try{
            try{
                // With location=, that value is the episode, and drama-N is kept separately as
                // drama. Without location=, drama-N itself becomes the location.
                if (pageUrl.contains("location=")){
                    String location = RegexUtils.matchGroups("location=([^&]+)", pageUrl)[1];
                    ctx.location = location;
                    if (pageUrl.contains("drama-")){
                        String episodes = RegexUtils.matchGroups("drama-([0-9]+)", pageUrl)[1];
                        ctx.drama = episodes;
                    }
                }else if (pageUrl.contains("drama-")){
                    String episodes = RegexUtils.matchGroups("drama-([0-9]+)", pageUrl)[1];
                    ctx.location = episodes;
                }
                if (pageUrl.contains("play-")){
                    // play-N gives an initial movieId, which the page's movieid or info_id can
                    // overwrite below.
                    String first = RegexUtils.matchGroups("play-([0-9]+)", pageUrl)[1];
                    ctx.movieId = first;
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
            
            // Defaults to the first episode when the URL gave none.
            if (Utility.stringIsEmpty(ctx.location)) ctx.location = "1";
            String pageHtml = "";
            try {
                // A failed fetch leaves pageHtml empty, so the page step is skipped and the play-
                // id alone must lead to a media id.
                pageHtml = this.getHttpHelper().fetchString(pageUrl, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false);
            }catch (ParserException e){
                e.printStackTrace();
            }
            if (!Utility.stringIsEmpty(pageHtml)){
                String jsonVar = "movie_detail";
                int idx = pageHtml.indexOf(jsonVar);
                if (idx == -1) {
                    throw new ParserException(8, "can not find movie_detail");
                }
                // The text from movie_detail up to the next </script>, or to the end of the page,
                // is what extractJson searches.
                String jsonStr = pageHtml.substring(idx);
                int end = jsonStr.indexOf("</script>");
                if (end != -1) {
                    jsonStr = jsonStr.substring(0, end);
                }
                JSONObject jsonObject = (JSONObject)extractJson(jsonVar, jsonStr);
                if (jsonObject != null){
                    // movieid is preferred and info_id is the fallback. An empty result keeps the
                    // id taken from the URL.
                    String id = jsonObject.optString("movieid");
                    if (Utility.stringIsEmpty(id))
                        id = jsonObject.optString("info_id");
                    if (!Utility.stringIsEmpty(id))
                        ctx.movieId = id;
                    JSONArray ja = jsonObject.optJSONArray("info_pianyuan");
                    if (ja != null && ja.length() > 0){
                        // Only the first info_pianyuan entry supplies aid and wid.
                        JSONObject o = ja.optJSONObject(0);
                        ctx.aid = o.optString("aid");
                        ctx.wid = o.optString("wid");
                    }
                    if (!Utility.stringIsEmpty(ctx.aid) && !Utility.stringIsEmpty(ctx.wid)){
                        EpisodeInfo c = new EpisodeInfo(this);
                        c = this.fetchVideoItem(ctx);
                        // Stored under the 1080P key because that is the key fillUrls reads the
                        // episode seq from.
                        if (c != null)
                            ctx.items.put(VideoDefinition.VideoDefinition_1080P, c);
                    }
                }
            }
            if (!Utility.stringIsEmpty(ctx.movieId)){
                try{
                    // The id field of the mdetail_mid reply is the only source of ctx.mediaId. Any
                    // failure here is printed, and the check below then rejects the call.
                    String detailUrl = String.format("http://search.shouji.baofeng.com/mdetail_mid.php?mid=%s", ctx.movieId);
                    String source = this.getHttpHelper().fetchUrl(detailUrl);
                    if (!Utility.stringIsEmpty(source)){
                        JSONObject jsonObject = new JSONObject(source);
                        String id = jsonObject.optString("id");
                        if (!Utility.stringIsEmpty(id))ctx.mediaId = id;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        if (Utility.stringIsEmpty(ctx.mediaId)){
            throw new ParserException(8, "android_id is null");
        }
        try{
            return fillUrls(ctx, videoSet);
        }catch(Throwable e){
            
            throw new ParserException(6, e.getMessage());
        }
    }
}
