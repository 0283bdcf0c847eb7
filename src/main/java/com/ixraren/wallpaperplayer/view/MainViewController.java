/*
 * Singleton controller that hosts the current player's main UI inside a VideoView container. The
 * UI comes from the WallpaperUIFactory named by the player's PROP_UI_FACTORY config: listener
 * callbacks on the shared PlayInfoForUIImpl call switchUIFactory, which builds the main Binder and
 * view and adds them to the container. attachVideoView and detachVideoView move that view between
 * a real container and a placeholder FrameLayout, resuming or pausing PlayTaskManager. Layout
 * events from WallpaperPlayerManagerService position the container, and the container's own layout
 * changes toggle full-screen scaling. Keys and focus go to the BinderParent when the binder is
 * one, else to the view.
 */
package com.ixraren.wallpaperplayer.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ixraren.player.BasePlayer;
import com.ixraren.player.WallpaperContext;
import com.ixraren.player.core.PlayInfo;
import com.ixraren.player.core.PlayPackage;
import com.ixraren.player.debug.DebugLog;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.BinderParent;
import com.ixraren.player.view.PlayInfoForUI;
import com.ixraren.player.view.WallpaperUIFactory;
import com.ixraren.wallpaperplayer.WallpaperPlayerManagerService;
import com.ixraren.wallpaperplayer.player.PlayTaskManager;
import com.ixraren.wallpaperplayer.util.ViewUtils;
import com.ixraren.wallpaperplayer.view.standard.MainBinder;
import com.ixraren.wallpaperplayer.view.standard.StandardUIFactory;

import java.util.List;

/**
 * 主界面控制器
 */
public class MainViewController implements Dumpable {
    private static final String TAG = MainViewController.class.getSimpleName();
    private static MainViewController mInstance;
    private Context mContext;
    private BinderParent mBinderParent;

    /** 播放信息 */
    private PlayInfoForUIImpl mBigInfo;
    /** 当前主界面UIFactory */
    private String mUIName;

    /**
     * Replaced together with mMainView in switchUIFactory; mMainView is the child moved from
     * container to container.
     */
    private Binder<PlayInfoForUI> mMainBinder;
    private View mMainView;

    /** 未附加时使用的占位VideoView */
    private ViewGroup mFakeVideoView;
    /** 当前VideoView */
    private ViewGroup mVideoView;

    /** VideoView位置状态 */
    private Rect mRectVideoView;

    /** mVideoView的ViewRoot */
    private ViewRootImpl mViewRoot;

