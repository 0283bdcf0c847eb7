/*
 * Plain data holders for timeline points and per-format video URL lists. PointBean carries a float
 * start, description, type and title. MidAdvertPointBean extends it with send and show flags, ad
 * URLs, position fields and an AdInfo. VideoUrlResults groups VideoUrlBean lists under format keys
 * for fastjson binding.
 */
package com.youku.player.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class MidVideoInfo {
    
    public static class MidAdvertPointBean extends PointBean{
        public boolean isSendTips;
        public boolean isSendRequest;
        public boolean isSendRequesting;
        public boolean setYoukuSoPath;
        public long adPlayCompletedTime;
        public String m3u8MidAdvertUrl;
        public String flvMidAdvertUrl;
        public String vr,vid,previewId;
        public int duration,position,index;
        public boolean isShow;
        public AdInfo adInfo;
        
        /**
         * Copies only the four PointBean fields, so every ad field starts at false, 0 or null. The
         * point must be non-null because it is read directly.
         */
        public MidAdvertPointBean(PointBean point) {
            this.start = point.start;
            this.desc = point.desc;
            this.type = point.type;
            this.title = point.title;
            
        }
    }
    
    public static class PointBean {
        public float start;
        public String desc;
        public String type;
        public String title;
    }
    
    public static class VideoUrlResults {

        public ArrayList<VideoUrlBean> m3gphd;

        public ArrayList<VideoUrlBean> mp4;

        public ArrayList<VideoUrlBean> m3u8;

        public ArrayList<VideoUrlBean> m3u8_mp4;

        public ArrayList<VideoUrlBean> hd2;

        public ArrayList<VideoUrlBean> hd3;

        public ArrayList<VideoUrlBean> flvhd;

        public ArrayList<VideoUrlBean> m3u8_hd3;

        public ArrayList<VideoUrlBean> hd4;

        public ArrayList<VideoUrlBean> m3u8_flv;

        public ArrayList<VideoUrlBean> m3u8_hd;

        /**
         * A Java field name cannot begin with a digit, so the JSON key 3gphd is bound to m3gphd
         * through this getter and the setter below, which is named setId but carries the same key.
         */
        @JSONField(name = "3gphd")
        public ArrayList<VideoUrlBean> getM3gphd() {
            return m3gphd;
        }

        @JSONField(name = "3gphd")
        public void setId(ArrayList<VideoUrlBean> m3gphd) {
            this.m3gphd = m3gphd;
        }

        public static class VideoUrlBean {
            public int seconds;
            public long size;
            public String url;
            public int watermark = 0;
            public String fileid;
            public int id;
            public String adv;
            public int milliseconds_audio;
            public int milliseconds_video;
            public String channel_type;
            public String adv_url;
        }
    }
    
}
