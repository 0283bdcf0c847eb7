/*
 * Holds the mutable player settings an embedding app passes to OTTPlayerManager.setAppConfig,
 * which installs the object as AppConfig.config. Other code reads its public fields; for example,
 * catchCrash decides whether initPlayer installs the crash handler.
 */
package com.ixraren.ottplayer.app;

import android.util.Log;

import com.ixraren.ottplayer.module.player.logiclayer.LogicUnit;
import com.ixraren.ottplayer.module.player.logiclayer.LoopLogicUnit;
import com.ixraren.ottplayer.module.player.logiclayer.VodLogicUnit;

public class UserAppConfig {
	public boolean useUserDefineKeyLogicUnit;

	public boolean closeActivityAferCompleteion = false;

	/**
	 * general
	 */
	public boolean setHistory = true;

	public int[] bufferingStucksTimeShow = new int[] { 2, 5, 8 };

	public boolean catchCrash = false;

	public boolean logOn = true;

	public int logLevel = Log.VERBOSE;
	
	public boolean useReflectResource = false;
	
	public LogicUnit liveUnit = new LogicUnit();

	public LoopLogicUnit loopLogicUnit = new LoopLogicUnit();

	public VodLogicUnit vodLogicUnit = new VodLogicUnit();

	/**
	 * user control player default Ft
	 */
	public int defaultFt = 2;

	public boolean SETTING_ENABLE_HT = false;
	
	public String adHint = "购买超级会员去广告 ";

	/**
	 * Writes a static flag in Constants rather than a field of this object, so the value applies
	 * regardless of which config instance is installed.
	 */
	public void setDebugData(boolean isDebugData) {
		Constants.CARSOUL_DEBUD = isDebugData;
	}

}
