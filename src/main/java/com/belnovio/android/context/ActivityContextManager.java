/*
 * Keeps one BaseActivityContext per live Activity in a static map and forwards numeric lifecycle
 * codes to it. Status 1 builds and registers a context before dispatch, and status 7 dispatches
 * onDestroy and then drops the entry. Each status that finds a context is then broadcast through
 * ObserverManager. Every map access is synchronized on the map itself.
 */
package com.belnovio.android.context;

import android.app.Activity;

import com.belnovio.android.util.ObserverManager;

import java.util.HashMap;
import java.util.Map;

public class ActivityContextManager {
    private static final Map<Activity, BaseActivityContext> mContextMap = new HashMap<Activity, BaseActivityContext>();
    
    public static BaseActivityContext getContext(Activity act) {
    	synchronized(mContextMap) {
    		return mContextMap.get(act);
    	}
    }
    
    private static BaseActivityContext addContext(Activity act) {
    	BaseActivityContext context = new BaseActivityContext(act);
    	synchronized(mContextMap) {
    		mContextMap.put(act, context);
    	}
    	return context;
    }
    
    private static BaseActivityContext removeContext(Activity act) {
    	synchronized(mContextMap) {
    		return mContextMap.remove(act);
    	}
    }
    
    // status: 1 create, 2 start, 3 restart, 4 resume, 5 pause, 6 stop, 7 destroy
    protected static void onActivityStatus(Activity act,int status) {
    	if(status == 1) {
    		// Only create adds an entry, and a second create for the same activity replaces the
    		// earlier context without destroying it.
    		addContext(act);
    	}
    	BaseActivityContext context = getContext(act);
    	// A status for an activity that was never created here finds no context and is dropped
    	// without any notify.
    	if(context != null) {
    		switch(status) {
    		case 1:
    			context.onCreate();
    			break;
    		case 2:
    			context.onStart();
    			break;
    		case 3:
    			context.onRestart();
    			break;
    		case 4:
    			context.onResume();
    			break;
    		case 5:
    			context.onPause();
    			break;
    		case 6:
    			context.onStop();
    			break;
    		case 7:
    			context.onDestroy();
    			// Removal comes after onDestroy, so destroy is still dispatched, and any later
    			// status for this activity is ignored.
    			removeContext(act);
    			break;
    		}
    		// This runs after the switch, so status 7 is still broadcast from the context fetched
    		// before removal, and codes outside 1 to 7 are broadcast with no callback.
    		ObserverManager.getInstance().notify("notify_activity_status_changed", act, status);
    	}
    }
}
