/*
 * Client-side singleton that forwards wallpaper player calls (input events, layout, config, play
 * tasks and histories) to a remote IWallpaperPlayerManager binder, after first starting the
 * property, module and plugin managers. The constructor tries to bind the wallpaper service by
 * explicit component. If that bind is refused, it polls the system service registry under
 * SERVICE_NAME instead. If it still holds no binder, it asks the system to make that service the
 * live wallpaper. mService is the only shared state: the connection callbacks and the death
 * handler write it, and each call reads it once, so every forwarding method returns false, null or
 * 0 while no service is attached or when the remote call throws.
 */
package com.ixraren.player;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ServiceManager;
import android.view.InputEvent;

import com.ixraren.player.core.PlayHistory;
import com.ixraren.player.core.PropValue;
import com.ixraren.player.debug.DebugLog;
import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.module.ModuleManager;
import com.ixraren.player.plugin.PluginManager;
import com.ixraren.player.property.PropertyManager;

public class WallpaperPlayerManager implements Dumpable {

    private static final String TAG = WallpaperPlayerManager.class.getSimpleName();
    public static final String SERVICE_NAME = "wplayer";

    /**
     * Shared by every getInstance overload; whichever overload runs first decides the context and
     * service, and later calls return the same instance and ignore their arguments.
     */
    private static WallpaperPlayerManager sInstance = null;

    private Context mContext;
    private IWallpaperPlayerManager mService;
    private PluginManager mPluginManager;
    private Handler mHandler;

