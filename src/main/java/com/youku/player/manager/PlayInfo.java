package com.youku.player.manager;

import android.text.TextUtils;

import com.youku.player.base.utils.P2PAcceleraterUtils;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.upsplayer.module.Attachment;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the player needs to play one item: the stream address of each definition, the title, head
 * and tail times, start positions, the server's play code, and named values (vid, show, category,
 * payment...) read with getString/getInt/getBoolean. Built from a UPS answer, a live answer or a
 * plain uri.
 */
public class PlayInfo {
    public String title;
    /** 0 when the video may be played, else the server's (negative) code. */
    public int playCode;
    public int errorCode;
    public String errorDesc;
    /** Seconds of the head and tail that may be skipped. */
    public int headerTime;
    public int tailTime;
    /** Milliseconds. */
    public int startPosition;
    public int adStartPosition;
    public int midAdStartPosition;
    public int duration;
    public float playSpeed = 1.0f;
    public boolean isLive;
    public VideoInfoUPS videoInfoUPS;
    public ArrayList<Attachment> subtitles = new ArrayList<Attachment>();

    private final TreeMap<Integer, String> urls = new TreeMap<Integer, String>();
    private final Map<String, Object> extras = new HashMap<String, Object>();

    /** Definition (PlayEvent.PE_QUALITY_*) of a UPS stream type; 0 for types the player does not know. */
    static int definitionOf(String streamType) {
        if (streamType == null) {
            return PlayEvent.PE_QUALITY_UNDEFINED;
        }
        String type = streamType.toLowerCase();
        if (type.startsWith("mp4hd4") || type.startsWith("hd4")) {
            return PlayEvent.PE_QUALITY_4K;
        }
        if (type.startsWith("mp4hd3") || type.startsWith("hd3")) {
            return PlayEvent.PE_QUALITY_1080P;
        }
        if (type.startsWith("mp4hd2") || type.startsWith("hd2")) {
            return PlayEvent.PE_QUALITY_HD2;
        }
        if (type.startsWith("mp4hd") || type.equals("mp4") || type.equals("hd")) {
            return PlayEvent.PE_QUALITY_HIGH;
        }
        if (type.startsWith("3gphd") || type.startsWith("flv") || type.startsWith("mp4sd")) {
            return PlayEvent.PE_QUALITY_FLUENCY;
        }
        return PlayEvent.PE_QUALITY_UNDEFINED;
    }

