/*
 * Tracks mid-roll ad points for one video and decides when to prepare the next one.
 * isNeedPrepareNextPoint2 walks the MidPointInfo list in order against the playback position,
 * marks points already passed in playedPoints, and picks the first eligible point, whose request
 * position lies three minutes before it. It returns the delay until that position, or -1. Ad info
 * fetched for a point is kept in requestPoints by point time. A static last-request time, shared
 * by all instances, enforces a three-minute gap between requests. After release, the methods
 * return early or return defaults.
 */
package com.yunos.tv.player.media;

import android.util.SparseArray;

import com.yunos.advert.sdk.log.Logger;
import com.yunos.tv.common.common.YLog;
import com.yunos.tv.player.data.MidPointInfo;
import com.yunos.tv.player.top.TopAdInfo;

import java.util.List;

public class InsertAdManager {
    boolean enabled = true;
    int midPoint = -1;
    int midPointIndex = -1;
    public List<MidPointInfo> points = null;
    /**
     * Keyed by point time. A positive value marks the point as handled: either passed (set to
     * 180000) or scheduled (set to the returned delay, which is always positive).
     */
    SparseArray<Integer> playedPoints = new SparseArray<Integer>();
    SparseArray<TopAdInfo> requestPoints = new SparseArray<TopAdInfo>();
    /**
     * Playback position at which the latest request was scheduled; positions at or before it do
     * not schedule another.
     */
    int lastRequestPoint = -1;
    /**
     * Static, so the request interval is shared across every InsertAdManager instance; it starts
     * at -1.
     */
    static long lastRequestTime = -1;

    public InsertAdManager(List<MidPointInfo> pinfos) {
        points = pinfos;
    }

    /**
     * 更新中插广告点的广告信息
     *
     * @param requestPonit
     * @param adInfo
     */
    public void updateRequestPoint2(int requestPonit, TopAdInfo adInfo) {
        if (requestPoints == null) {
            Logger.d("InsertAdsManager", "updateRequestPoint() called, but request point is null point = [" + requestPonit + "]");
            return;
        }
        requestPoints.put(requestPonit, adInfo);
    }

    public void setLastRequestPoint(int point) {
        this.lastRequestPoint = point;
    }

    public static void setLastRequestTime(long time) {
        InsertAdManager.lastRequestTime = time;
    }

    /**
     * 中插广告请求间隔
     *
     * @param time
     * @return
     */
    public static boolean isNeedRequestOrPlay2(long time) {
        // Milliseconds are compared against 180000, which is three minutes; with the initial -1,
        // any real clock time passes.
        YLog.d("InsertAdsManager", " InsertAd isNeedRequestOrPlay() called with: time = [" + (time - lastRequestTime) +
                "] result = " + ((time - lastRequestTime) > 180000L));
        return (time - lastRequestTime) > 180000L;
    }

    public int getFirstRequestPoint() {
        if (requestPoints != null && requestPoints.size() > 0) {
            // SparseArray keeps its keys in ascending order, so this is the smallest point time
            // that has ad info.
            return requestPoints.keyAt(0);
        }
        return -1;
    }

    public TopAdInfo getRequestPoint(int point) {
        if (requestPoints == null) {
            return null;
        }
        return requestPoints.get(point);
    }

    public int getMidPoint() {
        return midPoint;
    }

    public int getMidPointIndex() {
        return midPointIndex;
    }

    /**
     * 判断是否预缓冲广告
     *
     * @param currentPosition
     * @return 返回离预缓冲点的时间，-1表示无需预缓冲
     */
    public int isNeedPrepareNextPoint2(int currentPosition) {
        List<MidPointInfo> tmpPoints = this.points;
        if (tmpPoints == null || tmpPoints.size() == 0) {
            Logger.d("InsertAdsManager", " InsertAd isNeedPrepareNextPoint() called with: position = [" + currentPosition + "] point info empty");
            return -1;
        }
        int size = tmpPoints.size();
        Logger.d("InsertAdsManager", " InsertAd isNeedPrepareNextPoint pointSize = [" + size + "]");
        int nextPointTime = -1;
        // Stored for points already passed; the check below only tests that the value is positive.
        int MAX_AFTER_POINT_TIME = 3 * 60 * 1000;
        for (int i = 0; i < size; i++) {
            MidPointInfo pi = tmpPoints.get(i);
            if (pi != null) {
                int midPoint = pi.getPointTime();
                Integer playedMidPoint = playedPoints.get(midPoint);
                // A handled point still ahead of the position blocks all later points, so nothing
                // new is scheduled until playback passes it.
                if (playedMidPoint != null && playedMidPoint > 0) {
                    Logger.d("InsertAdsManager", " InsertAd isNeedPrepareNextPoint played point = [" + midPoint + "]");
                    if (currentPosition < midPoint) {
                        nextPointTime = -1;
                        break;
                    }
                } else {
                    // A point that was reached without being handled is marked, so later calls
                    // skip it, and the loop moves on.
                    if (currentPosition >= midPoint) {
                        playedPoints.put(midPoint, MAX_AFTER_POINT_TIME);
                        Logger.d("InsertAdsManager", " InsertAd isNeedPrepareNextPoint pass point = [" + midPoint + "]");
                    } else if (((midPoint - 3 * 60 * 1000) <= currentPosition) || (currentPosition <= lastRequestPoint) || (!isNeedRequestOrPlay2(System.currentTimeMillis()))) {
                        Logger.d("InsertAdsManager", " InsertAd isNeedPrepareNextPoint ignore point = [" + midPoint + "]" +
                                " requestPoint = " + (midPoint - 3 * 60 * 1000) + " mLastRequestPoint = " + lastRequestPoint);
                        if (currentPosition < midPoint) {
                            nextPointTime = -1;
                            break;
                        } else {
                            continue;
                        }
                    } else {
                        // Example: point 600000 and position 300000 give request position 420000
                        // and a returned delay of 120000 ms; the delay is also stored as the
                        // point's handled marker.
                        midPointIndex = i;
                        this.midPoint = midPoint;
                        lastRequestPoint = midPoint - 3 * 60 * 1000;
                        nextPointTime = lastRequestPoint - currentPosition;
                        Logger.d("InsertAdsManager", " InsertAd isNeedPrepareNextPoint next point time = " + (nextPointTime) + " currentPosition = " + currentPosition + " midPoint = " + (midPoint));
                        playedPoints.put(midPoint, nextPointTime);
                        break;
                    }
                }
            }
        }
        Logger.d("InsertAdsManager", " InsertAd isNeedPrepareNextPoint nextPointTime = " + nextPointTime);
        return nextPointTime;
    }


    public void reset() {
        setLastRequestPoint(-1);
        if (playedPoints != null) {
            playedPoints.clear();
        }
    }

    public void clearRequestPoints() {
        if (requestPoints != null) {
            requestPoints.clear();
        }
    }

    public void release() {
        // points is the same list object given to the constructor, so the caller's list is emptied
        // too.
        if (points != null) {
            points.clear();
            points = null;
        }
        if (playedPoints != null) {
            playedPoints.clear();
            playedPoints = null;
        }
        if (requestPoints != null) {
            requestPoints.clear();
            requestPoints = null;
        }
    }
}