    public static synchronized WallpaperPlayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new WallpaperPlayerManager(null, null);
        }
        return sInstance;
    }

    public static synchronized WallpaperPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            // Only the application context is kept, so the singleton does not hold on to a
            // shorter-lived activity or service context.
            sInstance = new WallpaperPlayerManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * A non-null service here skips binding, registry polling and wallpaper setup in the
     * constructor.
     */
    public static synchronized WallpaperPlayerManager getInstance(Context context, IWallpaperPlayerManager service) {
        if (sInstance == null) {
            sInstance = new WallpaperPlayerManager(context.getApplicationContext(), service);
        }
        return sInstance;
    }

    private WallpaperPlayerManager(Context context) {
        this(context, null);
    }

    private WallpaperPlayerManager(Context context, IWallpaperPlayerManager service) {
        // Logging is initialised before anything else so the steps below can already log.
        DebugLog.init(context);
        Version.dump();

        mContext = context;

        mService = service;

        PropertyManager.getInstance(context);
        ModuleManager.getInstance(mContext);
        mPluginManager = new PluginManager(mContext, Plugin.class);
        mPluginManager.loadPlugins();

        if (mService == null) {
            boolean bound = false;

            Intent intent = new Intent();

            intent.setComponent(new ComponentName("com.ixraren.wallpaperplayer",
                    "com.ixraren.wallpaperplayer.WallpaperService"));

            // mConnection is a field initializer, so it is already set when this body runs even
            // though it is declared further down.
            try {
                bound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
            } catch (Exception e) {
                Log.w(TAG, "Failed bind service", e);
            }

            // bound stays false both when bindService refuses and when it throws; only then does
            // polling of the service registry start.
            if (!bound && mService == null) {
                checkService();
            }

            // The connection callback arrives asynchronously, so mService is normally still null
            // here even after a successful bind, and the wallpaper component is requested in that
            // case too.
            if (mService == null) {
                setWallpaper();
            }
        }

    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // Turns the raw binder into the interface proxy that every forwarding method uses.
            mService = IWallpaperPlayerManager.Stub.asInterface(service);
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // While this is null, every forwarding call returns its default result until a new
            // connection arrives.
            mService = null;
        }
    };

    public PluginManager getPluginManager() {
        return mPluginManager;
    }

    private void checkService() {
        // Retries and death notifications are posted on the main looper, so they run on the main
        // thread whichever thread started the check.
        mHandler = new Handler(Looper.getMainLooper());

        final Runnable checkService = new Runnable() {
            @Override
            public void run() {
                final IBinder iBinder = ServiceManager.checkService(SERVICE_NAME);

                if (iBinder == null) {
                    Log.e(TAG, "Check Service failed!");
                    // Tries again every 1000 ms with no limit until the registry returns a binder.
                    mHandler.postDelayed(this, 1000);
                } else {
                    Log.d(TAG, "Check Service succeed!");

                    mService = IWallpaperPlayerManager.Stub.asInterface(iBinder);

                    try {
                        // run this check again once the service dies
                        final Runnable retry = this;
                        // When the remote process dies, mService is cleared and the same runnable
                        // is posted again, so polling resumes and reattaches to the next binder.
                        iBinder.linkToDeath(new IBinder.DeathRecipient() {
                            @Override
                            public void binderDied() {
                                Log.e(TAG, "Service died");
                                mService = null;
                                mHandler.postDelayed(retry, 1000);
                            }
                        }, 0);
                    } catch (Exception e) {
                        Log.w(TAG, "checkService", e);
                    }
                }
            }
        };

        // The first attempt runs synchronously on the calling thread; only retries go through the
        // handler.
        checkService.run();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean setWallpaper() {
        Log.e(TAG, "setWallpaper");

        boolean set = true;

        if (mContext == null) {
            set = false;
        } else {
            ComponentName component = new ComponentName("com.ixraren.wallpaperplayer",
                    "com.ixraren.wallpaperplayer.WallpaperService");

            try {
                Intent intent = new Intent("android.service.wallpaper.WallpaperService");
                intent.setComponent(component);
                // Switches the wallpaper component directly; any exception from this path falls
                // through to the user-facing chooser below.
                WallpaperManager.getInstance(mContext).getIWallpaperManager().setWallpaperComponent(intent.getComponent());
            } catch (Exception e) {
                Log.w(TAG, "Failed set wallpaper component", e);
                // Fallback opens the live wallpaper change screen with the component preselected;
                // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application
                // context, not an activity.
                Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                intent.setClassName("com.ixraren.wallpaperplayer", "com.ixraren.wallpaperplayer.LiveWallpaperActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
                mContext.startActivity(intent);
            }
        }

        return set;
    }

    public boolean dispatchInputEvent(InputEvent event) {
        boolean dispatched = false;

        // A single read into a local keeps the null check and the call on the same object even if
        // a disconnect nulls the field in between.
        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                dispatched = service.dispatchInputEvent(event);
            } catch (Exception e) {
                Log.w(TAG, "dispatchInputEvent", e);
            }
        }

        return dispatched;
    }

    public boolean layout(int state, Rect rect) {
        Log.d(TAG, "layout(state: " + state + ", rect: " + rect + ")");

        boolean layouted = false;

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                layouted = service.layout(state, rect);
            } catch (Exception e) {
                Log.w(TAG, "layout", e);
            }
        }

        return layouted;
    }

    public boolean setConfig(String key, PropValue value, boolean dflt) {
        Log.d(TAG, "setConfig(key: " + key + ", value: " + value + ", dflt: " + dflt + ")");

        boolean set = false;

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                set = service.setConfig(key, value, dflt);
            } catch (Exception e) {
                Log.w(TAG, "setConfig", e);
            }
        }

        return set;
    }

    public PropValue getConfig(String key, boolean dflt) {
        Log.d(TAG, "getConfig(key: " + key + ", dflt: " + dflt + ")");

        PropValue config = null;

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                config = service.getConfig(key, dflt);
            } catch (Exception e) {
                Log.w(TAG, "getConfig", e);
            }
        }

        return config;
    }

    public PropValue getStaticInfo(String key) {
        Log.d(TAG, "getStaticInfo(key: " + key + ")");

        PropValue info = null;

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                info = service.getStaticInfo(key);
            } catch (Exception e) {
                Log.w(TAG, "getStaticInfo", e);
            }
        }

        return info;
    }

    /**
     * Also starts saving the debug log, which remove stops again; both are package-private, so
     * they are only reachable from this package.
     */
    ITaskPlayer play(IPlayTask task) {
        Version.dump();
        DebugLog.startSaveLog();

        Log.d(TAG, "play");

        ITaskPlayer player = null;

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                player = service.play(task);
            } catch (Exception e) {
                Log.w(TAG, "play", e);
            }
        }

        return player;
    }

    boolean remove(IPlayTask task) {
        boolean removed = false;

        Log.d(TAG, "remove");

        DebugLog.stopSaveLog();

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                removed = service.remove(task);
            } catch (Exception e) {
                Log.w(TAG, "remove", e);
            }
        }

        return removed;
    }

    /**
     * url, time, start and count go to the service unchanged; null means no service or a failed
     * call, not an empty result.
     */
    PlayHistory[] getHistories(String url, long time, int start, int count) {
        Log.d(TAG, "getHistories(url: " + url + ", time: " + time + ", start: " + start + ", count: " + count + ")");

        PlayHistory[] histories = null;

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                histories = service.getHistories(url, time, start, count);
            } catch (Exception e) {
                Log.w(TAG, "getHistories", e);
            }
        }

        return histories;
    }

    /**
     * 0 is returned both when nothing matched and when the call could not be made.
     */
    int removeHistories(String url, long time) {
        Log.d(TAG, "removeHistories(url: " + url + ", time: " + time + ")");

        int count = 0;

        IWallpaperPlayerManager service = mService;
        if (service != null) {
            try {
                count = service.removeHistories(url, time);
            } catch (Exception e) {
                Log.w(TAG, "removeHistory", e);
            }
        }

        return count;
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mContext", mContext);
        dumpper.dump("mService", mService);
        dumpper.dump("DebugLog", new Dumpable() {
            @Override
            public void dump(Dumpper dumpper) {
                DebugLog.dump(dumpper);
            }
        });
        dumpper.dump("mPluginManager", mPluginManager);
        dumpper.dump("PropertyManager", PropertyManager.getInstance());
    }

}
