/*
 * Models a live-stream item. getPlayDetail tells the listener that loading and the play flow have
 * started. Then, only when the builder has no URI, it makes a blocking request for live details,
 * sending the user cookie, and stores the result in liveInfo. createPlayInfo builds the PlayInfo
 * from liveInfo when there is no URI, or from the URI and title otherwise. For a URI-less item,
 * getPlayDetail must therefore finish before createPlayInfo, or the result is null.
 */
package com.youku.player.manager.datasource;

import android.text.TextUtils;

import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.YoukuPlayerClient;
import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.CookieHelper;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.PlayItemBuilder;
import com.youku.player.manager.PlayInfo;
import com.youku.player.setting.PlayerSettings;
import com.youku.upsplayer.module.VideoInfo;

import java.io.IOException;

public class LivePlayItem extends PlayItem {

    private static String TAG = "LivePlayItem";
    
    /**
     * Null until fetchLiveDetail runs; it keeps whatever the request returned, even a response
     * whose status is not "success".
     */
    private LiveInfo liveInfo = null;
    
    public LivePlayItem(PlayItemBuilder playItemBuilder) {
        super(playItemBuilder);
    }

    @Override
    public PlayItemBuilder toBuilder() {
        return mPlayItemBuilder;
    }

    /**
     * Listener callbacks come before any fetch, with play flow 0. Exceptions from fetchLiveDetail
     * propagate to the caller after onStart has already been sent.
     */
    @Override
    public void getPlayDetail(BizzListener bizzListener) throws Exception {
        
        if (bizzListener != null) {
            bizzListener.onStart(getBizzType());
        }

        if (bizzListener != null) {
            bizzListener.onPlayflowStart(this, 0);
        }

        if (TextUtils.isEmpty(getUri())) {
            fetchLiveDetail();
        }
    }
    
    /**
     * 拉取直播视频信息
     */
    private synchronized void fetchLiveDetail() throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException, IOException {
        LG.d(TAG, "fetchLiveDetail");

        // Parameters are built from the live id and name; the flags make the request carry a
        // cookie, with isUpdateCookie and isCoverCookie switched off.
        RequestParam param = YoukuPlayerClient.getLiveParams(getLiveId(), getLiveName());
        param.isSetCookie = true;
        param.isUpdateCookie = false;
        param.isCoverCookie = false;
        String cookie = PlayerSettings.getUserCookie();
        LG.d(TAG, " fetchLiveDetail userCookie : " + cookie);
        CookieHelper.setRequestCookie(param, cookie);
        // Blocking request through the shared player client; the result is cast to LiveInfo.
        liveInfo = (LiveInfo) syncRequest(param);
        
        // The status only drives logging: no exception is thrown and no failure reaches the
        // listener, so createPlayInfo may still build from an unsuccessful liveInfo.
        if (null != liveInfo && "success".equals(liveInfo.status))
        {
            LG.d(TAG, "fetchLiveDetail liveInfo.status is success.");
        }
        else
        {
            LG.e(TAG, "fetchLiveDetail request liveInfo Error");
        }
     }

    /**
     * Live items ignore UPS video info.
     */
    @Override
    public void setVideoInfoUPS(VideoInfo videoInfo) {
    }

    /**
     * 该视频Vid
     */
    @Override
    public String getVid() {
        // String concatenation turns a null live id into the text "null".
        return getLiveId() + "";
    }
    
    @Override
    public PlayInfo createPlayInfo() {
        PlayInfo info = null;
        // Two sources: with no URI the fetched liveInfo is used, otherwise the URI. If liveInfo is
        // null the method returns null.
        if (TextUtils.isEmpty(getUri())) {
            if (liveInfo != null) {
                info = PlayInfo.fromLiveInfo(liveInfo);

                if (null != info) {
                    info.setVid(String.valueOf(getLiveId()));
                    info.title = getTitle();
                    info.setSourceType("net");
                }
            }
        }
        else {
            // The title goes in through fromUri, so only the vid and source type are set
            // afterwards.
            info = PlayInfo.fromUri(getUri(), getTitle());
            if (info != null) {
                info.setVid(String.valueOf(getLiveId()));
                info.setSourceType("net");
            }
        }
        
        return info;
    }

    @Override
    public AdInfo getPlayAdImage() throws Exception {
        // Live items have no pause advert image.
        return null;
    }

}
