/*
 * Holds an image-based subtitle: a start, a duration and a list of positioned bitmap items, marked
 * with type 1 in the inherited fields.
 */
package com.belnovio.android.player;

import java.util.ArrayList;

public final class ImgSubtitle extends Subtitle {
    ArrayList<ImgSubtitleItem> items;

    public ImgSubtitle(long start, long duration) {
        this.items = new ArrayList<ImgSubtitleItem>();
        this.type = 1;
        this.start = start;
        this.duration = duration;
    }

    public String toString() {
        return "ImgSubtitle [items=" + this.items + ", type=" + this.type + ", start=" + this.start + ", duration=" + this.duration + "]";
    }
}
