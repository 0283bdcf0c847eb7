/*
 * Adapts the OTT player library to the host's IPartnerPlugin interface through one shared
 * instance. The host first calls init with a Context, which starts the OTT player, sets its app
 * config and starts the statistics manager. After that, the host reaches the other operations
 * either directly or by name through callMethod. Player-level calls act only on PptvPlayer
 * instances and otherwise do nothing or return a neutral value. Video quality crosses the boundary
 * through two mappings between the host's VideoDefinition enum and the OTT player's integer codes.
 */
package com.belnovio.android.partnersdk;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.util.Utility;
import com.ixraren.ottplayer.app.UserAppConfig;
import com.ixraren.ottplayer.external.OTTPlayerManager;
import com.ixraren.statistic.StatisticsManager;
import com.ixraren.statistic.parameters.BipAPPType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PptvPartner implements IPartnerPlugin {
	/**
	 * The instance handed out by getInstance, built when the class loads. The class keeps no other
	 * state, so each call works only on the player passed in.
	 */
	private static PptvPartner _mInstance = new PptvPartner();
	private static String LOG_TAG = "pptvPartnersdk";
	public static PptvPartner getInstance() { return _mInstance;}

	/**
	 * Builds the parameters passed once to StatisticsManager.init. Only the version code and the
	 * package name are read at run time; the other values are constants.
	 */
	private HashMap<String, String> getBipFixedParaList(Context ctx) {
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("E", String.valueOf(Utility.getVersionCode()));
		para.put("Y1", "150138");
		para.put("C1", "1");
		para.put("C2", "0");
		para.put("D7", (ctx == null) ? "com.jalronor.android" : ctx.getPackageName());//app包名（例如：com.ixraren.ottplayer）
		para.put("D6", "1");
		para.put("C", "21");
		return para;
	}
	public void initPlayerSDK(Context ctx) {
		if(ctx == null) {
			Log.e(LOG_TAG, "init pptv sdk context is null");
			return;
		}
		// The player must be initialised before its config is set. Any exception here skips the
		// remaining steps, including statistics init, and is printed rather than rethrown.
		try {
			Log.e(LOG_TAG, "-----------start init pptv sdk-----------");
			OTTPlayerManager.initPlayer(ctx);
	        Log.e(LOG_TAG, "---------------end init pptv sdk------------");
	        UserAppConfig config=new UserAppConfig ();
	        config.setDebugData(true);
	        OTTPlayerManager.setAppConfig(config);
	        //Bip初始化
			StatisticsManager.init(ctx, getBipFixedParaList(ctx), BipAPPType.SMART_IPAD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void uninitPlayerSDK() {
	}
	/**
	 * Builds a new PptvPlayer on each call. The caller keeps it and passes it back to the other
	 * methods.
	 */
	public BasePlayer createPlayer(Context context, BasePlaySource playSource, int startTime, OnPlayerEventListener playerEventListener) {
		return new PptvPlayer(context, playSource, startTime, playerEventListener);
	}
	public boolean handleKeyEvent(BasePlayer player, KeyEvent event) {
		if(player != null && player instanceof PptvPlayer) {
			return ((PptvPlayer) player).handleKeyEvent(event);
		}
		return false;
	}
	public void changeFrame(BasePlayer player, int videoaspect) {
		if(player != null && player instanceof PptvPlayer) {
			((PptvPlayer) player).changeFrame(videoaspect);
		}
	}
	/**
	 * Returns null, not an empty list, when the player is not a PptvPlayer or offers no codes.
	 * Codes with no host equivalent are dropped, so [0, 3, 7] becomes [SD, BluRay], and a list of
	 * only unknown codes yields an empty list.
	 */
	public List<VideoDefinition> getVideoDefinition(BasePlayer player) {
		List<VideoDefinition> ret = null;
		if(player != null && player instanceof PptvPlayer) {
			ArrayList<Integer> lst = ((PptvPlayer) player).getVideoDefinition();
			if(lst != null && lst.size() > 0) {
				ret = new ArrayList<VideoDefinition>();
				for(Integer definiton : lst) {
					VideoDefinition vd = getMoliVD(definiton);
					if(vd != VideoDefinition.VideoDefinition_None) {
						ret.add(vd);
					}
				}
			}
		}
		return ret;
	}
	public VideoDefinition getCurrentVideoDefinition(BasePlayer player) {
		VideoDefinition vd = VideoDefinition.VideoDefinition_None;
		if(player != null && player instanceof PptvPlayer) {
			// A code outside the known set gives VideoDefinition_None, as does any player that is
			// not a PptvPlayer.
			int ad = ((PptvPlayer) player).getCurrentDefinition();
			vd = getMoliVD(ad);
		}
		return vd;
	}
	public void changeDefinition(BasePlayer player, VideoDefinition vd) {
		if(player != null && player instanceof PptvPlayer) {
			// For example, HD maps to 1 and is switched to only when the player's list holds 1; a
			// quality that is not offered is silently ignored.
			int type = getPptvVD(vd);
			// Only a quality the play offers is switched to; -1 and 14 are none of the OTT player's.
			ArrayList<Integer> lst = ((PptvPlayer) player).getVideoDefinition();
			if(lst != null && lst.contains(type)) {
				((PptvPlayer) player).changeDefinition(type);
			}
		}
	}
	/**
	 * Maps a host quality to an OTT code: SD 0, HD 1, HD2 2, BluRay 3, 4K 14. None, 720P and 1080P
	 * keep the default -1.
	 */
	private int getPptvVD(VideoDefinition vd) {
		int ad = -1;
		if(vd == VideoDefinition.VideoDefinition_None) {
			ad = -1;
		} else if(vd == VideoDefinition.VideoDefinition_SD) {
			ad = 0;
		} else if(vd == VideoDefinition.VideoDefinition_HD) {
			ad = 1;
		} else if(vd == VideoDefinition.VideoDefinition_HD2) {
			ad = 2;
		} else if(vd == VideoDefinition.VideoDefinition_BluRay) {
			ad = 3;
		} else if(vd == VideoDefinition.VideoDefinition_720P) {
		} else if(vd == VideoDefinition.VideoDefinition_1080P) {
		} else if(vd == VideoDefinition.VideoDefinition_4K) {
			ad = 14;
		}
		return ad;
	}
	/**
	 * Reverses getPptvVD for codes 0, 1, 2, 3 and 14; any other code, including -1, becomes
	 * VideoDefinition_None.
	 */
	private VideoDefinition getMoliVD(int definition) {
		return (definition == 0)?VideoDefinition.VideoDefinition_SD:
			   (definition == 1)?VideoDefinition.VideoDefinition_HD:
			   (definition == 2)?VideoDefinition.VideoDefinition_HD2:
			   (definition == 3)?VideoDefinition.VideoDefinition_BluRay:
			   (definition == 14)?VideoDefinition.VideoDefinition_4K:
			   VideoDefinition.VideoDefinition_None;
	}
	public void onPause(BasePlayer player) {
		if(player != null && player instanceof PptvPlayer) {
			((PptvPlayer) player).onPause();
		}
	}
	public void onResume(BasePlayer player) {
		if(player != null && player instanceof PptvPlayer) {
			((PptvPlayer) player).onResume();
		}
	}
    
    //IPartnerPlugin
	@Override
	public void init(Object[] params) {
		// 插件入口
		if(params != null && params.length > 0 && params[0] instanceof Context) {
			// Only the first element is read. A missing or non-Context first element logs an error
			// and leaves the SDK uninitialised.
			initPlayerSDK((Context) params[0]);
		} else {
			Log.e(LOG_TAG, "Pptv sdk init error.params is error");
		}
	}
	@Override
	public void unInit() {
	}
	@Override
	public void destory() {
	}
	@Override
	public int getVersion() {
		return 0;
	}
	@Override
	public boolean hasMethod(String methodName) {
		return false;
	}
	@Override
	public Object callMethod(String name, Object[] params) {
		if(Utility.stringIsEmpty(name)) {
			return null;
		}
		Log.e(LOG_TAG,"name:"+name);
		// Names are matched ignoring case. An unknown name, too few params or a wrong type falls
		// through to return null.
		if("createPlayer".equalsIgnoreCase(name)) {
			//BasePlayer createPlayer(Context context, BasePlaySource playSource, int startTime, OnPlayerEventListener playerEventListener)
			if(params != null && params.length >= 4){
				Context context = null;
				BasePlaySource playSource = null;
				int startTime = 0;
				OnPlayerEventListener playerEventListener = null;
				if(params[0] != null && params[0] instanceof Context) {
					context = (Context) params[0];
				}
				if(params[1] != null && params[1] instanceof BasePlaySource) {
					playSource = (BasePlaySource) params[1];
				}
				// params[2] goes to Utility.parseInt as an Object rather than being cast, so the
				// caller's boxed type is not checked here.
				startTime = Utility.parseInt(params[2]);
				if(params[3] != null && params[3] instanceof OnPlayerEventListener) {
					playerEventListener = (OnPlayerEventListener) params[3];
				}
				Utility.LogE(LOG_TAG, "callMethod->context:"+
					(context == null?"is NULL":"not null")+
					"     ===playSources:"+playSource
					);
				// A null listener is let through; only a missing context or play source blocks
				// creation.
				if(context != null && playSource != null) {
					return createPlayer(context, playSource, startTime, playerEventListener);
				} else {
					Log.e(LOG_TAG, "create player params is error");
				}
			}
		} else if("onResume".equalsIgnoreCase(name)) {
			//void onResume(BasePlayer player)
			if(params != null && params.length >= 1) {
				if(params[0] != null && params[0] instanceof BasePlayer) {
					onResume((BasePlayer) params[0]);
				}
			}
		} else if("onPause".equalsIgnoreCase(name)) {
			//void onPause(BasePlayer player)
			if(params != null && params.length >= 1) {
				if(params[0] != null && params[0] instanceof BasePlayer) {
					onPause((BasePlayer) params[0]);
				}
			}
		} else if("handleKeyEvent".equalsIgnoreCase(name)) {
			//boolean handleKeyEvent(BasePlayer player, KeyEvent event)
			if(params != null && params.length >= 2) {
				// Unlike the onResume and onPause branches, this one and those below require a
				// PptvPlayer rather than any BasePlayer. The boolean result is returned boxed.
				if(params[0] != null && params[0] instanceof PptvPlayer
						&& params[1] != null && params[1] instanceof KeyEvent
						) {
					return ((PptvPlayer) params[0]).handleKeyEvent((KeyEvent) params[1]);
				}
			}
		} else if("changeFrame".equalsIgnoreCase(name)) {
			//void changeFrame(BasePlayer player, int videospect)
			if(params != null && params.length >= 2) {
				if(params[0] != null && params[0] instanceof PptvPlayer) {
					int videospect = Utility.parseInt(params[1]);
					changeFrame((PptvPlayer) params[0], videospect);
				}
			}
		} else if("getVideoDefinition".equalsIgnoreCase(name)) {
			if(params != null && params.length >= 1) {
				if(params[0] != null && params[0] instanceof PptvPlayer) {
					return getVideoDefinition((PptvPlayer) params[0]);
				}
			}
		} else if("getCurrentVideoDefinition".equalsIgnoreCase(name)) {
			if(params != null && params.length >= 1) {
				if(params[0] != null && params[0] instanceof PptvPlayer) {
					return getCurrentVideoDefinition((PptvPlayer) params[0]);
				}
			}
		} else if("changeDefinition".equalsIgnoreCase(name)) {
			if(params != null && params.length >= 2) {
				if(params[0] != null && params[0] instanceof PptvPlayer
						&& params[1] != null && params[1] instanceof VideoDefinition) {
					changeDefinition((PptvPlayer) params[0], (VideoDefinition) params[1]);
				}
			}
		}
		// Reached by void operations and by every rejected call, so the return value cannot tell
		// success from rejection for those names.
		return null;
	}
	@Override
	public Object callMethodWithMap(String methodName, Map<String, Object> params) {
		return null;
	}
}
