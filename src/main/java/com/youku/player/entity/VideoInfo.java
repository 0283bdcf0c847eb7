/*
 * Holds one video's playback metadata as public fields for fastjson to fill, with nested beans for
 * stream URL lists by format, marker points, language tracks and ad slots. The point lookup scans
 * the marker list for a type such as head or tail and returns that marker's start time. Pre-roll
 * ad data comes in through either parsePreAD overload. Each one totals the durations of ad entries
 * that have a non-empty RS, in seconds and in milliseconds, and stores the result in adv_result.
 */
package com.youku.player.entity;

import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.youku.upsplayer.module.Attachment;
import com.youku.upsplayer.module.ItemVideo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfo {
	public static final String HEAD_POINT     = "head";
    public static final String TAIL_POINT     = "tail";
    public static final String STANDARD_POINT = "standard";
    public static final String STORY_POINT = "story";

    public String videoid;
	public String videoid_play;
	public String title;
	public String desc;
	public String cid;
	public String showid;
	public String showname;
	public String albumid;
	public int itemid;
	public String item_img;
	public String item_url;
	public int vip;
	/**
	 * Stays 200 unless a parser or caller assigns another value.
	 */
	public int code = 200;
	public String total_vv;
	public int is_favor;
	public Threed threed;
	public int is_panorama;
	public String type;
	public int show_paid;
	public int paid;
	public String img_hd; // 视频图片
	public String status;
	public String cats;
	public String lang;
	public String weburl;
	public int pay_type;
	public String adv_showid;
	public String show_vthumburl;
	public String stripe_bottom;
	public String mediaType; // 视频类型
	public SidData sid_data;
	public ArrayList<LanguageBean> audiolang;
	public ArrayList<PointBean> points;
	public ArrayList<Attachment> attachment;
	public int totalseconds;
	public int play_adv;
	public int show_videoseq;
	public int limit;
    public AdInfo adv_result;
	public String itemCode;
	public int has_episode;
    public ItemVideo next_video;
    public VideoUrlResults results;
    public ShowHistory show_history;
    public VipPromt vip_promt;
	public long try_time; //试看时间
	public String try_type; //试看类型
	public int try_episodes;

	/**
	 * Set from the monotonic boot clock when the object is built, so any age check must also use
	 * SystemClock.elapsedRealtime rather than wall-clock time.
	 */
	public long createTime = SystemClock.elapsedRealtime();

	public class VipPromt{
		public String reason;
		public String link;
	}

	public class VideoUrlResults{
	    public ArrayList<VideoUrlBean> hd2;
	    public ArrayList<VideoUrlBean> flvhd;
	    public ArrayList<VideoUrlBean> mp4;
	    public ArrayList<VideoUrlBean> m3u8;
	    public ArrayList<VideoUrlBean> m3u8_hd;
	    public ArrayList<VideoUrlBean> m3u8_hd3;
	    public ArrayList<VideoUrlBean> m3u8_mp4;
	    public ArrayList<VideoUrlBean> m3u8_flv;
	    public ArrayList<VideoUrlBean> hd4;
	    public ArrayList<VideoUrlBean> hd3;
	    public ArrayList<VideoUrlBean> m3gphd;

	    /**
	     * The JSON key starts with a digit and cannot be a Java field name, so this annotation
	     * maps it to m3gphd.
	     */
	    @JSONField(name = "3gphd")
	    public ArrayList<VideoUrlBean> getM3gphd() {
			return m3gphd;
		}

	    /**
	     * The annotation ties this setter to the "3gphd" key, so it fills m3gphd even though its
	     * name does not match.
	     */
	    @JSONField(name = "3gphd")
		public void setId(ArrayList<VideoUrlBean> m3gphd) {
			this.m3gphd = m3gphd;
		}

		/**
		 * Non-static inner class, so every instance needs an enclosing VideoUrlResults.
		 */
		public class VideoUrlBean {
	        public String adv;
	        public String adv_url;
	        public String channel_type;
	        public int id;
	        public int seconds;
	        public int milliseconds_video;
	        public int milliseconds_audio;
	        public String url;
	        public int watermark = 0;
	        public long size;
	        public String fileid;
	    }
	}

	/**
	 * Returns the start of the first point whose type equals the argument, cut down to whole
	 * seconds (start 95.7 gives 95). It returns 0 when points is null or empty or no type matches,
	 * so that result looks the same as a point at 0. Every point's type must be non-null.
	 */
	public int getHeadAndTailPoint(String type){
		int seconds = 0;
		if(points != null && points.size() > 0){
			for(PointBean bean : points){
				if(bean.type.equals(type)){
					seconds = (int) bean.start;
					break;
				}
			}
		}

		return seconds;
	}

	/**
	 * The argument must be a JSON object with an "adv_result" entry. Any parsing failure is
	 * printed and adInfo stays null, so adv_result is overwritten with null.
	 */
	public void parsePreAD(String adv_result_json) {
		AdInfo adInfo = null;
		try {
			JSONObject object = new JSONObject(adv_result_json);
			String adv_result = object.getString("adv_result");
			adInfo = JSON.parseObject(adv_result, AdInfo.class);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Adds onto whatever totalAL_Seconds already holds. For example, two entries with RS set
		// and AL 15 and 30, starting from 0, give 45 seconds and 45000 milliseconds. Entries with
		// an empty RS add nothing.
		if (adInfo != null && adInfo.VAL != null && adInfo.VAL.size() > 0) {
			for (int index = 0; index < adInfo.VAL.size(); index++) {
				if (!TextUtils.isEmpty(adInfo.VAL.get(index).RS)) {
					adInfo.totalAL_Seconds += adInfo.VAL.get(index).AL;
				}

			}

			adInfo.totalAL_MilliSeconds = adInfo.totalAL_Seconds * 1000;
		}

		this.adv_result = adInfo;
	}

	/**
	 * Runs the same tally on an already-parsed AdInfo; a null argument is stored as null.
	 */
	public void parsePreAD(AdInfo adInfo) {
		if (adInfo != null && adInfo.VAL != null && adInfo.VAL.size() > 0) {
			for (int index = 0; index < adInfo.VAL.size(); index++) {
				if (!TextUtils.isEmpty(adInfo.VAL.get(index).RS)) {
					adInfo.totalAL_Seconds += adInfo.VAL.get(index).AL;
				}

			}

			adInfo.totalAL_MilliSeconds = adInfo.totalAL_Seconds * 1000;
		}

		this.adv_result = adInfo;
	}

	public class ShowHistory {
	    public int point;
	}

	public class PointBean {
		public float start;
		public String desc;
		public String type;
		public String title;
	}

	/**
	 * 广告位自定义的类
	 */
	public class MidAdvertPointBean extends PointBean {

		public AdInfo adInfo; // 广告位广告
		public boolean isShow; // 标示广告是否播放完毕，默认false
		public boolean isSendRequest; // 是否发送过请求
		public boolean isSendRequesting; // 是否正在发送请求
		public boolean isSendTips;
		public String previewId;

		// 中插广告属性
		public String flvMidAdvertUrl;
		public String m3u8MidAdvertUrl;
		public int position; // 广告位置
		public int duration; // 广告时长
		public String vid;
		public String vr;
		public boolean setYoukuSoPath; // 是否已经装载过优酷so
		public int index; // 广告播放顺序

		public long adPlayCompletedTime; // 区域中间广告播放结束时间

		/**
		 * Copies only the four PointBean fields. The ad-state flags, counters and URLs keep Java
		 * defaults (false, 0, null) until set.
		 */
		public MidAdvertPointBean(PointBean pointBean) {
			start = pointBean.start;
			desc = pointBean.desc;
			type = pointBean.type;
			title = pointBean.title;
		}
	}

	/**
	 * Static, so it can be built without a VideoInfo instance, unlike the other nested beans.
	 */
	public static class LanguageBean {
        public String lang;
        public String langid;
        public String videoid;
        public boolean isplay;
        public String langcode;

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((langcode == null) ? 0 : langcode.hashCode());
            result = prime * result + ((langcode == null) ? 0 : langcode.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing exact classes means a subclass instance is never equal to a plain
            // LanguageBean.
            if (getClass() != obj.getClass())
                return false;
            LanguageBean other = (LanguageBean) obj;
            if (langcode == null) {
                if (other.langcode != null)
                    return false;
            } else if (!langcode.equals(other.langcode))
                return false;
            return true;
        }
    }

}
