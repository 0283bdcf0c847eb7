/*
 * Bridges task player callbacks to UI listeners on the main thread. Callbacks from PlayTaskManager
 * and the current TaskPlayer only post messages to mMainHandler. Its handleMessage then updates
 * the state inherited from PlayInfoForUI (mPlayer, mPackage, mInfo, mSpotInfo and others) and
 * passes each change to every IListener. A spot task gets its own child instance, built with this
 * as parent, which listens to the spot player and reaches listeners through onSpotStart and
 * onSpotStop. A self-rescheduling timer on the same handler drives onTimeTick. clearListeners,
 * restoreListeners and syncListeners move listeners between instances and replay start and stop
 * events so they match the current state.
 */
package com.ixraren.wallpaperplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.IPlayTask;
import com.ixraren.player.ITaskPlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.core.PropMutableKey;
import com.ixraren.player.debug.DebugLog;
import com.ixraren.player.view.PlayBufferingMonitor;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.PlayInnerInfo;
import com.ixraren.wallpaperplayer.player.NullTaskPlayer;
import com.ixraren.wallpaperplayer.player.PlayTaskManager;
import com.ixraren.wallpaperplayer.player.TaskPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayInfoForUIImpl extends PlayInfoForUI implements TaskPlayer.PlayListener,
        PlayTaskManager.TaskChangeListener {

    private static final String TAG = "PlayInfoForUI";

    /**
     * Message codes double as indexes into sMsgName for logging; MSG_TIMER is handled before that
     * lookup, so the array needs no entry for it.
     */
    private static final int MSG_TASK_CHANGE = 0;
    private static final int MSG_PACK_READY = 1;
    private static final int MSG_PLAY_SWITCH = 2;
    private static final int MSG_SPOT_SWITCH = 3;
    private static final int MSG_PLAY_STATUS = 4;
    private static final int MSG_PLAY_EVENT = 5;
    private static final int MSG_TIMER = 6;

    private static String[] sMsgName = {
            "MSG_TASK_CHANGE", "MSG_PACK_READY", "MSG_PLAY_SWITCH",
            "MSG_SPOT_SWITCH", "MSG_PLAY_STATUS", "MSG_PLAY_EVENT" };

    /**
     * Stable listeners occupy indexes 0 to mStableListenerCount - 1, ahead of all others; they are
     * kept when listeners are cleared or synced. Copy-on-write lets a listener add or remove
     * listeners while a notification loop is iterating.
     */
    private CopyOnWriteArrayList<IListener> mListeners = new CopyOnWriteArrayList<IListener>();
    private int mStableListenerCount;

    /**
     * Absolute uptime of the next scheduled tick, advanced by mTimer each tick, so a late tick
     * does not push back the ones after it.
     */
    private long mUpTimes = SystemClock.uptimeMillis();
    /**
     * Tick period in milliseconds: 1000 for the root instance, 500 for spot children.
     */
    private long mTimer = 1000L;

    @SuppressLint("HandlerLeak")
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == MSG_TIMER) {
                    PlayInfoForUIImpl.this.onTimer();
                    return;
                }

                Log.d("PlayInfoForUI", "handleMessage what=" + sMsgName[msg.what] + ", obj=" + msg.obj);

                switch (msg.what) {
                case MSG_PACK_READY:
                    setPackage((PlayPackage) msg.obj);
                    break;

                case MSG_PLAY_SWITCH:
                    setInfo((PlayInfo) msg.obj);
                    break;

                case MSG_SPOT_SWITCH:
                    setSpotInfo((PlayInfoForUIImpl) msg.obj);
                    break;

                case MSG_PLAY_STATUS:
                    setStatus((PlayStatus) msg.obj);
                    break;

                case MSG_PLAY_EVENT:
                    notifyEvent(msg.arg1, msg.arg2);
                    break;

                case MSG_TASK_CHANGE:
                    setPlayer((TaskPlayer) msg.obj);
                    break;
                }
            } catch (Throwable e) {
                dumpThrowable("handleMessage", e);
            }
        }
    };

    /**
     * Holds this while no spot child exists. It is written on the player callback thread;
     * mSpotInfo only follows it once the MSG_SPOT_SWITCH message runs on the main thread.
     */
    private PlayInfoForUIImpl mSpotInfo2 = this;
    /**
     * The spot player that mSpotInfo2 is registered with, so the registration can be removed
     * later.
     */
    private TaskPlayer mSpotPlayer2;

    public PlayBufferingMonitor mBufferingMonitor;

    /**
     * Registers with PlayTaskManager for task changes. The first onTimer call starts the tick
     * chain: with mUpTimes set at construction, the first tick is due 1000 ms later.
     */
    public PlayInfoForUIImpl(Context context) {
        mInnerInfo = new PlayInnerInfoImpl(this);
        mBufferingMonitor = new PlayBufferingMonitorImpl(this);
        PlayTaskManager.getInstance().addOnTaskChangeListener(this);
        onTimer();
    }

    /**
     * Spot child for one spot player. mTimer is set before onTimer, so the first tick is scheduled
     * 500 ms out rather than 1000 ms.
     */
    private PlayInfoForUIImpl(PlayInfoForUIImpl parent, TaskPlayer player) {
        mParentInfo = parent;
        setPlayer(player);
        mTimer = 500L;
        onTimer();
    }

    @Override
    public void addListener(IListener l) {
        // Duplicates, judged by equals, are ignored.
        if (!mListeners.contains(l)) {
            // Listeners whose class is in this class's own package are inserted at the end of the
            // stable region. Example: with [s1, x] and count 1, adding s2 gives [s1, s2, x] and
            // count 2; any other listener is appended at the end.
            if (l.getClass().getPackage() == PlayInfoForUIImpl.class.getPackage()) {
                mListeners.add(mStableListenerCount, l);
                mStableListenerCount++;

            } else {
                mListeners.add(l);
            }
        }
    }

    @Override
    public void removeListener(IListener l) {
        int i = mListeners.indexOf(l);
        if (i >= 0) {
            mListeners.remove(i);
            // Only a removal inside the stable region shrinks it, so the boundary keeps separating
            // the two groups.
            if (i < mStableListenerCount) {
                mStableListenerCount--;
            }
        }
    }

    @Override
    public void update(boolean needDataStatus) {
        ((MyPlayer) mPlayer).updateInfo(mInfo, needDataStatus);
    }

    @Override
    public <E> boolean setGlobalConfig( PropMutableKey<E> key, E value, boolean dflt) {
        // The boolean chooses the config slot passed to TaskPlayer: 0 when dflt is true, 1
        // otherwise. getGlobalConfig uses the same mapping.
        return TaskPlayer.setConfig(key, value, dflt ? 0 : 1);
    }

    @Override
    public <E> E getGlobalConfig( PropMutableKey<E> key, boolean dflt) {
        return TaskPlayer.getConfig(key, dflt ? 0 : 1);
    }

    /**
     * Removes all non-stable listeners, including the spot child's, and returns them. The child's
     * list comes first, then a null separator, then this instance's own. Example: child [a], self
     * [s | b, c] returns [a, null, b, c] and leaves self with [s].
     */
    public List<IListener> clearListeners() {
        List<IListener> listeners = new ArrayList<IListener>();
        if (mSpotInfo != null) {
            listeners.addAll(((PlayInfoForUIImpl) mSpotInfo).clearListeners());
            listeners.add(null);
        }

        // The sublists are views of the list the field stops referring to on the next line, and
        // only that old list is read after that.
        listeners.addAll(mListeners.subList(mStableListenerCount, mListeners.size()));
        List<IListener> stableList = mListeners.subList(0, mStableListenerCount);
        mListeners = new CopyOnWriteArrayList<IListener>();
        mListeners.addAll(0, stableList);
        return listeners;
    }

    /**
     * Reverses clearListeners: the part before the first null goes to the spot child, the rest is
     * appended after this instance's stable listeners. Example: [a, null, b, c] gives the child
     * [a] and self [s, b, c]. The list needs a null separator whenever a spot child exists.
     */
    public void restoreListeners(List<IListener> listeners) {
        Log.d("PlayInfoForUI", "restoreListeners");

        int i = 0;
        if (mSpotInfo != null) {
            i = listeners.indexOf(null);
            ((PlayInfoForUIImpl) mSpotInfo).restoreListeners(listeners.subList(0, i));
            i++;
        }

        List<IListener> stableList = mListeners.subList(0, mStableListenerCount);
        mListeners = new CopyOnWriteArrayList<IListener>();
        mListeners.addAll(0, stableList);
        mListeners.addAll(listeners.subList(i, listeners.size()));
    }

    /**
     * Swaps listener sets while replaying events. The current non-stable listeners are sent the
     * start-side events for the current state (task, package, play info, spot start). The passed
     * listeners are then sent the stop-side events in reverse order (spot stop, play switch to
     * null, task switch to null). The spot part of the list, before the null, is handed to the
     * spot child in the same way.
     */
    public void syncListeners(List<IListener> listeners) {
        Log.d("PlayInfoForUI", "syncListeners");

        List<IListener> spotListeners = null;
        if (mSpotInfo != null) {
            int i = listeners.indexOf(null);
            spotListeners = listeners.subList(0, i);
            i++;
            listeners = listeners.subList(i, listeners.size());
        }

        List<IListener> stableList = mListeners.subList(0, mStableListenerCount);
        List<IListener> nonStableList = mListeners.subList(mStableListenerCount, mListeners.size());
        mListeners = new CopyOnWriteArrayList<IListener>();
        mListeners.addAll(nonStableList);

        // Stable listeners are taken out for the replay, so they get none of these events, and are
        // put back at the front at the end.
        mStableListenerCount = 0;

        if (mPlayer != null) {
            // sync normal events
            if (mParentInfo == null) {
                Log.d("PlayInfoForUI", "syncListeners onTaskSwitch: " + mPlayer);
                for (IListener listener : mListeners) {
                    try {
                        listener.onTaskSwitch(mPlayer);
                    } catch (Throwable e) {
                        dumpThrowable("syncListeners", e);
                    }
                }
            }

            if (isPackageReady()) {
                Log.d("PlayInfoForUI", "syncListeners onPackageReady: " + mPackage);
                for (IListener listener : mListeners) {
                    try {
                        listener.onPackageReady(mPackage);
                    } catch (Throwable e) {
                        dumpThrowable("syncListeners", e);
                    }
                }

                if (mInfo != null) {
                    Log.d("PlayInfoForUI", "syncListeners onPlaySwitch: " + mInfo);
                    for (IListener listener : mListeners) {
                        try {
                            listener.onPlaySwitch(mInfo);
                        } catch (Throwable e) {
                            dumpThrowable("syncListeners", e);
                        }
                    }
                }

                if (mSpotInfo != null) {
                    Log.d("PlayInfoForUI", "syncListeners onSpotStart: " + mSpotInfo);
                    for (IListener listener : mListeners) {
                        try {
                            listener.onSpotStart(mSpotInfo);
                        } catch (Throwable e) {
                            dumpThrowable("syncListeners", e);
                        }
                    }

                    // sync spot events
                    ((PlayInfoForUIImpl) mSpotInfo).syncListeners(spotListeners);

                    Log.d("PlayInfoForUI", "syncListeners onSpotStop: " + mSpotInfo);
                    for (IListener listener : listeners) {
                        try {
                            listener.onSpotStop(mSpotInfo);
                        } catch (Throwable e) {
                            dumpThrowable("syncListeners", e);
                        }
                    }
                }

                if (mInfo != null) {
                    Log.d("PlayInfoForUI", "syncListeners onPlaySwitch: " + null);
                    for (IListener listener : listeners) {
                        try {
                            listener.onPlaySwitch(null);
                        } catch (Throwable e) {
                            dumpThrowable("syncListeners", e);
                        }
                    }
                }
            }

            if (mParentInfo == null) {
                Log.d("PlayInfoForUI", "syncListeners onTaskSwitch: " + null);
                for (IListener listener : listeners) {
                    try {
                        listener.onTaskSwitch(null);
                    } catch (Throwable e) {
                        dumpThrowable("syncListeners", e);
                    }
                }
            }
        }

        mListeners.addAll(0, stableList);
        mStableListenerCount += stableList.size();
    }

    void notifyInnerInfoChange(PlayInnerInfo old, PlayInnerInfo newInfo) {
        for (IListener listener : mListeners) {
            try {
                listener.onInnerInfoChange(old, newInfo);
            } catch (Throwable e) {
                dumpThrowable("notifyInnerInfoChange", e);
            }
        }
    };

    /**
     * Tears down the spot and the play info first, so listeners get the stop events before
     * onTaskSwitch. A NullTaskPlayer counts as no player. Package and status are read from the new
     * player at once, since their ready messages may already have fired.
     */
    private void setPlayer(TaskPlayer player) {
        if (mSpotInfo != null) {
            setSpotInfo(null);
        }

        if (mInfo != null) {
            setInfo(null);
        }
        if(player instanceof NullTaskPlayer) {
        	player = null;
        }
        // Listeners see the MyPlayer wrapper, never the TaskPlayer itself.
        mPlayer = (player == null) ? null : new MyPlayer(player);
        mPackage = null;
        mPackageStatus = null;

        if (mPlayer != null) {
            mPackage = player.getPackage();
            mPackageStatus = player.getStatusNoLock();
        }

        for (IListener listener : mListeners) {
            try {
                listener.onTaskSwitch(mPlayer);
            } catch (Throwable e) {
                dumpThrowable("setPlayer", e);
            }
        }
    }

    private void setPackage(PlayPackage pkg) {
        mPackage = pkg;
        // A null package is stored but not announced.
        if (pkg != null) {
            for (IListener listener : mListeners) {
                try {
                    listener.onPackageReady(pkg);
                } catch (Throwable e) {
                    dumpThrowable("setPackage", e);
                }
            }
        }
    }

    /**
     * The old child has its player cleared, its listeners dropped and its timer stopped before it
     * is released, so it sends no more ticks. A null argument ends the spot; any other value
     * starts it.
     */
    private void setSpotInfo(PlayInfoForUI info) {
        if (mSpotInfo != null) {
            ((PlayInfoForUIImpl) mSpotInfo).setPlayer(null);
            ((PlayInfoForUIImpl) mSpotInfo).clearListeners();
            ((PlayInfoForUIImpl) mSpotInfo).mMainHandler.removeMessages(MSG_TIMER);
        }

        if (info == null) {
            // The local copy keeps the outgoing child, so onSpotStop reports it even though the
            // field is already null.
            PlayInfoForUI mSpotInfo = this.mSpotInfo;
            this.mSpotInfo = null;
            for (IListener listener : mListeners) {
                try {
                    listener.onSpotStop(mSpotInfo);
                } catch (Throwable e) {
                    dumpThrowable("setSpotInfo", e);
                }
            }
        } else {
            mSpotInfo = info;
            for (IListener listener : mListeners) {
                try {
                    listener.onSpotStart(mSpotInfo);
                } catch (Throwable e) {
                    dumpThrowable("setSpotInfo", e);
                }
            }
        }
    }

    private void setInfo(PlayInfo info) {
        if (info == null) {
            mInfo = null;
            mProgram = null;
            mStatus = null;

        } else {
            // mInfo is set before the program lookup, and inner info is reset for every switch,
            // including a switch to null.
            mInfo = info;
            mProgram = getInfoProp(PlayInfo.PROP_PROGRAM);
            mStatus = info.getStatus();
        }

        if (mInnerInfo != null)
            mInnerInfo.reset();

        for (IListener listener : mListeners) {
            try {
                listener.onPlaySwitch(info);
            } catch (Throwable e) {
                dumpThrowable("setInfo", e);
            }
        }
    }

    private void setStatus(PlayStatus status) {
        for (IListener listener : mListeners) {
            try {
                listener.onStatusChange(status);
            } catch (Throwable e) {
                dumpThrowable("setStatus", e);
            }
        }
    }

    /**
     * Listeners see the raw event first. An info-change event then refreshes derived state: a
     * package change goes through setPackage, and a program change re-runs setInfo with the same
     * info, which reloads program and status and fires onPlaySwitch again.
     */
    protected void notifyEvent(int what, int extra) {
        for (IListener listener : mListeners) {
            try {
                listener.onEvent(what, extra);
            } catch (Throwable e) {
                dumpThrowable("notifyEvent", e);
            }
        }

        if (what == PlayInfo.EVENT_INFO_CHANGED) {
            if (PlayInfo.getPropAt(extra) == PlayInfo.PROP_PACKAGE) {
                setPackage(mInfo.getProp(PlayInfo.PROP_PACKAGE));

            } else if (PlayInfo.getPropAt(extra) == PlayInfo.PROP_PROGRAM) {
                setInfo(mInfo);
            }
        }
    }

    /**
     * Each tick schedules the next one before notifying listeners, so a failing listener cannot
     * break the chain. Example: created at 10000 with mTimer 1000 gives ticks due at 11000, 12000
     * and so on, whenever each one actually runs.
     */
    protected void onTimer() {
        long now = SystemClock.uptimeMillis();
        mUpTimes += mTimer;
        mMainHandler.sendEmptyMessageAtTime(MSG_TIMER, mUpTimes);
        for (IListener listener : mListeners) {
            try {
                listener.onTimeTick(now);
            } catch (Throwable e) {
                dumpThrowable("onTimer", e);
            }
        }
    }

    private static class Log extends DebugLog {
    }

    private void dumpThrowable(String title, Throwable e) {
        Log.e(TAG, title, this, e);
    }

    /**
     * Called off the main thread. Spot tracking and the old registration are removed right away,
     * while the state change itself is queued for the main thread.
     */
    @Override
    public void onTaskChange(TaskPlayer oldTaskPlayer, TaskPlayer newTaskPlayer) {
        if (oldTaskPlayer != null) {
            clearSpotTask();
            oldTaskPlayer.removeTaskStateChangeListener(this);
        }

        mMainHandler.obtainMessage(MSG_TASK_CHANGE, newTaskPlayer).sendToTarget();
        if (newTaskPlayer != null) {
            newTaskPlayer.addTaskStateChangeListener(this);
        }
    }

    @Override
    public void onPackageReady(PlayPackage newPackage) {
        mMainHandler.obtainMessage(MSG_PACK_READY, newPackage).sendToTarget();
    }

    @Override
    public void onStatusChange(PlayStatus newStatus) {
        mMainHandler.obtainMessage(MSG_PLAY_STATUS, newStatus).sendToTarget();
    }

    /**
     * The string object is used only by the handler's log line; the event travels in arg1 and
     * arg2.
     */
    @Override
    public void onEvent(int what, int extra) {
        mMainHandler.obtainMessage(MSG_PLAY_EVENT, what, extra, "what=" + what + ", extra=" + extra)
                .sendToTarget();
    }

    @Override
    public void onPlaySwitched(PlayInfo oldInfo, PlayInfo newInfo) {
        mMainHandler.obtainMessage(MSG_PLAY_SWITCH, newInfo).sendToTarget();
    }

    /**
     * Cases: the same non-null player replaces the child instance for that player. Both null on a
     * child forwards to the parent. Both null on the root ends the current spot. A new non-null
     * player creates a child. A null new player unregisters the child from the old player. The
     * child is posted to the main thread before it registers with the player.
     */
    @Override
    public void onSpotTask(TaskPlayer oldPlayer, TaskPlayer newPlayer) {
        if (oldPlayer == newPlayer) {
            if (oldPlayer != null) {
                mSpotPlayer2 = newPlayer;
                mSpotPlayer2.removeTaskStateChangeListener(mSpotInfo2);
                mSpotInfo2 = new PlayInfoForUIImpl(this, newPlayer);
                mMainHandler.obtainMessage(MSG_SPOT_SWITCH, mSpotInfo2).sendToTarget();
                mSpotPlayer2.addTaskStateChangeListener(mSpotInfo2);

            } else if (mParentInfo != null) {
                ((PlayInfoForUIImpl) mParentInfo).onSpotTask(oldPlayer, newPlayer);

            } else {
                mSpotPlayer2.removeTaskStateChangeListener(mSpotInfo2);
                mSpotInfo2 = this;
                mMainHandler.obtainMessage(MSG_SPOT_SWITCH, null).sendToTarget();
                mSpotPlayer2 = newPlayer;
            }

        } else {
            if (newPlayer != null) {
                mSpotPlayer2 = newPlayer;
                mSpotInfo2 = new PlayInfoForUIImpl(this, newPlayer);
                mMainHandler.obtainMessage(MSG_SPOT_SWITCH, mSpotInfo2).sendToTarget();
                newPlayer.addTaskStateChangeListener(mSpotInfo2);

            } else {
                oldPlayer.removeTaskStateChangeListener(mSpotInfo2);
                mSpotInfo2 = this;
                mMainHandler.obtainMessage(MSG_SPOT_SWITCH, null).sendToTarget();
                mSpotPlayer2 = newPlayer;
            }
        }
    }

    /**
     * Returns the spot tracking to its empty state: mSpotInfo2 becomes this and no spot player is
     * held.
     */
    private void clearSpotTask() {
        if (mSpotPlayer2 != null) {
            mSpotPlayer2.removeTaskStateChangeListener(mSpotInfo2);
            mSpotInfo2 = this;
            mSpotPlayer2 = null;
        }
    }

    /**
     * Adapts a TaskPlayer to the BasePlayer interface handed to listeners; config and info calls
     * go straight to the wrapped player.
     */
    private static class MyPlayer extends BasePlayer {
        private TaskPlayer mPlayer;
        
        MyPlayer(TaskPlayer player) {
            super(null, player.getTask(), player);
            mPlayer = player;
        }

        @Override
        protected boolean remove(IPlayTask mTask) {
            // Ignores the argument and removes the wrapped player's own task through
            // PlayTaskManager.
            return PlayTaskManager.getInstance().removeTask(mPlayer.getTask());
        }

        @Override
        protected ITaskPlayer play(IPlayTask t) {
            // This wrapper never returns a new task player.
            return null;
        }

        @Override
        public <E> boolean setConfig(PropConfigurableKey<E> key, E value) {
            return mPlayer.setConfig(key, value);
        }

        @Override
        public <E> E getConfig(PropConfigurableKey<E> key) {
            return mPlayer.getConfig(key);
        }

        @Override
        public <E> boolean setInfo(PropConfigurableKey<E> key, E value) {
            return mPlayer.setInfo(key, value);
        }

        @Override
        public <E> E getInfo(PropKey<E> key) {
            return mPlayer.getInfo(key);
        }

        public void updateInfo(PlayInfo info, boolean needDataStatus) {
            mPlayer.updateInfo(info, needDataStatus);
        }
    }
}
