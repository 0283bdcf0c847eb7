package com.youku.player.entity;

import android.os.Bundle;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.manager.VideoSourceType;

import java.io.Serializable;

/**
 * Builder for a new play item to run in the player
 */
public class PlayItemBuilder implements Serializable {
    /**
     * Fixed serial id so serialized builders stay readable while the field set is compatible.
     */
    private static final long serialVersionUID = -8278941047078405841L;

    /** Play type as Youku video */
    public static final int TYPE_YOUKU = 0;

    /** Play type as live uri stream */
    public static final int TYPE_LIVE_URI = 1;

    /** Play type as general uri stream */
    public static final int TYPE_URI = 2;

    private int playType;

    private String vid;

    private String uri;

    private String liveId;

    private String live_name;
    
    private long taskInfoId;
    
    private String taskAppkey;

    public String title;

    public String summary;

    public String posterImgUrl;

    public int startPosition; //起播位置

    public int adStartPosition; // one or more advertisements seconds

    public int skipTailPreTime;//跳片头片尾的结束时间
    
    public String pauseAdPreviewId, preAdPreviewId, midAdPreviewId; // 广告预览id
    public boolean isLiveVodVideo;
    public int midAdStartPostion;
    public transient Bundle reserved; //传递额外参数

    /**
     * Null until set; the source type defaults to network for every constructor except the uri
     * one, which takes the caller's type as is.
     */
    private String mVideoSource = null;
    private VideoSourceType mVideoSourceType = VideoSourceType.VIDEO_TYPE_NET;

    public LiveInfo mLiveInfo;

    /**
     * 是否来自播放记录
     */
    public boolean fromPlayRecord;
    
    /**
     * Creates a new Play item builder with the Youku video id.
     * 
     * @param vid
     *            of video
     */
    public PlayItemBuilder(String vid) {
        LG.d("PlayItemBuilder", " PlayItemBuilder vid : " + vid);
        playType = TYPE_YOUKU;
        this.vid = vid;

        mVideoSourceType = VideoSourceType.VIDEO_TYPE_NET;
    }



    /**
     * Creates a new Play item builder with a Live id.
     * 
     * @param liveId
     *            of live video
     * @param live_name
     *            live name of video
     */
    public PlayItemBuilder(String liveId, String live_name) {
        playType = TYPE_LIVE_URI;
        this.liveId = liveId;
        this.live_name = live_name;

        mVideoSourceType = VideoSourceType.VIDEO_TYPE_NET;
    }

    /**
     * Creates a new Play item builder with a uri.
     * 
     * @param uri
     *            of video
     * @param isLive
     *            is or not live
     * @param type
     *            instance of {@link VideoSourceType}
     */
    public PlayItemBuilder(String uri, boolean isLive, VideoSourceType type) {
        mVideoSourceType = type;
        this.playType = isLive ? TYPE_LIVE_URI : TYPE_URI;
        this.uri = uri;
    }

    /**
     * Gets the uri of video
     * 
     * @return the uri of video
     */
    public String getUri() {
        return uri;
    }

    /**
     * Setting the uri for the play.
     * 
     * @param uri
     *            to play
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Gets the poster image url of video
     * 
     * @return the url
     */
    public String getPosterImgUrl() {
        return posterImgUrl;
    }

    /**
     * Set the poster image url of video to display while preparing video
     * 
     * @param posterImgUrl
     *            of video
     */
    public void setPosterImgUrl(String posterImgUrl) {
        this.posterImgUrl = posterImgUrl;
    }

    /**
     * Same field as getVideoSource and setVideoSource below; both pairs read and write
     * mVideoSource.
     */
    public String getmVideoSource() {
        return mVideoSource;
    }

    public void setmVideoSource(String mVideoSource) {
        this.mVideoSource = mVideoSource;
    }

    /**
     * Same field as getVideoSourceType and setVideoSourceType below.
     */
    public VideoSourceType getmVideoSourceType() {
        return mVideoSourceType;
    }

    public void setmVideoSourceType(VideoSourceType mVideoSourceType) {
        this.mVideoSourceType = mVideoSourceType;
    }

    /**
     * Gets the summmary of video
     * 
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    public void setPlayType(int type) {
        this.playType = type;
    }

    public void setTaskAppkey(String key) {
        this.taskAppkey = key;
    }

    /**
     * Gets the title of video
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setting the title for the play.
     * 
     * @param title
     *            title of video.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setPoster(String poster) {
        this.posterImgUrl = poster;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Gets the start position of video
     * 
     * @return the position
     */
    public int getStartPosition() {
        return startPosition;
    }

