package com.ixraren.ottplayer.data.repository.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.util.HttpUtils;
import com.ixraren.ottplayer.data.bean.CarsoulProgramListBean;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.LiveShelterBean;
import com.ixraren.ottplayer.data.callback.DataCallback;
import com.ixraren.ottplayer.data.repository.DataRepository;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the data as json from the EPG (UriUtils.EpgHost) and CMS (UriUtils.getCmsHost) servers,
 * each request on a background thread; the callback runs on that thread. A request that fails or
 * does not answer 200 is a failure.
 */
public class DefaultDataRepository implements DataRepository {
    private static final String TAG = "DataRepository";

    @Override
    public void loadEpgVideoInfo(String vid, DataCallback<EpgVideoBean> callback) {
        List<String> args = new ArrayList<String>();
        args.add("vid=" + vid);
        args.add("format=json");
        UriUtils.addMissing(args);
        load(UriUtils.createUri(UriUtils.EpgHost, "detail.api", args), EpgVideoBean.class, callback);
    }

    @Override
    public void loadCarouselInfo(String appid, String channelId, DataCallback<CarsoulProgramListBean> callback) {
        List<String> args = new ArrayList<String>();
        args.add("appid=" + (appid == null ? "" : appid));
        args.add("channel_id=" + (channelId == null ? "" : channelId));
        UriUtils.addMissing(args, "version", UriUtils.Version);
        load(UriUtils.createUri(UriUtils.getCmsHost(), "carousel/programlist", args), CarsoulProgramListBean.class, callback);
    }

    @Override
    public void loadLiveShelterInfo(String vid, String type, DataCallback<LiveShelterBean> callback) {
        List<String> args = new ArrayList<String>();
        args.add("vid=" + vid);
        args.add("type=" + type);
        load(UriUtils.createUri(UriUtils.getCmsHost(), "live/shelter", args), LiveShelterBean.class, callback);
    }

    private <T> void load(final String url, final Class<T> clazz, final DataCallback<T> callback) {
        ThreadPoolUtils.runCacheThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "GET " + url);
                T entity = null;
                String json = HttpUtils.httpGet(url, null);
                try {
                    entity = new Gson().fromJson(json, clazz);
                } catch (JsonParseException e) {
                    LogUtils.e(TAG, "bad json from " + url + ": " + e);
                }
                if (entity == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(entity, json);
                }
            }
        });
    }
}