    /**
     * The first caller's Context, reduced to the application context, is used; later calls ignore
     * their argument.
     */
    public static MainViewController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MainViewController(context);
        }
        return mInstance;
    }

    public MainViewController(Context context) {
        mContext = context.getApplicationContext();
        // With the placeholder, mVideoView is never null, so the main view always has a container,
        // even before any real VideoView is attached.
        mFakeVideoView = new FrameLayout(mContext);
        mVideoView = mFakeVideoView;

        initImageLoader();
        // UIFactory初始化
        mBigInfo = new PlayInfoForUIImpl(mContext);
        // The same StandardUIFactory is registered under null and "standard", so both names
        // resolve to it. A registration error is logged and construction continues.
        try {
            WallpaperUIFactory.register("empty", new EmptyUIFactory(mContext));
            StandardUIFactory factory = new StandardUIFactory(mContext);
            WallpaperUIFactory.register(null, factory);
            WallpaperUIFactory.register("standard", factory);
        } catch (Throwable e) {
            Log.w(TAG, "<init>", e);
        }
        mBigInfo.addListener(mListener);

        // Service layout changes go to layoutVideoView, which moves onto the UI thread itself.
        WallpaperPlayerManagerService.getInstance().registerLayoutChangedListener(
                new WallpaperPlayerManagerService.LayoutChangedListener() {
            @Override
            public void onLayoutChanged(int state, Rect rect) {
                layoutVideoView(state, rect);
            }
        });
    }

    /**
     * 附加到VideoView
     */
    public void attachVideoView(ViewGroup videoView) {
        // Attaching the current container again does nothing, so playback is not resumed twice.
        if (videoView != mVideoView) {
            setVideoView(videoView);
            PlayTaskManager.getInstance().resume();
        }
    }

    /**
     * 从VideoView脱离
     */
    public void detachVideoView(ViewGroup videoView) {
        // Only the attached container can detach; playback is paused before the main view moves to
        // the placeholder.
        if (videoView == mVideoView) {
            PlayTaskManager.getInstance().pause();
            setVideoView(mFakeVideoView);
        }
    }

    /**
     * Remembers the container's last bounds so that setFull runs only when they change. A call
     * with a null view clears them, so the next real layout is always checked.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        Rect rect = new Rect();
        Rect rect2 = new Rect();
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                int oldBottom) {
            if (v == mVideoView) {
                rect2.set(left, top, right, bottom);
                if (!rect.equals(rect2)) {
                    rect.set(rect2);
                    setFull(ViewUtils.isFullScreen(mVideoView));
                }
                return;
            }
            if (v == null) {
                rect.setEmpty();
            }
        }
    };

    /**
     * 布局VideoView
     */
    private void layoutVideoView(final int state, final Rect rect) {
        // States 1 and 2 are ignored. State 16 sets the MainBinder parent's visible views from the
        // rect's left, top and right. Any other state stores the rect and positions the real
        // container.
        if (state == 1 || state == 2) {
            return;
        }

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (state == 16) {
                    if (mMainBinder instanceof MainBinder) {
                        Log.d(TAG, "setVisibleViews " + rect);
                        ((MainBinder) mMainBinder).getBinderParent().setVisibleViews(rect.left, rect.top, rect.right);
                    }
                    return;
                }
                // Stored even while the placeholder is current, so setVideoView can apply it to a
                // real container later in service mode.
                mRectVideoView = rect;
                if (mVideoView != mFakeVideoView) {
                    ViewUtils.setPosition(mVideoView, rect);
                } else {
                    Log.d(TAG, "setPosition ingore fake video view!");
                }
            }
        });
    }

    /**
     * 设置VideoView
     */
    private void setVideoView(ViewGroup videoView) {
        Log.d(TAG, "setVideoView videoView=" + videoView);
        // The main view leaves the old container and the layout listener moves before the view is
        // re-added, so the old container stops reporting layouts.
        if (mMainView != null) {
            mVideoView.removeView(mMainView);
        }

        mVideoView.removeOnLayoutChangeListener(mOnLayoutChangeListener);

        mVideoView = videoView;
        mVideoView.addOnLayoutChangeListener(mOnLayoutChangeListener);
        try {
            // getViewRootImpl is a hidden API. The root is only read by dump, so a failure is
            // logged and ignored.
            mViewRoot = videoView.getViewRootImpl();
        } catch (Throwable e) {
            Log.w(TAG, "setVideoView", e);
        }

        if (mMainView != null) {
            // Focus is read from the new container before the view is added, then restored through
            // requestFocus.
            boolean focus = mVideoView.hasFocus();
            mVideoView.addView(mMainView);
            if (focus) {
                requestFocus();
            }
        }

        // In service mode, the last rect from the service is applied to the new container as state
        // 0.
        if (WallpaperContext.isServiceMode(mContext)) {
            layoutVideoView(0, mRectVideoView);
        }
        // Clears the remembered bounds so the new container's first layout is compared afresh,
        // then applies its full-screen state at once.
        mOnLayoutChangeListener.onLayoutChange(null, 0, 0, 0, 0, 0, 0, 0, 0);
        setFull(ViewUtils.isFullScreen(mVideoView));
    }

    /**
     * UIL初始化
     */
    private void initImageLoader() {
        // ImageLoader is a process-wide singleton, so only the first init configures it: 3
        // threads, newest request first (LIFO), one cached size per image, a 10 MiB memory cache
        // and a 100 MiB disk cache with MD5 file names.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).threadPoolSize(3)
            .denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
            .tasksProcessingOrder(QueueProcessingType.LIFO)
            .memoryCacheSize(10 * 1024 * 1024).diskCacheSize(100 * 1024 * 1024).build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * 播放监听
     */
    private PlayInfoForUI.IListener mListener = new PlayInfoForUI.Listener() {
        @Override
        public void onTaskSwitch(BasePlayer player) {
            if (player != null) {
                String uiName = player.getConfig(PlayPackage.PROP_UI_FACTORY);
                switchUIFactory(uiName);
            }
        }

        @Override
        public void onPackageReady(PlayPackage pack) {
            String uiName = mBigInfo.mPlayer.getConfig(PlayPackage.PROP_UI_FACTORY);
            switchUIFactory(uiName);
        }

        @Override
        public void onEvent(int what, int extra) {
            // PROP_UI_FACTORY is compared by reference with the property found at index extra.
            if (what == PlayInfo.EVENT_CONFIG_CHANGED && PlayPackage.PROP_UI_FACTORY == PlayPackage
                    .getPropAt(extra)) {
                String uiName = mBigInfo.mPlayer.getConfig(PlayPackage.PROP_UI_FACTORY);
                switchUIFactory(uiName);
            }
        }
    };

    /**
     * UI切换
     */
    private void switchUIFactory(String uiName) {
        // Null-safe name comparison. The same name is still processed when no factory is set yet,
        // as on the first switch with a null name.
        if ((uiName == mUIName || (mUIName != null && mUIName.equals(uiName))) && mBigInfo.mUIFactory != null) {
            return;
        }

        Log.d(TAG, "switchUIFactory " + uiName);
        boolean hasFocus = mVideoView.hasFocus();
        WallpaperUIFactory lastUIFactory = mBigInfo.mUIFactory;
        // Listeners are detached while the new binder and view are built, and handed back through
        // syncListeners once the view is in place.
        List<PlayInfoForUI.IListener> listeners = mBigInfo.clearListeners();

        boolean success = false;
        Binder<PlayInfoForUI> mainBinder;
        View mainView;
        try {
            mBigInfo.mUIFactory = WallpaperUIFactory.get(uiName);
            if (mBigInfo.mUIFactory == null) {
                // This return still passes through finally, so an unregistered name leaves the
                // previous factory and listeners in place.
                return;
            }

            mainBinder = mBigInfo.mUIFactory.create(WallpaperUIFactory.KEY_MAIN);
            mainView = mainBinder.getView(mBigInfo, null, mVideoView);
            success = true;
        } catch (Exception e) {
            Log.w(TAG, "switchUIFactory", e);
            return;
        } finally {
            // If the lookup or creation fails, the previous factory and listeners are restored.
            if (!success) {
                mBigInfo.restoreListeners(listeners);
                mBigInfo.mUIFactory = lastUIFactory;
            }
        }

        // mBinderParent is cleared with the old view and set again only when the new binder
        // implements BinderParent.
        if (mMainView != null) {
            mVideoView.removeView(mMainView);
            mBinderParent = null;
        }
        mMainView = mainView;
        mMainBinder = mainBinder;
        if (mMainBinder instanceof BinderParent) {
            mBinderParent = (BinderParent) mMainBinder;
        }
        mVideoView.addView(mMainView);

        // setScale
        ViewUtils.setViewScale(mMainView, mBigInfo.mInnerInfo.isFull());
        mUIName = uiName;
        mBigInfo.syncListeners(listeners);
        if (hasFocus) {
            requestFocus();
        }
    }

    public boolean requestFocus() {
        boolean result = false;
        Log.d(TAG, "requestFocus mBinderParent=" + mBinderParent);
        // A main view with no parent returns false without requesting focus.
        if (mMainView != null && mMainView.getParent() == null) {
            return result;
        }

        if (mBinderParent != null) {
            result = mBinderParent.requestFocus();
        } else if (mMainView != null) {
            result = mMainView.requestFocus();
        }
        return result;
    }

    /**
     * 按键分发
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On key up, F9 to F12 request a service dump at levels 1 to 4; F11 gives 11 - 9 + 1 = 3,
        // since the key codes are consecutive. The event is still dispatched below.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_F9 || keyCode == KeyEvent.KEYCODE_F10 || keyCode == KeyEvent.KEYCODE_F11
                    || keyCode == KeyEvent.KEYCODE_F12) {
                WallpaperPlayerManagerService.getInstance().dump(keyCode - KeyEvent.KEYCODE_F9 + 1);
            }
        }

        boolean result = false;
        try {
            if (mBinderParent != null) {
                result = mBinderParent.dispatchKeyEvent(event);
            } else if (mMainView != null) {
                result = mMainView.dispatchKeyEvent(event);
            }
        } catch (Exception e) {
            // An exception from the UI is logged and the event is reported as unhandled.
            Log.e(TAG, "dispatchKeyEvent", this, e);
        }
        return result;
    }

    public View getContentView() {
        return mMainView;
    }

    public void setFull(boolean full) {
        Log.d(TAG, "setFull: " + full);
        // Stored in the inner info so that switchUIFactory scales later views the same way.
        mBigInfo.mInnerInfo.setFull(full);
        if (mMainView != null) {
            ViewUtils.setViewScale(mMainView, full);
        }
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mContext", mContext);
        dumpper.dump("mUIName", mUIName);
        dumpper.dump("mBigInfo", mBigInfo);
        dumpper.dump("mMainBinder", mMainBinder);
        dumpper.dump("mMainView", mMainView);
        dumpper.dump("mBinderParent", mBinderParent);
        dumpper.dump("mVideoView", mVideoView);
        // The view root is wrapped in a Dumpable labelled "VIEWROOT", so it dumps through the
        // dumpper's prefix and writer; a null root dumps null.
        dumpper.dump("mViewRoot", new Dumpable() {
            @Override
            public String toString() {
                return "VIEWROOT";
            }

            @Override
            public void dump(Dumpper dumpper) {
                if (mViewRoot == null) {
                    dumpper.dump(null);
                } else {
                    mViewRoot.dump(dumpper.prefix(), dumpper.writer());
                }
            }
        });
    }

    /**
     * Makes the Log calls in this class resolve to DebugLog.
     */
    private static final class Log extends DebugLog {
    }
}
