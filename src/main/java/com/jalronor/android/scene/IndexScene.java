/*
 * Runs the home index scene: it loads tile data from index files on disk, falls back from the new
 * file set to the backup set and then to the bundled default archives, builds the native scene on
 * the GL thread, and keeps it current. Data moves from loadIndexData to initIndexData to loadTiles
 * to initViews, which posts the scene load to the GL thread. Later refreshes run from notify or
 * waitRunnable through scheduleIndexRefresh into initViews(false). The fields tiles,
 * viewsInitialized, indexDataInited and the dirty flags are shared by background threads, the main
 * handler and the GL thread, and `lock` makes the data and view setup steps run one at a time.
 * While paused, updates only set dirty flags, which waitRunnable replays after onResume; a live
 * overlay plays the first recent live channel, going through the P2P plugin when the source needs
 * it.
 */
package com.jalronor.android.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.CookieManager;

import com.belnovio.android.common.AppType;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.extend.ad.AdImageResource;
import com.belnovio.android.extend.ad.AdPosition;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IP2PPlayerReadyCallback;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.AnalyticsHelper;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApkStore;
import com.jalronor.android.AppHelper;
import com.jalronor.android.AppLogger;
import com.jalronor.android.BootStartupPrompt;
import com.jalronor.android.IndexResManager;
import com.jalronor.android.LibUpdater;
import com.jalronor.android.R;
import com.jalronor.android.CheckRefreshThread;
import com.jalronor.android.StatHelper;
import com.jalronor.android.TileNavigator;
import com.jalronor.android.WeixinUserInfo;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.ad.SplashAdCache;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.AppState;
import com.jalronor.android.model.CIBNLiveChannel;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.DataType;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.LiveChannelSourceCallback;
import com.jalronor.android.model.LiveChannelSourceInfo;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the P2P plugin's ready callback, which playLiveChannel registers, and as an observer for
 * the ObserverManager notifications that onCreated registers and onDestroy removes.
 */
public final class IndexScene extends BaseScene implements IP2PPlayerReadyCallback, MRObserver {
    /**
     * Created in onCreated and unregistered in onDestroy; each connectivity or RSSI broadcast it
     * gets is passed to notify as a network status change.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Target to open once the scene has loaded. It is set from the launch bundle only when valid;
     * initViews clears it after trying the open-with-scene load, and StartPlayerTask reads it.
     */
    TransferData transferData = null;
    /**
     * Stays true after transferData is cleared, so the mode-2 autoplay of the first live tile
     * stays off for a scene launched with a valid transfer.
     */
    private boolean hasInitialTransfer = false;
    /**
     * Reported once as Index_Duration by the first onStart pass and then set to 0, so later starts
     * skip the report.
     */
    private long indexStartTime = 0;
    /**
     * Means the shown views no longer match the index files. It is set when a build is skipped
     * while paused, a load gives up, or new files are applied, and it is cleared only in
     * scheduleIndexRefresh's delayed step right before the rebuild.
     */
    private boolean viewsDirty = false;
    /**
     * Set when a signal update arrives while paused; waitRunnable reads the network status again
     * after resume and clears it.
     */
    private boolean networkSignalPending = false;

    /**
     * A null bundle, or one whose TransferData is not valid, leaves transferData null, so the
     * scene builds without opening anything on top.
     */
    public IndexScene(Cocos2dRootActivity activity, Bundle bundle) {
        super(activity, "", 0, null, false);
        if (bundle != null) {
            TransferData data = new TransferData(bundle);
            if (data.isValid()) {
                hasInitialTransfer = true;
                transferData = data;
            }
        }
    }

	@Override
	public final void onCreated() {
		super.onCreated();
    	
		TvAppContext.getInstance().sendStatEvent(activity, "viewStatus", "indexScene", new String[]{"type"}, new Object[]{sceneType});

		// startTime is the base for the duration logs in initIndexData and initViews;
		// indexStartTime is the base for the one-time Index_Duration event.
		startTime = indexStartTime = System.currentTimeMillis();

		// Each name registered here is matched by a branch in notify; the single
		// removeObserver(this) in onDestroy drops all of them.
		ObserverManager.getInstance().addObserver("notify_lastlivechannel_changed", this);
    	ObserverManager.getInstance().addObserver("notify_indexdata_changed", this);
    	ObserverManager.getInstance().addObserver("notify_myfavorite_changed", this);
    	ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
    	ObserverManager.getInstance().addObserver("notify_webvideoplayhistory_changed", this);
    	ObserverManager.getInstance().addObserver("notify_networkstatus_changed", this);
    	ObserverManager.getInstance().addObserver("notify_wifisignal_changed", this);
    	ObserverManager.getInstance().addObserver("notify_userinfo_changed", this);

    	if (activity != null) {
			if (networkReceiver == null) {
				networkReceiver = new NetworkChangeReceiver(this);
			}
	        // Connectivity changes and WiFi RSSI changes both reach NetworkChangeReceiver, which
	        // reports both the same way, as a network status change.
	        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
	        filter.addAction("android.net.wifi.RSSI_CHANGED");//wifi信号强度变化
	        // A failed registration is ignored; onDestroy wraps its unregister call the same way,
	        // so a receiver that never registered does not throw there.
	        try {
	        	activity.registerReceiver(networkReceiver, filter);
	        } catch (Exception e) {}
    	}
    	
    	// loadIndexData can sleep and renames files, so it runs off the calling thread.
    	Utility.runInBackground(new Runnable() {
			@Override
			public void run() {
				loadIndexData();
			}
    	});
    }
    
    @Override
    public final void onEnter() {
    	super.onEnter();
    }

