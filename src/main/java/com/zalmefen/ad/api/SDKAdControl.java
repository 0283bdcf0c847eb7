/*
 * Connects a host media player to ad plugins held by PluginManager. init must run first: it builds
 * the manager, installs playerListener on the player and subscribes to pause-ad notices from
 * ShuyuAdClient. Every player event is then fanned out to each plugin's own player listener. When
 * video info arrives, a scene-dot request is made and separate copies of the result go to plugins
 * 23 and 24. release undoes init and nulls pluginManager, so methods that use it unchecked must
 * not be called afterwards.
 */
package com.zalmefen.ad.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.zalmefen.ad.adview.PluginManager;
import com.zalmefen.ad.constant.Global;
import com.zalmefen.ad.event.IAdListener;
import com.zalmefen.ad.event.IAdPlayerListener;
import com.zalmefen.ad.http.CommonHttpClient;
import com.zalmefen.ad.http.ParseDataListener;
import com.zalmefen.ad.http.async.RequestParams;
import com.zalmefen.ad.model.VideoInfo;
import com.zalmefen.ad.pojo.CanAdShowSituation;
import com.zalmefen.ad.pojo.scenedot.SceneDot;
import com.zalmefen.ad.util.LogUtils;
import com.zalmefen.ad.util.Utils;

import java.util.List;
import java.util.Map;

public class SDKAdControl implements ISDKAdControl {

	private static final String TAG = "SDKAdControl";
	/**
	 * Used only to register and unregister the broadcast receiver; cleared on release.
	 */
	private Context context;

	private IAdMediaPlayer mediaPlayer;
	private PluginManager pluginManager;

	/**
	 * Prevents registering the receiver twice or unregistering one that was never registered.
	 */
	private boolean hasRegBroadCast=false;

	@Override
	public void init(Context context, IAdMediaPlayer mediaPlayer, ViewGroup playerView) {
		this.context=context;

		this.mediaPlayer = mediaPlayer;
		pluginManager = new PluginManager(mediaPlayer, playerView);
		this.mediaPlayer.setPlayerListener(playerListener);
		LogUtils.de(TAG, "init");

		ShuyuAdClient.getInstance().setOnPauseAdGetListener(onPauseAdGetListener);
	}




	/**
	 * Installed on the player by init; each callback forwards the event unchanged to every plugin,
	 * in the manager's list order, and then logs it.
	 */
	private IAdPlayerListener playerListener = new IAdPlayerListener() {

		public void onAdBegin(int adtype) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onAdBegin(adtype);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onAdBegin,"+adtype);
		}

