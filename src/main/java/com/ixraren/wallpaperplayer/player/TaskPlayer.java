/*
 * Runs one play task's package of programs. It loads the package from the task, picks programs
 * through a PackageVisitor, tracks package and program states in a PlayStatus, and passes the
 * media work to protected do* hooks, whose defaults here only log and return false. Control calls
 * and the program callbacks change state while holding mLock and queue notifications with the
 * pendingNotify* methods; notifyListener then delivers them outside the lock. Configuration is
 * layered with setSuperSet: mConfig falls back to the task package, then to the shared user layer,
 * then to the shared default layer. mPending counts programs still running and decides when a
 * stopping package may close.
 */
package com.ixraren.wallpaperplayer.player;

import android.os.Binder;
import android.os.SystemClock;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.ITaskPlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayPackage.VisitMethod;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PlayStatus.DataStatus;
import com.ixraren.player.core.PlayStatus.PackageState;
import com.ixraren.player.core.PlayStatus.ProgramState;
import com.ixraren.player.core.PlayStatus.ProgramStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.core.PropValue;
import com.ixraren.player.core.PropertySet;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThreadPool;
import com.ixraren.wallpaperplayer.database.PlayHistoryManager;

public class TaskPlayer extends ITaskPlayer.Stub implements Dumpable {

    /**
     * Play list call back.
     */
    public interface PlayListener {
        /**
         * Program switched.
         */
        public void onPlaySwitched(PlayInfo oldInfo, PlayInfo newInfo);

        /**
         * Other event.
         */
        public void onEvent(int what, int extra);

        /**
         * Package status changed.
         */
        public void onStatusChange(PlayStatus status);

        /**
         * on spot task removed or changed.
         */
        public void onSpotTask(TaskPlayer oldPlayer, TaskPlayer newPlayer);

        /**
         * on play list ready
         */
        public void onPackageReady(PlayPackage pack);
    }

    /**
     * No-op PlayListener. It is given to NotifyQueue's constructor, and mSpotListener subclasses
     * it to override only onStatusChange.
     */
    private static class EmptyPlayListener implements PlayListener {

        @Override
        public void onPlaySwitched(PlayInfo oldInfo, PlayInfo newInfo) {
        }

        @Override
        public void onEvent(int what, int extra) {
        }

        @Override
        public void onStatusChange(PlayStatus status) {
        }

        @Override
        public void onSpotTask(TaskPlayer oldPlayer, TaskPlayer newPlayer) {
        }

        @Override
        public void onPackageReady(PlayPackage pack) {
        }
    }

    /**
     * Picks the callback from the runtime type of each queued argument, so the pendingNotify*
     * methods must keep pushing exactly these types: PlayStatus, TaskPlayer[], PlayPackage,
     * PlayInfo[] or int[].
     */
    private class MyNotifyQueue extends NotifyQueue<PlayListener> {
        /**
         * Status changes also go to this task, in addition to the registered listeners.
         */
        private IPlayTask mTask;

        MyNotifyQueue(IPlayTask task) {
            super(sEmptyPlayListener);
            mTask = task;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void invoke(PlayListener[] listeners, int size, Object arg) {
            if (arg instanceof PlayStatus) {
                PlayStatus status = (PlayStatus) arg;
                Log.d(TAG, TAG2 + "notifyListener: " + status);
                for (int i = 0; i < size; i++) {
                    listeners[i].onStatusChange(status);
                }
                // A failing task callback is logged and swallowed rather than thrown out of
                // invoke.
                try {
                    mTask.onStatusChange(status);
                } catch (Exception e) {
                    Log.w(TAG, TAG2 + "notifyListener", e);
                }

            } else if (arg instanceof TaskPlayer[]) {
                // The array holds {old, new}. Spot start pushes {null, player} and spot stop
                // pushes {player, null}.
                TaskPlayer[] playrs = (TaskPlayer[]) arg;
                Log.d(TAG, TAG2 + "notifyListener: onSpotTask: " + playrs[1]);
                for (int i = 0; i < size; i++) {
                    listeners[i].onSpotTask(playrs[0], playrs[1]);
                }

            } else if (arg instanceof PlayPackage) {
                PlayPackage pack = (PlayPackage) arg;
                Log.d(TAG, TAG2 + "notifyListener: onPackageReady: " + pack);
                for (int i = 0; i < size; i++) {
                    listeners[i].onPackageReady(pack);
                }

            } else if (arg instanceof PlayInfo[]) {
                // The array holds {previous info, new info}. Either may be null; a close pushes a
                // null new info.
                PlayInfo[] infos = (PlayInfo[]) arg;
                Log.d(TAG, TAG2 + "notifyListener: onPlaySwitched: " + infos[1]);
                for (int i = 0; i < size; i++) {
                    listeners[i].onPlaySwitched(infos[0], infos[1]);
                }

            } else if (arg instanceof int[]) {
                // The array holds {what, extra}, as pushed by pendingNotifyEvent.
                int[] event = (int[]) arg;
                Log.d(TAG, TAG2 + "notifyListener: onEvent: what=" + event[0] + ", extra=" + event[1]);
                for (int i = 0; i < size; i++) {
                    listeners[i].onEvent(event[0], event[1]);
                }

            } else {
                // Any other argument type gets the base class's handling.
                super.invoke(listeners, size, arg);
            }
        }
    }

