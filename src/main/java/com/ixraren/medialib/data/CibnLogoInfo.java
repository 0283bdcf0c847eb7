/*
 * Plain data holder with public fields ax, ay, width, height and align.
 */
package com.ixraren.medialib.data;

public class CibnLogoInfo {

    public double ax;
    public double ay;
    public double width;
    public double height;
    public String align;
}
