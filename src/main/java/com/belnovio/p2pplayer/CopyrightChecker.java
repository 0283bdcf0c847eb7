/*
 * Decides whether a live stream's channel is currently blocked and, if it is, rewrites the stream
 * object so it points at an error url carrying a message. The stream object is reached only
 * through reflection: getContextValue supplies the stream type and channel id, the public url
 * field is overwritten, and putExtraInfo stores the message. checkCopyright runs isLive, then
 * isCopyrightChannel, then uses either a cached verdict or a fresh status request to the server.
 * Two static maps, shared by all callers, keep for each channel the last verdict with its check
 * time and the blocking message.
 */
package com.belnovio.p2pplayer;

import android.net.Uri;
import android.text.TextUtils;

import com.belnovio.android.common.BaseSetting;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class CopyrightChecker {
    /**
     * Maps a channel id to the StatusCacheEntry of its last server check; entries are only ever
     * replaced, never removed.
     */
    private static Map statusCache = new HashMap();
    /**
     * Maps a channel id to the message stored when it was last found blocked; it is read back when
     * a cached verdict blocks again.
     */
    private static Map statusMessages = new HashMap();

    /**
     * A null source, a missing method, any exception or a non-String value all count as not live.
     */
    public static boolean isLive(Object source) {
        if (source == null) {
            return false;
        }
        try {
            Object contextValue = source.getClass().getMethod("getContextValue", String.class).invoke(source, "st");
            if (contextValue != null && (contextValue instanceof String) && TextUtils.equals("live", (String) contextValue)) {
                return true;
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static String getOriginalUrl(Object source) {
        String originalUrl = null;
        try {
            if (source != null) {
                // A null source, a missing field or a non-String value all end in null, since the
                // cast failure is caught too.
                originalUrl = (String) source.getClass().getField("originalUrl").get(source);
            }
        } catch (Throwable e) {
        }
        return originalUrl;
    }

    public static boolean setUrl(Object source, String url) {
        boolean success = false;
        if (source != null) {
            try {
                // getField finds only public fields, so the target must expose a public field
                // named url; success is true only if the assignment did not throw.
                source.getClass().getField("url").set(source, url);
                success = true;
            } catch (Throwable e) {
            }
        }
        return success;
    }

    public static boolean setExtraInfo(Object streamSource, String key, String value) {
        // An empty key or value is refused before any reflection, so nothing is stored for it.
        if (streamSource == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        try {
            streamSource.getClass().getMethod("putExtraInfo", new Class[]{String.class, String.class}).invoke(streamSource, new Object[]{key, value});
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private static boolean isCopyrightChannel(String channelId) {
        boolean found = false;
        // Each entry is compared by exact string equality, not substring, so with the default list
        // the id 33 matches while 3 does not.
        String channelList = BaseSetting.getConfig("config_p2pparse_check_copyright_channel", "7,162,33,729,1001,620,1388,492,312,447,640,151,269,193,532,113,374,29,61,204,340");
        if (!(TextUtils.isEmpty(channelList) || TextUtils.isEmpty(channelId))) {
            // A list without commas is taken as a single id and compared whole.
            if (channelList.contains(",")) {
                for (String id : channelList.split(",")) {
                    if (TextUtils.equals(id, channelId)) {
                        return true;
                    }
                }
            } else if (TextUtils.equals(channelList, channelId)) {
                found = true;
            }
        }
        return found;
    }

    public static boolean checkCopyright(Object source) {
        boolean result = false;
        boolean isLive = isLive(source);
        if (!isLive) {
            return false;
        }
        try {
            Object contextValue = source.getClass().getMethod("getContextValue", String.class).invoke(source, "cid");
            if (contextValue == null) {
                return false;
            }
            if (!(contextValue instanceof String)) {
                return false;
            }
            String channelId = (String) contextValue;
            if (isCopyrightChannel(channelId)) {
                JSONObject json;
                StatusCacheEntry statusCacheEntry = (StatusCacheEntry) statusCache.get(channelId);
                // now becomes the checkTime of a new entry, so cache age is counted in whatever
                // unit getServerTime returns.
                long now = HttpHelper.getServerTime();
                // a recent status of this channel is reused instead of asking the server again
                if (statusCacheEntry == null || now - statusCacheEntry.checkTime >= 60) {
                    String response = HttpHelper.getContent2("http://api.tv.example/v20/tv/live/ChannelStatus.aspx?channel=" + channelId, null, false);
                    json = new JSONObject(response);
                    // Only status 1 blocks, and a missing status counts as -1; an unparseable body
                    // throws, and the outer catch returns false without caching anything.
                    if (json.optInt("status", -1) == 1) {
                        String message = json.optString("msg");
                        if (TextUtils.isEmpty(message)) {
                            // Fixed fallback message, used when the server sends no msg.
                            message = Uri.decode("%E7%94%B1%E4%BA%8E%E7%89%88%E6%9D%83%E5%8E%9F%E5%9B%A0%E8%AF%A5%E9%A2%91%E9%81%93%E6%9A%82%E6%97%B6%E4%B8%8B%E7%BA%BF%EF%BC%8C%E7%A8%8D%E5%90%8E%E5%B0%86%E8%87%AA%E5%8A%A8%E6%81%A2%E5%A4%8D%EF%BC%81");
                        }
                        setUrl(source, "error://MoliCopyright");
                        setExtraInfo(source, "errorMessage", message);
                        statusMessages.put(channelId, message);
                        result = true;
                    }
                    try {
                        // Open verdicts are cached as well as blocked ones, so an open channel
                        // also skips requests until its entry ages out.
                        statusCache.put(channelId, new StatusCacheEntry(result, now));
                    } catch (Throwable e) {
                    }
                } else {
                    result = statusCacheEntry.blocked;
                    if (result) {
                        setUrl(source, "error://MoliCopyright");
                        // The message saved when the block was first seen is reused; if none was
                        // saved, setExtraInfo refuses the empty value.
                        setExtraInfo(source, "errorMessage", (String) statusMessages.get(channelId));
                    }
                }
                return result;
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }
}
