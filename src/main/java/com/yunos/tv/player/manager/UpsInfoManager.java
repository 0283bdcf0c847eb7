/*
 * Indexes the streams from a VideoMeta's UpsInfoDelegate by audio language, once, in the
 * constructor. Queries then run against that index: which definitions a language has, which stream
 * to play for a requested definition, mid-video points, and backup URLs. Each language gets a
 * LanguageStreams that holds all of its streams and a map from definition level to the preferred
 * stream. The DvdInfo head and tail times are stamped onto every stream. After release the index
 * is null, so only release itself may be called again.
 */
package com.yunos.tv.player.manager;

import android.text.TextUtils;
import android.util.Log;

import com.youku.aliplayer.model.VideoMeta;
import com.youku.aliplayer.ups.module.StreamUrlInfo;
import com.youku.ups.UpsInfoDelegate;
import com.youku.ups.bean.DvdInfo;
import com.youku.ups.bean.StreamInfo;
import com.youku.ups.bean.VideoInfo;
import com.youku.ups.common.StreamFormatType;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.common.utils.SystemUtil;
import com.yunos.tv.player.OTTPlayer;
import com.yunos.tv.player.ad.YkAdUtils;
import com.yunos.tv.player.data.DvdInfoPointType;
import com.yunos.tv.player.data.MidPointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpsInfoManager {

    private static final String TAG = "UpsInfoManager";
    /**
     * Taken from the VideoMeta in the constructor; it supplies the stream list, DvdInfo and
     * VideoInfo.
     */
    private UpsInfoDelegate upsInfoDelegate;
    /**
     * Keyed by each StreamInfo's audio language string and filled only by buildLanguageMap.
     */
    private Map<String, LanguageStreams> languageMap;
    private VideoMeta videoMeta;
    /**
     * Reused buffer. Each getMidPointsList2 call clears and refills it, so a list returned earlier
     * changes on the next call.
     */
    private List<MidPointInfo> midPoints;

    /**
     * videoMeta must be non-null, because its delegate is read here and buildLanguageMap calls
     * that delegate straight away.
     */
    public UpsInfoManager(VideoMeta videoMeta) {
        this.videoMeta = videoMeta;
        upsInfoDelegate = videoMeta.getUpsInfoDelegate();
        languageMap = new HashMap<>();
        buildLanguageMap();
    }

    public VideoMeta getVideoMeta() {
        return videoMeta;
    }

    /**
     * True only when the language is indexed and at least one of its streams had a valid
     * definition; streams with a negative definition are stored but not counted here.
     */
    public boolean hasVideoPlayUrl2(String iSO639) {
        YLog.d(TAG, "hasVideoPlayUrl() called");
        boolean hasVideoPlayUrl = false;
        if (!languageMap.containsKey(iSO639)) {
            Log.d(TAG, "cannot find language:" + iSO639);
        } else {
            LanguageStreams languageStreams = languageMap.get(iSO639);
            if (languageStreams.definitionUrlMap != null && languageStreams.definitionUrlMap.size() > 0) {
                hasVideoPlayUrl = true;
            }
        }

        return hasVideoPlayUrl;
    }

    public UpsInfoDelegate getUpsInfoDelegate() {
        return upsInfoDelegate;
    }

    /**
     * Returns the available definition levels in HashMap key order, without sorting. It returns
     * null, not an empty list, when the language is unknown or has no definitions.
     */
    public List<Integer> getSupportDefinitions(String language) {
        List<Integer> definitions = null;
        if (!languageMap.containsKey(language)) {
            Log.d(TAG, "cannot find language:" + language);
        } else {
            LanguageStreams languageStreams = languageMap.get(language);
            if (languageStreams.definitionUrlMap == null || languageStreams.definitionUrlMap.size() == 0) {
                YLog.d(TAG, "getSupportDefinitions: definitionUrlMap=" + languageStreams.definitionUrlMap);
            } else {
                // This loop only logs each definition and its stream.
                for (Map.Entry<Integer, StreamUrlInfo> entry : languageStreams.definitionUrlMap.entrySet()) {
                    String suffix = ",url=" +entry.getValue();
                    YLog.d(TAG, "getSupportDefinitions: def=" + entry.getKey() + suffix);
                }
                definitions = new ArrayList<Integer>(languageStreams.definitionUrlMap.keySet());
            }
        }
        return definitions;
    }

    /**
     * The early return makes the build run at most once. Head and tail start at -1 and are parsed
     * separately, so a head of "30" with an unparseable tail gives head 30 and tail -1. A null
     * DvdInfo leaves both at -1.
     */
    private void buildLanguageMap() {
        if (!languageMap.isEmpty()) {
            return;
        }

        List<StreamInfo> streamInfos = upsInfoDelegate.getStreamInfo();
        DvdInfo dvdInfo = upsInfoDelegate.getDvdInfo();
        int head = -1;
        int tail = -1;
        if (dvdInfo != null) {
            try {
                head =  Integer.parseInt(dvdInfo.getHead());
                tail =  Integer.parseInt(dvdInfo.getTail());
            } catch (Exception e) {
                YLog.w(TAG, "Integer parseInt error");
            }
        }

        // With no streams the map stays empty, so every query reports the language as missing.
        if (streamInfos == null || streamInfos.isEmpty()) {
            return;
        }

        for (StreamInfo streamInfo : streamInfos) {
            LanguageStreams iso639List;

            String language = streamInfo.getAudioLang();
            //处理每种语言类型
            if (languageMap.containsKey(language)) {
                iso639List = languageMap.get(language);
            } else {
                iso639List = new LanguageStreams();
                languageMap.put(language, iso639List);
            }

            StreamUrlInfo streamUrlInfo = new StreamUrlInfo();
            StreamFormatType streamFormatType = StreamFormatType.getTypeByName(streamInfo.getStreamType());
            YLog.d(TAG, "getUrlLists streamType=" + streamInfo.getStreamType()
                    + " streamFormatType=" + streamFormatType);
            streamUrlInfo.setStreamFormatType(streamFormatType);

            streamUrlInfo.setHeadTime(head);
            streamUrlInfo.setTailTime(tail);

            // An H265 stream uses the VideoMeta CDN URL only when the switch is on and that URL is
            // non-empty; otherwise it keeps its own m3u8 URL.
            if (isH265CdnEnabled() && StreamFormatType.isH265(streamFormatType)
                    && this.videoMeta != null) {
                YLog.d(TAG, "getVideoPlayUrlList h265 use cdn.");
                String h265Url = this.videoMeta.getVideoCdnUrlByTypeH265(streamFormatType);
                if (!TextUtils.isEmpty(h265Url)) {
                    streamUrlInfo.setM3u8Url(h265Url);
                } else {
                    streamUrlInfo.setM3u8Url(streamInfo.getM3u8Url());
                }
            } else {
                YLog.d(TAG, "getVideoPlayUrlList use m3u8.");
                streamUrlInfo.setM3u8Url(streamInfo.getM3u8Url());
            }

            streamUrlInfo.setSegs(streamInfo.getSegs());
            // Added to the per-language list before the definition check, so the list also holds
            // streams that are left out of the definition map.
            iso639List.streamInfos.add(streamUrlInfo);

            int definition = YkAdUtils.getDefenitionFromStreamInfo(streamUrlInfo);
            // A negative definition keeps the stream out of the definition map only.
            if (definition < 0) {
                continue;
            }

            if (iso639List.definitionUrlMap.containsKey(definition)) {
                //同一个清晰度保留格式序号较大的流
                StreamUrlInfo streamUrlInfo1 = iso639List.definitionUrlMap.get(definition);
                // A strict comparison, so when two streams share a format ordinal the one seen
                // first stays.
                if (streamUrlInfo1.getStreamFormatType().ordinal() < streamUrlInfo.getStreamFormatType().ordinal()) {
                    iso639List.definitionUrlMap.put(definition, streamUrlInfo);
                }
            } else {
                iso639List.definitionUrlMap.put(definition, streamUrlInfo);
            }
        }

    }

    /**
     * Returns true only when a compliance callback is registered and either its "yingshi_cdn_h265"
     * property or the system property of the same name equals "true" in any case. Without a
     * callback the system property is not read.
     */
    private boolean isH265CdnEnabled() {
        boolean isEnbaled = false;
        if (OTTPlayer.getTVComplianceCallback() != null) {
            String isEnableStr = OTTPlayer.getTVComplianceCallback().getProperty("yingshi_cdn_h265");
            if ("true".equalsIgnoreCase(isEnableStr)) {
                isEnbaled = true;
            } else if ("true".equalsIgnoreCase(SystemUtil.get("yingshi_cdn_h265"))) {
                isEnbaled = true;
            }
        }

        return isEnbaled;
    }

    /**
     * Looks up a stream with fallback. Requests below 0 or at 5 or above become 2. If that level
     * is missing, it searches downward and then upward. For example, with levels {0,3} a request
     * for 2 checks 1 and then 0 and returns 0, and a request for 7 becomes 2 and ends the same
     * way. With levels {3,4} a request for 1 finds nothing below it, then checks 2 and returns 3.
     * It returns null for an unknown language or one with no definitions.
     */
    public StreamUrlInfo getVideoPlayUrlByDefinition(String language, int definition) {
        StreamUrlInfo playUrlInfo = null;
        if (!languageMap.containsKey(language)) {
            Log.d(TAG, "cannot find language:" + language);
        } else {
            LanguageStreams languageStreams = languageMap.get(language);
            if (languageStreams.definitionUrlMap != null && !languageStreams.definitionUrlMap.isEmpty()) {
                //如果没有这种清晰度，那么按照清晰度高低，选择相应的流，目前有5级，（0-4）
                if (definition < 0) {
                    definition = 2;
                }
                if (definition >= 5) {
                    definition = 2;
                }
                if (languageStreams.definitionUrlMap.containsKey(definition)) {
                    playUrlInfo = languageStreams.definitionUrlMap.get(definition);
                } else {
                    //如果没有这种制定清晰度，优先去寻找比他低的清晰度
                    //0-1-2-3-4， 去找1-0,2-3再找4
                    for (int i = definition - 1; i > -1; i--) {
                        if (languageStreams.definitionUrlMap.containsKey(i)) {
                            return languageStreams.definitionUrlMap.get(i);
                        }
                    }
                    for (int i = definition + 1; i < 5; i++) {
                        if (languageStreams.definitionUrlMap.containsKey(i)) {
                            return languageStreams.definitionUrlMap.get(i);
                        }
                    }

                }
            } else {
                //没有可用的清晰度URL
                YLog.d(TAG, "getVideoPlayUrlByDefenition() called with: defenition = [" + definition + "]");

            }
        }
        return playUrlInfo;
    }

    /**
     * Turns the DvdInfo points whose ctype matches POINT_STANDARD (ignoring case) into
     * MidPointInfo objects. Null points, other ctypes and points whose construction throws are
     * skipped. It returns the shared midPoints list, which stays empty when the delegate, the
     * DvdInfo or the point list is missing.
     */
    public List<MidPointInfo> getMidPointsList2(int videoTotalTime) {
        if (midPoints != null) {
            midPoints.clear();
        } else {
            midPoints = new ArrayList<>();
        }
        if (upsInfoDelegate != null && upsInfoDelegate.getDvdInfo() != null) {
            List<DvdInfo.Point> pointList = upsInfoDelegate.getDvdInfo().getPoint();
            if (pointList == null || pointList.isEmpty()) {
                YLog.d(TAG, "getMidPointsList() called pointList=null.");
                return midPoints;
            }
            for (int i = 0; i < pointList.size(); ++i) {
                DvdInfo.Point point = pointList.get(i);
                if (point == null) {
                    continue;
                }
                if (DvdInfoPointType.POINT_STANDARD.value().equalsIgnoreCase(point.getCtype())) {
                    try {
                        MidPointInfo info = new MidPointInfo(point);
                        VideoInfo videoInfo = upsInfoDelegate.getVideoInfo();
                        // getSeconds() is multiplied by 1000 because point times are compared in
                        // milliseconds. A point is skipped when it falls at or past either the
                        // video length or videoTotalTime, so only points inside the video are
                        // kept. With no VideoInfo every point is kept.
                        if (videoInfo != null && (info.getTime() >= videoInfo.getSeconds() * 1000f
                                || info.getTime() >= videoTotalTime)) {
                            continue;
                        }
                        midPoints.add(info);
                    } catch (Exception e) {
                        YLog.w(TAG, "getMidPointsList: construct MidPointInfo exception.", e);
                    }
                }
            }
            YLog.d(TAG, "getMidPointsList() called pointList=" + midPoints);
        }
        return midPoints;
    }

    /**
     * Null when videoMeta is null, for example after release.
     */
    public String getBackupM3u8Url(StreamFormatType streamFormatType) {
        String v = null;
        if (this.videoMeta != null) {
            v = this.videoMeta.getVideoBakUpUrlByTypeM3U8(streamFormatType);
        }
        return v;
    }

    /**
     * Releases every LanguageStreams, then drops all references. Each step is null-checked, so a
     * second release does nothing, but getSupportDefinitions and the other language lookups throw
     * afterwards because languageMap is null.
     */
    public void release() {
        if (languageMap != null) {
            for (String key : languageMap.keySet()) {
                LanguageStreams streams = languageMap.get(key);
                streams.release();
            }
            languageMap.clear();
            languageMap = null;
        }

        if (midPoints != null) {
            midPoints.clear();
            midPoints = null;
        }

        upsInfoDelegate = null;
        videoMeta = null;
    }

}
