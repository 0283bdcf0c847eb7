package com.ixraren.ottplayer.data.bean;

/**
 * Where a live program's logo covers the broadcaster's: fractions of the video's width and
 * height for the right margin (ax), top margin (ay), width (aW) and height (ah).
 */
public class LiveShelterBean {
    public float ax;
    public float ay;
    public float aW;
    public float ah;

    @Override
    public String toString() {
        return "LiveShelterBean{ax=" + ax + ", ay=" + ay + ", aW=" + aW + ", ah=" + ah + "}";
    }
}
