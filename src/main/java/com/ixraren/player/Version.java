/*
 * Holds fixed build identifiers for the player library: a build time as both a Date and a count of
 * seconds, and a release name split into build, product and type parts. It also offers helpers
 * that format or log the date and the name.
 */
package com.ixraren.player;

import com.ixraren.player.debug.Log;

import java.util.Date;

public class Version {

    public static final Date DATE = new Date(1510215087000L);

    public static final long TIME = 1510215087L;

    public static final String NAME = "1.1.0_thirdparty_11";

    public static final String BUILD = "11";

    public static final String PRODUCT = "1.1.0";

    public static final String TYPE = "thirdparty";

    public static final String string() {
        return "WallpaperPlayerVersion DATE: " + DATE + ", NAME: " + NAME;
    }

    public static final void dump() {
        Log.d("WallpaperPlayerVersion", "DATE: " + DATE);
        Log.d("WallpaperPlayerVersion", "NAME: " + NAME);
    }
}
