package com.ixraren.ottplayer.data.repository.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.ottplayer.data.bean.CarsoulProgramListBean;
import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.LiveShelterBean;
import com.ixraren.ottplayer.data.callback.DataCallback;
import com.ixraren.ottplayer.data.repository.DataRepository;
import com.ixraren.ottplayer.util.LogUtils;
import com.ixraren.ottplayer.util.ThreadPoolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the data as json from the EPG (UriUtils.EpgHost) and CMS (UriUtils.getCmsHost) servers,
 * each request on a background thread; the callback runs on that thread.
 */
public class DefaultDataRepository implements DataRepository {
    private static final String TAG = "DataRepository";
    private static final int TIMEOUT = 15 * 1000;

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
                T entity = null;
                String json = null;
                try {
                    json = get(url);
                    entity = new Gson().fromJson(json, clazz);
                } catch (IOException e) {
                    LogUtils.e(TAG, "load " + url + " failed: " + e);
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

    private static String get(String url) throws IOException {
        LogUtils.d(TAG, "GET " + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
