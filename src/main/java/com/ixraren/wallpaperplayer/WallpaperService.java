/*
 * Bound service that acts as a live wallpaper service and also carries the player manager.
 * onCreate combines an IWallpaperService stub and the WallpaperPlayerManagerService singleton into
 * one MultipleService, which onBind returns. Each attach call builds an IWallpaperEngineWrapper,
 * whose constructor posts DO_ATTACH to a main-looper handler. executeMessage then attaches the
 * engine on the default display and shows a full-screen WallpaperDialog on the given window token.
 * The other engine calls either post messages that executeMessage drops or only log.
 */
package com.ixraren.wallpaperplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceControl;

import com.ixraren.player.debug.DebugLog;
import com.ixraren.player.debug.Log;

import java.util.List;

public class WallpaperService extends Service {

    private final String TAG = "WallpaperService";

    /**
     * DO_ codes run from 10 to 40 and MSG_ codes from 10000 upward, so every case label in
     * executeMessage is distinct.
     */
    private static final int DO_ATTACH = 10;

    private static final int DO_DETACH = 20;

    private static final int DO_SET_DESIRED_SIZE = 30;

    private static final int DO_SET_DISPLAY_PADDING = 40;

    /**
     * Each later MSG_ code is built from the previous one: 10000, 10010, 10020, 10025, 10030,
     * 10035, 10040.
     */
    private static final int MSG_UPDATE_SURFACE = 10000;

    private static final int MSG_VISIBILITY_CHANGED = MSG_UPDATE_SURFACE + 10;

    private static final int MSG_WALLPAPER_OFFSETS = MSG_VISIBILITY_CHANGED + 10;

    private static final int MSG_WALLPAPER_COMMAND = MSG_WALLPAPER_OFFSETS + 5;

    private static final int MSG_WINDOW_RESIZED = MSG_WALLPAPER_COMMAND + 5;

    private static final int MSG_WINDOW_MOVED = MSG_WINDOW_RESIZED + 5;

    private static final int MSG_TOUCH_EVENT = MSG_WINDOW_MOVED + 5;

    /**
     * Built in onCreate and returned by every onBind call.
     */
    private MultipleService mService;

    class IWallpaperEngineWrapper extends IWallpaperEngine.Stub {

        /**
         * Bound to the main looper, so attach, the dialog and every later message run on the UI
         * thread in arrival order.
         */
        private final Handler mCaller;

        final IWallpaperConnection mConnection;

        final IBinder mWindowToken;

        final boolean mIsPreview;

        /**
         * Taken from attach; setDesiredSize messages leave them unchanged because executeMessage
         * ignores that code.
         */
        int mReqWidth;

        int mReqHeight;

        /**
         * Starts empty, and setDisplayPadding messages leave it unchanged.
         */
        final Rect mDisplayPadding = new Rect();

        final int mWindowType;

        boolean mShownReported;

        IWallpaperEngineWrapper(Service context, IWallpaperConnection conn, IBinder windowToken,
                int windowType, boolean isPreview, int reqWidth, int reqHeight) {
            mCaller = new Handler(getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    executeMessage(msg);
                }
            };
            mConnection = conn;
            mWindowToken = windowToken;
            mWindowType = windowType;
            mIsPreview = isPreview;
            mReqWidth = reqWidth;
            mReqHeight = reqHeight;
            // Deferring the attach means attachEngine runs after the constructor returns, on the
            // main thread, even when attach arrives on a binder thread.
            Message msg = mCaller.obtainMessage(DO_ATTACH);
            mCaller.sendMessage(msg);
        }

        @Override
        public void setDesiredSize(int width, int height) {
            Log.d(TAG, "setDesiredSize");
            // Width and height travel as arg1 and arg2.
            Message msg = mCaller.obtainMessage(DO_SET_DESIRED_SIZE, width, height);
            mCaller.sendMessage(msg);
        }

        @Override
        public void setDisplayPadding(Rect padding) {
            Log.d(TAG, "setDisplayPadding");
            Message msg = mCaller.obtainMessage(DO_SET_DISPLAY_PADDING, padding);
            mCaller.sendMessage(msg);
        }

        @Override
        public void setVisibility(boolean visible) {
            Log.d(TAG, "setVisibility");
            // This overload sets obj, so visibility arrives as an Integer 1 or 0 in msg.obj rather
            // than in arg1.
            Message msg = mCaller.obtainMessage(MSG_VISIBILITY_CHANGED, visible ? 1 : 0);
            mCaller.sendMessage(msg);
        }

        /**
         * Pointer events are logged only and are not forwarded.
         */
        @Override
        public void dispatchPointer(MotionEvent me) {
            Log.d(TAG, "dispatchPointer");
        }

