/*
 * Root binder of the player overlay. createView wraps the inflated layout in a BinderParentImpl
 * holding six sub-binders made by the bound PlayInfoForUI's UI factory, and sets their display
 * times, mutual exclusions and focus flags. A listener added in bindObject turns player events
 * into showing or hiding those sub-views and into toasts. Keys go first to the sub-views; the ones
 * they leave unhandled are acted on at release, and only in full mode, to drive playback, seeking,
 * zoom and view navigation. createView reads mBigInfo, so the object must be bound before the view
 * is created.
 */
package com.ixraren.wallpaperplayer.view.standard;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ixraren.player.BasePlayer;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.core.PlayProgram;
import com.ixraren.player.core.PlayStatus;
import com.ixraren.player.core.PlayURL;
import com.ixraren.player.core.PropKey;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.BaseBinder;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.BinderParent;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.PlayInnerInfo;
import com.ixraren.player.view.SimpleBinder;
import com.ixraren.player.view.WallpaperUIFactory;
import com.ixraren.wallpaperplayer.R;
import com.ixraren.wallpaperplayer.view.BinderParentImpl;

/**
 * 
 * 说明: 主视图binder
 *
 */
public class MainBinder extends SimpleBinder<PlayInfoForUI, MainBinder> implements BinderParent,Dumpable {
    private static final String TAG = "MainBinder";

    /**
     * Positions of the sub-binders inside mBinderParent. They equal the order in which
     * setupSubBinders adds the entries of mSubViewKeys, so the constants and that array have to
     * change together.
     */
    private static final int VIEW_INDEX_STATE = 0;
    private static final int VIEW_INDEX_SPOTS = 1;
    private static final int VIEW_INDEX_PLAY  = 2;
    private static final int VIEW_INDEX_GROUP = 3;
    private static final int VIEW_INDEX_MENU  = 4;
    private static final int VIEW_INDEX_TOAST = 5;

    // view 显示控制时间.
    private static final int VIEW_ELAPSE_STATE = 0;
    private static final int VIEW_ELAPSE_SPOTS = 0;
    private static final int VIEW_ELAPSE_PLAY = 5000;
    private static final int VIEW_ELAPSE_GROUP = 10000;
    private static final int VIEW_ELAPSE_MENU = 15000;
    private static final int VIEW_ELAPSE_TOAST = 5000;

    /**
     * Counter shared by all MainBinders; each instance takes the next value for its TAG2 log
     * prefix.
     */
    private static int ID = 0;

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static final PropKey<PlayInfoForUI>[] mSubViewKeys = new PropKey[] { WallpaperUIFactory.KEY_FRAME_STATE, WallpaperUIFactory.KEY_FRAME_SPOTS, WallpaperUIFactory.KEY_FRAME_PLAY, WallpaperUIFactory.KEY_FRAME_GROUP, WallpaperUIFactory.KEY_FRAME_MENU, WallpaperUIFactory.KEY_FRAME_TOAST };
    /**
     * Paired by index with mSubViewKeys and the VIEW_INDEX_* constants; setupSubBinders passes
     * entry i to setViewElapse for view i.
     */
    private static final long[] mSubViewElapse =                new long[] { VIEW_ELAPSE_STATE, VIEW_ELAPSE_SPOTS, VIEW_ELAPSE_PLAY, VIEW_ELAPSE_GROUP, VIEW_ELAPSE_MENU, VIEW_ELAPSE_TOAST };

    /**
     * Indexed by the Alt+digit shortcut, so Alt+1 picks QUARTER and Alt+5 picks FULL.
     */
    private static final PlayPackage.ZoomMode[] sShortKeyZoomModes = new PlayPackage.ZoomMode[] { PlayPackage.ZoomMode.QUARTER, PlayPackage.ZoomMode.HALF, PlayPackage.ZoomMode.ORIGINAL, PlayPackage.ZoomMode.TWICE, PlayPackage.ZoomMode.FULL };

    private View mView;
    private PlayInfoForUI mBigInfo;
    private BinderParentImpl<PlayInfoForUI> mBinderParent;
    /**
     * Set by every task switch and cleared by the next ready event, so the "mode" toast appears at
     * most once per task.
     */
    private boolean isFirstStarting = false;

