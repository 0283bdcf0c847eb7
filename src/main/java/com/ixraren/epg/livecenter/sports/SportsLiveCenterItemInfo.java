/*
 * One match parsed from a section element, linking its catalog, stream, times and team details.
 */
package com.ixraren.epg.livecenter.sports;

public class SportsLiveCenterItemInfo {
    public String id;
    public String title;
    public String turn;
    public String startTime;
    public String endTime;

    public SportsLiveCenterCategoryInfo categoryInfo;
    public SportsLiveCenterStreamInfo streamInfo;

    /**
     * True only while its section is being parsed; the factory clears it when the section ends.
     */
    public boolean isSetup = false;

    public String homeTeamid;
    public String guestTeamid;
    public String homeTeamTitle;
    public String guestTeamTitle;

    public boolean isYesterday = false;

}
