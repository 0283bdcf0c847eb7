/*
 * Models one candidate web video source: a page URL to be parsed, the site it comes from, a media
 * id, a definition level (vd) and a parse status shown to the user. Instances come from a
 * UrlParserItem, from explicit values, or from JSON. parserItems expands a JSON "list" into one
 * instance per listed definition and orders them by a sort id that getSortIdByVd derives from vd.
 * The page URL and definition are exposed through the IParseSource methods, and setPlayUrl stores
 * a play URL into both url and originalUrl.
 */
package com.jalronor.android.model;

import android.content.Context;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebVideoSource extends PlaySource implements IParseSource {

    /**
     * Site name and URL default to empty rather than null, so sources built from JSON that lacks
     * these keys still compare without null checks.
     */
    private String siteName = "";
    private String siteUrl = "";
    private int mediaId;
    /**
     * Starts as None, which getPaserMessage reports with the prepare text.
     */
    private WebVideoSourceStatus parserStatus = WebVideoSourceStatus.None;
    /**
     * Only parserItems (through getSortIdByVd) and setSortId assign this; every other instance
     * keeps 0.
     */
    private int sortId;

    /**
     * Each status selects a different user message in getPaserMessage; Success picks a TV or phone
     * variant.
     */
    public static enum WebVideoSourceStatus {
        None, SwitchSource, UrlParsing, Failed, Success
    }

    /**
     * playerType and stereoType are stored as extra info only when positive, so a zero or negative
     * value leaves no entry at all.
     */
    public WebVideoSource(UrlParserItem urlParserItem, int vd) {
        this.pageUrl = urlParserItem.getPageUrl();
        this.siteName = urlParserItem.getSiteName();
        this.siteUrl = urlParserItem.getSiteUrl();
        this.mediaId = urlParserItem.getMediaId();
        this.vd = vd;
        this.decodeType = urlParserItem.getDecodeType();
        this.tokenRequest = urlParserItem.tokenRequest;
        if (urlParserItem.playerType > 0) {
            this.putExtraInfo("playerType", String.valueOf(urlParserItem.playerType));
        }
        if (urlParserItem.stereoType > 0) {
            this.putExtraInfo("stereoType", String.valueOf(urlParserItem.stereoType));
        }
    }

    /**
     * Shared base for the public constructors; parserStatus stays None and no play URL is set
     * here.
     */
    private WebVideoSource(String pageUrl, String siteName, String siteUrl, int mediaId, int vd, int decodeType) {
        this.pageUrl = pageUrl;
        this.siteName = siteName;
        this.siteUrl = siteUrl;
        this.mediaId = mediaId;
        this.vd = vd;
        this.decodeType = decodeType;
    }

    /**
     * The play URL becomes both the current url and originalUrl.
     */
    public WebVideoSource(String pageUrl, String playUrl, String siteName, String siteUrl, int mediaId, int vd, int decodeType) {
        this(pageUrl, siteName, siteUrl, mediaId, vd, decodeType);
        this.originalUrl = playUrl;
        this.url = playUrl;
    }

    public WebVideoSource(String pageUrl, String playUrl, String siteName, String siteUrl, int mediaId, int vd, int decodeType, WebVideoSourceStatus webVideoSourceStatus) {
        this(pageUrl, siteName, siteUrl, mediaId, vd, decodeType);
        this.originalUrl = playUrl;
        this.url = playUrl;
        this.parserStatus = webVideoSourceStatus;
    }

    /**
     * Reads only the pageUrl, siteName, siteUrl, mId and decodeType keys; vd and sortId are not
     * read. Missing keys keep their defaults, and a null or empty object yields an all-default
     * instance. If a getter throws, the fields assigned before it remain set.
     */
    public WebVideoSource(JSONObject jsonWebVideoSourceObj) {
        if (jsonWebVideoSourceObj != null && jsonWebVideoSourceObj.length() > 0) {
            try {
                if (jsonWebVideoSourceObj.has("pageUrl")) {
                    this.pageUrl = jsonWebVideoSourceObj.getString("pageUrl");
                }
                if (jsonWebVideoSourceObj.has("siteName")) {
                    this.siteName = jsonWebVideoSourceObj.getString("siteName");
                }
                if (jsonWebVideoSourceObj.has("siteUrl")) {
                    this.siteUrl = jsonWebVideoSourceObj.getString("siteUrl");
                }
                if (jsonWebVideoSourceObj.has("mId")) {
                    this.mediaId = Utility.parseInt(jsonWebVideoSourceObj.get("mId"));
                }
                if (jsonWebVideoSourceObj.has("decodeType")) {
                    this.decodeType = Utility.parseInt(jsonWebVideoSourceObj.get("decodeType"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null or empty object, but an empty list when "list" is missing or empty.
     */
    public static ArrayList<WebVideoSource> parserItems(JSONObject jsonListObj) {
        if (jsonListObj == null || jsonListObj.length() == 0) return null;
        ArrayList<WebVideoSource> list = new ArrayList<>();
        try {
            JSONArray listArr = null;
            if (jsonListObj.has("list")) {
                listArr = jsonListObj.getJSONArray("list");
            }
            if (listArr != null && listArr.length() != 0) {
                int len2 = listArr.length();
                for (int i = 0; i < len2; i++) {
                    Object tobj = listArr.get(i);
                    // Entries that are not JSON objects are skipped.
                    if (tobj == null || !(tobj instanceof JSONObject)) continue;

                    JSONObject sobj = (JSONObject)tobj;
                    // An entry with a "vd" array yields one source per element. For example, [2,
                    // 3] yields two copies that differ only in vd and sortId. An empty array drops
                    // the entry entirely.
                    if (sobj.has("vd")) {
                        JSONArray vdArr = sobj.getJSONArray("vd");
                        if (vdArr == null || vdArr.length() <= 0) {
                            continue;
                        }
                        int vdLen = vdArr.length();
                        for (int j = 0; j < vdLen; j++) {
                            int vd = Utility.parseInt(vdArr.get(j));
                            // The object is parsed again for each definition, so every copy is a
                            // separate instance.
                            WebVideoSource source = new WebVideoSource(sobj);
                            source.vd = vd;

                            source.sortId = source.getSortIdByVd();
                            list.add(source);
                        }
                    } else {
                        // Without a "vd" key the source keeps sortId 0 and whatever vd PlaySource
                        // starts with.
                        list.add(new WebVideoSource(sobj));
                    }
                }
            }

        } catch (Exception e) {
            // A failure stops the loop, but the sources added so far are still sorted and
            // returned.
            e.printStackTrace();
        }
        // Descending, so higher sort ids come first.
        sortWebVideoSourceItems(list, false);
        return list;
    }

    /**
     * Collections.sort is stable, so sources with equal sort ids keep their input order.
     */
    public static void sortWebVideoSourceItems(ArrayList<WebVideoSource> list, final boolean asc) {
        Collections.sort(list, new Comparator<WebVideoSource>() {
            public int compare(WebVideoSource item1, WebVideoSource item2) {
                if (asc) {
                    return item1.getSortId() > item2.getSortId() ? 1 : (item1.getSortId() < item2.getSortId() ? -1 : 0);
                } else {
                    return item1.getSortId() > item2.getSortId() ? -1 : (item1.getSortId() < item2.getSortId() ? 1 : 0);
                }
            }
        });
    }

    public int getId() {
        return mediaId;
    }

    public void setId(int id) {
        this.mediaId = id;
    }

    public int getVd() {
        return vd;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setVd(int vd) {
        this.vd = vd;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setPageUrl(String url) {
        this.pageUrl = url;
    }

    public WebVideoSourceStatus getParserStatus() {
        return parserStatus;
    }

    public void setParserStatus(WebVideoSourceStatus parserStatus) {
        this.parserStatus = parserStatus;
    }

    public String getPlayUrl() {
        return url;
    }

    public void setPlayUrl(String playUrl) {
        this.originalUrl = playUrl;
        this.url = playUrl;
    }

    /**
     * Requires Utility.getContext to return a context. None, and any status not listed below, keep
     * the prepare message.
     */
    public String getPaserMessage() {
        Context context = Utility.getContext();
        String message = context.getString(R.string.webvideourlparser_prepare);
        if (parserStatus == WebVideoSourceStatus.SwitchSource) {
            message = context.getString(R.string.webvideourlparser_switchsource);
        } else if (parserStatus == WebVideoSourceStatus.UrlParsing) {
            message = context.getString(R.string.webvideourlparser_urlparsing);
        } else if (parserStatus == WebVideoSourceStatus.Failed) {
            message = context.getString(R.string.webvideourlparser_failed);
        } else if (parserStatus == WebVideoSourceStatus.Success) {
            if (Utility.isTV()) {
                message = context.getString(R.string.webvideourlparser_success);
            } else {
                message = context.getString(R.string.webvideourlparser_success_phone);
            }
        }
        return message;
    }

    public int getSourceSiteImgId() {
        return AppHelper.getSiteIcon(siteUrl);
    }

    public String getSiteUrl() { return siteUrl; }

    @Override
    public String getParseSource() {
        return pageUrl;
    }

    @Override
    public VideoDefinition getParseResolution() {
        // A negative vd maps to VideoDefinition_None instead of being passed to valueOfInt.
        return vd < 0 ? VideoDefinition.VideoDefinition_None : VideoDefinition.valueOfInt(vd);
    }

    /**
     * Steps vd one level up or down and returns None when the result leaves the SD..4K ordinal
     * span. For example, a vd equal to the 4K ordinal with isUp true gives None.
     */
    public VideoDefinition getResolution(boolean isUp) {
        int vdi = vd;
        vdi += isUp ? 1 : -1;
        if (vdi < VideoDefinition.VideoDefinition_SD.ordinal() || vdi > VideoDefinition.VideoDefinition_4K.ordinal()) {
            return VideoDefinition.VideoDefinition_None;
        }
        return VideoDefinition.valueOfInt(vdi);
    }

    /**
     * Swaps three definitions for sorting: BluRay takes the 1080P ordinal, 720P takes the BluRay
     * ordinal, and 1080P takes the 720P ordinal. Every other vd is its own sort id.
     */
    public int getSortIdByVd() {
        return this.vd == VideoDefinition.VideoDefinition_BluRay.ordinal() ? VideoDefinition.VideoDefinition_1080P.ordinal() : (this.vd == VideoDefinition.VideoDefinition_720P.ordinal() ? VideoDefinition.VideoDefinition_BluRay.ordinal() : (this.vd == VideoDefinition.VideoDefinition_1080P.ordinal() ? VideoDefinition.VideoDefinition_720P.ordinal() : this.vd));
    }

    /**
     * Site name comparison is case-sensitive. A null siteName never matches.
     */
    public boolean isSameSourceType(String siteName, int vd) {
        return this != null && this.siteName != null && this.siteName.equals(siteName) && this.vd == vd;
    }

    /**
     * A null siteUrl never matches, even a null argument.
     */
    public boolean isSameSiteSource(String siteUrl) {
        return this != null && this.siteUrl != null ? this.siteUrl.equals(siteUrl) : false;
    }
}
