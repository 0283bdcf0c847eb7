/*
 * Holds the ids and duration scraped from one Letv page. Every string field starts empty rather
 * than null, and sessionId is the ad provider's device id taken at construction.
 */
package com.belnovio.videoparser;

import com.jalronor.android.ads.providers.LetvAdProvider;

public final class LetvVideoInfo
{
    public String vid;
    public String pid;
    public String cid;
    public String mmsid;
    public String duration;
    public String sessionId;
    public boolean checked;
    final LetvParser owner;
    
    public LetvVideoInfo(final LetvParser owner) {
        this.owner = owner;
        this.sessionId = LetvAdProvider.getInstance().getDeviceId();
        this.checked = false;
        this.vid = "";
        this.pid = "";
        this.cid = "";
        this.mmsid = "";
        this.duration = "";
    }
}
