/*
 * Wraps a UpsInfoDelegate and turns its stream, user and VIP data into playback URLs and view
 * objects; setUpsInfoDelegate must run before any other method, since each one reads the delegate
 * without a null check. Every URL lookup scans the delegate's stream list and stops at the first
 * entry whose stream type matches the StreamFormatType name, ignoring case. The CDN lookups turn
 * that entry's segments into a playlist string through changeUrlListTUriStr. VIP info and the
 * stream URL list are built once on first use and cached, and setting a new delegate does not
 * clear those caches.
 */
package com.youku.aliplayer.model;

import com.youku.aliplayer.mergeurl.model.ListUrlItem;
import com.youku.aliplayer.ups.module.StreamUrlInfo;
import com.youku.aliplayer.ups.module.YoukuVipInfo;
import com.youku.aliplayer.utils.ApLog;
import com.youku.ups.UpsInfoDelegate;
import com.youku.ups.bean.DvdInfo;
import com.youku.ups.bean.StreamInfo;
import com.youku.ups.bean.StreamSeg;
import com.youku.ups.common.StreamFormatType;

import java.util.ArrayList;
import java.util.List;

public class VideoMeta {


    /**
     * log tag
     */
    private final String TAG = "Ap_Api_" + getClass().getSimpleName();

    /**
     * Source of all data here; a null delegate makes every lookup throw NullPointerException.
     */
    private UpsInfoDelegate upsInfoDelegate;

    /**
     * 优酷VIP信息
     */
    private YoukuVipInfo youkuVipInfo = null;

    /**
     * 点播url列表
     */
    private List<StreamUrlInfo> streamList = null;

    public void setUpsInfoDelegate(UpsInfoDelegate upsInfoDelegate) {
        this.upsInfoDelegate = upsInfoDelegate;
    }

    public UpsInfoDelegate getUpsInfoDelegate() {
        return upsInfoDelegate;
    }

    /**
     * Returns the M3U8 URL of the first matching entry, or null when nothing matches or the list
     * is empty; a null streamFormatType throws at its name field.
     */
    public String getVideoUrlByTypeM3U8(StreamFormatType streamFormatType) {
        String VideoUrl = null;
        List<StreamInfo> streamInfo = upsInfoDelegate.getStreamInfo();
        int listSize = streamInfo.size();
        for (int i = 0; i < listSize; i++) {
            if (streamFormatType.name.equalsIgnoreCase(streamInfo.get(i).getStreamType())) {
                VideoUrl = streamInfo.get(i).getM3u8Url();
                break;
            }
        }

        return VideoUrl;
    }

    /**
     * 特殊场景下，播发此方法获取URL
     */
    public String getVideoBakUpUrlByTypeM3U8(StreamFormatType streamFormatType) {
        // Matches entries exactly as getVideoUrlByTypeM3U8 does, but reads the backup URL field.
        String VideoUrl = null;
        List<StreamInfo> streamInfo = upsInfoDelegate.getStreamInfo();
        int listSize = streamInfo.size();
        for (int i = 0; i < listSize; i++) {
            if (streamFormatType.name.equalsIgnoreCase(streamInfo.get(i).getStreamType())) {
                VideoUrl = streamInfo.get(i).m3u8_url_backup;
                break;
            }
        }

        return VideoUrl;
    }

    /**
     * todo 注意检查是单分片还是多分片
     */
    public String changeUrlListTUriStr(List<ListUrlItem> ListUrlItem) {
        // Counts items so the last one can be recognised and closed with #ENDLIST.
        int index = 0;


        StringBuilder stringBuilder = new StringBuilder("aliplayer://");
        stringBuilder.append("#PLSEXTM3U\n");
        stringBuilder.append("#EXT-X-TARGETDURATION:1845733\n");
        stringBuilder.append("#EXT-X-VERSION:2\n");
        stringBuilder.append("#EXT-X-DISCONTINUITY\n");


        for (ListUrlItem item : ListUrlItem) {
            index++;

            // A zero duration is kept as 0.0 seconds.
            float durationSec = 0.0f;
            if (item.getDurationMs() != 0) {
                // Milliseconds become float seconds, so 12345 ms is written as #EXTINF:12.345.
                durationSec = ((float) item.getDurationMs()) / 1000.0f;
            }

            stringBuilder.append("#EXTINF:" + durationSec + "\n");
            stringBuilder.append(item.getUrl());
            // Every URL ends with a newline, and only the last one is followed by #ENDLIST; two
            // items of 5000 and 3000 ms give "#EXTINF:5.0\nurlA\n#EXTINF:3.0\nurlB\n#ENDLIST",
            // while an empty list leaves only the header with no #ENDLIST.
            if (index != ListUrlItem.size()) {
                stringBuilder.append("\n");
            } else {
                stringBuilder.append("\n");
                stringBuilder.append("#ENDLIST");
            }

        }
        return stringBuilder.toString();
    }