    /**
     * True until the first onStart. initViews also reads it and waits out the startup ad only
     * while it is still true, that is, when views are built before the first onStart.
     */
    private boolean firstStart = true;
    @Override
    public final void onStart() {
    	super.onStart();
    	if (firstStart) {
    		firstStart = false;
    		// Only game versions below 201609020 report the end of the startup ad and prefetch the
    		// next one from here.
    		if (SceneManager.instance.getGameVersion() < 201609020) {
    			SplashAdCache.reportAdEnd(AdPosition.Startup);
				SplashAdCache.fetchAd(AdPosition.Startup);
    		}
    	}
    	
    	if (activity != null && activity.MainHandler != null) {
    		// Posting to the main handler delays the rest of the start work until onStart and the
    		// calls queued before it have returned.
    		activity.MainHandler.post(new Runnable() {
				@Override
				public void run() {
			    	// Moves the app state past IndexScene_InitView_Start, the state that
			    	// loadIndexData treats as an interrupted build when it finds it in
			    	// savedAppState.
			    	AppHelper.setAppState(AppState.IndexScene_InitView_End);

			    	// After a successful start the new file set is renamed to the backup path,
			    	// which makes it the set that applyBackupIndexFiles falls back to.
			    	Utility.RenameFile(AppSettings.getIndexNewFilePath(), AppSettings.getIndexBackupFilePath());

			    	if (indexStartTime > 0) {
			    		Utility.LogD("IndexRes", "index_duration=" + (System.currentTimeMillis() - indexStartTime));
						AnalyticsHelper.onEventDuration(activity, "Index_Duration", System.currentTimeMillis() - indexStartTime);
						indexStartTime = 0;
					}				

			    	// activity can become null while this runnable runs, so it is checked again
			    	// before each group of steps.
			    	if (activity == null) return; // >>>>>>

					// A tab is highlighted when the version in index.json is above the one stored
					// under "hltabindex_<tag>". For example, stored 2 and tab version 3 shows it
					// as new, and a type 15 event stores 3, which clears it.
					if (newTabs != null && newTabs.size() > 0) {
						final ArrayList<Integer> newTabIndexes = new ArrayList<Integer>();
						for(int n=0; n<newTabs.size(); n++) {
							final NewTab newTab = newTabs.get(n);

							int version = AppSettings.getConfigInt("hltabindex_" + newTab.tag, 0);
							if (newTab.version > version) {
								newTabIndexes.add(newTab.index);
							}
						}
						if (newTabIndexes.size() > 0 && activity != null) {
					    	activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
									for(int n=0; n<newTabIndexes.size() && activity != null; n++) {
										int index = newTabIndexes.get(n);
										activity.ShowNewTab(index, 1);
									}
								}
							});
						}
					}

					// Each tile's non-empty log_view is collected and sent as one batch; an
					// exception partway through stops the scan, but what was gathered is still
					// sent.
					if (tiles != null && tiles.size() > 0) {
						ArrayList<String> reports = new ArrayList<String>();
						try {
							for(int n=0; n<tiles.size(); n++) {
								IndexTile tile = tiles.valueAt(n);
								if (tile != null && tile.data != null && !Utility.stringIsEmpty(tile.data.log_view)) {
									reports.add(tile.data.log_view);
								}
							}
						} catch(Exception ignore) {}
				    	AppLogger.sendAdLogs(reports);
					}

			    	if (activity == null) return; // >>>>>>
            	
			    	// Once this is false, a notify type 1 with new data may apply the files
			    	// immediately instead of waiting for the next rebuild.
			    	indexSceneLoading = false;

            	    String version = Utility.getVersionName();
            	    if (activity == null) return; // >>>>>>

            	    updateNetworkStatus();

            	    if (!Utility.stringIsEmpty(version)) {
            	    	String versionTitle = "";
            	    	BuildType buildType = AppSettings.getBuildType();
            	    	// The version label format is chosen by build type, and any type not
            	    	// listed uses the same format as Official.
            	    	if (buildType == BuildType.Official ) {
            	    		versionTitle = String.format(activity.getString(R.string.tip_version1), Utility.getVersionName());
            	    	} else if (buildType == BuildType.Beta) {
            	    		versionTitle = String.format(activity.getString(R.string.tip_version2), Utility.getVersionName());
            	    	} else if (buildType == BuildType.Dev) {
            	    		versionTitle = String.format(activity.getString(R.string.tip_version3), Utility.getVersionName());
            	    	} else if (buildType == BuildType.WorldCup) {
            	    		versionTitle = String.format(activity.getString(R.string.tip_version4), Utility.getVersionName());
            	    	} else {
            	    		versionTitle = String.format(activity.getString(R.string.tip_version1), Utility.getVersionName());
        				}
    	        		showLabel(80000, 80002, versionTitle); // 版本号
        	    	}

            	    String channelTitle = LiveChannelManager.getLastSavedLiveChannelTitle();
            	    if (!Utility.stringIsEmpty(channelTitle) && activity != null) {
            	    	channelTitle = String.format(activity.getString(R.string.format_lastlivechannel), channelTitle);
    	    			showLabel(30000, 31001, channelTitle); // 上次观看的频道
            	    }

        			// Screens up to 1280 wide get a 256x144 live tile with text size 20; wider
        			// screens get 384x216 with text size 30.
        			int screenWidth = AppHelper.getScreenWidth();
		    		int liveTileWidth = 256, liveTileHeight = 144, liveTextSize = 20;
        			if (screenWidth > 1280) {
        				liveTileWidth = 384; liveTileHeight = 216; liveTextSize = 30;
        			}
        			if (activity != null) {
		    			activity.runOnGLThread(new InitLiveOverlayTask(IndexScene.this, liveTextSize, liveTileWidth, liveTileHeight));
        			}
        			// With config_innerlive set to 1 the overlay starts now unless paused;
        			// liveOverlayReady then lets waitRunnable start or stop it after later
        			// resumes.
        			if (AppSettings.getConfigInt("config_innerlive", 0) == 1) { // 内嵌直播
        				if (!paused && activity != null) {
            				activity.runOnGLThread(new ShowLiveOverlayTask(IndexScene.this));
        				}
        			}
        			liveOverlayReady = true;
        			
        			// Record tiles are drawn with alpha 1 here and on type 26 events, while
        			// waitRunnable and the favorite notification redraw them with alpha 0.
        			int tileId = findTileId(Category.WEBVIDEORECENT);
					if (tileId > 0) {
		    			WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
		    			updateRecordTile(tileId, Category.WEBVIDEORECENT, webVideo, 1);
					}

					tileId = findTileId(Category.MYFAV);
					if (tileId > 0) {
		    			WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
		    			updateRecordTile(tileId, Category.MYFAV, webVideo, 1);
					}

            	    // For one market channel, the first App tile whose value is 3 is hidden. For
            	    // two other channels, every such App tile and every Topic tile with value 48
            	    // is hidden. The list is kept in the hideTileIds field so type 26 events can
            	    // hide them again.
            	    ArrayList<Integer> hideTileIds = new ArrayList<Integer>();
					if ("Market_Alibaba".equalsIgnoreCase(AppSettings.getMarketChannel())) {
						try {
							if (tiles != null) {
								for(int n=0; n<tiles.size(); n++) {
									int key = tiles.keyAt(n);
									IndexTile tile = tiles.get(key);
									if (tile.data != null && tile.data.type == TileData.TileDataType.App.ordinal() && tile.data.value != null && tile.data.value.equals(3)) {
								    	hideTileIds.add(key);
										break;
									}
								}
							}
						} catch(Exception ignore) {}
					} else if ("Market_Konka".equalsIgnoreCase(AppSettings.getMarketChannel()) || "Market_Changhong".equalsIgnoreCase(AppSettings.getMarketChannel())) {
						try {
							if (tiles != null) {
								for(int n=0; n<tiles.size(); n++) {
									int key = tiles.keyAt(n);
									IndexTile tile = tiles.get(key);
									if (tile.data != null && tile.data.type == TileData.TileDataType.App.ordinal() && tile.data.value != null && tile.data.value.equals(3)) {
								    	hideTileIds.add(key);
									} else if (tile.data != null && tile.data.type == TileData.TileDataType.Topic.ordinal() && tile.data.value.equals(48)) {
								    	hideTileIds.add(key);
									}
								}
							}
						} catch(Exception ignore) {}
					}
					if (!hideTileIds.isEmpty() && activity != null) {
						activity.runOnGLThread(new HideTilesTask(IndexScene.this, hideTileIds));
					}
					IndexScene.this.hideTileIds = hideTileIds;
				    
					loadUserInfo();
					
            	    if (activity == null) return; // >>>>>>

            	    // The VR button shows only in VR mode, outside lite mode, on game version
            	    // 201605260 or newer, and only when vr_config.json exists in the index
            	    // directory.
            	    if (AppSettings.isVrMode() && !AppSettings.isLiteMode() && SceneManager.instance.getGameVersion() >= 201605260) {
			    		if (Utility.isFileExists(Utility.combinePath(AppSettings.getIndexFilePath(), "vr_config.json"))) {
			    			if (activity != null) {
			    				activity.runOnGLThread(new Runnable() {
			    					@Override
			    					public final void run() {
			    						if (activity != null) {
			    							activity.ShowVRBtn(1);
			    						}
			    					}
			    				});
			    			}
			    		}
			    	}
            	    
	    	    	if (activity == null) return; // >>>>>>

	        		// A download in progress shows its percent. Otherwise, if temp or new files
	        		// are waiting, the bar shows 100 and the files are applied; with neither, the
	        		// bar is hidden.
	        		if (indexProgress > 0 && indexProgress < 100 && activity != null) {
	        			activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
			    	    		if (activity != null) {
									activity.ShowIndexProgress(
											String.format(activity.getString(
													R.string.indexprogress_format),
													indexProgress));
			    	    		}
							}
	        			});
					} else if ((Utility.isFileExists(AppSettings.getIndexTempFilePath()) || Utility.isFileExists(AppSettings.getIndexNewFilePath())) && activity != null) {
		        		activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
				    	    	if (activity != null) {
									activity.ShowIndexProgress(
											String.format(activity.getString(
													R.string.indexprogress_format),
													100));
				    	    	}
							}
						});

		        		// The false argument applies the files and sets viewsDirty without
		        		// rebuilding; the rebuild then happens in waitRunnable after the next
		        		// resume.
		        		handleIndexDataChanged(false);
		        	} else {
						if (activity != null) {
							activity.runOnGLThread(new Runnable() {
								@Override
								public void run() {
					    	    	if (activity != null) {
										activity.HideIndexProgress();
					    	    	}
								}
							});
						}
	    	    	}
		        	
		        	if (activity != null) {
		        		BootStartupPrompt.show(activity);
		        	}
				}
			});
    	}
    }
    
    @Override
    public final void onPause() {
    	if (activity != null && activity.MainHandler != null) {
	    	// Resetting checkCount and removing waitRunnable stops a polling chain that started in
	    	// onResume from running while paused.
	    	checkCount = 0;
	    	activity.MainHandler.removeCallbacks(waitRunnable);
    	}
    	
    	super.onPause();

    	// The overlay is stopped on a new thread, and that thread also clears liveChannelStarted
    	// and liveSourceIndex so the next start plays from the beginning.
    	stopLiveOverlay(true);
    }

    @Override
    public final void onResume() {
    	super.onResume();
    	// waitRunnable runs 300 ms after resume with a fresh poll count; an earlier pending run is
    	// removed first so only one chain is active.
    	if (activity != null && activity.MainHandler != null) {
        	checkCount = 0;
        	activity.MainHandler.removeCallbacks(waitRunnable);
        	activity.MainHandler.postDelayed(waitRunnable, 300);
    	}
    }
    
    @Override
    public final void onDestroy() {
    	// Observers go first so no notification reaches the scene while the base class tears it
    	// down.
    	ObserverManager.getInstance().removeObserver(this);
		if (networkReceiver != null && activity != null) {
			try {
				activity.unregisterReceiver(networkReceiver);
			} catch(Exception e) {}
		}
		
    	super.onDestroy();
    }
    
    // Waits until no other scene or player is in front, then refreshes the pending tiles
    private final Runnable waitRunnable = new Runnable() {
		@Override
    	public final void run() {
			if (activity == null) return;
			if (SceneManager.instance.isSceneTypeNone() || PlayerActivity.getInstance() != null) {
				if (activity.MainHandler != null) {
					// checkCount climbs by one per 100 ms poll. After the 51st repost it is 51, so
					// the next run takes this branch, about 5.1 s after the initial 300 ms delay,
					// and gives up waiting.
					if (checkCount > 50) {
						viewsDirty = true;
			    		scheduleIndexRefresh();				
					} else {
						checkCount ++;
						activity.MainHandler.removeCallbacks(waitRunnable);
						activity.MainHandler.postDelayed(waitRunnable, 100);
					}
				}
				// Returning here skips the other resume work; in the give-up case it runs only
				// through the rebuild that scheduleIndexRefresh starts.
				return;
			}

			// Before onStart has queued the overlay setup, the overlay is not touched. After that,
			// config value 1 restarts playback and any other value stops the overlay off this
			// thread.
			if (liveOverlayReady) {
        		if (AppSettings.getConfigInt("config_innerlive", 0) == 1) { // 内嵌直播
        			if (!paused && activity != null) {
        				activity.runOnGLThread(new ShowLiveOverlayTask(IndexScene.this));
        			}
        		} else {
					new Thread(new HideLiveOverlayTask(IndexScene.this)).start();
        		}
			}
			
			showLastChannelTitle();

			// Each record tile update that was skipped while paused is drawn here, once per flag,
			// with alpha 0.
			if (favoriteDirty) {
				favoriteDirty = false;
				
    			int tileId = findTileId(Category.MYFAV);
				if (tileId > 0) {
	    			WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
	    			updateRecordTile(tileId, Category.MYFAV, webVideo, 0);
				}
			}
			
			if (historyDirty) {
				historyDirty = false;

    			int tileId = findTileId(Category.WEBVIDEORECENT);
				if (tileId > 0) {
	    			WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
	    			updateRecordTile(tileId, Category.WEBVIDEORECENT, webVideo, 0);
				}
			}
			
			if (networkSignalPending) {
				networkSignalPending = false;
				updateNetworkStatus();
			}
			
			// If no scene load has succeeded yet, a rebuild is forced on every resume until one
			// does.
			if (!sceneLoaded) {
				viewsDirty = true;
			}
			
			// When a rebuild is scheduled, userDataPending is cleared without calling
			// loadUserInfo; loadUserInfo runs from here only when no rebuild is scheduled.
			if (viewsDirty) {
				Utility.LogD("IndexRes", "NOTIFY_INDEXDATA_CHANGED updateViews");
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (activity != null) {
	    	    			activity.ShowIndexProgress(
	    	    					String.format(activity.getString(
	    	    							R.string.indexprogress_format),
	    	    							100));
						}
					}
				});
	    		scheduleIndexRefresh();
	    		userDataPending = false;
			} else if (userDataPending) {
				loadUserInfo();
			}
		}
    };
    
    /**
     * Maps each tile tag to its parsed tile. It is replaced as a whole by loadIndexViews,
     * initIndexData and scheduleIndexRefresh, and read from the GL thread and the main handler.
     */
    SparseArray<IndexTile> tiles;
    /**
     * Guards the check-and-set of indexDataInited and viewsInitialized in initIndexData, initViews
     * and loadIndexViews, so only one data setup and one view build start at a time.
     */
    private Object lock = new Object();
    private boolean viewsInitialized;
    /**
     * True from the start of a view build until onStart's posted work or a skipped or abandoned
     * build clears it; while true, notify type 1 does not apply new files at once.
     */
    private boolean indexSceneLoading;
    private long startTime;
    /**
     * Counts consecutive failed scene loads for the retry limit and goes back to 0 after any
     * successful load.
     */
    private int reloadCount;

	/**
	 * Rebuilds the scene from the current index files with ReloadScene. It returns at once until
	 * initIndexData has run or when no tiles parse, it clears paused itself, and it never opens a
	 * transfer target.
	 */
	public final void loadIndexViews() {
    	Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
	        	if (!indexDataInited) return;

	        	SparseArray<IndexTile> newTiles = loadTiles();
	        	if (newTiles == null || newTiles.size() == 0) return;

	        	// paused is cleared here so the GL-thread step below does not defer the build the
	        	// way initViews would.
	        	paused = false;
	        	viewsInitialized = false;
	    		tiles = newTiles;

	    		// Before the new tiles are shown, every scene stacked above this one is popped, so
	    		// the index is on top again. This loop ends only once getTopScene returns this
	    		// scene.
	    		for (;;) {
		    		BaseScene top = SceneManager.instance.getTopScene();
		    		if (top == IndexScene.this) {
		    			break;
		    		} else {
		    			SceneManager.instance.removeScene(top);
		    		}
	    		}

	    		// viewsInitialized under lock lets only one view build run at a time. Both this
	    		// path and initViews set it before posting to the GL thread, and clear it only to
	    		// allow a retry or a refresh.
	    		synchronized (lock) {
		    		if (viewsInitialized) return; // >>>>>>

		    		if (activity == null || activity.isFinishing() || activity.isDestoryed()) return; // >>>>>>
		    		
		    		Utility.LogD("IndexRes", "initViews duration = " + (System.currentTimeMillis() - startTime));

					viewsInitialized = true;
			    	indexSceneLoading = true;

			        // A finished progress value is set back to -1, so the progress checks that
			        // follow see no download in progress.
			        if (indexProgress == 100) {
			        	indexProgress = -1;
				    }

					// The overlay is stopped on this thread before the native scene is replaced.
					stopLiveOverlay(false);

					AppHelper.setAppState(AppState.IndexScene_InitView_Start);
					
					IndexResManager.syncIndexImages();

	    			if (activity == null || activity.isFinishing() || activity.isDestoryed()) return; // >>>>>>
		    		
			    	activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
			    			if (activity == null || activity.isFinishing() || activity.isDestoryed()) return; // >>>>>>
			    			
							if (paused) {
								viewsDirty = true;
								indexSceneLoading = false;
				            	return;
				            }

			    	    	// onDataReady fills loadedImageIds with the keys that the new scene
			    	    	// requests, so the old set is cleared first.
			    	    	loadedImageIds.clear();
			    	    	
			    	    	Utility.LogD("IndexRes", "start LoadScene");
				    		firstEnter = true;

				    		// Lite mode uses vr_config.json when that file exists; every other
				    		// case uses config.json.
				    		String configFile = "config.json";
				    		if (AppSettings.isLiteMode() && Utility.isFileExists(Utility.combinePath(AppSettings.getIndexFilePath(), "vr_config.json"))) {
				    			configFile = "vr_config.json";
				    		}
			    	    	
				    		SceneState enterState = IndexScene.this.enterState;
				    		IndexScene.this.enterState = SceneState.None;
                    	    // enterState is set to None while ReloadScene runs and is put back
                    	    // only if the load fails. That way a failed load does not lose the
                    	    // pending enter state.
                    	    boolean loaded = activity.ReloadScene(AppSettings.getIndexFilePath(), configFile, 0, sceneKey);
			    	    	Utility.LogD("IndexRes", "end LoadScene");
	        	    		if (!loaded) {
	        	    			IndexScene.this.enterState = enterState;
				    	    	Utility.LogD("IndexRes", "LoadScene failed");
				    	    	
				    	    	IndexResManager.logIndexRes("LoadScene failed");
				    	    	
				    	    	// A failed load is retried up to 5 times, 200 ms apart, and only
				    	    	// while no scene has loaded yet. After the fifth failure, or once
				    	    	// any load has succeeded, the views are marked dirty instead of
				    	    	// retried.
				    	    	if (!sceneLoaded && reloadCount < 5) {
				    	    		IndexResManager.logIndexRes("try to reload scene");				    	    		
				    	    		reloadCount ++;
				    	    		viewsInitialized = false;
				    	    		if (activity != null && activity.MainHandler != null) {
				    	    			activity.MainHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												Utility.runInBackground(new Runnable() {
													@Override
													public void run() {
														initViews(true);
													}
												});
											}
				    	    			}, 200);			    	    			
				    	    		}
				    	    		return;
				    	    	}
				    	    	viewsDirty = true;
				            	indexSceneLoading = false;
	        	    		} else {
	        	    			reloadCount = 0;
				    	    	sceneLoaded = true;
	        	    		}
						}
	    			});
				}
			}
    	});
    }

	/**
	 * Builds the index views on the GL thread. When a transfer is pending, it first tries to load
	 * the scene with the transfer target opened on top. reload is true on the initial build and on
	 * retries; on those paths the live overlay is left running, and after a successful load the
	 * pending transfer or the first live tile is started.
	 */
	public final void initViews(final boolean reload) {
		// reload is false only when scheduleIndexRefresh calls; initIndexData and the retry path
		// pass true, which allows the transfer or autoplay step after the load.
		synchronized (lock) {
			if (viewsInitialized) return; // >>>>>>

			if (activity == null || activity.isFinishing() || activity.isDestoryed()) return; // >>>>>>

			// A paused scene defers the build by setting viewsDirty, so waitRunnable runs it after
			// resume; viewsInitialized stays false so that later build can enter.
			if (paused) {
				viewsDirty = true;
				return;
			}

			Utility.LogD("IndexRes", "initViews duration = " + (System.currentTimeMillis() - startTime));

			viewsInitialized = true;
			indexSceneLoading = true;

			if (indexProgress == 100) {
				indexProgress = -1;
			}

			// On a refresh, the overlay is stopped here before the scene is replaced; on initial
			// builds and retries the running overlay is kept.
			if (!reload) {
				stopLiveOverlay(false);
			}

			AppHelper.setAppState(AppState.IndexScene_InitView_Start);

			IndexResManager.syncIndexImages();

			// This sleep runs while lock is held, so initIndexData and loadIndexViews wait too.
			// The elapsed < 10000 check caps the wait, so a stale or far-future ad start time
			// cannot block longer than 10 s. For example, with duration 5000 and elapsed 1200, it
			// sleeps 3800 ms.
			if (firstStart) {
				// keep the startup ad on screen for the rest of its duration
				AdImageResource resource = SplashAdCache.getCachedAd(AdPosition.Startup);
				if (resource != null && resource.duration > 0) {
					long elapsed = System.currentTimeMillis() - resource.startTime;
					if (resource != null && elapsed < resource.duration && elapsed >= 0 && elapsed < 10000) {
						try {
							Utility.LogD("IndexRes", "sleep: " + String.valueOf(resource.duration - elapsed));
							Thread.sleep(resource.duration - elapsed);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}

			if (activity == null || activity.isFinishing() || activity.isDestoryed()) return; // >>>>>>

			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (activity == null || activity.isFinishing() || activity.isDestoryed()) return; // >>>>>>

					if (paused) {
						viewsDirty = true;
						indexSceneLoading = false;
						return;
					}

					// loadedImageIds is emptied so the new scene's image requests are tracked from
					// an empty set.
					loadedImageIds.clear();

					Utility.LogD("IndexRes", "start LoadScene");
					firstEnter = true;

					String configFile = "config.json";
					if (AppSettings.isLiteMode() && Utility.isFileExists(Utility.combinePath(AppSettings.getIndexFilePath(), "vr_config.json"))) {
						configFile = "vr_config.json";
					}

					SceneState enterState = IndexScene.this.enterState;
					IndexScene.this.enterState = SceneState.None;

					// If the open-with-scene load fails, openScene is removed again and a plain
					// LoadScene follows. transferData is cleared either way, so the transfer is
					// attempted only once.
					BaseScene openScene = TileNavigator.createScene(activity, transferData);
					// createScene gives the scene that the transfer should open, or null; when it
					// is null the plain load below is used.
					boolean opened;
					if (openScene != null) {
						SceneManager.instance.addScene(openScene);
						opened = false;
						try {
							// A blank transfer title selects the variant without a title argument.
							if (Utility.stringIsEmpty(transferData.title)) {
								opened = activity.LoadSceneWithOpenScene(AppSettings.getIndexFilePath(), configFile, 0, sceneKey, openScene.getSceneName(), openScene.getSceneKey());
							} else {
								opened = activity.LoadSceneWithOpenSceneTitle(AppSettings.getIndexFilePath(), configFile, 0, sceneKey, openScene.getSceneName(), transferData.title, openScene.getSceneKey());
							}
						} catch (Throwable ignore) {}
						if (!opened) {
							SceneManager.instance.removeScene(openScene);
						}
						// transferData is cleared whenever createScene returned a scene. So
						// StartPlayerTask further down is posted only when a transfer existed but
						// createScene returned null for it.
						transferData = null;
					} else {
						opened = false;
					}

					if (activity == null || activity.isFinishing() || activity.isDestoryed()) return; // >>>>>>

					// opened being true means the combined load already succeeded, so LoadScene is
					// only called when no transfer scene was opened.
					boolean loaded = !opened ? activity.LoadScene(AppSettings.getIndexFilePath(), configFile, 0, sceneKey) : opened;
					Utility.LogD("IndexRes", "end LoadScene");
					if (!loaded) {
						IndexScene.this.enterState = enterState;
						Utility.LogD("IndexRes", "LoadScene failed");

						IndexResManager.logIndexRes("LoadScene failed");

						// The retry calls initViews(true), so the overlay is not stopped again and
						// the transfer or autoplay step still runs after a later success.
						if (!sceneLoaded && reloadCount < 5) {
							IndexResManager.logIndexRes("try to reload scene");
							reloadCount ++;
							viewsInitialized = false;
							if (activity != null && activity.MainHandler != null) {
								activity.MainHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										Utility.runInBackground(new Runnable() {
											@Override
											public void run() {
												initViews(true);
											}
										});
									}
								}, 200);
							}
							return;
						}
						viewsDirty = true;
						indexSceneLoading = false;
					} else {
						reloadCount = 0;
						sceneLoaded = true;
					}

					// The inner null check repeats the outer one, but it keeps the early return
					// safe if activity is cleared between the two.
					if (reload && activity != null && !activity.isFinishing() && !activity.isDestoryed() && activity.MainHandler != null) {
						// transferData is read again here, after the open attempt above may have
						// cleared it.
						if (activity == null || activity.MainHandler == null) return; // >>>>>>
						if (transferData != null) {
							// postAtFrontOfQueue runs the player launch ahead of anything else
							// already queued on the main handler.
							activity.MainHandler.postAtFrontOfQueue(new StartPlayerTask(IndexScene.this));
						} else {
							if (AppSettings.getConfigInt("config_innerlive", 0) == 2) { // 直接播放
								// Mode 2 autoplays the first live tile only when the scene was not
								// created with its own valid transfer bundle.
								if (!hasInitialTransfer) {
									activity.MainHandler.postAtFrontOfQueue(new StartFirstTileTask(IndexScene.this));
								}
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Set once the playback thread commits to a channel. stopLiveOverlay clears it, and so does a
	 * negative result from the overlay play call, so playFirstLiveChannel can try again.
	 */
	boolean liveChannelStarted;
	/**
	 * -1 means no source has played since the last stop; otherwise it holds the source index of
	 * the first successful play.
	 */
	int liveSourceIndex = -1;
	/**
	 * Picks the first channel of Category.LIVERECENT on a new thread and swaps in the default
	 * channel when the first one is the CIBNLiveChannel subclass. After a stop it fetches sources
	 * before playing; when a source has already played, it plays the channel directly.
	 */
	final void playFirstLiveChannel() {
		if (paused || activity == null) return;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// A second call made while a channel is already started ends here, so only one
				// playback attempt runs until a stop or failure clears the flag.
				if (liveChannelStarted) return;

    			if (paused || activity == null) return;

                liveChannelStarted = true;
                LiveChannel firstChannel = LiveChannelManager.getInstance().getFirstChannel(Category.LIVERECENT);
				if (firstChannel == null) return;

			    if (firstChannel instanceof CIBNLiveChannel) {
					firstChannel = LiveChannelManager.getInstance().getDefaultChannel();
				}
				if (firstChannel == null) return;

				final LiveChannel channel = firstChannel;
				
				if (liveSourceIndex < 0) {
			    	// A custom channel only has its sources cleared on this path; nothing is
			    	// played for it.
			    	if (channel.isCustomChannel()) {
			    		channel.setSources(null);
			    	} else {
			    		channel.resetSourceKey();
			    		LiveChannelManager.getInstance().getLiveChannelSource(new LiveChannelSourceCallback(channel.channelId, channel.sourceKey){
			   			 @Override
			   			 public void onCompleted(LiveChannelSourceInfo info) {
			   				if (paused || activity == null) return;

			   				if (channel.channelId.equals(channelId) && channel.sourceKey == key && (info == null || info.getCopyrightCode() == 0)) {
		    			 		channel.setSources(info == null ? null : info.getSourceList());
		    					// played belongs to this callback object, so one source request
		    					// starts playback at most once.
		    					if (!played) {
		    						played = true;
		    						Utility.runInBackground(new Runnable(){
		    							@Override
		    							public void run() {
		    								playLiveChannel(channel);
		    							}
		    						});
		    					}		    		
		   				 	}
		   			 	}
			        });        
	    			}
				} else {
					playLiveChannel(channel);
				}
			}    		    		    		
	}).start();
	}

	/**
	 * The first call records the channel's source index. A later call with that same index
	 * returns, so one source is not restarted. For example, after a failure moves source 0 to 1,
	 * index 1 differs from the stored 0 and playback goes ahead.
	 */
	private void playLiveChannel(LiveChannel channel) {
		if (liveSourceIndex < 0) {
			liveSourceIndex = channel.sourceIndex;
		} else if (liveSourceIndex == channel.sourceIndex) {
			return; // >>>>>>
		}
		if (channel != null && channel.getSourceSize() != 0) {
			final String title = channel.title;
			activity.runOnGLThread(new SetLiveOverlayTitleTask(IndexScene.this, title));

			// A source the P2P plugin does not claim, or any source when there is no plugin, goes
			// straight to the ready callback. A P2P source is prepared first, and the plugin calls
			// this scene back when it is ready.
			P2PPlayerPluginManager plugin = PluginFactory.single().getP2PPlugin();
			if (plugin == null || !plugin.isP2PPlaySource(channel.getCurrentSource())) {
				P2PPlayerReadyCallbackWithBasePlaySource(channel.getCurrentSource());
			} else {
				plugin.setPreparedCallback(IndexScene.this);
				plugin.prepareP2PPlayer(channel.getCurrentSource());
			}
		}
	}

	/**
	 * Passed to StopLiveOverlay and set back to 0 after each stop or play call; setOverlayState is
	 * its only other writer.
	 */
	int overlayState;
	/**
	 * -1 means no download progress; values from notify type 2 are stored as given, and 100 is
	 * treated as finished by the view builders.
	 */
	private int indexProgress = -1;
	/**
	 * Both branches clear the overlay fields the same way. During a manual library update the
	 * native stop call is skipped, but the fields are still reset.
	 */
	private void stopLiveOverlay(boolean async) {
		if (async) {
	    	new Thread(new Runnable() {
				@Override
				public void run() {
					if (activity != null) {
						if (!LibUpdater.isManualUpdate()) {
							activity.StopLiveOverlay(overlayState);
						}
			    		overlayState = 0;
			    		liveChannelStarted = false;
			    		liveSourceIndex = -1;
				        Utility.LogD("IndexRes", "StopLiveOverlay");
					}
				}
	    	}).start();
		} else if (activity != null){
			if (!LibUpdater.isManualUpdate()) {
				activity.StopLiveOverlay(overlayState);
			}
    		overlayState = 0;
    		liveChannelStarted = false;
    		liveSourceIndex = -1;
	        Utility.LogD("IndexRes", "StopLiveOverlay");
		}
	}
	
	/**
	 * Stores the state that the next stopLiveOverlay passes to StopLiveOverlay.
	 */
	public final void setOverlayState(int overlayState) {
		this.overlayState = overlayState;
	}
	
	/**
	 * False until onStart's posted work has queued the overlay setup; waitRunnable starts or stops
	 * the overlay only after that.
	 */
	private boolean liveOverlayReady;
	/**
	 * Holds a last-channel label that notify received; it is cleared only after showLabel has been
	 * called with it.
	 */
	private String pendingLastChannelTitle;
	/**
	 * The label is shown 1000 ms later and only if the scene is still not paused then; otherwise
	 * the title stays pending for the next call from waitRunnable.
	 */
	private void showLastChannelTitle() {
		if (!Utility.stringIsEmpty(pendingLastChannelTitle) && activity != null && activity.MainHandler != null && !paused) {
			activity.MainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!paused && activity != null) {
						showLabel(30000, 31001, pendingLastChannelTitle);
						pendingLastChannelTitle = null;
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * Once true, initIndexData returns early; loadIndexData sets it back to false, so each
	 * loadIndexData call allows one more data setup.
	 */
	private boolean indexDataInited;
	/**
	 * This retry budget is shared by all calls and is never refilled, so at most 10 deferrals
	 * happen over the scene's lifetime.
	 */
	private int sceneWaitCount = 10;
	private boolean sceneLoaded;
	/**
	 * While no scene type is set yet, this retries every 100 ms, up to 10 times, and only on
	 * cocos2d 201412230 or newer. Older builds, or the case after the retries run out, sleep 200
	 * ms once and carry on.
	 */
	public final void loadIndexData() {
	    try {
	    	boolean hasIndexFiles = false;
			// The wait applies only when an activity and its MainHandler exist; without them,
			// loading goes on at once.
			if (!SceneManager.instance.hasSceneType()) {
				if (activity != null && activity.MainHandler != null) {
        	    	Utility.LogD("IndexRes", "getIndexData SceneChanging");
        	    	if (LibUpdater.getLibVersion("cocos2d") >= 201412230 && sceneWaitCount > 0) {
        	    		sceneWaitCount --;
    	    			activity.MainHandler.postDelayed(new Runnable() {
    						@Override
    						public void run() {
    							loadIndexData();
    						}
            	    	}, 100);    	    			
    	    			
    	    			return;
        	    	}
    	    		
    	    		try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
				}
    	    }
			
    	    // Cleared before the files are touched, so the initIndexData queued below does not
    	    // return early.
    	    indexDataInited = false;
    	    
    	    // A downloaded temp set is renamed to the new-file path, and the interrupted-build
    	    // check below is skipped.
    	    if (Utility.isFileExists(AppSettings.getIndexTempFilePath())) {
				Utility.RenameFile(AppSettings.getIndexTempFilePath(), AppSettings.getIndexNewFilePath());
    		    hasIndexFiles = true;	    	    
    	    }
    	    
    	    // If the last run stopped at IndexScene_InitView_Start and no freshly downloaded temp
    	    // files exist, the new-file set is treated as bad. It is deleted, and
    	    // initIndexData(true) falls back to the backup or the bundled defaults.
    	    if (!hasIndexFiles && AppHelper.savedAppState == AppState.IndexScene_InitView_Start) {
				Utility.deleteFile(new File(AppSettings.getIndexNewFilePath()));
				Utility.runInBackgroundAsync(new Runnable() {
					@Override
					public void run() {
						initIndexData(true);
					}
	    		});
    	    } else {
    		    // The new set is copied into the index directory here, before initIndexData(false)
    		    // parses it.
    		    if (Utility.isFileExists(AppSettings.getIndexNewFilePath())) {
    				applyNewIndexFiles();
    			}

    		    Utility.runInBackgroundAsync(new Runnable() {
					@Override
					public void run() {
						initIndexData(false);
					}
				});
    		    
    		    // Asks the refresh thread to check the server's index data; its result comes back
    		    // through notify with notify_indexdata_changed.
    		    if (CheckRefreshThread.instance != null) {
	    	    	CheckRefreshThread.instance.checkIndexData(true);
    		    }
	    	}
	    } catch (Exception e) {
		}
	}

	/**
	 * Loads tiles once per cycle, guarded by indexDataInited. The fallback order is new files,
	 * then backup files, then the bundled default zip, each tried only if the one before it gave
	 * no tiles or was missing.
	 */
	private void initIndexData(boolean checkNewFiles) {
		synchronized (lock) {
			if (indexDataInited) return; // >>>>>>
			
			if (activity == null) return; // >>>>>>

			Utility.LogD("IndexRes", "initIndexData duration = " + (System.currentTimeMillis() - startTime));
			indexDataInited = true;
			
			AppHelper.setAppState(AppState.IndexScene_InitData_Start);
			
			if (checkNewFiles) {
    	    	// The temp set is renamed first so applyNewIndexFiles can pick up a fresh download
    	    	// as well as an existing new set.
    	    	Utility.RenameFile(AppSettings.getIndexTempFilePath(), AppSettings.getIndexNewFilePath());

			    if (!applyNewIndexFiles()) {
			    	if (!applyBackupIndexFiles()) {
				    	copyDefaultIndexRes();
			    	}
			    }
			}
	    	
	    	// If any image listed in images.json is missing, the backup set is copied over the
	    	// current files.
	    	if (!isImagesReady()) {
		    	applyBackupIndexFiles();
	    	}
			
    		// loadTiles also replaces newTabs and starts pre-downloads of app tiles as a side
    		// effect of parsing.
    		tiles = loadTiles();
    		// An empty tile set means index.json is missing or unusable. The backup is tried
    		// first, and the bundled defaults come last.
    		if (tiles.size() <= 0) {
    			if (applyBackupIndexFiles()) {
    				tiles = loadTiles();
    			}
    			if (tiles.size() <= 0) {
    				copyDefaultIndexRes();
    				tiles = loadTiles();
    			}
    		}
    		
    		AppHelper.setAppState(AppState.IndexScene_InitData_End);

    		// The view build runs on another background thread with reload true, so the transfer
    		// or autoplay step follows a successful load.
    		if (activity != null) {
        		Utility.runInBackground(new Runnable() {
					@Override
					public void run() {
						initViews(true);
					}
        		});
    		}
		}
	}
	
	/**
	 * Tiles are parsed in the background. The swap is then delayed 500 ms on the main handler and
	 * re-checks paused and viewsDirty, so a pause in that window cancels the rebuild while leaving
	 * viewsDirty set.
	 */
	private void scheduleIndexRefresh() {
        Utility.runInBackground(new Runnable() {
        	@Override
        	public void run() {
        		// The background step checks the same conditions as the delayed step, so a pause
        		// before parsing skips loadTiles entirely.
        		if (paused || !viewsDirty || activity == null) return;
        		final SparseArray<IndexTile> newTiles = loadTiles();
	    		// An empty parse keeps the current tiles and viewsDirty, so the next resume tries
	    		// the refresh again.
	    		if (newTiles.size() <= 0 || activity == null || activity.MainHandler == null) return; // >>>>>>
	    		activity.MainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
			    		if (paused || !viewsDirty || activity == null) return;
			    		viewsDirty = false;
						// viewsInitialized is cleared so initViews passes its guard; tiles are
						// swapped on the main thread before the build starts.
						viewsInitialized = false;
						tiles = newTiles;
						Utility.runInBackground(new Runnable() {
							@Override
							public void run() {
								initViews(false);
							}
						});
					}        			
        		}, 500);
        	}
        });
	}

	/**
	 * If SetLabelText reports failure, for example because the tile is not built yet, the label is
	 * retried every 1000 ms with no limit until it succeeds or activity is gone.
	 */
	private void showLabel(final int tileId, final int labelId, final String label) {
		// Empty labels are ignored. The native call runs on the GL thread and a failed call is
		// queued again on the main handler, so retries alternate between the two threads.
		if (!Utility.stringIsEmpty(label) && activity != null) {
	    	activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (activity != null && !activity.SetLabelText(tileId, labelId, label)) {
						if (activity != null && activity.MainHandler != null) {
							activity.MainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									showLabel(tileId, labelId, label);
								}}, 1000);
						}
					}
				}
	    	});			
		}
	}
	
	/**
	 * While paused, the level is dropped and only networkSignalPending is set; waitRunnable then
	 * reads the current status again instead of replaying this value.
	 */
	private void updateNetSignal(final int level) {
		if (activity != null) {
			if (paused) {
				networkSignalPending = true;
			} else {
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						try {
							activity.UpdateNetSignal(level);
						} catch(Throwable ignore) {}
					}
				});
			}
		}
	}

	/**
	 * Signal levels sent to the UI: 1 is Ethernet, 2 is WWAN, 3 is no network, and 4 is unknown.
	 * WiFi passes the measured signal level instead.
	 */
	private void updateNetworkStatus() {
    	Reachability.NetworkStatus status = Reachability.getNetworkStatus();
    	if (status == Reachability.NetworkStatus.Ethernet) {
    		updateNetSignal(1);
    	} else if (status == Reachability.NetworkStatus.None) {
    		updateNetSignal(3);
    	} else if (status == Reachability.NetworkStatus.WWAN) {
    		updateNetSignal(2);
    	} else if (status == Reachability.NetworkStatus.WiFi) {
    		updateNetSignal(Reachability.getWifiSignalLevel(activity));
    	} else if (status == Reachability.NetworkStatus.Unknown) {
    		updateNetSignal(4);
    	}
	}
	
	private boolean favoriteDirty;
	private boolean historyDirty;
	/**
	 * A record tile update that could not be applied while paused is flagged here. waitRunnable
	 * redraws it on the next resume.
	 */
	private void markDirty(int recordId) {
		// Ids are compared with the tags of the favorite and history record tiles; any other id,
		// or 0 when such a tile is missing and the id is not 0, sets no flag.
		if (recordId == findTileId(Category.MYFAV)) {
			favoriteDirty = true;
		} else if (recordId == findTileId(Category.WEBVIDEORECENT)) {
			historyDirty = true;
		}
	}
	
	/**
	 * Every path that cannot draw, because the scene is paused or activity is gone before or
	 * during the GL step, calls markDirty so waitRunnable redraws the tile after resume.
	 */
	private void updateRecordTile(final int tileId, final int recordId, final WebVideo webVideo, final int alpha) {
    	if (activity != null && !paused) {
	    	activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (activity == null || paused) {
						markDirty(recordId);
						return;
					}
					try {
			            String title = "";
			            String label = "";
			            String icon = "";
			            int videoId = 0;
			            int episodeCount = 0;
			            // A null record gives an empty tile with a placeholder title for history
			            // or favorites, and 0 for the video id and episode count.
			            if (webVideo != null) {
			            	videoId = webVideo.id;
			                title = webVideo.name != null ? webVideo.name : "";
			                label = webVideo.label != null ? webVideo.label : "";
			                icon = webVideo.icon != null ? webVideo.icon : "";
			                episodeCount = webVideo.episodeCount;
			            } else {
			            	if (recordId == Category.WEBVIDEORECENT) {
			            		title = Utility.getContext().getString(R.string.label_no_playhistory);
			            	} else if (recordId == Category.MYFAV) {
			            		title = Utility.getContext().getString(R.string.label_no_myfavorite);
			            	}
			            }
						if (activity != null && !paused) {
							// tileId - tileId % 10000 rounds down to the parent tile group. For
							// example, 31001 gives 30000.
							activity.UpdateTileContent(tileId - tileId % 10000, tileId, videoId, Utility.checkNullString(title), Utility.checkNullString(label), Utility.checkNullString(icon), episodeCount, alpha);
						} else {
							markDirty(recordId);
						}
		            } catch (Exception ex) {
		                ex.printStackTrace();
		            }
				}
	    	});
    	} else {
    		markDirty(recordId);
    	}
	}
	
	private ArrayList<Integer> hideTileIds;
	private boolean userDataPending;
	private void loadUserInfo() {
        // User data is loaded only on game version 201507310 or newer and not for the app type
        // excluded here; while paused, userDataPending defers it to waitRunnable.
        if (activity != null && SceneManager.instance.getGameVersion() >= 201507310 && Utility.getAppType() != AppType.MoliTVCIBN) {
 	       if (paused) {
	    	   userDataPending = true;
	       } else {
	    	   userDataPending = false;
	    	   activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (activity != null) {
							try {
								activity.LoadUserData(Utility.checkNullString(WeixinUserInfo.getUserInfoJson()));
							} catch(Throwable ignore) {}
						}
					}
		    	});
	       }
        }
	}
	
	@Override
	public final void P2PPlayerReadyCallbackWithBasePlaySource(BasePlaySource source) {
		// The header is built in two steps. Cookies for http or rtmp URLs come first, then each
		// source header entry as "Key: Value\r\n". For example, cookie a=1 and User-Agent X give
		// "Cookie: a=1\r\nUser-Agent: X\r\n".
		String header = "";
		if (source != null && !TextUtils.isEmpty(source.url) && 
				(source.url.toLowerCase().startsWith("http://")
			  || source.url.toLowerCase().startsWith("rtmp://"))) {
			String cookies = null;
			try {cookies = CookieManager.getInstance().getCookie(source.url);} catch(Exception e) {}
			if (cookies != null && cookies.length() > 0) {
				header = "Cookie: " + cookies + "\r\n";
			}
		}
		
		if (source != null) {
			Map<String, String> map = source.getHttpHeader();
			if (map != null && map.size() > 0) {
				String userAndAgent = "";
				for(Map.Entry<String, String> entry : map.entrySet()) {
					userAndAgent += String.format("%s: %s\r\n", entry.getKey(), entry.getValue());
				}
				header += userAndAgent;
			}
		}
		
		String url = source != null ? source.url : null;
		try {
        // A paused scene, a missing activity or an empty URL plays nothing; a manual library
        // update also skips the native call.
        if (!paused && activity != null && url != null && url.length() > 0) {        	
        	if (!LibUpdater.isManualUpdate()) {
	        	int result = -1;
	        	try {
	        		// If the header-aware native call throws, the plain PlayLiveOverlay call is
	        		// used instead.
	        		result = activity.PlayLiveOverlayWithHeader(url, Utility.checkNullString(header));
	        	} catch(Throwable ignore) {
	        		result = activity.PlayLiveOverlay(url);
	        	}
	        	
	        	overlayState = 0;
	        	Utility.LogD("IndexRes", "PlayLiveOverlay");

	        	// A negative result moves the first live channel to its next source and restarts
	        	// the live-channel playback.
	        	if (result < 0) {
	        		if (!paused && activity != null) {
	        			// liveChannelStarted is cleared before the retry, so playFirstLiveChannel
	        			// can commit again and play the advanced source.
	        			LiveChannelManager.getInstance().getFirstChannel(Category.LIVERECENT).nextSource();
	        			
	        			liveChannelStarted = false;
	        			
	        			playFirstLiveChannel();
	        		}
	        	}
        	}
        }
		} catch(Throwable ignore) {
		}
	}

    @Override
    public final void notify(String name, Object para1, Object para2) {
    	if (activity == null) return;
    	
    	// A title passed in para2 is formatted like the saved-channel label; without one, the
    	// title of tile 30001 is used as it is.
    	if (name.equals("notify_lastlivechannel_changed")) {
    		if (para2 != null && para2 instanceof String) {
    			pendingLastChannelTitle = String.format(activity.getString(R.string.format_lastlivechannel), (String)para2);
    		} else {
    			if (tiles != null) {
	    			IndexTile tile = tiles.get(30001);
	    			if (tile != null && tile.data != null) {
						pendingLastChannelTitle = tile.data.title;
	    			}
    			}
    		}
    		
    		showLastChannelTitle();
    	
    	} else if (name.equals("notify_myfavorite_changed")) {
			// The flag is set even when paused; the redraw is posted only while not paused, and
			// otherwise waitRunnable draws it after resume.
			favoriteDirty = true;
    		if (!paused && activity != null && activity.MainHandler != null) {
    			activity.MainHandler.postDelayed(new Runnable() {
    				@Override
    				public void run() {
    	    			if (!paused && favoriteDirty) {
	    	    			favoriteDirty = false;
	    	    			
	    	    			int tileId = findTileId(Category.MYFAV);
							if (tileId > 0) {
				    			WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
				    			updateRecordTile(tileId, Category.MYFAV, webVideo, 0);
							}
    					}
    				}
    			}, 300);
    		}
    	} else if (name.equals("notify_webvideoplayposition_changed") || name.equals("notify_webvideoplayhistory_changed")) {
    		// Position and history changes only set the flag; the history tile is redrawn by
    		// waitRunnable on the next resume.
    		historyDirty = true;
    	
    	} else if (name.equals("notify_networkstatus_changed")) {
    		updateNetworkStatus();
    	
    	} else if (name.equals("notify_wifisignal_changed")) {
			updateNetSignal(Reachability.getWifiSignalLevel(activity));
    	
    	} else if (name.equals("notify_userinfo_changed")) {
    		loadUserInfo();
    		
    	} else if (name.equals("notify_indexdata_changed")) {
    		// type 0 means the request failed, type 1 means the request finished (para2 true if
    		// new data arrived), and type 2 is a progress value in para2.
    		final int type = (Integer)para1;
    		Utility.LogD("IndexRes", "NOTIFY_INDEXDATA_CHANGED type=" + type);
    		if (type == 0) {
    			indexProgress = -1;
				Utility.LogD("IndexRes", "getIndexData error");
    	    	StatHelper.countType("GetIndexRes", "RequestError");
        		if (activity != null && !paused && isEntered()) {
					activity.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							if (activity != null && !paused) {
								try {
									activity.HideIndexProgress();
								} catch(Throwable ignore) {
								}
							}
						}
    	    		});
        		}
    			// After a failed request, whatever is on disk is loaded; if the data was already
    			// set up this cycle, the call returns early.
    			initIndexData(false);
    		} else if (type == 1) {
    			if ((Boolean)para2) {
    				// If the data was already initialised, new files are applied right away only
    				// when the views are built and no load is in progress. Otherwise they are
    				// picked up on the next view build or refresh.
    				if (indexDataInited) {
    					Utility.LogD("IndexRes", "getIndexData indexDataInited");
	    		    	StatHelper.countType("GetIndexRes", "UpdatedButTimeout");
	    				if (viewsInitialized && !indexSceneLoading) {
	    					handleIndexDataChanged(true);
	    				}
    				} else {
    					indexProgress = -1;
	    		    	Utility.LogD("IndexRes", "getIndexData");
	    		    	StatHelper.countType("GetIndexRes", "Updated");
	    				// The first fresh data of a cycle goes through initIndexData(true), which
	    				// renames and applies the downloaded set before parsing.
	    				initIndexData(true);
    				}
    			} else {
    				indexProgress = -1;
    				Utility.LogD("IndexRes", "getIndexData latest");
	    	    	StatHelper.countType("GetIndexRes", "Latest");
	    			initIndexData(false);
    			}	    			
    		} else if (type == 2) {
    			final int progress = (Integer)para2;
    			Utility.LogD("IndexRes", "progress1=" + progress);
        		// Repeated values are ignored, so the bar is only redrawn when the percent
        		// changes.
        		if (indexProgress != progress) {
            		indexProgress = progress;
            		if (activity != null && !paused && isEntered()) {
            			Utility.LogD("IndexRes", "progress2=" + progress);
						activity.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								if (activity != null && !paused) {
									activity.ShowIndexProgress(String.format(
											activity.getString(R.string.indexprogress_format),
											indexProgress));
								}
							}
	    	    		});
            		}
        		}
    		}
    	}
    }
	
    @Override
    public final boolean handleKeyEvent(int keyCode, int action) {
        return super.handleKeyEvent(keyCode, action);
    }
    
	@Override
	public final boolean handleEvent(int type, int key, int result) {
		// Every event is logged as a click before the type is examined.
		if (activity == null) return false;

		logClick("indexScene", type, key, result);
		
        if (type == 1) {
        	// When isUiResPending returns false, the click is left unhandled and is not passed to
        	// the base class.
        	if (!IndexResManager.isUiResPending()) return false; // >>>>>>
        	
            if (tiles != null && !paused) {
            	IndexTile indexTile = tiles.get(key);
            	if (indexTile != null && !Utility.stringIsEmpty(indexTile.partner)) {
					AnalyticsHelper.onEvent(Utility.getContext(), indexTile.partner + "_Tile_Click");
            	}
            	
            	if (indexTile != null) {
	            	if (indexTile.data != null) {
	            		// The stat key joins type and value, so type 3 with value 12 is counted as
	            		// "3_12".
	            		StatHelper.countType("TileClicked", String.format("%d_%d", indexTile.data.type, Utility.parseInt(indexTile.data.value)));
	            	}
	                // If handleDataCall consumes the tile's JSON, openTransfer is not called.
	                if (AppHelper.handleDataCall(1, indexTile.json)) {
	            		return true; // >>>>>>
	                }
            	
	            	TileNavigator.openTransfer(activity, indexTile.data, "tile", key);
            	}
            }
        	
            return true;
		} else {
			if (type == 2) {
				if (!paused) {
			    	// Overlay events open the recent live category as a Live transfer unless
			    	// paused, and they are reported handled either way.
			    	TileNavigator.openTransfer(activity, new TransferData(TileData.TileDataType.Live.ordinal(), Category.LIVERECENT), "overlay" , null);
				}
				return true;
			} else if (type == 15) {
				// The tab whose index equals key has its version stored, so the next onStart no
				// longer marks it new. This branch has no return, so the event also reaches the
				// base class.
				if (newTabs != null && newTabs.size() > 0) {
					NewTab newTab = null;
					for(NewTab tab : newTabs) {
						if (tab.index == key) {
							newTab = tab;
							break;
						}
					}
					
					if (newTab != null) {
						final NewTab tab = newTab;
						Utility.runInBackgroundAsync(new Runnable() {
							@Override
							public void run() {
								AppSettings.setConfig("hltabindex_" + tab.tag, String.valueOf(tab.version));
							}
						});
					}
				}
			} else if (type == 26) {
				// Events before the scene has entered are reported handled without redrawing
				// anything.
				if (isEntered()) {
					int tileId = findTileId(Category.WEBVIDEORECENT);
					// Only record tiles inside the group named by key are refreshed. For example,
					// a tile id of 31002 matches key 30000.
					if (tileId > 0 && tileId - tileId % 10000 == key) {
		    	    	WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(Category.WEBVIDEORECENT);
						updateRecordTile(tileId, Category.WEBVIDEORECENT, webVideo, 1);
					}
					
					tileId = findTileId(Category.MYFAV);
					if (tileId > 0 && tileId - tileId % 10000 == key) {
		    	    	WebVideo webVideo = WebVideo.getLocalRecordWebVideoInfo(Category.MYFAV);
						updateRecordTile(tileId, Category.MYFAV, webVideo, 1);
					}
					
					if (hideTileIds != null && !hideTileIds.isEmpty()) {
						try {
							for(Integer tileIdValue : hideTileIds) {
								tileId = tileIdValue;
								if (tileId - tileId % 10000 == key) {
									// The first argument rounds key down to its group. For
									// example, key 30000 with hidden tile 31004 hides it inside
									// group 30000.
									activity.HideTile(key - key % 10000, tileId);
								}
							}
						} catch(Throwable ignore) {}
					}
					
					// Group 30000 also gets the saved last-channel label again.
					if (key == 30000) {
					    String channelTitle = LiveChannelManager.getLastSavedLiveChannelTitle();
					    if (!Utility.stringIsEmpty(channelTitle) && activity != null) {
					    	showLabel(30000, 31001, String.format(activity.getString(R.string.format_lastlivechannel), channelTitle));
					    }				    
					}
				}
				
				return true;
			}
		}
		
		return super.handleEvent(type, key, result);
	}
	
	/**
	 * Nothing happens unless a new set exists after the rename; then it is applied, backed by the
	 * backup set when images are missing, and the views are marked dirty.
	 */
	private void handleIndexDataChanged(boolean updateImmediate) {
		Utility.LogD("IndexRes", "handleIndexDataChanged updateImmediate=" + updateImmediate);
		Utility.RenameFile(AppSettings.getIndexTempFilePath(), AppSettings.getIndexNewFilePath());
	    if (applyNewIndexFiles()) {
	    	if (!isImagesReady()) {
		    	applyBackupIndexFiles();
	    	}

	    	viewsDirty = true;
	    	
	    	if (updateImmediate) {
	    		scheduleIndexRefresh();
	    	}
	    }			
	}
	
	/**
	 * Replaces the index directory with the new file set but keeps the listed shared background
	 * and UI images. The new set is copied over the top afterwards.
	 */
	private static boolean applyNewIndexFiles() {
		// Only regular files directly in the index directory are deleted, and subdirectories are
		// left alone. For example, index.json is removed while bg.jpg stays unless the new set
		// replaces it.
		boolean success = false;
		if (Utility.isFileExists(AppSettings.getIndexNewFilePath())) {
			String indexFilePath = AppSettings.getIndexFilePath();
			File indexFileDir = new File(indexFilePath);
			if (!indexFileDir.exists()) {
				indexFileDir.mkdirs();
			} else {
				File[] files = indexFileDir.listFiles();				
				for (File file : files) {
					if (!file.isFile()) continue;
					
					if (!file.getName().equalsIgnoreCase("start.jpg")
						&& !file.getName().equalsIgnoreCase("bg.jpg")
						&& !file.getName().equalsIgnoreCase("bg.png") 
						&& !file.getName().equalsIgnoreCase("tab_focused.png")
						&& !file.getName().equalsIgnoreCase("tab_default.png")
						&& !file.getName().equalsIgnoreCase("loading.png") 
						&& !file.getName().equalsIgnoreCase("bg_prompt.png")
						&& !file.getName().equalsIgnoreCase("bg_videolist.png")
						&& !file.getName().equalsIgnoreCase("bg_videoinfo.jpg")
						&& !file.getName().equalsIgnoreCase("vr_exit.png")
						&& !file.getName().equalsIgnoreCase("vr_focus.png")) {
						file.delete();
					}
				}				
			}				
			// The copy happens even when the directory had to be created, and success means only
			// that the source set existed.
			Utility.copyFile(AppSettings.getIndexNewFilePath(), indexFilePath);
			success = true;				
		}
		
		return success;
  	}

  	/**
  	 * Same replacement as applyNewIndexFiles with the backup set as the source; it returns false
  	 * when there is no backup, which lets callers fall through to the bundled defaults.
  	 */
  	private static boolean applyBackupIndexFiles() {
  		boolean success = false;
  		if (Utility.isFileExists(AppSettings.getIndexBackupFilePath())) {
  			String indexFilePath = AppSettings.getIndexFilePath();
  			File indexFileDir = new File(indexFilePath);
  			if (!indexFileDir.exists()) {
  				indexFileDir.mkdirs();
  			} else {
  				File[] files = indexFileDir.listFiles();				
  				for (File file : files) {
  					if (!file.isFile()) continue;
					
  					if (!file.getName().equalsIgnoreCase("start.jpg")
  						&& !file.getName().equalsIgnoreCase("bg.jpg")
  						&& !file.getName().equalsIgnoreCase("bg.png")
  						&& !file.getName().equalsIgnoreCase("tab_focused.png")
						&& !file.getName().equalsIgnoreCase("tab_default.png")
  						&& !file.getName().equalsIgnoreCase("loading.png") 
  						&& !file.getName().equalsIgnoreCase("bg_prompt.png")
 						&& !file.getName().equalsIgnoreCase("bg_videolist.png")
 						&& !file.getName().equalsIgnoreCase("bg_videoinfo.jpg")
						&& !file.getName().equalsIgnoreCase("vr_exit.png")
						&& !file.getName().equalsIgnoreCase("vr_focus.png")) {
  						file.delete();
  					}
  				}				
  			}				
			Utility.copyFile(AppSettings.getIndexBackupFilePath(), indexFilePath);
			success = true;				
  		}
  		
  		return success;
  	}
  	
  	/**
  	 * The screen-specific archive is chosen with tablet screens tested first, then large screens,
  	 * then 720 as the default; the shared index_res.zip is extracted after it into the same
  	 * directory.
  	 */
  	private static void copyDefaultIndexRes() {
  		String indexFileDir = AppSettings.getIndexFilePath();
	    String indexResZip = null;
		if (AppHelper.isTabletScreen()) {
			indexResZip = "index_res_mipad.zip";
		} else if (AppHelper.isLargeScreen()) {
			indexResZip = "index_res_1080.zip";
		} else {
			indexResZip = "index_res_720.zip";
		}
		
	    String resZip = Utility.combinePath(AppSettings.getAppDataPath(), "default_" + indexResZip);
	    String indexZip = Utility.combinePath(AppSettings.getAppDataPath(), "default_index_res.zip");
	    Utility.copyAssets(indexResZip, resZip, false);
	    Utility.unZipFile(resZip, indexFileDir);
	    
	    Utility.copyAssets("index_res.zip", indexZip, false);
	    Utility.unZipFile(indexZip, indexFileDir);
	    
	    // The copies in the app data path exist only for unzipping and are deleted afterwards.
	    Utility.deleteFile(new File(resZip));
	    Utility.deleteFile(new File(indexZip));
  	}
  	
  	/**
  	 * Returns true when images.json is absent. When it is present, the result is true only if
  	 * every listed URL's file name exists in the index directory; a parse error gives false.
  	 */
  	private static boolean isImagesReady() {
  		// The file name is the last path segment of each URL, so a URL ending in /img/b.png needs
  		// b.png in the index directory. JSON that is not an array counts as ready.
  		String filePath = Utility.combinePath(AppSettings.getIndexFilePath(), "images.json");
  		boolean ready = true;
  		if (Utility.isFileExists(filePath)) {
	  		ready = false;
	  		try {
				Object object = Utility.parseJSONObject(Utility.readFile(filePath));
				if (object != null && object instanceof JSONArray) {
					JSONArray arr = (JSONArray)object;
					for(int n=0; n<arr.length(); n++) {
						String url = arr.getString(n);
						String fileName = new File(url).getName();
						
						if (!Utility.isFileExists(Utility.combinePath(AppSettings.getIndexFilePath(), fileName))) {
							return false;
						}
					}
				}
				ready = true;
			} catch (Exception e1) {
			}
  		}
  		
  		return ready;
  	}
  	
  	/**
  	 * Tiles with tag 0 are skipped. newTabs is replaced only when at least one tile loaded, so an
  	 * empty parse keeps the previous tabs.
  	 */
  	private SparseArray<IndexTile> loadTiles() {
        // A duplicate tag replaces the earlier tile. A parse error midway keeps the tiles read so
        // far, and tiles with tag 0 still go through the app pre-download check.
        SparseArray<IndexTile> tiles = new SparseArray<IndexTile>();
    	ArrayList<NewTab> newTabs = new ArrayList<IndexScene.NewTab>();

        // Lite mode reads vr_index.json and every other mode reads index.json; the data plugin may
        // filter or replace the parsed object before use.
        String filePath = Utility.combinePath(AppSettings.getIndexFilePath(), AppSettings.isLiteMode() ? "vr_index.json" : "index.json");
        JSONObject json = JsonUtil.getJsonObject(Utility.readFile(filePath));
        json = DataPluginHelper.handleJSONObjectData(DataPluginHelper.TYPE_DATAHANDLER_FILTER_DATA_INDEXJSON, json, null);
        if (json != null) {
	        try {
	        	if (json.has("items")) {
		    		JSONArray itemsJA = JsonUtil.getJsonArray(json, "items");
		            for (int i = 0; i < itemsJA.length(); i++) {
		            	IndexTile indexTile = new IndexTile(itemsJA.getJSONObject(i));
		            	if (indexTile.tag != 0) {
		                    tiles.put(indexTile.tag, indexTile);
		            	}
		            	if (indexTile.data != null && indexTile.data.type == TileData.TileDataType.App.ordinal()) {
		            		final AppItem appItem = new AppItem(indexTile.data);
		            		// Only app tiles with a package name, a download URL and the
		            		// pre-download flag are queued, one list per tile.
		            		if (!Utility.stringIsEmpty(appItem.packageName) && !Utility.stringIsEmpty(appItem.downloadUrl) && appItem.isPreDownload()) {
		        				ArrayList<AppItem> appItems = new ArrayList<AppItem>();
		        				appItems.add(appItem);
		        				ApkStore.preDownload(appItems);
		            		}
		            	}
		            }
	        	}
	        	if (json.has("newtabs")) {
	        		JSONArray newtabsJA = JsonUtil.getJsonArray(json, "newtabs");
	        		for (int i = 0; i < newtabsJA.length(); i++) {
	        			NewTab newTab = new NewTab(newtabsJA.getJSONObject(i));
	        			// Tabs with a non-positive tag or version are dropped, and so are those
	        			// left at 0 by a failed parse.
	        			if (newTab.tag > 0 && newTab.version > 0) {
	        				newTabs.add(newTab);
	        			}
	        		}
	        	}
	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
        }
        if (tiles.size() > 0) {
        	this.newTabs = newTabs;
        }
    	
        return tiles;
  	}

  	private ArrayList<NewTab> newTabs;
  	/**
  	 * Parsed from an entry of the newtabs array; a field that fails to parse leaves it and the
  	 * fields after it at 0.
  	 */
  	final class NewTab {
  		public int index;
  		public int version;
  		public int tag;
  		
  		public NewTab(JSONObject json) {
  			try {
	        	index = Utility.parseInt(json.get("index"));
	        	version = Utility.parseInt(json.get("version"));
	        	tag = Utility.parseInt(json.get("tag"));
  			} catch(Exception e) {
  				e.printStackTrace();
  			}
  		}
  	}
  	
  	/**
  	 * Keeps the raw JSON for handleDataCall, plus the parsed tag, transfer data and partner name;
  	 * a missing tag stays 0, which loadTiles treats as no tile.
  	 */
  	final class IndexTile {
	    public int tag;
	    public TransferData data;
	    public JSONObject json;
	    public String partner;
	    
	    public IndexTile(JSONObject json) {
	        this.json = json;
	        try {
	            if (json.has("tag")) {
	                tag = Utility.parseInt(json.get("tag"));
	            }
	            partner = JsonUtil.getJsonString(json, "partner");

	            data = new TransferData(json);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
  	
  	/**
  	 * Returns the tag of the first tile whose data value equals value, or 0 if none matches.
  	 * Callers treat 0 as "no such tile".
  	 */
  	private int findTileId(Object value) {
  		// SparseArray iterates in ascending key order, so the match with the lowest tag is
  		// returned.
  		if (tiles != null && tiles.size() > 0) {
  			for(int n=0, len=tiles.size(); n<len; n++) {
  	    		IndexTile tile = tiles.valueAt(n);
  	    		if (tile != null && tile.data != null && tile.data.value.equals(value)) {
  	    			return tile.tag;
  	    		}
  	    	}
  		}
  		
  		return 0;
  	}
  	
  	@Override
  	public final void onDataReady(final long requestId, final int key, final int result, final int type, final int imageId, final int preferWidth, final String imageUrl) {
  		// Background tile images are loaded here; every other type goes to the base class.
  		if (isActivityGone()) return; // >>>>>>
  		
        // Tile image requests are resolved here through the image cache. When paused, the load
        // is skipped and the record is flagged dirty.
        if (!loadedImageIds.contains(key)) {
        	loadedImageIds.add(key);
        }

  		switch (type) {
			case DataType.DATATYPE_TILE_IMAGE_BG:
				Utility.runInBackgroundAsync(new Runnable() {
					@Override
					public void run() {
						if (paused) {
							// requestId is cast to int and treated as a tile id by markDirty, so
							// only record tile images raise a dirty flag.
							markDirty((int)requestId);
							return;
						}
						String url = imageUrl;
						// An empty URL is built from imageId; if that is also empty, path is empty
						// and the loader gets the empty URL.
						if (Utility.stringIsEmpty(url)) {
							url = AppSettings.buildImageUrl(imageId);
						}
						
						String path = Utility.stringIsEmpty(url) ? "" : CacheManager.getCacheFile(url, CacheManager.CacheDataType.Image);
						CacheManager.deleteIfInvalid(path, CacheManager.CacheDataType.Image);
						ImageLoader2.getInstance().loadImage(url, path, new ImageLoader2.LoadListener() {
							@Override
							public void onSuccess(String filePath) {
								if (paused) {
									markDirty((int)requestId);
									return;
								}
								// requestId is passed in place of imageId, and a failed load
								// reports an empty path so the native side can finish the request.
								onImageReady(requestId, key, result, type, (int)requestId, preferWidth, Utility.checkNullString(filePath));
							}
							
							@Override
							public void onError() {
								if (paused) {
									markDirty((int)requestId);
									return;
								}
								onImageReady(requestId, key, result, type, (int)requestId, preferWidth, "");
							}
						});
					}
				});

				break;
			default:
		  		super.onDataReady(requestId, key, result, type, imageId, preferWidth, imageUrl);
				break;
  		}
  	}
  	
  	/**
  	 * Stops the overlay on whatever thread runs it; waitRunnable runs it on a new thread.
  	 */
  	private final class HideLiveOverlayTask implements Runnable {
  		private IndexScene scene;

		public HideLiveOverlayTask(IndexScene scene) {
			this.scene = scene;
		}

		@Override
		public void run() {
			scene.stopLiveOverlay(false);
		}
  	}

  	/**
  	 * Checks paused again when it runs on the GL thread, since the scene may have paused after it
  	 * was queued.
  	 */
  	private final class ShowLiveOverlayTask implements Runnable {
  		private IndexScene scene;

		public ShowLiveOverlayTask(IndexScene scene) {
			this.scene = scene;
		}

		@Override
		public void run() {
			if (scene.paused || scene.activity == null) return; // >>>>>>

			scene.playFirstLiveChannel();
		}
    }

  	/**
  	 * Writes the playing channel's title into label 31000 of tile group 30000.
  	 */
  	private final class SetLiveOverlayTitleTask implements Runnable {
  		private IndexScene scene;
  		private String title;

		public SetLiveOverlayTitleTask(IndexScene scene, String title) {
			this.scene = scene;
			this.title = title;
		}

		@Override
		public void run() {
			if (scene.activity != null) {
				scene.activity.SetLabelText(30000, 31000, Utility.checkNullString(title));
			}
		}
  	}
	 
  	/**
  	 * The field defaults are always overwritten by the constructor. run sets up the native
  	 * overlay, resizes tile group 30000, sets its label, then shows any pending title and starts
  	 * playback.
  	 */
  	private final class InitLiveOverlayTask implements Runnable {
  		private int liveTextSize = 25;
  		private int liveTileWidth = 256;
  		private int liveTileHeight = 144;
  		private IndexScene scene;

		public InitLiveOverlayTask(IndexScene scene, int liveTextSize, int liveTileWidth, int liveTileHeight) {
			this.scene = scene;
			this.liveTextSize = liveTextSize;
			this.liveTileWidth = liveTileWidth;
			this.liveTileHeight = liveTileHeight;
		}

		@Override
		public void run() {
			 int width, height;
		        
			 int overlay = 0;
			 width = 1280;
			 height = 720;
			 // Each field is shifted into the high 16 bits. For example, 1280 << 16 gives
			 // 0x05000000. Because all four are OR'd into the same bits, only their combined bit
			 // pattern reaches InitLiveOverlay.
			 int w = (width << 16) & 0xFFFF0000;
			 int h = (height << 16) & 0xFFFF0000;
			 int x = (0 << 16) & 0xFFFF0000;
			 int y = (0 << 16) & 0xFFFF0000;
			 overlay |= w | h | x | y;
			 
			 int playerOverlay = 0;
			 // The player overlay is 48 by 48 at margins 130 and 110; the main overlay above uses
			 // 1280 by 720 at 0, 0.
			 width = 48;
			 int marginLeft = 130, marginTop = 110;
			 height = 48;
			 w = (width << 16) & 0xFFFF0000;
			 h = (height << 16) & 0xFFFF0000;
			 x = (marginLeft << 16) & 0xFFFF0000;
			 y = (marginTop << 16) & 0xFFFF0000;
			 playerOverlay |= w | h | x | y;
			 
			 activity.InitLiveOverlay(overlay, playerOverlay, liveTextSize);
			 activity.SetTileWidth(30000, liveTileWidth, liveTileHeight);
    	     activity.SetLabelText(30000, 31000, activity.getString(R.string.label_livetile));
    		 scene.showLastChannelTitle();
    		 scene.playFirstLiveChannel();
		}
	 }
  	
  	/**
  	 * Each tile is hidden inside its group, the id rounded down to a multiple of 10000; for
  	 * example, 32003 is hidden in group 30000. Any Throwable stops the rest of the list.
  	 */
  	private final class HideTilesTask implements Runnable {
		private ArrayList<Integer> tileIds;
		private IndexScene scene;

		public HideTilesTask(IndexScene scene, ArrayList<Integer> tileIds) {
			this.scene = scene;
			this.tileIds = tileIds;
		}

		@Override
		public void run() {
			int afterTileId;
			try {
				for(Integer tileIdValue : tileIds) {
					int tileId = tileIdValue;
					afterTileId = tileId % 10000;
					activity.HideTile(tileId - afterTileId, tileId);
				}
			} catch(Throwable ignore) {}
		}
    }
  	
  	/**
  	 * Opens the pending transfer as a tile click; posted to the front of the main handler's queue
  	 * and skipped if transferData has been cleared by then.
  	 */
  	private final class StartPlayerTask implements Runnable {
  		private IndexScene scene;
  		
  		public StartPlayerTask(IndexScene scene) {
  			this.scene = scene;
  		}
  		
		@Override
  		public void run() {
			if (scene.transferData == null || scene.activity == null) return ; // >>>>>>

			TileNavigator.openTransfer(scene.activity, scene.transferData, "tile", null);
  		}
	}
	
  	/**
  	 * Opens the recent live category as an overlay transfer, the same as a type 2 event, unless
  	 * the scene is paused when it runs.
  	 */
  	private final class StartFirstTileTask implements Runnable {
  		private IndexScene scene;
  		
  		public StartFirstTileTask(IndexScene scene) {
  			this.scene = scene;
  		}
  		
		@Override
  		public void run() {
			if (scene.paused || scene.activity == null) return; // >>>>>>

			TileNavigator.openTransfer(scene.activity, new TransferData(TileData.TileDataType.Live.ordinal(), Category.LIVERECENT), "overlay", null);
  		}
	}

  	/**
  	 * Every broadcast it receives, whether a connectivity change or an RSSI change, goes to notify
  	 * as notify_networkstatus_changed.
  	 */
  	final class NetworkChangeReceiver extends BroadcastReceiver {
  		private IndexScene scene;
  		
  		public NetworkChangeReceiver(IndexScene scene) {
			this.scene = scene;
		}
  		
		@Override
		public void onReceive(Context context, Intent intent) {
    		 scene.notify("notify_networkstatus_changed", null, null);
    	}
	}
  	
	/**
	 * Counts waitRunnable polls; onPause and onResume set it back to 0, and polling gives up once
	 * it passes 50.
	 */
	private int checkCount = 0;
}