    private static final String TAG = TaskPlayer.class.getSimpleName();
    /**
     * Bottom config layer, created empty. It is selected by GLOBAL_CONFIG_DEFAULT and saved
     * together with sDfltConfig.
     */
    private static PlayPackage sDfltPackage;
    /**
     * Shared user layer, restored from history. Every task package is linked above it.
     */
    private static PlayPackage sDfltConfig;
    private static PlayHistoryManager sHistoryManager;
    private static EmptyPlayListener sEmptyPlayListener;
    /**
     * Indexed by the global argument of the static config methods: 0 gives sDfltPackage and 1
     * gives sDfltConfig. Any other index throws ArrayIndexOutOfBoundsException.
     */
    private static final PlayPackage[] configs;
    static {
        sDfltPackage = new PlayPackage();
        sDfltConfig = new PlayPackage();
        sHistoryManager = PlayHistoryManager.getInstance(null);
        // The user layer is loaded first and then linked, so unset keys fall back to sDfltPackage.
        sHistoryManager.load("config://default", sDfltConfig);
        sDfltConfig.setSuperSet(sDfltPackage);
        configs = new PlayPackage[] {sDfltPackage, sDfltConfig};
        sEmptyPlayListener = new EmptyPlayListener();
    }
    /**
     * Values for the global argument; they are indexes into configs.
     */
    public static final int GLOBAL_CONFIG_DEFAULT = 0;
    public static final int GLOBAL_CONFIG_USER = 1;
    private IPlayTask mTask;
    private NotifyQueue<PlayListener> mNotifyQueue;
    private String mUrl;
    /**
     * Null until prepare builds it. start uses it to tell a first start from a restart.
     */
    private PackageVisitor mVisitor;
    /**
     * The task's package. prepare replaces it and links it above sDfltConfig.
     */
    private PlayPackage mPackage;
    /**
     * Per-task overrides on top of mPackage. A fresh persisted start clears and reloads it from
     * history, and so does each program switch in a distinct package.
     */
    private PlayPackage mConfig;
    private PlayProgram mProgram;
    /**
     * Number of programs handed to doPlay whose STOPPED has not yet arrived through
     * onStateChangeTo. A stopping package closes only when this is 0.
     */
    private int mPending;
    /**
     * Package state plus the current ProgramStatus.
     */
    private PlayStatus mStatus;
    /**
     * Holds package-level provider errors and answers getInfo while no program is selected.
     */
    private PlayInfo mPackageInfo;
    /**
     * Info of the current program. It is null before the first select and after a close; callbacks
     * carrying any other info are treated as stale.
     */
    private PlayInfo mInfo;
    /**
     * Set by setSpotTask. When set, select builds mSpotPlayer from it, and play starts that player
     * before the program itself.
     */
    private IPlayTask mSpotTask;
    private TaskPlayer mSpotPlayer;
    /**
     * Guards all mutable player state; subclasses reach it through getLock.
     */
    private Object mLock;
    /**
     * Read from PROP_PERSISTED, default true. It enables loading and saving history.
     */
    private boolean mPersisted;
    private boolean mRemoved;
    /**
     * Read from PROP_DISTINCT, default false. Together with mPersisted it also keeps history per
     * program URL.
     */
    private boolean mDistinct;
    /**
     * Log prefix, for example "[000000|url] " for the first instance.
     */
    private String TAG2;

    /**
     * Next instance number written into TAG2.
     */
    private static int ID = 0;

    /**
     * Reads the URL and base package from the task. A failing task call is only logged, and the
     * fields after it stay unset.
     */
    public TaskPlayer(IPlayTask task) {
        mConfig = new PlayPackage();
        mPending = 0;
        mStatus = new PlayStatus();
        mPackageInfo = new PlayInfo();
        mLock = new Object();
        mTask = task;
        mNotifyQueue = new MyNotifyQueue(task);

        try {
            mUrl = task.getUrl();
            mPackage = task.getBasePackage();
            // Builds the chain mConfig, mPackage, sDfltConfig, sDfltPackage. A lookup on mConfig
            // falls through this chain in that order.
            mPackage.setSuperSet(sDfltConfig);
            mConfig.setSuperSet(mPackage);
            mPersisted = mConfig.getPropDef(
                    PlayPackage.PROP_PERSISTED, Boolean.valueOf(true));
            mDistinct = mConfig.getPropDef(PlayPackage.PROP_DISTINCT, Boolean.valueOf(false));
            TAG2 = "[" + String.format("%06d", ID ++) + "|" + mUrl + "] ";
        } catch (Exception e) {
            Log.w(TAG, "TaskPlayer", e);
        }
    }

    /**
     * Resolves the name against sDfltConfig's mutable keys. An unknown name returns false and
     * changes nothing; a null PropValue sets the property to null.
     */
    public static boolean setConfig(String key, PropValue value, int global) {
        PropMutableKey<?> key2 = sDfltConfig.findMutableKey(key);
        if (key2 == null)
            return false;
        return setConfig(key2, value == null ? null : value.getPropValue(), global);
    }

    /**
     * Returns null both for an unknown name and for an unset value.
     */
    public static PropValue getConfig(String key, int global) {
        PropValue ret = null;
        PropMutableKey<?> key2 = sDfltConfig.findMutableKey(key);
        if (key2 != null) {
            Object value = getConfig(key2, global);
            if (value != null)
                ret = new PropValue(value);
        }
        return ret;
    }

    /**
     * Writes value into the shared layer chosen by global, saves both shared layers, then makes
     * the current task re-apply the key. The task's effective value is read before the write and
     * passed back as the old value with persist false. setConfig then re-reads the effective value
     * from mConfig; if it now differs (the task has no override of its own), the change is
     * announced and applied to the running program.
     */
    public static <E> boolean setConfig(PropMutableKey<E> key, E value, int global) {
        PlayPackage config = configs[global];
        TaskPlayer task = PlayTaskManager.getInstance().getCurrentTaskPlayer();
        E old = null;
        if (task != null && key instanceof PropConfigurableKey<?>) {
            old = task.getConfig((PropConfigurableKey<E>) key);
        }
        config.setProp(key, value);
        if (global < 2) {
            // Both shared layers are saved under one key, whichever layer changed.
            sHistoryManager.save("config://default", sDfltPackage, sDfltConfig, null);
        }
        if (task != null && key instanceof PropConfigurableKey<?>) {
            return task.setConfig((PropConfigurableKey<E>) key, old, false);
        }
        return true;
    }

    /**
     * Saves only PlayTaskManager's current task player, and only if it is persisted.
     */
    public static void save() {
        TaskPlayer task = PlayTaskManager.getInstance().getCurrentTaskPlayer();
        if (task != null) {
            task.save_();
        }
    }

    /**
     * Stores the package, the overrides and the current program status under the task URL.
     */
    private void save_() {
        if (mPersisted) {
            sHistoryManager.save(mUrl, mPackage, mConfig, mStatus.getProgramStatus());
        }
    }

    /**
     * Reads through the chosen layer, so a user-layer read falls back to the default layer.
     */
    public static <E> E getConfig(PropMutableKey<E> key, int global) {
        PlayPackage config = configs[global];
        return config.getProp(key);
    }

