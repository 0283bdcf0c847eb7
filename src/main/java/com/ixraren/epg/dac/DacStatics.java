/*
 * Static helpers that set or clear the two shared source fields that DacPlayBackInfo.getfill
 * reports as K and KS.
 */
package com.ixraren.epg.dac;

public final class DacStatics {

	public static void setSource(int source) {
		DacPlayBackInfo.viewFrom = "" + source;
	}

	public static void clearSource() {
		DacPlayBackInfo.viewFrom = "" + DacPlayBackInfo.VIEW_FROM_LOCAL;
	}
	
	public static void setThridSource(String source){
		DacPlayBackInfo.ks = source;
	}
	
	public static void clearThridSource(){
		DacPlayBackInfo.ks = null;
	}

	/**
	 * Resets K's source to "-1" and removes KS.
	 */
	public static void clearAll() {
		clearSource();
		clearThridSource();
	}
}
