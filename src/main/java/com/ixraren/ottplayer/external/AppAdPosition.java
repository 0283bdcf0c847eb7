package com.ixraren.ottplayer.external;

/**
 * Ad positions an app names in the "position" play parameter.
 */
public class AppAdPosition {
    /** The paster ad played before the program. */
    public static final String VAST_PREROLL_AD = "preroll";
}
