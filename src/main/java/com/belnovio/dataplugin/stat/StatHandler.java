/*
 * Receives status events through handleStatus, runs the ad scenes for matching platforms and
 * versions, and from version 213 on decides when to build and show an exit popup. Its state lives
 * in Utility global variables rather than fields. Key and touch events raise a click count,
 * homeTabs view events record the tab position, and play progress events add to a play counter
 * capped at 60. Once the halved click count passes 15, an ExitContentPopup is built and stored,
 * and a later back key on the home screen may show it. invoke resets these globals and the popup
 * scene's data to start a fresh round.
 */
package com.belnovio.dataplugin.stat;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.DataHandler;
import com.belnovio.dataplugin.stat.handle.AdShowHandle;
import com.belnovio.dataplugin.stat.scene.AdPopScene;
import com.belnovio.dataplugin.stat.scene.FloatintLayerAdScene;

import java.util.Map;

public class StatHandler implements DataHandler {
	public static final String TAG = "StatHandler";
	private static final String CLICK_COUNT = "clickCount";
	private static final String DATA_READY = "isDataReady";
	public static final String EVENTTYPE_CLICK = "click";
	public static final String EVENTTYPE_VIEWSTATUS = "viewStatus";
	public static final String EVENTTYPE_LIFECIRCLE_ACTIVITY = "lifeCircleActivity";
	public static final String EVENTTYPE_LIFECIRCLE_VIEW = "lifeCircleView";
	public static final String EVENTTYPE_KEYEVENT = "keyEvent";
	public static final String EVENTTYPE_TOUCHEVENT = "touchEvent";
	public static final String EVENTTYPE_SUBTHREAD = "subThread";
	private static final String TAB_POS = "tabPos";
	private static final String PLAY_DURATION = "playDuration";
	private static final String CURRENT_PAGE = "currentPage";
	private static final String CURR_CONTEXT = "context";
	private static final String PUSH = "isPush";
	private static final String IS_PLAYING = "isPlaying";
	private static final String ADSPLASHEND = "adSplashEnd";
	private static final String POPUP = "exitPopupView";
	private static final String LAST_EVENTTIME = "lastEventTime";
	public static final String EVENTTYPE_PLAY = "play";
	/**
	 * Read once when the class loads; handleStatus reads it again while it is zero or less.
	 */
	private static int mVersionCode = Utility.getVersionCode();
	private static final int mDuration = 1 * 60 * 1000;
	private static final long mDelayInteral = 30 * 1000;
	
	public static final String METRO_URL = "http://img.tv.media.example/other/metro/tuichutuijian.xml";
	private static final int PLAT_JALRONOR2 = 2;
	private static final int PLAT_JALRONOR = 1;
	private static final int PLAT_DEFAULT = -1;
	/**
	 * Each ad object is created on the first qualifying event and reused afterwards.
	 */
	private AdShowHandle mAdShowHandler = null;
	private FloatintLayerAdScene mFloatAdSence = null;
	private AdPopScene mAdPopScene = null;
	private int mPlatForm = PLAT_DEFAULT;

	/**
	 * Package names map to a platform: the two v2 names to PLAT_JALRONOR2, three older names to
	 * PLAT_JALRONOR, anything else to PLAT_DEFAULT, which turns the ad scenes off.
	 */
	private void checkPlatForm() {
		String packageName = BaseSetting.getPackageName();
		if ("com.jalronor.android.v2".equalsIgnoreCase(packageName) || "com.molitvhd.android.v2".equalsIgnoreCase(packageName)) {
			mPlatForm = PLAT_JALRONOR2;
		} else if("com.jalronor.android".equalsIgnoreCase(packageName)
				|| "com.molitvhd.android".equalsIgnoreCase(packageName)
				|| "com.molitvyunos.android".equalsIgnoreCase(packageName)){
			mPlatForm = PLAT_JALRONOR;
		} else {
			mPlatForm = PLAT_DEFAULT;
		}
	}