    private PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {
        // Last PlayInfo passed to onPlaySwitch, kept so that repeated reports of the same play are
        // ignored.
        private PlayInfo mLastInfo;
        
        public void onEvent(int what, int extra) {
            switch (what) {
            // After a task switch, the first ready event in full mode shows a "mode" toast
            // unless the source is a TV input. Every such event in full mode also shows the play
            // view without focus.
            case PlayInfo.EVENT_READY:
                if (isFirstStarting) {
                    isFirstStarting = false;
                    boolean fullMode = mBigInfo.mInnerInfo.isFull();
                    if (fullMode && !FormatHelper.isTvInput(mBigInfo.mPackage)) {
                        showToast("mode");
                    }
                }
                if (mBigInfo.mInnerInfo.isFull()) {
                    mBinderParent.showView(VIEW_INDEX_PLAY, false);
                }
                break;
            case PlayInfo.EVENT_SEEKING_START: {
                switch (extra) {
                case PlayInfo.SEEK_BY_HISTORY:
                    showToast(R.string.player_toastforhtml_seek_by_history);
                    break;
                case PlayInfo.SEEK_BY_SKIP_HEAD:
                    showToast(R.string.player_toastforhtml_seek_by_skip_head);
                    break;
                case PlayInfo.SEEK_BY_SKIP_TAIL:
                    showToast(R.string.player_toastforhtml_seek_by_skip_tail);
                    break;
                }
                break;
            }
            // Switching start and end events carry an index into the program's play URLs and
            // announce the start or end of a quality switch with that URL's quality name;
            // out-of-range indices are ignored.
            case PlayInfo.EVENT_SWITCHING_START:
            case PlayInfo.EVENT_SWITCHING_END:
                if (extra >= 0) {
                    PlayURL[] urls = mBigInfo.mProgram.getProp(PlayProgram.PROP_PLAY_URLS);
                    if (urls != null && extra < urls.length) {
                        // A URL with no quality property is named as ORIGINAL.
                        PlayPackage.Quality quality = urls[extra].getPropDef(PlayURL.PROP_QUALITY, PlayPackage.Quality.ORIGINAL);
                        String qualityTitle = FormatHelper.getQualityTitle(mContext, quality);
                        showToast(what == PlayInfo.EVENT_SWITCHING_START ? R.string.player_toastforhtml_switch_start : R.string.player_toastforhtml_switch_end, qualityTitle);
                    }
                }
                break;
            case PlayInfo.EVENT_INFO_CHANGED: {
                // Only a change of the tracks property is acted on; in full mode it shows the play
                // view again without focus.
                PropKey<?> prop = PlayInfo.getPropAt(extra);
                if (prop == PlayInfo.PROP_TRACKS) {
                    if (mBigInfo.mInnerInfo.isFull()) {
                        mBinderParent.showView(VIEW_INDEX_PLAY, false);
                    }
                }
            }
            }
        }

        public void onInnerInfoChange(PlayInnerInfo oldInfo, PlayInnerInfo newInfo) {
            // Only a move from full to non-full mode resets the visible views. Entering full mode,
            // or staying in one mode, changes nothing here.
            if (!newInfo.isFull() && oldInfo.isFull()) {
                mBinderParent.setVisibleViews(0, ~0x3, ~0);
            }
        }

        public void onSpotStart(PlayInfoForUI point) {
            mBinderParent.showView(VIEW_INDEX_SPOTS, true);
        }

        public void onSpotStop(PlayInfoForUI point) {
            mBinderParent.hideView(VIEW_INDEX_SPOTS);
        }

        @Override
        public void onTaskSwitch(BasePlayer newTask) {
            // Arms the one-time "mode" toast for the next ready event. The first argument to
            // setVisibleViews is VIEW_INDEX_STATE when the task is gone and VIEW_INDEX_SPOTS when
            // a new task starts.
            isFirstStarting = true;
            if (newTask == null) {
                mBinderParent.setVisibleViews(VIEW_INDEX_STATE, ~VIEW_INDEX_STATE);
            } else {
                mBinderParent.setVisibleViews(VIEW_INDEX_SPOTS, ~VIEW_INDEX_STATE);
            }
        }

        public void onPlaySwitch(PlayInfo newPlay) {
            // The comparison is by reference, so only a different PlayInfo object resets the
            // visible views.
            if (newPlay != mLastInfo) {
                mLastInfo = newPlay;
                mBinderParent.setVisibleViews(0, ~0x19, ~0);
            }
        }

        @Override
        public void onStatusChange(PlayStatus newStatus) {
            // Any status change while the program is not ready hides the play view, so it is not
            // left showing for a program that is not ready.
            if (!mBigInfo.isProgramReady()) {
                mBinderParent.hideView(VIEW_INDEX_PLAY);
            }
        }
    };

    public MainBinder(Context context, int resId) {
        super(context, resId);
    }

