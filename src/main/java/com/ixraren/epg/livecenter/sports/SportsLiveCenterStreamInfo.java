/*
 * Stream id, title, channel id and pay flag read from a stream element.
 */
package com.ixraren.epg.livecenter.sports;

public class SportsLiveCenterStreamInfo {
    public int id;
    public String title;
    public boolean isPay;
    public String channelId;
}
