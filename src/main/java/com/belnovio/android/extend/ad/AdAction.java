/*
 * Abstract base for ad actions: subclasses implement run, may override resource download and
 * readiness, and can carry chained ok and click actions.
 */
package com.belnovio.android.extend.ad;

public abstract class AdAction {
	public String logUrl;
	
	public enum AdActionType {
		Url,
		Moli,
		TaobaoImage,
		TaobaoData
	}	
	public AdActionType actionType;
	
	public AdAction okAction;
	public AdAction clickAction;
	
	public abstract void run();
	
	public void downloadRes() {
		
	}
	
	public boolean isResReady() {
		return true;
	}
	
	public boolean isRunning() {
		return false;
	}
}
