/*
 * Models an online video item whose details arrive as UPS VideoInfo through setVideoInfoUPS rather
 * than being fetched by getPlayDetail. setVideoInfoUPS wraps the info and sets its session id.
 * When VideoInfoUPS.isValid(..., "error") returns false, it refreshes the language list, pushes
 * mid points to MidPointsManager, and sets up the pre-roll advert and VIP flag in AdvertManager.
 * createPlayInfo and getPlayAdImage both read the stored wrapper, so setVideoInfoUPS has to come
 * first.
 */
package com.youku.player.manager.datasource;

import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.logger.LG;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LanguageBean;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.manager.MidPointsManager;
import com.youku.player.manager.PlayInfo;
import com.youku.player.statis.advert.AdvertManager;
import com.youku.upsplayer.module.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public class YoukuPlayItem extends PlayItem {

    public static final String TAG = "YoukuPlayItem";

    // 用来统一使用一个列表
    private List<LanguageBean> mLanguageList = new ArrayList<LanguageBean>();

    public YoukuPlayItem(PlayItemBuilder playItemBuilder) {
        super(playItemBuilder);
    }
    
    @Override
    public boolean hasAlbum() {
        // Having an album means a positive episode count: vcount 12 gives true, 0 gives false.
        return vcount > 0;
    }

    @Override
    public List<LanguageBean> getLanguages() {
        // Returns the field itself, which setLanguageList refreshes in place, so a caller holding
        // it sees later updates.
        return mLanguageList;
    }

    @Override
    public PlayItemBuilder toBuilder() {
        return mPlayItemBuilder;
    }
    
    /**
     * No listener callbacks are made here.
     */
    @Override
    public void getPlayDetail(BizzListener bizzListener) throws Exception {
        // No play detail is fetched here.
    }

    @Override
    public void setVideoInfoUPS(VideoInfo videoInfo) {
        // An existing wrapper is reused, so a previous adInfo stays unless setAdvertInfo runs
        // again.
        if (videoInfoUPS == null) {
            videoInfoUPS = new VideoInfoUPS();
        }
        videoInfoUPS.videoInfo = videoInfo;
        VideoInfoUPS.setSESSIONID(videoInfoUPS);
        // The setup below runs only when isValid returns false; otherwise it only logs.
        if (!VideoInfoUPS.isValid(videoInfoUPS, "error")) {
            setLanguageList();
            setAdvertInfo();
        }else {
            LG.e(TAG, "videoInfoUPS error");
        }
    }
    
    public void setLanguageList() {
        if (mLanguageList != null) {
            // The list is cleared before refilling, so languages from an earlier video do not
            // remain.
            mLanguageList.clear();
            mLanguageList.addAll(VideoInfoUPS.getLanguageList(videoInfoUPS));
        }
        // Mid points go to the shared manager together with whether the item came from the play
        // record.
        MidPointsManager.getInstance().setMidPoints(VideoInfoUPS.getMidPointFromUPS(videoInfoUPS), getFromPlayRecord());
    }
    
    public void setAdvertInfo() {
        // The returned advert is converted with adInfoAL_MilliSeconds, then handed to
        // AdvertManager and stored on the wrapper. A null result clears adInfo so no advert from
        // an earlier call lingers.
        AdInfo info = YoukuPlayerClient.getPreAdvertFromYunOSTV(videoInfoUPS);
        if (info != null) {
            info = AdInfo.adInfoAL_MilliSeconds(info);
            AdvertManager.getInstance().initOADInfo(info);
            videoInfoUPS.adInfo = info;
        }
        else {
            videoInfoUPS.adInfo = null;
        }

        // The VIP flag is forwarded whether or not an advert was found.
        int isVip = VideoInfoUPS.getVip(videoInfoUPS);
        AdvertManager.getInstance().setIsVip(isVip);
    }

    @Override
    public AdInfo getPlayAdImage() throws Exception {
        // Uses the builder's pause-advert preview id together with the stored UPS info.
        AdInfo adinfo = YoukuPlayerClient.getPlayAdImageParam(getPauseAdPreviewId(), videoInfoUPS);
        LG.d(TAG, "getPlayAdImage:,adinfo:" + adinfo);
        return adinfo;
    }

    @Override
    public PlayInfo createPlayInfo() {
        PlayInfo info = PlayInfo.fromVideoInfoUPS(videoInfoUPS);
        
        // Positions, source type and the mid-advert preview id are set only on a non-null,
        // non-empty, valid info; otherwise the info is returned as it is, possibly null, after
        // logging.
        if (null != info && !info.isEmpty() && info.isValid()) {
            info.startPosition = getStartPosition();
            info.adStartPosition = getAdStartPosition();
            info.midAdStartPosition = getMidAdStartPosition();
            info.setSourceType("net");
            info.putExtra("ad_previewId", getMidAdPreviewId());
        }else {
            LG.e(TAG, "createPlayInfo info.isEmpty()");
        }

        return info;
    }

}
