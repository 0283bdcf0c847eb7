/*
 * Models a looping live station as a play program. It holds a time-ordered array of
 * PPTVLiveProgram entries fetched from the loop program service and picks the entry that covers
 * the current time. update first refreshes the schedule when it has expired (updateSelf), then
 * chooses the current entry and loads its play info through the parent (updateCurrent); getUrl
 * asks getNextProgram for the entry to play. Time comes from sysTime, which takes a server or
 * device time recorded at the first refresh and adds the uptime elapsed since. mCondition lets
 * cancel abort a running download or parent update. Gaps, and any time after the schedule ends,
 * are filled by a shared placeholder program that shows an image.
 */
package com.ixraren.medialib;

import android.os.SystemClock;
import android.util.Log;

import com.ixraren.epg.cms.television.PPTVLoopInfo;
import com.ixraren.epg.cms.television.PPTVLoopProgramFactory;
import com.ixraren.epg.utils.UriUtils;
import com.ixraren.medialib.util.Condition;
import com.ixraren.player.core.BigArray;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayProgram;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PPTVLiveChannel extends PPTVPlayProgram {

    private static final String TAG = "PPTVLiveChannel";
    /**
     * Static, so every channel shares one clock base; each value is set only while it is still 0,
     * on the first refresh.
     */
    private static long sSysTime = 0;
    private static long sSysUpTime = 0;
    /**
     * One shared instance whose times are rewritten each time it fills a gap.
     */
    private static PPTVLiveProgram sFakeProgram = new PPTVLiveProgram();
    private static String sFakeUrl = UriUtils.getCmsHost() + "img/carousel/default.png";
    /**
     * The selection loops assume the entries ascend in time and stop at the first one that begins
     * after now.
     */
    private PPTVLiveProgram mLivePrograms[] = new PPTVLiveProgram[0];
    private PPTVLiveProgram mCurrentProgram;
    /**
     * Index where the schedule searches start; it is shifted when a merge drops old entries.
     */
    private int mCurrentIndex = 0;
    /**
     * An uptime deadline. It starts at 0, so the first update always refreshes.
     */
    private long mExpire;
    private Condition mCondition = new Condition();

    private PPTVLoopInfo mInfo;

    public PPTVLiveChannel(PPTVLoopInfo info, List<String> params) {
        super(params);
        mInfo = info;
        setProp(PROP_TITLE, mInfo.title);
        setProp(PROP_URL, "pptv:///vlp/" + info.station_id);
    }

    /**
     * Downloads the schedule again only when uptime has reached mExpire; otherwise it does
     * nothing.
     */
    public void updateSelf() {
        long now = SystemClock.uptimeMillis();
        Log.d(TAG, "updateSelf now: " + now);
        if (now >= mExpire) {
            try {
                Log.d(TAG, "updateSelf refreshing...");
                final PPTVLoopProgramFactory factory = new PPTVLoopProgramFactory();
                // The runnable, which cancels the factory's network request, is handed to
                // mCondition; when clear returns false the refresh is abandoned.
                if (!mCondition.clear(new Runnable() {
                    @Override
                    public void run() {
                        factory.cancelWhichDoNetworkRequest();
                    }
                }))
                    return;
                // A copy is edited so that replacing vid leaves mParams unchanged.
                List<String> params = new ArrayList<String>(mParams);
                UriUtils.replace(params, "vid", "" + mInfo.station_id);
                List<PPTVLoopInfo> infos = factory.syncDownloaDatas(params);
                mCondition.finish();
                Log.d(TAG, "updateSelf updating ...");

                PPTVLiveProgram livePrograms1[];
                // A first entry with no title is not a program: it is removed and its begin time
                // seeds sSysTime. Otherwise the device clock seeds it. An empty result throws here
                // and is caught below.
                if (infos.get(0).title == null) {
                    PPTVLiveProgram current = new PPTVLiveProgram(infos.remove(0), null, null);
                    if (sSysTime == 0)
                        sSysTime = current.mBeginTime;
                } else {
                    if (sSysTime == 0)
                        sSysTime = System.currentTimeMillis();
                }

                // The uptime is captured alongside sSysTime so that sysTime can add the time
                // elapsed since.
                if (sSysUpTime == 0) {
                    sSysUpTime = SystemClock.uptimeMillis();
                    Log.d(TAG, "updateSelf systime: " + sSysTime);
                }

                livePrograms1 = new PPTVLiveProgram[infos.size()];
                PPTVLoopInfo spot = null;
                PPTVLoopInfo prev = null;
                int c = 0;
                for (int i = 0; i < infos.size(); i++) {
                    PPTVLoopInfo info = infos.get(i);
                    // A type 3 entry is a spot. It is folded into the next program, which then
                    // begins at the spot's start. For example, a spot at 10:00:00 followed by a
                    // program at 10:00:30 gives one entry from 10:00:00 with mBeginTime2 at
                    // 10:00:30. A later spot replaces an earlier one, and a spot at the end is
                    // dropped.
                    if (info.type == 3) {
                        Log.d(TAG, "updateSelf spot title: " + info.title);
                        spot = info;
                    } else {
                        PPTVLiveProgram p = new PPTVLiveProgram(info, spot, prev);
                        prev = info;
                        spot = null;
                        livePrograms1[c++] = p;
                    }
                }

                // Trims the array to the c entries actually built.
                livePrograms1 = Arrays.copyOf(livePrograms1, c);
                PPTVLiveProgram livePrograms[] = livePrograms1;
                // Nothing to merge when either schedule is empty; the new one is used as it is.
                if (mLivePrograms == null || mLivePrograms.length == 0 ||
                        livePrograms1.length == 0)
                    livePrograms = livePrograms1;
                else {
                    Log.d(TAG, "updateSelf merging...");
                    int i = 0;
                    Log.d(TAG, "updateSelf mLivePrograms.length=" + mLivePrograms.length +
                            ", livePrograms1.length=" + livePrograms1.length);
                    // i skips old entries that end at or before the new schedule's first begin
                    // time.
                    long b = livePrograms1[0].mBeginTime;
                    while (i < mLivePrograms.length)
                        if (mLivePrograms[i].mEndTime > b)
                            break;
                        else
                            i++;

                    // j skips new entries that begin before the old schedule's last end time,
                    // since old entries already cover that span. Example: old A 8-9, B 9-10, C
                    // 10-11 and new B' 9-10, C' 10-11, D 11-12 give i=1 and j=2, so the result is
                    // B, C, D, of length 3+3-1-2=3.
                    long e = mLivePrograms[mLivePrograms.length - 1].mEndTime;
                    int j = 0;
                    while (j < livePrograms1.length)
                        if (livePrograms1[j].mBeginTime >= e)
                            break;
                        else
                            j++;
                    Log.d(TAG, "updateSelf i=" + i + ", j=" + j);
                    BigArray<PlayProgram> p0 = getProp(PROP_LIVE_PROGRAMS);
                    PlayProgram a0[] = p0.get();
                    // The new schedule adds nothing beyond the old one, so the old array is kept.
                    if (i == 0 && j == livePrograms1.length) {
                        livePrograms = mLivePrograms;
                    } else {
                        livePrograms = new PPTVLiveProgram[mLivePrograms.length + livePrograms1.length - i - j];
                        System.arraycopy(mLivePrograms, i, livePrograms, 0, mLivePrograms.length - i);
                        System.arraycopy(livePrograms1, j, livePrograms, mLivePrograms.length - i, livePrograms1.length - j);
                        PlayProgram a[] = new PlayProgram[mLivePrograms.length + livePrograms1.length - i - j];
                        System.arraycopy(a0, i, a, 0, a0.length - i);
                        // The current index moves with the dropped prefix. For example, index 2
                        // with i=1 becomes 1; if the current entry was dropped, the search
                        // restarts at 0.
                        if (mCurrentIndex >= i) {
                            mCurrentIndex -= i;
                            Log.d(TAG, "updateSelf adjust mCurrentIndex to " + mCurrentIndex);
                        } else {
                            mCurrentIndex = 0;
                        }
                    }
                }

                mLivePrograms = livePrograms;
                setProp(PROP_LIVE_PROGRAMS, BigArray.wrap(mLivePrograms));
                // 6000 * 1000 ms is 100 minutes until the next refresh.
                mExpire = now + 6000 * 1000;
                setProp(PROP_EXPIRE, mExpire);
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
        }
    }

    /**
     * Example: sSysTime 1,000,000 recorded at uptime 5,000, with uptime now 8,000, gives
     * 1,003,000. Before the first refresh both values are 0, so this returns plain uptime.
     */
    private static long sysTime() {
        return sSysTime + SystemClock.uptimeMillis() - sSysUpTime;
    }

    /**
     * Loads play info for one entry through the parent, with type "2" for a live entry (video type
     * 1) and "1" otherwise. The registered runnable lets cancel stop the parent's work, and a
     * refused clear skips the load.
     */
    private void updataProgram(PPTVLiveProgram p, PlayInfo param) throws Exception {
        if (!mCondition.clear(new Runnable() {
            @Override
            public void run() {
                PPTVLiveChannel.super.cancel();
            }
        }))
            return;
        super.setVidType(p.mId, p.mVideoType == 1 ? "2" : "1");
        super.update(param);
        mCondition.finish();
    }

    /**
     * Keeps the current entry while now is inside its window and it has not finished. A finished
     * entry moves now to its end time, so the search starts from its successor.
     */
    private void updateCurrent(PlayInfo param) throws Exception {
        long now = sysTime();
        Log.d(TAG, "updateCurrent now: " + now);
        if (mCurrentProgram != null)
            if (now >= mCurrentProgram.mEndTime || mCurrentProgram.mFinished) {
                if (now < mCurrentProgram.mEndTime && mCurrentProgram.mFinished) {
                    Log.d(TAG, "updateCurrent adjust now to endtime " + mCurrentProgram.mEndTime);
                    now = mCurrentProgram.mEndTime;
                }
            } else {
                Log.d(TAG, "updateCurrent not changing program");
                PPTVLiveProgram p = mCurrentProgram;
                updataProgram(p, param);
                // When the same entry continues, the seek position is cleared so playback is not
                // moved.
                setProp(PlayProgram.PROP_SEEK_POS, null);
                return;
            }
        // A seek position is set only when no entry was current, which is the first pick or a pick
        // after clearCurrent.
        boolean seek = mCurrentProgram == null;
        mCurrentProgram = null;
        for (int i = mCurrentIndex; i < mLivePrograms.length; ++i) {
            PPTVLiveProgram p = mLivePrograms[i];
            if (now >= p.mBeginTime) {
                if (now < p.mEndTime) {
                    Log.d(TAG, "updateCurrent use program " + i);
                    updataProgram(p, param);
                    p.mFinished = false;
                    setProp(PlayProgram.PROP_PLAY_URL, null);
                    setProp(PlayProgram.PROP_MINE_TYPE, null);
                    // On a first pick a live entry starts at 0, as does one whose spot is still
                    // playing. Otherwise the seek skips into the main part: with mBeginTime2 at
                    // 10:00:30 and now 10:05:30, the seek is 300,000 ms.
                    if (seek) {
                        if (p.isLive())
                            setProp(PlayProgram.PROP_SEEK_POS, 0);
                        else if (now < p.mBeginTime2)
                            setProp(PlayProgram.PROP_SEEK_POS, 0);
                        else
                            setProp(PlayProgram.PROP_SEEK_POS, (int) (now - p.mBeginTime2));
                    } else
                        setProp(PlayProgram.PROP_SEEK_POS, null);
                    if (p.isLive()) {
                        // The value is negative while the entry runs; two minutes before its end
                        // it is -120,000.
                        int tailPos = (int) (now - p.mEndTime);
                        setProp(PlayProgram.PROP_TAIL_POS, tailPos);
                        Log.d(TAG, "updateCurrent set live tail pos to " + tailPos);
                    }
                    mCurrentProgram = p;
                    mCurrentIndex = i;
                    setProp(PROP_LIVE_INDEX, i);
                    setProp(PROP_LIVE_TIME, p.mBeginTime);
                    setProp(PlayProgram.PROP_DURATION, (int) (p.mEndTime - p.mBeginTime));
                }
            } else {
                // The first entry that begins after now ends the search; if nothing is current
                // yet, the placeholder image covers the gap until that entry begins.
                if (mCurrentProgram == null) {
                    // fill the gap until the next program begins
                    Log.w(TAG, "updateCurrent use fake program");
                    sFakeProgram.mBeginTime = now;
                    sFakeProgram.mEndTime = p.mBeginTime;
                    p = sFakeProgram;
                    p.mFinished = false;
                    setProp(PlayProgram.PROP_PLAY_URL, sFakeUrl);
                    setProp(PlayProgram.PROP_PLAY_URLS, null);
                    setProp(PlayProgram.PROP_MINE_TYPE, "image/png");
                    setProp(PROP_LIVE_INDEX, null);
                    setProp(PROP_LIVE_TIME, p.mBeginTime);
                    setProp(PlayProgram.PROP_DURATION, (int) (p.mEndTime - p.mBeginTime));
                    setProp(PlayProgram.PROP_SEEK_POS, null);
                    mCurrentProgram = p;
                }
                break;
            }
        }
        // The schedule ran out, or was empty, before any entry covered now.
        if (mCurrentProgram == null) {
            Log.w(TAG, "updateCurrent at end, use fake program");
            sFakeProgram.mBeginTime = now;
            // No program is left, so the image stands for as long as the duration still fits in
            // an int.
            sFakeProgram.mEndTime = Integer.MAX_VALUE + now;
            PPTVLiveProgram p = sFakeProgram;
            p.mFinished = false;
            setProp(PlayProgram.PROP_PLAY_URL, sFakeUrl);
            setProp(PlayProgram.PROP_PLAY_URLS, null);
            setProp(PlayProgram.PROP_MINE_TYPE, "image/png");
            setProp(PROP_LIVE_INDEX, null);
            setProp(PROP_LIVE_TIME, p.mBeginTime);
            setProp(PlayProgram.PROP_DURATION, (int) (p.mEndTime - p.mBeginTime));
            setProp(PlayProgram.PROP_SEEK_POS, null);
            mCurrentProgram = p;
        }
    }

    @Override
    public String getUrl() {
        PPTVLiveProgram prog = getNextProgram();
        return prog != null ? prog.getUrl() : null;
    }

    /**
     * Chooses by the same rules as updateCurrent but changes no state, because it only works out
     * which entry the URL comes from.
     */
    private synchronized PPTVLiveProgram getNextProgram() {
        long now = sysTime();
        Log.d(TAG, "getNextProgram now: " + now);
        if (mCurrentProgram != null)
            if (now >= mCurrentProgram.mEndTime || mCurrentProgram.mFinished) {
                if (now < mCurrentProgram.mEndTime && mCurrentProgram.mFinished) {
                    Log.d(TAG, "getNextProgram adjust now to endtime " + mCurrentProgram.mEndTime);
                    now = mCurrentProgram.mEndTime;
                }
            } else {
                Log.d(TAG, "getNextProgram not changing program");
                // A set seek position marks a first pick. Once the main part has begun, no URL is
                // returned.
                boolean only_program = hasProp(PlayProgram.PROP_SEEK_POS);
                if (only_program && now >= mCurrentProgram.mBeginTime2) {
                    Log.d(TAG, "getNextProgram skip spot");
                    return null;
                }
                return mCurrentProgram;
            }
        // With no current entry, the same null rule applies to the entry that is found.
        boolean only_program = mCurrentProgram == null;
        for (int i = mCurrentIndex; i < mLivePrograms.length; ++i) {
            PPTVLiveProgram p = mLivePrograms[i];
            if (now < p.mBeginTime)
                break;
            if (now < p.mEndTime) {
                Log.d(TAG, "getNextProgram use program " + i);
                if (only_program && now >= p.mBeginTime2) {
                    Log.d(TAG, "getNextProgram skip spot");
                    return null;
                }
                return p;
            }
        }
        return null;
    }

    @Override
    public void update(PlayInfo param) throws Exception {
        // Reset before the refresh and the selection, each of which registers its own cancel
        // action.
        mCondition.reset();
        updateSelf();
        updateCurrent(param);
        // If no refresh happened or it failed, mExpire is pushed a minute out so that every update
        // does not retry at once.
        if (mExpire <= SystemClock.uptimeMillis())
            mExpire = SystemClock.uptimeMillis() + 60 * 1000;
    }

    @Override
    public boolean cancel() {
        // Returns true whatever state the condition is in.
        mCondition.cancel();
        return true;
    }

    public PPTVLiveProgram getCurrentProgram() {
        return mCurrentProgram;
    }

    /**
     * Makes the next updateCurrent pick afresh and set a seek position.
     */
    public void clearCurrent() {
        mCurrentProgram = null;
    }
}
