/*
 * Measures advert timing with static state shared by every caller. The pair start then
 * onFirstFrameLoaded times the gap from loading to the first frame and keeps it as text. Three
 * flagged pairs record the start and end of ad play: the real play time, the system time and the
 * total system time. Each getter returns end minus start. init, which clear also calls, resets the
 * load timer and the three flags; start records again only after init has run. The stored start
 * and end timestamps are not reset.
 */
package com.youku.player.statis.vv;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.youku.player.base.logger.LG;

import java.util.concurrent.atomic.AtomicBoolean;


public class Track4AD {

	private static final String TAG = "Track4AD";

	/**
	 * Starts as false, so start records nothing until init has run at least once.
	 */
	private static boolean trackLoadingToPlayStart;
	
	private static boolean trackLoadingToPlayEnd = false;

	private static long loadingToPlayStartTime = 0;
	
	private static String beforeDuration = "";
	
	public static void init(){

		trackLoadingToPlayStart = true;

		trackLoadingToPlayEnd = false;

		loadingToPlayStartTime = 0;
		
		beforeDuration = "";
		
		adPlaySystemFlag.set(false);
		
		adPlayRealFlag.set(false);
		
		adPlaySystemTotalFlag.set(false);

	}
	
	@SuppressLint("DefaultLocale")
	public static void onFirstFrameLoaded(){

		if(trackLoadingToPlayEnd){

			trackLoadingToPlayEnd = false;

			// Times are whole milliseconds from System.nanoTime, so the text ends in .00. For
			// example, a start at 5000 and a first frame at 6234 give 1234.00.
			beforeDuration = String.format("%.2f", (float) (System.nanoTime()/1000000 - loadingToPlayStartTime));
			
			LG.d(TAG, "onFirstFrameLoaded beforeDuration=" + beforeDuration);
		}
		
	}

	public static void start(){

		if(trackLoadingToPlayStart){

			trackLoadingToPlayStart= false;

			trackLoadingToPlayEnd = true;

			loadingToPlayStartTime = System.nanoTime()/1000000;


			LG.d(TAG, "start loadingToPlayStartTime=" + loadingToPlayStartTime);

		}
	}
	
	public static String getBeforeDuration(){
		
		// Returns "0" until a first frame has been timed.
		return TextUtils.isEmpty(beforeDuration) ? "0" : beforeDuration;
		
	}
	
	
	public static void clear(){

		init();
	}
	
	
	private static long adStartPlaySystempTime;
	
	private static long adEndPlaySystemTime;
	
	private static long adStartPlaySystemTotalTime;
	
	private static long adEndPlaySystemTotalTime;
	
	private static long adStartPlayRealTime;
	
	private static long adEndPlayRealTime;
	
	private static AtomicBoolean adPlaySystemFlag = new AtomicBoolean(false);
	
	private static AtomicBoolean adPlayRealFlag = new AtomicBoolean(false);
	
	private static AtomicBoolean adPlaySystemTotalFlag = new AtomicBoolean(false);
	
	public static void adStartPlaySystemTime(){
		
		LG.d(TAG, "adStartPlaySystemTime adPlaySystemFlag =" + adPlaySystemFlag.get());
		
		// A second start before the matching end is ignored, so the first timestamp is kept. An
		// end with no start before it is ignored in the same way.
		if (!adPlaySystemFlag.get()) {
			adPlaySystemFlag.set(true);
			adStartPlaySystempTime = System.nanoTime() / 1000000;
			
			LG.d(TAG, "adStartPlaySystemTime adStartPlaySystempTime =" + adStartPlaySystempTime);
		}
		
	}
	
	public static void adEndPlaySystemTime(){
		
		LG.d(TAG, "adEndPlaySystemTime adPlaySystemFlag = " + adPlaySystemFlag.get());
		
		if (adPlaySystemFlag.get()) {
			adPlaySystemFlag.set(false);
			adEndPlaySystemTime = System.nanoTime() / 1000000;
			
			LG.d(TAG, "adEndPlaySystemTime adEndPlaySystemTime = " + adEndPlaySystemTime);
		}
		
	}
	
	public static void adStartPlayRealTime(int start){
		
		LG.d(TAG, "adStartPlayRealTime adPlayRealFlag = " + adPlayRealFlag.get() + " ,start : " + start);
		
		if (!adPlayRealFlag.get()) {
			adPlayRealFlag.set(true);
			// The start and end values come from the caller and keep the caller's unit; the
			// difference is not rescaled.
			adStartPlayRealTime = start;
		}
		
	}
	
	public static void adEndPlayRealTime(int end){
		
		LG.d(TAG, "adEndPlayRealTime adPlayRealFlag = " + adPlayRealFlag.get() + " ,end : " + end);
		
		if(adPlayRealFlag.get()){
			adPlayRealFlag.set(false);
			adEndPlayRealTime = end;
		}
		
	}
	
	public static String getAdPlayRealTime(){
		
		// Every call adds the difference to Track.AdPlayTime again, so calling this twice for one
		// ad counts that ad twice.
		long adPlayRealTime = adEndPlayRealTime - adStartPlayRealTime;
		
		LG.d(TAG, "getAdPlayRealTime adPlayRealTime = " + adPlayRealTime);
		
		Track.AdPlayTime += adPlayRealTime;
		
		return String.valueOf(adPlayRealTime);
	}
	
	public static String getAdPlaySystemTime(){
		
		// Converts milliseconds to whole seconds, truncated. A start at 5000 and an end at 12750
		// give 7.
		long adPlaySystemTime = (adEndPlaySystemTime - adStartPlaySystempTime) / 1000;
		
		LG.d(TAG, "getAdPlaySystemTime adPlaySystemTime = " + adPlaySystemTime);
		
		return String.valueOf(adPlaySystemTime);
	}
	
	public static void adStartPlaySystemTotalTime(){
		
		LG.d(TAG, "adStartPlaySystemTotalTime adPlaySystemFlag =" + adPlaySystemTotalFlag.get());
		
		if (!adPlaySystemTotalFlag.get()) {
			adPlaySystemTotalFlag.set(true);
			adStartPlaySystemTotalTime  = System.nanoTime() / 1000000;
			
			LG.d(TAG, "adStartPlaySystemTotalTime adStartPlaySystemTotalTime =" + adStartPlaySystemTotalTime);
		}
		
	}
	
	public static void adEndPlaySystemTotalTime(){
		
		LG.d(TAG, "adEndPlaySystemTotalTime adPlaySystemTotalFlag = " + adPlaySystemTotalFlag.get());
		
		if(adPlaySystemTotalFlag.get()){
			adPlaySystemTotalFlag.set(false);
			adEndPlaySystemTotalTime  = System.nanoTime() / 1000000;
			
			LG.d(TAG, "adEndPlaySystemTotalTime adEndPlaySystemTotalTime = " + adEndPlaySystemTotalTime);
		}
		
	}
	
	public static String getAdPlaySystemTotalTime(){
		
		// Uses the same truncating division as getAdPlaySystemTime, so a total under 1000
		// milliseconds reads as 0.
		long adPlaySystemTotalTime = (adEndPlaySystemTotalTime - adStartPlaySystemTotalTime) / 1000;
		
		LG.d(TAG, "getAdPlaySystemTotalTime adPlaySystemTotalTime = " + adPlaySystemTotalTime);
		
		return String.valueOf(adPlaySystemTotalTime);
	}
}
