/*
 * Plain public-field record of one loop station: ids, type, title and bg.
 */
package com.ixraren.epg.cms.television.model;

public class LoopStation {
    public int id;
    public int station_id;//这个是频道id
    public int station_type;
    public String title;
    public String bg;
}
