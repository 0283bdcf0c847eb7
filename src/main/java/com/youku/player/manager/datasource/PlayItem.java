/*
 * Base class for one playable entry. Most properties, such as title, vid, URI, start and ad
 * positions, ad preview ids and live id or name, are read from and written to the wrapped
 * PlayItemBuilder. Category, duration, index, play order, episode count, UPS info and language
 * live on the item itself. Subclasses supply detail loading, PlayInfo creation, UPS handling, the
 * builder and the pause advert. syncRequest gives them a blocking request through the
 * application-wide player client. Every constructor call overwrites the static inputVid, which is
 * shared by all items.
 */
package com.youku.player.manager.datasource;

import android.os.Bundle;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayInfo;
import com.youku.player.manager.VideoSourceType;
import com.youku.player.manager.datasource.DataSource.LoadingStateListener.BizzType;
import com.youku.upsplayer.module.VideoInfo;

import java.io.IOException;
import java.util.List;

public abstract class PlayItem {
    public static final String TAG = "PlayItem";
    /** video information */
    public PlayInfo playInfo;
    /** input vid */
    public static String inputVid = "";
    /**
     * Must be non-null: the constructor and the delegating getters and setters dereference it
     * directly.
     */
    public PlayItemBuilder mPlayItemBuilder;

    /**
     * Starts as PLAYINFO; subclasses pass it to BizzListener.onStart.
     */
    protected BizzType mBizzType;
    protected String cateCode;
    protected int cid;
    protected String duration;
    protected int index;
    protected int playOrder;
    protected int vcount;
    // 用来存储来去的正常的videoinfo
    protected VideoInfoUPS videoInfoUPS;
    // 记录是否已经切换语言
    public boolean isChangeLanguage = false;
    // 用来表示当前语言
    protected LanguageBean language;

    /**
     * A null builder throws here. inputVid ends up holding the vid of the most recently
     * constructed item, whatever its subclass.
     */
    public PlayItem(PlayItemBuilder playItemBuilder) {
        this.mBizzType = BizzType.PLAYINFO;
        mPlayItemBuilder = playItemBuilder;
        inputVid = playItemBuilder.getVid();
    }

    // return video whether have album;
    public boolean hasAlbum() {
        // The base item has no album; YoukuPlayItem overrides this based on vcount.
        return false;
    }

    public void setLanguage(LanguageBean language) {
        this.language = language;
    }

    public LanguageBean getLanguage() {
        return language;
    }

    public boolean isChangeLanguage() {
        return isChangeLanguage;
    }

    public void setChangeLanguage(boolean isChangeLanguage) {
        this.isChangeLanguage = isChangeLanguage;
    }

    public void setStartPosition(int startPosition) {
        mPlayItemBuilder.setStartPosition(startPosition);
    }

    public int getStartPosition() {
        return mPlayItemBuilder.getStartPosition();
    }

    public void setAdStartPosition(int position) {
        mPlayItemBuilder.setAdStartPosition(position);
    }

    public int getAdStartPosition() {
        return mPlayItemBuilder.getAdStartPosition();
    }

    public int getMidAdStartPosition() {
        return mPlayItemBuilder.getMidAdStartPosition();
    }

    public void setTitle(String title) {
        mPlayItemBuilder.setTitle(title);
    }

    public String getTitle() {
        return mPlayItemBuilder.getTitle();
    }

    public void setPoster(String poster) {
        mPlayItemBuilder.setPoster(poster);
    }

    public String getPoster() {
        return mPlayItemBuilder.posterImgUrl;
    }

    public void setSummary(String summary) {
        mPlayItemBuilder.setSummary(summary);
    }

    public void setReserved(Bundle reserved) {
        mPlayItemBuilder.setReserved(reserved);
    }

    public void setVid(String vid) {
        mPlayItemBuilder.setVid(vid);
    }

    public void setVideoSource(String source) {
        mPlayItemBuilder.setVideoSource(source);
    }

    public void setVideoSource(VideoSourceType videoSourceType) {
        mPlayItemBuilder.setmVideoSourceType(videoSourceType);
    }

