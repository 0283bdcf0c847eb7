/*
 * Tracks one program's PlayInfo on its assigned player and display, forwarding events, errors and
 * state changes from the info to the player. It also keeps position timers sorted by time. Callers
 * report playback progress through onTime, which fires the timers crossed since the last reported
 * time and returns the next position worth waiting for. setTime moves that reference point without
 * firing anything. Plain playback fires every timer, a forward seek only those flagged to stick to
 * seeks, and a backward seek only those flagged to revert.
 */
package com.ixraren.wallpaperplayer.media;

import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;

import java.util.ArrayList;
import java.util.List;

// PlayInfo with a MediaTaskPlayer assigned.
class MediaPlayInfo implements Dumpable {
    MediaProgramPlayerPool.Display mDisplay;
    PlayInfo mInfo;
    int mSwitchPending;

    /**
     * Receives the event that fired the timer, the reported time and the timer's own position.
     */
    public interface OnTimerListener {
        void onTimer(int event, int time, int position);
    }

    static class Timer implements Dumpable {
        int mFlags;
        OnTimerListener mListener;
        int mPosition;

        public void dump(Dumpper dumpper) {
            dumpper.dump("mPosition", mPosition);
            dumpper.dump("mFlags", mFlags);
            dumpper.dump("mListener", mListener);
        }

        public String toString() {
            return mPosition + " " + mFlags;
        }
    }

    /**
     * addTimer keeps this list in ascending mPosition order, and onTime's early returns and breaks
     * rely on that order.
     */
    List<Timer> mTimers = new ArrayList<Timer>();

    /**
     * Each seek event value equals the flag bit a timer needs in order to react to it; play-over
     * is zero, so it matches every timer.
     */
    public static final int TIME_EVENT_PLAY_OVER = 0x0;
    public static final int TIME_EVENT_SEEK_OVER = 0x2;
    public static final int TIME_EVENT_BACK_OVER = 0x4;

    public static final int TIME_FLAG_ONE_SHOT = 0x1;
    public static final int TIME_FLAG_STICK_SEEK = 0x2;
    public static final int TIME_FLAG_REVERT = 0x4;

    /**
     * Time given by the previous onTime or setTime call; only timers between it and the new time
     * fire.
     */
    int mLastTime = 0;

    MediaTaskPlayer mPlayer;
    PlayInfo mJointInfo;
    int mJointOffset;


    MediaPlayInfo(MediaTaskPlayer player, PlayInfo info, MediaProgramPlayerPool.Display display) {
        mPlayer = player;
        mInfo = info;
        mDisplay = display;
    }

    /**
     * Copies only the player, info and display, so the copy starts with no timers, a last time of
     * zero and no joint info.
     */
    MediaPlayInfo(MediaPlayInfo other) {
        mPlayer = other.mPlayer;
        mInfo = other.mInfo;
        mDisplay = other.mDisplay;
    }

    public void dump(Dumpper dumpper) {
        dumpper.dump("mPlayer", mPlayer);
        dumpper.dump("mInfo", mInfo);
        dumpper.dump("mDisplay", mDisplay);
        dumpper.dump("mSwitchPending", mSwitchPending);
        dumpper.dump("mTimers", mTimers);
        dumpper.dump("mLastTime", mLastTime);
        dumpper.dump("mJointInfo", mJointInfo);
        dumpper.dump("mJointOffset", mJointOffset);
    }

    void onEvent(int what, int extra) {
        // The player hears of the event only when the info accepts it.
        if (mInfo.onEvent(what, extra)) {
            mPlayer.onEvent(mInfo, what, extra);
        }

    }

    void onError(String err, int extra) {
        mInfo.onError(err, extra);
        mPlayer.onError(mInfo, err, extra);
    }

    public void onError(String err, Exception e) {
        mInfo.onError(err, e);
        onError();
    }

    void onError() {
        mPlayer.onError(mInfo, mInfo.getProp(PlayInfo.PROP_ERROR), mInfo.getProp(PlayInfo.PROP_ERROR_EXTRA));
    }