	/**
	 * The ad scenes (popup ad and floating layer ads) and the ad-show data they read run for
	 * version 214 and above on PLAT_JALRONOR2, or 135 to 199 on PLAT_JALRONOR.
	 */
	private void handleAdScene(Map params) {
		// The platform is worked out again on every call, not cached.
		checkPlatForm();
		// && binds tighter than ||, so each version range pairs with its own platform: version 150
		// on PLAT_JALRONOR passes, while 210 on PLAT_JALRONOR2 does not.
		if(mVersionCode >= 214 && mPlatForm == PLAT_JALRONOR2
				|| mVersionCode >= 135 && mVersionCode < 200 && mPlatForm == PLAT_JALRONOR) {
			if(mAdShowHandler == null) {
				mAdShowHandler = new AdShowHandle();
			}
			mAdShowHandler.handleData(params);
			if(mAdPopScene == null){
				mAdPopScene = new AdPopScene();
			}
			mAdPopScene.handleScene(params);
			if(mFloatAdSence == null){
				mFloatAdSence = new FloatintLayerAdScene();
			}
			mFloatAdSence.handleScene(params);
		}
	}
	
	/**
	 * Missing or unparsable globals fall back to the given default, as the Utility parse helpers
	 * decide.
	 */
	private boolean getGlobalVarBoolean(String key, boolean defValue) {
		return Utility.parseBoolean(Utility.getGlobalVariable(key), defValue);
	}
	
	private void setGlobalVarBoolean(String key, boolean value) {
		Utility.setGlobalVariable(key, value);
	}
	
	private int getGlobalVarInt(String key, int defaultValue) {
		return Utility.parseInt(Utility.getGlobalVariable(key), defaultValue);
	}
	

	private void setGlobalVarObject(String key, Object value) {
		Utility.setGlobalVariable(key, value);
	}
	
	/**
	 * Anything stored under the key that is not a Context gives null.
	 */
	private Context getGlobalVarContext() {
		Object obj = Utility.getGlobalVariable(CURR_CONTEXT);
		if(obj == null || !(obj instanceof Context)) {
			return null;
		}
		return (Context) obj;
	}
	
	private void setGlobalVarContext(Context context) {
		Utility.setGlobalVariable(CURR_CONTEXT, context);
	}
	
	private ExitContentPopup getPopup() {
		Object obj = Utility.getGlobalVariable(POPUP);
		if(obj == null || !(obj instanceof ExitContentPopup)) {
			return null;
		} else {
			return (ExitContentPopup) obj;
		}
	}
	