    /**
     * select decides the action. -1 fails. 0 means the same program, so the seek goes to doSeek if
     * the program is active. Any other result switches program, first moving a PAUSED package to
     * PLAYING. For example, seekTo(current index, 30000) marks seeking at 30000 and calls
     * doSeek(30000). A package that has not started returns false without notifying.
     */
    @Override
    public boolean seekTo(int index, int position) {
        Log.d(TAG, TAG2 + "seekTo: index=" + index + ", msec=" + position);
        boolean ret;
        synchronized (mLock) {
            if (!mStatus.isPackageStarted()) {
                return false;
            }
            // From here on index holds select's result code, not a program index.
            index = select(index, position);
            if (index == -1) {
                ret = false;
            } else if (index == 0) {
                if (!mInfo.isIdle()) {
                    mInfo.getStatus().setSeeking(true);
                    mInfo.getStatus().setPosition(position);
                    ret = doSeek(position);
                    if (ret) {
                        // Status is queued only if doSeek succeeded.
                        pendingNotifyStatus();
                    }
                } else {
                    ret = false;
                }
            } else {
                if (mStatus.getPackageState() == PackageState.PAUSED) {
                    mStatus.setPackageState(PackageState.PLAYING);
                }
                ret = play();
            }
        }
        // Queued notifications are delivered after mLock is released.
        notifyListener();
        return ret;
    }

    /**
     * Only a PLAYING package can pause. With an idle program only the package state changes, and
     * the result is true.
     */
    @Override
    public boolean pause() {
        Log.d(TAG, TAG2 + "pause");
        boolean ret;
        synchronized (mLock) {
            if (mStatus.getPackageState() != PackageState.PLAYING)
                return false;
            mStatus.setPackageState(PackageState.PAUSED);
            if (!mInfo.isIdle()) {
                ret = doPause();
            } else {
                ret = true;
            }
            pendingNotifyStatus();
        }
        notifyListener();
        return ret;
    }

    /**
     * Mirror of pause: only a PAUSED package resumes, and an idle program is not touched.
     */
    @Override
    public boolean resume() {
        Log.d(TAG, TAG2 + "resume");
        boolean ret;
        synchronized (mLock) {
            if (mStatus.getPackageState() != PackageState.PAUSED)
                return false;
            mStatus.setPackageState(PackageState.PLAYING);
            if (!mInfo.isIdle()) {
                ret = doResume();
            } else {
                ret = true;
            }
            pendingNotifyStatus();
        }
        notifyListener();
        return ret;
    }

    /**
     * Chooses pause or resume from the current package state. Any other state returns false
     * without notifying.
     */
    @Override
    public boolean toggle() {
        boolean ret;
        synchronized (mLock) {
            if (mStatus.getPackageState() == PackageState.PLAYING) {
                mStatus.setPackageState(PackageState.PAUSED);
                if (!mInfo.isIdle()) {
                    ret = doPause();
                } else {
                    ret = true;
                }
            } else if (mStatus.getPackageState() == PackageState.PAUSED) {
                mStatus.setPackageState(PackageState.PLAYING);
                if (!mInfo.isIdle()) {
                    ret = doResume();
                } else {
                    ret = true;
                }
            } else {
                return false;
            }
            pendingNotifyStatus();
        }
        notifyListener();
        return ret;
    }

    /**
     * Resolves the name against this task's package keys and persists the value in mConfig.
     */
    @Override
    public boolean setConfig(String key, PropValue value) {
        PropConfigurableKey<?> key2 = mPackage.findKey(key);
        if (key2 == null)
            return false;
        return setConfig(key2, value == null ? null : value.getPropValue(), true);
    }

    /**
     * Resolves the name against sDfltConfig's keys, then reads the effective value through
     * getConfig(key).
     */
    @Override
    public PropValue getConfig(String key) {
        PropValue ret = null;
        PropConfigurableKey<?> key2 = sDfltConfig.findKey(key);
        if (key2 != null) {
            Object value = getConfig(key2);
            if (value != null)
                ret = new PropValue(value);
        }
        return ret;
    }

    /**
     * Refreshes the program status when a program is active, then returns the mStatus object
     * itself after leaving the lock.
     */
    @Override
    public PlayStatus getStatus() {
        synchronized (mLock) {
            if (mInfo != null && !mInfo.isIdle()) {
                updateStatus();
            }
        }
        return mStatus;
    }

    /**
     * Answers from the current program's info, or from mPackageInfo when none is selected.
     * Non-null values are wrapped in PropValue.
     */
    @Override
    public PropValue getInfo(String key) {
        synchronized (mLock) {
            Object value = null;
            if (mInfo == null)
                value = mPackageInfo.getProp(key);
            else
                value = mInfo.getProp(key);
            return value == null ? null : new PropValue(value);
        }
    }

    public <E> E getInfo(PropKey<E> key) {
        synchronized (mLock) {
            if (mInfo == null)
                return mPackageInfo.getProp(key);
            else
                return mInfo.getProp(key);
        }
    }

    /**
     * Delegates to setConfig, so package keys set through setInfo are persisted in mConfig.
     */
    @Override
    public boolean setInfo(String key, PropValue value) {
        return setConfig(key, value);
    }

    public <E> boolean setInfo(PropConfigurableKey<E> key, E value) {
        return setConfig(key, value);
    }

