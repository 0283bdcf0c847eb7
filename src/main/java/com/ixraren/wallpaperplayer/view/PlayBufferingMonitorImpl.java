/*
 * Tracks buffering episodes of the watched play info through its listener callbacks and reports
 * long buffering, frequent buffering and recovery as events on that same info. Buffering start and
 * end events open and close a BufferingInfo record, and records that qualify go into a
 * newest-first list. Time ticks drop expired records, repeat the long-buffering report while an
 * episode is open, and report recovery once the list stays empty for the effective period. Task
 * switches, play switches and the ready event clear this state; all times are SystemClock uptime
 * milliseconds.
 */
package com.ixraren.wallpaperplayer.view;

import android.os.SystemClock;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.view.PlayBufferingMonitor;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.PlayInnerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Monitors playback buffering
 */
public class PlayBufferingMonitorImpl extends PlayBufferingMonitor
    implements PlayInfoForUI.IListener, Dumpable {

    private final static String TAG = PlayBufferingMonitor.class.getSimpleName();

    private PlayInfoForUIImpl mBigInfo; // info being monitored

    private long mEffectiveTime = 5 * 60 * 1000; // ms, how long a buffering record stays in effect
    private long mMinTime = 500; // minimum buffering duration that counts
    private int mManyTimes = 5; // buffering count that triggers a "many buffering" report
    private long mLongTime = 60 * 1000; // duration after which a long buffering is reported

    /**
     * Newest record sits at index 0 and the oldest at the end, so expiry in checkBufferings trims
     * from the tail.
     */
    private List<BufferingInfo> mBufferingTimes = new ArrayList<>();
    private BufferingInfo mCurBuffering; // current buffering
    private long mLastBufferStart = 0; // start time of the last long-buffering check
    /**
     * Zero means no recovery report is pending; onTimeTick checks it for zero before reporting.
     */
    private long mLastBufferEnd = 0; // end time of the last buffering

    /**
     * The constructor overwrites every field default above; the listener registration makes this
     * monitor receive the info's callbacks.
     */
    public PlayBufferingMonitorImpl(PlayInfoForUIImpl info, int long_time, int effective_time,
        int many_times, int min_time) {
        mBigInfo = info;
        mLongTime = long_time;
        mEffectiveTime = effective_time;
        mManyTimes = many_times;
        mMinTime = min_time;
        mBigInfo.addListener(this);
    }

    public PlayBufferingMonitorImpl(PlayInfoForUIImpl info) {
        this(info, 1 * 60 * 1000, 5 * 60 * 1000, 5, 500);
    }

    @Override
    public void onTaskSwitch(BasePlayer player) {
        // A non-null player opens an episode at once, so a newly started task is treated as
        // buffering until an end or ready event.
        reset();

        if (player != null) {
            mCurBuffering = createBufferInfo();
        } else {
            mLastBufferEnd = 0;
        }
    }

    private void reset() {
        mBufferingTimes.clear();
        resetCurBuffer();
    }

    private void resetCurBuffer() {
        mCurBuffering = null;
        mLastBufferStart = 0;
        // Stamping the end time here starts the recovery countdown that onTimeTick checks against
        // mEffectiveTime.
        mLastBufferEnd = SystemClock.uptimeMillis();
    }

    @Override
    public void onPlaySwitch(PlayInfo info) {
        reset();

        if (info != null) {
            mCurBuffering = createBufferInfo();
        }
    }

    @Override
    public void onSpotStart(PlayInfoForUI info) {
        // Builds a separate monitor for the spot info with tighter limits: 15 s long, 45 s
        // effective, 3 episodes, 500 ms minimum.
        new PlayBufferingMonitorImpl((PlayInfoForUIImpl)info, 15 * 1000, 45 * 1000, 3, 500);
    }

    @Override
    public void onSpotStop(PlayInfoForUI info) {
        // do nothing
    }

    @Override
    public void onPackageReady(PlayPackage pack) {
        // do nothing
    }

    @Override
    public void onStatusChange(PlayStatus status) {
        // do nothing
    }

    @Override
    public void onInnerInfoChange(PlayInnerInfo info, PlayInnerInfo newInfo) {
        // do nothing
    }

    @Override
    public void onEvent(int what, int extra) {
        if (what == PlayInfo.EVENT_READY) {
            reset();
        } else if (what == PlayInfo.EVENT_BUFFERING_START) {
            mCurBuffering = createBufferInfo();

            // Seek buffering is still tracked in mCurBuffering for long-buffering reports but is
            // not counted at start.
            if (mBigInfo.mStatus != null && !mBigInfo.mStatus.isSeeking()) { // only count buffering not caused by seeking
                addBufferingInfo(mCurBuffering);
            }
        } else if (what == PlayInfo.EVENT_BUFFERING_END) {
            if (mCurBuffering != null) {
                mCurBuffering.mEndTime = SystemClock.uptimeMillis();

                Log.e(TAG, "mCurBuffering dur:" + mCurBuffering.getDuration());
                // An uncounted episode is added only once it has lasted longer than mLongTime; a
                // counted one shorter than mMinTime is removed. getDuration returns -1 when the
                // end is not after the start, which is below mMinTime. Example: start 1000, end
                // 1300 gives 300 < 500, so it is removed.
                if (!mBufferingTimes.contains(mCurBuffering)
                    && mCurBuffering.getDuration() > mLongTime) {
                    addBufferingInfo(mCurBuffering);
                } else if (mCurBuffering.getDuration() < mMinTime) {
                    mBufferingTimes.remove(mCurBuffering);
                    Log.e(TAG, "mCurBuffering1 dur:" + mCurBuffering.getDuration());
                }
            } else if (!mBufferingTimes.isEmpty()) {
                // With no open episode, the newest record (index 0) gets its end time, so it can
                // expire.
                mBufferingTimes.get(0).mEndTime = SystemClock.uptimeMillis();
            }

            resetCurBuffer();
        }
    }

    private BufferingInfo createBufferInfo() {
        long now = SystemClock.uptimeMillis();
        BufferingInfo info = new BufferingInfo(now);
        mLastBufferStart = now;
        return info;
    }

    @Override
    public void onTimeTick(long now) {
        if (mCurBuffering != null) {
            // The report repeats every mLongTime because mLastBufferStart moves forward; the extra
            // value rounds to whole seconds, e.g. 61 600 ms gives (61 600 + 500) / 1000 = 62.
            if ((mLastBufferStart + mLongTime) <= now) {
                // buffering for a long time, extra is the duration in seconds
                mBigInfo.onEvent(EVENT_LONG_BUFFERING,
                    (int)((now - mCurBuffering.mStartTime + 500) / 1000));
                mLastBufferStart = SystemClock.uptimeMillis();
            }
        } else if ((mLastBufferEnd + mEffectiveTime) <= now && mBufferingTimes.isEmpty()
            && mLastBufferEnd > 0) { // no buffering during the whole effective period
            // Clearing mLastBufferEnd makes this a one-time report until the next resetCurBuffer
            // sets it again.
            mBigInfo.onEvent(EVENT_BUFFERING_RECOVERED, 0);
            mLastBufferEnd = 0;
        }

        checkBufferings(now);
    }

    /**
     * Drops buffering records that are no longer in effect
     *
     * @param now current uptime in ms
     */
    private void checkBufferings(long now) {
        long end = 0;
        // The loop removes only expired records from the tail; it stops at a record still in
        // effect or at one with end -1, since end is then nonzero.
        while (!mBufferingTimes.isEmpty() && end == 0) {
            end = mBufferingTimes.get(mBufferingTimes.size() - 1).mEndTime;
            if (end > 0 && mEffectiveTime + end < now) {
                mBufferingTimes.remove(mBufferingTimes.size() - 1);
                end = 0;
            }
        }
    }

    private void addBufferingInfo(BufferingInfo info) {
        Log.e(TAG, "addBufferingInfo" + info);
        mBufferingTimes.add(0, info);
        // Once the count reaches mManyTimes, every further addition reports again with the current
        // count.
        if (mBufferingTimes.size() >= mManyTimes) {
            // buffering happened many times
            mBigInfo.onEvent(EVENT_MANY_BUFFERING, mBufferingTimes.size());
        }
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mCurBuffering", mCurBuffering);
        dumpper.dump("mBufferingTimes", mBufferingTimes);
        dumpper.dump("mLastBufferStart", mLastBufferStart);
        dumpper.dump("mLastBufferEnd", mLastBufferEnd);
    }

    /**
     * Buffering information
     */
    class BufferingInfo {

        long mStartTime;
        long mEndTime;

        public BufferingInfo(long start) {
            mStartTime = start;
            // -1 marks an episode that has not ended; checkBufferings never expires such a record.
            mEndTime = -1;
        }

        /**
         * get buffering duration
         *
         * @return -1 if the buffering has not ended
         */
        public long getDuration() {
            // Example: start 1000 and end 1600 give 600, while an unended record gives a negative
            // difference and so returns -1.
            long result = mEndTime - mStartTime;

            if (result <= 0) {
                result = -1;
            }
            return result;
        }

        @Override
        public String toString() {
            return "BufferingInfo" + mStartTime + " - " + mEndTime;
        }

    }

}
