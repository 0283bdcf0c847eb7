/*
 * One entry of a loop schedule: it parses the begin and end times and builds the entry's play URL.
 * With a spot, mBeginTime is the spot's start and mBeginTime2 the program's own start. The
 * no-argument constructor makes the open-ended placeholder that PPTVLiveChannel uses.
 */
package com.ixraren.medialib;

import android.util.Log;

import com.ixraren.epg.cms.television.PPTVLoopInfo;
import com.ixraren.player.core.PlayProgram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PPTVLiveProgram extends PlayProgram {

    private static final String TAG = "PPTVLiveProgram";
    public String mId;
    public long mBeginTime;
    public long mBeginTime2;
    public long mEndTime;
    public int mVideoType = 2;
    public boolean mFinished;

    public PPTVLiveProgram(PPTVLoopInfo media, PPTVLoopInfo spot,
            PPTVLoopInfo prev) {
        mId = String.valueOf(media.epg_id);
        setProp(PROP_TITLE, media.title);
        try {
            // Times are read in the device's default time zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Log.d(TAG, "PPTVLiveProgram " + media.begin_time);
            String url = "pptv:///vid/" + media.epg_id + "?channelId=" + media.traceId;
            if (spot == null) {
                mBeginTime = sf.parse(media.begin_time).getTime();
                mBeginTime2 = mBeginTime;
            } else {
                mBeginTime = sf.parse(spot.begin_time).getTime();
                mBeginTime2 = sf.parse(media.begin_time).getTime();
                if (prev != null)
                    url += "&prev=" + prev.epg_id;
                // The offset is in milliseconds; a spot at 10:00:00 before a program at 10:00:30
                // adds "&spot=30000".
                url += "&spot=" + (mBeginTime2 - mBeginTime);
            }
            mEndTime = sf.parse(media.end_time).getTime();
            setProp(PROP_URL, url);
            setProp(PROP_LIVE_TIME, mBeginTime);
            setProp(PlayProgram.PROP_DURATION, (int) (mEndTime - mBeginTime));
            // 1 marks a live entry and 3 a spot, as isLive and isSpot test.
            mVideoType = media.type;
        } catch (ParseException e) {
            Log.w(TAG, "", e);
        }
    }

    public boolean isLive() {
        return mVideoType == 1;
    }

    public boolean isSpot() {
        return mVideoType == 3;
    }

    /**
     * Spans all time until its times are overwritten: it begins at 0 and ends at Long.MAX_VALUE.
     */
    PPTVLiveProgram() {
        mBeginTime = 0;
        mBeginTime2 = 0;
        mEndTime = Long.MAX_VALUE;
    }
}
