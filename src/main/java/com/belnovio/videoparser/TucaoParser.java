/*
 * Resolves a video page into a map from definition to URL. parseVideoInfo fetches the page with
 * retries, reads the episode number from the URL's #digits fragment and the play group from its
 * play/h<digits>/ path, then locates the matching playlist item in the HTML to get a type and a
 * vid. One type is handed to the parser DefaultVideoParser picks for a built v_show URL.
 * Otherwise, or if that fails, the CDATA-wrapped URL from the playurl API fills SD and HD, and a
 * file value on the page is the last fallback.
 */
package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TucaoParser extends VideoParserBase {
    @Override
    public final boolean accepts(Uri uri) {
        return uri.getHost().toLowerCase().indexOf("tucao.tv") >= 0 ? true : false;
    }

    /**
     * Finds the key, optionally quoted, then : or = with at most one space on each side, and
     * captures up to the next quote, comma, ampersand, pipe or angle bracket: type: 'abc', gives
     * abc. Returns empty when nothing matches. The key is inserted into the pattern unescaped, so
     * it must not contain regex metacharacters.
     */
    private static String extractValue(String key, String text) {
        Matcher matcher = Pattern.compile(String.format("['\"]?%s[\"']?[\\s]?[:=][\\s]?[\"']?([^\"',&|<>]+)[\"']?", new Object[]{key})).matcher(text);
        if (matcher == null || !matcher.find() || matcher.groupCount() <= 0) {
            return "";
        }
        return matcher.group(1);
    }

    /**
     * maxRetry is the starting attempt number, not a limit. Attempts run while it is at most 3, so
     * a start of 1 allows three tries (1, 2, 3) before the code-8 exception. Only ParserException
     * leads to a retry; other exceptions propagate at once.
     */
    private String fetchWithRetry(String url, int maxRetry) {
        while (maxRetry <= 3) {
            try {
                return getHttpHelper().fetchUrl(url);
            } catch (ParserException e) {
                maxRetry++;
            }
        }
        throw new ParserException(8, "Retry number Max");
    }

    @Override
    public final HashMap parseVideoInfo(Uri uri) {
        HashMap hashMap = new HashMap();

        TucaoParseState context = new TucaoParseState(this);
        context.pageUrl = uri.toString();

        String html = this.fetchWithRetry(context.pageUrl, 1);
        if (Utility.stringIsEmpty(html))
            throw new ParserException(8, "html is null");

        if (Utility.stringIsEmpty(html))
            throw new ParserException(8, "html is null");

        // The #digits fragment picks the episode, so #3 sets index to 3. Without a fragment index
        // stays 1.
        final String[] indexGroups = RegexUtil.matchGroups("#([\\d]+)", context.pageUrl);
        if (!Utility.stringIsEmpty(indexGroups[1]))
            context.index = Integer.parseInt(indexGroups[1]);

        // play/h12/ sets playGroup to 12. With no match playGroup stays empty and the search below
        // looks for a bare underscore.
        final String[] playGroups = RegexUtil.matchGroups("play/h([\\d]+)/", context.pageUrl);
        if (!Utility.stringIsEmpty(playGroups[1]))
            context.playGroup = playGroups[1];

        // The playlist item starts at the first occurrence of playGroup followed by an underscore
        // and runs to the next </li>.
        int playListStart = html.indexOf(context.playGroup + "_");
        if (playListStart > 0) {
            String playList = html.substring(playListStart, html.length());
            int listEnd = playList.indexOf("</li>");
            String section = playList.substring(0, listEnd);

            // Episode 1 reads the first type and vid anywhere in the item. Later episodes split
            // the item on ** and read the part at index - 1, so #3 uses the third part.
            if (context.index == 1) {
                String type = extractValue("type", section);
                if (!Utility.stringIsEmpty(type))
                    context.type = type;

                String vid = extractValue("vid", section);
                if (!Utility.stringIsEmpty(vid))
                    context.vid = vid;
            } else {
                String episodeSection = section.split("\\*\\*")[context.index - 1];

                String type = extractValue("type", episodeSection);
                if (!Utility.stringIsEmpty(type))
                    context.type = type;

                String vid = extractValue("vid", episodeSection);
                if (!Utility.stringIsEmpty(vid))
                    context.vid = vid;
            }
        }

        // Both type and vid are needed before either the delegate or the API is tried; without
        // them only the page's file value can give a result.
        if (!Utility.stringIsEmpty(context.type) && !Utility.stringIsEmpty(context.vid)) {
            try {
                // This type is delegated to whichever parser handles the built v_show URL, and
                // that parser's result is returned as it is. If no parser exists or it throws, the
                // error is logged and the API request below is made instead.
                if (context.type.equals("youku")) {
                    Uri youkuUri = Uri.parse("http://v.youku.com/v_show/id_" + context.vid + ".html");
                    VideoParserBase parser = new DefaultVideoParser().getParserByUrl(youkuUri);
                    if (parser == null)
                        throw new ParserException(7, "can not find parser for parsing " + youkuUri.toString());
                    return parser.parseVideoInfo(youkuUri);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                // The r parameter is the current Unix time in seconds, and key is sent empty.
                long timestamp = System.currentTimeMillis() / 1000L;
                String json = String.format(
                    "http://api.tucao.tv/api/playurl?type=%s&vid=%s&key=&r=%s",
                    context.type, context.vid, String.valueOf(timestamp)
                );

                final String[] PLAY_RESPONSE = new String[] {
                    this.getHttpHelper().fetchString(json, "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/30.0.1599.101 Safari/537.36", null, null, "utf-8", false)
                };

                if (!Utility.stringIsEmpty(PLAY_RESPONSE[0]) && PLAY_RESPONSE[0].split("CDATA").length <= 2) {
                    final String[] urlGroups = RegexUtil.matchGroups("<!\\[CDATA\\[(.*?)\\]\\]>", PLAY_RESPONSE[0]);
                    String videoUrl = urlGroups[1];
                    if (videoUrl != null && videoUrl.startsWith("http://")) {
                        hashMap.put(VideoDefinition.VideoDefinition_SD, videoUrl);
                        hashMap.put(VideoDefinition.VideoDefinition_HD, videoUrl);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (hashMap.size() == 0) {
            // Last fallback: a file value anywhere in the page, URL-decoded and stored as HD only.
            // Because extractValue stops at & and similar characters, only the part before the
            // first of them is decoded.
            String fileUrl = extractValue("file", html);
            if (!Utility.stringIsEmpty(fileUrl)) {
                try {
                    fileUrl = URLDecoder.decode(fileUrl, "utf-8");
                    hashMap.put(VideoDefinition.VideoDefinition_HD, fileUrl);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // An empty map is never returned; it becomes a code-6 exception.
            if (hashMap.size() == 0) {
                throw new ParserException(6, "result is zero");
            }
        }

        return hashMap;
    }
}
