package com.ixraren.ottplayer.data.bean;

/**
 * What the loading screen shows of the program being loaded: its titles, vid and the current
 * download speed (KB/s).
 */
public class LoadingVideoInfo {
    public String currentTitle;
    public String subTitle;
    public String currentVid;
    public int loadingSpeed;
    public VideoBean vBean;
}
