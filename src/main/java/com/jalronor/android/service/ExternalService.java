/*
 * Exposes a bound Android service that lets another process drive this app's player and screens.
 * Each IExternalService call that reaches ServiceBinder is wrapped in a small Runnable that holds
 * its arguments, and that Runnable is posted through Utility.runInUIThread so the work runs on the
 * UI thread instead of the binder thread. Player tasks read the PlayerManager singleton and act
 * only when it exists, is not released and its status listener is a PlayerController (or, for next
 * and previous, an OverlayPlayerController); they then send numeric commands or seeks. Navigation
 * tasks build a TransferData and hand it to TileNavigator. Web-video tasks act only while the
 * current context is a WebVideoActivity.
 */
package com.jalronor.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.CommonService;
import com.jalronor.android.AppContentProvider;
import com.jalronor.android.R;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.ParsePlayItem;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.scene.SceneManager;
import com.jalronor.android.view.WebVideoLeftWidget;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerHost;
import com.jalronor.android.view.player.PlayerManager;

import java.util.ArrayList;

public class ExternalService extends Service {
    /**
     * One binder is built per service instance when the service object is constructed, and it
     * keeps a reference back to this service.
     */
    IExternalService.ExternalServiceStub binder = new ServiceBinder(this);
    
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns this same binder whatever the intent, so all bound clients share it.
        return binder;
    }

    @Override
    public void onCreate() {
        // The shared provider is created only when nothing has set it yet; otherwise the existing
        // one is reused. The cast that follows requires any preset provider to be an
        // AppContentProvider. Its init then runs with this service on every onCreate, before
        // super.onCreate.
        if(BaseContentProvider.Default == null)
        {
            BaseContentProvider.Default = new AppContentProvider();
        }
        ((AppContentProvider)BaseContentProvider.Default).init(this);
        super.onCreate();
        try
        {
            // Starts CommonService with the application context. Any Throwable is caught, so a
            // failed start cannot stop onCreate from finishing and logging.
            Intent service = new Intent(getApplicationContext(),CommonService.class);
            startService(service);
        }
        catch(Throwable t)
        {
            // starting the common service is best-effort
        }
        Utility.LogD("Debug", "ExternalService onCreate");
    }

    @Override
    public void onDestroy() {
        Utility.LogD("Debug", "ExternalService stopForeground");
        super.onDestroy();
    }   

	/**
	 * ExternalService's binder: each call arrives on a binder thread and is handed to the UI thread as
	 * one of the Task runnables below.
	 */
	static final class ServiceBinder extends IExternalService.ExternalServiceStub {
		final ExternalService service;

		ServiceBinder(ExternalService service) {
			// The owning service is supplied by ExternalService's field initializer.
			this.service = service;
		}

		@Override
		public void openWebVideoInfo(int videoId) {
			Utility.runInUIThread(new OpenWebVideoInfoTask(this, videoId));
		}

		@Override
		public void seekTo(int seconds) {
			// The seconds value here is an absolute position; seekBy passes a relative offset to
			// SeekByTask instead.
			Utility.runInUIThread(new SeekToTask(this, seconds));
		}

		@Override
		public void seekBy(int seconds) {
			Utility.runInUIThread(new SeekByTask(this, seconds));
		}

		@Override
		public void play() {
			Utility.runInUIThread(new PlayTask(this));
		}

		@Override
		public void pause() {
			Utility.runInUIThread(new PauseTask(this));
		}

		@Override
		public void playNext() {
			Utility.runInUIThread(new PlayNextTask(this));
		}

		@Override
		public void playPrevious() {
			Utility.runInUIThread(new PlayPreviousTask(this));
		}

		@Override
		public void playIndex(int index) {
			// The index is forwarded as given; PlayIndexTask drops negative values and acts only
			// on lists with more than one item.
			Utility.runInUIThread(new PlayIndexTask(this, index));
		}

		@Override
		public void openLiveChannelAt(int index) {
			// The index is resolved through LiveChannelManager inside the task, on the UI thread,
			// not here.
			Utility.runInUIThread(new OpenLiveChannelAtTask(this, index));
		}

		@Override
		public void selectSite(int index) {
			Utility.runInUIThread(new SelectSiteTask(this, index));
		}

		@Override
		public void selectDefinition(int index) {
			// Selection indexes are checked against the current item's list in the task; an
			// out-of-range value does nothing.
			Utility.runInUIThread(new SelectDefinitionTask(this, index));
		}

		@Override
		public void playEpisode(int videoId, int sourceId, int episodeIndex, int episodeCount, String title) {
			// The five values are captured now and turned into a WebVideoItem only when the task
			// runs.
			Utility.runInUIThread(new PlayEpisodeTask(this, videoId, sourceId, episodeIndex, episodeCount, title));
		}

		@Override
		public void setDecodeMode(int index) {
			// The decode and frame indexes are mapped through fixed tables in their tasks instead
			// of being sent as modes directly.
			Utility.runInUIThread(new SetDecodeModeTask(this, index));
		}

		@Override
		public void setFrameMode(int index) {
			Utility.runInUIThread(new SetFrameModeTask(this, index));
		}

		@Override
		public void stopPlay() {
			Utility.runInUIThread(new StopPlayTask(this));
		}

		@Override
		public void openLiveChannel(String channelId) {
			// The channel id is used as given, unlike openLiveChannelAt, which looks it up by
			// index.
			Utility.runInUIThread(new OpenLiveChannelTask(this, channelId));
		}

		@Override
		public void webVideoPlay() {
			Utility.runInUIThread(new WebVideoPlayTask(this));
		}

		@Override
		public void webVideoPlayLatest() {
			Utility.runInUIThread(new WebVideoPlayLatestTask(this));
		}

		@Override
		public void webVideoSetFavorite(boolean favorite) {
			Utility.runInUIThread(new WebVideoSetFavoriteTask(this, favorite));
		}

		@Override
		public void webVideoShowDetail() {
			Utility.runInUIThread(new WebVideoShowDetailTask(this));
		}

		@Override
		public void webVideoSelectEpisode(int index) {
			Utility.runInUIThread(new WebVideoSelectEpisodeTask(this, index));
		}

		@Override
		public void webVideoShowRecommend() {
			Utility.runInUIThread(new WebVideoShowRecommendTask(this));
		}
	}

	/**
	 * Opens the web-video info tile for a video id; the tile type travels as its enum ordinal and
	 * the id as a boxed Integer payload.
	 */
	static final class OpenWebVideoInfoTask implements Runnable {
		final ServiceBinder stub;
		final int id;

		OpenWebVideoInfoTask(ServiceBinder stub, int id) {
			this.stub = stub;
			this.id = id;
		}

		@Override
		public final void run() {
			TransferData data = new TransferData(
					TileData.TileDataType.WebVideoInfo.ordinal(), Integer.valueOf(this.id));
			// isRoot is true only when SceneManager reports no dirty scene, so with a dirty scene
			// the info tile opens as a non-root transfer.
			data.isRoot = (!SceneManager.instance.hasDirtyScene());
			TileNavigator.open(Utility.getContext(), data);
		}
	}

	/**
	 * Seeks to an absolute position given in seconds. The position is converted to milliseconds
	 * and clamped into the range from 0 to duration minus 10000.
	 */
	static final class SeekToTask implements Runnable {
		final ServiceBinder stub;
		final int seconds;

		SeekToTask(ServiceBinder stub, int seconds) {
			this.stub = stub;
			this.seconds = seconds;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			// Nothing happens unless the manager exists, is not released, has a player, and its
			// status listener is a PlayerController. The same guard recurs in SeekByTask, PlayTask
			// and PauseTask.
			if ((playerManager != null) && (! playerManager.isReleased()) && (playerManager.hasPlayer())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
					// Example: seconds = 90 with a duration of 95000 ms gives 90000, which exceeds
					// 85000, so the target becomes 85000.
					int newPosition = seconds * 1000;
					int duration = ((PlayerController)playerHost).getDuration();
					// keep the seek target at least 10 seconds before the end
					if (newPosition > duration - 10000) {
						newPosition = duration - 10000;
					}
					// The lower clamp runs after the upper one, so any clip shorter than ten
					// seconds seeks to 0. A duration of 6000 gives an upper bound of -4000, which
					// is then raised to 0.
					if (newPosition < 0) {
						newPosition = 0;
					}
					((PlayerController)playerHost).sendCommand(1035, null);
					((PlayerController)playerHost).seekTo(newPosition);
					((PlayerController)playerHost).togglePlayPause();
					// Command 1035 is sent before the seek and togglePlayPause is called after it.
					// Observers of notify_player_setprogress then receive the clamped position in
					// milliseconds, not the requested one.
					ObserverManager.getInstance().notify("notify_player_setprogress", null, Integer.valueOf(newPosition));
				}
			}
		}
	}

	static final class SeekByTask implements Runnable {
		final ServiceBinder stub;
		final int seconds;

		SeekByTask(ServiceBinder stub, int seconds) {
			this.stub = stub;
			this.seconds = seconds;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased()) && (playerManager.hasPlayer())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
					int cp = ((PlayerController)playerHost).getCurrentPosition();
					// This is a relative seek: the offset is added in milliseconds to the current
					// position. For example, a current position of 30000 with seconds = -45 gives
					// -15000, which the lower clamp turns into 0.
					int newPosition = seconds * 1000 + cp;
					int duration = ((PlayerController)playerHost).getDuration();
					// keep the seek target at least 10 seconds before the end
					if (newPosition > duration - 10000) {
						newPosition = duration - 10000;
					}
					if (newPosition < 0) {
						newPosition = 0;
					}
					((PlayerController)playerHost).sendCommand(1035, null);
					((PlayerController)playerHost).seekTo(newPosition);
					((PlayerController)playerHost).togglePlayPause();
					// As in SeekToTask, observers get the clamped target rather than the raw sum.
					ObserverManager.getInstance().notify("notify_player_setprogress", null, Integer.valueOf(newPosition));
				}
			}
		}
	}

	/**
	 * Sends command 1000 to the controller behind the standard guard; a released manager or a
	 * missing player makes the call a no-op.
	 */
	static final class PlayTask implements Runnable { 
		final ServiceBinder stub;

		PlayTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased()) && (playerManager.hasPlayer())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
					((PlayerController)playerHost).sendCommand(1000, null);
				}
			}
		}
	}

	/**
	 * Uses the same guard as PlayTask but sends command 1001.
	 */
	static final class PauseTask implements Runnable { 
		final ServiceBinder stub;

		PauseTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased()) && (playerManager.hasPlayer())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
					((PlayerController)playerHost).sendCommand(1001, null);
				}
			}
		}
	}

	/**
	 * Unlike play and pause, this path does not check hasPlayer. It passes 1 to either controller
	 * type, where PlayPreviousTask passes 2. Any other host type is ignored.
	 */
	static final class PlayNextTask implements Runnable {
		final ServiceBinder stub;

		PlayNextTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if (playerHost != null) {
					if ((playerHost instanceof PlayerController)) {
						// A live channel goes back to the all-channels list before the retry, only on the
						// PlayerController path.
						playerManager.resetLiveCategory();
						((PlayerController)playerHost).retryPlay(1);
					} else if ((playerHost instanceof OverlayPlayerController)) {
						((OverlayPlayerController)playerHost).isSourceValid(1);
					}
				}
			}
		}
	}

	/**
	 * Mirrors PlayNextTask with argument 2, including the live-category reset on the
	 * PlayerController path only.
	 */
	static final class PlayPreviousTask implements Runnable {
		final ServiceBinder stub;

		PlayPreviousTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if (playerHost != null) {
					if ((playerHost instanceof PlayerController)) {
						// A live channel goes back to the all-channels list before the retry, only on the
						// PlayerController path.
						playerManager.resetLiveCategory();
						((PlayerController)playerHost).retryPlay(2);
					} else if ((playerHost instanceof OverlayPlayerController)) {
						((OverlayPlayerController)playerHost).isSourceValid(2);
					}
				}
			}
		}
	}

	/**
	 * Jumps to an entry of the current play list. The command depends on the provider's type, and
	 * providers of any other type are ignored.
	 */
	static final class PlayIndexTask implements Runnable {
		final ServiceBinder stub;
		final int index;

		PlayIndexTask(ServiceBinder stub, int index) {
			this.stub = stub;
			this.index = index;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased())) {
				PlayListProvider playListProvider = playerManager.getPlayList();
				// A list with zero or one item ignores the request; for example, a getPlayCount()
				// of 1 leaves playback untouched. Negative indexes are dropped below, but no upper
				// bound is checked here.
				if ((playListProvider != null) && (playListProvider.getPlayCount() > 1)) {
					PlayerHost playerHost = playerManager.getStatusListener();
					if ((playerHost != null) && ((playerHost instanceof PlayerController)) && (index >= 0)) {
						if ((playListProvider instanceof PlayList)) {
							// Only the PlayList path resets the live category; a WebVideoPlayList is sent
							// command 1041 without a reset.
							playerManager.resetLiveCategory();
							((PlayerController)playerHost).sendCommand(1012, Integer.valueOf(index));
						}
						else if ((playListProvider instanceof WebVideoPlayList)) {
							((PlayerController)playerHost).sendCommand(1041, Integer.valueOf(index));
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a channel-list index to its channelId through LiveChannelManager and opens that
	 * channel's tile.
	 */
	static final class OpenLiveChannelAtTask implements Runnable{
		final ServiceBinder stub;
		final int index;

		OpenLiveChannelAtTask(ServiceBinder stub, int index) {
			this.stub = stub;
			this.index = index;
		}

		@Override
		public final void run() {
			LiveChannel liveChannel = LiveChannelManager.getInstance().getLiveChannel(index);
			// When the manager has no channel for the index it returns null here, and nothing
			// opens.
			if (liveChannel != null) {
				TransferData data = new TransferData(
						TileData.TileDataType.LiveChannel.ordinal(), liveChannel.channelId);
				// As with the other navigation tasks, the transfer is root only while no scene is
				// dirty.
				data.isRoot = (!SceneManager.instance.hasDirtyScene());
				TileNavigator.open(Utility.getContext(), data);
			}
		}
	}

	/**
	 * Picks a site by index from the current item's site-name list and sends the name string with
	 * command 1039.
	 */
	static final class SelectSiteTask implements Runnable {
		final ServiceBinder stub;
		final int index;

		SelectSiteTask(ServiceBinder stub, int index) {
			this.stub = stub;
			this.index = index;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased())) {
				PlayItem playItem = PlayerManager.getInstance().getCurrentItem();
				if (playItem != null) {
					PlayerHost playerHost = playerManager.getStatusListener();
					if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
						ArrayList<String> siteNameArray = null;
						// Only WebVideoPlayItem and ParsePlayItem supply site names; any other
						// item type leaves the list null and the request is dropped.
						if ((playItem instanceof WebVideoPlayItem)) {
							siteNameArray = ((WebVideoPlayItem) playItem).getSiteNameArray();
						} else if ((playItem instanceof ParsePlayItem)) {
							siteNameArray = ((ParsePlayItem)playItem).getSiteNameArray();
						}
						// Bounds check: with three names, index 2 sends the third name, while
						// index 3 or -1 sends nothing.
						if ((index >= 0) && (siteNameArray != null) && (index < siteNameArray.size())) {
							String str = siteNameArray.get(index);
							((PlayerController)playerHost).sendCommand(1039, str);
						}
					}
				}
			}
		}
	}

	/**
	 * Same shape as SelectSiteTask, but it walks VideoDefinition objects and sends the chosen
	 * definition object itself with command 1038.
	 */
	static final class SelectDefinitionTask implements Runnable { 
		final ServiceBinder stub;
		final int index;

		SelectDefinitionTask(ServiceBinder stub, int index) {
			this.stub = stub;
			this.index = index;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased())) {
				PlayItem playItem = PlayerManager.getInstance().getCurrentItem();
				if (playItem != null) {
					PlayerHost playerHost = playerManager.getStatusListener();
					if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
						ArrayList<VideoDefinition> videoDefinitionArray = null;
						if ((playItem instanceof WebVideoPlayItem)) {
							videoDefinitionArray = ((WebVideoPlayItem) playItem).getVideoDefinitionArray();
						} else if ((playItem instanceof ParsePlayItem)) {
							videoDefinitionArray = ((ParsePlayItem) playItem).getVideoDefinitionArray();
						}
						// Negative or too-large indexes, and items of other types that leave the
						// list null, send nothing.
						if ((index >= 0) && (videoDefinitionArray != null) && (index < videoDefinitionArray.size())) {
							VideoDefinition videoDefinition = videoDefinitionArray.get(index);
							((PlayerController)playerHost).sendCommand(1038, videoDefinition);
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a WebVideoItem from the episode fields and opens it as an Episode tile. The string
	 * arguments other than the title are empty strings, and the last argument is null.
	 */
	static final class PlayEpisodeTask implements Runnable { 
		final ServiceBinder stub;
		final int videoId;
		final int sourceId;
		final int episodeIndex;
		final int episodeCount;
		final String title;

		PlayEpisodeTask(ServiceBinder stub, int videoId, int sourceId, int episodeIndex, int episodeCount, String title) {
			this.stub = stub;
			this.videoId = videoId;
			this.sourceId = sourceId;
			this.episodeIndex = episodeIndex;
			this.episodeCount = episodeCount;
			this.title = title;
		}

		@Override
		public final void run() {
			// The item is created on every call, so a repeated request builds a new item each
			// time.
			WebVideoItem webVideoItem = new WebVideoItem(videoId, sourceId, episodeIndex, episodeCount, "", "", title, "", null);
			TransferData data = new TransferData(
					TileData.TileDataType.Episode.ordinal(), webVideoItem);
			// The launch is a root transfer only when hasDirtyScene returns false.
			data.isRoot = (!SceneManager.instance.hasDirtyScene());
			TileNavigator.open(Utility.getContext(), data);
		}
	}

	/**
	 * Turns a 0-based index into a mode through a fixed table before sending command 1015.
	 */
	static final class SetDecodeModeTask implements Runnable { 
		final ServiceBinder stub;
		final int index;

		SetDecodeModeTask(ServiceBinder stub, int index) {
			this.stub = stub;
			this.index = index;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
					int[] displayModes = {0, 1};
					// With the table {0, 1}, index 1 sends 1, and index 2 or any negative index
					// sends nothing.
					if ((index >= 0) && (index < displayModes.length)) {
						int displayMode = displayModes[index];
						((PlayerController)playerHost).sendCommand(1015, Integer.valueOf(displayMode));
					}
				}
			}
		}
	}

	/**
	 * Turns a 0-based index into a sub-display mode before sending command 1009.
	 */
	static final class SetFrameModeTask implements Runnable { 
		final ServiceBinder stub;
		final int index;

		SetFrameModeTask(ServiceBinder stub, int index) {
			this.stub = stub;
			this.index = index;
		}

		@Override
		public final void run() {
			PlayerManager playerManager = PlayerManager.getInstance();
			if ((playerManager != null) && (! playerManager.isReleased())) {
				PlayerHost playerHost = playerManager.getStatusListener();
				if ((playerHost != null) && ((playerHost instanceof PlayerController))) {
					// The table is not in ascending order, so the index differs from the mode:
					// index 0 sends 1, index 1 sends 3 and index 2 sends 2. Any other index is
					// ignored.
					int[] subDisplayModes = {1, 3, 2};
					if ((index >= 0) && (index < subDisplayModes.length)) {
						int subDisplayMode = subDisplayModes[index];
						((PlayerController)playerHost).sendCommand(1009, Integer.valueOf(subDisplayMode));
					}
				}
			}
		}
	}

	/**
	 * Releases the player and then finishes the player activity.
	 */
	static final class StopPlayTask implements Runnable { 
		final ServiceBinder stub;

		StopPlayTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			// The two checks are independent. The activity is finished even when the manager is
			// already released or absent, and an activity that is already finishing is left alone.
			if ((PlayerManager.getInstance() != null) && (! PlayerManager.getInstance().isReleased())) {
				PlayerManager.getInstance().release();
			}
			if ((PlayerActivity.getInstance() != null) && (! PlayerActivity.getInstance().isFinishing())) {
				PlayerActivity.getInstance().finish();
			}
		}
	}

	/**
	 * Opens a live channel tile straight from an id, without the index lookup that
	 * OpenLiveChannelAtTask performs; the id is passed on with no null check.
	 */
	static final class OpenLiveChannelTask implements Runnable { 
		final ServiceBinder stub;
		final String channelId;

		OpenLiveChannelTask(ServiceBinder stub, String channelId) {
			this.stub = stub;
			this.channelId = channelId;
		}

		@Override
		public final void run() {
			TransferData data = new TransferData(
					TileData.TileDataType.LiveChannel.ordinal(), channelId);
			// The launch is a root transfer only when hasDirtyScene returns false.
			data.isRoot = (!SceneManager.instance.hasDirtyScene());
			TileNavigator.open(Utility.getContext(), data);
		}
	}

	/**
	 * Clicks the WebVideoInfoPlayBtn view, so the same click handler as a user tap runs. Nothing
	 * happens when another screen is current or the view is not found.
	 */
	static final class WebVideoPlayTask implements Runnable { 
		final ServiceBinder stub;

		WebVideoPlayTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			Context context = Utility.getCurrentContext();
			// Utility.getCurrentContext is read when the task runs, not when the binder call
			// arrived, so the screen shown at that moment decides the outcome.
			if ((context != null) && ((context instanceof WebVideoActivity))) {
				View view = ((WebVideoActivity)context).findViewById(R.id.WebVideoInfoPlayBtn);
				if (view != null)
					view.performClick();
			}
		}
	}

	/**
	 * Works like WebVideoPlayTask but clicks the WebVideoInfoLatestBtn view.
	 */
	static final class WebVideoPlayLatestTask implements Runnable { 
		final ServiceBinder stub;

		WebVideoPlayLatestTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			Context context = Utility.getCurrentContext();
			if ((context != null) && ((context instanceof WebVideoActivity))) {
				View view = ((WebVideoActivity)context).findViewById(R.id.WebVideoInfoLatestBtn);
				if (view != null)
					view.performClick();
			}
		}
	}

	/**
	 * Passes the flag straight to setFavorited when a WebVideoActivity is current; otherwise the
	 * call is dropped.
	 */
	static final class WebVideoSetFavoriteTask implements Runnable { 
		final ServiceBinder stub;
		final boolean favorite;

		WebVideoSetFavoriteTask(ServiceBinder stub, boolean favorite) {
			this.stub = stub;
			this.favorite = favorite;
		}

		@Override
		public final void run() {
			Context context = Utility.getCurrentContext();
			if ((context != null) && ((context instanceof WebVideoActivity))) {
				((WebVideoActivity)context).setFavorited(favorite);
			}
		}
	}

	/**
	 * Selects the left-widget item keyed by the videoinfo_detail string resource on the current
	 * WebVideoActivity.
	 */
	static final class WebVideoShowDetailTask implements Runnable { 
		final ServiceBinder stub;

		WebVideoShowDetailTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			Context context = Utility.getCurrentContext();
			if ((context != null) && ((context instanceof WebVideoActivity))) {
				((WebVideoActivity)context).selectLeftWidgetItem(R.string.videoinfo_detail);
			}
		}
	}

	/**
	 * Selects the episode row at the given index when the current screen is a web video activity; the
	 * index is not range-checked here.
	 */
	static final class WebVideoSelectEpisodeTask implements Runnable { 
		final ServiceBinder stub;
		final int index;

		WebVideoSelectEpisodeTask(ServiceBinder stub, int index) {
			this.stub = stub;
			this.index = index;
		}

		@Override
		public final void run() {
			Context context = Utility.getCurrentContext();
			// The result of getLeftWidget is cast to WebVideoLeftWidget, so this selection
			// requires the activity's left widget to be of that type.
			if ((context != null) && ((context instanceof WebVideoActivity))) {
				((WebVideoLeftWidget)((WebVideoActivity)context).getLeftWidget()).selectEpisode(index);
			}
		}
	}

	/**
	 * Works like WebVideoShowDetailTask but selects the item keyed by the videoinfo_recommend
	 * string resource.
	 */
	static final class WebVideoShowRecommendTask implements Runnable { 
		final ServiceBinder stub;

		WebVideoShowRecommendTask(ServiceBinder stub) {
			this.stub = stub;
		}

		@Override
		public final void run() {
			Context context = Utility.getCurrentContext();
			if ((context != null) && ((context instanceof WebVideoActivity))) {
				((WebVideoActivity)context).selectLeftWidgetItem(R.string.videoinfo_recommend);
			}
		}
	}
}
