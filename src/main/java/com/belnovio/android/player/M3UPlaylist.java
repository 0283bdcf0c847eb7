package com.belnovio.android.player;

import com.belnovio.android.net.util.HttpRequest;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

public final class M3UPlaylist {
    /**
     * Number of #EXTINF entries found; keys in durations and urls run from 0 to one below it.
     */
    Integer segmentCount;
    /**
     * Sum of segment durations in seconds.
     */
    float totalDuration;
    String content;
    HashMap<Integer, Float> durations;
    boolean parsed;
    boolean loading;
    private boolean ended;
    HashMap<Integer, String> urls;
    String uri;
    String baseUrl;
    private Integer currentIndex;
    ParseListener listener;
    private Map<String, String> attributes;

    public interface ParseListener {
        void onParsed();
    }

    public M3UPlaylist(String uri) {
        this.uri = null;
        this.baseUrl = null;
        this.attributes = null;
        this.content = null;
        this.totalDuration = 0.0f;
        this.segmentCount = Integer.valueOf(0);
        this.currentIndex = Integer.valueOf(0);
        this.durations = null;
        this.urls = null;
        this.parsed = false;
        this.loading = false;
        this.ended = false;
        this.listener = null;
        this.uri = uri;
    }

    /**
     * Loads and parses the playlist (an "mp4://" url or file) on the calling thread.
     */
    public final void doParse() {
        new PlaylistLoader(this).run();
    }

    public final boolean isParsed() {
        return this.parsed;
    }

    public final boolean isLoading() {
        return this.loading;
    }

    public final int getTotalDurationMs() {
        // Seconds become milliseconds, truncated: 12.345 s gives 12345.
        return (int) (this.totalDuration * 1000.0f);
    }

    public final boolean isEnded() {
        return this.ended;
    }

    public final void setListener(ParseListener listener) {
        this.listener = listener;
    }

    public final void seek(int milliSeconds) {
        if (this.parsed && !this.ended) {
            // Milliseconds are truncated to whole seconds before the search.
            int seconds = milliSeconds / 1000;
            if (seconds >= 0 && seconds <= this.totalDuration) {
                float duration = 0.0f;
                Integer i = Integer.valueOf(0);
                // Picks the first segment whose cumulative end lies beyond the target: with
                // durations 10, 10, 10, a seek to 15000 stops at index 1, while a target equal to
                // the total matches none and leaves currentIndex unchanged.
                while (i.intValue() < this.segmentCount.intValue()) {
                    duration += this.durations.get(i).floatValue();
                    if (((float) seconds) < duration) {
                        if (this.parsed && !this.ended && i.intValue() >= 0 && i.intValue() < this.segmentCount.intValue()) {
                            this.currentIndex = i;
                        }
                        return;
                    }
                    i = Integer.valueOf(i.intValue() + 1);
                }
            }
        }
    }