	@Override
	public Object handleStatus(Map param) {
		// A null or empty map returns null before any ad handling.
		if(param == null || param.size() <= 0) {
			return null;
		}
		if(mVersionCode <= 0) {
			mVersionCode = Utility.getVersionCode();
		}
		// Ad scenes see every non-empty event, ahead of the 213 version gate below.
		handleAdScene(param);
		if(mVersionCode < 213) {
			return null;
		}
		param.get("currentTime");
		String eventType = (String) param.get("eventType");
		String eventName = (String) param.get("eventName");
		// true is returned only where the exit popup path is taken on the home back key; every
		// other path returns false or null.
		if(Utility.stringIsEmpty(eventType)) {
			return false;
		}
		if(EVENTTYPE_KEYEVENT.equalsIgnoreCase(eventType)) {
			// The count rises before any check. Integer halving means 31 gives 15 and does not
			// trigger, while 32 gives 16 and does.
			Utility.setGlobalVariable(CLICK_COUNT, getGlobalVarInt(CLICK_COUNT, 0) + 1);
			if(Utility.stringIsEmpty(eventName)) {
				return false;
			} else if(getGlobalVarInt(CLICK_COUNT, 0)/2>15 && !getGlobalVarBoolean(DATA_READY, false)) {
				// The flag is set before the context check, so popup creation is tried at most
				// once per reset, even with no context.
				setGlobalVarBoolean(DATA_READY, true);
				Context context = (Context) param.get(CURR_CONTEXT);
				if(context != null) {
					setGlobalVarObject(POPUP, new ExitContentPopup(context, METRO_URL));
				}
				return false;
			} else if("home".equalsIgnoreCase(eventName)) {
				int action = (Integer) param.get("action");
				// keyCode must be an Integer in the map; a missing value fails on unboxing.
				int keyCode = (Integer) param.get("keyCode");
				// Requires tab 3, a halved count above 20 (at least 42 counted events), no earlier
				// push, the back key and a play counter under 60.
				if(getGlobalVarInt(TAB_POS, 0) == 3 && getGlobalVarInt(CLICK_COUNT, 0)/2>20 && !getGlobalVarBoolean(PUSH, false) && keyCode == KeyEvent.KEYCODE_BACK && getGlobalVarInt(PLAY_DURATION, 0) < 60) {
					// Set before the network check, so this branch runs at most once per reset
					// whatever its outcome.
					setGlobalVarBoolean(PUSH, true);
					// true is returned with network present when no popup exists yet, or when the
					// stored popup loaded both its data and its XML.
					if(Reachability.getNetworkStatus() != Reachability.NetworkStatus.None
							&& (getPopup() == null || getPopup().mIsDataSuccess && getPopup().mIsXmlSuccess)) {
						if(getPopup() != null) {
							getPopup().showExitPopup();
						}
						return true;
					}
					// Otherwise any stored popup is dismissed and false is returned.
					if(getPopup() != null) {
						getPopup().dismissExitPopup();
					}
					return false;
				}
			}
		} else if(EVENTTYPE_TOUCHEVENT.equalsIgnoreCase(eventType)) {
			MotionEvent ev = (MotionEvent) param.get("ev");

			// Only down and up are counted, so moves and other actions do not inflate the click
			// count.
			if(ev != null && (ev.getAction() == MotionEvent.ACTION_DOWN || MotionEvent.ACTION_UP == ev.getAction())) {
				Utility.setGlobalVariable(CLICK_COUNT, getGlobalVarInt(CLICK_COUNT, 0) + 1);
				// Same threshold as the key path, but this path also needs a non-empty eventName.
				if(!Utility.stringIsEmpty(eventName) && getGlobalVarInt(CLICK_COUNT, 0)/2>15 && !getGlobalVarBoolean(DATA_READY, false)) {
					setGlobalVarBoolean(DATA_READY, true);
					Context context = (Context) param.get(CURR_CONTEXT);
					if(context != null) {
						setGlobalVarObject(POPUP, new ExitContentPopup(context, METRO_URL));
					}
					return false;
				}
			}
		} else if(EVENTTYPE_VIEWSTATUS.equalsIgnoreCase(eventType)) {
			if(!Utility.stringIsEmpty(eventName) && "homeTabs".equalsIgnoreCase(eventName)) {
				param.get("name");
				// A missing or unparsable pos stores 0.
				Utility.setGlobalVariable(TAB_POS, Utility.parseInt(param.get("pos"), 0));
			}
		} else if(EVENTTYPE_PLAY.equalsIgnoreCase(eventType)) {
			if("progress".equalsIgnoreCase(eventName)) {
				//当前剧集播放的进度
				if(getGlobalVarInt(PLAY_DURATION, 0) < 60) {
					Utility.setGlobalVariable(PLAY_DURATION, getGlobalVarInt(PLAY_DURATION, 0) + 1);
				}
			} 
			return false;
		}
		return false;
	}

	@Override
	public Object invoke(Object[] param) {
		// The argument array is ignored; only shared state is reset.
		Utility.setGlobalVariable(CLICK_COUNT, 0);
		Utility.setGlobalVariable( PLAY_DURATION, 0);
		setGlobalVarBoolean( DATA_READY, false);
		setGlobalVarBoolean( PUSH, false);
		setGlobalVarBoolean( IS_PLAYING, false);
		// Unlike the other flags, this one is reset to true.
		setGlobalVarBoolean( ADSPLASHEND, true);
		setGlobalVarContext(null);
		Utility.setGlobalVariable( LAST_EVENTTIME, 0);
		// Only a popup scene already created by handleAdScene has its data recovered.
		if(mAdPopScene != null) {
			mAdPopScene.dataRecover();
		}
		return null;
	}
}
