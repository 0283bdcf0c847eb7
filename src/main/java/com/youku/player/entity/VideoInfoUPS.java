/*
 * Wraps a parsed playback response (VideoInfo) together with its ad data (AdInfo), and offers
 * static accessors that each pull one value out of it for the player and for ad requests. Every
 * accessor first calls isValid with a section name. That call checks that the wrapper, its
 * VideoInfo and the requested section are present, and the accessor returns a fallback ("", "0",
 * 0, null or an empty list) when the check fails. The shared state is the static SESSIONID,
 * written by setSESSIONID, and getVid falls back to the static PlayItem.inputVid when there is no
 * video section.
 */
package com.youku.player.entity;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.StringUtil;
import com.youku.player.manager.datasource.PlayItem;
import com.youku.upsplayer.module.Attachment;
import com.youku.upsplayer.module.ItemVideo;
import com.youku.upsplayer.module.Point;
import com.youku.upsplayer.module.Stream;
import com.youku.upsplayer.module.VideoInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * UPS 視頻信息; 及UPS相關信息控制
 *
 */
public class VideoInfoUPS {
    public static final String TAG = "VideoInfoUPS";
    /**
     * Process-wide session id holding whatever the latest setSESSIONID call stored; it is reset to
     * "" when that call gets a response without a ups section.
     */
    public static String SESSIONID = "";

    /**
     * Parsed playback response; the accessors read through this field only after isValid has
     * confirmed the section they need.
     */
    public VideoInfo videoInfo;
    /**
     * Ad data read only by getAdvertPath, which treats a null value as no ad.
     */
    public AdInfo adInfo;

    /**
     * Returns true only when object and its videoInfo are non-null and the section named by
     * object_name (matched ignoring case) is non-null. Nested names also require their parent
     * sections, for example "videos_next" needs videos, videos.list and videos.next. Any name that
     * is not listed, including a misspelt one, falls to the final else and yields false.
     */
    public static boolean isValid(VideoInfoUPS object, String object_name) {
        boolean isvalid = true;
        if (object != null && object.videoInfo != null) {
            LG.d("videoInfoUPS", "VideoInfoUPS type : " + object_name);
            // A matching branch has no body: reaching it leaves isvalid at true, so supporting a
            // new section means adding one more empty else-if with its own null checks.
            if ("error".equalsIgnoreCase(object_name) && object.videoInfo.getError() != null) {

            } else if ("ups".equalsIgnoreCase(object_name) && object.videoInfo.getUps() != null) {

            } else if ("video".equalsIgnoreCase(object_name) && object.videoInfo.getVideo() != null) {

            } else if ("show".equalsIgnoreCase(object_name) && object.videoInfo.getShow() != null) {

            } else if ("stream".equalsIgnoreCase(object_name) && object.videoInfo.getStream() != null && object.videoInfo.getStream().length >= 0) {

            } else if ("dvd".equalsIgnoreCase(object_name) && object.videoInfo.getDvd() != null) {

            } else if ("audiolang".equalsIgnoreCase(object_name) && object.videoInfo.getDvd() != null && object.videoInfo.getDvd().audiolang != null && object.videoInfo.getDvd().audiolang.length >= 0) {

            } else if ("fee".equalsIgnoreCase(object_name) && object.videoInfo.getFee() != null) {

            } else if ("user".equalsIgnoreCase(object_name) && object.videoInfo.getUser() != null) {

            } else if ("trial".equalsIgnoreCase(object_name) && object.videoInfo.getTrial() != null) {

            } else if ("vip".equalsIgnoreCase(object_name) && object.videoInfo.getVip() != null) {

            } else if ("ticket".equalsIgnoreCase(object_name) && object.videoInfo.getTicket() != null) {

            } else if ("cloud".equalsIgnoreCase(object_name) && object.videoInfo.getCloud() != null) {

            } else if ("uploader".equalsIgnoreCase(object_name) && object.videoInfo.getUploader() != null) {

            } else if ("preview".equalsIgnoreCase(object_name) && object.videoInfo.getPreview() != null) {

            } else if ("album".equalsIgnoreCase(object_name) && object.videoInfo.getAlbum() != null) {

            } else if ("controller".equalsIgnoreCase(object_name) && object.videoInfo.getController() != null) {

            } else if ("network".equalsIgnoreCase(object_name) && object.videoInfo.getNetwork() != null) {

            } else if ("playlog".equalsIgnoreCase(object_name) && object.videoInfo.getPlaylog() != null) {

            } else if ("videolike".equalsIgnoreCase(object_name) && object.videoInfo.getVideolike() != null) {

            } else if ("vip_pay_info".equalsIgnoreCase(object_name) && object.videoInfo.getVip_pay_info() != null) {

            } else if ("zpd_pay_info".equalsIgnoreCase(object_name) && object.videoInfo.getZpd_pay_info() != null) {

            } else if ("videos".equalsIgnoreCase(object_name) && object.videoInfo.getVideos() != null) {

            } else if ("videos_list".equalsIgnoreCase(object_name) && object.videoInfo.getVideos() != null && object.videoInfo.getVideos().list != null && object.videoInfo.getVideos().list.length >= 0) {

            } else if ("videos_previous".equalsIgnoreCase(object_name) && object.videoInfo.getVideos() != null && object.videoInfo.getVideos().list != null && object.videoInfo.getVideos().previous != null) {

            } else if ("videos_next".equalsIgnoreCase(object_name) && object.videoInfo.getVideos() != null && object.videoInfo.getVideos().list != null && object.videoInfo.getVideos().next != null) {

            } else {
                // Reached both when the named section is null and when the name is not one of the
                // recognised ones.
                isvalid = false;
                LG.e("videoInfoUPS", "VideoInfoUPS is default false");
            }
        } else {
            isvalid = false;
            LG.d("videoInfoUPS", "VideoInfoUPS is null");
        }
        return isvalid;
    }