    public final String nextUrl() {
        String url = null;
        if (this.parsed && this.currentIndex.intValue() < this.segmentCount.intValue() && !this.ended) {
            try {
                url = this.urls.get(this.currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The index moves past the returned URL; when it reaches segmentCount, ended is set
            // even though this last URL is still returned.
            this.currentIndex = Integer.valueOf(this.currentIndex.intValue() + 1);
            if (this.currentIndex.intValue() < this.segmentCount.intValue()) {
                return url;
            }
        }
        // Also reached when not parsed, already ended or out of range, in which case url is null.
        this.ended = true;
        return url;
    }

    public final float getStartTime() {
        float startTime = 0.0f;
        if (this.parsed && !this.ended && this.currentIndex.intValue() < this.segmentCount.intValue()) {
            // Sums the durations before the current segment, in milliseconds: index 2 after two 10
            // s segments gives 20000.
            for (Integer i = Integer.valueOf(0); i.intValue() < this.currentIndex.intValue(); i = Integer.valueOf(i.intValue() + 1)) {
                startTime += this.durations.get(i).floatValue();
            }
        }
        return startTime * 1000.0f;
    }

    // Reads the #EXTINF entries of a complete playlist into segment durations and URLs
    static void parseContent(M3UPlaylist playlist) {
        try {
            // Only complete playlists are accepted: the header must open the text and the end
            // marker must appear somewhere in it; anything else leaves parsed false.
            if (playlist.content != null && playlist.content.startsWith("#EXTM3U") && playlist.content.contains("#EXT-X-ENDLIST")) {
                playlist.durations = new HashMap<Integer, Float>();
                playlist.urls = new HashMap<Integer, String>();
                String[] lines = playlist.content.split("\n");
                Integer segmentIndex = Integer.valueOf(0);
                Integer lineIndex = Integer.valueOf(0);
                while (lineIndex.intValue() < lines.length) {
                    String line = lines[lineIndex.intValue()];
                    if (line != null && line.length() > 0 && line.startsWith("#EXTINF:")) {
                        Float duration = parseExtInf(line);
                        // The line right after each #EXTINF is taken as that segment's URL and
                        // resolved against baseUrl.
                        String url = lines[lineIndex.intValue() + 1];
                        url = resolveUrl(playlist.baseUrl, url);
                        playlist.totalDuration += duration.floatValue();
                        playlist.durations.put(Integer.valueOf(segmentIndex.intValue()), duration);
                        playlist.urls.put(Integer.valueOf(segmentIndex.intValue()), url);
                        segmentIndex = Integer.valueOf(segmentIndex.intValue() + 1);
                        // skip the URL line that belongs to this entry
                        lineIndex = Integer.valueOf(lineIndex.intValue() + 1);
                    }
                    lineIndex = Integer.valueOf(lineIndex.intValue() + 1);
                }
                playlist.segmentCount = segmentIndex;
                // parsed is set, and the listener called on this thread, only if at least one
                // entry was read.
                if (playlist.urls.size() > 0) {
                    playlist.parsed = true;
                    if (playlist.listener != null) {
                        playlist.listener.onParsed();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the text between "#EXTINF:" and the first comma after it, with no spaces allowed:
     * "#EXTINF:9.5,title" gives 9.5, while no match or a bad number gives 0.
     */
    private static Float parseExtInf(String line) {
        Float value = Float.valueOf(0.0f);
        try {
            Matcher matcher = Pattern.compile("#EXTINF:(\\S+),").matcher(line);
            if (matcher.find()) {
                String valueStr = matcher.group(1);
                if (valueStr != null && valueStr.length() > 0) {
                    value = Float.valueOf(Float.parseFloat(valueStr));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    static String resolveUrl(String uri, String url) {
        String resolved = null;
        if (url != null) {
            try {
                if (url.startsWith("http://")) {
                    resolved = url;
                } else if (!url.startsWith("../") && !url.startsWith("https://")) {
                    if (url.startsWith("/")) {
                        int fromIndex = uri.indexOf("/", 8);
                        if (fromIndex > 0) {
                            resolved = uri.substring(0, fromIndex) + url;
                        }
                    } else {
                        int lastSlash = uri.lastIndexOf("/");
                        if (lastSlash > 0) {
                            resolved = uri.substring(0, lastSlash) + "/" + url;
                        }
                    }
                }
                // Splitting on "\n" leaves a trailing "\r" on lines from CRLF files, and it is
                // removed here.
                if (resolved != null && resolved.endsWith("\r")) {
                    resolved = resolved.replaceAll("\r", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resolved;
    }

    /**
     * Runnable that fetches the playlist text and hands it to parseContent(); doParse() runs it
     * inline.
     */
    static final class PlaylistLoader implements Runnable {
        final M3UPlaylist playlist;

        PlaylistLoader(M3UPlaylist playlist) {
            this.playlist = playlist;
        }

        public final void run() {
            if (this.playlist.uri != null && this.playlist.uri.startsWith("mp4://")) {
                this.playlist.uri = this.playlist.uri.replace("mp4://", "");
                FileInputStream fis;
                byte[] bytes;
                if (this.playlist.uri != null && this.playlist.uri.startsWith("http://")) {
                    try {
                        this.playlist.loading = true;
                        this.playlist.content = HttpRequest.httpRequestString(this.playlist.uri);
                        // The playlist's own location becomes the base for resolving relative
                        // segment URLs.
                        this.playlist.baseUrl = this.playlist.uri;
                        M3UPlaylist.parseContent(this.playlist);
                        this.playlist.loading = false;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } else if (this.playlist.uri != null) {
                    try {
                        fis = new FileInputStream(this.playlist.uri);
                        // The file is read into a buffer sized by available() and decoded as
                        // UTF-8.
                        bytes = new byte[fis.available()];
                        fis.read(bytes);
                        this.playlist.content = EncodingUtils.getString(bytes, "UTF-8");
                        fis.close();
                        this.playlist.baseUrl = this.playlist.uri;
                        M3UPlaylist.parseContent(this.playlist);
                        this.playlist.loading = false;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
}
