/*
 * Runs media playback for a play task on top of the TaskPlayer lifecycle hooks. doPrepare takes a
 * display from the shared pool, doPlay allocates a program player from MediaProgramPlayerPool and
 * starts it, and doStop or a later doInit releases it. When the package carries a spots task
 * binder, a second MediaTaskPlayer sharing the same display is built for it; a package in SPOTS
 * mode makes the player act as its own spots player. Program data lacking a play URL is fetched
 * from the task on WorkThreadPool, and mUpdatingInfo, guarded by getLock(), keeps one fetch per
 * info while other callers wait on the PlayInfo monitor.
 */
package com.ixraren.wallpaperplayer.media;

import android.os.IBinder;
import android.os.RemoteException;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropValue;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThreadPool;
import com.ixraren.wallpaperplayer.player.TaskPlayer;

public class MediaTaskPlayer extends TaskPlayer {
    private static final String TAG = MediaTaskPlayer.class.getSimpleName();

    private static PlayInfo sInfo; // 静态能力集

    /**
     * Set for players built by the private constructor and for a player in SPOTS mode; it selects
     * the joint branch in doInit and doPlay.
     */
    private boolean mIsJoint;

    private PlayInfo mInfo;

    private MediaProgramPlayer mProgramPlayer;

    /**
     * Info whose program fetch is in progress, or null; updateProgram reads and writes it under
     * getLock().
     */
    private PlayInfo mUpdatingInfo;
    private MediaTaskPlayer mSpotsPlayer;
    private IPlayTask mSpotsTask;
    /**
     * Result of the last sjoint call; when sjoint hands back this same object, doInit marks the
     * info ready instead of replacing it.
     */
    private PlayInfo mJointInfo;

    static {
        // Built once when the class loads, so getStaticInfo answers from these capabilities
        // without any instance.
        sInfo = new PlayInfo();
        sInfo.setProp(PlayInfo.PROP_CAPS, ExtendMediaPlayer.getStaticCaps());
    }

    protected MediaProgramPlayerPool.Display mDisplay;

    public static PropValue getStaticInfo(String key) {
        Object value = sInfo.getProp(key);
        // Wraps the raw value so a missing key yields null rather than a PropValue around null.
        return value == null ? null : new PropValue(value);
    }

    public static <E> E getStaticInfo(PropKey<E> key) {
        return sInfo.getProp(key);
    }

    public MediaTaskPlayer(IPlayTask task) {
        super(task);
    }


    /**
     * Spots players share the parent's display and start in joint mode.
     */
    private MediaTaskPlayer(IPlayTask task, MediaProgramPlayerPool.Display display) {
        super(task);
        mDisplay = display;
        mIsJoint = true;
    }

    @Override
    protected boolean doStart() {
        PlayPackage pack = getPackage();
        if (pack != null) {
            // A SPOTS-mode package makes this player announce itself as its own spot task;
            // doPrepare then starts it at index 0 and doStop withdraws the announcement.
            if (pack.getProp(PlayPackage.PROP_MODE) == PlayPackage.Mode.SPOTS) {
                Log.d(TAG, "doStart fake spots task");
                pendingNotifySpotTask(this, this);
                mSpotsPlayer = this;
                mIsJoint = true;
            }
        }
        return true;
    }

    @Override
    protected boolean doPrepare(PlayPackage pack) {
        Log.d(TAG, "doPrepare");
        mDisplay = MediaProgramPlayerPool.getInstance().getDisplay(pack.getContext());
        if (mSpotsPlayer == this) {
            pack.setProp(PlayPackage.PROP_START_INDEX, 0);
        } else {
            // An empty package that is still STARTING is switched to ERROR and the change queued
            // for listeners, yet preparation still reports success.
            if (pack.getProgramCount() == 0) {
                PlayStatus status = getStatusNoLock();
                if (status.getPackageState() == PlayStatus.PackageState.STARTING) {
                    status.setPackageState(PlayStatus.PackageState.ERROR);
                    pendingNotifyStatus();
                }
            }
            IBinder binder = pack.getProp(PlayPackage.PROP_SPOTS_TASK);
            if (binder != null) {
                try {
                    // If the remote spots process dies, mDeathRecipient clears the spot task; a
                    // failed link is only logged and setup continues.
                    binder.linkToDeath(mDeathRecipient, 0);
                } catch (RemoteException e) {
                    Log.w(TAG, "doPrepare", e);
                }

                mSpotsTask = IPlayTask.Stub.asInterface(binder);
                // The proxy is wrapped so the spots task's base package is fetched once and then
                // served from a local copy.
                mSpotsTask = new SpotPlayTask(mSpotsTask);
                if (mSpotsTask != null) {
                    mSpotsPlayer = new MediaTaskPlayer(mSpotsTask, mDisplay);
                    setSpotTask(mSpotsTask);
                }
            }
        }

        return true;
    }

