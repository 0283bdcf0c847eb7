/*
 * Three integer values that ShowLiveFactory reads from a "content" JSON object.
 */
package com.ixraren.epg.cms.home;

public class HomeLayoutParame {
    public int virtual;
    public int sportlive;
    public int live;
}
