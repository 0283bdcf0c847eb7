package com.belnovio.videoparser;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-video state owned by a parser; starts with an empty title, url and segment list, not
 * finished, not encrypted, level 1.
 */
final class VideoItem {
    public String title;
    public String url;
    public List segments;
    public boolean finished;
    public boolean encrypted;
    public int level;
    final DjhuoVideoParser owner;

    VideoItem(DjhuoVideoParser djhuovideoparser) {
        owner = djhuovideoparser;
        title = "";
        url = "";
        segments = new ArrayList();
        finished = false;
        encrypted = false;
        level = 1;
    }
}
