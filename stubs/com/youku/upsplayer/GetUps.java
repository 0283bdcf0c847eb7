package com.youku.upsplayer;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.youku.antitheftchain.interfaces.AntiTheftChainParam;
import com.youku.upsplayer.data.ConnectStat;
import com.youku.upsplayer.module.UtAntiTheaftBean;
import com.youku.upsplayer.module.VideoInfo;
import com.youku.upsplayer.network.HttpTask;
import com.youku.upsplayer.request.NetworkParameter;
import com.youku.upsplayer.request.PlayVideoInfo;
import com.youku.upsplayer.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for Youku's UPS play-info client SDK (com.youku.upsplayer), outside code that no
 * registry serves, written from its callers.
 * Client of the UPS play info service: asks host + "ups/get.json" for the play info of a video on
 * a thread of its own and answers the callback there. The answer is JSON whose "data" object holds
 * the VideoInfo sections. The anti-theft parameters fill the client fields the request leaves
 * unset; the server refuses a key it does not accept with HTTP 403.
 */
public class GetUps {
    private static final String TAG = "GetUps";
    public static final String PATH = "ups/get.json";

    private final HttpTask httpTask;
    private String host;
    private AntiTheftChainParam antiTheftChainParam;

    public GetUps(Context context, HttpTask httpTask) {
        this.httpTask = httpTask;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setAntiTheftChainParam(AntiTheftChainParam param) {
        this.antiTheftChainParam = param;
    }

    public void getUrlInfo(final PlayVideoInfo playVideoInfo, final Map<String, String> extraParams,
                           final NetworkParameter networkParameter, final IVideoInfoCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectStat stat = new ConnectStat();
                VideoInfo videoInfo = null;
                String url = buildUrl(playVideoInfo, extraParams);
                String body = httpTask.getData(url, networkParameter, stat);
                UtAntiTheaftBean utMsg = new UtAntiTheaftBean();
                utMsg.ckey = playVideoInfo.ckey;
                utMsg.vid = playVideoInfo.vid;
                utMsg.url = url;
                utMsg.isCkeyError = stat.response_code == 403;
                stat.utMsg = utMsg;
                if (body != null) {
                    videoInfo = parse(body);
                    if (videoInfo == null) {
                        stat.errMsg = "play info cannot be parsed";
                    }
                }
                if (callBack != null) {
                    callBack.onGetVideoInfoResult(videoInfo, stat);
                }
            }
        }, "GetUps").start();
    }

    String buildUrl(PlayVideoInfo info, Map<String, String> extraParams) {
        if (antiTheftChainParam != null) {
            if (info.client_ts == null) {
                info.client_ts = antiTheftChainParam.getClientTs();
            }
            if (info.utid == null) {
                info.utid = antiTheftChainParam.getUtid();
            }
            if (info.ccode == null) {
                info.ccode = antiTheftChainParam.getCcode();
            }
            if (info.client_ip == null) {
                info.client_ip = antiTheftChainParam.getClientIP();
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(host == null ? "" : host);
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
            sb.append('/');
        }
        sb.append(PATH).append('?');
        appendParams(sb, info.toParams());
        if (extraParams != null) {
            appendParams(sb, extraParams);
        }
        if (sb.charAt(sb.length() - 1) == '&') {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    private static void appendParams(StringBuilder sb, Map<String, String> params) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    static VideoInfo parse(String body) {
        try {
            JSONObject root = JSON.parseObject(body);
            if (root == null) {
                return null;
            }
            JSONObject data = root.getJSONObject("data");
            return (data != null ? data : root).toJavaObject(VideoInfo.class);
        } catch (RuntimeException e) {
            Logger.d(TAG, "parse failed: " + e);
            return null;
        }
    }
}
