/*
 * Tracks app-wide lifecycle from activity events. onActivityStatus counts live activities through
 * Utility, launches the app on the first create and destroys it when the last activity is
 * destroyed. It defers pause by 30 seconds, and a create, resume or destroy in that window cancels
 * the pending pause. mActivated and mActivatedTime follow these transitions, and each app or
 * activity status is broadcast through ObserverManager and, in the main process, to the data
 * plugin and the startup partner plugin. It also caches screen size for scaling against a
 * 1920x1080 layout, memoizes a low-memory check, and holds a static instance set by setAppContext.
 */
package com.belnovio.android.context;

import android.app.Activity;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.viewcreater.ViewCreater;
import com.jalronor.android.viewcreater.ViewCreaterContext;

import java.util.HashMap;
import java.util.UUID;

public class BaseAppContext extends BaseContext {
	private final String LOG_TAG = "BaseAppContext";
    /**
     * True from launch or resume until pause or destroy; it only flips inside guarded checks, so
     * onActivatedChanged runs once per real change.
     */
    private boolean mActivated = false;
    private String mAppSessionId = null;
    private String mLaunchSessionId = null;
    /**
     * -1 before launch and after destroy; the duration getters treat any non-positive time as "not
     * running" and return 0.
     */
    private long mLaunchTime = -1;
    private long mActivatedTime = -1;
    /**
     * Posted when an activity pauses and removed on create, resume and destroy, so onAppPause only
     * runs if no activity comes back within 30 seconds.
     */
    private Runnable mAppPauseRunnable = new Runnable() {
    	@Override
    	public void run() {
    		onAppPause();
    	}
    };
    private boolean mAppPrepared = false;
    private final Object mAppLock = new Object();
    private int _width = 0, _height = 0;
    /**
     * Boolean rather than boolean so that null can mean "not yet computed".
     */
    private Boolean mLowMemory = null;
    public BaseAppContext(Context context) {
    	
    	// The context is handed to Utility before onAppCreate, because onAppCreate goes on to call
    	// Utility.
    	Utility.setContext(context);
    	onAppCreate();
    }
    
    protected void onAppCreate() {
    	// A fresh random session id is made once per construction and also stored in Utility's
    	// static field for other code to read.
    	Utility.SESSIONID_APP = mAppSessionId = UUID.randomUUID().toString();
    	Utility.LogD(LOG_TAG, "onAppCreate mAppSessionId=" + mAppSessionId);
    	onAppStatusChanged(1);
    }
    
    protected void onAppLaunch() {
    	mLaunchTime = System.currentTimeMillis();
    	mLaunchSessionId = UUID.randomUUID().toString();
    	Utility.LogD(LOG_TAG, "onAppLaunch mLaunchSessionId=" + mLaunchSessionId);
    	if(!mActivated) {
    		mActivated = true;
    		onActivatedChanged();
    	}
    	// Status codes posted here follow the app numbering above onAppStatusChanged, not the
    	// activity numbering.
    	onAppStatusChanged(2);
    }
    
    protected void onAppResume() {
    	Utility.LogD(LOG_TAG, "onAppResume");
    	if(!mActivated) {
    		mActivated = true;
    		onActivatedChanged();
    	}
    	onAppStatusChanged(3);
    }
    
    protected void onAppPause() {
    	Utility.LogD(LOG_TAG, "onAppPause");
    	if(mActivated) {
    		mActivated = false;
    		onActivatedChanged();
    	}
    	onAppStatusChanged(4);
    }
    