    /**
     * 获得H265类型的，cdn类型的URL
     */
    public String getVideoCdnUrlByTypeH265(StreamFormatType streamFormatType) {

        ApLog.d(TAG, "getVideoCdnUrlByTypeH265：", streamFormatType != null ? streamFormatType.name : null);

        // Returns null for a null or non-H265 type before the delegate is touched.
        if (streamFormatType == null || (!(StreamFormatType.isH265(streamFormatType)))) {
            return null;
        }

        return makeCdnUrlPlayList(streamFormatType);

    }

    /**
     * 获得cdn类型的URL
     */
    public String getVideoCdnUrlByType(StreamFormatType streamFormatType) {

        ApLog.d(TAG, "getVideoCdnUrlByType：", streamFormatType != null ? streamFormatType.name : null);

        // A null type returns null here, so makeCdnUrlPlayList never gets one.
        if (streamFormatType == null) {
            return null;
        }

        return makeCdnUrlPlayList(streamFormatType);

    }

    /**
     * Builds the CDN playlist for the first matching entry and returns null when none matches.
     */
    private String makeCdnUrlPlayList(StreamFormatType streamFormatType) {
        String cdnUrl = null;

        List<StreamInfo> streamInfo = upsInfoDelegate.getStreamInfo();
        int listSize = streamInfo.size();
        for (int i = 0; i < listSize; i++) {
            if (streamFormatType.name.equalsIgnoreCase(streamInfo.get(i).getStreamType())) {

                List<StreamSeg> segs = streamInfo.get(i).getSegs();

                // With segments, each one carrying a non-null CDN URL becomes a playlist entry and
                // the others are skipped, so all-null CDN URLs give a header-only playlist;
                // without segments the entry's M3U8 URL is returned.
                if (segs != null) {
                    List<ListUrlItem> ListUrlItemList = new ArrayList<ListUrlItem>();
                    for (StreamSeg streamSeg : segs) {
                        if (streamSeg.getCdnUrl() != null) {
                            ListUrlItem ListUrlItem = new ListUrlItem();
                            ListUrlItem.setUrl(streamSeg.getCdnUrl());
                            ListUrlItem.setDurationMs(streamSeg.getTotalMillisecondsVideo());
                            ListUrlItemList.add(ListUrlItem);
                        }

                    }

                    cdnUrl = changeUrlListTUriStr(ListUrlItemList);
                } else {

                    cdnUrl = streamInfo.get(i).getM3u8Url();
                }
                break;
            }
        }

        return cdnUrl;
    }

    public YoukuVipInfo getYoukuVipInfo() {
        // Built once, so later calls return the same object; fields whose user or VIP source is
        // null keep YoukuVipInfo's defaults.
        if (youkuVipInfo == null) {
            youkuVipInfo = new YoukuVipInfo();
            if (upsInfoDelegate.getUserInfo() != null) {
                youkuVipInfo.setUserId(upsInfoDelegate.getUserInfo().getUid());
                youkuVipInfo.setVip(upsInfoDelegate.getUserInfo().isVip());
            }

            if (upsInfoDelegate.getVipInfo() != null) {
                youkuVipInfo.setSkipAd(upsInfoDelegate.getVipInfo().isAd());
                youkuVipInfo.setNote(upsInfoDelegate.getVipInfo().getNote());
                youkuVipInfo.setNotSkipAdReason(upsInfoDelegate.getVipInfo().getReason());
            }
        }

        return youkuVipInfo;
    }

    private List<StreamUrlInfo> getStreamUrlInfoList() {

        // Built on first call and reused after that, even if the delegate changes.
        if (streamList == null) {
            streamList = new ArrayList<StreamUrlInfo>();


            List<StreamInfo> streamInfo = upsInfoDelegate.getStreamInfo();
            DvdInfo dvdInfo = upsInfoDelegate.getDvdInfo();

            // -1 stays when there is no DVD info or parsing fails; if the head parses but the tail
            // fails, the head keeps its value and the tail stays -1.
            int headTime = -1;
            int tailTime = -1;


            if (dvdInfo != null) {
                try {
                    headTime = Integer.parseInt(dvdInfo.getHead());
                    tailTime = Integer.parseInt(dvdInfo.getTail());
                } catch (NumberFormatException e) {
                    ApLog.w(TAG, "Integer parseInt error");
                }
            }

            if (streamInfo != null) {
                // Each stream entry gives one StreamUrlInfo, and all of them share the same head
                // and tail times.
                for (StreamInfo info : streamInfo) {
                    StreamUrlInfo streamUrlInfo = new StreamUrlInfo();
                    streamUrlInfo.setStreamFormatType(StreamFormatType.getTypeByName(info.getStreamType()));
                    streamUrlInfo.setHeadTime(headTime);
                    streamUrlInfo.setTailTime(tailTime);
                    streamUrlInfo.setM3u8Url(info.getM3u8Url());
                    streamUrlInfo.setSegs(info.getSegs());
                    streamList.add(streamUrlInfo);

                }
            }
        }
        return streamList;
    }
}
