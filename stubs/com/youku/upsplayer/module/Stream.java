package com.youku.upsplayer.module;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * One playable stream of the video: its type (definition: 3gphd, flvhd, mp4hd, mp4hd2, mp4hd3,
 * mp4hd4...), audio language and m3u8 address.
 */
public class Stream {
    public String stream_type;
    public String audio_lang;
    public String m3u8_url;
}
