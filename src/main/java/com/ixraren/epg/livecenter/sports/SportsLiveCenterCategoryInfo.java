/*
 * Catalog id and title read from a catalog element of the feed.
 */
package com.ixraren.epg.livecenter.sports;

public class SportsLiveCenterCategoryInfo {
    public int id;
    public String title;
}
