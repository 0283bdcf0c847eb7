/*
 * Wraps one partner plugin that PartnerPluginManager creates by class name. Player lifecycle,
 * frame and definition calls are forwarded to it by method name through callMethod. The plugin is
 * looked up once, when the singleton is built. If that lookup returns null, every method does
 * nothing and returns null, or VideoDefinition_None for the current definition. Players from
 * createPlayer are passed back as the first argument of the other calls.
 */
package com.jalronor.android.partner;

import android.content.Context;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.plugin.IPartnerPlugin;
import com.belnovio.android.util.Utility;

import java.util.List;

public final class PptvPartner extends PartnerBase{
	private String logTag = "PPTVPartner-jalronor";
	/**
	 * Name passed to PartnerPluginManager, which returns its cached instance for this name when
	 * one exists.
	 */
	private static String pluginClassName = "com.belnovio.android.partnersdk.PptvPartner";
	
	private static PptvPartner instance = null;
	private IPartnerPlugin plugin = null;
	
	/**
	 * Reached only through getInstance, so the lookup, and any plugin loading it triggers, happens
	 * on first use.
	 */
	private PptvPartner(){
		if(plugin == null){
			plugin = (IPartnerPlugin) PartnerPluginManager.getInstance().createPartner(pluginClassName);
		}
	}
	
	public static PptvPartner getInstance(){
		if(instance == null){
			instance = new PptvPartner();
		}
		return instance;
	}
	
	
	public void initPlayerSdk(Context app){
		Utility.LogE("fxz", "&&-->initPlayerSdk:"+(plugin == null?" partner plugin is null":" partener plugin is not null"));
		if(plugin == null) return;
		plugin.init(new Object[]{app});
	}
	
	public BasePlayer createPlayer(Context activity, BasePlaySource playSource, int partnerId, OnPlayerEventListener listener) {
		Utility.LogE(logTag, "create player" + (plugin == null?" plugin is null":" plugin is not null"));
		if(plugin == null) return null;
		// partnerId is boxed because callMethod takes an Object array. The plugin's createPlayer
		// gets the arguments in this order.
		return (BasePlayer) (plugin.callMethod("createPlayer", new Object[]{activity, playSource, Integer.valueOf(partnerId), listener})); 
	}

	public void resumePlayer(BasePlayer player){
		if(plugin == null) return;
		plugin.callMethod("onResume", new Object[]{player});
	}
	
	public void pausePlayer(BasePlayer player){
		if(plugin == null) return;
		plugin.callMethod("onPause", new Object[]{player});
	}
	
	public void changeFrame(BasePlayer player, int num) {
		if(plugin == null) return;
		// num is autoboxed to Integer for the argument array.
		plugin.callMethod("changeFrame", new Object[]{player, num});
	}
	
	@SuppressWarnings("unchecked")
	public List<VideoDefinition> getVideoDefinitions(BasePlayer player) {
		if(plugin == null) return null;
		Object result = plugin.callMethod("getVideoDefinition", new Object[]{player});
		// Any result that is not a List, including null, gives null. The element types are not
		// checked, which is why the cast is unchecked.
		if(result != null && result instanceof List<?>) return (List<VideoDefinition>) result;
		return null;
	}
	
	public VideoDefinition getCurrentVideoDefinition(BasePlayer player) {
		VideoDefinition videoDefinition = VideoDefinition.VideoDefinition_None;
		if(plugin == null) return videoDefinition;
		// Once a plugin exists, its result is returned as is, so a null from the plugin comes back
		// as null, not as the None default.
		videoDefinition = (VideoDefinition) plugin.callMethod("getCurrentVideoDefinition", new Object[]{player});
		return videoDefinition;
	}
	
	public void changeDefinition(BasePlayer player, VideoDefinition definition) {
		if(plugin == null) return;
		plugin.callMethod("changeDefinition", new Object[]{player, definition});
	}
}
