/*
 * Hosts a test playback screen. onCreate picks a layout by client mode and reads a required url
 * and an optional ads string from the launching intent. It wires a WallpaperPlayer into a
 * TestUIInfo, adding a PlaySpotsTask when ads are given. It then adds a test UI chosen by the url
 * scheme beside the play view and starts playback. The play view switches between a fixed small
 * rectangle and a state entered with a null rectangle, and layout, resume and key handling must
 * keep mFull in step with the last position set.
 */
package com.ixraren.wallpaperplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.ixraren.player.PlaySpotsTask;
import com.ixraren.player.WallpaperContext;
import com.ixraren.player.WallpaperPlayer;
import com.ixraren.player.WallpaperPlayerManager;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.TestUIFactory;
import com.ixraren.player.view.TestUIInfo;
import com.ixraren.wallpaperplayer.util.ViewUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class WallpaperPlayerActivity extends Activity {

    /**
     * Optional extra; when it is non-empty it is handed to a PlaySpotsTask attached to the player.
     */
    public static final String INTENT_ADS = "ads";

    /**
     * Required extra; an empty or missing value closes the activity before any player is built.
     */
    public static final String INTENT_URL = "url";

    private static final String TAG = WallpaperPlayerActivity.class.getSimpleName();

    private WallpaperPlayer mWallpaperPlayer;

    private PlaySpotsTask mPlaySpotsTask;

    private TestUIInfo mTestInfo;

    private View mTestView;

    private View mPlayView;

    /**
     * True after the play view is positioned with a null rectangle; Enter or center sets it only
     * from false, and Back returns to mSmallRect from true.
     */
    private boolean mFull;

    /**
     * Null until the first global layout; the layout listener and onResume both read null as
     * "initial position not applied yet".
     */
    private Rect mSmallRect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setTitle(TAG);
        // Window features must be requested before setContentView below.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        if (WallpaperContext.isClientMode(this)) {
            setContentView(R.layout.wallpaper_player);
            mPlayView = findViewById(R.id.view_agent);
        } else {
            // Outside client mode the manager is built around the in-process service singleton;
            // false keeps this call from registering it with ServiceManager.
            WallpaperPlayerManager.getInstance(this, WallpaperPlayerManagerService.getInstance(this, false));
            setContentView(R.layout.wallpaper_player2);
            mPlayView = findViewById(R.id.view_video);
        }
        // Fires on every layout pass, but the null check limits positioning to the first one; it
        // is registered before the intent checks, so it can still run on a path that finishes.
        mPlayView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                if (mSmallRect == null) {
                    mSmallRect = new Rect(100, 100, 884, 541);
                    ViewUtils.setPosition(mPlayView, mSmallRect);
                    mFull = false;
                }
            }
        });
        Intent intent = getIntent();
        // A missing intent or url ends the activity early, so onDestroy later finds a null player
        // and skips remove.
        if (intent == null) {
            finish();
            return;
        }
        String url = intent.getStringExtra(INTENT_URL);
        Log.d(TAG, "onCreate url:" + url);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        mTestInfo = new TestUIInfo();
        mTestInfo.mActivity = this;
        mWallpaperPlayer = new WallpaperPlayer(this);
        mTestInfo.mPlayer = mWallpaperPlayer;

        String ads = intent.getStringExtra(INTENT_ADS);
        Log.d(TAG, "onCreate ads:" + ads);
        if (!TextUtils.isEmpty(ads)) {
            mPlaySpotsTask = new PlaySpotsTask(this);
            mWallpaperPlayer.setSpotsTask(mPlaySpotsTask);
            mPlaySpotsTask.set(ads);
            mTestInfo.mSpots = mPlaySpotsTask;
        }
        
        // the url scheme selects the test UI factory
        String uif = url.replaceAll("://.*", "");
        Log.d(TAG, "onCreate uif:" + uif);
        if (!TextUtils.isEmpty(uif)) {
            TestUIFactory factory = TestUIFactory.get(this, uif);
            if (factory != null) {
                Binder<TestUIInfo> binder = factory.create(TestUIFactory.KEY_MAIN);
                // The test view becomes a sibling of the play view in the same parent and takes
                // focus, so key events reach it first.
                ViewGroup parent = (ViewGroup) mPlayView.getParent();
                mTestView = binder.getView(mTestInfo, null, parent);
                parent.addView(mTestView);
                mTestView.requestFocus();
            }
        }
        mWallpaperPlayer.play(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground restores the small position and clears mFull; on the first
        // resume the rectangle is still null and the layout listener does this instead.
        if (mSmallRect != null) {
            ViewUtils.setPosition(mPlayView, mSmallRect);
            mFull = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;
        // An exception during dispatch is logged, and the event is reported as not handled instead
        // of crashing the activity.
        try {
            res = super.dispatchKeyEvent(event);
        } catch (Exception e) {
            Log.w(TAG, "dispatchKeyEvent", e);
        }
        return res;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // With no arguments the stock Activity dump runs; any argument switches to the Dumpper
        // output of the player state.
        if (args.length == 0) {
            super.dump(prefix, fd, writer, args);
            return;
        }
        
        Dumpper dumpper = new Dumpper(fd, writer, args);
        WallpaperPlayerManager.getInstance().dump(dumpper);
        dumpper.dump("mTestInfo", mTestInfo);
        dumpper.dump("mWallpaperPlayer", mWallpaperPlayer);
        dumpper.dump("mPlaySpotsTask", mPlaySpotsTask);
        dumpper.dump("mSmallRect", mSmallRect);
        dumpper.dump("mPlayView", mPlayView);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean res = true;
        // Back is consumed here, returning true without calling super: it leaves the full state if
        // set, otherwise it closes the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mFull) {
                ViewUtils.setPosition(mPlayView, mSmallRect);
                mFull = false;
            } else {
                finish();
            }
        } else {
            // Enter or center enters the full state only from the small one, and the key still
            // goes on to the default handler.
            if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && !mFull) {
                ViewUtils.setPosition(mPlayView, null);
                mFull = true;
            }
            res = super.onKeyUp(keyCode, event);
        }
        return res;
    }
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        if (mWallpaperPlayer != null) {
            mWallpaperPlayer.remove();
        }
    }
}