		public void onAdCountUpdate(int leftSecond) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onAdCountUpdate(leftSecond);
			}
		}

		@Override
		public void onAdEnd(int adtype) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onAdEnd(adtype);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onAdEnd,");
		}
		
		@Override
		public void onCurrentPositionChanged(int msec) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onCurrentPositionChanged(msec);
			}
		}

		public void onComplete() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onComplete();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onComplete,");
		}

		public void onError(int what, String extra) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onError(what, extra);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onError,");
		}

		public void onLoaded() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onLoaded();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onLoaded,");
		}

		public void onLoading() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onLoading();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onLoading,");
		}

		public void onPrepared() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onPrepared();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onPrepared,");
		}

		public void onRealVideoStart() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onRealVideoStart();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onRealVideoStart,");
		}

		@Override
		public void onSeekComplete() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onSeekComplete();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onSeekComplete,");
		}

		public void onVideoStart() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onVideoStart();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onVideoStart,");
		}

		public void onVideoPause() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onVideoPause();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onVideoPause,");
		}

		public void onVideoQualityChanged() {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onVideoQualityChanged();
			}
			LogUtils.de(TAG,"IAdPlayerListener,onVideoQualityChanged,");
		}

		@Override
		public void onOrientationChanged(boolean isFullScreen) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onOrientationChanged(isFullScreen);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onOrientationChanged,"+isFullScreen);
		}
		
		@Override
		public void onPlayerSizeChange(boolean isFullScreen,int targetWidth,int targetHeight) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onPlayerSizeChange(isFullScreen,targetWidth,targetHeight);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onPlayerSizeChange,"+isFullScreen);
		}
		
		@Override
		public void onRequestVideo(String vid) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onRequestVideo(vid);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onRequestVideo,"+vid);
		}
		
		@Override
		public void onVideoInfoGetted(VideoInfo video,String channel) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onVideoInfoGetted(video,channel);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onVideoInfoGetted,");
			// Plugins have already been notified at this point, even with a null or vid-less
			// video; only the scene-dot request is skipped.
			if(video==null||TextUtils.isEmpty(video.vid)){
				return;
			}
			// Sends the vid, a fresh request id and custom=1; the reply is parsed into SceneDot
			// and handed to parseDataListener.
			RequestParams params=new RequestParams();
			params.put("vid",video.vid);
			params.put("rid", Utils.generateRequestId());
			params.put("custom", "1");
			String url= Global.SCENEDOT_HOST;
			LogUtils.de(TAG, "dot original"+url);
			CommonHttpClient.getInstance().get(url,params,SceneDot.class,parseDataListener);
		}
		
		@Override
		public void onControllerBarVisibleChanged(boolean isVisible) {
			for (IPluginAd ad : pluginManager.getPluginAds()) {
				ad.getiAdPlayerListener().onControllerBarVisibleChanged(isVisible);
			}
			LogUtils.de(TAG,"IAdPlayerListener,onControllerBarVisibleChanged,"+isVisible);
		}
		

	};
	
	private ParseDataListener<SceneDot> parseDataListener=new ParseDataListener<SceneDot>(){

		@Override
		public void onParseDataSuccess(SceneDot data) {
			super.onParseDataSuccess(data);
			// The manager may have been released before the reply arrives, and then the data is
			// dropped.
			if(pluginManager==null||data==null){
				return;
			}
			SceneDot s=data;
			// The serialised string feeds both the log line and the copy below.
			String sdot=JSON.toJSONString(data);
			// the second plugin gets its own deep copy of the dot info
			SceneDot c = JSON.parseObject(sdot, SceneDot.class);
			LogUtils.de(TAG, "scenedot:"+sdot);
			pluginManager.getPluginByType(23).setDotInfo(s);
			pluginManager.getPluginByType(24).setDotInfo(c);
		}

		@Override
		public void onFailure(int statusCode, Map<String, List<String>> headers, String responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			// Starts from an empty string when there is no body and appends any throwable message;
			// a null body with message "reset" logs ",throwable:reset".
			String s=responseBody;
			if(s==null){
				s="";
			}
			if(error!=null&&error.getMessage()!=null){
				s+=",throwable:"+error.getMessage();
			}
			LogUtils.de(TAG, "scenedot:code:"+statusCode+",err:"+s);
		}
		
	};


	public void enableBroadCast(){
		// Returns early before init, after release or when already registered. A failed
		// registration is only logged and leaves the flag false, so a later call retries.
		if(hasRegBroadCast||context==null){
			return;
		}
		try {
			LogUtils.de(TAG,"registerReceiver start");
			IntentFilter filter = new IntentFilter();
			filter.addAction("miao.video.ads.pop");
			filter.addAction("yingshi.video.ads.pop");
			context.registerReceiver(broadcastReceiver, filter);
			hasRegBroadCast=true;
			LogUtils.de(TAG,"registerReceiver success");
		}catch(Exception ex){
			LogUtils.de(TAG,"registerReceiver fail"+ex.getMessage());
		}

	}

	public void  disableBroadCast(){
		if(hasRegBroadCast) {
			try{
				LogUtils.de(TAG, "unregisterReceiver Start");
				context.unregisterReceiver(broadcastReceiver);
				LogUtils.de(TAG, "unregisterReceiver Success");
			}catch(Exception e){
				LogUtils.de(TAG, "unregisterReceiver:"+e.getMessage());
			}
			// The flag is cleared even if unregistering throws, so the next enableBroadCast
			// registers afresh.
			hasRegBroadCast=false;
		}
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first action hides plugin types 23 and 11; the second is only logged.
			if (action.equals("miao.video.ads.pop")) {
				dismissAd(23);
				dismissAd(11);
			}

			else if (action.equals("yingshi.video.ads.pop")) {
				LogUtils.de("jdoe", "yinshi ad show broadcast");
			}
		}
	};

	@Override
	public void dismissAllAd() {
		// Every plugin is asked to dismiss itself, whether or not it is showing.
		for (IPluginAd ad : pluginManager.getPluginAds()) {
			ad.dismissAd();
		}
	}

	/**
	 * 关闭指定类型广告
	 */
	@Override
	public void dismissAd(int type) {
		// A type with no plugin is ignored.
		IPluginAd ad = pluginManager.getPluginByType(type);
		if (ad != null) {
			ad.dismissAd();
		}
	}

	/**
	 * 设置外部状态是否允许广告显示
	 */
	@Override
	public void setAdCanShowByType(int type, boolean canshow) {
		// A type with no plugin is ignored; what the flag changes is up to the plugin.
		IPluginAd ad = pluginManager.getPluginByType(type);
		if (ad != null) {
			ad.setOutCanShow(canshow);
		}
	}

	@Override
	public boolean isAdShowing(int type) {

		IPluginAd ad = pluginManager.getPluginByType(type);
		if (ad != null) {
			// A type with no plugin counts as not showing.
			return ad.isVisible();
		}
		return false;
	}

	@Override
	public void setAdListener(IAdListener listener) {

		// Guarded, so after release only the log line runs.
		if (pluginManager != null) {
			pluginManager.setAdListener(listener);
		}
		LogUtils.de(TAG,"setAdListener");
	}

	@Override
	public void onActivityPause() {

		pluginManager.onActivityPause();
		LogUtils.de(TAG,"onActivityPause");
	}

	@Override
	public void onActivityResume() {

		pluginManager.onActivityResume();
		LogUtils.de(TAG,"onActivityResume");
	}

	@Override
	public void onActivityDestroy() {
		// Destroy reuses release, so both entry points run the same teardown.
		release();
		LogUtils.de(TAG,"onActivityDestroy");
	}


	@Override
	public void release() {
		// Each step is null-guarded, so a repeated release only re-clears the ShuyuAdClient
		// listener. The receiver is unregistered before context is nulled because disableBroadCast
		// needs it.
		if (pluginManager != null) {
			pluginManager.release();
			pluginManager=null;
		}
		disableBroadCast();
		if(mediaPlayer!=null){
			mediaPlayer.setPlayerListener(null);
			mediaPlayer=null;
		}
		if(context!=null){
			context=null;
		}
		ShuyuAdClient.getInstance().setOnPauseAdGetListener(null);
		LogUtils.de(TAG,"release");
	}

	/**
	 * On a pause-ad notice, marks types 23 and 11 as not showable under the "pausead" situation.
	 * Any exception, such as a missing plugin or a released manager, is swallowed.
	 */
	private ShuyuAdClient.OnPauseAdGetListener onPauseAdGetListener=new ShuyuAdClient.OnPauseAdGetListener() {
		@Override
		public void onGetted() {
			try {
				IPluginAd dotAd = pluginManager.getPluginByType(23);
				dotAd.putCanShow(new CanAdShowSituation("pausead",false));

				IPluginAd pauseAd = pluginManager.getPluginByType(11);
				pauseAd.putCanShow(new CanAdShowSituation("pausead",false));
			}catch (Exception ex){

			}
		}
	};
}
