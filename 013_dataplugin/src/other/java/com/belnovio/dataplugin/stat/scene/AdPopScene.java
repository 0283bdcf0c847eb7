/*
 * Decides when the single shared AdPopup loads an ad and for which ad position, reacting to the
 * events passed to handleDetail. It reads the splash-end flag, the ready flag and the content id
 * that AdShowHandle writes into global variables. On HomeActivity the popup loads once after the
 * splash has ended, guarded by the scene's own HOME_POP_SHOW flag. Category, video detail and
 * custom screens load it when their data-ready event arrives and the ready flag is set. getUrl
 * maps the activity's simple class name and id to an ad URL, and onPause of the listed activities
 * dismisses the popup.
 */
package com.belnovio.dataplugin.stat.scene;

import android.app.Activity;
import android.content.Context;

import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.util.Utility;
import com.belnovio.dataplugin.stat.AdPopup;
import com.belnovio.dataplugin.stat.Setting;
import com.belnovio.dataplugin.stat.handle.AdShowHandle;

import java.util.Map;

public  class AdPopScene extends BaseScene {
	
	private static final String AD_POPUP = "adPopup";
	private static final String HOME_POP_SHOW = "homePopShow";
	
	/**
	 * Stores one AdPopup under a global key at construction; getAdPop reads it back and yields
	 * null if the key holds nothing or an object of another type.
	 */
	public AdPopScene() {
		setGlobalVarObject(AD_POPUP, new AdPopup());
	}
	private AdPopup getAdPop() {
		Object obj = Utility.getGlobalVariable(AD_POPUP);
		if (null != obj && obj instanceof AdPopup) {
			return (AdPopup) obj;
		}
		
		return null;
	}
	/**
	 * Returns "" for unknown names, for an empty pid on the category and detail screens, or for a
	 * detail pid that is not positive. Example: ProgramListActivity with pid "12" gives nPid 12,
	 * which selects the video category popup position.
	 */
	private String getUrl(String name, String pid) {
		String url = "";
		if("HomeActivity".equalsIgnoreCase(name)) {
			url = Setting.getAdUrl(AdPosition.mt_home_popup.name().toLowerCase());
		} else if ("ProgramListActivity".equalsIgnoreCase(name)) {
			if (!Utility.stringIsEmpty(pid)) {
				int nPid = Utility.parseInt(pid, 1);
				// The two listed pids use the playlist popup position instead.
				if ((nPid != -89) && (nPid != -83)) {
					url = Setting.getVideoCategoryAdUrl(AdPosition.mt_video_category_popup.name().toLowerCase(), nPid);
				} else {
					url = Setting.getVideoCategoryAdUrl(AdPosition.mt_playlist_category_popup.name().toLowerCase(), nPid);
				}
			}
		} else if ("WebVideoActivity".equalsIgnoreCase(name)) {
			if (!Utility.stringIsEmpty(pid)) {
				int nPid = Utility.parseInt(pid, 1);
				if (nPid > 0) {
					url = Setting.getVideoDetailsAdUrl(AdPosition.mt_video_detail_popup.name().toLowerCase(), nPid);
				}
			}
		} else if ("CustomActivity".equalsIgnoreCase(name)) {
			// The pid is passed on without parsing or an empty check.
			url = Setting.getMetroAdUrl(AdPosition.mt_metro_popup.name().toLowerCase(), pid);
		}
		return url;
	}
	
	private void showAdPop(Context context, String name, String pid) {
		String url = getUrl(name, pid);
		if (null != getAdPop()) {
			getAdPop().load(context, url);
		}
		
	}
	
	/**
	 * Clears the once-only flag so the home popup can load again after recovery.
	 */
	@Override
	public void dataRecover() {
		super.dataRecover();
		setGlobalVarBoolean(HOME_POP_SHOW, false);
	}
	
	@Override
	public Object handleDetail(Map param) {
		Context context = (Context) param.get("context");
		if (null != context) {
			String name = context.getClass().getSimpleName();
			if (null != context && context instanceof Activity && "HomeActivity".equalsIgnoreCase(name)) {
				boolean FirstSplashShowEnd = getGlobalVarBoolean(AdShowHandle.AD_SHOW_END, false);
				// This branch runs for any event type once the splash has ended. Setting
				// HOME_POP_SHOW right after the load keeps the homeSuccess branch below from
				// loading a second popup.
				if (FirstSplashShowEnd && !getGlobalVarBoolean(HOME_POP_SHOW, false)) {
					showAdPop(context, name, null);
					setGlobalVarBoolean(HOME_POP_SHOW, true);
				}
			}
			if ("subThread".equalsIgnoreCase(mEventType)) {
				if (null == context || !(context instanceof Activity)) {
					return null;
				}
				boolean isShow = getGlobalVarBoolean(AdShowHandle.AD_SHOW_READY, false);
				if ("homeSuccess".equalsIgnoreCase(mEventName)) {
					boolean firstShow = getGlobalVarBoolean(AdShowHandle.AD_SHOW_END, false);
					if (firstShow && isShow && !getGlobalVarBoolean(HOME_POP_SHOW, false)) {
						showAdPop(context, name, null);
						setGlobalVarBoolean(HOME_POP_SHOW, true);
					}
				}
				if ("programsDataReady".equalsIgnoreCase(mEventName)  || "webVideoSuccess".equalsIgnoreCase(mEventName)
						|| "customDataReady".equalsIgnoreCase(mEventName)) {
					if (isShow) {
						// The id comes from the global that AdShowHandle fills on viewStatus
						// events.
						String pid = String.valueOf(Utility.getGlobalVariable(AdShowHandle.PID));
						if (!Utility.stringIsEmpty(pid)) {
							showAdPop(context, name, pid);
						}
					}
				}
			}
			if ("lifeCircleActivity".equalsIgnoreCase(mEventType) && "onPause".equals(mEventName) 
					&& null != context && 
					("HomeActivity".equalsIgnoreCase(name) || "ProgramListActivity".equalsIgnoreCase(name)
							|| "SearchActivity".equalsIgnoreCase(name) || "WebVideoActivity".equalsIgnoreCase(name)
							|| "CustomActivity".equalsIgnoreCase(name))) {
				if (null != getAdPop()) {
					getAdPop().onDimiss();
				}
			} 

		}
		return null;
	}

}
