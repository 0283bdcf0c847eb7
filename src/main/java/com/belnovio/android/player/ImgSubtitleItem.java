/*
 * Describes one subtitle image by its position, its size and its raw byte data; toString() reports
 * the geometry only and leaves the bytes out.
 */
package com.belnovio.android.player;

public final class ImgSubtitleItem {
    public int height;
    public byte[] data;
    public int x;
    public int y;
    public int width;
    
    public String toString() {
        return "ImgSubtitleItem [x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + "]";
    }

    public ImgSubtitleItem(int x, int y, int width, int height, byte[] bytes) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.data = bytes;
    }
}