    public VideoSourceType getVideoSourceType() {
        return mPlayItemBuilder.getmVideoSourceType();
    }

    /**
     * Stores the TV id as the builder's live id, so getLiveId and LivePlayItem.getVid return it.
     */
    public void setTVId(String tvid) {
        mPlayItemBuilder.setLiveId(tvid);
    }

    public String getVid() {
        return mPlayItemBuilder.getVid();
    }

    public String getPreAdPreviewId() {
        return mPlayItemBuilder.getPreAdPreviewId();
    }

    public String getPauseAdPreviewId() {
        return mPlayItemBuilder.getPauseAdPreviewId();
    }

    public String getMidAdPreviewId() {
        return mPlayItemBuilder.getMidAdPreviewId();
    }

    public boolean getFromPlayRecord() {
        return mPlayItemBuilder.isFromPlayRecord();
    }

    public int getCid() {
        return cid;
    }

    public String getCateCode() {
        return cateCode;
    }

    public void setCateCode(String cateCode) {
        this.cateCode = cateCode;
    }

    public PlayItemBuilder getmPlayItemBuilder() {
        return mPlayItemBuilder;
    }

    public void setmPlayItemBuilder(PlayItemBuilder mPlayItemBuilder) {
        this.mPlayItemBuilder = mPlayItemBuilder;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        // String.valueOf gives the text "null" when no duration was set.
        return String.valueOf(duration);
    }

    /**
     * Same value as getCateCode.
     */
    public String getCatecode() {
        return cateCode;
    }

    public int getVcount() {
        return vcount;
    }

    public void setVcount(int vcount) {
        this.vcount = vcount;
    }

    public int getPlayOrder() {
        return playOrder;
    }

    public void setPlayOrder(int playOrder) {
        this.playOrder = playOrder;
    }

    public VideoInfoUPS getVideoInfo() {
        return videoInfoUPS;
    }

    public abstract void setVideoInfoUPS(VideoInfo videoInfo);

    
    /**
     * Stores the wrapper as given, without the subclass processing in setVideoInfoUPS such as
     * YoukuPlayItem's language and advert setup.
     */
    public void setVideoInfo(VideoInfoUPS videoInfoUPS) {//用于直接设置videoInfoUPS
        this.videoInfoUPS = videoInfoUPS;
    }

    public String getUri() {
        return mPlayItemBuilder.getUri();
    }

    public final String getVideoSource() {
        return mPlayItemBuilder.getVideoSource();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setBizzType(BizzType type) {
        this.mBizzType = type;
    }

    public BizzType getBizzType() {
        return this.mBizzType;
    }
    
    public String getLiveId() {
        return mPlayItemBuilder.getLiveId();
    }
    
    public String getLiveName() {
        return mPlayItemBuilder.getLive_name();
    }
    
    public boolean getIsLiveVodVideo()
    {
        return mPlayItemBuilder.isLiveVodVideo();
    }
    
    /**
     * Each subclass in this package returns the same builder it wraps.
     */
    public abstract PlayItemBuilder toBuilder();
    
    /**
     * Reports progress and failure through the listener; some subclasses also load details
     * synchronously here and may throw.
     */
    public abstract void getPlayDetail(BizzListener listener) throws Exception;

    /**
     * Get album play list
     */
    public PlayList<PlayItem> getAlbumPlayList() {
        // Default has no album list; callers must handle null.
        return null;
    }

    /**
     * Get album list by seriver side page
     */
    public PlayList<PlayItem> getAlbumPlayListByPage(int position) {
        return null;
    }

    /**
     * Default null; YoukuPlayItem returns its language list instead.
     */
    public List<LanguageBean> getLanguages() {
        return null;
    }

    /**
     * 获取视频广告图片
     */
    public abstract AdInfo getPlayAdImage() throws Exception;

    /**
     * May return null when there is not enough data to play.
     */
    public abstract PlayInfo createPlayInfo();
    
    protected <T> T syncRequest(RequestParam<T> param) throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException, IOException{
        // Parse, security, player and IO exceptions from the client pass straight to the caller.
        return AppContext.getInstance().getPlayerClient().request(param);
    }

    
}
