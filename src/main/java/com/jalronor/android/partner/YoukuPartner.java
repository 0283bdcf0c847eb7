/*
 * Wraps the partner plugin that PartnerPluginManager creates under a fixed class name. Player
 * creation, key events, frame and definition changes, session start and end, and release are
 * forwarded to it through callMethod. The plugin is fetched once, when the singleton is built, and
 * never fetched again. If that lookup returns null, every method does nothing and returns null,
 * false or VideoDefinition_None. Players from createPlayer are passed back as the first argument
 * of the per-player calls.
 */
package com.jalronor.android.partner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.util.Utility;

import java.util.List;

public final class YoukuPartner extends PartnerBase{
	private String logTag = "YoukuPartner-jalronor";
	
	private static YoukuPartner instance = null;
	private IPartnerPlugin plugin = null;
	
	/**
	 * The plugin lookup happens here. getInstance creates one instance on its first call and
	 * caches it.
	 */
	protected YoukuPartner(){
		if(plugin == null){
			plugin = (IPartnerPlugin) PartnerPluginManager.getInstance().createPartner("com.belnovio.android.partnersdk.YoukuPartner");
		}
	}
	
	public static YoukuPartner getInstance(){
		if(instance == null){
			instance = new YoukuPartner();
		}
		return instance;
	}
	
	public void initPlayerSdk(Application app){
		Utility.LogE("fxz", "&&-->initPlayerSdk:"+(plugin == null?" partner plugin is null":" partener plugin is not null"));
		if(plugin == null) return;
		plugin.init(new Object[]{app});
	}
	
	/**
	 * unInit is called on the cached plugin, but the reference is kept, so later calls still go to
	 * that same instance.
	 */
	public void release(){
		if(plugin==null) return;
		plugin.unInit();
	}
	
	public BasePlayer createPlayer(Context activity, BasePlaySource source,
			int partnerId, OnPlayerEventListener listener) {
		Utility.LogE(logTag, "create player"+(plugin == null?" plugin is null":" plugin is not null"));
		if(plugin == null) return null;
		return (BasePlayer) (plugin.callMethod("createPlayer", new Object[]{activity, source, Integer.valueOf(partnerId), listener})); 
	}
	
	/**
	 * Returns the plugin's Boolean answer. A missing plugin, or any result that is not a Boolean,
	 * counts as not handled and returns false.
	 */
	public boolean dispatchKeyEvent(BasePlayer player, KeyEvent keyEvent) {
		if(plugin == null) return false;
		Object result = plugin.callMethod("handleKeyEvent", new Object[]{player, keyEvent});
		if(result != null && result instanceof Boolean) return (Boolean) result;
		return false;
	}
	
	public void changeFrame(BasePlayer player, int num) {
		if(plugin == null) return;
		plugin.callMethod("changeFrame", new Object[]{player, num});
	}
	
	@SuppressWarnings("unchecked")
	public List<VideoDefinition> getVideoDefinitions(BasePlayer player) {
		if(plugin == null) return null;
		Object result = plugin.callMethod("getVideoDefinition", new Object[]{player});
		if(result != null && result instanceof List<?>) return (List<VideoDefinition>) result;
		return null;
	}
	
	public VideoDefinition getCurrentVideoDefinition(BasePlayer player) {
		VideoDefinition videoDefinition = VideoDefinition.VideoDefinition_None;
		if(plugin == null) return videoDefinition;
		// A null result from the plugin is returned as null, not as the None default.
		videoDefinition = (VideoDefinition) plugin.callMethod("getCurrentVideoDefinition", new Object[]{player});
		return videoDefinition;
	}
	
	public void changeDefinition(BasePlayer player, VideoDefinition definition) {
		if(plugin == null) return;;
		plugin.callMethod("changeDefinition", new Object[]{player, definition});
	}
	
	/**
	 * The player and the activity are forwarded together. endSession works the same way, and
	 * neither returns a value.
	 */
	public void startSession(BasePlayer player, Activity activity){
		if(plugin == null) return;
		plugin.callMethod("startSession", new Object[]{player, activity});
	}
	
	public void endSession(BasePlayer player, Activity activity){
		if(plugin == null) return;
		plugin.callMethod("endSession", new Object[]{player, activity});
	}
}
