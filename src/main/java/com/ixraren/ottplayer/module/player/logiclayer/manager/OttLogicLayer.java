package com.ixraren.ottplayer.module.player.logiclayer.manager;

import com.ixraren.ottplayer.ad.VastAdController;
import com.ixraren.ottplayer.ad.listener.IAdPlayController;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.VideoUtil;

/**
 * The logic layer the OTT player plays through: once a program's data is loaded, a vod first
 * asks the ad service for its paster ad, and the program is played when the ad service has none.
 */
public class OttLogicLayer extends PlayerLogicController implements IAdPlayController {

    @Override
    public void playAfterGetData() {
        String url = VideoUtil.generateUrlViaVID(mvid, playParamMap);
        LogUtils.d("PLAYER--", "play after get data: " + url);
        if (adEnabled && playType == 0) {
            adFinish = false;
            playUrl = url;
            pasterAdController = new VastAdController();
            pasterAdController.loadVastAd(playParamMap, this);
        } else {
            adFinish = true;
            play(url);
        }
    }

    @Override
    public void isAdExist(boolean exist) {
        LogUtils.d("PLAYER--", "paster ad exists: " + exist);
        if (!exist) {
            adFinish = true;
            play(playUrl);
        }
    }
}