    protected void onAppDestroy() {
    	Utility.LogD(LOG_TAG, "onAppDestroy");
    	if(mActivated) {
    		mActivated = false;
    		onActivatedChanged();
    	}
    	// Resetting the launch time makes getLaunchDuration return 0 until the next launch.
    	mLaunchTime = -1;
    	onAppStatusChanged(5);
		Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				
				// The threshold is 60 * 1024 * 1024 = 62,914,560 bytes. isActivated is checked
				// again so that a relaunch during this background work skips cleanup, and
				// clearCache only runs if the gentler startCleanCache left the cache above the
				// threshold.
				if(!isActivated() && CacheManager.getCacheSize() > 60 * 1024 * 1024 && !isActivated()) {//字节为单位
					CacheManager.startCleanCache();
					if(!isActivated() && CacheManager.getCacheSize() > 60 * 1024 * 1024 && !isActivated()) {
						CacheManager.clearCache();
					}
				}
			}
		});
    }
    
    protected void onActivatedChanged() {
    	Utility.LogD(LOG_TAG, "onActivatedChanged mActivated=" + String.valueOf(mActivated));
	    if(mActivated) {
	    	mActivatedTime = System.currentTimeMillis();
	    }
	    else {
	    	mActivatedTime = -1;
	    }
    }
    
    // status: 1 create, 4 resume, 5 pause, 7 destroy
    public void onActivityStatus(Activity act,int status) {
		switch(status) {
			case 1: {
				Utility.addContext(act);
		    	Utility.getMainHandler().removeCallbacks(mAppPauseRunnable);
		    	// The count is read after adding: the first activity gives 1 and triggers launch,
		    	// while a second gives 2 and does not.
		    	if(Utility.getContextSize() == 1) {
		    		onAppLaunch();
		    	}
				break;
			}
			case 4: {
		    	Utility.getMainHandler().removeCallbacks(mAppPauseRunnable);
		    	// After launch mActivated is already true, so the first resume does nothing;
		    	// onAppResume fires only after a deferred pause has run.
		    	if(!this.mActivated) {
		    		onAppResume();
		    	}
				break;
			}
			case 5: {
		    	// 30 * 1000 = 30,000 ms grace before the app counts as paused.
		    	Utility.getMainHandler().postDelayed(mAppPauseRunnable, 30 * 1000);
				break;
			}
			case 7: {
				Utility.removeContext(act);
		    	Utility.getMainHandler().removeCallbacks(mAppPauseRunnable);
		    	// The count is read after removing, so 0 means the last tracked activity is gone.
		    	if(Utility.getContextSize() == 0) {
		    		onAppDestroy();
		    	}
				break;
			}
		}
		// App-level handling runs before ActivityContextManager, so on status 1 the per-activity
		// context does not yet exist when plugins are told. Statuses other than 1, 4, 5 and 7 skip
		// the switch but still reach both calls.
		onAppActivityStatusChanged(status, act);
		ActivityContextManager.onActivityStatus(act, status);
    }
    
    public void onDateChanged() {
	    Utility.LogD(LOG_TAG, "onDateChanged");
    }
    
    public boolean isActivated() {
    	return mActivated;
    }
    
    public String getAppSessionId() {
    	return mAppSessionId;
    }
    
    public String getLaunchSessionId() {
    	return mLaunchSessionId;
    }
    
    public long getLaunchTime() {
    	return mLaunchTime;
    }
    
    public long getLaunchDuration() {
    	// Example: launched at 1,000 ms with the clock now at 5,000 ms gives 4,000 ms.
    	return mLaunchTime > 0 ? System.currentTimeMillis() - mLaunchTime : 0;
    }
    
    public long getActivatedTime() {
    	return mActivatedTime;
    }
    
    public long getActivatedDuration() {
    	return mActivatedTime > 0 ? System.currentTimeMillis() - mActivatedTime : 0;
    }

    public final void prepareApp() {
		synchronized (mAppLock) {
			// The lock plus the flag make this run once: later or concurrent calls return without
			// effect. onPrepare and the notify both run while the lock is held.
			if (!mAppPrepared) {
				Utility.LogD("Debug", "start prepareApp");
				onPrepare();
				Utility.runInBackgroundAsync(new Runnable() {
					@Override
					public void run() {
						CacheManager.startCleanCache();
					}
				});
				mAppPrepared = true;
				ObserverManager.getInstance().notify("notify_app_prepared", this, null);
				Utility.LogD("Debug", "end prepareApp");
			}
		}
    }
    
    protected void onPrepare() {
    }
    
    public boolean isAppPrepared() {
    	return mAppPrepared;
    }
    // status: 1 created, 2 launched, 3 resumed, 4 paused, 5 destroyed
    private void onAppStatusChanged(int status) {
		// Plugins are only called in the main process. Any Throwable from them is caught and
		// printed, so a failing plugin cannot break lifecycle tracking.
		if(Utility.isMainProcess()) {
			ObserverManager.getInstance().notify("notify_app_status_changed", this, status);
    	    try {
    	    	if(PluginFactory.single().hasPlugin("dataplugin")) {
    	    		IDataPlugin dataplugin = PluginFactory.single().getDataPlugin();
    	    		if(dataplugin != null) {
    	    			if(dataplugin.hasMethod("alivehandler")) {
    	    				HashMap<String, Object> parameters = new HashMap<String, Object>();
    	    				parameters.put("status", status);
    	    				dataplugin.callMethodWithMap("alivehandler", parameters);
    	    			}
    	    		}
    	    		// The partner plugin is called without a hasMethod check and only inside the
    	    		// block that requires "dataplugin" to be registered.
    	    		IPartnerPlugin partner = PluginFactory.single().getStartupAdPartnerPlugin();
    	    		if (partner != null) {
    	    			HashMap<String, Object> parameters = new HashMap<String, Object>();
	    				parameters.put("status", status);
	    				partner.callMethodWithMap("alivehandler", parameters);
    	    		}
    	    	}
    	    }
    	    catch(Throwable e) { e.printStackTrace(); }
    	}
    }

    private void onAppActivityStatusChanged(int status, Activity act) {
    	if(Utility.isMainProcess()) {
    		// Activity statuses are posted under the same event name as app statuses, so an
    		// observer of that name receives both numberings.
    		ObserverManager.getInstance().notify("notify_app_status_changed", this, status);
    		try {
    			if(PluginFactory.single().hasPlugin("dataplugin")) {
    				IDataPlugin dataplugin = PluginFactory.single().getDataPlugin();
    				if(dataplugin != null) {
    					if(dataplugin.hasMethod("alivehandler")) {
    						HashMap<String, Object> parameters = new HashMap<String, Object>();
    						// The keys actStatus and actName, instead of status, let alivehandler
    						// tell activity events from app events.
    						parameters.put("actStatus", status);
    						parameters.put("actName", act == null ? "" : act.getClass().getSimpleName());
    						dataplugin.callMethodWithMap("alivehandler", parameters);
    					}
    				}
    				IPartnerPlugin partner = PluginFactory.single().getStartupAdPartnerPlugin();
    				if (partner != null) {
    	    			HashMap<String, Object> parameters = new HashMap<String, Object>();
	    				parameters.put("actStatus", status);
	    				parameters.put("actName", act == null ? "" : act.getClass().getSimpleName());
	    				partner.callMethodWithMap("alivehandler", parameters);
    	    		}
    			}
    		}
    		catch(Throwable e) {e.printStackTrace();}
    	}
    }
    
    public int getSize(int size) {
        // This scales a value designed for a 1920-wide screen. For example, width 1280 and size 60
        // give 1280 * 60 / 1920 = 40, with integer division truncating.
        return (getWidth() * size) / 1920;
    }

    public int getHSize(int size) {
        // For example, height 720 and size 90 give 720 * 90 / 1080 = 60.
        return (getHeigth() * size) / 1080;
    }

    public int getWidth() {
        // Both sides are filled together, the longer as width whatever the orientation. They are
        // cached once nonzero; without a WindowManager they stay 0 and are retried on the next
        // call.
        if (_width == 0) {
        	WindowManager wm = getWindowManager();
            if (wm != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                _width = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
                _height = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
            }
        }
        return _width;
    }

    public int getHeigth() {
        if (_height == 0) {
        	WindowManager wm = getWindowManager();
            if (wm != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                _width = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
                _height = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
            }
        }
        return _height;
    }

    public WindowManager getWindowManager() {
		Context context = Utility.getCurrentContext();
    	WindowManager wm;
		// The current Activity's window manager is preferred; otherwise the system service comes
		// from the stored context, and the result is null when neither context exists.
		if (context != null && context instanceof Activity) {
			wm = ((Activity) context).getWindowManager();
		} else {
			context = Utility.getContext();
			wm = context != null ? (WindowManager)context.getSystemService(Context.WINDOW_SERVICE) : null;
		}
		return wm;
	}
    
    public boolean isLowMemory() {
    	if (mLowMemory == null) {
    		// MemoryInfo.totalMem exists only from API 16, so older devices are always treated as
    		// low memory.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
    			MemoryInfo meminfo = Utility.getMemoryInfo();
    			// The threshold is 600 MiB of total RAM: a 512 MiB device gives true and a 1024
    			// MiB one false. The result is computed once and then reused.
    			mLowMemory = meminfo.totalMem / (1024*1024) <= 600 ? true : false;
    		}
    		else {
    			mLowMemory = true;
    		}
    	}
    	return mLowMemory;
    }

    public boolean handleRequest(Context context, String url) {
    	// The default handles nothing; a subclass can override this, as with runMethod and
    	// createViewCreater, which return null.
    	return false;
    }
    
    public Object runMethod(ViewCreater creater, String name, String[] args) {
    	return null;
    }
    
    public ViewCreater createViewCreater(Context context, ViewCreaterContext cContext, String name, ViewCreater parent) {
    	return null;
    }
    
    /**
     * The constructor does not set this, so getAppContext returns null until setAppContext is
     * called.
     */
    private static BaseAppContext mAppContext = null;
    
    public static void setAppContext(BaseAppContext appContext) {
    	mAppContext = appContext;
    }
    
    public static BaseAppContext getAppContext() {
    	return mAppContext;
    }
}
