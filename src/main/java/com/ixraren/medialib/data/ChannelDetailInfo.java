/*
 * Wraps a video detail object that is either passed in or fetched synchronously from a list of ids
 * through a VodDetailFactory, and exposes getters over it. Most getters return null, "", 0 or -1
 * when no detail is loaded, but the site and episode lookups read vodDetailObj directly. Episode
 * lookups go through getSiteObjViaId, which picks a site either as the first one with episodes or
 * by exact site id, and then scan that site's episodes for a matching vid. Two static helpers
 * search a BoxPlay response for the file item or the bwt value of a given ft. cancel forwards to
 * the factory, which exists only when the no-argument or id-list constructor built the instance.
 */
package com.ixraren.medialib.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixraren.epg.detail.EpisodeObj;
import com.ixraren.epg.detail.PlaylinkObj;
import com.ixraren.epg.detail.SiteObj;
import com.ixraren.epg.detail.Video;
import com.ixraren.epg.detail.VodDetailFactory;
import com.ixraren.epg.detail.VodDetailObj;
import com.ixraren.epg.play.model.BoxPlay;
import com.ixraren.epg.play.model.ChannelObj;
import com.ixraren.epg.play.model.DtObj;
import com.ixraren.epg.play.model.File;
import com.ixraren.epg.play.model.FileItem;
import com.ixraren.epg.play.model.PlayObj;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class ChannelDetailInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "ChannelDetailInfo";

    public static final String VT_PPVOD = "3"; // 点播
    public static final String VT_ZALNERA2 = "4"; // 直播

    public static final int TYPE_SPORT_LIVE = 5;
    public static final int TYPE_GAME_LIVE = 6;
    public static final int TYPE_LIVE_HALL = 7;
    public static final int TYPE_TV_LIVE = 8;
    /**
     * Null until a detail is passed in or downloaded; most getters test it first.
     */
    private VodDetailObj vodDetailObj = null;

    /**
     * Left null by the VodDetailObj constructor, so syncDownloadDatas needs an instance from one
     * of the other two constructors; cancel only logs in that case.
     */
    private VodDetailFactory mFactory;

    public ChannelDetailInfo(VodDetailObj vodDetailObj) {
        this.vodDetailObj = vodDetailObj;
    }

    /**
     * Creates the factory but no detail; getters return their empty values until syncDownloadDatas
     * runs.
     */
    public ChannelDetailInfo() {
        mFactory = new VodDetailFactory();
    }

    @Override
    public String toString() {
        return "ChannelDetailInfo [vodDetailObj=" + vodDetailObj + "]";
    }

    /**
     * Downloads on the calling thread; failures surface as the IOException.
     */
    public ChannelDetailInfo(List<String> vids) throws IOException {
        mFactory = new VodDetailFactory();
        vodDetailObj = mFactory.syncDownloaDatas(vids);
    }

    public void syncDownloadDatas(List<String> vids) throws IOException{
        // Replaces any current detail with the result for the given ids.
        vodDetailObj = mFactory.syncDownloaDatas(vids);
    }

    /**
     * Returns 0 both when nothing is loaded and when the list is empty.
     */
    public int getVideo_list_count() {
        List<Video> videoList = getVideoList();
        if (videoList != null) {
            return videoList.size();
        }
        return 0;
    }

    public List<Video> getVideoList() {
        if (vodDetailObj != null) {
            return vodDetailObj.getVideoList();
        }
        return null;
    }

    public String getVideoTitleViaId(String id){
        // A null or empty id returns null without scanning; otherwise the first non-null video
        // with an equal id supplies the title.
        if(!TextUtils.isEmpty(id)){
            List<Video> videoList = getVideoList();
            if(videoList != null && videoList.size() > DataSource.MAGIC_NUM0){
                for (Video video : videoList) {
                    if(video != null && id.equals(video.getId())){
                        return video.getTitle();

                    }
                }
            }
        }
        return null;
    }

    public boolean isVirturl() {
        // Decided from the first video only; an empty list gives false.
        if (vodDetailObj != null && vodDetailObj.getVideoList().size() > 0) {
            return vodDetailObj.getVideoList().get(0).isVirtual();
        }
        return false;
    }

    public VodDetailObj getVodDetailObj() {
        return vodDetailObj;
    }

    public long getVid() {
        if (vodDetailObj != null) {
            // Returns -1 when nothing is loaded; otherwise the vid is converted through
            // Long.valueOf.
            return Long.valueOf(vodDetailObj.getVid());
        }
        return -1;
    }

    public String getTitle() {
        if (vodDetailObj != null) {
            return vodDetailObj.getTitle();
        }
        return null;
    }

    public String getType() {
        if (vodDetailObj != null) {
            // These String getters return null only when no detail is loaded; otherwise the value
            // passes through String.valueOf.
            return String.valueOf(vodDetailObj.getType());
        }
        return null;
    }

    public String getImgurl() {
        if (vodDetailObj != null) {
            return vodDetailObj.getImgurl();
        }
        return null;
    }

    public String getSloturl() {
        if (vodDetailObj != null) {
            return vodDetailObj.getSloturl();
        }
        return null;
    }

    public String getVt() {
        if (vodDetailObj != null) {
            return String.valueOf(vodDetailObj.getVt());
        }
        return null;
    }

    public String getVsTitle() {
        if (vodDetailObj != null) {
            return String.valueOf(vodDetailObj.getVsValue());
        }
        return null;
    }

    public String getCataId() {
        if (vodDetailObj != null) {
            return String.valueOf(vodDetailObj.getCataId());
        }
        return null;
    }

    public String getVidAtIndex(int index) {
        if (vodDetailObj != null) {
            List<Video> videoList = vodDetailObj.getVideoList();
            // Returns null when index is at or past the end of the list.
            if (videoList.size() > index) {
                return videoList.get(index).getId();
            }
        }
        return null;
    }

    public String getVidByTitle(String title, Context ctx) {

        if (vodDetailObj != null) {
            List<Video> videoList = vodDetailObj.getVideoList();
            if (videoList != null) {
                for (Video video : videoList) {
                    // Only PlaylinkObj entries are compared, by exact title, and the first match
                    // wins.
                    if (video instanceof PlaylinkObj) {
                        String video_title = ((PlaylinkObj) video).getTitle();
                        if(video_title != null){
                            if (video_title.equals(title)) {
                                return video.getId();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public String getCurSiteId(){

        // Selects the first site whose episode list is non-empty, whatever its id; the method
        // returns "" when no site has episodes.
        SiteObj siteObj = getSiteObjViaId(true, "");
        if (siteObj != null) {
            return siteObj.getSiteId();
        }
        return "";
    }

    public String getVirEpisodeUrlViaId(String siteId ,String vid){

        //如果有一个参数不为空，就不能return为空，必须走到下面的函数
        if (siteId == null && vid == null) {
            return "";
        }

        // Returns "" when no site has this siteId or when none of its episodes has this vid.
        EpisodeObj ailObj = getVirEpisodeObjViaId(siteId, vid);
        if (ailObj != null) {
            return ailObj.getUrl();
        }
        return "";

    }

    public String getVirEpisodeExtIdViaId(String siteId ,String vid){
        //如果有一个参数不为空，就不能return为空，必须走到下面的函数
        if (siteId == null && vid == null) {
            return "";
        }
        EpisodeObj ailObj = getVirEpisodeObjViaId(siteId, vid);
        if (ailObj != null) {
            return ailObj.getExtId();
        }

        return "";

    }

    /**
     * Finds the site by exact id, then returns the first episode whose vid equals id, in list
     * order.
     */
    private EpisodeObj getVirEpisodeObjViaId(String siteId,String id){

        SiteObj siteObj = getSiteObjViaId(false ,siteId);
        if(siteObj != null ){
            List<EpisodeObj> AilList = siteObj.getEpisList();
            if(AilList != null && AilList.size() > 0 ){
                for (EpisodeObj episodeObj : AilList) {
                    if(id.equals(episodeObj.getVid())){
                        return episodeObj;
                    }
                }
            }
        }
        return null;
    }


    public void syncVirSiteDetailViaId(String siteId){
        // Delegates to the loaded detail object, so a detail must already be loaded.
        vodDetailObj.syncVirSiteDetailViaId(siteId);
    }


    /**
     * With has_epis true, siteId is ignored and the first site with episodes is taken; with it
     * false, the first site whose id equals siteId is taken, so a null siteId matches nothing.
     */
    private SiteObj getSiteObjViaId(boolean has_epis ,String siteId){
        // Reads vodDetailObj without a null check, so callers need a loaded detail.
        List<SiteObj> list =  vodDetailObj.getSiteObjs();
        if(list != null && list.size() > 0){
            for (SiteObj siteObj : list) {
                if(has_epis && siteObj.getEpisList() != null && siteObj.getEpisList().size() > 0){
                    return siteObj;
                }else if(!has_epis && siteId != null && siteId.equals(siteObj.getSiteId())){
                    return siteObj;
                }
            }
        }
        return null;
    }

    public List<SiteObj> getSiteObjs(){
        if(vodDetailObj != null){
            return vodDetailObj.getSiteObjs();
        }
        return null;
    }

    /**
     * Walks PlayObj to channel to file to item list and returns the first item whose ft equals the
     * argument; it returns null if boxPlay is not a PlayObj or any level is missing.
     */
    public static FileItem getFileItemByFt(int ft, BoxPlay boxPlay) {

        if (boxPlay instanceof PlayObj) {
            PlayObj playObj = (PlayObj) boxPlay;
            ChannelObj cObj = playObj.getChannelObj();
            if(cObj != null){
                // File here is the play-model type imported from epg.play.model, not java.io.File.
                File file = cObj.getFile();
                if(file != null){
                    List<FileItem> list = file.getItemList();
                    if(list != null){
                        for (FileItem fileItem : list) {
                            if (ft == fileItem.getFt()) {
                                return fileItem;
                            }
                        }
                    }

                }

            }

        }
        return null;
    }

    /**
     * Runs the same kind of search over the DtObj list and returns the bwt of the first entry with
     * a matching ft, or "" when none matches.
     */
    public static String getDT_bwt(int ft, BoxPlay boxPlay) {

        if (boxPlay instanceof PlayObj) {
            PlayObj playObj = (PlayObj) boxPlay;
            List<DtObj> list = playObj.getDtObjs();
            if (list != null) {
                for (DtObj dt : list) {
                    if (ft == dt.getFt()) {
                        return dt.getBwt();
                    }
                }
            }
        }
        return "";
    }

    public void cancel() {
        // The factory is null for instances built from an existing VodDetailObj, and then cancel
        // only logs.
        if(mFactory == null){
            android.util.Log.e(TAG, "VodDetailFactory is null !");
            return ; 
        }else{
            mFactory.cancelWhichDoNetworkRequest();
        }
    }
}
