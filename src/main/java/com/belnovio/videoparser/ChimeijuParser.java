/*
 * Resolves a chimeiju.com /play/<series>-<group>-<episode>.html page to a 720P stream URL in two
 * fetches. parsePage downloads the page and cuts out the VideoInfoList string. It splits that
 * string into groups on $$$ and episodes on #, keeps the middle field of each three-field $
 * record, and picks the play-page URL by group and episode index. parseVideoInfo then fetches that
 * play page and reads the http value after the playurl element. When
 * DefaultVideoParser.isMoliVideo() is false and TvModelFilter.isListedModel(hosts) is true, it
 * resolves the playlist with fetchRedirect and wraps the result in a moliproxy URL.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public final class ChimeijuParser extends VideoParserBase {
    /**
     * Passed to TvModelFilter.isListedModel to decide whether the playlist is resolved and
     * proxy-wrapped.
     */
    public static String[] hosts = {"", "", "", "", "", "", ""};

    @Override
    public final boolean accepts(Uri uri) {
        // The host check here is case-sensitive, since the host is not lowercased.
        return uri.getHost().indexOf("chimeiju.com") >= 0;
    }

    private ChimeijuRequest parsePage(String pageUrl) {
        ChimeijuRequest request = new ChimeijuRequest(this);
        // page url has the form /play/<series>-<group>-<episode>.html
        String[] split = RegexUtil.matchGroups("/play/(([0-9]|-)+).html", pageUrl);
        // A URL without the /play/ shape fails with code 8 before any network access; this is the
        // only error from parsePage that escapes.
        if (Utility.stringIsEmpty(split[1])) {
            throw new ParserException(8, "pageUrl is error");
        }
        // For 123-0-4 this gives series 123, group 0 and episode 4; any other field count leaves
        // groupIndex and episodeIndex null.
        split = split[1].split("-");
        if (split.length == 3) {
            request.seriesId = split[0];
            request.groupIndex = split[1];
            request.episodeIndex = split[2];
        }
        ArrayList arrayList;
        try {
            String html = getHttpHelper().fetchUrl(pageUrl);
            if (!Utility.stringIsEmpty(html)) {
                arrayList = new ArrayList();
                // Keeps the text after VideoInfoList=" up to </script>, or, without that tag, up
                // to and including the next quote; if the marker is absent the whole page is
                // parsed.
                int indexOf = html.indexOf("VideoInfoList=\"");
                if (indexOf >= 0) {
                    html = html.substring("VideoInfoList=\"".length() + indexOf);
                    indexOf = html.indexOf("</script>");
                    if (indexOf >= 0) {
                        html = html.substring(0, indexOf);
                    } else {
                        indexOf = html.indexOf("\"");
                        if (indexOf >= 0) {
                            html = html.substring(0, indexOf + "\"".length());
                        }
                    }
                }
                if (!Utility.stringIsEmpty(html)) {
                    // Multi-group form: a group string a$$x$u1$y#x$u2$y yields [u1, u2]. Groups
                    // that yield no episodes are not added, so groupIndex counts only non-empty
                    // groups.
                    if (html.contains("$$$")) {
                        String[] groups = html.split("\\$\\$\\$");
                        if (!(groups == null || groups.length <= 0)) {
                            for (int i = 0; i < groups.length; i++) {
                                int separatorIndex = groups[i].indexOf("$$");
                                if (separatorIndex >= 0) {
                                    ArrayList episodes;
                                    html = groups[i].substring(separatorIndex + "$$".length());
                                    episodes = new ArrayList();
                                    if (html.contains("#")) {
                                        String[] items = html.split("#");
                                        for (int j = 0; j < items.length; j++) {
                                            String[] fields = items[j].split("\\$");
                                            if (fields.length == 3) {
                                                episodes.add(fields[1]);
                                            }
                                        }
                                    } else {
                                        String[] fields = html.split("\\$");
                                        if (fields.length == 3) {
                                            episodes.add(fields[1]);
                                        }
                                    }
                                    if (episodes.size() > 0) {
                                        arrayList.add(episodes);
                                    }
                                }
                            }
                        }
                    } else if ("0".equalsIgnoreCase(request.groupIndex)) {
                        int separatorIndex = html.indexOf("$$");
                        if (separatorIndex >= 0) {
                            html = html.substring("$$".length() + separatorIndex);
                            if (html.contains("#")) {
                                ArrayList episodes = new ArrayList();
                                String[] items = html.split("#");
                                for (int j = 0; j < items.length; j++) {
                                    String[] fields = items[j].split("\\$");
                                    if (fields.length == 3) {
                                        episodes.add(fields[1]);
                                    }
                                }
                                if (episodes.size() > 0) {
                                    arrayList.add(episodes);
                                }
                            } else {
                                String[] fields = html.split("\\$");
                                if (fields.length == 3) {
                                    request.playPageUrl = fields[1];
                                }
                            }
                        }
                    } else {
                        throw new ParserException(8, "videoList is error");
                    }
                }
                // groupIndex picks the list and episodeIndex the entry, both zero-based, so
                // 123-1-2 takes the third URL of the second group. A null, non-numeric or
                // out-of-range index throws into the catch below, leaving playPageUrl empty.
                if (Utility.stringIsEmpty(request.playPageUrl)) {
                    if (arrayList.size() > 0) {
                        ArrayList episodes = (ArrayList) arrayList.get(Integer.parseInt(request.groupIndex));
                        if (episodes != null && episodes.size() > 0) {
                            request.playPageUrl = (String) episodes.get(Integer.parseInt(request.episodeIndex));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Network and lookup failures are only logged, and the partly filled request is
            // returned.
            e.printStackTrace();
        }
        return request;
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri) {
        HashMap hashMap = new HashMap();
        ParserException error = null;
        String url = uri.toString();
        // Starts from a fresh request so that playPageUrl is empty when parsePage throws.
        ChimeijuRequest request = new ChimeijuRequest(this);
        try {
            request = parsePage(url);
        } catch (ParserException e) {
            error = e;
        }
        if (hashMap.size() == 0) {
            try {
                if (!Utility.stringIsEmpty(request.playPageUrl)) {
                    try {
                        String html = getHttpHelper().fetchUrl(request.playPageUrl);
                        if (!Utility.stringIsEmpty(html)) {
                            // The value is searched only between name="playurl" and the next
                            // </div>; if no </div> follows, substring throws and the error becomes
                            // code 7.
                            int indexOf = html.indexOf("name=\"playurl\"");
                            if (indexOf >= 0) {
                                url = html.substring(indexOf);
                                indexOf = url.indexOf("</div>");
                                url = url.substring(0, indexOf);
                                String[] match = RegexUtil.matchGroups("value=\"(http[^\"]+)\"", url);
                                url = Utility.decodeURI(match[1]);
                                if (!Utility.stringIsEmpty(url)) {
                                    if (!DefaultVideoParser.isMoliVideo() && TvModelFilter.isListedModel(hosts)) {
                                        url = fetchRedirect(url);
                                        if (!Utility.stringIsEmpty(url)) {
                                            url = "moliproxy://url=" + URLEncoder.encode(url, "utf-8") + "&ext=m3u8&decimal=true";
                                        }
                                    }
                                    // In both cases, wrapped or not, the URL is stored under 720P.
                                    hashMap.put(VideoDefinition.VideoDefinition_720P, url);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while fetching or cutting the play page becomes code 7,
                        // caught below and kept as the error to report.
                        throw new ParserException(7, e.getMessage());
                    }
                }
            } catch (ParserException e) {
                error = e;
            }
        }
        // The stored error replaces the generic code 6 only when nothing was found; a found URL
        // hides earlier errors.
        if (hashMap.size() == 0) {
            if (error != null) {
                throw error;
            }
            throw new ParserException(6, "result is zero");
        }
        return hashMap;
    }

    // Reads the playlist and resolves the first matching non-comment line against its url;
    // returns "" on an HTTP error status and the given url when nothing matches.
    private static String fetchRedirect(String urlString) {
        String result = urlString;
        String pageUrl = urlString;
        HttpURLConnection c = null;
        try {
            URL url = new URL(pageUrl);
            c = (HttpURLConnection)url.openConnection();
            c.setRequestMethod("GET");
            c.setRequestProperty("Version", "HTTP/1.1");
            c.setRequestProperty("Accept", "*/*");
            c.setRequestProperty("Accept-Charset", "GB2312,utf-8");
            c.setRequestProperty("Connection", "keep-alive");
            // Allows 1 s to connect and 10 s per read.
            c.setConnectTimeout(1000);
            c.setReadTimeout(10000);

            int responseCode = c.getResponseCode();
            // Any status below 400 is read line by line as a playlist.
            if (responseCode < 400) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                String line = in.readLine();
                while (line != null) {
                    if (!line.startsWith("#") && line.contains("")) {
                        URL shareUrl = new URL(pageUrl);
                        // Relative lines resolve against the playlist URL, so seg.m3u8 under
                        // /a/list.m3u8 becomes /a/seg.m3u8; absolute lines are kept as they are.
                        result = "" + new URL(shareUrl, line);
                        break;
                    }
                    line = in.readLine();
                }
                in.close();
            } else {
                result = "";
            }
        } catch (IOException e) {
            // On an IOException the input URL is returned unchanged.
            e.printStackTrace();
        } finally {
            // Errors while disconnecting are ignored so that they cannot replace the result.
            if (c != null) {
                try {
                    c.disconnect();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
}