    @Override
    protected boolean doInit(PlayInfo info) {
        Log.d(TAG, "doInit");
        mInfo = info;
        if (mIsJoint) {
            Log.d(TAG, "doInit mJointInfo: " + mJointInfo);
            PlayInfo jointInfo = ExtendMediaPlayer.sjoint(getPackage(), info, mJointInfo);
            if (mJointInfo != null && mJointInfo == jointInfo) {
                mInfo.getStatus().setReady();
            } else {
                mJointInfo = jointInfo;
            }
        }
        // A fetch still running for a different info is cancelled before the new info is used.
        cancelUpdateProgram(info);
        // With a spots task attached, any current program player is released and the program for
        // the new info is fetched without a player to notify.
        if (mSpotsTask != null) {
            if (mProgramPlayer != null) {
                mProgramPlayer.stop();
                MediaProgramPlayerPool.getInstance().free(mProgramPlayer);
                mProgramPlayer = null;
            }

            updateProgram(null, info);
        }

        return true;
    }

    @Override
    protected boolean doPlay(PlayInfo info) {
        Log.d(TAG, "doPlay info: " + info);
        // The joint branch reuses or allocates a player and passes both the plain and the joint
        // info; the other branch releases the old player and allocates a fresh one for mInfo.
        if (mIsJoint && info != null && mJointInfo != null) {
            Log.d(TAG, "doPlay mJointInfo: " + mJointInfo);
            if (mProgramPlayer == null) {
                mProgramPlayer = MediaProgramPlayerPool.getInstance().alloc();
            }
            mProgramPlayer.play(this, mInfo, mJointInfo, mDisplay);
        } else {
            if (mProgramPlayer != null) {
                mProgramPlayer.stop();
                MediaProgramPlayerPool.getInstance().free(mProgramPlayer);
                mProgramPlayer = null;
            }
            // Cancelling only on a changed info keeps a fetch for the same info alive.
            if (mInfo != info) {
                mInfo = info;
                cancelUpdateProgram(info);
            }

            if (mInfo != null) {
                mProgramPlayer = MediaProgramPlayerPool.getInstance().alloc();
                mProgramPlayer.play(this, mInfo, mDisplay);
            }

        }
        return true;
    }