    /**
     * With the package in ERROR, only code -8 acts. With the program in ERROR, -8 stops the player
     * and removes the task, and any other code is used as a program index to select and play.
     * Returns true only when one of these actions ran.
     */
    @Override
    public boolean clearError(int status) {
        boolean ret = false;
        synchronized (mLock) {
            if (mStatus.getPackageState() == PackageState.ERROR) {
                if (status == -8) {
                    // package error
                    close(true);
                    ret = true;
                }

            } else if (mInfo != null && mInfo.getState() == ProgramState.ERROR) {
                if (status == -8) {
                    // stop task.
                    stop();
                    // Removal is posted to a worker thread instead of being called while mLock is
                    // held.
                    WorkThreadPool.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayTaskManager.getInstance().removeTask(mTask);
                        }
                    });
                    ret = true;
                } else {
                    // A result of 0 (already current) does nothing, so retrying the failed program
                    // by its own index returns false.
                    status = select(status, 0);
                    if (status != -1 && status != 0) {
                        if (mStatus.getPackageState() == PackageState.PAUSED) {
                            mStatus.setPackageState(PackageState.PLAYING);
                            pendingNotifyStatus();
                        }
                        ret = play();
                    }
                }
            }
        }
        notifyListener();
        return ret;
    }

    public IPlayTask getTask() {
        return mTask;
    }

    public String getUrl() {
        return mUrl;
    }

    public PlayPackage getPackage() {
        return mPackage;
    }

    /**
     * Returns mStatus without taking mLock or refreshing it.
     */
    public PlayStatus getStatusNoLock() {
        return mStatus;
    }

    public <E> boolean setConfig(PropConfigurableKey<E> key, E value) {
        return setConfig(key, value, true);
    }

    /**
     * Keys with a package property index go through mConfig. With persist the value is written
     * there; without it, the caller's value is taken as the old one and the effective value is
     * re-read. Other keys are only compared with the current program info. A changed package key
     * queues event 17 with the key's index. The change reaches doConfig only while the package is
     * started and a program is active.
     */
    public <E> boolean setConfig(PropConfigurableKey<E> key, E value, boolean persist) {
        Log.d(TAG, TAG2 + "setConfig: key=" + key.getName()
                + ", value=" + value + ", save=" + persist);

        boolean ret;
        synchronized (mLock) {
            E old;
            if (PlayPackage.getPropIndex(key) >= 0) {
                if (persist) {
                    old = mConfig.getProp(key);
                    mConfig.setProp(key, value);
                } else {
                    old = value;
                }
                value = mConfig.getProp(key);
            } else {
                old = mInfo == null ? null : mInfo.getProp(key);
            }

            // Same reference (including both null) or equal values count as no change and return
            // true.
            if (old == value || old != null && old.equals(value)) {
                ret = true;
            } else {
                if (PlayPackage.getPropIndex(key) >= 0) {
                    pendingNotifyEvent(17, PlayPackage.getPropIndex(key));
                }
                // With no active program, the result is true and nothing more is applied.
                if (mStatus.isPackageStarted() && !mInfo.isIdle()) {
                    ret = doConfig(key, value);
                } else {
                    ret = true;
                }
            }
        }
        notifyListener();
        return ret;
    }

    /**
     * Package keys read the effective value through mConfig's layers. Other keys come from the
     * current program info, or are null when there is none.
     */
    public <E> E getConfig(PropConfigurableKey<E> key) {
        synchronized (mLock) {
            if (PlayPackage.getPropIndex(key) >= 0) {
                return mConfig.getProp(key);
            } else {
                return mInfo != null ? mInfo.getProp(key) : null;
            }
        }
    }

    /**
     * Always queues and delivers a status notification, refreshing it first when a program is
     * active.
     */
    public void requestStatus() {
        synchronized (mLock) {
            Log.d(TAG, "requestStatus");
            if (mStatus.isPackageStarted() && !mInfo.isIdle()) {
                updateStatus();
            }
            pendingNotifyStatus();
        }
        notifyListener();
    }

    /**
     * Refreshes the current program's status; with data set, a stale data status is also fetched
     * on a worker thread. Returns whether a program was active.
     */
    public boolean updateInfo(PlayInfo info, boolean data) {
        synchronized (mLock) {
            if (mStatus.isPackageStarted() && !mInfo.isIdle()) {
                updateStatus(data);
                return true;
            }
            return false;
        }
    }

    public String getErrorMsg(int what, int extra) {
        return null;
    }

    /**
     * False without a package; otherwise PROP_CAN_RESUME through the config chain, default false.
     */
    public boolean canResume() {
        synchronized (mLock) {
            return mPackage == null ? false : mConfig.getPropDef(
                    PlayPackage.PROP_CAN_RESUME, Boolean.valueOf(false));
        }
    }

    /**
     * A fresh persisted start (package FREE) reloads the overrides and the last program status
     * from history. Then doStart runs and the package is either loaded and prepared, or, if a
     * visitor already exists, play resumes at the saved program. Always returns true.
     */
    public boolean start() {
        Log.i(TAG, TAG2 + "start");
        synchronized (mLock) {
            if (mStatus.getPackageState() == PackageState.FREE && mPersisted) {
                // restore from history.
                mConfig.clearProps();
                ProgramStatus status = PlayHistoryManager.getInstance(null).load(mUrl, mConfig);
                if (status != null) {
                    // No program runs yet, so the restored program is marked IDLE; select later
                    // replays its index and position.
                    status.setState(ProgramState.IDLE);
                }
                mStatus.setProgramStatus(status);
                mStatus.setDataStatus(new DataStatus());
            }
            doStart();

            // A missing or empty package is fetched on a worker thread because getPackage may
            // block. Otherwise prepare runs inline, or, if a visitor already exists, the package
            // is replayed from the saved position with SEEK_INDEX_RESUME.
            if (mPackage == null || mPackage.getProgramCount() == 0) {
                // Load package
                mStatus.setPackageState(PackageState.STARTING);
                pendingNotifyStatus();

                WorkThreadPool.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayPackage pack = loadPackage();
                        synchronized (mLock) {
                            // mVisitor is checked again under the lock, so a package prepared in
                            // the meantime is not prepared twice.
                            if (mVisitor == null)
                                prepare(pack);
                        }
                        // Delivers what prepare queued on the worker thread.
                        notifyListener();
                    }
                });

            } else {
                if (mVisitor == null) {
                    mStatus.setPackageState(PackageState.STARTING);
                    pendingNotifyStatus();
                    prepare(mPackage);
                } else {
                    // play package.
                    pendingNotifyPackage();
                    mStatus.setPackageState(PackageState.PLAYING);
                    pendingNotifyStatus();
                    // SEEK_INDEX_RESUME makes select reuse the saved index and position. If play
                    // fails, the package is closed as finished.
                    if (!play(PlayInfo.SEEK_INDEX_RESUME)) {
                        close(true);
                    }
                }
            }
        }
        notifyListener();
        return true;
    }

    /**
     * Returns at once for FREE, STOPPING and STOPPED. Otherwise the package moves to STOPPING, any
     * spot player is stopped, and the previous state decides the rest. STARTING cancels the task's
     * loading. ERROR closes at once. An active program is closed, history is saved, and the
     * package closes only if no program is pending; otherwise the last STOPPED callback closes it.
     * Always returns true.
     */
    public boolean stop() {
        Log.i(TAG, TAG2 + "stop");
        synchronized (mLock) {
            PackageState pstatus = mStatus.getPackageState();
            if (pstatus == PackageState.FREE
                    || pstatus == PackageState.STOPPING
                    || pstatus == PackageState.STOPPED) {
                return true;
            }
            mStatus.setPackageState(PackageState.STOPPING);
            if (mSpotPlayer != null) {
                mSpotPlayer.stop();
            }
            // The package stays STOPPING; prepare closes it once loading returns.
            if (pstatus == PackageState.STARTING) {
                try {
                    mTask.cancel(-1);
                } catch (Exception e) {
                    Log.w(TAG, "stop", e);
                }
                pendingNotifyStatus();

            } else if (pstatus == PackageState.ERROR) {
                close(false);

            } else if (mInfo != null) {
                pendingNotifyStatus();
                // Closing switches to no program and stops the current one. mPending only reaches 0
                // when it reports STOPPED.
                play(PlayInfo.SEEK_INDEX_CLOSE);
                save_();
                if (mPending == 0) {
                    close(false);
                }

            } else {
                if (mPending == 0) {
                    close(false);
                }
            }
        }
        notifyListener();
        return true;
    }

    /**
     * Marks the player removed so a later close frees it. It is freed at once if already FREE or
     * STOPPED.
     */
    public void remove() {
        Log.i(TAG, TAG2 + "remove");
        synchronized (mLock) {
            mRemoved = true;
            if (mStatus.getPackageState() == PackageState.FREE
                    || mStatus.getPackageState() == PackageState.STOPPED) {
                free();
            }
        }
        notifyListener();
    }

    /**
     * Calls doFree, then returns to FREE with no program status, so the next start reloads
     * history.
     */
    private void free() {
        Log.i(TAG, TAG2 + "free");
        doFree();
        mStatus.setPackageState(PackageState.FREE);
        mStatus.setProgramStatus(null);
        pendingNotifyStatus();
    }

    /**
     * Loads on the calling thread and keeps the old package when loading returns null.
     */
    protected void loadPackageDirect() {
        PlayPackage pack = loadPackage();
        if (pack != null) {
            mPackage = pack;
        }
    }

    /**
     * Syncs the notification queue first, then asks the task for the package. A null result
     * records provider error 200000 in mPackageInfo, and an empty one records 200009. Any
     * exception is logged and recorded as a provider error, and whatever package was obtained, or
     * null, is returned.
     */
    private PlayPackage loadPackage() {
        Log.i(TAG, TAG2 + "loadPackage");
        PlayPackage pack = null;
        mNotifyQueue.sync();
        try {
            // Load package
            pack = mTask.getPackage();
            if (pack == null) {
                mPackageInfo.onError("provider", 200000);
            } else if (pack.getProgramCount() == 0) {
                mPackageInfo.onError("provider", 200009);
            }
            // getPackage is called repeatedly until isCompleted, and each part is merged in with
            // join.
            while (!pack.isCompleted()) {
                Log.d(TAG, "prepare, not complete, try again");
                PlayPackage more = mTask.getPackage();
                pack.join(more);
            }
        } catch (Exception e) {
            Log.w(TAG, "loadPackage", e);
            mPackageInfo.onError("provider", e);
        }
        return pack;
    }

    /**
     * A non-empty package becomes mPackage, is relinked into the config chain, moves STARTING to
     * PLAYING and gets a visitor. The start index is PROP_START_INDEX with PROP_START_TIME if set;
     * otherwise the restored index; otherwise whatever the visitor seeks from -1. A null package
     * puts the package in ERROR. An empty package closes, as finished if it was still STARTING.
     */
    private void prepare(PlayPackage pack) {
        if (pack != null && pack.getProgramCount() != 0) {
            // Copy the package when the task lives in this process.
            if (mTask.asBinder() instanceof Binder) {
                pack = new PlayPackage(pack);
            }
            mPackage = pack;
            pendingNotifyPackage();

            doPrepare(mPackage);
            // The package may have been replaced above, so both links are set again.
            mPackage.setSuperSet(sDfltConfig);
            mConfig.setSuperSet(mPackage);

            if (mStatus.getPackageState() == PackageState.STARTING) {
                mStatus.setPackageState(PackageState.PLAYING);
                pendingNotifyStatus();
            }
            ProgramStatus status = mStatus.getProgramStatus();
            if (status == null) {
                status = new ProgramStatus();
                status.setIndex(-1);
                mStatus.setProgramStatus(status);
            } else if (status.getIndex() >= mPackage.getProgramCount()) {
                status.setIndex(-1);
            }

            int index = mPackage.getPropDef(
                    PlayPackage.PROP_START_INDEX, Integer.valueOf(-1));
            if (index >= 0) {
                status.setIndex(index);
                int msec = mPackage.getPropDef(
                        PlayPackage.PROP_START_TIME, Integer.valueOf(0));
                status.setPosition(msec);
            } else {
                index = status.getIndex();
            }
            VisitMethod method = mConfig.getPropDef(
                    PlayPackage.PROP_VISIT_METHOD,
                    VisitMethod.SEQUENCE);
            mVisitor = PackageVisitor.create(mPackage, method);
            if (index >= 0) {
                mVisitor.seek(index);
            } else {
                // With no usable index, the visitor chooses one, and that becomes the status
                // index.
                status.setIndex(index = mVisitor.seek(index));
            }

            if (mStatus.getPackageState() == PackageState.PLAYING) {
                // SEEK_INDEX_RESTORE replays the status index and position. If it fails, the
                // package closes as finished.
                if (!play(PlayInfo.SEEK_INDEX_RESTORE)) {
                    close(true);
                }
            } else if (mStatus.getPackageState() == PackageState.STOPPING) {
                close(false);
            }

        } else if (pack == null) {
            mStatus.setPackageState(PackageState.ERROR);
            pendingNotifyStatus();

        } else {
            doPrepare(mPackage);
            if (mStatus.getPackageState() == PackageState.STARTING) {
                close(true);
            } else if (mStatus.getPackageState() == PackageState.STOPPING) {
                close(false);
            }
        }
    }

    /**
     * If a spot player exists, it is announced and started in place of the program, but only when
     * its queue syncs with this one. Returns whether the spot player took over.
     */
    private boolean spot_start() {
        boolean ret = false;
        if (mSpotPlayer != null) {
            pendingNotifySpotStart(mSpotPlayer);
            if (mSpotPlayer.mNotifyQueue.syncWith(this.mNotifyQueue)) {
                mSpotPlayer.start();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Reached through mSpotListener when the spot player reports STOPPED. While the package is
     * still started, the spot player is detached and the selected program plays.
     */
    private boolean spot_stop() {
        synchronized (mLock) {
            pendingNotifySpotStop(mSpotPlayer);
            if (mStatus.isPackageStarted()) {
                mSpotPlayer.removeTaskStateChangeListener(mSpotListener);
                mSpotPlayer = null;
                play();
            }
        }
        notifyListener();
        return true;
    }

    private PlayListener mSpotListener = new EmptyPlayListener() {
        @Override
        public void onStatusChange(PlayStatus status) {
            if (status.getPackageState() == PackageState.STOPPED) {
                spot_stop();
            }
        }
    };

    /**
     * With no program info, doPlay receives null. Otherwise a spot player goes first. If there is
     * none, the program is marked INITIALIZING and counted in mPending, and its STOPPED callback
     * decrements the count.
     */
    private boolean play() {
        if (mInfo == null) {
            return doPlay(null);
        } else if (spot_start()) {
            return true;
        } else {
            // Play it.
            mInfo.setState(ProgramState.INITIALIZING);
            pendingNotifyStatus();
            mPending++;
            return doPlay(mInfo);
        }
    }

    private boolean play(int direction) {
        return play(direction, null);
    }

    /**
     * Any result except -1 plays, so 0 (already current) plays the current program again. When ps
     * is given, its properties are merged into the new info first.
     */
    private boolean play(int direction, PropertySet ps) {
        Log.d(TAG, TAG2 + "play: index=" + direction);
        if (select(direction, 0) != -1) {
            if (ps != null) {
                mInfo.apply(ps);
            }
            return play();
        }
        return false;
    }

    /**
     * Select a program.
     * @return -1 is no program, 0 refresh current program, success otherwise.
     */
    private int select(int index, int position) {
        Log.d(TAG, TAG2 + "select: index=" + index + ", msec=" + position);
        ProgramStatus status = mStatus.getProgramStatus();
        boolean spot_task = mSpotTask != null;
        int origin = index;
        // Without a program status the index is used literally, so none of the SEEK_INDEX codes is
        // resolved.
        if (status != null) {
            if (index == PlayInfo.SEEK_INDEX_CURRENT || index == status.getIndex()) {
                return 0;
            }
            if (index == PlayInfo.SEEK_INDEX_REPLAY
                    || index == PlayInfo.SEEK_INDEX_RESTORE
                    || index == PlayInfo.SEEK_INDEX_RESUME) {
                index = status.getIndex();
                position = status.getPosition();
                // Replay-like codes create a spot player only if no program has been selected yet.
                spot_task = spot_task && mProgram == null;
                Log.d(TAG, TAG2 + "select replay: index=" + index);
            } else if (index == PlayInfo.SEEK_INDEX_NEXT) {
                index = mVisitor.next();
            } else if (index == PlayInfo.SEEK_INDEX_PREV) {
                index = mVisitor.prev();
            } else if (index == PlayInfo.SEEK_INDEX_NEXT2) {
                index = getNext();
            } else if (index == PlayInfo.SEEK_INDEX_CLOSE) {
                index = 0;
            }
        }
        // Even a close needs at least one program in the package to get past this check.
        if (index >= mPackage.getProgramCount() || index < 0) {
            if (index >= 0) {
                Log.e(TAG, TAG2 + "select is out of range: index=" + index);
            }
            return -1;
        }
        PlayProgram program = mPackage.getProgram(index);

        // Before a switch, a distinct persisted package saves the outgoing program's overrides and
        // status under its URL. An active program is refreshed and marked STOPPED.
        if (mInfo != null) {
            if (mPersisted && mDistinct) {
                String url = mProgram.getPropDef(PlayProgram.PROP_URL,
                        mProgram.getProp(PlayProgram.PROP_PLAY_URL));
                if (url != null) {
                    sHistoryManager.save(url, null, mConfig,
                            mInfo.isIdle() ? null : mInfo.getStatus());
                }
            }
            if (!mInfo.isIdle()) {
                updateStatus();
                mInfo.setState(ProgramState.STOPPED);
                pendingNotifyStatus();
            }
        }
        // A close stops the current program and leaves mInfo null, which returns 1 without creating new
        // info.
        if (origin == PlayInfo.SEEK_INDEX_CLOSE) {
            pendingNotifySwitch(mInfo, null);
            mInfo = null;
            return 1;
        }
        PlayInfo info = new PlayInfo();
        info.setConfig(mConfig);
        info.setPackage(mPackage);
        info.setProgram(program);
        // PROP_INDEX keeps the requested code (for example SEEK_INDEX_NEXT), while setIndex holds the resolved
        // program index.
        info.setProp(PlayInfo.PROP_INDEX, Integer.valueOf(origin));
        info.setIndex(index);
        info.setState(ProgramState.IDLE);

        // A distinct persisted package reloads overrides from the new program's URL. Its saved
        // position is used when the requested position is 0.
        if (mDistinct && mPersisted) {
            mConfig.clearProps();
            String url = program.getPropDef(PlayProgram.PROP_URL,
                    program.getProp(PlayProgram.PROP_PLAY_URL));
            if (url != null) {
                ProgramStatus s = sHistoryManager.load(url, mConfig);
                if (s != null && position == 0) {
                    position = s.getPosition();
                }
            }
        }
        // Only a positive position requests a seek; 0 starts at the beginning.
        if (position > 0) {
            info.setProp(PlayInfo.PROP_SEEK_TO, Integer.valueOf(position));
            info.setPosition(position);
        }
        pendingNotifySwitch(mInfo, info);

        // A non-negative requested index repositions the visitor there.
        if (origin >= 0) {
            mVisitor.seek(origin);
        }

        mProgram = program;
        mInfo = info;
        // From here mStatus reports the new info's program status.
        mStatus.setProgramStatus(mInfo.getStatus());

        doInit(mInfo);
        pendingNotifyStatus();

        // A spot task replaces any previous spot player with a new one from getSpotPlayer and
        // listens for its stop. The next play then starts it through spot_start.
        if (spot_task) {
            if (mSpotPlayer != null) {
                mSpotPlayer.removeTaskStateChangeListener(mSpotListener);
                mSpotPlayer.stop();
                mSpotPlayer = null;
            }
            mSpotPlayer = getSpotPlayer(mSpotTask);
            mSpotPlayer.addTaskStateChangeListener(mSpotListener);
        }

        return 1;
    }

    /**
     * Runs after a program stops. It plays the program from getNext. If none is left, it closes
     * the program and saves history, with no program status after a successful finish. The package
     * then closes now, or marks STOPPING until pending programs stop.
     */
    private void next(boolean success) {
        // A result of 0 counts too: when getNext returns the current index, that program plays
        // again.
        if (select(PlayInfo.SEEK_INDEX_NEXT2, 0) >= 0) {
            play();
        } else {
            play(PlayInfo.SEEK_INDEX_CLOSE);
            if (mPersisted) {
                sHistoryManager.save(mUrl, mPackage, mConfig, success ? null : mStatus.getProgramStatus());
            }
            if (mPending == 0) {
                mStatus.setProgramStatus(null);
                close(true);
            } else {
                mStatus.setPackageState(PackageState.STOPPING);
                pendingNotifyStatus();
            }
        }
    }

    /**
     * Calls doStop and marks the package STOPPED. A removed player is then freed; otherwise a
     * successful finish posts removal of the task from PlayTaskManager.
     */
    private void close(boolean success) {
        Log.d(TAG, TAG2 + "close: finish=" + success);
        doStop();
        mStatus.setPackageState(PackageState.STOPPED);
        pendingNotifyStatus();
        if (mRemoved) {
            free();
        } else if (success) {
            WorkThreadPool.post(new Runnable() {
                @Override
                public void run() {
                    PlayTaskManager.getInstance().removeTask(mTask);
                }
            });
        }
    }

    /**
     * Lifecycle hooks are called with mLock held. start ignores the result of doStart.
     */
    protected boolean doStart() {
        Log.d(TAG, TAG2 + "doStart");
        return false;
    }

    protected boolean doPrepare(PlayPackage pack) {
        Log.d(TAG, TAG2 + "doPrepare");
        return false;
    }

    protected boolean doInit(PlayInfo info) {
        Log.d(TAG, TAG2 + "doInit");
        return false;
    }

    /**
     * Its result is what play returns; a false from the replay in start or prepare closes the
     * package.
     */
    protected boolean doPlay(PlayInfo info) {
        Log.d(TAG, TAG2 + "doPlay");
        return false;
    }

    protected boolean doPause() {
        Log.d(TAG, TAG2 + "doPause");
        return false;
    }

    protected boolean doResume() {
        Log.d(TAG, TAG2 + "doResume");
        return false;
    }

    /**
     * The result decides whether seekTo queues a status.
     */
    protected boolean doSeek(int msec) {
        Log.d(TAG, TAG2 + "doSeek: msec=" + msec);
        return false;
    }

    /**
     * Reacts to a changed key while a program is active. Quality replays the current program from
     * its refreshed position. URL selection stores the value in the info and replays with it. A
     * new visit method swaps the visitor and keeps it on the current index. Other keys return
     * false.
     */
    protected <E> boolean doConfig(PropConfigurableKey<E> key, E value) {
        boolean ret;
        if (key == PlayPackage.PROP_QUALITY) {
            // Status is refreshed first so the replay resumes from the latest position.
            updateStatus();
            ret = play(PlayInfo.SEEK_INDEX_REPLAY);
        } else if (key == PlayInfo.PROP_URL_SELECT) {
            updateStatus();
            mInfo.setProp(key, value);
            PlayInfo info = new PlayInfo();
            info.setProp(key, value);
            ret = play(PlayInfo.SEEK_INDEX_REPLAY, info);
        } else if (key == PlayPackage.PROP_VISIT_METHOD) {
            mVisitor = PackageVisitor
                    .change(mVisitor, mPackage, (VisitMethod) value);
            mVisitor.seek(mInfo.getIndex());
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Hook that fills the given status from the player; empty here.
     */
    protected void updateStatus(ProgramStatus status) {
    }

    /**
     * Runs on a worker thread. The data status is fetched outside the lock and applied only if
     * info is still the current program.
     */
    protected void updateDataStatus(final PlayInfo info) {
        try {
            DataStatus data = mTask.getDataStatus(info.getIndex());
            if (data != null) {
                synchronized (mLock) {
                    if (mInfo == info) {
                        mInfo.getDataStatus().apply(data);
                        pendingNotifyStatus();
                    }
                }
                notifyListener();
            }
        } catch (Exception e) {
            Log.w(TAG, TAG2 + "updateStatus", e);
        }
    }

    protected boolean doStop() {
        return false;
    }

    protected boolean doFree() {
        Log.d(TAG, TAG2 +"doFree");
        return false;
    }

    /**
     * Chooses the program for auto-advance in next; by default the visitor's next index.
     */
    protected int getNext() {
        return mVisitor.next();
    }

    protected TaskPlayer getSpotPlayer(IPlayTask task) {
        return null;
    }

    /**
     * Stops and detaches any current spot player. The new task takes effect at the next select.
     */
    protected void setSpotTask(IPlayTask task) {
        if (mSpotPlayer != null) {
            mSpotPlayer.removeTaskStateChangeListener(mSpotListener);
            mSpotPlayer.stop();
            mSpotPlayer = null;
        }
        mSpotTask = task;
    }

    protected Object getLock() {
        return mLock;
    }

    protected PlayProgram getCurrentProgram() {
        return mProgram;
    }

    /**
     * Requires a current program; mInfo must not be null.
     */
    protected ProgramStatus getStatus2() {
        return mInfo.getStatus();
    }

    /**
     * Replays the current program with ps merged into its new info.
     */
    protected boolean replay(PropertySet ps) {
        Log.d(TAG, TAG2 + "replay");
        return play(PlayInfo.SEEK_INDEX_REPLAY, ps);
    }

    public PlayInfo getInfo() {
        return mInfo;
    }

    public void addTaskStateChangeListener(PlayListener listener) {
        mNotifyQueue.addListener(listener);
    }

    public void removeTaskStateChangeListener(PlayListener listener) {
        mNotifyQueue.removeListener(listener);
    }

    /**
     * Refreshes the program status and resets data status older than 10 seconds of uptime. For
     * example, a last update at 5000 ms is reset once uptime passes 15000.
     */
    private void updateStatus() {
        updateStatus(mInfo.getStatus());
        if (mInfo.getDataStatus().getUpdateTime() + 10 * 1000 < SystemClock.uptimeMillis()) {
            mInfo.getDataStatus().reset();
        }
    }

    /**
     * Refreshes the program status. When data is true and the last data update is over 1000 ms
     * old, a data fetch is posted to a worker thread.
     */
    protected void updateStatus(boolean data) {
        updateStatus(mInfo.getStatus());
        if (data && mInfo.getDataStatus().getUpdateTime() + 1000 < SystemClock.uptimeMillis()) {
            // The worker keeps this info so it can tell whether the program changed meanwhile.
            final PlayInfo info = mInfo;
            WorkThreadPool.post(new Runnable() {
                @Override
                public void run() {
                    updateDataStatus(info);
                }
            });
        }
    }

    protected void pendingNotifyPackage() {
        mNotifyQueue.push(mPackage);
    }

    /**
     * Pushes a PlayStatus constructed from mStatus, not mStatus itself.
     */
    protected void pendingNotifyStatus() {
        mNotifyQueue.push(new PlayStatus(mStatus));
    }

    private void pendingNotifyEvent(int what, int extra) {
        mNotifyQueue.push(new int[] {what, extra});
    }

    private void pendingNotifySwitch(PlayInfo last, PlayInfo next) {
        mNotifyQueue.push(new PlayInfo [] {last, next});
    }

    private void pendingNotifySpotStart(TaskPlayer player) {
        mNotifyQueue.push(new TaskPlayer[] { null, player });
    }

    private void pendingNotifySpotStop(TaskPlayer player) {
        mNotifyQueue.push(new TaskPlayer[] { player, null });
    }

    protected void pendingNotifySpotTask(TaskPlayer old, TaskPlayer player) {
        mNotifyQueue.push(new TaskPlayer[] { old, player });
    }

    /**
     * Callers invoke this after leaving mLock.
     */
    protected void notifyListener() {
        mNotifyQueue.poll();
    }

    /**
     * Callback from the current program's info. A package change resizes the visitor; a program
     * change moves it and updates mProgram. Each accepted update queues event 16 with the property
     * index. Stale info returns false.
     */
    public boolean onInfoUpdated(PlayInfo info, PropKey<?> prop) {
        Log.v(TAG, TAG2 + "onInfoUpdated: prop=" + prop.getName());
        synchronized (mLock) {
            if (info != mInfo) {
                return false;
            }
            if (prop == PlayInfo.PROP_PACKAGE) {
                mVisitor.setup(mPackage.getProgramCount());

            } else if (prop == PlayInfo.PROP_PROGRAM) {
                mVisitor.seek(mInfo.getIndex());
                mProgram = mInfo.getProgram();

            }
            pendingNotifyEvent(16, PlayInfo.getPropIndex(prop));
        }
        notifyListener();
        return true;
    }

    /**
     * For stale info only STOPPED counts: it decrements mPending and closes a stopping package
     * when the count reaches 0. For current info the state is stored, refreshed and broadcast. On
     * STOPPED the info returns to IDLE, and playback advances while the package is started and not
     * stopping.
     */
    public void onStateChangeTo(PlayInfo info, ProgramState state) {
        Log.v(TAG, TAG2 + "onStateChangeTo: state=" + state);
        boolean success = false;
        synchronized (mLock) {
            if (mInfo != info) {
                Log.d(TAG, TAG2 + "onStateChangeTo: ingore old info");
                if (state == ProgramState.STOPPED) {
                    mPending--;
                    if (mStatus.getPackageState() == PackageState.STOPPING && mPending == 0) {
                        close(false);
                    }
                }
            } else {
                // success depends on the state before this change, so COMPLETED followed by
                // STOPPED counts as a successful finish.
                if (mInfo.getState() == ProgramState.COMPLETED) {
                    success = true;
                }
                mInfo.setState(state);
                updateStatus();
                pendingNotifyStatus();
                if (state == ProgramState.STOPPED) {
                    mPending--;
                    mInfo.setState(ProgramState.IDLE);
                    if (mStatus.getPackageState() != PackageState.STOPPING
                            && mStatus.isPackageStarted()) {
                        next(success);
                    }
                }
            }
        }
        notifyListener();
    }

    public void onEvent(PlayInfo info, int what, int extra) {
        Log.d(TAG, TAG2 + "onEvent: what=" + what + ", extra=" + extra);
        synchronized (mLock) {
            if (mInfo != info) {
                Log.d(TAG, TAG2 + "onEvent: ingore old info");
                return;
            }
            pendingNotifyEvent(what, extra);
            // Events below 16 also refresh status. Buffering start additionally requests data status.
            if (what < 16) {
                updateStatus(what == PlayInfo.EVENT_BUFFERING_START);
                pendingNotifyStatus();
            }
        }
        notifyListener();
    }

    public void onError(PlayInfo info, final String provider, int error) {
        Log.e(TAG, TAG2 + "onError: what=" + provider + ", extra=" + error);
        synchronized (mLock) {
            if (mInfo != info) {
                Log.d(TAG, TAG2 + "onError: ingore old info");
                return;
            }
        }
    }

    @Override
    public String toString() {
        return "TaskPlayer {" + mUrl + "}";
    }

    /**
     * Dumps the two shared config layers under one TASKPLAYER entry.
     */
    public static void staticDump(Dumpper dumper) {
        dumper.dump(null, new Dumpable(){
            @Override
            public String toString() {
                return "TASKPLAYER";
            }

            @Override
            public void dump(Dumpper dumper) {
                dumper.dump("sDfltPackage", sDfltPackage);
                dumper.dump("sDfltConfig", sDfltConfig);
            }});
    }

    /**
     * Lists the per-player fields, including the pending count and the spot player.
     */
    @Override
    public void dump(Dumpper dumper) {
        dumper.dump("mPackage", mPackage);
        dumper.dump("mConfig", mConfig);
        dumper.dump("mProgram", mProgram);
        dumper.dump("mPending", mPending);
        dumper.dump("mStatus", mStatus);
        dumper.dump("mPackageInfo", mPackageInfo);
        dumper.dump("mInfo", mInfo);
        dumper.dump("mSpotTask", mSpotTask);
        dumper.dump("mSpotPlayer", mSpotPlayer);
        dumper.dump("mVisitor", mVisitor);
    }
}