        @Override
        public void dispatchWallpaperCommand(String action, int x, int y, int z, Bundle extras) {
            Log.d(TAG, "dispatchWallpaperCommand, action=" + action + ", x=" + x + ", y=" + y
                    + ", z=" + z + ", extras=" + extras);
        }

        @Override
        public void destroy() {
            Log.d(TAG, "destroy");
            // Detach is queued behind any earlier messages and then ignored by executeMessage.
            Message msg = mCaller.obtainMessage(DO_DETACH);
            mCaller.sendMessage(msg);
        }

        @Override
        public void onScreenTurningOn() {
            Log.d(TAG, "onScreenTurningOn");
        }

        @Override
        public void onScreenTurnedOn() {
            Log.d(TAG, "onScreenTurnedOn");
        }

        @Override
        public void setInAmbientMode(boolean inAmbientDisplay, long animationDuration) {
            Log.d(TAG, "setInAmbientMode");
        }

        @Override
        public void requestWallpaperColors() {
            Log.d(TAG, "requestWallpaperColors");
        }

        @Override
        public void setZoomOut(float scale) {
            Log.d(TAG, "setZoomOut");
        }

        @Override
        public void resizePreview(Rect position) {
            Log.d(TAG, "resizePreview");
        }

        @Override
        public void removeLocalColorsAreas(List<RectF> regions) {
            Log.d(TAG, "removeLocalColorsAreas");
        }

        @Override
        public void addLocalColorsAreas(List<RectF> regions) {
            Log.d(TAG, "addLocalColorsAreas");
        }

        @Override
        public SurfaceControl mirrorSurfaceControl() {
            Log.d(TAG, "mirrorSurfaceControl");
            // No surface is offered for mirroring.
            return null;
        }

        @Override
        public void applyDimming(float dimAmount) {
            Log.d(TAG, "applyDimming");
        }

        @Override
        public void setWallpaperFlags(int which) {
            Log.d(TAG, "setWallpaperFlags");
        }

        public void executeMessage(Message message) {
            Log.d(TAG, "executeMessage " + message);
            switch (message.what) {
                case DO_ATTACH:
                    try {
                        // The dialog is created only if attachEngine does not throw, and it uses
                        // the window token received in attach.
                        mConnection.attachEngine(this, Display.DEFAULT_DISPLAY);
                        createDialog(mWindowToken);
                    } catch (RemoteException e) {
                        Log.w(TAG, "executeMessage", e);
                    }
                    break;
                case DO_DETACH:
                // These codes are accepted without action, so they are not logged as unknown.
                case DO_SET_DESIRED_SIZE:
                case DO_SET_DISPLAY_PADDING:
                case MSG_UPDATE_SURFACE:
                case MSG_VISIBILITY_CHANGED:
                case MSG_WALLPAPER_OFFSETS:
                case MSG_WALLPAPER_COMMAND:
                case MSG_WINDOW_RESIZED:
                case MSG_WINDOW_MOVED:
                case MSG_TOUCH_EVENT:
                    break;
                default:
                    Log.w(TAG, "Unknown message type " + message.what);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return mService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.init(getApplicationContext());
        Log.d(TAG, "onCreate");
        mService = new MultipleService();
        // The wallpaper stub is added before the manager; getInstance with true creates the
        // manager and publishes it as "wplayer" if this is the first creation.
        mService.addService(new IWallpaperServiceWrapper(this));
        WallpaperPlayerManagerService wpm = WallpaperPlayerManagerService.getInstance(this, true);
        mService.addService(wpm);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

    class IWallpaperServiceWrapper extends IWallpaperService.Stub {

        private final Service mTarget;

        public IWallpaperServiceWrapper(Service context) {
            mTarget = context;
        }

        @Override
        public void attach(IWallpaperConnection conn, IBinder windowToken, int windowType,
                boolean isPreview, int reqWidth, int reqHeight) {
            Log.d(TAG, "attach");
            // The engine is not stored in a field; its pending DO_ATTACH message keeps it
            // reachable until attachEngine hands it to the connection.
            new IWallpaperEngineWrapper(mTarget, conn, windowToken, windowType, isPreview,
                    reqWidth, reqHeight);
        }

        /**
         * Accepts a padding rectangle but builds the same engine as the six-argument overload,
         * which starts with empty padding.
         */
        public void attach(IWallpaperConnection conn, IBinder windowToken, int windowType,
                boolean isPreview, int reqWidth, int reqHeight, Rect padding) {
            Log.d(TAG, "attach");
            new IWallpaperEngineWrapper(mTarget, conn, windowToken, windowType, isPreview,
                    reqWidth, reqHeight);
        }
    }

    /**
     * Holds the most recently shown dialog; each DO_ATTACH replaces it.
     */
    private WallpaperDialog mDialog = null;

    public void createDialog(IBinder windowToken) {
        mDialog = new WallpaperDialog(this, windowToken, R.style.full_screen);
        mDialog.show();
    }
}
