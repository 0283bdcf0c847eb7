/*
 * Switches the device's TV hardware between inputs and channels for wallpaper players, and mirrors
 * each switch into player state, events and errors. A caller picks a target through selectTvInput.
 * selectTvInputLk either starts the switch or parks it as pending while mBusyLockFlag is non-zero.
 * The switch then advances through onInputSelected, selectChannel and onChannelSelected, driven by
 * polling runnables and TvInput listener callbacks. Player callbacks and layout work are posted to
 * the WorkThread handler, and most shared state is guarded by the TvManager monitor.
 */
package com.ixraren.wallpaperplayer.tv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixraren.framework.tv.Channel;
import com.ixraren.framework.tv.Key;
import com.ixraren.framework.tv.Picture;
import com.ixraren.framework.tv.TvChannelManager;
import com.ixraren.framework.tv.TvInput;
import com.ixraren.framework.tv.TvInput.SignalStatus;
import com.ixraren.framework.tv.TvInputManager;
import com.ixraren.framework.tv.TvProperties;
import com.ixraren.framework.tv.TvTrackInfo;
import com.ixraren.player.WallpaperContext;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus.ProgramState;
import com.ixraren.player.core.PropConfigurableKey;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.util.WorkThread;
import com.ixraren.wallpaperplayer.WallpaperPlayerManagerService;
import com.ixraren.wallpaperplayer.player.NullTaskPlayer;
import com.ixraren.wallpaperplayer.player.TaskPlayer;
import com.ixraren.wallpaperplayer.view.SurfaceViewWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Process-wide singleton that owns the current, pending and media-input play state for the TV
 * inputs.
 */
public class TvManager implements Dumpable {
    private static final String TAG = "TvManager";

    /**
     * Created lazily under the TAG lock in getInstance. The Context from the first call is the one
     * kept.
     */
    private static TvManager mInstance = null;

    /**
     * Whitelist checked by config. Any other key is refused there, before anything is posted.
     */
    private static List<PropKey<?>> sConfigKeys = new ArrayList<PropKey<?>>();
    static {
        sConfigKeys.add(PlayPackage.PROP_VOLUME);
        sConfigKeys.add(PlayPackage.PROP_AUDIO_LANG);
        sConfigKeys.add(PlayPackage.PROP_TEXT_LANG);
        sConfigKeys.add(PlayInfo.PROP_AUDIO_TRACK);
        sConfigKeys.add(PlayInfo.PROP_TEXT_TRACK);
        sConfigKeys.add(PlayPackage.PROP_ZOOM_MODE);
    }

    /**
     * Stays null in fake mode, like the two managers and mListener below, since those are only set
     * on the service or demo path of the constructor.
     */
    private Context mContext;
    private TvInputManager mTvInputManager;
    private TvChannelManager mTvChannelManager;
    private InputManagerListener mListener;
    private TvInput mMediaInput;
    private TvMenuGroupMaker mTvMenuGroupMaker;

    /**
     * Display surface whose layout changes drive setInputPosition. It is swapped by insertDisplay
     * and cleared by removeDisplay.
     */
    private SurfaceViewWrapper mSurfaceView;
    /**
     * Set by setPosition(info, true) so the next layout callback repositions even when the bounds
     * did not move. setInputPosition clears it.
     */
    private boolean mForceLayout = false;
    /**
     * Cached from the surface on insert and on each accepted layout change. When true, the input
     * is placed full screen regardless of the info rectangle.
     */
    private boolean mParentFullScreen;

    /**
     * Placeholder player used whenever the media input is selected with no PlayInfo, as
     * selectTvInput does for a null info.
     */
    private TaskPlayer mMediaPlayer = new NullTaskPlayer("input:///media");

    /**
     * Filled once by initInputs. getPackage blocks on this list's monitor until it is non-empty.
     */
    private List<TvInputPackage> mPackages = new ArrayList<TvInputPackage>();
    private Map<Integer, TvInputPackage> mPackagesById = new TreeMap<Integer, TvInputPackage>();
    /**
     * Holds each input under its reported name and under its lower-cased name, so two keys may
     * point at one package.
     */
    private Map<String, TvInputPackage> mPackagesByName = new TreeMap<String, TvInputPackage>();

    /**
     * Bit mask and counter combined. Bit 7 (128) stays set until initInputs has run. Bits 0 and 1
     * (value 3) mark a switch in progress: bit 1 clears once the input is selected and bit 0 once
     * the channel is. Each lock adds 4 and each lockMediaInput adds 8. Whenever the value drops
     * back to 0, doPending runs the queued switch.
     */
    private int mBusyLockFlag = 0;
    /**
     * Input last reported as active, as opposed to mInput, which is the requested one.
     */
    private TvInput mRealInput;
    /**
     * True while the active input is the media input. lockMediaInput waits on this flag.
     */
    private boolean mIsMedia = false;

    /**
     * This field and the three below describe the switch in progress or in effect. They are
     * replaced together in selectTvInputLk.
     */
    private TaskPlayer mPlayer = null;
    private TvInput mInput;
    private TvPlayPackage mPackage;
    private PlayInfo mInfo;

    /**
     * A single queued request. A newer one replaces it, and the replaced info is reported STOPPED.
     */
    private TaskPlayer mPendingPlayer = null;
    private PlayInfo mPendingInfo;

