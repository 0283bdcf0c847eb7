package com.belnovio.videoparser;

import com.jalronor.android.ads.providers.LetvAdProvider;

public final class PlayTaskState
{
    public String sourceUrl;
    public String videoId;
    public String title;
    public String playInfo;
    public String dataUrl;
    public String remark;
    
    /** 广告配置 */
    public String adConfig;
    
    public boolean ready;
	final VideoParser owner;
    
    public PlayTaskState(VideoParser owner)
    {
    	this.owner=owner;
    	// The ad config (the ad platform's device id) is read once when the state is created and is
    	// not refreshed later.
    	this.adConfig = LetvAdProvider.getInstance().getDeviceId();
    	// Starts not ready, with all text fields empty rather than null.
    	this.ready = false;
        this.videoId = "";
        this.title = "";
        this.playInfo = "";
        this.dataUrl = "";
        this.remark = "";
    }
}
