package com.belnovio.android.partnersdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.util.Utility;
import com.youku.player.YoukuVideoPlayer;
import com.youku.player.manager.AppContext;
import com.youku.player.manager.PlayDataParams;
import com.youku.player.manager.PlayEvent;
import com.youku.player.manager.Site;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Youku partner of the partner plugin jar: the host's YoukuPartner creates it by name through
 * PartnerPluginManager and drives it with callMethod; its players (type 5) play through the Youku
 * player SDK (YoukuVideoPlayer).
 */
public class YoukuPartner implements IPartnerPlugin {
	private static String LOG_TAG = "youkuPartnersdk";

	/**
	 * The Youku SDK is process-wide: it is set up once, by init or by the first player, and a
	 * setup made before (by the app or the Youku SDK plugin) is kept.
	 */
	public void initPlayerSDK(Context ctx) {
		if(ctx == null) {
			Log.e(LOG_TAG, "init youku sdk context is null");
			return;
		}
		if(AppContext.getInstance() != null) {
			return;
		}
		try {
			PlayDataParams params = new PlayDataParams(ctx, Site.YOUKU, null, ctx.getPackageName());
			YoukuVideoPlayer.initialization(ctx.getApplicationContext(), params, false, false, false, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void uninitPlayerSDK() {
		YoukuVideoPlayer.uninitialization();
	}
	public BasePlayer createPlayer(Context context, BasePlaySource playSource, int startTime, OnPlayerEventListener playerEventListener) {
		initPlayerSDK(context);
		return new YoukuPlayer(context, playSource, startTime, playerEventListener);
	}
	public void changeFrame(BasePlayer player, int videoaspect) {
		if(player != null && player instanceof YoukuPlayer) {
			((YoukuPlayer) player).changeFrame(videoaspect);
		}
	}
	/**
	 * Null, not an empty list, when the player is not a YoukuPlayer or has no definitions yet.
	 */
	public List<VideoDefinition> getVideoDefinition(BasePlayer player) {
		List<VideoDefinition> ret = null;
		if(player != null && player instanceof YoukuPlayer) {
			List<Integer> lst = ((YoukuPlayer) player).getVideoDefinition();
			if(lst != null && lst.size() > 0) {
				ret = new ArrayList<VideoDefinition>();
				for(Integer definition : lst) {
					VideoDefinition vd = getMoliVD(definition);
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
		if(player != null && player instanceof YoukuPlayer) {
			vd = getMoliVD(((YoukuPlayer) player).getCurrentDefinition());
		}
		return vd;
	}
	public void changeDefinition(BasePlayer player, VideoDefinition vd) {
		if(player != null && player instanceof YoukuPlayer) {
			int quality = getYoukuVD(vd);
			if(quality != PlayEvent.PE_QUALITY_UNDEFINED) {
				((YoukuPlayer) player).changeDefinition(quality);
			}
		}
	}
	/**
	 * The Youku qualities fluency, high, HD2, 1080P and 4K are SD, HD, HD2, 1080P and 4K here; any
	 * other quality is VideoDefinition_None.
	 */
	private VideoDefinition getMoliVD(int quality) {
		return (quality == PlayEvent.PE_QUALITY_FLUENCY)?VideoDefinition.VideoDefinition_SD:
			   (quality == PlayEvent.PE_QUALITY_HIGH)?VideoDefinition.VideoDefinition_HD:
			   (quality == PlayEvent.PE_QUALITY_HD2)?VideoDefinition.VideoDefinition_HD2:
			   (quality == PlayEvent.PE_QUALITY_1080P)?VideoDefinition.VideoDefinition_1080P:
			   (quality == PlayEvent.PE_QUALITY_4K)?VideoDefinition.VideoDefinition_4K:
			   VideoDefinition.VideoDefinition_None;
	}
	/**
	 * Inverse of getMoliVD; a definition Youku has no quality for is PE_QUALITY_UNDEFINED.
	 */
	private int getYoukuVD(VideoDefinition vd) {
		return (vd == VideoDefinition.VideoDefinition_SD)?PlayEvent.PE_QUALITY_FLUENCY:
			   (vd == VideoDefinition.VideoDefinition_HD)?PlayEvent.PE_QUALITY_HIGH:
			   (vd == VideoDefinition.VideoDefinition_HD2)?PlayEvent.PE_QUALITY_HD2:
			   (vd == VideoDefinition.VideoDefinition_1080P)?PlayEvent.PE_QUALITY_1080P:
			   (vd == VideoDefinition.VideoDefinition_4K)?PlayEvent.PE_QUALITY_4K:
			   PlayEvent.PE_QUALITY_UNDEFINED;
	}

	//IPartnerPlugin
	@Override
	public void init(Object[] params) {
		if(params != null && params.length > 0 && params[0] instanceof Context) {
			initPlayerSDK((Context) params[0]);
		} else {
			Log.e(LOG_TAG, "Youku sdk init error.params is error");
		}
	}
	@Override
	public void unInit() {
		uninitPlayerSDK();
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
	/**
	 * Names are matched case-insensitively; an unknown name, too few params or a wrong-typed
	 * argument return null.
	 */
	@Override
	public Object callMethod(String name, Object[] params) {
		if(Utility.stringIsEmpty(name)) {
			return null;
		}
		Log.e(LOG_TAG,"name:"+name);
		if("createPlayer".equalsIgnoreCase(name)) {
			//BasePlayer createPlayer(Context context, BasePlaySource playSource, int startTime, OnPlayerEventListener playerEventListener)
			if(params != null && params.length >= 4
					&& params[0] instanceof Context && params[1] instanceof BasePlaySource) {
				OnPlayerEventListener playerEventListener = null;
				if(params[3] instanceof OnPlayerEventListener) {
					playerEventListener = (OnPlayerEventListener) params[3];
				}
				return createPlayer((Context) params[0], (BasePlaySource) params[1], Utility.parseInt(params[2]), playerEventListener);
			}
			Log.e(LOG_TAG, "create player params is error");
		} else if("handleKeyEvent".equalsIgnoreCase(name)) {
			//boolean handleKeyEvent(BasePlayer player, KeyEvent event)
			if(params != null && params.length >= 2
					&& params[0] instanceof YoukuPlayer && params[1] instanceof KeyEvent) {
				return ((YoukuPlayer) params[0]).handleKeyEvent((KeyEvent) params[1]);
			}
		} else if("changeFrame".equalsIgnoreCase(name)) {
			//void changeFrame(BasePlayer player, int videospect)
			if(params != null && params.length >= 2 && params[0] instanceof BasePlayer) {
				changeFrame((BasePlayer) params[0], Utility.parseInt(params[1]));
			}
		} else if("getVideoDefinition".equalsIgnoreCase(name)) {
			if(params != null && params.length >= 1 && params[0] instanceof BasePlayer) {
				return getVideoDefinition((BasePlayer) params[0]);
			}
		} else if("getCurrentVideoDefinition".equalsIgnoreCase(name)) {
			if(params != null && params.length >= 1 && params[0] instanceof BasePlayer) {
				return getCurrentVideoDefinition((BasePlayer) params[0]);
			}
		} else if("changeDefinition".equalsIgnoreCase(name)) {
			if(params != null && params.length >= 2
					&& params[0] instanceof BasePlayer && params[1] instanceof VideoDefinition) {
				changeDefinition((BasePlayer) params[0], (VideoDefinition) params[1]);
			}
		} else if("startSession".equalsIgnoreCase(name)) {
			//void startSession(BasePlayer player, Activity activity)
			if(params != null && params.length >= 2
					&& params[0] instanceof YoukuPlayer && params[1] instanceof Activity) {
				((YoukuPlayer) params[0]).startSession((Activity) params[1]);
			}
		} else if("endSession".equalsIgnoreCase(name)) {
			if(params != null && params.length >= 2
					&& params[0] instanceof YoukuPlayer && params[1] instanceof Activity) {
				((YoukuPlayer) params[0]).endSession((Activity) params[1]);
			}
		}
		return null;
	}
	@Override
	public Object callMethodWithMap(String methodName, Map<String, Object> params) {
		return null;
	}
}
