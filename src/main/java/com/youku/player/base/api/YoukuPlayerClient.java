/*
 * Issues player API calls and builds request descriptions. An instance wraps a BasicHttpApi and
 * sends a RequestParam to its baseURL. The static factories build RequestParams with JSON parsers,
 * an OpenAPIValidator and caching on, and mark the decode-config and live requests as encrypted so
 * responses are unwrapped before parsing. Each ad helper first passes the isCheckSendAdvertReuest
 * gate and returns null when it refuses. getTime and getSessionId build a time-based session hash.
 */
package com.youku.player.base.api;

import com.youku.player.base.api.exception.ParseException;
import com.youku.player.base.api.exception.PlayerException;
import com.youku.player.base.api.validator.OpenAPIValidator;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.base.utils.MD5Utils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.LiveInfo;
import com.youku.player.entity.PlayerDecodeConfig;
import com.youku.player.entity.PlayerSoUpdate;
import com.youku.player.entity.RequestResult;
import com.youku.player.entity.VideoInfoUPS;
import com.youku.player.entity.YunOSTVAdvert;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.vv.Track;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YoukuPlayerClient {

    private static final String NAME_PLAT = "plat";
    private static final String NAME_PARTNER = "partner";
    private static final String NAME_POID = "poid";
    private static final String NAME_SYSVER = "sysver";
    private static final String NAME_SVER = "sver";
    private static String clientVersion = "";
    private static String systemVersion = "";
    private static final String TAG = "YoukuPlayerClient";

    private HttpApi httpApi = null;

    public YoukuPlayerClient() {
        httpApi = new BasicHttpApi();
    }

    /**
     * Passes no RequestParam, so no cookie or encrypttype header is sent and no result reaches the
     * caller.
     */
    public void request(String url) throws ParseException, com.youku.player.base.api.exception.SecurityException,
            PlayerException, IOException {
        httpApi.doHttpRequest(url, null);
    }

    /**
     * Only param.baseURL is used as the address; urlParams are not appended by this call.
     */
    public <T> T request(RequestParam<T> param) throws ParseException,
            com.youku.player.base.api.exception.SecurityException, PlayerException, IOException {
        return httpApi.doHttpRequest(param.baseURL, param);
    }

    /**
     * Returns false when PlayerSettings.getNeedSerial() is true, which is checked first, or when
     * the video is a trial, and true otherwise. Every branch logs at error level.
     */
    public static boolean isCheckSendAdvertReuest(VideoInfoUPS videoInfoUPS) {
        boolean sendAdvertReuest = true;
        if (PlayerSettings.getNeedSerial()) {
            LG.e(TAG, "isCheckSendAdvertReuest false, getNeedSerial is true.");
            sendAdvertReuest = false;
        } else if (VideoInfoUPS.isTryVideo(videoInfoUPS)) {
            LG.e(TAG, "isCheckSendAdvertReuest false, is TryVideo");
            sendAdvertReuest = false;
        } else {
            LG.e(TAG, "isCheckSendAdvertReuest true, no TryVideo");
        }
        return sendAdvertReuest;
    }

    public static AdInfo getPreAdvertFromYunOSTV(VideoInfoUPS videoInfoUPS) {
        AdInfo adInfo = null;
        if (isCheckSendAdvertReuest(videoInfoUPS)) {
            // The string returned by URLContainer.getAdPreData is passed straight to
            // parserYunTVUnifiedResponse; no request goes through httpApi here.
            String requestUrl = URLContainer.getAdPreData(VideoInfoUPS.getVidId(videoInfoUPS), "", videoInfoUPS);
            String requestContent = requestUrl;
            LG.dl(TAG, "getPreAdvertFromYunOSTV requestContent " + requestContent);
            adInfo = YunOSTVAdvert.parserYunTVUnifiedResponse(requestContent);
        }
        return adInfo;
    }

    public static AdInfo getPlayAdImageParam(String vid, VideoInfoUPS videoInfoUPS) {
        AdInfo adInfo = null;
        if (isCheckSendAdvertReuest(videoInfoUPS)) {
            // Track.vid is passed first and the vid argument second to URLContainer.
            String requestUrl = URLContainer.getAdPauseData(Track.vid, vid, videoInfoUPS);
            String requestContent = requestUrl;
            LG.dl(TAG, "getPlayAdImageParam requestContent " + requestContent);
            adInfo = YunOSTVAdvert.parserYunTVUnifiedResponse(requestContent);
        }
        return adInfo;
    }

    public static AdInfo getPlayMidAdParam(String videoId, String totalId, int time, int playTime,
                                           VideoInfoUPS videoInfoUPS) {
        AdInfo adInfo = null;
        if (isCheckSendAdvertReuest(videoInfoUPS)) {
            String requestUrl = URLContainer.getAdMidData(videoId, totalId, time, playTime, videoInfoUPS);
            String requestContent = requestUrl;
            LG.dl(TAG, "getPlayAdImageParam requestContent " + requestContent);
            adInfo = YunOSTVAdvert.parserYunTVUnifiedResponse(requestContent);
        }
        return adInfo;
    }

    /*
     * 获取播放加密配置相关接口
     */
    public static RequestParam<RequestResult<PlayerDecodeConfig>> getPlayerDecodeConfig(String videoid) {
        String url = URLContainer.getPlayerDecodeConfig(videoid);
        RequestParam<RequestResult<PlayerDecodeConfig>> mParam = new RequestParam<RequestResult<PlayerDecodeConfig>>(
                new JSONParser(RequestResult.class), new OpenAPIValidator(), true).setURL(url);
        // Marks the request encrypted: the encrypttype header is sent and the response is
        // decrypted before parsing.
        mParam.isCryptType = true;
        return mParam;
    }

    /*
     * 获取播放器解码库更新信息
     */
    public static RequestParam<RequestResult<PlayerSoUpdate>> getLibVersion(String version) {
        String url = URLContainer.getLibVersion(version);
        // Unlike the decode-config and live requests, this one is left unencrypted.
        RequestParam<RequestResult<PlayerSoUpdate>> mParam = new RequestParam<RequestResult<PlayerSoUpdate>>(
                new JSONParser(RequestResult.class), new OpenAPIValidator(), true).setURL(url);
        return mParam;
    }

    public static RequestParam<LiveInfo> getLiveParams(String encrid, String sessionid) {
        String url = URLContainer.getLiveUrl(encrid, sessionid);
        LG.d(TAG, "getLiveParams url : " + url);
        RequestParam<LiveInfo> mParam = new RequestParam<LiveInfo>(new JSONParser<LiveInfo>(LiveInfo.class),
                new OpenAPIValidator(), true).setURL(url);

        mParam.isCryptType = true;
        return mParam;
    }

    public static String getTime() {
        // The hh pattern gives the 12-hour clock hour, 01 to 12; removing the separators leaves 14
        // digits.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        String s = df.format(new Date()).replace("-", "").replace("-", "").replace(":", "").replace(":", "").replace(" ", "");
        // Dropping the first two digits and appending 000 turns the 14-digit yyyyMMddhhmmss text
        // into 15 characters of the form yyMMddhhmmss000.
        s = s.substring(2);
        s += "000";
        return s;
    }

    public static String getSessionId(String vid) {
        // The id changes with the second-level timestamp from getTime as well as with vid and the
        // GUID.
        return MD5Utils.getMD5Str(getTime() + vid + AppContext.getInstance().playParams.GUID);
    }
}
