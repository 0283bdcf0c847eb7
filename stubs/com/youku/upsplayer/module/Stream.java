package com.youku.upsplayer.module;

/**
 * One playable stream of the video: its type (definition: 3gphd, flvhd, mp4hd, mp4hd2, mp4hd3,
 * mp4hd4...), audio language, m3u8 address, size and length.
 */
public class Stream {
    public String stream_type;
    public String audio_lang;
    public String m3u8_url;
    public int width;
    public int height;
    public long size;
    public int milliseconds_video;
    public int milliseconds_audio;
}
