/*
 * Shows video full screen in landscape. onCreate wires a PlayerManager to a PlayerController and
 * then either opens play data from the intent or PlaybackLauncher, or fetches a playlist by id
 * through PlaylistRequestTask, PlaylistRequestCallback and PlayPlaylistTask, which is posted on
 * the inherited handler. Key events go through a chain of handlers before default handling, and
 * lifecycle callbacks reach the Player UI plugin before the player manager. The static sInstance
 * is set in onCreate and cleared in onDestroy. Leaving by the back key needs a second press within
 * 2100 ms, unless lite mode or one market channel is set.
 */
package com.jalronor.android.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IPlayerUIPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.tracking.TrackDetail;
import com.belnovio.android.tracking.TrackEvent;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.PlaybackLauncher;
import com.jalronor.android.ClassLoaderWrapper;
import com.jalronor.android.R;
import com.jalronor.android.StatHelper;
import com.jalronor.android.WebDataApi;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.partner.YoukuPartner;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerEventListener;
import com.jalronor.android.view.player.PlayerManager;
import com.jalronor.android.view.player.PlayerView;
import com.jalronor.android.view.player.VolumeController;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends MRBaseActivity implements PlayerEventListener {
	
	private final String logTag = "VideoPlayerActivity";
	PlayerManager playerManager;
	PlayerController playerController;
    /**
     * Stays null until onCreate builds it, and stays null if that construction throws, because the
     * exception is swallowed.
     */
    private ClassLoaderWrapper pluginClassLoader = null;
        
    /**
     * Points at the most recently created screen and is read through getInstance; onDestroy sets
     * it back to null.
     */
    private static PlayerActivity sInstance;
    private int sdkVersion;
	
	/**
	 * Returns the wrapper around the default loader, so before onCreate has run, or if the wrapper
	 * failed to build, this returns null.
	 */
	@Override
	public ClassLoader getClassLoader()	{
        return pluginClassLoader;
    }
    
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utility.LogD("Trace", "PlayerActivity onCreate");
		Utility.LogD(logTag, "onCreate");
		// Assigned before super.onCreate, so getInstance already returns this screen while the
		// base class sets itself up.
		sInstance = this;
		super.onCreate(savedInstanceState);
		try {
			sdkVersion = Build.VERSION.SDK_INT;
			// SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists only from API 9, so older devices keep
			// their default orientation.
			if (sdkVersion > Build.VERSION_CODES.FROYO) {				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
	        // The parent is taken from super.getClassLoader() because this class's own override
	        // would return the still-null field at this point.
	        pluginClassLoader = new ClassLoaderWrapper("", "", super.getClassLoader());
		}
		catch (Exception ex) {
			
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
		Utility.LogD("Trace", "PlayerActivity setContentView");
		// Both layouts must contain the PlayerView, PlayerController and PlayerController2 ids,
		// because the casts and calls below assume all three exist.
		int nLayoutID = AppSettings.isLiteMode()?R.layout.player_vr_activity:R.layout.player_activity;
		setContentView(nLayoutID);

		playerManager = new PlayerManager(this, this, (PlayerView) findViewById(R.id.PlayerView));
		playerController = (PlayerController) findViewById(R.id.PlayerController);
		
		playerController.setParentController((PlayerController) findViewById(R.id.PlayerController2));
		playerController.setPlayerCore(playerManager);
		
		// The progress indicator with the preparing text is posted 10 ms ahead, so it shows while
		// the play data is opened or the playlist is fetched.
		Message msg = Message.obtain();
		msg.arg1 = PlayerConst.MSG_PROGRESSBAR_SHOW;
		msg.obj = getString(R.string.player_preparing);
		playerController.postMessageDelayed(msg, 10);

		// When the extra is missing it defaults to 0, so the local play-data branch is taken.
		int playlistId = getIntent().getIntExtra("playlistId", 0);
		// A positive playlistId means the items are fetched in the background; the player is
		// filled in later by PlayPlaylistTask on the handler.
		if (playlistId > 0) {
			Utility.runInBackground(new PlaylistRequestTask(this, playlistId));
		} else {
			Object playData = null;
			// A serializable "PlayItem" extra in the intent takes priority over the data held by
			// PlaybackLauncher.
			Bundle fromOutterParams = getIntent().getExtras();
			if (fromOutterParams != null && fromOutterParams.containsKey("PlayItem")) {
				playData = fromOutterParams.getSerializable("PlayItem");
			} else {
				playData = PlaybackLauncher.getInstance().getPlayData();
			}
			if (playerManager != null)
				playerManager.open(playData, playerController);
			// Returning here skips the saved-position restore, both observer notifications and the
			// plugin's onActivityCreate.
			if(!playerManager.hasRequestedItem()) { // 空的播放项目，放弃播放
				finish();
				return;
			}
		}

	
		// The key is written only when a player existed at save time; if it is missing, getInt
		// yields 0.
		if(savedInstanceState != null){
			playerManager.setPosition(savedInstanceState.getInt("position"));
		}
		
		// 通知刷新线程可以停止刷新今日影讯
		ObserverManager.getInstance().notify("notify_suspendrefreshmediainfothread", null, null);
		
		// onDestroy sends this same notification again.
		ObserverManager.getInstance().notify("notify_activityend_fromouter", null, null);
		
		Utility.LogD("Trace", "PlayerActivity onCreate completed");
		
		// The plugin learns of creation only after playback has been set up.
		BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
	    if (activityPlugin != null)
	    	activityPlugin.onActivityCreate(this);
	}
	
	
	
	public final PlayerController  getPlayerController()
	{
		return playerController;
	}

	/**
	 * Stops playback the way the exit task does, for callers that close this screen from outside.
	 */
	public final void stopPlayer()
	{
		if (playerManager != null)
			playerManager.stopPlayer();
	}
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		Utility.LogD("Trace", "PlayerActivity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus, for example after a dialog closes, resumes playback.
		if (hasFocus) {
			if (playerManager != null)
				playerManager.resume();
		}
	}
	
		
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = super.onTouchEvent(event);
		return ret;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Utility.LogD("Trace", String.format("PlayerActivity onKeyDown %d %d", event.getKeyCode(), event.getAction()));
		// Search, menu and back are consumed here on key down; menu and back do their work in
		// onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// The refresh is posted 10 ms later rather than run inline, so it runs after
			// super.onKeyDown has applied the volume key.
			Handler handler2 = handler;
			if(handler2 != null)
			{
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						VolumeController.getInstance().refreshVolume();
					}
				}, 10);
			}
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			Handler handler2 = handler;
			if(handler2 != null)
			{
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						VolumeController.getInstance().refreshVolume();
					}
				}, 10);
			}
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
			Handler handler2 = handler;
			if(handler2 != null)
			{
				handler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						VolumeController.getInstance().refreshVolume();
					}
				}, 10);
			}
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			// Next sends command 1005 and previous 1004, both with true.
			if(playerController != null) playerController.sendCommand(1005, true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			if(playerController != null) playerController.sendCommand(1004, true);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			// The command sent depends on the current paused state: 1001 when paused, otherwise
			// 1000.
			if(playerController != null) {
				if(playerController.isPaused())
					playerController.sendCommand(1001, null);
				else
					playerController.sendCommand(1000, null);
			}
			return true;	
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * True during the 2100 ms after a first back press; a second press in that window exits. The
	 * Timer and finishTask both reset it.
	 */
	private boolean exitPending = false;
	/**
	 * Stops the player, then calls finish 100 ms later if the screen is not already finishing.
	 * onKeyUp removes any queued copy before posting it.
	 */
	private Runnable finishTask = new Runnable() {
		
		@Override
		public void run() {
			exitPending = false;
			if (playerManager != null)
				playerManager.stopPlayer();
			if (handler != null && !isFinishing())
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 100);
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", event.getAction());
		params.put("keyCode", event.getKeyCode());	
		boolean ret = false;
		// The stat hook can swallow the event: a Boolean true result means no other handler sees
		// the key.
		Object result = TvAppContext.getInstance()
					.sendStatEventWithMap(this, "keyEvent", "player", params);
		
		if(result != null && result instanceof Boolean && (Boolean)result)
			ret = true;
		else
		{
			// The handlers are tried in order, and the first that returns true ends the chain: the
			// Player UI plugin, the player extension, the controller, then the partner dispatcher,
			// which applies only when the player type is 5 and media is playing. Only after all of
			// them decline does the key reach super.dispatchKeyEvent.
			BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
			if(activityPlugin != null && activityPlugin.handleKeyEvent(event))
				ret = true;
			else if (playerManager !=null && playerManager.getPlayerExtension() !=null && playerManager.getPlayerExtension().handleKeyEvent(event))
				ret = true;
			else if(playerController != null && playerController.handleKeyEvent(event))
				ret = true;
			else if(playerManager != null && playerManager.getPlayerType() == 5 && playerManager.isPlaying() && YoukuPartner.getInstance().dispatchKeyEvent(playerManager.getPlayer(), event))
				ret = true;
			else
				ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch is reported as a stat event before normal dispatch, and the result is
		// ignored.
		TvAppContext.getInstance()
			.sendStatEvent(this, "touchEvent", "player", new String[]{"ev"}, new Object[]{ev});
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Starts true, so back and menu are always consumed whatever their branches do.
		boolean handled = true;
		// Exit waits on several checks. The plugin's onBackPressed must not take the key,
		// controller.handleBackKey must not take it, and the plugin's willActivityFinish must not
		// veto. Only then does exit apply. Example: a press at 0 s shows the toast, a press at 1.5
		// s posts finishTask, and a press at 2.5 s only shows the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isPluginDeal = false;
			BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
			if(activityPlugin != null && activityPlugin.onBackPressed())
				isPluginDeal = true;
			
			if(!isPluginDeal && playerController != null && !playerController.handleBackKey())
			{
				if(handler != null && !isFinishing())
				{
					isPluginDeal = false;
					if(activityPlugin != null)
						isPluginDeal = activityPlugin.willActivityFinish();
					
					if(!isPluginDeal)
					{
						// Dropping any queued finishTask first keeps at most one copy pending.
						handler.removeCallbacks(finishTask);
						if(exitPending || AppSettings.isLiteMode() || "Market_Heijing".equals(AppSettings.getMarketChannel()))
						{
							// The exit tip toast from the first press is cancelled so it does not
							// stay on screen after the screen closes.
							if(toast != null){
								toast.cancel();
								toast = null;
							}
							handler.post(finishTask);
						}else {
							exitPending = true;
							showToast(getString(R.string.player_exit_toasttip), Gravity.BOTTOM);
							// A new daemon Timer is created on each first press and clears the
							// flag on its own thread after 2100 ms.
							new Timer(true).schedule(new TimerTask() {	
								@Override
								public void run() {
									exitPending = false;
								}
							}, 2100);
						}
					}
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (playerController != null)
				playerController.togglePanel();
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}


	/**
	 * Returns null before any onCreate and after onDestroy.
	 */
	public static PlayerActivity getInstance() {
		return sInstance;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onDestroy() {
		Utility.LogD(logTag, "onDestroy");

		// Teardown runs in this order: plugin first, then the controller is dropped, then the
		// manager is stopped and released, then observers are notified, and sInstance is cleared
		// last.
		BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if(activityPlugin != null)
			activityPlugin.onActivityDestory();
		if (playerController != null) {
			playerController.doNothing();
			playerController = null;
		}
		
		if (playerManager != null) {
			playerManager.stopPlayer();
			playerManager.release();
			// Nulling the manager makes a PlayPlaylistTask that arrives later return without
			// opening anything.
			playerManager = null;
		}
		Utility.LogD("Trace", "PlayerActivity onDestroy");
		
		ObserverManager.getInstance().notify("notify_playactivity_end", null, null);
		ObserverManager.getInstance().notify("notify_activityend_fromouter", null, null);
		
		sInstance = null;
		super.onDestroy();
	}
	
	

	@Override
	public void finish() {
		Utility.LogD(logTag, "finish");
		super.finish();
	}

	@Override
	protected void onStop() {
		Utility.LogD(logTag, "onStop");
		// The lifecycle overrides all notify the Player UI plugin before calling super; onPause
		// and onResume then pass the event on to the player manager afterwards.
		BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if(activityPlugin != null)
			activityPlugin.onActivityStop();
		super.onStop();
		Utility.LogD("Trace", "PlayerActivity onStop");
	}

	@Override
	protected void onPause() {
		Utility.LogD(logTag, "onPause");
		BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if(activityPlugin != null)
			activityPlugin.onActivityPause();
		super.onPause();

		Utility.LogD("Trace", "PlayerActivity onPause");
		
		// 转向后台的时候暂停播放
		if (playerManager != null)
			playerManager.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		Utility.LogD(logTag, "onResume");
		
		BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if(activityPlugin != null)
			activityPlugin.onActivityResume();
		
		super.onResume();
		Utility.LogD("Trace", "PlayerActivity onResume");
		
		// 从后台回来切换到前台的时候恢复播放
		if (playerManager != null) {
			playerManager.onActivityResume(this);
		}
	}

	@Override
	protected void onStart() {
		Utility.LogD(logTag, "onStart");
		BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if(activityPlugin != null)
			activityPlugin.onActivityStart();
		
		super.onStart();
		Utility.LogD("Trace", "PlayerActivity onStart");
		// onStart also runs right after onCreate, so the manager's onActivityRestart is called on
		// the first start too, not only on a return from the background.
		if (playerManager != null) {
			if (playerManager != null)
				playerManager.onActivityRestart(this);
		}
	}

	@Override
	protected void onRestart() {
		Utility.LogD(logTag, "onRestart");
		BaseUIPlugin activityPlugin = PluginFactory.single().getBaseUIPlugin(UIPluginManager.UIPluginType.Player);
		if(activityPlugin != null)
			activityPlugin.onActivityRestart();
		
		Utility.LogD("Trace", "PlayerActivity onRestart");
		super.onRestart();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Utility.LogD("Trace", "PlayerActivity onSaveInstanceState");
		// Only saved when a player exists, which matches the missing-key default of 0 on restore.
		if(playerManager != null && playerManager.hasPlayer())
			outState.putInt("position", playerManager.getPosition());
		super.onSaveInstanceState(outState);
	}
	

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the options menu from opening.
		return false;
	}
	
	@Override
	public boolean isSupportBrightness() {	
		return true;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	

	@Override
	public void onMediaEnd() {
		// The player UI plugin can take over the end of media by returning true; otherwise
		// listeners are notified and the screen closes.
		IPlayerUIPlugin uiPlugin = PluginFactory.single().getPlayerUIPlugin();
		if(uiPlugin != null && uiPlugin.onPlayerEnd())
			return;
		
		ObserverManager.getInstance().notify("notify_fliptopic_playwebvideolist_complete", null, null);
		finish();
	}
	
	

	/**
	 * Runs on a background thread through Utility.runInBackground. It requests the playlist URL
	 * built from the id and passes the id as the request tag, and it does nothing if the screen
	 * was already destroyed.
	 */
	static final class PlaylistRequestTask implements Runnable {
		
		PlaylistRequestTask(PlayerActivity activity, int id) {
			this.playerActivity = activity;
			this.playlistId = id;
		}
	
		public final void run() {
			if (this.playerActivity.isActivityDestroyed())
				return;
			WebDataApi.requestWebVideoPlayList(AppSettings.buildTopicVideoUrl(this.playlistId),
					new PlaylistRequestCallback(this), Integer.valueOf(this.playlistId));
		}
	
		final PlayerActivity playerActivity;
		final int playlistId;
	}

	/**
	 * Network callback for the playlist request; every result, success or failure, is passed to the UI
	 * thread as a PlayPlaylistTask.
	 */
	static final class PlaylistRequestCallback implements AsyncRequest {
		PlaylistRequestCallback(PlaylistRequestTask runnable) {
			this.backgroundTask = runnable;
		}

		@Override
		public final void RequestComplete(Object request, final Object result) {
			// The callback can arrive after the screen is gone, so destruction is checked before
			// anything is posted to the handler.
			if (this.backgroundTask.playerActivity.isActivityDestroyed())
				return;
			if (result != null && result instanceof WebVideoPlayList) {
				final WebVideoPlayList playList = (WebVideoPlayList) result;
				if(!this.backgroundTask.playerActivity.isActivityDestroyed() && this.backgroundTask.playerActivity.handler != null)
					this.backgroundTask.playerActivity.handler.post(new PlayPlaylistTask(this.backgroundTask.playerActivity, playList));
			} else {
				// A result that is not a WebVideoPlayList is posted as null, so PlayPlaylistTask finds
				// no item and closes the activity.
				if(!this.backgroundTask.playerActivity.isActivityDestroyed() && this.backgroundTask.playerActivity.handler != null)
					this.backgroundTask.playerActivity.handler.post(new PlayPlaylistTask(this.backgroundTask.playerActivity, null));
			}
		}

		@Override
		public final void RequestError(Object request, int code, String message) {
			if(!this.backgroundTask.playerActivity.isActivityDestroyed() && this.backgroundTask.playerActivity.handler != null)
				this.backgroundTask.playerActivity.handler.post(new PlayPlaylistTask(this.backgroundTask.playerActivity, null));
		}
	
		private PlaylistRequestTask backgroundTask;
	}

	/**
	 * Runs on the handler's thread. It opens the list, which may be null, and finishes the screen
	 * when no item was requested. Otherwise it logs a WillPlay session event and starts the player
	 * explicitly, which onCreate's local-data branch does not do.
	 */
	static final class PlayPlaylistTask implements Runnable
	{
		PlayPlaylistTask(PlayerActivity activity, WebVideoPlayList list)
		{
			this.playerActivity = activity;
			this.playList = list;
		}

		public final void run() {
			if(this.playerActivity.isActivityDestroyed())
				return;
			// playerManager is nulled in onDestroy, so a task that arrives late stops here.
			if(this.playerActivity.playerManager == null)
				return;
			this.playerActivity.playerManager.open(playList, this.playerActivity.playerController);
			PlayItem item = this.playerActivity.playerManager.getRequestedItem();
			if(item == null) this.playerActivity.finish();
			else{
				StatHelper.sessionEvent(item.getSessionId(), TrackEvent.WillPlay, TrackDetail.Play_VodPlayList, item, playList);
				this.playerActivity.playerManager.startPlayer();
			}
		}
	
		private PlayerActivity playerActivity;
		private WebVideoPlayList playList;
	}
}
