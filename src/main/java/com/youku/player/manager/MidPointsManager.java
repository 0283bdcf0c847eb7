package com.youku.player.manager;

import com.youku.player.entity.MidVideoInfo;
import com.youku.player.entity.VideoInfo;

import java.util.ArrayList;

/**
 * The mid-roll advert points of the played video (its "standard" points) and which of them were
 * already announced. A video resumed from the play record counts the points before its start
 * position as passed.
 */
public class MidPointsManager {
    private static MidPointsManager instance;

    private final ArrayList<MidVideoInfo.MidAdvertPointBean> points = new ArrayList<MidVideoInfo.MidAdvertPointBean>();
    private boolean fromPlayRecord;

    private MidPointsManager() {
    }

    public static synchronized MidPointsManager getInstance() {
        if (instance == null) {
            instance = new MidPointsManager();
        }
        return instance;
    }

    public synchronized void setMidPoints(ArrayList<MidVideoInfo.PointBean> list, boolean fromPlayRecord) {
        points.clear();
        this.fromPlayRecord = fromPlayRecord;
        if (list == null) {
            return;
        }
        for (MidVideoInfo.PointBean point : list) {
            if (point != null && VideoInfo.STANDARD_POINT.equals(point.type)) {
                points.add(new MidVideoInfo.MidAdvertPointBean(point));
            }
        }
    }

    /** The starts (seconds) of the mid-roll points. */
    public synchronized ArrayList<Float> getMidPoints() {
        ArrayList<Float> starts = new ArrayList<Float>();
        for (MidVideoInfo.MidAdvertPointBean point : points) {
            starts.add(point.start);
        }
        return starts;
    }

    /** At the start of playback: a resumed video does not announce the points it starts after. */
    public synchronized void onPlayStart(int positionMs) {
        if (!fromPlayRecord) {
            return;
        }
        for (MidVideoInfo.MidAdvertPointBean point : points) {
            if (point.start * 1000 < positionMs) {
                point.isSendTips = true;
            }
        }
    }

    /**
     * The point due within aheadMs of the position and not announced yet, now marked announced;
     * null when there is none.
     */
    public synchronized MidVideoInfo.MidAdvertPointBean takeTip(int positionMs, int aheadMs) {
        for (MidVideoInfo.MidAdvertPointBean point : points) {
            int left = (int) (point.start * 1000) - positionMs;
            if (!point.isSendTips && left >= 0 && left <= aheadMs) {
                point.isSendTips = true;
                return point;
            }
        }
        return null;
    }
}