    /**
     * The busy bit 7 is set before the init-complete listener is registered, so any selection made
     * before initInputs runs is queued. In other modes, or if the tv framework throws or is
     * absent, the object falls back to media mode with flag 0 and null managers.
     */
    private TvManager(Context context) {
        try {
            Log.d(TAG, "create");
            // Only the service and demo contexts drive the TV hardware. Any other context gets a
            // fake instance.
            if (WallpaperContext.isServiceMode(context) || WallpaperContext.isDemo(context)) {
                WallpaperPlayerManagerService.getInstance()
                        .registerLayoutChangedListener(mLayoutChangedListener);
                mBusyLockFlag = 1 << 7;
                mContext = context;
                mTvInputManager = TvInputManager.getInstance(context);
                mTvChannelManager = TvChannelManager.getInstance(context);
                mListener = new InputManagerListener();
                mTvInputManager.registerServiceInitCompleteListener(mListener);
            } else {
                Log.d(TAG, "create fake");
                mIsMedia = true;
            }
        } catch (Exception e) {
            // Resets the flag so a half-built instance does not stay busy forever.
            mBusyLockFlag = 0;
            mIsMedia = true;
            Log.w(TAG, "TvManager", e);
        } catch (NoClassDefFoundError e) {
            // The tv framework classes may be missing on this device.
            mBusyLockFlag = 0;
            mIsMedia = true;
            Log.w(TAG, "TvManager", e);
        }
    }

    /**
     * Synchronizes on the TAG string constant, which is interned and therefore shared by every
     * caller. This gives exactly one instance per process.
     */
    public static TvManager getInstance(Context context) {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new TvManager(context);
            }