    @Override
    protected <E> boolean doConfig(PropConfigurableKey<E> key, E value) {
        Log.d(TAG, "doConfig: key=" + key.getName() + ", value=" + value);
        // Options the program player rejects fall through to the base class, as do all options
        // when no player is allocated.
        return mProgramPlayer != null && mProgramPlayer.config(key, value) ? true : super.doConfig(key, value);
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onBandwidth(int bandwidth) {
    }

    /**
     * Returns true at once when info already has a play URL. Otherwise it returns false and
     * fetches on a worker thread: with no player the fetch does not wait for one in progress and
     * its result is dropped, while with a player it waits for a running fetch and reports the
     * outcome through onProgramUpdated.
     */
    boolean updateProgram(final MediaProgramPlayer player, final PlayInfo info) {
        Log.d(TAG, "updateProgram: index=" + info.getIndex());
        boolean result = true;
        if (info.hasPlayUrl()) {
            info.getPlayUrl();
        } else {
            result = false;
            WorkThreadPool.post(new Runnable() {
                @Override
                public void run() {
                    if (player == null) {
                        updateProgram(info, false);
                    } else {
                        boolean result = updateProgram(info, true);
                        player.onProgramUpdated(info, result);
                    }
                }
            });
        }

        return result;
    }

    /**
     * A remote cancel failure is only logged; the slot is cleared either way so a new fetch can
     * claim it.
     */
    private void cancelUpdateProgram(PlayInfo info) {
        if (mUpdatingInfo != null && mUpdatingInfo != info) {
            try {
                getTask().cancel(mUpdatingInfo.getIndex());
            } catch (Exception e) {
                Log.w(TAG, "doPlay", e);
            }

            mUpdatingInfo = null;
        }
    }

    private boolean updateProgram(PlayInfo info, boolean wait) {
        Log.d(TAG, "updateProgram: index=" + info.getIndex() + ", wait=" + wait);

        synchronized (getLock()) {
            // Only the info held in mInfo may fetch; a stale info gets error ("system", 4) and
            // false.
            if (mInfo != info) {
                info.onError("system", 4);
                return false;
            }

            cancelUpdateProgram(info);

            // The first caller claims the slot and fetches itself, so wait is forced false. A
            // later caller with wait false gives up; with wait true it blocks until PROP_UPDATING
            // clears and then returns true whatever the fetch outcome was.
            if (mUpdatingInfo == null) {
                mUpdatingInfo = info;
                info.setProp(PlayInfo.PROP_UPDATING, true);
                wait = false;
            } else if (!wait) {
                return false;
            }
        }

        if (wait) {
            Log.d(TAG, "updateProgram, wait for finish");
            synchronized (info) {
                // Looping guards against wakeups before the finally block below clears the flag.
                while (info.hasProp(PlayInfo.PROP_UPDATING)) {
                    try {
                        info.wait();
                    } catch (Exception e) {
                        Log.w(TAG, "updateProgram", e);
                    }
                }
            }
            Log.d(TAG, "updateProgram, wait finished");
            return true;
        }

        boolean result = false;
        try {
            Log.d(TAG, "updateProgram, start update");
            int index = info.getIndex();
            PlayProgram program = getTask().getProgram(index, info);
            if (program != null) {
                Log.w(TAG, "updateProgram, finished");
                // For live packages the fetched program is merged with the package's stored
                // program; when the stored expiry is set and differs, the live schedule and expiry
                // are copied into the package and a program-changed event is raised.
                if (isLive(info.getPackage())) {
                    PlayProgram prog = getPackage().getProgram(index);
                    program.merge(prog);
                    Long oldExpire = prog.getProp(PlayProgram.PROP_EXPIRE);
                    Long newExpire = program.getProp(PlayProgram.PROP_EXPIRE);
                    if (oldExpire != null && !oldExpire.equals(newExpire)) {
                        prog.apply(program, PlayProgram.PROP_LIVE_PROGRAMS);
                        prog.apply(program, PlayProgram.PROP_EXPIRE);
                        onEvent(info, PlayInfo.EVENT_PROGRAM_CHANGED, PlayProgram.getPropIndex(PlayProgram.PROP_LIVE_PROGRAMS));
                    }
                }

                info.setProp(PlayInfo.PROP_PROGRAM, program);
                onInfoUpdated(info, PlayInfo.PROP_PROGRAM);
                if (info.hasPlayUrl()) {
                    info.getPlayUrl();
                    result = true;
                } else {
                    // A program that still lacks a play URL counts as a failed fetch.
                    info.onError("provider", 200404);
                }
            } else {
                info.onError("provider", 0);
                Log.w(TAG, "updateProgram, failed with null");
            }

        } catch (Exception e) {
            Log.w(TAG, "updateProgram", e);
            info.onError("provider", e);
        } finally {
            // Runs even after an exception: frees the slot, clears PROP_UPDATING and wakes every
            // waiter, taking info's monitor because notifyAll requires it.
            synchronized (getLock()) {
                if (mUpdatingInfo == info) {
                    mUpdatingInfo = null;
                }
                info.setProp(PlayInfo.PROP_UPDATING, null);
                synchronized (info) {
                    info.notifyAll();
                }
            }
        }

        return result;
    }

    boolean switchPlayer(PlayInfo info, MediaProgramPlayer player) {
        synchronized (getLock()) {
            // A replacement player is taken only while info is still the current one; otherwise
            // mProgramPlayer stays unchanged and false is returned.
            if (getInfo() == info) {
                mProgramPlayer = player;
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean doSeek(int msec) {
        Log.d(TAG, "doSeek: msec=" + msec);
        // In shift-live mode msec is an offset from PROP_LIVE_TIME, so a live time of 1000000 with
        // msec -30000 seeks to 970000. Without a live time the seek fails; a player that cannot
        // shift is restarted through replay with PROP_LIVE_SEEK_TO.
        if (isLiveShift()) {
            Long liveTime = getInfo().getProp(PlayProgram.PROP_LIVE_TIME);
            if (liveTime == null) {
                return false;
            }
            if (mProgramPlayer.canLiveShift()) {
                mProgramPlayer.seekToLive(liveTime + msec);
            } else {
                PlayInfo info = new PlayInfo();
                info.setProp(PlayInfo.PROP_LIVE_SEEK_TO, liveTime + msec);
                return super.replay(info);
            }
        } else {
            mProgramPlayer.seekTo(msec);
        }
        return true;
    }

    @Override
    protected boolean doPause() {
        Log.d(TAG, "doPause");
        // Requires an allocated program player, as do doResume, doSeek and updateStatus.
        mProgramPlayer.pause();
        return true;
    }

    @Override
    protected boolean doResume() {
        Log.d(TAG, "doResume");
        mProgramPlayer.resume();
        return true;
    }

    @Override
    protected void updateStatus(PlayStatus.ProgramStatus status) {
        // The position is taken only after the program is prepared.
        if (status.isPrepared()) {
            status.setPosition(mProgramPlayer.getCurrentPosition());
        }
    }

    @Override
    protected boolean doStop() {
        Log.d(TAG, "doStop");
        // Undoes the self-announcement made in doStart for SPOTS mode.
        if (mSpotsPlayer == this) {
            Log.d(TAG, "doStop fake spots task");
            pendingNotifySpotTask(null, null);
        }
        if (mProgramPlayer != null) {
            mProgramPlayer.stop();
            MediaProgramPlayerPool.getInstance().free(mProgramPlayer);
            mProgramPlayer = null;
        }
        return true;
    }

    @Override
    protected boolean doFree() {
        if (mSpotsTask != null) {
            mSpotsTask.asBinder().unlinkToDeath(mDeathRecipient, 0);
        }
        // Only a separately built spots player is removed; the self-reference from SPOTS mode is
        // left alone.
        if (mSpotsPlayer != null && mSpotsPlayer != this) {
            mSpotsPlayer.remove();
            mSpotsPlayer = null;
        }
        return true;
    }

    @Override
    protected int getNext() {
        Log.d(TAG, "getNext");
        // Live packages stay on the current index instead of advancing.
        return isLive(getPackage()) ? getStatus2().getIndex() : super.getNext();
    }

    private boolean isLive(PlayPackage pkg) {
        PlayPackage.Mode mode = pkg.getProp(PlayPackage.PROP_MODE);
        return mode == PlayPackage.Mode.LIVE || mode == PlayPackage.Mode.VIRTUAL_LIVE
                || mode == PlayPackage.Mode.SHIFT_LIVE;
    }

    private boolean isLiveShift() {
        PlayPackage.Mode mode = getPackage().getProp(PlayPackage.PROP_MODE);
        return mode == PlayPackage.Mode.SHIFT_LIVE;
    }


    @Override
    protected TaskPlayer getSpotPlayer(IPlayTask task) {
        Log.d(TAG, "getSpotPlayer");
        // This subclass skips the SPOTS check of doStart and always begins at index 0.
        mSpotsPlayer = new MediaTaskPlayer(task, mDisplay) {

            @Override
            protected boolean doStart() {
                return true;
            }

            @Override
            protected boolean doPrepare(PlayPackage pack) {
                pack.setProp(PlayPackage.PROP_START_INDEX, 0);
                return true;
            }
        };
        return mSpotsPlayer;
    }

    private IBinder.DeathRecipient mDeathRecipient
            = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            setSpotTask(null);
        }
    };

    /**
     * Registers a dump entry that prints the class-wide capabilities.
     */
    public static void staticDump(Dumpper dumper) {
        dumper.dump(null, new Dumpable() {
            @Override
            public String toString() {
                return "MEDIATASKPLAYER";
            }

            @Override
            public void dump(Dumpper dumper) {
                dumper.dump("sInfo", sInfo);
            }
        });
    }

    @Override
    public void dump(Dumpper dumper) {
        // Adds the allocated player, the fetch in progress and the display to the base class dump.
        super.dump(dumper);
        dumper.dump("mProgramPlayer", mProgramPlayer);
        dumper.dump("mUpdatingInfo", mUpdatingInfo);
        dumper.dump("mDisplay", mDisplay);
    }

}
