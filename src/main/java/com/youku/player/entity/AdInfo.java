/*
 * Holds an ad response as a list of VAL_Item entries with skip, landing page and total duration
 * fields, and turns that list into a playlist file in the app cache. getADFile picks the file path
 * from the vid and hands it to makeAdM3U8File, which writes a header and then one stream entry per
 * item. adInfoAL_MilliSeconds sums item durations into the two totals.
 */
package com.youku.player.entity;

import android.text.TextUtils;

import com.youku.player.base.logger.LG;
import com.youku.player.base.utils.FileUtil;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayInfo;

import java.io.File;
import java.util.ArrayList;

public class AdInfo {
    public int SKIP;//是否可以跳过广告
    public int totalAL_Seconds;//总时长，秒
    public int totalAL_MilliSeconds;//总时长，毫秒
    public String loading_page;//广告落地页地址
    public ArrayList<VAL_Item> VAL;
    public int P;
    public String RSALL;

    /**
     * Keeps both totals in step: 15 stores 15000 as milliseconds, while assigning totalAL_Seconds
     * directly leaves the millisecond field unchanged.
     */
    public void setTotalAL_Seconds(int totalAL_Seconds) {
        this.totalAL_Seconds = totalAL_Seconds;
        totalAL_MilliSeconds = totalAL_Seconds * 1000;
    }

    public static final String TAG = "AdInfo";
    /**
     * 获取m3u8广告列表文件
     */
    public File getADFile(String vid) {
        if (TextUtils.isEmpty(vid)) {
            LG.e(TAG, "getADFile showId is null.");
            return null;
        }
        // The path is the cache dir plus vid_adv.m3u8, so each vid maps to a single file name.
        File adFile = new File(AppContext.getContext().getCacheDir(), vid + "_adv.m3u8");
        boolean isSuccess = makeAdM3U8File(adFile);
        if (!isSuccess) {
            return null;
        }
        LG.d(TAG, "getADFile m3u8 file make success.");
        return adFile;
    }

    private boolean makeAdM3U8File(File m3u8File) {
        boolean isSuccess = true;
        // Returns false without touching the file when VAL is null or empty. Otherwise false comes
        // from a failed create, a bad item or a failed write.
        if (VAL == null || VAL.size() <= 0) {
            LG.w(TAG, "makeAdM3U8File no advert data.");
            isSuccess = false;

        } else {
            if (FileUtil.makesureCreateFile(m3u8File, true)) {
                StringBuffer sb = new StringBuffer();
                sb.append("#ykp2p\n");
                sb.append("#p2p_timeout " + 5 + "\n");
                sb.append("#p2p_retrycnt " + 3 + "\n");
                sb.append("#cdn_timeout " + 15 + "\n");
                sb.append("#cdn_retrycnt " + 3 + "\n");
                
                int count = VAL.size();
                int duration = 0;
                VAL_Item bean = null;
                for (int i = 0; i < count; i++) {
                    bean = VAL.get(i);
                    // A null item or an empty RS ends the method with false instead of being
                    // skipped, so nothing is written unless every item has an RS.
                    if (bean == null || TextUtils.isEmpty(bean.RS)) {
                        LG.d(TAG, "bean.RS is null.");
                        return false;
                    }
                    duration = bean.AL;
                    // Items with AL 15 and 30 yield "duration=15 ad=1" and then "duration=30 ad=1
                    // discontinuity=1".
                    if (i == 0) {
                        sb.append("#stream duration=" + duration + " ad=1 \n");
                    } else {//除第一个片段外，其余片段前要加上discontinuity标记
                        sb.append("#stream duration=" + duration + " ad=1 discontinuity=1 \n");
                    }
                    // The p2purl line is added only when isStartP2PVod is true. It is built from
                    // RS via PlayInfo.toP2PUrl plus ua=ott&st=vod and comes before that entry's
                    // cdnurl line.
                    if(PlayerUACheckUtils.isStartP2PVod()) {
                        String url = PlayInfo.toP2PUrl(bean.RS) + "&ua=ott&st=vod";
                        sb.append("p2purl " + url + "\n");
                        LG.d(TAG, "makeAdM3U8File >> p2purl: " + url);
                    }
                    
                    sb.append("cdnurl "+bean.RS+"\n");
                }

                isSuccess = FileUtil.writeFile(m3u8File, sb.toString(), true);
            }else{
                LG.e(TAG, "makeAdM3U8File makesureCreateFile failed.");
                isSuccess = false;
            }

        }
        return isSuccess;
    }
    

    public static class VAL_Item {
        public String VID;//视频id
        public int AL;//广告时长，秒
        public String RS;//广告地址
        public String RST;
        public int W;//广告物料宽度
        public int H;//广告物料高度
        public ArrayList<SU_Item_E> SUS;
        public ArrayList<SU_Item_E> SUE;
        public ArrayList<SU_Item_E> SU;
        public String IE;

        public EM_Item EM;
        public int AT;
        public int SDKID;
        public String CU;
        public String CUU;
        public ArrayList<SU_Item_E> CUM;
        public String BRS;
        public String VQT;
        public int CUF;

        public static class SKIP_Item {
            public int T;
            public String TX1;
            public String TX2;
            public ArrayList<SU_Item_E> IMP;
        }
        
        public static class SU_Item {
            //上报URL
            public String U;
            public int T;
            public int SDK;
        }
        /**
         * VideoAdData.initAD_SU resets isSend to false on each entry of an item's SU list.
         */
        public static class SU_Item_E extends SU_Item{
            public boolean isSend;//是否发出
        }

        public static class EM_Item {
            public SKIP_Item SKIP;//广告跳过信息
        }
       
    }

    /**
     * Adds the AL of each item with a non-empty RS onto the existing totalAL_Seconds, then sets
     * milliseconds. Starting from 0, items of 15 and 30 plus one with an empty RS give 45 and
     * 45000. Because it adds rather than resets, the result depends on the prior total. Null input
     * or an empty VAL returns the object untouched.
     */
    public static AdInfo adInfoAL_MilliSeconds(AdInfo adinfo) {
        if (adinfo != null && adinfo.VAL != null && adinfo.VAL.size() > 0) {
            for (int i = 0; i < adinfo.VAL.size(); i++) {
                if (!TextUtils.isEmpty(adinfo.VAL.get(i).RS)) {
                    adinfo.totalAL_Seconds = adinfo.totalAL_Seconds + adinfo.VAL.get(i).AL;
                }
            }
            adinfo.totalAL_MilliSeconds = adinfo.totalAL_Seconds * 1000;
        }
        return adinfo;
    }
}
