package com.ixraren.ottplayer.data.bean;

import java.io.Serializable;

/**
 * Where the user stopped watching a program (stored serialized): the program (epgId), the
 * episode of a collection (subId, -1 for a single video), the position and length in seconds.
 */
public class WatchHistory implements Serializable {
    private static final long serialVersionUID = 1L;

    private long epgId;
    private long subEpgId;
    private String title;
    private String collectionSubTitle;
    private String ft;
    private int watchTime;
    private int totalTime;
    private String createDate;
    private String modifyDate;
    private boolean isSerials;
    private boolean watchCompleted;
    private String channelName;

    public WatchHistory(long epgId, long subEpgId, String title, String collectionSubTitle, String ft, int watchTime,
            int totalTime, String createDate, String modifyDate, boolean isSerials, String channelName) {
        this.epgId = epgId;
        this.subEpgId = subEpgId;
        this.title = title;
        this.collectionSubTitle = collectionSubTitle;
        this.ft = ft;
        this.watchTime = watchTime;
        this.totalTime = totalTime;
        this.createDate = createDate;
        this.modifyDate = modifyDate;
        this.isSerials = isSerials;
        this.channelName = channelName;
    }

    public long getEpgId() {
        return epgId;
    }

    public long getSubId() {
        return subEpgId;
    }

    public void setSubEpgId(long subEpgId) {
        this.subEpgId = subEpgId;
    }

    public String getCollectionSubTitle() {
        return collectionSubTitle;
    }

    public void setCollectionSubTitle(String collectionSubTitle) {
        this.collectionSubTitle = collectionSubTitle;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public boolean isWatchCompleted() {
        return watchCompleted;
    }

    public void setWatchCompleted(boolean watchCompleted) {
        this.watchCompleted = watchCompleted;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }
}
