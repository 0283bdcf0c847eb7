/*
 * Hands out shared MediaProgramPlayer instances with per-player reference counts and tracks the
 * views each player can draw on. alloc and free move players between the busy and free lists as
 * counts rise and fall to zero; setIdle also locks or unlocks the TV media input. A check
 * repeating on the work thread replaces any busy player that reports itself blocked, moving its
 * initializing tasks to a fresh player. Surface callbacks and activity destruction push a
 * display's current holder, or its loss, to every known player.
 */
package com.ixraren.wallpaperplayer.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.debug.DebugLog;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThread;
import com.ixraren.wallpaperplayer.tv.TvManager;
import com.ixraren.wallpaperplayer.view.SurfaceViewWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// pool the MediaProgramPlayers
//
// Use busy/free lists for normal operations, in which a MediaProgramPlayer
// is in only one list.
//
// Blocked players are put in the blocked list, and are excluded for all
// operations.
public class MediaProgramPlayerPool implements SurfaceHolder.Callback, Dumpable {
    private final static String TAG = "MediaProgramPlayerPool";

    /**
     * With a limit of one, an alloc while the only player is busy returns that same player with
     * one more reference.
     */
    private static final int MAX_SIZE = 1;
    private static final long ELAPSE_CHECK_BLOCKED = 1000L;

    /**
     * Set by the first getInstance(Context) call; the no-argument getInstance returns null before
     * that.
     */
    private static MediaProgramPlayerPool sInstance;

    private List<MediaProgramPlayer> mBusyList = new ArrayList<MediaProgramPlayer>();
    private List<MediaProgramPlayer> mFreeList = new ArrayList<MediaProgramPlayer>();
    // when a MediaProgramPlayer is blocked, we move it to this list
    // to avoid further use
    private List<MediaProgramPlayer> mBlockedList = new ArrayList<MediaProgramPlayer>();
    /**
     * Entries are only ever added or updated, never removed, so this map also holds every player
     * created, including free and blocked ones, and updateDisplay visits all of them.
     */
    private Map<MediaProgramPlayer, Integer> mRefMap
            = new HashMap<MediaProgramPlayer, Integer>();

    /**
     * mSurfaceHolder is set only while the surface is known to exist; it is cleared when the
     * surface or the display goes away.
     */
    public class Display implements Dumpable{
        public Context mContext;
        public SurfaceViewWrapper mSurfaceView;
        public SurfaceHolder mSurfaceHolder; //attempt to get surface's holder
        public ImageView mImageView;
        public TextView mTextView;

        public void dump(Dumpper dumper) {
            dumper.dump("mContext", mContext);
            dumper.dump("mSurfaceView", mSurfaceView);
            dumper.dump("mSurfaceHolder", mSurfaceHolder);
            dumper.dump("mImageView", mImageView);
            dumper.dump("mTextView", mTextView);
        }
    }


    /**
     * Keyed by the view's context, so a second insert from the same context replaces the first
     * entry.
     */
    private HashMap<Context, Display> mDisplays = new HashMap<Context, Display>();
    private Context mContext;
    private TvManager mTvManager;


    private MediaProgramPlayerPool(Context context) {
        mContext = context;
        mTvManager = TvManager.getInstance(context);
        Application app = (Application) context.getApplicationContext();
        // Registered so that a destroyed activity loses its display.
        app.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        // Runs the first check immediately; each run posts the next one.
        checkBlocked();
    }

