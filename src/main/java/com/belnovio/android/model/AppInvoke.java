/*
 * Carries what a calling app passes when it starts this one: its name, package and a callback
 * activity class, read from the launching Intent's extras. invokeCallback later starts that
 * callback activity with a result bundle. getInvokeBundle builds the matching extras for the
 * caller, so both sides use the same keys. A parsed invocation with a non-empty appName also posts
 * an analytics event to the UI thread 500 ms after construction.
 */
package com.belnovio.android.model;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.Utility;

public class AppInvoke {
    public String appName;
    public String packageName;
    public String callBackClass;
    /**
     * Defaults to true; only a confirmQuit extra equal to "false", in any letter case, turns it
     * off.
     */
    public boolean confirmQuit = true;

    public AppInvoke(Bundle bundle) {
        if(bundle != null) {
            appName = bundle.getString("appName");
            // Without an appName the other fields stay null, so invokeCallback later returns
            // without doing anything.
            if(!Utility.stringIsEmpty(appName)) {
                packageName = bundle.getString("packageName");
                callBackClass = bundle.getString("callBackClass");
                String confirmQuitString = bundle.getString("confirmQuit");
                if("false".equalsIgnoreCase(confirmQuitString))
                    confirmQuit = false;
                
                // The event is sent after the constructor returns, using whatever context is
                // current at that moment.
                Utility.postInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsHelper.onEvent(Utility.getCurrentContext(), "AppInvoke", appName);
                    }
                }, 500L);
            }
        }
    }

    public AppInvoke(Activity activity) {
        this(activity.getIntent () == null ? null : activity.getIntent().getExtras());
    }

    public void invokeCallback(Context context, Bundle bundle) {
        try {
            // Returns early when the target package is this app's own. A failed launch, such as a
            // missing activity, is caught and printed.
            if(context == null || Utility.stringIsEmpty(packageName) || Utility.stringIsEmpty(callBackClass)
                    || packageName.equals(context.getPackageName())) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName(packageName, callBackClass));
            if(bundle != null) {
                intent.putExtras(bundle);
            }
            context.startActivity(intent);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static Bundle getInvokeBundle(String appName, String packageName, String callBackClass) {
    	return getInvokeBundle(appName, packageName, callBackClass, true);
    }
    
    public static Bundle getInvokeBundle(String appName, String packageName, String callBackClass, boolean confirmQuit) {
        Bundle bundle = new Bundle();
        bundle.putString("appName", appName);
        bundle.putString("packageName", packageName);
        bundle.putString("callBackClass", callBackClass);
        // The key is written only when the flag is false, which matches the constructor's default
        // of true when the key is absent.
        if(!confirmQuit)
            bundle.putString("confirmQuit", "false");
        return bundle;
    }

}
