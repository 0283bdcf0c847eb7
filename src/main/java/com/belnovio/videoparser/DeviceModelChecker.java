/*
 * Reports whether Build.MODEL contains any keyword, taken from either the built-in modelKeywords
 * list or a caller-supplied array; when Utility.stringIsEmpty reports the model empty, the result
 * is false.
 */
package com.belnovio.videoparser;

import android.os.Build;

import com.belnovio.android.util.Utility;

/**
 * 根据设备型号关键字判断当前设备是否在黑名单中
 */
public final class DeviceModelChecker {

	public static String[] modelKeywords={
		"","","","",
		"","","","",
		"","","","",
		"","","","",
		
		"","","","",
		"","","","",
		"","","","",
		"","","","",
		
		"","","","",
		"","","","",
		"","","","",
		"","","","",
		
		"","","","",
		""};
	
	public static boolean isBlockedModel(){
		String model = Build.MODEL;
		if(!Utility.stringIsEmpty(model)){
			for (String item : modelKeywords) {
				// Case-sensitive substring match; the first hit returns true.
				if(model.contains(item)){
					return true;
				}
			}
		}
		return false;
	}	
	
    /**
     * 判断设备型号是否包含给定关键字之一
     * @param newModelKeywords 型号关键字
     * @return 包含任一关键字时返回true
     */
	public static boolean isBlockedModel(String[] newModelKeywords){
		String model = Build.MODEL;
		if(!Utility.stringIsEmpty(model)){
			// Same check as the no-argument form, against the given array, which must not be null.
			for (String item : newModelKeywords) {
				if(model.contains(item)){
					return true;
				}
			}
		}
		return false;
	}
}
