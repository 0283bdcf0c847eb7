/*
 * Turns ad data (AdInfo) into time-stamped Advert exposure records and sends each exposure once as
 * playback reaches it, either through the Countly SDK or as an HTTP request on a background
 * thread. initOADInfo must run first for a pre-roll set: it resets state, fills the pending
 * adverts and aliAdverts lists, the ascending advertDetailMap and the skip settings.
 * sendExposedPointAdvert, sendODDAdvert and the skip methods then drain those lists. The pause-ad
 * methods work separately on pauseAdInfo, which initPauseOADInfo sets. All state lives in one
 * eagerly created instance shared by every caller, and only two of its methods are synchronized.
 */
package com.youku.player.statis.advert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.mma.mobile.tracking.api.Countly;

import com.alibaba.fastjson.JSON;
import com.youku.player.base.api.RequestParam;
import com.youku.player.base.api.ThreadTools;
import com.youku.player.base.api.URLContainer;
import com.youku.player.base.logger.LG;
import com.youku.player.base.parser.JSONParser;
import com.youku.player.base.utils.CookieHelper;
import com.youku.player.base.utils.PlayerUACheckUtils;
import com.youku.player.entity.AdInfo;
import com.youku.player.entity.AdInfo.VAL_Item;
import com.youku.player.entity.AdInfo.VAL_Item.SU_Item_E;
import com.youku.player.manager.AppContext;
import com.youku.player.setting.PlayerSettings;
import com.youku.player.statis.vv.Track;
import com.youku.player.statis.vv.Track4AD;
import com.youku.player.utils.DeviceInfo;
import com.youku.player.utils.GetData;
import com.youku.player.utils.YunosDevice;
import com.youku.player.utils.YunosUUID;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AdvertManager {
    /**
     * The instance is built when the class is first loaded, so the constructor reads AppContext's
     * context and initializes Countly at that moment.
     */
    private static final AdvertManager advertManager = new AdvertManager();

    /**
     * With the OAD flag, disposeAdverts and aliSendDisposeAdverts remove each sent entry from the
     * pending lists so it is not sent again. The PAD flag and the empty string leave those lists
     * as they are.
     */
    private static final String ADVERT_TYPE_OAD = "ADVERT_TYPE_OAD";
    private static final String ADVERT_TYPE_PAD = "ADVERT_TYPE_PAD";

    // 正片广告
    private List<Advert> adverts = new ArrayList<Advert>();
    // 暂停广告
    private AdInfo pauseAdInfo = null;
    // 广告信息
    private AdInfo oadInfo = null;

    // 广告总时长
    private int advertLength = 0;

    // 可跳过广告
    public int impSkipT = 0; // 毫秒
    /**
     * Filled only from the first VAL item's EM.SKIP. Both texts must be non-empty for
     * isTrueViewAdvert to return true.
     */
    public String impSkipTx1 = "";
    public String impSkipTx2 = "";

    /**
     * Skip-impression exposures, built with time offset 0. sendExposeSkipAdvert sends them once
     * and then empties the list.
     */
    public List<Advert> impSkipList = new ArrayList<Advert>();
    /**
     * Key is the cumulative end time, in seconds, of each ad item: the sum of AL up to and
     * including it. For example, items with AL 15 and 30 give keys 15 and 45. initOADInfo replaces
     * this field with a TreeMap, so iteration runs in ascending time order.
     */
    public Map<Integer, VAL_Item> advertDetailMap = new HashMap<Integer, AdInfo.VAL_Item>();

    /**
     * Seconds the skippable ad has played, truncated. canCloseTrueViewAdvert sets it, and
     * sendExposeSkipAdvert writes it into the ##VE## placeholder.
     */
    public int skipAdPlayTime = 0;

    private static final String TAG = "AdvertManager";

    /**
     * 片头广告背景图片
     */
    private Bitmap loadingBitmap;

    /**
     * 阿里广告
     */
    private List<Advert> aliAdverts = new ArrayList<Advert>();

    private boolean isVip = false;

    /**
     * Cache for getIsShowAdvertDetail. The item is non-null only when the matched segment has a CU
     * with CUF equal to 1.
     */
    private VAL_Item mAdvertDetailCurrentItem = null;
    /**
     * End time in milliseconds of the segment matched last, or -1 when nothing is cached.
     */
    private int videoAdvertDetailCurrentPart = -1;

    /**
     * pos is in milliseconds, since it is compared against keys times 1000. While a segment is
     * cached and pos is before its end, the cached answer is returned without a scan. Otherwise
     * the first segment whose end is at or after pos is chosen. With keys 15 and 45, pos 20000
     * skips 15000 and picks the 45 entry. That entry is cached even when it has no usable CU, so
     * later calls before 45000 return false at once.
     */
    public boolean getIsShowAdvertDetail(int pos) {
        LG.d(TAG,"getIsShowAdvertDetail pos : " + pos + " ,videoAdvertDetailCurrentPart : " + videoAdvertDetailCurrentPart);
        //按照当前的部分
        Map.Entry<Integer, VAL_Item> findEntry = null;

        // When the feature check fails, the method returns without touching the cache.
        if(!PlayerUACheckUtils.getSupportAdvertDetail(AppContext.getContext())){
            LG.d(TAG,"getIsShowAdvertDetail getSupportAdvertDetail false ");
            return false;
        }

        if(videoAdvertDetailCurrentPart != -1 && pos < videoAdvertDetailCurrentPart&& mAdvertDetailCurrentItem != null){
            LG.d(TAG,"getIsShowAdvertDetail true , current pos has cu.");
            return true;
        }else if(videoAdvertDetailCurrentPart != -1 && pos < videoAdvertDetailCurrentPart&& mAdvertDetailCurrentItem == null){
            LG.d(TAG,"getIsShowAdvertDetail false, current pos no cu ");
            return false;
        }else{
            //就去按照时间排序获取
            Iterator iter = advertDetailMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                if(entry != null){
                    LG.d(TAG,"getIsShowAdvertDetail pos : " + pos + " ,key : " + (Integer)entry.getKey()*1000);
                    if(pos <= (Integer)entry.getKey()*1000){
                        findEntry = entry;
                        break;
                    }
                }
            }
        }

        // pos is beyond every segment end, or the map is empty, so the cache is reset.
        if(findEntry == null){
            LG.d(TAG,"getIsShowAdvertDetail findEntry is null.");
            mAdvertDetailCurrentItem = null;
            videoAdvertDetailCurrentPart = -1;
            return false;
        }else{
            if(findEntry.getValue() == null){
                LG.d(TAG,"getIsShowAdvertDetail findEntry.getValue is null.");
                mAdvertDetailCurrentItem = null;
                videoAdvertDetailCurrentPart = -1;
                return false;
            }else{
                if(!TextUtils.isEmpty(findEntry.getValue().CU) && findEntry.getValue().CUF == 1){
                    //为下一个广告填充
                    videoAdvertDetailCurrentPart = findEntry.getKey()*1000;
                    mAdvertDetailCurrentItem = findEntry.getValue();
                    LG.d(TAG,"getIsShowAdvertDetail CU : " + findEntry.getValue().CU + " ,videoAdvertDetailCurrentPart : " + videoAdvertDetailCurrentPart);
                    return true;
                }else{
                    LG.d(TAG,"getIsShowAdvertDetail findEntry.getValue().CU is null.");
                    mAdvertDetailCurrentItem = null;
                    // The part is kept with a null item so the branch above answers false for
                    // later positions inside this segment.
                    videoAdvertDetailCurrentPart = findEntry.getKey()*1000;
                }
            }
        }

        return false;
    }

    /**
     * Reads the item cached by getIsShowAdvertDetail, so it returns "" unless that method has
     * matched a segment with a CU. On each call with CUF equal to 1 it also sends the item's CUM
     * exposures again.
     */
    public String getAdvertDetail(){
        String cu = "";
        if(!PlayerUACheckUtils.getSupportAdvertDetail(AppContext.getContext())){
            LG.d(TAG,"getAdvertDetail getSupportAdvertDetail false ");
            return cu;
        }

        if(mAdvertDetailCurrentItem != null && !TextUtils.isEmpty(mAdvertDetailCurrentItem.CU)){
            LG.d(TAG,"getAdvertDetail CUF : " + mAdvertDetailCurrentItem.CUF);
            if(mAdvertDetailCurrentItem.CUF == 1){
                cu = mAdvertDetailCurrentItem.CU;
                // Offset 0 and start 0. The "" flag below keeps these out of the removal that the
                // OAD flag applies to adverts.
                List<Advert> cumAdverts = convertValueItemToAdverts(mAdvertDetailCurrentItem.CUM, 0, mAdvertDetailCurrentItem, 0);
                disposeAdverts(cumAdverts, "");
            }
            LG.d(TAG,"getAdvertDetail CU : " + cu);
        }else{
            LG.d(TAG,"getAdvertDetail CU is null. ");
        }

        return cu;
    }

    public void setIsVip(int isVip) {
        // Any nonzero value counts as VIP. The flag is only stored and read back.
        this.isVip = (isVip != 0);
    }

    public boolean getIsVip() {
        return isVip;
    }

    private AdvertManager() {
        // 优酷SDK
        Countly.sharedInstance().init(AppContext.getContext(), URLContainer.YOUKU_OTT_AD_SDKCONFIG_URL);
        Countly.sharedInstance().setLogState(false);
    }

    public static AdvertManager getInstance() {
        return advertManager;
    }

    public int getAdvertLength() {
        return advertLength;
    }

    /**
     * Returns null for a null or empty map. initOADInfo calls this only right after a put, so it
     * always gets a map with at least one entry.
     */
    public static Map<Integer, VAL_Item> sortMapByKey(Map<Integer, VAL_Item> map) {
        if (map == null || map.size() == 0) {
            return null;
        } else {
            // The comparator gives plain ascending Integer order. putAll copies the entries, but
            // the VAL_Item values stay shared.
            Map<Integer, VAL_Item> sortMap = new TreeMap<Integer, VAL_Item>(
                    new Comparator<Integer>() {
                        public int compare(Integer key1, Integer key2) {
                            return key1.compareTo(key2);
                        }
                    });
            sortMap.putAll(map);
            return sortMap;
        }
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void bitmapRelease() {
        try {
            // Recycles only a live bitmap, and clears the reference so getLoadingBitmap returns
            // null afterwards. Any exception is ignored.
            if (loadingBitmap != null && !loadingBitmap.isRecycled()) {
                loadingBitmap.recycle();
                loadingBitmap = null;
            }
        } catch (Exception e) {
        }
    }

    // 加载片头广告背景图片
    public void loadLoadingPage(String imgUrl) {
        // Runs on the background thread started by initOADInfo, so getLoadingBitmap can return
        // null, or an older bitmap, until the load finishes.
        InputStream inputStream = null;
        try {
            inputStream = new GetData(AppContext.getContext()).executeImageGet(imgUrl);
            // decodeStream returns null for data it cannot decode, and that null replaces any
            // earlier bitmap. If an exception is thrown instead, the earlier bitmap stays.
            loadingBitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 设置广告信息
     */
    public void initOADInfo(AdInfo adInfo) {
        // 清空之前的广告信息
        adverts.clear();
        // State is cleared before adInfo is checked, so a null or empty adInfo leaves no pending
        // exposures. aliAdverts and the skip fields are not reset here.
        advertDetailMap.clear();
        oadInfo = null;
        advertLength = 0;

        // CU详情
        videoAdvertDetailCurrentPart = -1;
        mAdvertDetailCurrentItem = null;

        // Called before the loop below appends to Track.IE, Track.ADSusUrl and Track.adCount.
        Track.initAd();

        if (adInfo == null) {
            LG.e(TAG, "initOADInfo adInfo is null.");
            return;
        }

        List<VAL_Item> advItems = adInfo.VAL;
        if (advItems == null || advItems.size() <= 0) {
            LG.d(TAG, "initOADInfo advItems is null. ");
            return;
        }

        LG.d(TAG, "initOADInfo adInfo : " + adInfo);
        this.oadInfo = adInfo;
        // Total ad length in seconds. sendExposedPointAdvert subtracts the playback position from
        // it.
        advertLength = adInfo.totalAL_Seconds;

        if (!TextUtils.isEmpty(oadInfo.loading_page)) {
            new Thread(new Runnable() {
                public void run() {
                    loadLoadingPage(oadInfo.loading_page);
                }
            }).start();
        }

        // currentLength is the start offset, in seconds, of the item being processed.
        int currentLength = 0;
        int exposeTime = 0;
        for (int i = 0; i < advItems.size(); i++) {
            VAL_Item valItem = advItems.get(i);
            if (valItem == null) {
                continue;
            }

            String rs = valItem.RS;
            // An item without RS is skipped completely. It adds no exposures, does not advance the
            // offset, gets no map key and is not counted in Track.
            if (TextUtils.isEmpty(rs)) {
                LG.d(TAG, "advert index : " + i + " rs is null.");
                continue;
            }
            // 拼接sessionID和SUS数据
            parseVALItemToAdverts(valItem, currentLength);
            exposeTime = valItem.AL;
            currentLength = currentLength + exposeTime;

            // Each item appends its value plus a "|" separator. AdDuration is set to the same
            // total on every pass.
            Track.IE += valItem.IE + "|";
            Track.ADSusUrl += valItem.RS + "|";
            Track.adCount = Track.adCount + 1;
            Track.AdDuration = String.valueOf(advertLength);

            // The key is the item's end offset, so an item with AL 0 has the same key as the one
            // before it and replaces it.
            advertDetailMap.put(currentLength, valItem);

            // 按时间排序
            advertDetailMap = sortMapByKey(advertDetailMap);
            LG.d(TAG, "advertDetailMap : " + advertDetailMap.toString());

            // Skip settings come only from list index 0. If that element is null or has no RS, the
            // continue above skips this block and the previous skip fields remain.
            if (i == 0) {
                if (valItem.EM != null // EM事件消息
                        && valItem.EM.SKIP != null // EM.SKIP跳过事件消息
                        && valItem.EM.SKIP.T > 0
                        && !TextUtils.isEmpty(valItem.EM.SKIP.TX1)
                        && !TextUtils.isEmpty(valItem.EM.SKIP.TX2)) {
                    // T is in seconds, and impSkipT is kept in milliseconds.
                    impSkipT = valItem.EM.SKIP.T * 1000;
                    impSkipTx1 = valItem.EM.SKIP.TX1;
                    impSkipTx2 = valItem.EM.SKIP.TX2;
                    LG.d(TAG, "advert valItem.IMP T : " + valItem.EM.SKIP.T + " ,impSkipTx1 : " + valItem.EM.SKIP.TX1+ " ,impSkipTx2 : " + valItem.EM.SKIP.TX2);
                    // convertValueItemToAdverts returns null when IMP is empty, so an empty list
                    // is put in its place.
                    impSkipList = convertValueItemToAdverts(valItem.EM.SKIP.IMP, 0, valItem, 0);
                    if (impSkipList == null) {
                        impSkipList = new ArrayList<Advert>();
                    }
                } else {
                    LG.d(TAG, "advert valItem.IMP no data");
                    impSkipT = 0;
                    impSkipTx1 = "";
                    impSkipTx2 = "";
                    impSkipList.clear();
                }
            }
        }
        LG.d(TAG, "putOADInfo size : " + adverts.size() + " adverts : " + adverts);
    }

    /**
     * 是否是可跳过广告
     */
    public boolean isTrueViewAdvert() {
        // clearTrueViewAdvert sets the texts to null, and TextUtils.isEmpty treats null as empty,
        // so this then returns false.
        return (impSkipT > 0 && !TextUtils.isEmpty(impSkipTx1) && !TextUtils.isEmpty(impSkipTx2));
    }

    /**
     * 清除可跳过广告信息
     */
    public void clearTrueViewAdvert() {
        // impSkipList is left untouched, so its exposures can still be sent afterwards.
        impSkipT = 0;
        impSkipTx1 = null;
        impSkipTx2 = null;
        skipAdPlayTime = 0;
        LG.d(TAG, "clearTrueViewAdvert");
    }

    /**
     * 是否可以关闭可跳过广告
     */
    public boolean canCloseTrueViewAdvert(int curTime) {
        // curTime is in milliseconds. With impSkipT 5000, curTime 5000 returns false and 5001
        // returns true.
        skipAdPlayTime = curTime / 1000;
        return impSkipT - curTime < 0;
    }

    /**
     * 可跳过广告的部分曝光
     */
    public void sendExposeSkipAdvert() {
        // Each Advert's URL is rewritten in place before sending. Because the list is then
        // cleared, a second call sends nothing.
        LG.d(TAG, "sendExposeSkipAdvert");
        String urlWithPlayTime = null;
        for (Advert e : impSkipList) {
            if (e == null)
                continue;
            urlWithPlayTime = e.getExposedUrl();
            if (!TextUtils.isEmpty(urlWithPlayTime) && urlWithPlayTime.contains("##VE##"))
                e.setExposedUrl(urlWithPlayTime.replace("##VE##", String.valueOf(skipAdPlayTime)));
        }
        disposeAdverts(impSkipList, ADVERT_TYPE_OAD);
        impSkipList.clear();
    }

    /**
     * 根据当前播放的时间,曝光对应的频率
     *
     * @param position
     */
    public synchronized void sendExposedPointAdvert(int position) {
        // position is treated as time remaining. For example, advertLength 45 and position 40 give
        // 5 seconds elapsed, and every pending exposure at offset 5 or earlier is due.
        int newPosition = advertLength - position;
        LG.d(TAG, "sendExposedPointAdvert point : " + position + ", advertLength : "
                + advertLength + " ,currentPoint : " + newPosition + " ,size : " + adverts.size());
        List<Advert> sendAdverts = new ArrayList<Advert>();

        // Entries that were missed earlier are still due here. disposeAdverts removes each one it
        // sends from adverts, so each is sent once.
        for (Advert advert : adverts) {
            if (advert == null) {
                continue;
            }
            if (advert.getExposedTime() <= newPosition) {
                sendAdverts.add(advert);
            }
        }

        disposeAdverts(sendAdverts, ADVERT_TYPE_OAD);

        // This local list shadows the field. aliSendDisposeAdverts removes the sent entries from
        // the field this.aliAdverts.
        List<Advert> aliAdverts = new ArrayList<Advert>();

        // 阿里广告
        for (Advert advert : this.aliAdverts) {
            if (advert == null) {
                continue;
            }
            if (advert.getExposedTime() <= newPosition) {
                aliAdverts.add(advert);
            }
        }
        aliSendDisposeAdverts(aliAdverts, ADVERT_TYPE_OAD, newPosition);
    }

    /**
     * Flushes every pending exposure, for example when the ad ends early. Any exception is caught
     * and printed.
     */
    public void sendODDAdvert() {

        try {

            // For a skippable ad, pending exposures are sent one at a time in list order until one
            // whose URL contains "show". That entry and all later ones are then dropped without
            // being sent.
            if (isTrueViewAdvert()) {
                // 这个是处理skip的
                if (adverts != null) {
                    List<Advert> tempAdverts = new ArrayList<Advert>();
                    // The copy is needed because disposeAdverts removes from adverts during this
                    // loop.
                    tempAdverts.addAll(adverts);// 复制一份防止出现ConcurrentModificationException

                    Iterator<Advert> advertIterator = tempAdverts.iterator();
                    if (advertIterator == null) {
                        return;
                    }
                    while (advertIterator.hasNext()) {
                        Advert ieInfo = advertIterator.next();
                        if (ieInfo == null) {
                            continue;
                        }
                        LG.d(TAG, "isTrueViewAdvert send exposeUrl : " + ieInfo.getExposedUrl());
                        if (!TextUtils.isEmpty(ieInfo.getExposedUrl()) && ieInfo.getExposedUrl().contains("show")) {
                            LG.d(TAG, "isTrueViewAdvert send clear ");
                            adverts.clear();
                            return;
                        }
                        List<Advert> temp = new ArrayList<Advert>();
                        temp.add(ieInfo);
                        disposeAdverts(temp, ADVERT_TYPE_OAD);
                        LG.d(TAG, "isTrueViewAdvert send exposeUrl");
                    }

                }
            }

            LG.d(TAG, "sendODDAdvert adverts size before : " + adverts.size());
            List<Advert> sendAdverts = new ArrayList<Advert>();
            sendAdverts.addAll(adverts);// 复制一份防止出现ConcurrentModificationException
            // In the skippable case the loop above has already removed every entry it sent, so
            // this call only sends what is left.
            disposeAdverts(sendAdverts, ADVERT_TYPE_OAD);
            LG.d(TAG, "sendODDAdvert adverts size after : " + adverts.size());
            adverts.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送阿里,
     *
     * @param adverts
     * @param flagType
     */
    public void aliSendDisposeAdverts(List<Advert> adverts, String flagType, int newPosition) {

        // The log shows the size of the aliAdverts field, not of the list passed in.
        LG.d(TAG, "aliSendDisposeAdverts adverts size : " + aliAdverts.size());
        if (adverts == null || adverts.size() <= 0) {
            return;
        }
        // 是否发送统计信息
        for (Advert advert : adverts) {
            if (advert == null) {
                continue;
            }
            if (ADVERT_TYPE_OAD.equals(flagType)) {
                aliAdverts.remove(advert);// 删除已经发送
            }
            LG.d(TAG, "aliSendDisposeAdverts adverts start : " + advert.getStart());
            // start is set by convertValueItemToAdverts: 0 for SUS, 1 for SUE and 2 for SU. SU
            // entries produce no stats here.
            if (advert.getStart() == 0) { // 开始播放
                Track4AD.adStartPlaySystemTime();
                Track4AD.adStartPlayRealTime(newPosition);
                Track.sendAliAdStartStatic(advert);
            } else if (advert.getStart() == 1) {
                Track4AD.adEndPlaySystemTime();
                Track4AD.adEndPlayRealTime(newPosition);
                Track.sendAliAdEndStatic(advert, 2);
            }
        }

    }

    /**
     * 阿里广告播放完毕,清除, 阿里广告
     */
    public void aliEndDisposeAdvert(int position, int type) {
        // Sends end stats only for the first remaining entry, using the caller's type, and then
        // drops all pending entries.
        try {

            LG.d(TAG, "aliEndDisposeAdvert currentPoint : " + position + " ,type : " + type + " aliAdverts size : " + aliAdverts.size());
            if (aliAdverts != null && aliAdverts.size() > 0) {
                Track4AD.adEndPlaySystemTime();
                Track4AD.adEndPlayRealTime(position);
                Track.sendAliAdEndStatic(aliAdverts.get(0), type);
            }

            aliAdverts.clear();// 清除

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得广告列表
     */
    public List<String> getAdvertPlayUrls() {
        // Returns RS for every non-null item, including items whose RS is empty, which initOADInfo
        // skips. Without ad info it returns an empty list, not null.
        List<String> vItems = new ArrayList<String>();
        if (oadInfo != null && oadInfo.VAL != null && oadInfo.VAL.size() > 0) {
            List<VAL_Item> valItems = oadInfo.VAL;
            for (VAL_Item item : valItems) {
                if (item == null) {
                    continue;
                }
                vItems.add(item.RS);
            }
        }
        return vItems;
    }

    /**
     * 设置暂停广告
     */
    public void initPauseOADInfo(AdInfo adInfo) {
        LG.d(TAG, "initPauseOADInfo adInfo : " + adInfo);
        // Only the reference is stored. Every pause method reads just VAL[0].
        this.pauseAdInfo = adInfo;
    }

    /**
     * 得到暂停广告宽度
     */
    public int getPauseADWidth() {
        // Returns 0 when there is no pause info.
        if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
            List<VAL_Item> vItems = pauseAdInfo.VAL;
            VAL_Item item = vItems.get(0);
            return item.W;
        }
        return 0;
    }

    /**
     * 得到暂停广告高度
     */
    public int getPauseADHeight() {
        if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
            List<VAL_Item> vItems = pauseAdInfo.VAL;
            VAL_Item item = vItems.get(0);
            return item.H;
        }
        return 0;
    }

    public boolean isShowDetailPauseAdvert(){
        if(!PlayerUACheckUtils.getSupportAdvertDetail(AppContext.getContext())){
            LG.d(TAG,"isShowDetailPauseAdvert getSupportAdvertDetail is false.");
            return false;
        }

        // Unlike getIsShowAdvertDetail, this checks only that CU is present. CUF is checked by
        // getPauseAdvertDetail.
        if (pauseAdInfo == null || pauseAdInfo.VAL == null || pauseAdInfo.VAL.size() <= 0) {
            LG.d(TAG,"isShowDetailPauseAdvert pauseAdInfo is null.");
            return false;
        }

        VAL_Item item = pauseAdInfo.VAL.get(0);
        if(item == null){
            LG.d(TAG,"isShowDetailPauseAdvert item is null.");
            return false;
        }

        if(!TextUtils.isEmpty(item.CU)){
            LG.d(TAG,"isShowDetailPauseAdvert true.");
            return true;
        }else{
            LG.d(TAG,"isShowDetailPauseAdvert CU is null.");
            return false;
        }
    }

    /**
     * 获取暂停广告详情收集
     *
     * @return
     */
    public String getPauseAdvertDetail() {
        String cu = "";
        if(isShowDetailPauseAdvert()){
            VAL_Item item = pauseAdInfo.VAL.get(0);
            // CU is returned, and CUM is sent, only when CUF equals 1. Each call sends CUM again.
            if(item.CUF == 1){
                cu = item.CU;
                LG.d(TAG,"getPauseAdvertDetail send cum. ");
                //发送CUM的地址
                List<Advert> advertList = convertValueItemToAdverts(item.CUM, 0, item, 0);
                disposeAdverts(advertList, ADVERT_TYPE_PAD);
            }
        }

        LG.d(TAG,"getPauseAdvertDetail cu : " + cu);
        return cu;
    }

    /**
     * 发送暂停广告SUS
     */
    public void sendPauseADSUS() {
        LG.d(TAG, "sendPauseADSUS");
        VAL_Item adInfo = null;
        if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
            adInfo = pauseAdInfo.VAL.get(0);
        }
        // 开始播放暂停广告
        if (adInfo != null) {
            LG.d(TAG, "PauseADSUS");
            // SUS
            List<Advert> sueList = convertValueItemToAdverts(adInfo.SUS, 0, adInfo, 0);
            disposeAdverts(sueList, ADVERT_TYPE_PAD);
            // 阿里广告
            aliSendDisposeAdverts(sueList, ADVERT_TYPE_OAD, 0);
        }
    }

    /**
     * 发送暂停广告SUE
     */
    public synchronized void sendPauseADSUE() {
        LG.d(TAG, "disposePauseADSUE");
        VAL_Item adInfo = null;
        if (pauseAdInfo != null && pauseAdInfo.VAL != null && pauseAdInfo.VAL.size() > 0) {
            adInfo = pauseAdInfo.VAL.get(0);
        }
        // 结束播放暂停广告
        if (adInfo != null) {
            LG.d(TAG, "PauseADSUS");
            // SUE
            List<Advert> sueList = convertValueItemToAdverts(adInfo.SUE, 0, adInfo, 1);

            // pauseAdInfo is cleared before sending, so SUE goes out at most once per
            // initPauseOADInfo, and later pause calls find no data.
            pauseAdInfo = null;
            disposeAdverts(sueList, ADVERT_TYPE_PAD);

            // 阿里广告
            aliSendDisposeAdverts(sueList, ADVERT_TYPE_OAD, 0);
        }
    }

    /**
     * 根据类型曝光广告
     *
     * @param advertList
     * @param type
     */
    private void disposeAdverts(List<Advert> advertList, String type) {
        // Returns at once for a null or empty list.
        if (advertList == null || advertList.size() <= 0){
            return;
        }
        for (Advert advert : advertList) {
            if (ADVERT_TYPE_OAD.equals(type)) {
                adverts.remove(advert);// 删除已经发送
            }
            sendAdvertExpose(advert);
        }
    }

    /**
     * 发送曝光地址
     *
     * @param advert
     */
    private void sendAdvertExpose(Advert advert) {
        LG.d(TAG, "sendExposeUrl advert : " + advert);
        // An exposed type of 1 goes through Countly. Any other value, including 0, is sent as an
        // HTTP request.
        if (advert.getExposedType() == 1) {
            sendExposeUrlBySDK(advert.getExposedUrl()); // SDK方式曝光
        } else {
            sendExposeUrlByAPI(advert.getExposedUrl()); // API方式曝光
        }
    }

    /**
     * 处理广告
     *
     * @param item
     * @param currentLength 前面广告累计长度
     */
    private List<Advert> parseVALItemToAdverts(VAL_Item item, int currentLength) {
        // 阿里广告,SUS
        List<Advert> sList = convertValueItemToAdverts(item.SUS, currentLength, item, 0);
        // SUS entries use the item's start offset with start 0, and SU entries use the same offset
        // with start 2. All three groups go into adverts, but only SUS and SUE are also offered to
        // aliAdverts.
        if (sList != null && sList.size() > 0) {
            LG.d(TAG, "parseVALItemToAdverts SUS : " + currentLength);
            adverts.addAll(sList);
            parseAliAdvertList(sList);
        }

        // SU
        List<Advert> suList = convertValueItemToAdverts(item.SU, currentLength, item, 2);
        if (suList != null && suList.size() > 0) {
            LG.d(TAG, "parseVALItemToAdverts SU : " + currentLength);
            adverts.addAll(suList);
        }

        // 阿里广告,SUE
        List<Advert> sueList = convertValueItemToAdverts(item.SUE, currentLength + item.AL, item, 1);
        // SUE times are offset by the item's end, currentLength + AL, and tagged start 1. The
        // shared adverts list is returned, and initOADInfo ignores the return value.
        if (sueList != null && sueList.size() > 0) {
            LG.d(TAG, "parseVALItemToAdverts SUE : " + currentLength);
            adverts.addAll(sueList);
            parseAliAdvertList(sueList);
        }

        LG.d(TAG, "parseVALItemToAdverts adverts : " + adverts);
        LG.d(TAG, "parseVALItemToAdverts aliAdverts : " + aliAdverts);
        return adverts;
    }

    /**
     * 解析阿里广告
     *
     * @param adverts
     */
    private void parseAliAdvertList(List<Advert> adverts) {
        for (Advert advert : adverts) {
            if (advert == null) {
                continue;
            }
            int exposedTye = advert.getExposedType();
            // Only entries with exposed type 0, the HTTP path, are tracked as ali adverts.
            if (exposedTye == 0) {
                aliAdverts.add(advert);
            }
        }
    }

    /**
     * 转化为广告
     */
    private List<Advert> convertValueItemToAdverts(List<SU_Item_E> valueItems, int exposeTime, VAL_Item adItem, int start) {
        // Returns null for null or empty input, or for a null adItem. Entries without a URL are
        // skipped, so the result can be an empty list. An entry with T 5 and offset 15 gets
        // exposure time 20. The other fields are copied from adItem.
        if (valueItems == null || valueItems.size() <= 0 || adItem == null)
            return null;

        List<Advert> list = new ArrayList<Advert>();
        for (SU_Item_E item : valueItems) {
            if (item != null && !TextUtils.isEmpty(item.U)) {
                Advert advert = new Advert();
                advert.setExposedTime(item.T + exposeTime);
                advert.setExposedUrl(item.U);
                advert.setExposedType(item.SDK);
                advert.setAdLength(adItem.AL);
                advert.setIE(adItem.IE);
                advert.setType(adItem.AT);
                advert.setUrl(adItem.RS);
                advert.setStart(start);
                list.add(advert);
            }
        }
        return list;
    }

    /**
     * 发送SDK方式的曝光地址请求
     *
     * @param url
     */
    private void sendExposeUrlBySDK(String url) {
        LG.d(TAG, "sendExposeUrlViaSDK url=" + url);
        // Countly handles the URL itself. Nothing is returned to check.
        Countly.sharedInstance().onExpose(url);
    }

    /**
     * 发送API方式的曝光地址请求
     *
     * @param url
     */
    private static void sendExposeUrlByAPI(final String url) {
        LG.d(TAG, "sendExposeUrlByAPI url = " + url);

        // The request is configured here on the calling thread and is sent below on a separate
        // thread.
        final RequestParam param = new RequestParam(new JSONParser(null)).setURL(url);

        // Only URLs that CookieHelper matches get a cookie. It comes from mCookieCallback when one
        // is set, and otherwise from the stored play-request ad cookie.
        if (CookieHelper.isMatch(url)) {
            param.isSetCookie = true;
            param.isUpdateCookie = true;
            param.isCoverCookie = false;
            String cookie = "";
            if (AdvertManager.mCookieCallback != null) {
                cookie = AdvertManager.mCookieCallback.getAdCookie();
            } else {
                cookie = PlayerSettings.getPlayRequestAdCookie(AppContext.getContext());
            }
            // The cookie value is never logged, only whether it is empty.
            LG.d(TAG, "sendExposeUrlByAPI request Cookie : " + (TextUtils.isEmpty(cookie) ? "empty" : "***"));
            CookieHelper.setRequestCookie(param, cookie);
        }

        ThreadTools.getInstance().startNormalThread(new Runnable() {
            public void run() {
                try {
                    AppContext.getInstance().getPlayerClient().request(param);
                    LG.d(TAG, "sendExposeUrlByAPI response url : " + url + " ,baseURL : " + param.baseURL);
                    // Response cookies are saved only when param.baseURL still equals the original
                    // URL after the request.
                    if (url.equals(param.baseURL)) {
                        if (CookieHelper.isMatch(url)) {// 如果匹配
                            CookieHelper.saveCookie(CookieHelper.getResponseCookieStr(param));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "sendExposeUrlByAPI");
    }

    /**
     * 释放资源
     */
    public void release() {
        // Frees only the loading bitmap. The ad lists and pause info are kept.
        bitmapRelease();
    }

    /**
     * Static and public, so any caller can install it. When it is null, cookies come from
     * PlayerSettings.
     */
    public static CookieCallback mCookieCallback;


    /**
     * { siteTypes : "", systemInfo : { device_model:"", uuid : "", bcp : ""}, ip : "" }
     *
     * @param siteType 网站类型
     * @return
     */
    public static String getDeQuery(String siteType) {

        // Builds the query text by hand with unquoted keys. siteType "a" yields
        // {siteTypes:"a",systemInfo:{device_model:"…",uuid:"…",bcp:"…"},ip:"…"}. The device model
        // is "TVADSDK_Device" unless YunosDevice reports otherwise.
        StringBuilder builder = new StringBuilder(1024);
        builder.append("{siteTypes:\"").append(siteType);

        builder.append("\",systemInfo:{device_model:\"").append(YunosDevice.isYunosDevice() ? YunosDevice.getModel() : "TVADSDK_Device");
        builder.append("\",uuid:\"").append(YunosUUID.getYUNOSUUID() + "\"");
        builder.append(",bcp:\"").append(URLContainer.AD_DOMAIN_BCP);

        builder.append("\"},ip:\"").append(DeviceInfo.getIPAddress(AppContext.getContext())).append("\"}");

        LG.d(TAG, "getDeQuery : " + builder.toString());
        return builder.toString();
    }

    /**
     * 将参数转为JSON字符串
     *
     * @param data
     * @return
     */
    public static String getYoukuQuery(Map<String, String> data) {
        // fastjson serializes the map as a JSON object of string pairs.
        String json = JSON.toJSONString(data);
        LG.d(TAG, "getYoukuQuery : " + json);
        return json;
    }
}