    /**
     * Later calls ignore the context and return the existing pool.
     */
    public static MediaProgramPlayerPool getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaProgramPlayerPool(context);
        }
        return sInstance;
    }


    public static MediaProgramPlayerPool getInstance() {
        return sInstance;
    }

    public synchronized void insertDisplay(SurfaceViewWrapper surface) {
        Log.d(TAG, "insertDisplay from " + surface.getContext());
        Display display = new Display();
        display.mSurfaceView = surface;
        display.mContext = surface.getContext();
        display.mImageView = surface.getImageView();
        display.mTextView = surface.getTextView();
        // The holder is recorded now only if its surface is already valid; otherwise the
        // surfaceCreated callback records it later.
        surface.getSurfaceHolder().addCallback(this);

        if (surface.getSurfaceHolder().getSurface() != null
                && surface.getSurfaceHolder().getSurface().isValid()) {
            display.mSurfaceHolder = surface.getSurfaceHolder();
        }

        mDisplays.put(display.mContext, display);
        mTvManager.insertDisplay(surface);
        // Wakes getDisplay callers in service mode that are waiting for the first display.
        notifyAll();
    }

    public synchronized void removeDisplay(Context context) {
        Log.d(TAG, "removeDisplay from " + context);
        Display display = mDisplays.get(context);
        if (display != null) {
            SurfaceViewWrapper surface = display.mSurfaceView;
            mTvManager.removeDisplay(surface);
            surface.getSurfaceHolder().removeCallback(this);

            // Players drawing on this surface are told it is gone before the display is dropped.
            if (display.mSurfaceHolder != null) {
                display.mSurfaceHolder = null;
                updateDisplay(display);
            }

            mDisplays.remove(display.mContext);
        }
    }

    public synchronized Display getDisplay(Context context) {
        Display display = null;

        if (context == null) {
            Log.d(TAG, "getDisplay: sevice mode");

            /* Display may not update yet, we should wait here for surface ready */
            while (mDisplays.isEmpty()) {
                try {
                    // wait releases the monitor, so insertDisplay can add a display and notify.
                    wait();
                } catch (Exception e) {
                    Log.w(TAG, "getDisplay", e);
                }
            }

            // When there are several displays, which one is returned depends on HashMap iteration
            // order.
            display = mDisplays.values().iterator().next();
        } else {
            Log.d(TAG, "getDisplay: app mode context " + context);
            display = mDisplays.get(context);
        }

        if (display == null) {
            Log.e(TAG, "getDisplay: found none!");
        }

        return display;
    }

    // allocate a MediaProgramPlayer to work on
    public synchronized MediaProgramPlayer alloc() {
        MediaProgramPlayer mtp;

        Log.d(TAG, "alloc");

        // Order of preference: reuse a free player, then share the first busy one once MAX_SIZE
        // players are busy, and only otherwise create a new one.
        if (mFreeList.isEmpty()) {
            if (mBusyList.size() >= MAX_SIZE) {
                Log.d(TAG, "alloc: reuse busy");
                mtp = mBusyList.get(0);
            } else {
                Log.d(TAG, "alloc: create new");
                mtp = new MediaProgramPlayer();
                mBusyList.add(mtp);
                // Starts at zero so the increment below leaves a new player with one reference; a
                // second alloc that shares it raises the count to 2.
                mRefMap.put(mtp, 0);
            }
        } else {
            Log.d(TAG, "alloc: reuse free");
            mtp = mFreeList.get(0);
            mFreeList.remove(0);
            mBusyList.add(mtp);
        }
        mRefMap.put(mtp, mRefMap.get(mtp) + 1);

        return mtp;

    }

    /**
     * Moves the player to the free list only when its count reaches exactly zero. For example, a
     * count of 2 drops to 1 and the player stays busy, while 1 drops to 0 and the player becomes
     * free. A blocked player is not in the busy list, so it stays blocked.
     */
    public synchronized void free(MediaProgramPlayer mtp) {
        int n = (mRefMap.get(mtp) != null ? mRefMap.get(mtp) : 0);
        if (--n == 0) {
            if (mBusyList.remove(mtp)) {
                mFreeList.add(mtp);
            } else {
                Log.d(TAG, "free from blocked player");
            }
        }
        mRefMap.put(mtp, n);
    }

    // idle drops a reference and releases the media input;
    // busy takes a reference and locks the media input
    public void setIdle(MediaProgramPlayer tp, boolean idle) {
        // Releasing goes through free, which takes the pool's monitor itself.
        if (idle) {
            free(tp);
            mTvManager.unlockMediaInput();
            DebugLog.stopSaveLog();
        } else {
            synchronized (this) {
                // The player must already have a count in mRefMap, as it does after alloc.
                mRefMap.put(tp, mRefMap.get(tp) + 1);
            }
            DebugLog.startSaveLog();
            mTvManager.lockMediaInput();
        }
    }

    public Context getContext() {
        return mContext;
    }

    // crude test if a media player is blocked
    private synchronized void checkBlocked() {
        MediaProgramPlayer op; // old player
        MediaProgramPlayer np; // new player

        // Blocked slots are set to null instead of being removed, so indices stay valid during the
        // loop; the nulls are cleared after it.
        for (int j = 0; j < mBusyList.size(); j++) {
            op = mBusyList.get(j);
            if (op.isBlocked()) {
                int nShiftTasks = 0;

                Log.d(TAG, "checkBlocked player blocked: " + op);
                List<MediaPlayInfo> oldTasks = new ArrayList<MediaPlayInfo>();
                // Fills oldTasks with the blocked player's tasks.
                op.shiftTask(oldTasks);
                if (oldTasks.isEmpty()) {
                    Log.d(TAG, "checkBlocked no task to shift");
                    mBusyList.set(j, null); /* remove */
                    mBlockedList.add(op);
                } else {
                    np = new MediaProgramPlayer();
                    for (MediaPlayInfo mpi : oldTasks) {
                        Log.d(TAG, "checkBlocked shift task: " + mpi);
                        // switch the state display
                        if (mpi.mInfo.getState() != PlayStatus.ProgramState.INITIALIZING) {
                            // Tasks past initialization are not moved; only their view is
                            // refreshed.
                            mpi.mDisplay.mSurfaceView.refresh();
                            continue;
                        }
                        // Only a task whose owner agrees to switch is started on the new player
                        // and counted.
                        if (mpi.mPlayer.switchPlayer(mpi.mInfo, np)) {
                            mpi.mDisplay.mSurfaceView.refresh();
                            np.play(mpi.mPlayer, mpi.mInfo, mpi.mDisplay);
                            nShiftTasks++;
                        }
                    }
                    Log.d(TAG, "checkBlocked shift refs " + nShiftTasks);
                    // References follow the moved tasks. For example, an old count of 3 with 2
                    // tasks moved leaves 1 on the blocked player and gives 2 to the new one.
                    mRefMap.put(op, mRefMap.get(op) - nShiftTasks);
                    mRefMap.put(np, nShiftTasks);
                    // The new player takes over the blocked player's busy slot.
                    mBusyList.set(j, np);
                    mBlockedList.add(op);
                }
            }
        }
        while (mBusyList.remove(null)) ; /* remove them if any */
        // Reschedules itself, so the check repeats every ELAPSE_CHECK_BLOCKED milliseconds.
        WorkThread.getHandler().postDelayed(mCheckBlocked, ELAPSE_CHECK_BLOCKED);
    }

    private Runnable mCheckBlocked = new Runnable() {
        public void run() {
            checkBlocked();
        }
    };

    /**
     * Not synchronized itself; every caller here already holds the pool's monitor.
     */
    private void updateDisplay(Display display) {
        for (MediaProgramPlayer p : mRefMap.keySet()) {
            p.updateDisplay(display);
        }
    }

    /**
     * Displays are matched by the identity of their view's holder. Players are notified only when
     * the stored holder differs, so a holder already recorded by insertDisplay is not pushed
     * again.
     */
    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        for (Display display : mDisplays.values()) {
            if (display.mSurfaceView.getSurfaceHolder() == holder) {

                if (display.mSurfaceHolder != holder) {
                    Log.d(TAG, "surfaceCreated->" + display);
                    display.mSurfaceHolder = holder;
                    updateDisplay(display);
                    break;
                }
            }
        }
    }

    /**
     * Every size or format change is passed on, even when the holder is unchanged.
     */
    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d(TAG, "surfaceChanged width:" + width + " height:" + height);
        for (Display display : mDisplays.values()) {
            if (display.mSurfaceView.getSurfaceHolder() == holder) {
                updateDisplay(display);
                break;
            }
        }
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        for (Display display : mDisplays.values()) {
            if (display.mSurfaceView.getSurfaceHolder() == holder) {
                Log.d(TAG, "surfaceDestroyed " + display);
                // Only a recorded holder is cleared and reported, so a repeated destroy for the
                // same surface does nothing.
                if (display.mSurfaceHolder != null) {
                    display.mSurfaceHolder = null;
                    updateDisplay(display);
                }
                break;
            }
        }
    }

    /**
     * Only destruction is acted on; the other lifecycle events are ignored.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, "onActivityDestroyed " + activity);
            // Finds a display only when this activity is the context of the registered view.
            removeDisplay(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    };


    public String toString() {
        return "MEDIAPROGRAMPLAYERPOOL";
    }

    public synchronized void dump(Dumpper dumper) {
        dumper.dump("MAX_SIZE", MAX_SIZE);
        dumper.dump("ELAPSE_CHECK_BLOCKED", ELAPSE_CHECK_BLOCKED);
        dumper.dump("mRefMap", mRefMap);
        dumper.dump("mBusyList", mBusyList);
        dumper.dump("mFreeList", mFreeList);
        dumper.dump("mBlockedList", mBlockedList);
        dumper.dump("mDisplays", mDisplays);
    }
}