    /******************************* 视频广告 **********************************/
    public static String getAdvertCS(VideoInfoUPS object) {
        // Joins the non-empty ids of all non-null subcategories with "|", so ids "97", "" and
        // "101" give "97|101". An exception during the walk is caught, and the text built so far
        // is kept.
        String result = "";
        try {
            if (isValid(object, "video") && object.videoInfo.getVideo().subcategories != null && object.videoInfo.getVideo().subcategories.length >= 0) {
                int len = object.videoInfo.getVideo().subcategories.length;
                for (int i = 0; i < len; i++) {
                    if (object.videoInfo.getVideo().subcategories[i] != null && !TextUtils.isEmpty(object.videoInfo.getVideo().subcategories[i].id)) {
                        result += object.videoInfo.getVideo().subcategories[i].id + "|";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Strips the single trailing separator left by the loop; an empty result stays "".
        return !TextUtils.isEmpty(result) && result.endsWith("|") ? result.substring(0, result.length() - 1) : result;
    }

    public static String getAdvertCT(VideoInfoUPS object) {
        // Returns the field exactly as stored, so a null category_letter_id comes back as null
        // rather than "".
        return isValid(object, "video") ? object.videoInfo.getVideo().category_letter_id : "";
    }

    public static String getAdvertTags(VideoInfoUPS object) {
        // Same join as getAdvertCS but over the tag strings, skipping null or empty tags, so tags
        // "a", null, "b" give "a|b".
        String result = "";
        try {
            if (isValid(object, "video") && object.videoInfo.getVideo().tags != null && object.videoInfo.getVideo().tags.length >= 0) {
                int len = object.videoInfo.getVideo().tags.length;
                for (int i = 0; i < len; i++) {
                    if (!TextUtils.isEmpty(object.videoInfo.getVideo().tags[i])) {
                        result += object.videoInfo.getVideo().tags[i] + "|";
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(result) && result.endsWith("|") ? result.substring(0, result.length() - 1) : result;
    }

    // 是否是全景(VR)視頻
    public static boolean isVR(VideoInfoUPS object) {
        // True as soon as any entry of the video type array equals "panorama" ignoring case; a
        // missing video section, a null or empty array, or an exception all give false.
        boolean isVR = false;
        try {
            if (isValid(object, "video")) {
                String[] type = object.videoInfo.getVideo().type;
                if (type != null && type.length > 0) {
                    for (int i = 0; i < type.length; i++) {
                        if ("panorama".equalsIgnoreCase(type[i])) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isVR;
    }

    /******************************* sessionid **********************************/
    public static void setSESSIONID(VideoInfoUPS object) {
        // Overwrites the shared SESSIONID with the ups section's psid, or with "" when that
        // section is missing.
        SESSIONID = isValid(object, "ups") ? object.videoInfo.getUps().psid : "";
    }

    /******************************* vip **********************************/
    // 是否vip (用戶)
    public static int getVip(VideoInfoUPS object) {
        // Maps the user's vip flag to 1 or 0; a missing user section counts as 0.
        return isValid(object, "user") && object.videoInfo.getUser().vip ? 1 : 0;
    }

    public static String getUserId(VideoInfoUPS object) {
        return isValid(object, "user") ? object.videoInfo.getUser().uid : "";
    }

    public static String getVid(VideoInfoUPS object) {
        // Without a video section this returns the static PlayItem.inputVid instead of "", so the
        // result depends on that shared value; getAdvertPath and getCurrentPlayLanguage both build
        // on it.
        return isValid(object, "video") ? object.videoInfo.getVideo().encodeid : PlayItem.inputVid;
    }

    public static String getVideoTitle(VideoInfoUPS object) {
        return isValid(object, "video") ? object.videoInfo.getVideo().title : "";
    }

    public static String getVidId(VideoInfoUPS object) {
        // With no video section the result is "", whereas getShowId and getCatecode fall back to
        // "0".
        return isValid(object, "video") ? String.valueOf(object.videoInfo.getVideo().id) : "";
    }

    // 使用[ 自動略過片頭片尾 ]相關
    public static int getSkipHeaderTime(VideoInfoUPS object) {
        // The head text is parsed and divided by 1000 with integer division, so "90500" gives 90;
        // without a dvd section "0" is parsed instead.
        return StringUtil.getIntFormStr(isValid(object, "dvd") ? object.videoInfo.getDvd().head : "0") / 1000;
    }

    public static int getSkipTailTime(VideoInfoUPS object) {
        // Same as getSkipHeaderTime but for the tail offset, so "120000" gives 120.
        return StringUtil.getIntFormStr(isValid(object, "dvd") ? object.videoInfo.getDvd().tail : "0") / 1000;
    }

    // 片花
    public static Attachment[] getAttachment(VideoInfoUPS object) {
        return isValid(object, "dvd") ? object.videoInfo.getDvd().attachment : null;
    }

    public static ItemVideo getNext_video(VideoInfoUPS object) {
        // Returns null unless videos, videos.list and videos.next are all present.
        return isValid(object, "videos_next") ? object.videoInfo.getVideos().next : null;
    }

    public static String getShowId(VideoInfoUPS object) {
        // Returns "0" rather than "" when the show section is missing, as getCatecode and getPaid
        // also do.
        return isValid(object, "show") ? String.valueOf(object.videoInfo.getShow().id) : "0";
    }

    public static String getCatecode(VideoInfoUPS object) {
        return isValid(object, "video") ? String.valueOf(object.videoInfo.getVideo().category_id) : "0";
    }

    public static String getCategoryName(VideoInfoUPS object) {
        return isValid(object, "show") ? String.valueOf(object.videoInfo.getShow().showcategory) : "";
    }

    // 該視頻是否是付費視頻:1 -- 收費;0 --免費
    public static String getPaid(VideoInfoUPS object) {
        // A missing show section reports "0".
        return isValid(object, "show") ? String.valueOf(object.videoInfo.getShow().video_pay) : "0";
    }

    // 點播片付費類型
    public static String getPayType(VideoInfoUPS object) {
        return isValid(object, "show") ? String.valueOf(object.videoInfo.getShow().pay_type) : "";
    }

    // 可以試看的視頻類型
    public static String getTryType(VideoInfoUPS object) {
        // Returns "" when there is no trial section, which isTryVideo then treats as not a trial
        // video.
        return isValid(object, "trial") ? object.videoInfo.getTrial().type : "";
    }

    // 是否是可以試看的視頻
    public static boolean isTryVideo(VideoInfoUPS object) {
        String tryType = getTryType(object);
        LG.d(TAG, "isTryVideo : " + tryType);
        // Only these six type values count, compared ignoring case; "" or any other value gives
        // false.
        return ("cannot".equalsIgnoreCase(tryType) || "time".equalsIgnoreCase(tryType) || "episodes".equalsIgnoreCase(tryType) || "subscribe".equalsIgnoreCase(tryType)
                || "h5".equalsIgnoreCase(tryType) || "zhuanti".equalsIgnoreCase(tryType));
    }

    public static int getVideoTotal(VideoInfoUPS object) {
        // Converts seconds to milliseconds and casts to int, so 125 seconds gives 125000; no video
        // section gives 0.
        return isValid(object, "video") ? (int) (object.videoInfo.getVideo().seconds * 1000) : 0;
    }

    public static String getVideoImgHD(VideoInfoUPS object) {
        return isValid(object, "video") ? object.videoInfo.getVideo().logo : "";
    }

    public static String getVideoVthumburl(VideoInfoUPS object) {
        return isValid(object, "show") ? object.videoInfo.getShow().show_vthumburl : "";
    }

    public static String getStreamLanguage(Stream stream) {
        // Falls back to "default" both for a null stream and for an empty audio_lang.
        String lang = "default";
        if (stream != null) {
            return !TextUtils.isEmpty(stream.audio_lang) ? stream.audio_lang : lang;
        }
        return lang;
    }

    // 获取多语言列表
    public static ArrayList<LanguageBean> getLanguageList(VideoInfoUPS object) {
        // Copies each audiolang entry into a new LanguageBean in array order, and returns an empty
        // list rather than null when the dvd or audiolang data is missing.
        ArrayList<LanguageBean> languageList;
        languageList = new ArrayList<LanguageBean>();
        if (isValid(object, "audiolang")) {
            for (int i = 0; i < object.videoInfo.getDvd().audiolang.length; i++) {
                LanguageBean lanBean = new LanguageBean();
                lanBean.lang = object.videoInfo.getDvd().audiolang[i].lang;
                lanBean.langcode = object.videoInfo.getDvd().audiolang[i].langcode;
                lanBean.videoid = object.videoInfo.getDvd().audiolang[i].vid;
                languageList.add(lanBean);
            }
        }
        return languageList;
    }

    // 获取当前播放语言
    public static LanguageBean getCurrentPlayLanguage(VideoInfo videoInfo) {
        // Wraps the bare VideoInfo in a temporary VideoInfoUPS so the same isValid checks can be
        // reused; the temporary has no adInfo.
        VideoInfoUPS ups = new VideoInfoUPS();
        ups.videoInfo = videoInfo;

        // Both checks are needed: audiolang supplies the candidates and the video section supplies
        // the encoded id compared in the loop.
        if (isValid(ups, "audiolang") && isValid(ups, "video")) {
            for (int i = 0; i < ups.videoInfo.getDvd().audiolang.length; i++) {
                // The first entry whose vid matches the current encoded id, ignoring case, wins.
                // With no match, or with missing sections, the method returns null, unlike
                // getLanguageList, which returns an empty list.
                if (getVid(ups).equalsIgnoreCase(ups.videoInfo.getDvd().audiolang[i].vid)) {
                    LG.d(TAG, "getCurrentPlayLanguage audiolang : " + ups.videoInfo.getDvd().audiolang[i].langcode);
                    LanguageBean lanBean = new LanguageBean();
                    lanBean.videoid = ups.videoInfo.getDvd().audiolang[i].vid;
                    lanBean.langcode = ups.videoInfo.getDvd().audiolang[i].langcode;
                    lanBean.lang = ups.videoInfo.getDvd().audiolang[i].lang;
                    return lanBean;
                }
            }
        }
        LG.d(TAG, "getCurrentPlayLanguage audiolang default. ");
        return null;
    }

    public static ArrayList<MidVideoInfo.PointBean> getMidPointFromUPS(VideoInfoUPS obj) {
        // Builds one PointBean per non-null dvd point. start is parsed as a float and divided by
        // 1000, so "305000" becomes 305.0, while desc, ctype and title are copied unchanged;
        // missing data gives an empty list.
        ArrayList<MidVideoInfo.PointBean> list = new ArrayList<MidVideoInfo.PointBean>();
        if (isValid(obj, "dvd") && obj.videoInfo.getDvd().point != null && obj.videoInfo.getDvd().point.length >= 0) {
            for (int i = 0; i < obj.videoInfo.getDvd().point.length; i++) {
                Point point = obj.videoInfo.getDvd().point[i];
                if (point != null) {
                    MidVideoInfo.PointBean pb = new MidVideoInfo.PointBean();
                    pb.start = StringUtil.string2Float(point.start) / 1000;
                    pb.desc = point.desc;
                    pb.type = point.ctype;
                    pb.title = point.title;
                    LG.d(TAG, "getMidPointFromUPS pb.type : " + pb.type);
                    list.add(pb);
                }
            }
        }
        return list;
    }

    /***************************** 广告地址 *****************************************/
    public static String getAdvertPath(String type, VideoInfoUPS objectInfoUPS) {
        // For "m3u8" returns adInfo.RSALL when it is non-empty. For "flv" returns the path of the
        // file that adInfo.getADFile gives for the current vid, but only when that file exists and
        // is non-empty. Every other case, including an unknown type or an exception, returns "".
        String result = "";
        try {
            if ("m3u8".equalsIgnoreCase(type)) {
                if (objectInfoUPS != null && objectInfoUPS.adInfo != null && !TextUtils.isEmpty(objectInfoUPS.adInfo.RSALL)) {
                    LG.d(TAG, "handleM3u8Data mOadAdvertUrl(RSALL) : " + objectInfoUPS.adInfo.RSALL);
                    return objectInfoUPS.adInfo.RSALL;
                } else {
                    LG.e(TAG, "handleM3u8Data mOadAdvertUrl is null. ");
                }
            } else if ("flv".equalsIgnoreCase(type)) {
                if (objectInfoUPS != null && objectInfoUPS.adInfo != null) {
                    // getVid may fall back to PlayItem.inputVid, so without a video section the
                    // file lookup follows that shared id.
                    File file = objectInfoUPS.adInfo.getADFile(getVid(objectInfoUPS));
                    if (file != null && file.exists() && file.length() > 0) {
                        LG.d(TAG, "handleFlvData mOadAdvertUrl : " + file.getPath());
                        return file.getPath();
                    }
                }
                LG.e(TAG, "handleFlvData mOadAdvertUrl is null. ");
            }
            // Reached by every path that does not return, so a failure logs this line in addition
            // to its type-specific message.
            LG.e(TAG, "getAdvertPath  is null. ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
