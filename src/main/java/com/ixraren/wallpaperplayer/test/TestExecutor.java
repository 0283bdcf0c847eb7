/*
 * Runs a scripted series of player operations each time a program becomes prepared; the
 * constructor registers it as a status listener. The script from the shared Config is split on "|"
 * into steps, each a delay in seconds followed by an operation letter. PREPARED resets the step
 * counter and posts the first step on the main looper, and each run performs one step and
 * schedules the next. Unless error-stop is set, ERROR advances to the next program or removes the
 * player; STOPPED cancels the pending step.
 */
package com.ixraren.wallpaperplayer.test;

import android.os.Handler;
import android.os.Looper;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.PlayListener;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;

import java.util.Random;

class TestExecutor extends PlayListener implements Runnable, Dumpable {
    static Config sConfig = new Config();

    /**
     * Index of the next step to run; reset on each PREPARED.
     */
    private int mCount;
    private Handler mHander = new Handler(Looper.getMainLooper());
    private BasePlayer mPlayer;
    private boolean mRandTime;
    private int     mDuration;
    private boolean mErrorStop;
    private int     mElapse;
    private Random  mRand;

    private int[]  mIntervals;
    private char[] mOperations;

    TestExecutor(BasePlayer player) {
        mPlayer = player;
        mPlayer.addPlayStatusChangeListener(this, BasePlayer.FLAG_FIRST_PROVIDER);
        // Parsing examples: "5t" gives 5 s then t, "p" gives 3 s then p, and an empty step gives 5
        // s with operation 0. A non-numeric prefix throws NumberFormatException here.
        String op = sConfig.getProp(Config.PROP_OPERATION);
        // With no script mIntervals is empty and mOperations stays null; next never schedules, so
        // run never indexes the null array.
        if (op == null) {
            mIntervals = new int[0];
        } else {
            String[] vs = op.split("\\|");
            mIntervals = new int[vs.length];
            mOperations = new char[vs.length];
            for (int i = 0; i < vs.length; i++) {
                op = vs[i];
                if (op.length() < 1) {
                    mIntervals[i] = 5;
                    mOperations[i] = 0;
                } else if (op.length() == 1) {
                    mIntervals[i] = 3;
                    mOperations[i] = op.charAt(0);
                } else {
                    mIntervals[i] = Integer.parseInt(op.substring(0, op.length() - 1));
                    mOperations[i] = op.charAt(op.length() - 1);
                }
            }
        }
        // Both fields start false, so an unset key keeps them false.
        mRandTime   = sConfig.getPropDef(Config.PROP_RANDOM_TIME, mRandTime);
        mErrorStop  = sConfig.getPropDef(Config.PROP_ERROR_STOP,  mErrorStop);
        mRand       = new Random();
    }

    @Override
    public void onProgramStateChanged(PlayStatus.ProgramState state) {
        switch (state) {
        case PREPARED:
            // The duration is saved per program as the bound for random seeks and as the end
            // position used by 't' when there is no next program.
            mDuration = mPlayer.getDuration();
            mCount = 0;
            next();
            break;
        case ERROR:
            if (!mErrorStop) {
                // A false return from seekTo is treated as "no next program", and playback is
                // removed.
                if (!mPlayer.seekTo(PlayInfo.SEEK_INDEX_NEXT, 0)) {
                    mPlayer.remove();
                }
            }
            break;
        case STOPPED:
            mHander.removeCallbacks(this);
            break;
        default:
            break;
        }
    }

    @Override
    public void run() {
        // A step that fires after the program left the prepared state is dropped, and mCount does
        // not advance.
        if (getProgramStatus() == null || ! getProgramStatus().isPrepared()) {
            return;
        }
        char operation = mOperations[mCount];
        switch (operation) {
        case 't':
            // Moves to the next program, or seeks to the end of the current one when that fails.
            if (! mPlayer.seekTo(PlayInfo.SEEK_INDEX_NEXT, 0)) {
                mPlayer.seekTo(-1, mDuration);
            }
            break;
        case 'p': //pause/resume
            mPlayer.toggle();
            break;
        case 's': //seek
            // nextInt needs a positive bound, so a zero duration throws IllegalArgumentException
            // here.
            mPlayer.seekTo(-1, mRand.nextInt(mDuration));
            break;
        }
        // An unknown operation, including 0 from an empty step, only advances to the next step.
        mCount ++;
        next();
    }
    private void next() {
        // Removing first keeps at most one step pending, even if PREPARED arrives while a step is
        // queued.
        mHander.removeCallbacks(this);
        if (mCount < mIntervals.length) {
            mElapse = mIntervals[mCount] * 1000;
            if (mRandTime) {
                // The delay is uniform in [0, interval), e.g. 5 s gives 0 to 4999 ms. A step like
                // "0t" with random time on throws, because the bound is 0.
                mElapse = mRand.nextInt(mElapse);
            }
            mHander.postDelayed(this, mElapse);
        }
    }

    @Override
    public void dump(Dumpper d) {
        d.dump("sConfig", sConfig);
        d.dump("mIntervals",  mIntervals);
        d.dump("mOperations", mOperations);
        d.dump("mRandTime",   mRandTime);
        d.dump("mErrorStop",  mErrorStop);
        d.dump("mDuration",   mDuration);
        d.dump("mCount",      mCount);
        d.dump("mElapse",     mElapse);
    }

    static class Config extends PropertySet {
        /**
         * Preset scripts for the menu; null means no steps.
         */
        public static final PropConfigurableKey<String> PROP_OPERATION = new PropConfigurableKey<String>(
            "操作", new String[] {null, "5t", "60t", "5p|5p|5s|10t", "5p|5s|5p|10t",
            "30s|30s|30s|30s|10t", "10s|1s|1s|1s|10t"});
        public static final PropConfigurableKey<Boolean> PROP_RANDOM_TIME = new PropConfigurableKey<Boolean>(
            "随机时间");
        public static final PropConfigurableKey<Boolean> PROP_ERROR_STOP  = new PropConfigurableKey<Boolean>(
            "停在错误状态");
    }

}