    /**
     * The play info of a UPS answer; null without an answer. A refused video gives a play info with
     * its error code and note and no stream. Only the streams of the played language are kept when
     * the answer names one.
     */
    public static PlayInfo fromVideoInfoUPS(VideoInfoUPS ups) {
        if (ups == null || ups.videoInfo == null) {
            return null;
        }
        VideoInfo videoInfo = ups.videoInfo;
        PlayInfo info = new PlayInfo();
        info.videoInfoUPS = ups;
        if (videoInfo.getError() != null) {
            info.errorCode = videoInfo.getError().code;
            info.errorDesc = videoInfo.getError().note;
            info.playCode = info.errorCode;
            info.setVid(VideoInfoUPS.getVid(ups));
            return info;
        }
        info.title = VideoInfoUPS.getVideoTitle(ups);
        info.headerTime = VideoInfoUPS.getSkipHeaderTime(ups);
        info.tailTime = VideoInfoUPS.getSkipTailTime(ups);
        info.duration = VideoInfoUPS.getVideoTotal(ups);
        info.setVid(VideoInfoUPS.getVid(ups));
        info.putExtra("video_title", info.title);
        info.putExtra("showid", VideoInfoUPS.getShowId(ups));
        info.putExtra("catecode", VideoInfoUPS.getCatecode(ups));
        info.putExtra("cats", VideoInfoUPS.getCategoryName(ups));
        info.putExtra("paid", VideoInfoUPS.getPaid(ups));
        info.putExtra("pay_type", VideoInfoUPS.getPayType(ups));
        info.putExtra("video_user_id", VideoInfoUPS.getUserId(ups));
        info.putExtra("is_vip", VideoInfoUPS.getVip(ups));
        info.putExtra("video_videoinfo_total_second", info.duration / 1000);
        info.putExtra("video_is_vr", VideoInfoUPS.isVR(ups));
        info.putExtra("video_show_vthumburl", VideoInfoUPS.getVideoVthumburl(ups));
        info.putExtra("video_img_hd", VideoInfoUPS.getVideoImgHD(ups));
        Attachment[] attachments = VideoInfoUPS.getAttachment(ups);
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (attachment != null && !TextUtils.isEmpty(attachment.url)) {
                    info.subtitles.add(attachment);
                }
            }
        }
        Stream[] streams = videoInfo.getStream();
        if (streams != null) {
            LanguageBean language = VideoInfoUPS.getCurrentPlayLanguage(videoInfo);
            String langcode = language != null ? language.langcode : null;
            for (Stream stream : streams) {
                if (stream == null || TextUtils.isEmpty(stream.m3u8_url)) {
                    continue;
                }
                if (langcode != null && !langcode.equalsIgnoreCase(VideoInfoUPS.getStreamLanguage(stream))) {
                    continue;
                }
                int definition = definitionOf(stream.stream_type);
                if (definition != PlayEvent.PE_QUALITY_UNDEFINED && !info.urls.containsKey(definition)) {
                    info.urls.put(definition, stream.m3u8_url);
                }
            }
        }
        if (info.urls.isEmpty()) {
            info.errorDesc = "no stream";
        }
        return info;
    }

    /**
     * The play info of a live answer; null unless the answer allows playing.
     */
    public static PlayInfo fromLiveInfo(LiveInfo liveInfo) {
        if (liveInfo == null || !"success".equals(liveInfo.status) || TextUtils.isEmpty(liveInfo.url)) {
            return null;
        }
        PlayInfo info = new PlayInfo();
        info.isLive = true;
        info.title = liveInfo.title;
        info.urls.put(PlayEvent.PE_QUALITY_UNDEFINED, liveInfo.url);
        return info;
    }

    /**
     * The play info of a plain uri (one stream of no particular definition); null for an empty uri.
     */
    public static PlayInfo fromUri(String uri, String title) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        PlayInfo info = new PlayInfo();
        info.title = title;
        info.urls.put(PlayEvent.PE_QUALITY_UNDEFINED, uri);
        return info;
    }

    /**
     * The address of a stream through the P2P accelerator.
     */
    public static String toP2PUrl(String url) {
        return P2PAcceleraterUtils.p2pAccGetPCDNAddressVod(url);
    }

    public void setVid(String vid) {
        putExtra("vid", vid);
    }

    public void setSourceType(String sourceType) {
        putExtra("video_source_type", sourceType);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    /** The named value as text; "" when unset. */
    public String getString(String key) {
        Object value = extras.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The named value as a number; 0 when unset or not a number. */
    public int getInt(String key) {
        Object value = extras.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        Object value = extras.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && "true".equalsIgnoreCase(String.valueOf(value));
    }

    /** Whether there is no stream to play. */
    public boolean isEmpty() {
        return urls.isEmpty();
    }

    /** Whether the play info names its video. */
    public boolean isValid() {
        return !TextUtils.isEmpty(getString("vid"));
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public boolean isSuccess() {
        return playCode == 0 && !isEmpty();
    }

    /** The definitions that have a stream, lowest first. */
    public List<Integer> getSupportDefinitions() {
        return new ArrayList<Integer>(urls.keySet());
    }

    /**
     * The stream of the definition; else the best one below it, else the lowest above it; null
     * without streams.
     */
    public String getUrl(int definition) {
        Map.Entry<Integer, String> entry = urls.floorEntry(definition);
        if (entry == null) {
            entry = urls.ceilingEntry(definition);
        }
        return entry == null ? null : entry.getValue();
    }

    /** The definition getUrl(definition) plays. */
    public int getPlayDefinition(int definition) {
        Integer key = urls.floorKey(definition);
        if (key == null) {
            key = urls.ceilingKey(definition);
        }
        return key == null ? PlayEvent.PE_QUALITY_UNDEFINED : key;
    }
}
