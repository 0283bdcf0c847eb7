/*
 * Records, in global variables shared with the ad scenes, whether the HomeActivity splash has
 * ended, whether a screen is ready for ads, and the id of the content shown. handleData sets these
 * from lifecycle and view-status events, and dataRecover resets all three.
 */
package com.belnovio.dataplugin.stat.handle;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class AdShowHandle extends BaseDataHandle{
	public static final String AD_SHOW_END = "firstSplashShowEnd";
	public static final String AD_SHOW_READY = "adShowReady";
	public static final String PID = "pid";
	
	@Override
	public void dataRecover() {
		super.dataRecover();
		setGlobalVarBoolean(AD_SHOW_END, false);
		setGlobalVarBoolean(AD_SHOW_READY, false);
		setGlobalVarObject(PID, "");
	}
	
	@Override
	public void handleData(Map param) {
		super.handleData(param);
		// For HomeActivity contexts only, splash attach clears the end flag, and detach or dismiss
		// sets it.
		if ("lifeCircleView".equalsIgnoreCase(mEventType)) {
			Context context = ((Context) param.get("context"));
			if (null != context  && "HomeActivity".equalsIgnoreCase(context.getClass().getSimpleName())) {
				if ("splashAttach".equalsIgnoreCase(mEventName)) {
					setGlobalVarBoolean(AD_SHOW_END, false);
				} else if ("splashDetach".equalsIgnoreCase(mEventName) || "splashDismiss".equalsIgnoreCase(mEventName)) {
					setGlobalVarBoolean(AD_SHOW_END, true);
				}
			}
		}
		Context context = ((Context) param.get("context"));
		if (null == context) {
			return;
		}
		String name = null == context ? "" : context.getClass().getSimpleName();
		if ("lifeCircleActivity".equalsIgnoreCase(mEventType)) {
			// Search and home screens become ready when their window attaches; they need no id.
			if ("onAttachedToWindow".equals(mEventName) && null != context && 
					("SearchActivity".equalsIgnoreCase(name) || "HomeActivity".equalsIgnoreCase(name))) {
				setGlobalVarBoolean(AD_SHOW_READY, true);
			}
		}  else if ("viewStatus".equalsIgnoreCase(mEventType)) {
			if (null != context && context instanceof Activity) {
				if ("programsList".equalsIgnoreCase(mEventName) || "showWebVideo".equalsIgnoreCase(mEventName)
						|| "customShow".equalsIgnoreCase(mEventName)) {
					setGlobalVarBoolean(AD_SHOW_READY, true);
					// The id is stored as text via String.valueOf, and each of these events
					// overwrites the previous one.
					setGlobalVarObject(PID, String.valueOf(param.get("id")));
				}
			}
		}
	}

}
