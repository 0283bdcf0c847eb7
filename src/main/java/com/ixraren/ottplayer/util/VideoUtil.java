/*
 * Helpers that turn the player's video beans into play URLs, vids, loading info and watch-history
 * records, and that read and write those records. History is stored either through
 * WatchHistroyDataActionImpl or through a content provider, where each WatchHistory is kept as a
 * serialized blob under its epg id. isCollection tells collections from single videos, and that
 * choice drives how vids, subtitles and history records are built. Network speed comes from
 * ConnectionClassManager, with an older reading of /proc/net/dev kept as a deprecated path.
 */
package com.ixraren.ottplayer.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ixraren.ottplayer.data.bean.EpgVideoBean;
import com.ixraren.ottplayer.data.bean.LoadingVideoInfo;
import com.ixraren.ottplayer.data.bean.VideoBean;
import com.ixraren.ottplayer.data.bean.WatchHistory;
import com.ixraren.ottplayer.data.local.WatchHistroyDataActionImpl;
import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.ottplayer.module.player.exception.PlayParameterErrorException;
import com.facebook.network.connectionclass.ConnectionClassManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class VideoUtil {

    public static String generateUrlViaVID(String vid, HashMap<String, String> map) {
        StringBuffer sb = new StringBuffer("pptv:///vid/");
        sb.append(vid);

        StringBuffer mStringBuffer = new StringBuffer();
        if (map.containsKey("username") && !TextUtils.isEmpty(map.get("username"))) {
            mStringBuffer.append("username=" + map.get("username") + "&");
        }

        if (map.containsKey("token") && !TextUtils.isEmpty(map.get("token"))) {
            mStringBuffer.append("token=" + map.get("token") + "&");
        }

        if (map.containsKey("userType") && !TextUtils.isEmpty(map.get("userType"))) {
            mStringBuffer.append("userType=" + map.get("userType") + "&");
        }

        if (map.containsKey("type") && !TextUtils.isEmpty(map.get("type"))) {
            mStringBuffer.append("type=" + map.get("type") + "&");
        }

        if (map.containsKey("ppi") && !TextUtils.isEmpty(map.get("ppi"))) {
            mStringBuffer.append("ppi=" + map.get("ppi") + "&");
        }

        if (map.containsKey("userLevel") && !TextUtils.isEmpty(map.get("userLevel"))) {
            mStringBuffer.append("userLevel=" + map.get("userLevel") + "&");
        }

        if (map.containsKey("platform") && !TextUtils.isEmpty(map.get("platform"))) {
            mStringBuffer.append("platform=" + map.get("platform") + "&");
        }

        if (map.containsKey("appver") && !TextUtils.isEmpty(map.get("appver"))) {
            mStringBuffer.append("appver=" + map.get("appver") + "&");
        }

        if (map.containsKey("appid") && !TextUtils.isEmpty(map.get("appid"))) {
            mStringBuffer.append("appid=" + map.get("appid") + "&");
        }

        if (map.containsKey("appplt") && !TextUtils.isEmpty(map.get("appplt"))) {
            mStringBuffer.append("appplt=" + map.get("appplt") + "&");
        }

        if (map.containsKey("b2b_cid") && !TextUtils.isEmpty(map.get("b2b_cid"))) {
            mStringBuffer.append("b2b_cid=" + map.get("b2b_cid") + "&");
        }


        // Each pair is written with a trailing "&", so the last one is stripped before the query
        // is attached.
        if (mStringBuffer.length() > 0 && mStringBuffer.toString().endsWith("&")) {
            mStringBuffer.deleteCharAt(mStringBuffer.lastIndexOf("&"));
        }

        if (mStringBuffer.length() > 0) {
            sb.append("?").append(mStringBuffer.toString());
        }

        return sb.toString();
    }


    /**
     * Returns null when the played bean or its V part is null. For a collection, the program's vid
     * is the parent id and nowId the episode id; for a single video, nowId alone becomes the id.
     */
    public static WatchHistory buildWatchHistroy(EpgVideoBean videoBeanPlayed, EpgVideoBean.VBean.VideoListBean.Playlink2Bean playlink2bean, String nowId, int watchtime, int type, String channelName) {
        WatchHistory nowWatchOfTime = null;
        if (videoBeanPlayed != null && videoBeanPlayed.getV() != null) {
            EpgVideoBean.VBean vBean = videoBeanPlayed.getV();
            if (isCollection(videoBeanPlayed)) {//建造集合类的观看历史记录
                LogUtils.i("DB--", "build collect save watch record");
                String watchDateTAG = DateUtil.getString(new Date());
                // Marks the program as a serial still in progress when fewer episodes are listed
                // than its total count; both counts must be numeric strings or valueOf throws.
                boolean isSerials = Integer.valueOf(vBean.getVideo_list_count()) < Integer.valueOf(vBean.getTotal_state());
                int durationTime = Integer.valueOf(vBean.getDurationSecond());
                // With no episode given, the first listed episode's title is used as the subtitle.
                String subTitle = playlink2bean == null ? videoBeanPlayed.getV().getVideo_list().getListPlaylink2().get(0).get_attributes().getTitle() : playlink2bean.get_attributes().getTitle();
                nowWatchOfTime = new WatchHistory(Long.valueOf(vBean.getVid()), Long.valueOf(nowId), vBean.getTitle(), subTitle, vBean.getFtAll(), watchtime, durationTime, watchDateTAG, watchDateTAG, isSerials, channelName);
            } else {//建造单体的观看历史记录
                LogUtils.i("DB--", "build video save watch record");
                String watchDateTAG = DateUtil.getString(new Date());
                LogUtils.i("DB--", "savetime:" + watchDateTAG);
                // A single video stores -1 as the child id. The watchtime argument fills the
                // watch-time slot and the type argument (the caller's total duration) the duration slot.
                nowWatchOfTime = new WatchHistory(Integer.valueOf(nowId), -1L, vBean.getTitle(), vBean.getSubtitle(), vBean.getFlag(), watchtime, type, watchDateTAG, watchDateTAG, false, channelName);
            }
        } else {
            LogUtils.e("DB--", "build wathhistroy failed cause the videobean2 or videobean2.getV==null,then return null");
        }

        return nowWatchOfTime;
    }


    /**
     * Picks the vid to play. For a collection it uses the given episode's id or, if none is given,
     * the first listed episode's id. Otherwise it uses the current carousel program's epg id when
     * channelType is 1, else the program's own vid.
     */
    public static String getVidByType(int channelType, VideoBean vBean, EpgVideoBean.VBean.VideoListBean.Playlink2Bean playlink2Bean) throws PlayParameterErrorException {
        String vid = "";
        if (isCollection(vBean.getEpgVideoBean())) {
            if (playlink2Bean == null) {
                // Every link from the video list down to the first episode's id is checked, so a
                // missing one raises PlayParameterErrorException instead of a
                // NullPointerException.
                if (vBean.getEpgVideoBean().getV().getVideo_list() == null || vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2() == null || vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().size() < 1 || vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().get(0) == null || vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().get(0).get_attributes() == null || vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().get(0).get_attributes().getId() == null) {
                    throw new PlayParameterErrorException("播放参数vid为空或者其持有者为空");
                }
                vid = vBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2().get(0).get_attributes().getId();

            } else {
                vid = playlink2Bean.get_attributes().getId();
            }
        } else {
            if (channelType == 1) {
                vid = vBean.getCarsouProgramListBean().getCurrentChannel().getCurrentProgram().getEpg_id();
            } else {
                vid = vBean.getEpgVideoBean().getV().getVid();
            }
        }
        return vid;
    }

    /**
     * Fills a LoadingVideoInfo for the loading screen. For a collection it also sets a subtitle
     * from the episode whose id equals vid, and leaves it unset when no episode matches.
     */
    public static LoadingVideoInfo generateLoadingVideoInfo(String vid, VideoBean videoBean) {
        LoadingVideoInfo info = new LoadingVideoInfo();
        info.vBean = videoBean;
        info.currentVid = vid;
        // The kilobytes-per-second figure is divided by 1024 with integer division, e.g. 4096
        // gives 4 and the -1 fallback gives 0.
        info.loadingSpeed = getNetSpeedByte() / 1024;
        if (info.vBean != null && info.vBean.getEpgVideoBean() != null && isCollection(info.vBean.getEpgVideoBean())) {

            EpgVideoBean.VBean.VideoListBean.Playlink2Bean listbean = null;
            for (EpgVideoBean.VBean.VideoListBean.Playlink2Bean bean : videoBean.getEpgVideoBean().getV().getVideo_list().getListPlaylink2()) {
                if (bean.get_attributes().getId().equals(vid)) {
                    listbean = bean;
                    break;
                }

            }
            if (listbean == null) {
                LogUtils.e("DB--", "no episode matches vid:" + vid);
            } else if (getVideoType(info.vBean.getEpgVideoBean()) == VideoUtil.VideoType.DRAMA_SERIES || getVideoType(info.vBean.getEpgVideoBean()) == VideoUtil.VideoType.CARTOON) {
                info.subTitle = "  第" + listbean.get_attributes().getTitle() + "集";
                LogUtils.i("DB--", "watchrecord not null");
            } else {
                info.subTitle = listbean.get_attributes().getTitle();
            }

        }

        return info;
    }

    /**
     * True only when the bean and its V part are present and the video list reports its playlinks
     * as a list; a null bean counts as a single video.
     */
    public static boolean isCollection(EpgVideoBean epgVideoBean) {
        return epgVideoBean != null && epgVideoBean.getV() != null ? epgVideoBean.getV().getVideo_list().playlink2islist() : false;
    }

    /**
     * 删除数据库缓存数据
     */
    private static void deleteWatchTimeHistroyDB(String epgId) {
        WatchHistroyDataActionImpl.getInstance().deleteHistory(epgId);
    }

    /**
     * 通过ID查询数据库
     */
    public static WatchHistory quaryWatchHistoryFromDB(String epgId) {
        return WatchHistroyDataActionImpl.getInstance().quaryHistory(epgId);
    }

    /**
     * 查询数据库记录，返回查询的值,通过cp进行
     */
    public static WatchHistory quaryWatchHistoryViaCP(String epgId) {
        // Queries the provider by epg id, both in the URI path and in the selection, and
        // deserializes the watchrecord blob of the first row. The result stays null when there is
        // no row or the blob cannot be read back.
        WatchHistory watchHistory = null;
        Uri uri = Uri.parse("content://com.ixraren.ottplayer.data.watchrechrod.cp/watch_history/" + epgId);
        String selection = "epgid=?";
        String[] selectionArgs = new String[]{epgId};
        Cursor cursor = OTTPlayerManager.appContext.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("watchrecord");
            byte[] data = cursor.getBlob(columnIndex);
            try {
                watchHistory = (WatchHistory) Byte_File_Obj.getObjectFromBytes(data);
                LogUtils.i("DB--", "quary epgid from CP with id:" + epgId + "with result subepgid" + watchHistory.getSubId());
            } catch (ClassNotFoundException e) {
                LogUtils.i("DB--", "ClassNotFoundException occured when read blob histroy :" + e.toString());
            } catch (IOException e) {
                LogUtils.i("DB--", "IOException occured when read blob histroy: " + e.toString());
            }
        }
        // The cursor is closed whenever one was returned, including the empty and failed-read
        // cases.
        if (cursor != null) {
            cursor.close();
        }
        return watchHistory;


    }


    /**
     * 更新数据库中的观看记录
     */
    public static boolean updateWatchTimeHistroyDB(WatchHistory watchHistory) {
        LogUtils.v("DB--", "---update watchTimeHistory id=" + watchHistory.getEpgId() + "-------subvid=" + watchHistory.getSubId() + "---currenttime:" + watchHistory.getWatchTime());
        return WatchHistroyDataActionImpl.getInstance().updateHistory(watchHistory);

    }


    /**
     * Stamps the current modify date on the record before serializing it, so the stored blob
     * carries the new date, then updates rows whose epgid matches. If serialization fails, the
     * values hold no watchrecord and the update goes ahead without it.
     */
    public static void updateWatchTimeHistroyViaCP(WatchHistory watchHistory) {
        Uri uri = Uri.parse("content://com.ixraren.ottplayer.data.watchrechrod.cp/watch_history/" + watchHistory.getEpgId());
        String dataNow = DateUtil.getString(new Date());
        watchHistory.setModifyDate(dataNow);
        ContentValues values = new ContentValues();

        try {
            values.put("watchrecord", Byte_File_Obj.getBytesFromObject(watchHistory));
        } catch (IOException e) {
            e.printStackTrace();
        }

        String where = "epgid=?";
        String[] whereArgs = new String[]{watchHistory.getEpgId() + ""};
        int result = OTTPlayerManager.appContext.getContentResolver().update(uri, values, where, whereArgs);
        LogUtils.v("DB--", "---update watchTimeHistory with cp with result count: " + result + "--id:" + watchHistory.getEpgId() + "-------subvid=" + watchHistory.getSubId() + "---currenttime:" + watchHistory.getWatchTime());
    }

    public static void saveWatchHistroyDB(WatchHistory watchHistory) {
        WatchHistroyDataActionImpl.getInstance().saveHistory(watchHistory);
    }


    /**
     * Inserts a new row with the epgid column and the serialized record; unlike the update path,
     * it keeps whatever modify date the record already has.
     */
    public static void saveWatchHistroyViaCP(WatchHistory watchHistory) {
        Uri uri = Uri.parse("content://com.ixraren.ottplayer.data.watchrechrod.cp/watch_history/" + watchHistory.getEpgId());
        ContentValues values = new ContentValues();
        values.put("epgid", watchHistory.getEpgId());
        try {
            values.put("watchrecord", Byte_File_Obj.getBytesFromObject(watchHistory));
        } catch (IOException e) {
            e.printStackTrace();
        }
        OTTPlayerManager.appContext.getContentResolver().insert(uri, values);
        LogUtils.v("DB--", "---insert watchTimeHistory with cp with result urI: " + uri.toString());
    }


    /**
     * Maps the type strings "1" to "6" onto FILM, DRAMA_SERIES, CARTOON, SHOW, SPORTS and NEWS; a
     * null bean, an empty type or any other value gives UNKNOWN. A non-null bean must have its V
     * part present.
     */
    public static VideoType getVideoType(EpgVideoBean epgVideoBean) {
        VideoType nowType = VideoType.UNKNOWN;
        if (epgVideoBean == null || TextUtils.isEmpty(epgVideoBean.getV().getType())) {
            return nowType;
        } else {
            if (epgVideoBean.getV().getType().equals("1")) {
                nowType = VideoType.FILM;
            } else if (epgVideoBean.getV().getType().equals("2")) {
                nowType = VideoType.DRAMA_SERIES;
            } else if (epgVideoBean.getV().getType().equals("3")) {
                nowType = VideoType.CARTOON;
            } else if (epgVideoBean.getV().getType().equals("4")) {
                nowType = VideoType.SHOW;
            } else if (epgVideoBean.getV().getType().equals("5")) {
                nowType = VideoType.SPORTS;
            } else if (epgVideoBean.getV().getType().equals("6")) {
                nowType = VideoType.NEWS;
            } else {
                nowType = VideoType.UNKNOWN;
            }
        }
        return nowType;
    }

    /**
     * Returns the first episode whose id equals childId, scanning in list order. It returns null
     * when the bean is null, is not a list, or holds no match; childId must not be null.
     */
    public static EpgVideoBean.VBean.VideoListBean.Playlink2Bean quaryChildVideoViaChildId(String childId, EpgVideoBean videoBean) {
        EpgVideoBean.VBean.VideoListBean.Playlink2Bean target = null;
        if (videoBean != null && videoBean.getV().getVideo_list().playlink2islist()) {
            for (int i = 0; i < videoBean.getV().getVideo_list().getListPlaylink2().size(); i++) {
                if (childId.equals(videoBean.getV().getVideo_list().getListPlaylink2().get(i).get_attributes().getId())) {
                    target = videoBean.getV().getVideo_list().getListPlaylink2().get(i);
                    break;
                }

            }
        }
        return target;
    }


    /**
     * Reads /proc/net/dev and, for every line whose interface name starts with rmnet, eth or wlan,
     * adds that interface's counter to a running total. It returns -1 if the file cannot be read.
     */
    @Deprecated
    public static int getNetSpeedBytes() {
        BufferedReader reader = null;
        int bytes = 0;
        int downloadBytes = 0;

        FileReader mfileReader;
        try {
            mfileReader = new FileReader("/proc/net/dev");
            reader = new BufferedReader(mfileReader, 500);
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("rmnet") || line.startsWith("eth") || line.startsWith("wlan")) {
                    String[] tStatus = line.split(":")[1].split(" ");
                    // 取该网卡的第一个数值字段（接收字节数）
                    for (int i = 0; i < tStatus.length; i++) {
                        boolean isPang = false;
                        // Splitting on single spaces leaves empty pieces between runs of spaces;
                        // they fail to parse and are passed over until the first number is
                        // reached.
                        try {
                            bytes = Integer.parseInt(tStatus[i]);
                            isPang = true;
                        } catch (Exception e) {
                        }
                        if (isPang == true) {
                            downloadBytes += bytes;
                            break;
                        }
                    }
                }
            }
            reader.close();
        } catch (IOException e) {
            return -1;
        }


        return downloadBytes;
    }

    /**
     * Converts ConnectionClassManager's download rate from kilobits to kilobytes per second,
     * truncating toward zero, e.g. 800 kbit/s gives 100; it returns -1 when the manager instance
     * is null.
     */
    public static int getNetSpeedByte() {
        return ConnectionClassManager.getInstance()!=null?(int)(ConnectionClassManager.getInstance().getDownloadKBitsPerSecond()/8.0):-1;
    }

    /**
     * Values produced by getVideoType from the program's type code.
     */
    public enum VideoType {
        FILM, CARTOON, DRAMA_SERIES, SHOW, SPORTS, NEWS, UNKNOWN,
    }
}