    public MainBinder(Context context) {
        // Always uses the application context and the player_view_main layout.
        this(context.getApplicationContext(), R.layout.player_view_main);
    }

    @Override
    protected void bindObject(PlayInfoForUI object) {
        mBigInfo = object;
        // Keeps the object for createView and the key handlers, and subscribes mListener so that
        // player events reach the sub-view logic.
        mBigInfo.addListener(mListener);
    }

    @Override
    public View createView(ViewGroup parent) {
        mView = super.createView(parent);
        mView.setFocusable(true);
        // The layout root must be a ViewGroup for this cast. The parent receives this instance's
        // log tags and the bound info, which setupSubBinders then relies on.
        mBinderParent = new BinderParentImpl<PlayInfoForUI>(TAG, TAG2, (ViewGroup) mView, mBigInfo);
        setupSubBinders();
        return mView;
    }

    public BinderParentImpl<PlayInfoForUI> getBinderParent() {
        return mBinderParent;
    }

    @Override
    protected MainBinder getHolder(View view) {
        return null; // 本身就是一个DataBinder.不需要Holder.
    }

    /**
     * 设置子Binder.
     */
    private void setupSubBinders() {
        // Binder number i ends up at view index i. This is what lets the VIEW_INDEX_* constants
        // address the binders and lets mSubViewElapse[i] apply to the right one.
        for (int i = 0; i < mSubViewKeys.length; i++) {
            Binder<PlayInfoForUI> binder = mBigInfo.mUIFactory.create(mSubViewKeys[i]);
            mBinderParent.addBinder(binder);
            mBinderParent.setViewElapse(i, mSubViewElapse[i]);
        }

        // 菜单显示 分集  视频信息 排斥.
        mBinderParent.addViewExclusion(VIEW_INDEX_SPOTS, VIEW_INDEX_MENU);
        mBinderParent.addViewExclusion(VIEW_INDEX_SPOTS, VIEW_INDEX_GROUP);
        mBinderParent.addViewExclusion(VIEW_INDEX_GROUP, VIEW_INDEX_MENU);
        mBinderParent.addViewExclusion(VIEW_INDEX_GROUP, VIEW_INDEX_PLAY);
        // Repeats the group and menu pair in reverse order, so that exclusion is registered from
        // both sides.
        mBinderParent.addViewExclusion(VIEW_INDEX_MENU, VIEW_INDEX_GROUP);
        mBinderParent.addViewExclusion(VIEW_INDEX_MENU, VIEW_INDEX_PLAY);
        // 4个view的Focus设置.
        mBinderParent.setViewFlags(VIEW_INDEX_PLAY, 1, 1);
        mBinderParent.setViewFlags(VIEW_INDEX_TOAST, 1, 1);
        mBinderParent.setViewFlags(VIEW_INDEX_MENU, 1, 1);
        mBinderParent.setViewFlags(VIEW_INDEX_GROUP, 1, 1);
    }

    /**
     * Formats the string resource with args, then applies the same full-mode check as a plain text
     * toast.
     */
    public void showToast(int resId, Object... args) {
        showToast(mContext.getString(resId, args));
    }

    /**
     * String.format here uses the default locale.
     */
    public void showToast(String format, Object... args) {
        showToast(String.format(format, args));
    }

    public void showToast(String text) {
        // Outside full mode the toast is dropped. In full mode the text is stored on the inner
        // info first, and then the toast view is shown with focus.
        if (mBigInfo.mInnerInfo.isFull()) {
            mBigInfo.mInnerInfo.setToastText(text);
            mBinderParent.showView(VIEW_INDEX_TOAST, true);
        }
    }

    public void hideGroup() {
        Log.d(TAG, TAG2 + "hideGroup");
        mBinderParent.hideView(VIEW_INDEX_GROUP);
    }

    public void hideMenu() {
        Log.d(TAG, TAG2 + "hideMenu");
        mBinderParent.hideView(VIEW_INDEX_MENU);
    }

    public void setGroupEnabled(boolean enabled) {
        Log.d(TAG, TAG2 + "setGroupEnabled: " + enabled);
        mBinderParent.setViewEnabled(VIEW_INDEX_GROUP, enabled);
    }

    public void setMenuEnabled(boolean enabled) {
        Log.d(TAG, TAG2 + "setMenuEnabled: " + enabled);
        mBinderParent.setViewEnabled(VIEW_INDEX_MENU, enabled);
    }

    public void setPlayEnabled(boolean enabled) {
        Log.d(TAG, TAG2 + "setPlayEnabled: " + enabled);
        mBinderParent.setViewEnabled(VIEW_INDEX_PLAY, enabled);
    }

