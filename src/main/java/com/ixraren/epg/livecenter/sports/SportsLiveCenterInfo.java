/*
 * Parsed result: collection id, title and the remaining days of matches.
 */
package com.ixraren.epg.livecenter.sports;

import java.util.ArrayList;

public class SportsLiveCenterInfo {
    public int id;
    public String title;
    public ArrayList<SportsLiveCenterBaseInfo> baseInfos;
}
