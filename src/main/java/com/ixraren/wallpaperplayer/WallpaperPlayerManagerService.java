/*
 * Process-wide singleton serving the IWallpaperPlayerManager binder interface. getInstance creates
 * it once from the application context. It then builds the history, TV, task, media pool, plugin
 * and view managers, registers the screen and shutdown receiver, and can publish it to
 * ServiceManager. Binder calls are thin delegations: play and remove go to PlayTaskManager,
 * histories go to PlayHistoryManager, and config goes to TaskPlayer. Input and layout calls are
 * forwarded to listeners registered in-process.
 */
package com.ixraren.wallpaperplayer;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.ServiceManager;
import android.view.InputEvent;

import com.ixraren.player.IPlayTask;
import com.ixraren.player.ITaskPlayer;
import com.ixraren.player.IWallpaperPlayerManager;
import com.ixraren.player.Plugin;
import com.ixraren.player.Version;
import com.ixraren.player.core.PlayHistory;
import com.ixraren.player.core.PropValue;
import com.ixraren.player.debug.DebugLog;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.debug.LogcatPrintWriter;
import com.ixraren.player.plugin.PluginManager;
import com.ixraren.player.util.WorkThreadPool;
import com.ixraren.wallpaperplayer.database.PlayHistoryManager;
import com.ixraren.wallpaperplayer.media.MediaProgramPlayerPool;
import com.ixraren.wallpaperplayer.media.MediaTaskPlayer;
import com.ixraren.wallpaperplayer.player.PlayTaskManager;
import com.ixraren.wallpaperplayer.player.TaskPlayer;
import com.ixraren.wallpaperplayer.tv.TvManager;
import com.ixraren.wallpaperplayer.view.MainViewController;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class WallpaperPlayerManagerService extends IWallpaperPlayerManager.Stub {

    private static final String TAG = "WallpaperPlayerManagerService";

    private MainViewController mViewController;

    private PluginManager mPluginManager;

    private PlayHistoryManager mHistoryManager;

    private TvManager mTvManager;

    private PlayTaskManager mTaskManager;

    private MediaProgramPlayerPool mProgramPlayerPool;

    private Context mContext;

    private static WallpaperPlayerManagerService mInstance;

    private WallpaperPlayerReceive mReceive;

    private InputEventListener mInputEventListener;

    private ArrayList<LayoutChangedListener> mLayoutChangedListeners = new ArrayList<LayoutChangedListener>();

    /**
     * Package-private so callers go through getInstance, which always passes the application
     * context.
     */
    WallpaperPlayerManagerService(Context context) {
        DebugLog.init(context); 
        Version.dump();
        Log.d(TAG, TAG + " creating ...");
        WorkThreadPool.getInstance("WallpaperPlayerThreadPool", 3, 6);
        mContext = context;
    }

    /**
     * Never creates the instance: returns null if no call with a context has happened yet.
     */
    public static WallpaperPlayerManagerService getInstance() {
        return getInstance(null, false);
    }

    /**
     * addService only matters on the call that creates the instance; later calls return the
     * existing one without registering it.
     */
    public static WallpaperPlayerManagerService getInstance(Context context, boolean addService) {
        synchronized (TAG) {
            if (mInstance == null) {
                if (context == null) {
                    return null;
                }
                mInstance = new WallpaperPlayerManagerService(context.getApplicationContext());
                mInstance.initManagers();
                if (addService) {
                    try {
                        // A failure to publish under "wplayer" is logged, and the instance is
                        // still returned for in-process use.
                        ServiceManager.addService("wplayer", mInstance);
                    } catch (Exception e) {
                        Log.w(TAG, "getInstance", e);
                    }
                }
            }
            return mInstance;
        }
    }

    /**
     * The receiver is registered last, so screen and shutdown broadcasts arrive only after
     * PlayTaskManager and the other managers exist.
     */
    private void initManagers() {
        mHistoryManager = PlayHistoryManager.getInstance(mContext);
        mTvManager = TvManager.getInstance(mContext);
        mTaskManager = PlayTaskManager.getInstance();
        mProgramPlayerPool = MediaProgramPlayerPool.getInstance(mContext);
        mPluginManager = new PluginManager(mContext, Plugin.class);
        mPluginManager.loadPlugins();
        mViewController = MainViewController.getInstance(mContext);
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SHUTDOWN);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mReceive = new WallpaperPlayerReceive();
        mContext.registerReceiver(mReceive, intentFilter);
    }

    private void unregisterReceiver() {
        if (mReceive != null) {
            mContext.unregisterReceiver(mReceive);
        }
    }
    
    /**
     * Sends the dump to logcat with no file descriptor; for example, depth 3 becomes the single
     * argument "-d3" for Dumpper.
     */
    public void dump(int depth) {
        dump(null, new LogcatPrintWriter(TAG), new String[] {
            "-d" + String.valueOf(depth)
        });
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println(Version.string());
        Dumpper dumpper = new Dumpper(fd, pw, args);
        dumpper.dump("task", mTaskManager);
        dumpper.dump("tv", mTvManager);
        dumpper.dump("hist", mHistoryManager);
        dumpper.dump("pool", mProgramPlayerPool);
        dumpper.dump("plugin", mPluginManager);
        dumpper.dump("ui", mViewController);
        // DebugLog dumps through a static method, so it is wrapped in an anonymous Dumpable to fit
        // the same Dumpper call.
        dumpper.dump("DebugLog", new Dumpable() {
            
            @Override
            public void dump(Dumpper dumpper) {
                DebugLog.dump(dumpper);
            }
        });
    };

    @Override
    public ITaskPlayer play(IPlayTask task) {
        Version.dump();
        Log.d(TAG, "play");
        // The returned ITaskPlayer comes directly from PlayTaskManager.addTask.
        return mTaskManager.addTask(task);
    }

    @Override
    public boolean remove(IPlayTask task) {
        Log.d(TAG, "remove");
        return mTaskManager.removeTask(task);
    }

    @Override
    public boolean dispatchInputEvent(InputEvent event) {
        // Returns false, meaning not handled, while no listener is registered.
        return mInputEventListener == null ? false : mInputEventListener.dispatchInputEvent(event);
    }

    @Override
    public boolean layout(int state, Rect rect) {
        Log.d(TAG, "layout(rect: " + rect + ")");
        // Listeners run in registration order on the caller's thread, and the result is false
        // whatever they do.
        for (LayoutChangedListener l : mLayoutChangedListeners) {
            l.onLayoutChanged(state, rect);
        }
        return false;
    }

    @Override
    public PlayHistory[] getHistories(String url, long time, int start, int count) {
        Log.d(TAG, "getHistories(url: " + url + ", time: " + time + ", start: " + start + ", count: " + count + ")");
        return mHistoryManager.getRecords(url, time, start, count);
    }

    @Override
    public int removeHistories(String url, long time) {
        Log.d(TAG, "removeHistories(url: " + url + ", time: " + time + ")");
        return mHistoryManager.deleteRecords(url, time);
    }

    @Override
    public boolean setConfig(String key, PropValue value, boolean dflt) {
        Log.d(TAG, "setConfig(key: " + key + ", value: " + value + ", dflt: " + dflt + ")");
        // dflt true maps to level 0 and false to level 1, the same mapping getConfig uses, so both
        // methods address the same level for the same flag.
        return TaskPlayer.setConfig(key, value, dflt ? 0 : 1);
    }

    @Override
    public PropValue getConfig(String key, boolean dflt) {
        Log.d(TAG, "getConfig(key: " + key + ", dflt: " + dflt + ")");
        return TaskPlayer.getConfig(key, dflt ? 0 : 1);
    }

    @Override
    public PropValue getStaticInfo(String key) {
        Log.d(TAG, "getStaticInfo(key: " + key + ")");
        return MediaTaskPlayer.getStaticInfo(key);
    }

    public static interface InputEventListener {

        boolean dispatchInputEvent(InputEvent event);
        
    }

    /**
     * Only one input listener is kept; a later registration replaces the earlier one.
     */
    public void registerInputEventListener(InputEventListener l) {
        mInputEventListener = l;
    }

    public static interface LayoutChangedListener {

        /**
         * Receives the state argument of layout under the name direction.
         */
        void onLayoutChanged(int direction, Rect r);
        
    }

    /**
     * Registering the same listener twice keeps a single entry, so it is notified once per layout
     * call.
     */
    public void registerLayoutChangedListener(LayoutChangedListener l) {
        if (!mLayoutChangedListeners.contains(l))
            mLayoutChangedListeners.add(l);
    }
}