    boolean onInfoUpdated(PropKey<?> key) {
        return mPlayer.onInfoUpdated(mInfo, key);
    }

    void onStateChangeTo(PlayStatus.ProgramState state) {
        mPlayer.onStateChangeTo(mInfo, state);
    }

    <E> void setProp(PropKey<E> key, E val) {
        mInfo.setProp(key, val);
    }

    <E> E getProp(PropKey<E> key) {
        return mInfo.getProp(key);
    }

    <E> E getPropDef(PropKey<E> key, E def) {
        E val = mInfo.getProp(key);
        return (val == null) ? def : val;
    }

    /**
     * Fires the timer when its flags hold every bit of event, and returns true for a one-shot
     * timer so the caller removes it. For example, flags STICK_SEEK (2) match SEEK_OVER (2) but
     * not BACK_OVER (4).
     */
    boolean invokeTime(int event, int time, Timer tm) {
        if ((tm.mFlags & event) == event) {
            // without a listener the time is reported as a play timer event
            if (tm.mListener == null)
                onEvent(PlayInfo.EVENT_PLAY_TIMER, time);
            else
                tm.mListener.onTimer(event, time, tm.mPosition);
            if ((tm.mFlags & TIME_FLAG_ONE_SHOT) != 0)
                return true;
        }
        return false;
    }

    void setTime(int time) {
        mLastTime = time;
    }

    // return next msec of interest
    int onTime(int event, int time) {
        int lastTime = mLastTime;
        Timer t;
        int j;

        if (event == TIME_EVENT_SEEK_OVER && time < mLastTime)
            event = TIME_EVENT_BACK_OVER;
        mLastTime = time;
        if (event == TIME_EVENT_PLAY_OVER)
            for (j = 0; j < mTimers.size(); j++) {
                t = mTimers.get(j);
                // Forward play fires timers in (lastTime, time]. For example, timers at 100, 200
                // and 300 with lastTime 50 and time 250 fire 100 and 200, and 300 is returned.
                if (t.mPosition <= lastTime)
                    continue;
                if (t.mPosition > time)
                    return t.mPosition;
                if (invokeTime(event, time, t)) {
                    mTimers.remove(j);
                    j--;
                }
            }
        else if (event == TIME_EVENT_SEEK_OVER)
            for (j = 0; j < mTimers.size(); j++) {
                t = mTimers.get(j);
                if (t.mPosition <= lastTime)
                    continue;
                // A seek fires only timers strictly before the target; a timer exactly at the
                // target is returned as the next one instead.
                if (t.mPosition >= time)
                    return t.mPosition;
                if (invokeTime(event, time, t)) {
                    mTimers.remove(j);
                    j--;
                }
            }
        else {
            // Going back walks from the end, so removals do not shift timers still to visit, and
            // fires timers in [time, lastTime). For example, lastTime 350 and time 150 fire 300,
            // then 200, and stop at 100.
            for (j = mTimers.size() - 1; j >= 0; j--) {
                t = mTimers.get(j);
                if (t.mPosition < time)
                    break;
                if (t.mPosition >= lastTime)
                    continue;
                if (invokeTime(event, time, t))
                    mTimers.remove(j);
            }
            // The timer after slot j is the first at or after time, the next one to play over.
            if (j + 1 < mTimers.size())
                return mTimers.get(j + 1).mPosition;
        }
        // Returned when no timer lies ahead.
        return -1;
    }

    void addTimer(int time, int flags, OnTimerListener listener) {
        Timer t = new Timer();
        int k;

        t.mPosition = time;
        t.mFlags = flags;
        t.mListener = listener;
        // A new timer goes before the first strictly later one, so timers at the same position
        // keep the order they were added in.
        for (k = 0; k < mTimers.size(); k++)
            if (mTimers.get(k).mPosition > time) {
                mTimers.add(k, t);
                return;
            }
        mTimers.add(t);
    }

    /**
     * A timer with no flags and no listener reacts only to plain playback, reported as a play
     * timer event each time it is passed.
     */
    void addTimer(int time) {
        addTimer(time, 0, null);
    }

}
