/*
 * Extends HomeInfo with Android package and class names, two flags, a count, an icon Drawable and
 * a version string.
 */
package com.ixraren.epg.cms.home;

import android.graphics.drawable.Drawable;

public class HomeLocalAppInfo extends HomeInfo {
    public String packageName;
    public String className;
    public boolean isSystemApp;
    public boolean isSpecailItem;
    public int count;

    public Drawable iconDrawable;

    public String lasetVersion;//最新版本号

}