    /**
     * Setting the start position for the play.
     * 
     * @param startPosition
     *            position of video.
     */
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Gets the advertisement position of video
     * 
     * @return the position
     */
    public int getAdStartPosition() {
        return adStartPosition;
    }
    
    public boolean isLiveVodVideo() {
        return isLiveVodVideo;
    }

    public void setLiveVodVideo(boolean isLiveVodVideo) {
        this.isLiveVodVideo = isLiveVodVideo;
    }
    
    public int getMidAdStartPosition(){
        return midAdStartPostion;
    }
    
    public int getSkipTailPreTime() {
        return skipTailPreTime;
    }

    public void setSkipTailPreTime(int skipTailPreTime) {
        this.skipTailPreTime = skipTailPreTime;
    }

    /**
     * Setting the advertisement position for the play.
     * 
     * @param adStartPosition
     *            position of video.
     */
    public void setAdStartPosition(int adStartPosition) {
        this.adStartPosition = adStartPosition;
    }
    /**
     * 发送额外消息给player
     * 
     * @return the reserved
     */
    public Bundle getReserved() {
        return reserved;
    }

   

    /**
     * 发送额外消息给player
     * 
     * @param reserved the reserved to set
     */
    public void setReserved(Bundle reserved) {
        this.reserved = reserved;
    }



    /**
     * Gets the play type of video. The potentially general uri stream is as
     * {@link #TYPE_URI}, apart of Youku and Live video.
     * 
     * @return one of {@link #TYPE_YOUKU}, {@link #TYPE_LIVE_URI} and
     *         {@link #TYPE_URI}.
     */
    public int getPlayType() {
        return playType;
    }

    /**
     * Gets the Youku video id
     * 
     * @return the id
     */
    public String getVid() {
        return vid;
    }

    /**
     * Gets the live video id, not Youku
     * 
     * @return the live id
     */
    public String getLiveId() {
        return liveId;
    }
    
    /**
     * 设置liveId
     * @param liveId
     */
    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }
    
    /**
     * 设置live_name
     * @param live_name
     */
    public void setLive_name(String live_name) {
        this.live_name = live_name;
    }
    /**
     * Gets the live name of play video, not Youku
     * 
     * @return the live name
     */
    public String getLive_name() {
        return live_name;
    }

    public long getTaskInfoId() {
        return taskInfoId;
    }
    
    public String getTaskAppkey() {
        return taskAppkey;
    }
    
    public LiveInfo getLiveInfo() {
        return mLiveInfo;
    }

    /**
     * Identity is taskInfoId, liveId, uri and vid only; title, positions and ad ids do not affect
     * equality. An empty liveId or vid hashes to 0 like null, matching TextUtils.equals treating
     * them the same in equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (taskInfoId ^ (taskInfoId >>> 32));
        result = prime * result + ((TextUtils.isEmpty(liveId)) ? 0 : liveId.hashCode());
        result = prime * result + ((uri == null) ? 0 : uri.hashCode());
        result = prime * result + ((TextUtils.isEmpty(vid)) ? 0 : vid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PlayItemBuilder other = (PlayItemBuilder) obj;
        if (taskInfoId != other.taskInfoId)
            return false;
        else if(!TextUtils.equals(liveId, other.liveId))
            return false;
        if(uri == null){
            if(other.uri != null)
                return false;
        }else{
            if(!uri.equals(other.uri))
                return  false;
        }
        if(!TextUtils.equals(vid, other.vid))
            return false;
        return true;
    }
    
    public final void setVideoSource(String videoSource) {
        this.mVideoSource = videoSource;
    }
    
    public final String getVideoSource() {
        return mVideoSource;
    }
    
    public VideoSourceType getVideoSourceType() {
        return mVideoSourceType;
    }
    
    public void setVideoSourceType(VideoSourceType sourceType) {
        this.mVideoSourceType = sourceType;
    }
    public String getPreAdPreviewId() {
        return preAdPreviewId;
    }

    public void setPreAdPreviewId(String preAdPreviewId) {
        this.preAdPreviewId = preAdPreviewId;
    }

    public String getPauseAdPreviewId() {
        return pauseAdPreviewId;
    }

    public void setPauseAdPreviewId(String pauseAdPreviewId) {
        this.pauseAdPreviewId = pauseAdPreviewId;
    }

    public String getMidAdPreviewId() {
        return midAdPreviewId;
    }

    public void setMidAdPreviewId(String midAdPreviewId) {
        this.midAdPreviewId = midAdPreviewId;
    }



    public boolean isFromPlayRecord() {
        return fromPlayRecord;
    }



    public void setFromPlayRecord(boolean playFromRecord) {
        this.fromPlayRecord = playFromRecord;
    }
}