    public boolean hideTopView() {
        // Only the play, group, menu and toast views count as top views; while the state or spots
        // view has focus, Back is left unhandled.
        if (mBinderParent.getFocusedIndex() > VIEW_INDEX_SPOTS) {
            // Counts as handled when hideFocusedView returns a non-negative index.
            return mBinderParent.hideFocusedView() >= 0;
        } else {
            return false;
        }
    }

    /**
     * Per-instance log prefix such as "[0] ", taken from ID when the object is constructed.
     */
    private String TAG2 = String.format("[%d] ", ID++);

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, TAG2 + "dispatchKeyEvent: " + event.toString());
        // Sub-views see every key first; only keys they do not consume, and only in full mode,
        // reach the handlers below.
        boolean ret = mBinderParent.dispatchKeyEvent(event);
        if (ret) {
            Log.d(TAG, TAG2 + "dispatchKeyEvent: handled by views");
        } else if (mBigInfo.mInnerInfo.isFull()) {
            int keyCode = event.getKeyCode();
            
            // A key down is only recorded and passed on, and the action runs on the matching
            // release. For example, a DPAD_LEFT down stores its code; the DPAD_LEFT up then resets
            // mLastKeyDown to -1 and calls onKeyLeftRight(true). A release whose code differs from
            // the stored one is ignored.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mLastKeyDown = keyCode;
                return false;
            } else if (mLastKeyDown != keyCode) {
                return false;
            } else {
                mLastKeyDown  = -1;
            }
            
            switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                ret = onKeyPlayPause(keyCode);
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                ret = onKeyLeftRight(keyCode == KeyEvent.KEYCODE_MEDIA_REWIND);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                ret = onKeyLeftRight(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                ret = onKeyUpDown(keyCode == KeyEvent.KEYCODE_DPAD_UP);
                break;
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                // Page up and channel up both count as up.
                ret = onKeyChannelUpDown(keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                ret = onKeyPrevNext(keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case KeyEvent.KEYCODE_BACK:
                ret = onKeyBack();
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_STOP:
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
            case KeyEvent.KEYCODE_MEDIA_EJECT:
                ret = onKeyStop();
                break;
            case KeyEvent.KEYCODE_MENU:
                ret = onKeyMenu();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                ret = onKeyConfirm();
                break;
            default:
                // Alt + 1..5 selects a zoom mode
                if (event.isAltPressed() && keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_5) {
                    // For example, Alt+3 gives index 2 and selects ORIGINAL.
                    ret = onZoomModeKey(keyCode - KeyEvent.KEYCODE_1);
                }
                break;
            }
        }
        return ret;
    }
    /**
     * Key code of the last unconsumed key down in full mode, or -1 when no key is waiting for its
     * release.
     */
    private int mLastKeyDown = -1;

    @Override
    public boolean requestFocus() {
        return mBinderParent.requestFocus();
    }

    protected boolean onKeyConfirm() {
        Log.e(TAG, TAG2 + "onKeyConfirm");
        if (!mBigInfo.isProgramReady()) {
            return false;
        }
        // A package without a mode is treated as VOD. Live and virtual-live packages get the play
        // view with focus; every other mode toggles between play and pause.
        PlayPackage.Mode mode = mBigInfo.mPackage.getPropDef(PlayPackage.PROP_MODE, PlayPackage.Mode.VOD);
        if (mode == PlayPackage.Mode.LIVE || mode == PlayPackage.Mode.VIRTUAL_LIVE) {
            mBinderParent.showView(VIEW_INDEX_PLAY, true);
            return true;
        } else {
            return mBigInfo.mPlayer.toggle();
        }
    }

    protected boolean onKeyPlayPause(int key) {
        Log.e(TAG, TAG2 + "onKeyPlayPause");
        PlayPackage.Mode mode = mBigInfo.mPackage.getPropDef(PlayPackage.PROP_MODE, PlayPackage.Mode.VOD);
        // Live and virtual-live modes, or a program that is not ready, leave the key unhandled;
        // otherwise each media key maps to toggle, resume or pause.
        if (mode == PlayPackage.Mode.LIVE || mode == PlayPackage.Mode.VIRTUAL_LIVE ||!mBigInfo.isProgramReady()) {
            return false;
        }
        switch (key) {
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            return mBigInfo.mPlayer.toggle();
        case KeyEvent.KEYCODE_MEDIA_PLAY:
            return mBigInfo.mPlayer.resume();
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
            return mBigInfo.mPlayer.pause();
        default:
            return false;
        }
    }

    protected boolean onKeyStop() {
        Log.e(TAG, TAG2 + "onKeyStop");
        // Without a player the key is not handled; otherwise the result of remove is returned.
        return mBigInfo.mPlayer == null ? false : mBigInfo.mPlayer.remove();
    }

    protected boolean onKeyLeftRight(boolean left) {
        Log.e(TAG, TAG2 + "onKeyLeftRight");
        if (!mBigInfo.isProgramReady()) {
            return false;
        }
        // The direction is not used. Any left, right, rewind or forward key just brings up the
        // play view with focus once the program is ready.
        return mBinderParent.showView(VIEW_INDEX_PLAY, true);
    }

    protected boolean onKeyMenu() {
        Log.e(TAG, TAG2 + "onKeyMenu");
        // While the spots view is visible the menu key is left unhandled; otherwise it toggles the
        // menu with focus.
        if (mBinderParent.isViewVisible(VIEW_INDEX_SPOTS)) {
            return false;
        } else {
            return mBinderParent.toggleView(VIEW_INDEX_MENU, true);
        }
    }

    protected boolean onKeyUpDown(boolean up) {
        Log.e(TAG, TAG2 + "onKeyUpDown");
        if (!mBigInfo.isPackageReady()) {
            Log.e(TAG, TAG2 + "onKeyUpDown package not ready");
            return false;
        }
        if (up) {
            // Up reuses the left/right handling, which shows the play view.
            return onKeyLeftRight(false);
        } else {
            // Down tries the group view first and falls back to the play view when showing the
            // group returns false.
            return mBinderParent.showView(VIEW_INDEX_GROUP, true) || mBinderParent.showView(VIEW_INDEX_PLAY, true);
        }
    }

    protected boolean onKeyPrevNext(boolean prev) {
        Log.e(TAG, TAG2 + "onKeyPrevNext(" + prev + ")");
        if (!mBigInfo.isPackageReady()) {
            Log.e(TAG, TAG2 + "onKeyBack package not ready");
            return false;
        }
        // Previous seeks to SEEK_INDEX_PREV and next to SEEK_INDEX_NEXT, with 0 as the second
        // argument. The key counts as handled whenever the package is ready.
        int skip = prev ? PlayInfo.SEEK_INDEX_PREV : PlayInfo.SEEK_INDEX_NEXT;
        mBigInfo.mPlayer.seekTo(skip, 0);
        return true;
    }

    protected boolean onKeyChannelUpDown(boolean up) {
        Log.e(TAG, TAG2 + "onKeyChannelUpDown(" + up + ")");
        if (!mBigInfo.isPackageReady()) {
            Log.e(TAG, TAG2 + "onKeyChannelUpDown package not ready");
            return false;
        }
        // Channel or page up moves to SEEK_INDEX_NEXT, and down moves to SEEK_INDEX_PREV.
        int skip = up ? PlayInfo.SEEK_INDEX_NEXT : PlayInfo.SEEK_INDEX_PREV;
        mBigInfo.mPlayer.seekTo(skip, 0);
        return true;
    }

    protected boolean onKeyBack() {
        Log.e(TAG, TAG2 + "onKeyBack");
        // Back only closes the focused top view, as decided by hideTopView.
        return hideTopView();
    }

    protected boolean onZoomModeKey(int index) {
        Log.e(TAG, TAG2 + "onZoomModeKey(" + index + ")");
        if (!mBigInfo.isProgramReady()) {
            return false;
        }
        // The index is 0 to 4 because of the Alt+digit check in dispatchKeyEvent, which matches
        // the five entries of sShortKeyZoomModes.
        return mBigInfo.mPlayer.setConfig(PlayPackage.PROP_ZOOM_MODE, sShortKeyZoomModes[index]);
    }

    /**
     * Walks from the given view up through its parents and returns the first MainBinder attached
     * to one of them. Returns null when view is null or when the chain reaches a parent that is
     * not a View.
     */
    public static MainBinder getBySubView(View view) {
        while (view != null) {
            @SuppressWarnings("rawtypes")
            Binder binder = BaseBinder.getBinderOfView(view);
            if (binder instanceof MainBinder) {
                return (MainBinder) binder;
            } else {
                ViewParent parent = view.getParent();
                if (parent instanceof View) {
                    view = (View) parent;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Writes the root view and the binder parent to the dumper.
     */
    public void dump(Dumpper dumpper) {
        dumpper.dump("mView", mView);
        dumpper.dump("mBinderParent", mBinderParent);
    }

}
