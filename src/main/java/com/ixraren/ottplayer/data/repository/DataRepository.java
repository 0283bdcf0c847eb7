package com.ixraren.ottplayer.data.repository;

import com.ixraren.ottplayer.data.bean.CarsoulProgramListBean;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.LiveShelterBean;
import com.ixraren.ottplayer.data.callback.DataCallback;

/**
 * Where the logic layer gets what it plays: a program's EPG detail, the carousel's channels and
 * a live program's logo place.
 */
public interface DataRepository {
    void loadEpgVideoInfo(String vid, DataCallback<EpgVideoBean> callback);

    void loadCarouselInfo(String appid, String channelId, DataCallback<CarsoulProgramListBean> callback);

    void loadLiveShelterInfo(String vid, String type, DataCallback<LiveShelterBean> callback);
}