            return mInstance;
        }
    }

    /**
     * Reinserting the same surface does nothing. A new surface takes over the layout listener, and
     * the current info is pushed to it without forcing a layout.
     */
    public void insertDisplay(SurfaceViewWrapper surfaceView) {
        Log.d(TAG, "insertDisplay surfaceView:"+surfaceView);
        if (surfaceView != mSurfaceView) {
            if (mSurfaceView != null) {
                mSurfaceView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            }

            mSurfaceView = surfaceView;
            mParentFullScreen = mSurfaceView.isParentFullScreen();
            mSurfaceView.addOnLayoutChangeListener(mOnLayoutChangeListener);
            setPosition(mInfo, false);
        }
    }

    /**
     * Only detaches when the given surface is the current one, so a stale remove after a later
     * insert is ignored.
     */
    public void removeDisplay(SurfaceViewWrapper surfaceView) {
        Log.d(TAG, "removeDisplay surfaceView:"+surfaceView);
        if (surfaceView == mSurfaceView && mSurfaceView != null) {
            mSurfaceView.removeOnLayoutChangeListener(mOnLayoutChangeListener);
            mSurfaceView = null;
        }
    }

    /**
     * Adds 4 so the lock nests with the switch bits 0 and 1. While any lock is held, selections
     * are queued rather than run.
     */
    public synchronized void lock() {
        Log.d(TAG, "lock");
        mBusyLockFlag += 4;
    }

    /**
     * The pending switch only runs once every lock, and any switch in progress, has cleared the
     * whole flag.
     */
    public synchronized void unlock() {
        Log.d(TAG, "unlock");
        mBusyLockFlag -= 4;
        if (mBusyLockFlag == 0) {
            doPending();
        }
    }

    /**
     * Requests the media input unless it is already active, then waits in 500 ms steps. wait
     * releases this monitor, so the switch callbacks can run and set mIsMedia, and selectChannel
     * calls notify to end the wait early.
     */
    public synchronized void lockMediaInput() {
        Log.d(TAG, "lockMediaInput");
        if (!mIsMedia || mRealInput != mMediaInput) {
            selectTvInput(null, null);
        }

        while (!mIsMedia) {
            try {
                // Each timeout also re-polls the hardware in the check below, so a missed notify
                // only delays the exit by up to 500 ms.
                wait(500);
            } catch (Exception e) {
                Log.w(TAG, "", e);
            }
            if (mMediaInput != null && getCurrentTvInputId() == mMediaInput.getId()) {
                Log.d(TAG, "lockMediaInput, switched to media");
                mIsMedia = true;
                break;
            }
        }

        // Adds 8, which keeps later selections pending until unlockMediaInput.
        mBusyLockFlag += 8;
    }

    public synchronized void unlockMediaInput() {
        Log.d(TAG, "unlockMediaInput");
        mBusyLockFlag -= 8;
        if (mBusyLockFlag == 0) {
            doPending();
        }
    }

    /**
     * With a null info, the given player is ignored and the media placeholder player is used, so
     * the request means "go to the media input".
     */
    public synchronized void selectTvInput(TaskPlayer player, PlayInfo info) {
        Log.d(TAG, "selectTvInput " + (info == null ? null : info.getPackage()));
        if (info == null) {
            selectTvInputLk(mMediaPlayer, info);
        } else {
            selectTvInputLk(player, info);
        }
    }

    /**
     * Resolves a play URL to a TV package. The first path segment names the input and the optional
     * second segment names the channel. For example, a path of /dtv/12 gives input "dtv" and
     * channel "12", and an empty path gives input "media". Returns null in fake mode or when no
     * input matches.
     */
    TvPlayPackage getPackage(PlayPackage base) {
        TvPlayPackage result = null;
        Log.d(TAG, "getPackage");

        if (mTvInputManager != null) {
            String url = base.getProp(PlayPackage.PROP_URL);
            Log.d(TAG, "url = " + url);

            // The scheme and host are not used here, only the path segments.
            Uri uri = Uri.parse(url);
            List<String> paths = uri.getPathSegments();
            String inputName, channelName;

            if (paths.size() > 0) {
                inputName = paths.get(0);
            } else {
                inputName = "media";
            }

            if (paths.size() > 1) {
                channelName = paths.get(1);
            } else {
                channelName = null;
            }

            Log.d(TAG, "getPackage input: " + inputName + ", channed: " + channelName);

            TvInputPackage pkg;
            synchronized (mPackages) {
                // Blocks the caller until initInputs has filled the list and called notifyAll.
                // Interruptions are swallowed and the wait repeats.
                while (mPackages.isEmpty()) {
                    try {
                        mPackages.wait();
                    } catch (Exception e) {
                    }
                }

                // The name lookup comes first. A segment such as "3" that is not a known name is
                // then tried as a numeric input id, and non-numeric text falls through to null.
                pkg = mPackagesByName.get(inputName);
                if (pkg == null) {
                    try {
                        pkg = mPackagesById.get(Integer.parseInt(inputName));
                    } catch (Exception e) {
                    }
                }
            }
            if (pkg != null) {
                result = new TvPlayPackage(base, pkg);
                result.selectChannel(channelName);
            }
        }

        return result;
    }

    /**
     * Runs once, from onServiceInitCompleted. It builds one package per reported input, records
     * the media input, and takes over media mode if that input is already active. It then wakes
     * getPackage callers and clears the init bit, running any selection queued meanwhile.
     */
    @SuppressLint("DefaultLocale")
    private synchronized void  initInputs() {
        Log.d(TAG, "initInputs");
        List<TvInput> inputs = mTvInputManager.getTvInputList();

        synchronized (mPackages) {
            for (TvInput input : inputs) {
                Log.d(TAG, "initInputs input, id: " + input.getId() + ", name: " +
                        input.getProp(TvInput.PROP_NAME));
                // If several inputs report the MEDIA type, the last one in the list becomes
                // mMediaInput.
                if (input.getProp(TvInput.PROP_TYPE) == TvInput.Type.MEDIA) {
                    mMediaInput = input;
                }

                // Each input gets its own listener, so its signal and connection changes reach
                // onChannelSelected.
                input.registerChangeListener(new InputListener(input));

                TvInputPackage pkg = new TvInputPackage(input, mContext, mTvMenuGroupMaker);
                mPackages.add(pkg);
                mPackagesById.put(input.getId(), pkg);
                mPackagesByName.put(input.getProp(TvInput.PROP_NAME), pkg);
                // A second entry under the lower-cased name lets lower-case URL segments match.
                // The default locale is used, hence the lint suppression.
                String name = input.getProp(TvInput.PROP_NAME);
                name = name.toLowerCase();
                mPackagesByName.put(name, pkg);
            }
            Log.d(TAG, "inputs size = " + inputs.size());

            mRealInput = mTvInputManager.getCurrentTvInput();
            if (mRealInput == mMediaInput) {
                mIsMedia = true;
                mPlayer = mMediaPlayer;
            }

            // Must come after the maps are filled, since woken getPackage callers read them
            // straight away.
            mPackages.notifyAll();
        }

        // Registered only after the packages exist, so input state callbacks always find
        // mMediaInput set.
        mTvInputManager.registerTvInputChangeListener(mListener);

        // Clears bit 7 set in the constructor.
        mBusyLockFlag -= 1 << 7;
        if (mBusyLockFlag == 0) {
            doPending();
        }
    }

    /**
     * Answers false during any switch or lock, and when no TV package is playing.
     */
    synchronized boolean isCurrentChannelFavorite() {
        if (mPackage != null && mBusyLockFlag == 0) {
            TvInputPackage pkg = mPackage.getParent();
            return pkg.isChannelFavorite(getCurrentChannelId());
        }

        return false;
    }

    /**
     * On success, the package property is republished so players see the changed favorite state.
     */
    synchronized boolean toggleCurrentChannelFavorite() {
        boolean result = false;

        if (mPackage != null && mBusyLockFlag == 0) {
            result = mPackage.toggleChannelFavorite(getCurrentChannelId());
            if (result) {
                notifyInfoUpdated(mPlayer, mInfo, PlayInfo.PROP_PACKAGE);
            }
        }

        return result;
    }

    /**
     * Caller must hold this monitor. When idle, it stops the current program, adopts the new
     * player and info, sets flags 0 and 1, and either confirms the input at once or asks the
     * hardware to switch and starts the 500 ms polling. When busy, the request becomes the single
     * pending one.
     */
    private void selectTvInputLk(TaskPlayer player, PlayInfo info) {
        Log.d(TAG, "selectTvInputLk " + (info == null ? null : info.getPackage()));
        // Any bit, including locks and init, sends the request to the pending branch.
        if (mBusyLockFlag == 0) {
            if (mPlayer != null) {
                if (mPackage != null) {
                    // The package's background channel updates are tied to this manager, so they
                    // are stopped before the package is replaced.
                    mPackage.cancelUpdate(this);
                }
                Log.d(TAG, "selectTvInput stop current: " + mInfo);
                notifyStateChange(mPlayer, mInfo, ProgramState.STOPPED);

                SurfaceViewWrapper surface = mSurfaceView;
                // Only leaving the media placeholder for a real player refreshes the surface.
                if (mPlayer == mMediaPlayer && player != mMediaPlayer && surface != null) {
                    surface.refresh();
                }
            }

            mPlayer = player;
            mInfo = info;
            if (info == null) {
                mPackage = null;
                mInput = mMediaInput;
            } else {
                // A non-null info must carry a TvPlayPackage, because its input becomes the switch
                // target.
                mPackage = (TvPlayPackage)info.getProp(PlayInfo.PROP_PACKAGE);
                mInput = mPackage.getInput();
            }

            Log.i(TAG, "selectTvInputLk: tvInputId=" + mInput.getId());
            // Overwrites the whole flag with 3, both switch bits and no lock bits. This branch is
            // only reached when the flag was 0.
            mBusyLockFlag = 3;
            // The input is already active, so the step is completed synchronously. onInputSelected
            // needs the flag at 3 set just above.
            if (mInput.getId() == getCurrentTvInputId()) {
                Log.d(TAG, "selectTvInputLk already in require input");
                onInputSelected(mInput);
            } else {
                // Cleared because the hardware is about to leave whatever input it is on.
                mIsMedia = false;
                mTvInputManager.selectTvInput(mInput);
                mListener.startCheck(mInput);
            }
        } else {
            Log.d(TAG, "selectTvInputLk pend this, mBusyLockFlag: " +mBusyLockFlag);
            // The replaced pending request is told it stopped. A null pending info is skipped
            // because it has no info to report on.
            if (mPendingPlayer != null) {
                Log.d(TAG, "selectTvInputLk remove old pending: " + mPendingInfo);
                if (mPendingInfo != null) {
                    notifyStateChange(mPendingPlayer, mPendingInfo, ProgramState.STOPPED);
                }
            }

            // The current player asking again is marked ready straight away, since its state is
            // kept when the switch finally runs.
            if (mPlayer == player && info != null) {
                info.getStatus().setReady();
            }

            // A different player will take over, so the current package stops its updates now.
            if (mPlayer != player && mPackage != null) {
                mPackage.cancelUpdate(this);
            }

            mPendingPlayer = player;
            mPendingInfo = info;
        }
    }

    /**
     * Step two of a switch. It records the active input, and when that input is the requested one
     * while both switch bits are set, it stops polling and reports INITIALIZED. With no pending
     * request it clears bit 1 and goes on to the channel. A pending request instead abandons the
     * channel step: it runs at once if no locks remain, or otherwise waits for the last unlock.
     */
    private synchronized void onInputSelected(TvInput input) {
        Log.d(TAG, "onInputSelected");
        mRealInput = input;
        // Updated even when the event is ignored below, so lockMediaInput sees real input changes.
        mIsMedia = mRealInput == mMediaInput;

        if ((mBusyLockFlag & 3) != 3) {
            Log.e(TAG, "onInputSelected not busy, ignore...");
        } else if (input == mInput) {
            Log.d(TAG, "onInputSelected -------------- mBusyLockFlag:" + mBusyLockFlag);
            mListener.stopCheck();
            notifyStateChange(mPlayer, mInfo, ProgramState.INITIALIZED);
            if (mPendingPlayer == null) {
                mBusyLockFlag -= 2;
                selectChannel();
            } else if (mBusyLockFlag == 3) {
                mBusyLockFlag -= 3;
                doPending();
            } else {
                // Locks are still held, so the pending request runs from unlock or
                // unlockMediaInput.
                mBusyLockFlag -= 3;
            }
        }
    }

    /**
     * Step three. For the media input it ends lockMediaInput's wait and schedules a signal check.
     * Otherwise it picks the program's channel and tunes only when that differs from the current
     * one. On an equal or unknown channel it only schedules a check, which later completes the
     * switch in onChannelSelected.
     */
    private void selectChannel() {
        Log.d(TAG, "selectChannel info:"+mInfo);
        // A null info means the media input, which has no channels to tune.
        if (mInfo == null) {
            mIsMedia = true;
            // Caller holds this monitor through onInputSelected, as Object.notify requires.
            notify();
            checkChannel(mInput, 500);
        } else {
            // A non-negative id means a channel is known, so players are told the info is ready
            // before tuning.
            int channelId = updateChannel(false);
            if (channelId >= 0) {
                notifyEvent(mPlayer, mInfo, PlayInfo.EVENT_READY, 0);
            }

            Log.i(TAG, "selectChannel channelId=" + channelId);
            // No channel id for the program: the current hardware channel is attached to the
            // program instead, and the hardware is left as is.
            if (channelId == -1) {
                channelId = getCurrentChannelId();
                int index = mInfo.getIndex();
                TvPlayProgram program = (TvPlayProgram)mPackage.getProgram(index);
                program.setChannel(mTvChannelManager.getCurrentChannel());
                Log.e(TAG, "selectChannel not changing channel, current: " + channelId);
                checkChannel(mInput, 500);
            } else if (channelId == getCurrentChannelId()) {
                Log.d(TAG, "selectChannel already in require channel");
                checkChannel(mInput, 500);
            } else {
                // When the hardware reports the new signal status after tuning, InputListener
                // feeds it to onChannelSelected.
                notifyStateChange(mPlayer, mInfo, ProgramState.PREPARING);
                mTvChannelManager.tuningById(channelId);
            }
        }
    }

    /**
     * Reads the input's signal status after the delay on the WorkThread, and feeds it into
     * onChannelSelected as if the input had reported it.
     */
    private void checkChannel(final TvInput input, long msec) {
        WorkThread.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SignalStatus status = input.getProp(TvInput.PROP_SIGNAL_STATUS);
                Log.d(TAG, "checkChannel check input " + input.getProp(TvInput.PROP_NAME) +
                        " status=" + status);
                onChannelSelected(input, status);
            }
        }, msec);
    }

    /**
     * Turns a signal status into player state, then finishes a switch if only bit 0 is left. A
     * null status only refreshes a ready info. NORMAL or SCRAMBLE starts the program. Any other
     * status reports an error once. Finishing emits READY, forces a layout pass, clears bit 0,
     * re-checks after a second, maybe starts a channel search, and runs any pending request once
     * the flag reaches 0.
     */
    private synchronized void onChannelSelected(TvInput input, SignalStatus status) {
        Log.d(TAG, "onChannelSelected input " + input.getProp(TvInput.PROP_NAME) +" status=" + status);

        // Ignores reports from inputs other than the requested one, such as the previous input or
        // a stale delayed check.
        if (input != mInput) {
            return;
        }

        if (mInfo != null) {
            TvPlayProgram program = (TvPlayProgram) mInfo.getProp(PlayInfo.PROP_PROGRAM);
            if (status == null) {
                if (mInfo.getStatus().isReady()) {
                    program.updateInfo(mInfo);
                    setPosition(mInfo, false);
                    notifyInfoUpdated(mPlayer, mInfo, PlayInfo.PROP_TRACKS);
                }
            } else if (status == SignalStatus.NORMAL || status == SignalStatus.SCRAMBLE) {
                // Checks posted to the WorkThread always reapply the started state. Listener
                // callbacks on other threads only do so when the program is not yet STARTED.
                if (mInfo.getState() != ProgramState.STARTED 
                        || WorkThread.get().getLooper() == Looper.myLooper()) {
                    notifyStateChange(mPlayer, mInfo, ProgramState.STARTED);
                    if (program.updateEpg()) {
                        notifyEvent(mPlayer, mInfo, PlayInfo.EVENT_PROGRAM_CHANGED,
                                PlayProgram.getPropIndex(PlayProgram.PROP_LIVE_PROGRAMS));
                    }
                    program.updateInfo(mInfo);
                    if (mInfo.getStatus().isReady()) {
                        setPosition(mInfo, false);
                        notifyInfoUpdated(mPlayer, mInfo, PlayInfo.PROP_TRACKS);
                    }
                }
            } else {
                // The ERROR state guards against repeated reports. The status ordinal becomes the
                // error extra, which notifyError maps to an error type.
                if (mInfo.getState() != ProgramState.ERROR) {
                    program.updateInfo(mInfo);
                    notifyInfoUpdated(mPlayer, mInfo, PlayInfo.PROP_TRACKS);
                    int extra = status.ordinal();
                    notifyError(mPlayer, mInfo, 1, extra);
                    notifyStateChange(mPlayer, mInfo, ProgramState.ERROR);
                }
            }
        }

        Log.d(TAG, "onChannelSelected -------------- mBusyLockFlag:" + mBusyLockFlag);
        // Only a value of 1 in the low bits, meaning input selected and channel pending, completes
        // the switch here.
        if ((mBusyLockFlag & 3) != 1) {
            Log.e(TAG, "onChannelSelected not busy, ignore...");
        } else {
            if (mInfo != null) {
                // Tuner inputs at index 0 or below do not emit READY here. Every other input does.
                if ((mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.DTV
                        || mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.ATV)
                        && mInfo.getIndex() <= 0) {
                } else {
                    notifyEvent(mPlayer, mInfo, PlayInfo.EVENT_READY, 0);
                }
                setPosition(mInfo, true);
            }

            // Clears bit 0. Any lock bits remain, so doPending below only runs when none are held.
            mBusyLockFlag--;
            // Keeps a recurring signal check going after the switch is finished.
            checkChannel(mInput, 1000);
            startChannelSearch();
            if (mBusyLockFlag == 0) {
                doPending();
            }
        }
    }

    /**
     * For DTV and ATV inputs, refreshes the package's channel list and re-maps the play index.
     * When either changed, it swaps in the program at the new index and republishes it. Returns
     * that program's channel id. With reset set, the package's selected channel is cleared first.
     * Requires a non-null mInfo and mPackage.
     */
    private int updateChannel(boolean reset) {
        Log.d(TAG, "updateChannel reset=" + reset);

        int index = mInfo.getIndex();
        TvPlayProgram program = (TvPlayProgram) mPackage.getProgram(index);
        if (mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.DTV
                || mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.ATV) {
            // Only the layout listener passes true, so that a full-screen layout change re-reads
            // the channel list from scratch.
            if (reset) {
                mPackage.selectChannel(null);
            }

            boolean update = mPackage.update(mTvChannelManager, this);
            if (update) {
                notifyInfoUpdated(mPlayer, mInfo, PlayInfo.PROP_PACKAGE);
            }

            int newIndex = mPackage.updateIndex(mTvChannelManager, index);
            Log.d(TAG, "updateChannel update index2=" + newIndex);
            // A negative index, meaning not found, falls back to index 0.
            if (newIndex < 0) {
                newIndex = 0;
            }

            if (update || newIndex != index) {
                program = (TvPlayProgram) mPackage.getProgram(newIndex);
                program.updateInfo(mInfo);
                // The ready flag is read before setIndex and set again afterwards, so an info that
                // was ready stays ready across the index change.
                boolean ready = mInfo.getStatus().isReady();
                mInfo.setIndex(newIndex);
                if (ready) {
                    mInfo.getStatus().setReady();
                } else if (reset && newIndex > 0) {
                    notifyEvent(mPlayer, mInfo, PlayInfo.EVENT_READY, 0);
                }
                mInfo.setProp(PlayInfo.PROP_PROGRAM, program);
                notifyInfoUpdated(mPlayer, mInfo, PlayInfo.PROP_PROGRAM);
                // Only a positive index schedules a signal check here.
                if (newIndex > 0) {
                    checkChannel(mInput, 1000);
                }
            }
        }

        return program.getChannelId();
    }

    /**
     * Delivers a property change on the WorkThread. Player callbacks are never run inside the
     * caller's monitor.
     */
    private void notifyInfoUpdated(final TaskPlayer player, final PlayInfo info,
            final PropKey<?> prop) {
        WorkThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                player.onInfoUpdated(info, prop);
            }
        });
    }

    /**
     * Posted like the other notifications, so several state changes reach the player in the order
     * they were posted.
     */
    private void notifyStateChange(final TaskPlayer player, final PlayInfo info,
            final ProgramState state) {
        WorkThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                player.onStateChangeTo(info, state);
            }
        });
    }

    private void notifyEvent(final TaskPlayer player, final PlayInfo info,
            final int what, final int extra) {
        // The info records the event at once on the caller's thread. The player callback follows
        // later on the WorkThread.
        info.onEvent(what, extra);
        WorkThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                player.onEvent(info, what, extra);
            }
        });
    }

    /**
     * Only code 1, a signal error whose extra is the SignalStatus ordinal, gets a type. Extras 0,
     * 1 and 3 are typed "tvinput" and any other extra "system". For any other code the type stays
     * null.
     */
    private void notifyError(final TaskPlayer player, final PlayInfo info,
            final int what, final int extra) {
        String errorType = null;
        if (what == 1) {
            switch (extra) {
            case 0:
            case 1:
            case 3:
                errorType = "tvinput";
                break;
            case 4:
            default:
                errorType = "system";
                break;
            }
        }

        info.onError(errorType, extra);
        final String errorTypeFinal = errorType;
        WorkThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                player.onError(info, errorTypeFinal, extra);
            }
        });
    }

    /**
     * Takes the queued request and clears it before replaying it, so a replay that pends again is
     * stored afresh rather than reported as replaced.
     */
    private void doPending() {
        Log.d(TAG, "doPending");
        if (mPendingPlayer != null) {
            TaskPlayer player = mPendingPlayer;
            PlayInfo info = mPendingInfo;
            mPendingPlayer = null;
            mPendingInfo = null;
            selectTvInputLk(player, info);
        }
    }

    /**
     * Returns true once the key is accepted, not once it is applied. doConfig runs later on the
     * WorkThread, and its result is discarded.
     */
    public <E> boolean config(final PropConfigurableKey<E> key, final E value) {
        if (!sConfigKeys.contains(key)) {
            return false;
        }

        WorkThread.getHandler().post(new Runnable() {
            @Override
            public void run() {
                doConfig(key, value);
            }
        });

        return true;
    }

    /**
     * Applies a setting to the current program only while no switch is in progress and an info
     * exists. Successful track and language changes are republished to the player.
     */
    private synchronized <E> boolean doConfig(PropConfigurableKey<E> key, E value) {
        boolean result = false;

        Log.d(TAG, "doConfig: key=" + key.getName() + ", value=" + value);

        // Lock bits do not block configuration. Only the two switch bits do.
        if ((mBusyLockFlag & 3) == 0 && mInfo != null) {
            TvPlayProgram program = (TvPlayProgram) mInfo.getProp(PlayInfo.PROP_PROGRAM);
            PropKey<?> notifyKey = null;
            // Keys are compared by identity with the whitelisted constants.
            if (key == PlayPackage.PROP_VOLUME) {
                // Volume is accepted but not applied here.
            } else if (key == PlayPackage.PROP_AUDIO_LANG) {
                // A language change stores the index of the chosen track, reported under the
                // matching track key.
                key = (PropConfigurableKey<E>) PlayInfo.PROP_AUDIO_TRACK;
                result = program.setLang(TvTrackInfo.Type.AUDIO, (String)value);
                if (result) {
                    mInfo.setProp(PlayInfo.PROP_AUDIO_TRACK,
                            langTrackIndex(mInfo, PlayInfo.TrackInfo.Type.AUDIO, (String)value));
                    notifyKey = key;
                } else {
                    Log.w(TAG, "doConfig: setLang failed!");
                }
            } else if (key == PlayPackage.PROP_TEXT_LANG) {
                key = (PropConfigurableKey<E>) PlayInfo.PROP_TEXT_TRACK;
                result = program.setLang(TvTrackInfo.Type.SUBTITLE, (String)value);
                if (result) {
                    mInfo.setProp(PlayInfo.PROP_TEXT_TRACK,
                            langTrackIndex(mInfo, PlayInfo.TrackInfo.Type.TEXT, (String)value));
                    notifyKey = key;
                } else {
                    Log.w(TAG, "doConfig: setLang failed!");
                }
            } else if (key == PlayInfo.PROP_AUDIO_TRACK) {
                // The value is a track index. The info property is only updated if the program
                // accepted it.
                result = program.setTrack(TvTrackInfo.Type.AUDIO, (Integer)value);
                if (result) {
                    mInfo.setProp(key, value);
                    notifyKey = key;
                } else {
                    Log.w(TAG, "doConfig: setTrack failed!");
                }
            } else if (key == PlayInfo.PROP_TEXT_TRACK) {
                result = program.setTrack(TvTrackInfo.Type.SUBTITLE, (Integer)value);
                if (result) {
                    mInfo.setProp(key, value);
                    notifyKey = key;
                } else {
                    Log.w(TAG, "doConfig: setTrack failed!");
                }
            } else if (key == PlayPackage.PROP_ZOOM_MODE) {
                // The requested mode is read from the info rather than from the value argument.
                PlayPackage.ZoomMode mode = mInfo.getProp(PlayPackage.PROP_ZOOM_MODE);
                // An unmapped mode gives null here, which is passed through to the picture as is.
                result = mInput.getPicture().setProp(Picture.PROP_ZOOM_MODE,
                        PictureZoomMode.get(mode));
                if (result) {
                    result = setPosition(mInfo, false);
                } else {
                    // On failure, the mode actually in effect is read back from the hardware. The
                    // player is corrected when that mode differs from the requested one.
                    PlayPackage.ZoomMode newMode = PictureZoomMode.get(
                            mInput.getPicture().getProp(Picture.PROP_ZOOM_MODE));
                    if (newMode != mode) {
                        mPlayer.setConfig(PlayPackage.PROP_ZOOM_MODE, newMode);
                    }
                }
            }

            if (result && notifyKey != null) {
                notifyInfoUpdated(mPlayer, mInfo, notifyKey);
            }
        }

        return result;
    }

    /**
     * Index of the published track that setLang selects for the language: the first one of the
     * type with that language code. Null for a null language (subtitles off) or no match.
     */
    private static Integer langTrackIndex(PlayInfo info, PlayInfo.TrackInfo.Type type, String lang) {
        // The loop condition also covers a null language and a null track list, giving null
        // without a separate check.
        PlayInfo.TrackInfo[] tracks = info.getProp(PlayInfo.PROP_TRACKS);
        for (int i = 0; lang != null && tracks != null && i < tracks.length; i++) {
            if (tracks[i].getType() == type && lang.equals(tracks[i].getLanguage())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Always returns true. It hands the info to the current surface. With force set, the next
     * layout callback repositions even if the bounds did not change. Without a surface nothing
     * happens.
     */
    private boolean setPosition(PlayInfo info, boolean force) {
        Log.d(TAG, "setPosition force: " + force);
        boolean result = true;

        if (info != null) {
            SurfaceViewWrapper surface = mSurfaceView;
            if (surface != null) {
                // ORed so that an earlier force request is not lost to a later unforced call.
                mForceLayout |= force;
                surface.setPlayInfo(info);
            }
        }

        return result;
    }

    /**
     * Runs on the WorkThread after a layout change. It drops stale or mid-switch infos, then moves
     * the hardware video window. Parent full screen wins over the info: full screen with a null
     * rectangle.
     */
    private void setInputPosition(final PlayInfo info) {
        Log.d(TAG, "setInputPosition");
        TvInput input;
        TaskPlayer player;
        boolean full, full2;
        Rect rect;

        synchronized (this) {
            // The info came from the surface and may belong to a program that has since been
            // replaced.
            if (mInfo == null || info != mInfo || (mBusyLockFlag & 3) != 0) {
                return;
            }

            input = mInput;
            player = mPlayer;

            startChannelSearch();
            notifyInfoUpdated(mPlayer, mInfo, PlayInfo.PROP_RECTANGLE);
            mForceLayout = false;
        }

        // Read after leaving the monitor, and TvInputManager.setPosition is also called outside
        // it.
        full = info.getProp(PlayInfo.PROP_FULL_SCREEN);
        full2 = mParentFullScreen;
        rect = info.getProp(PlayInfo.PROP_RECTANGLE);

        Log.d(TAG, "setInputPosition full=" + full +", full2="+full2+", rect=" + rect);
        if (full2) {
            mTvInputManager.setPosition(true, null);
        } else {
            mTvInputManager.setPosition(full, rect);
        }
    }

    /**
     * Starts a channel search at most once per info. Every condition must hold: idle flag, tuner
     * input, full screen, restore index, no update yet, and a package with a single program. The
     * PROP_UPDATING mark set here blocks any repeat.
     */
    private void startChannelSearch() {
        if (mBusyLockFlag == 0 && 
                    (mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.DTV
                        || mInput.getProp(TvInput.PROP_TYPE) == TvInput.Type.ATV)
                && mParentFullScreen && mInfo.getProp(PlayInfo.PROP_INDEX) == PlayInfo.SEEK_INDEX_RESTORE
                && mInfo.getProp(PlayInfo.PROP_UPDATING) == null 
                && mPackage.getProgramCount() == 1) {
            mInfo.setProp(PlayInfo.PROP_UPDATING, true);
            Log.d(TAG, "startChannelSearch");
            mTvMenuGroupMaker.startAction("android.intent.action.PPTV.CHANNEL.SEARCHING");
        }
    }

    /**
     * Asks the hardware each time instead of reading mRealInput.
     */
    private int getCurrentTvInputId() {
        return mTvInputManager.getCurrentTvInput().getId();
    }

    private int getCurrentChannelId() {
        Channel channel = mTvChannelManager.getCurrentChannel();

        // -1 stands for no current channel. selectChannel compares against it.
        return channel == null ? -1 : channel.getProp(Channel.PROP_ID);
    }

    @Override
    public String toString() {
        return "TVMANAGER";
    }

    /**
     * Writes the flag, the media state and all packages, then the current and pending play state
     * as nested sections that are empty when no player is set.
     */
    @Override
    public void dump(Dumpper dumper) {
        dumper.dump("mBusyLockFlag", mBusyLockFlag);
        dumper.dump("mIsMedia", mIsMedia);
        dumper.dump("mRealInput", mRealInput);
        dumper.dump("mPackages", mPackages);

        dumper.dump("Current State", new Dumpable() {
            @Override
            public String toString() {
                return mPlayer == null ? "<null>" : "";
            }

            @Override
            public void dump(Dumpper dumper) {
                if (mPlayer != null) {
                    dumper.dump("mPlayer", mPlayer);
                    dumper.dump("mInfo", mInfo);
                    dumper.dump("mInput", mInput);
                }
            }
        });

        dumper.dump("Pending State", new Dumpable() {
            @Override
            public String toString() {
                return mPendingPlayer == null ? "<null>" : "";
            }

            @Override
            public void dump(Dumpper dumper) {
                if (mPendingPlayer != null) {
                    dumper.dump("mPendingPlayer", mPendingPlayer);
                    dumper.dump("mPendingInfo", mPendingInfo);
                    dumper.dump("mInput", mInput);
                }
            }
        });
    }

    /**
     * Reacts only to the tracked surface. The bounds must have moved or a forced layout be owed,
     * and the repositioning is posted to the WorkThread.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft, int oldTop, int oldRight, int oldBottom) {
            Log.d(TAG, "onLayoutChange");
            if (v == mSurfaceView) {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom
                        || mForceLayout) {
                    Log.d(TAG, "onLayoutChange updated");
                    mParentFullScreen = mSurfaceView.isParentFullScreen();
                    final PlayInfo info = mSurfaceView.getPlayInfo();
                    // The info is taken from the surface now, and setInputPosition later checks
                    // that it is still current.
                    WorkThread.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            setInputPosition(info);
                        }
                    });
                }
            }
        }
    };

    /**
     * While the parent is full screen, layout codes 1 and 3 make the WorkThread re-read the
     * channel list with a reset, but only when no switch is in progress.
     */
    private WallpaperPlayerManagerService.LayoutChangedListener mLayoutChangedListener =
            new WallpaperPlayerManagerService.LayoutChangedListener() {
        @Override
        public void onLayoutChanged(int which, Rect rc) {
            Log.d(TAG, "onLayoutChanged");
            if (mParentFullScreen && (which == 1 || which == 3)) {
                WorkThread.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The updateChannel reset runs under this monitor because it changes mInfo
                        // and mPackage.
                        synchronized (TvManager.this) {
                            if ((mBusyLockFlag & 3) == 0 && mInfo != null) {
                                updateChannel(true);
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Implements the listener with an empty callback.
     */
    class ChannelListener implements TvChannelManager.OnProgramChangeListener {
        @Override
        public void onProgramChange(int which) {
        }
    }

    /**
     * Per-input listener passed to registerChangeListener in initInputs. It forwards signal and
     * connection changes to onChannelSelected, which ignores inputs other than the requested one.
     */
    class InputListener implements TvProperties.ChangeListener {
        private TvInput mInput;

        InputListener(TvInput input) {
            mInput = input;
        }

        @Override
        public <E> void onPropChange(Key<E> key, E value) {
            Log.d(TAG, "onPropChange input " + mInput.getProp(TvInput.PROP_NAME) +" key=" +
                        key.getName() + ", value=" + value);
            if (key == TvInput.PROP_SIGNAL_STATUS) {
                onChannelSelected(mInput, (SignalStatus) value);
            } else if (key == TvInput.PROP_EQUIPMENT_CONNECTED) {
                // A connection change first refreshes the info through a null status. A new
                // connection also schedules a signal check after 2 s.
                onChannelSelected(mInput, null);
                if (value == Boolean.TRUE) {
                    checkChannel(mInput, 2000);
                }
            }
        }
    }

    /**
     * Handles service start-up and input state changes, and owns the 500 ms poll that confirms a
     * requested input switch.
     */
    class InputManagerListener
            implements TvInputManager.OnServiceInitCompleteListener, TvInputManager.OnTvInputChangeListener {
        /**
         * Non-null only while a switch waits for its input. The poll runnable stops rescheduling
         * itself once this is null.
         */
        private TvInput mCheckInput = null;
        private Runnable mCheckRun = new Runnable() {
            @Override
            public void run() {
                if (mCheckInput != null) {
                    Log.d(TAG, "onInputStateChanged checking...");
                    TvInput input = mTvInputManager.getCurrentTvInput();
                    TvInput.Status status = input.getProp(TvInput.PROP_STATUS);
                    // The status is only passed on when the hardware's current input is the one
                    // being waited for.
                    if (mCheckInput == input) {
                        onInputStateChanged(input, status);
                    }
                }
                // Checked again because onInputStateChanged can reach stopCheck and clear the
                // field during this run.
                if (mCheckInput != null) {
                    WorkThread.getHandler().postDelayed(this, 500);
                }
            }
        };

        /**
         * Builds the menu maker and the inputs only if the package list is still empty, so a
         * repeated call does nothing.
         */
        @Override
        public void onServiceInitCompleted() {
            Log.d(TAG, "onServiceInitCompleted");
            if (mPackages.isEmpty()) {
                mTvMenuGroupMaker = new TvMenuGroupMaker(mContext);
                TaskPlayer.setConfig(PlayPackage.PROP_EXTEND_MENUS,
                        mTvMenuGroupMaker.makeGlobal(), 0);
                initInputs();
            }
        }

        @Override
        public void onInputAdded(TvInput input) {
        }

        @Override
        public void onInputRemoved(TvInput input) {
        }

        @Override
        public void onInputStateChanged(TvInput input, TvInput.Status status) {
            Log.d(TAG, "onInputStateChanged input=" + input.getProp(TvInput.PROP_NAME) +
                    ", status=" + status);

            // Accepts CONNECTED for any input, and HIDE only for the media input. Other statuses
            // are logged and dropped.
            if ((status != TvInput.Status.CONNECTED)
                    && (input != mMediaInput || status != TvInput.Status.HIDE)) {
                Log.e(TAG, "onInputStateChanged not expected status, ignore...");
            } else {
                onInputSelected(input);
            }
        }

        /**
         * Repeated 500 ms polling of the current input, used when the hardware is asked to switch.
         */
        void startCheck(TvInput input) {
            mCheckInput = input;
            WorkThread.getHandler().postDelayed(mCheckRun, 500);
        }

        /**
         * Removes any queued run as well as clearing the target.
         */
        void stopCheck() {
            mCheckInput = null;
            WorkThread.getHandler().removeCallbacks(mCheckRun);
        }
    }

    /**
     * Two-way mapping between player zoom modes and picture zoom modes. Only three modes are
     * mapped.
     */
    static class PictureZoomMode {
        /**
         * A TreeMap keyed by enum constants, ordered by enum ordinal.
         */
        private static Map<PlayPackage.ZoomMode, Picture.ZoomMode> mTvModeMap =
                new TreeMap<PlayPackage.ZoomMode, Picture.ZoomMode>();
        static {
            mTvModeMap.put(PlayPackage.ZoomMode.WIDE, Picture.ZoomMode._16X9);
            mTvModeMap.put(PlayPackage.ZoomMode.NARROW, Picture.ZoomMode._4X3);
            mTvModeMap.put(PlayPackage.ZoomMode.ORIGINAL, Picture.ZoomMode.DOTBYDOT);
        }

        /**
         * Null for any player mode outside the three mapped ones.
         */
        static Picture.ZoomMode get(PlayPackage.ZoomMode mode) {
            return mTvModeMap.get(mode);
        }

        /**
         * Reverse lookup by linear scan over the three entries.
         */
        static PlayPackage.ZoomMode get(Picture.ZoomMode mode) {
            for (Map.Entry<PlayPackage.ZoomMode, Picture.ZoomMode> e : mTvModeMap.entrySet()) {
                if (e.getValue() == mode) {
                    return e.getKey();
                }
            }
            // Any picture mode without a mapping reads back as WIDE.
            return PlayPackage.ZoomMode.WIDE;
        }
    }
}
