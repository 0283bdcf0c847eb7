/*
 * Sets up an optional exercise ("sports") overlay on top of video playback and decides when to
 * offer it. init() downloads and unzips a resource archive in the background, then builds a
 * UIResourceManager and a SportsVideoData whose callback marks the plugin ready. When the player
 * reports Ready, checkSupportVideo runs a chain of throttle checks and, if they all pass, stores
 * mTargetVideo. onPlayerPositionChanged then posts willShowSports on the main handler once
 * playback passes that target's position. getData answers numeric menu queries and routes menu
 * choices to MicroSportsView, and the activity callbacks create and clear the main handler and the
 * view that every other path relies on.
 */
package com.belnovio.uiplugin.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.PlayerStatus;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IPlayerUIPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.resource.IResourceInfo;
import com.belnovio.android.resource.LibUrlResInfo;
import com.belnovio.android.resource.ResourceBase;
import com.belnovio.android.resource.ZipResource;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.belnovio.uiplugin.UIPluginDelegate;
import com.belnovio.uiplugin.UIPluginLog;
import com.belnovio.uiplugin.UIResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerUIPlugin extends BaseUIPlugin implements IPlayerUIPlugin {
	/**
	 * Set in init and cleared in destory, so it is non-null only between those two calls.
	 */
	public static PlayerUIPlugin mInstance = null;
	/**
	 * Archive fetched through LibUrlResInfo in init; its unpacked folder supplies videolist.json
	 * and the UI strings and sizes read through mUIResources.
	 */
	private final String kDefaultResUrl = "http://cdn.example/plugin/201507140/19b0c6a4f3c83827d3f4ab4b8f4ca485/UIPluginRes.zip";
	private final String LOG_TAG = "PlayerUIPlugin";
	
	/**
	 * Becomes true only when the video data callback sees a ready list, and is reset in destory;
	 * most entry points do nothing while it is false.
	 */
	private boolean mIsReady = false;
	private File mTargetFolder = null;
	private UIResourceManager mUIResources = null;
	private MicroSportsView mSportsView = null;
	private SportsVideoData mVideoData = null;
	/**
	 * Passed to SportsVideoData and run after initData. On success it also calls
	 * checkSupportVideo, because playback may already have reached Ready before the list loaded,
	 * and that earlier check leaves mHasCheckSupportVideo false so it can be repeated here.
	 */
	private Runnable mVideoDataCallback = new Runnable() {
        @Override
        public void run() {
        	if (mVideoData != null && mVideoData.isReady()) {
        		mIsReady = true;
        		Utility.LogD(LOG_TAG, "mIsReady = true");
        		checkSupportVideo();
        	}
        	else {
        		Utility.LogD(LOG_TAG, "videolist is empty");
        		UIPluginDelegate delegate = UIPluginDelegate.getInstance();
    			if (delegate != null) {
    				// A failure is only logged with the InitFailed ordinal; mIsReady stays false.
    				UIPluginLog.logError(delegate.getVersion(), 0, null, SportsErrorCode.InitFailed.ordinal(), "videolist is empty (init PlayerUIPlugin)");
    			}
        	}
        }		
	};
	private boolean mIsPlaying = false;
	/**
	 * Position and duration are in milliseconds, as onPlayerPositionChanged compares mPosition
	 * against the target's position times 1000.
	 */
	private int mPosition = 0;
	private int mDuration = 0;
	/**
	 * Wall-clock milliseconds of the last Ready status, or 0 after Closed; gates the two-minute
	 * delay before an automatic offer.
	 */
	private long mPlayerReadyTime = 0;
	/**
	 * Set once an offer is made, automatically or from the menu; it blocks further automatic
	 * offers until the activity is recreated or the plugin is destroyed.
	 */
	private boolean mHasShowSports = false;
	/**
	 * Created in onActivityCreate and nulled in onActivityDestory; getData returns null while it
	 * is null.
	 */
	private Handler mMainHandler = null;
	/**
	 * Non-null only after checkSupportVideo passes every check; this is what arms
	 * onPlayerPositionChanged.
	 */
	private TargetVideo mTargetVideo = null;
	private Map<String, Object> mVideoInfo = null;
	private TextView mEndTipTextView = null;
	/**
	 * Limits checkSupportVideo to one completed run per playback; cleared on Closed.
	 */
	private boolean mHasCheckSupportVideo = false;
	
	@Override
	public void init() {
		Utility.LogD(LOG_TAG, "init");
		mInstance = this;
		// Each stage (add, load, unzip, manager, video list) logs its own InitFailed reason on
		// failure. Any throwable is swallowed, which leaves mIsReady false so the rest of the
		// plugin stays inert.
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				try {
					IResourceInfo info = new LibUrlResInfo(kDefaultResUrl);
					ResourceBase res = PluginFactory.single().getResManager().addResource(info);				
					if (res != null && res.load()) {
						// The cast assumes the resource manager returns a ZipResource for a
						// LibUrlResInfo.
						if (((ZipResource)res).unZip()) {
							mTargetFolder = ((ZipResource)res).getTargetFolder();
							mUIResources = UIResourceManager.createManager(mTargetFolder);
							if (mUIResources != null) {										
								mVideoData = new SportsVideoData(mUIResources.getFilePath("videolist.json"), mVideoDataCallback);
								mVideoData.initData();
							}
							else {
								UIPluginDelegate delegate = UIPluginDelegate.getInstance();
				        		if (delegate != null) {
				        			UIPluginLog.logError(delegate.getVersion(), 0, null, SportsErrorCode.InitFailed.ordinal(), "mUIResources is null (init PlayerUIPlugin)");
				        		}
							}
						}
						else {
							UIPluginDelegate delegate = UIPluginDelegate.getInstance();
			        		if (delegate != null) {
			        			UIPluginLog.logError(delegate.getVersion(), 0, null, SportsErrorCode.InitFailed.ordinal(), "unzip failed (init PlayerUIPlugin)");
			        		}
						}
					}
					else {
						UIPluginDelegate delegate = UIPluginDelegate.getInstance();
		        		if (delegate != null) {
		        			UIPluginLog.logError(delegate.getVersion(), 0, null, SportsErrorCode.InitFailed.ordinal(), "load resources failed (init PlayerUIPlugin)");
		        		}
					}
				}
				catch (Throwable e) {
				}
			}
		});
		// Runs immediately, without waiting for the background work to finish.
		super.init();
	}
	
	public UIResourceManager getResources() {
		return mUIResources;
	}
	
	@Override
	public void destory() {
		Utility.LogD(LOG_TAG, "destory");
		mInstance = null;
		mIsReady = false;
		mTargetFolder = null;
		if (mUIResources != null) {
			mUIResources.destory();
			mUIResources = null;
		}
		
		mIsPlaying = false;
		mHasShowSports = false;
		super.destory();
	}
	
	@Override
	public void onActivityCreate(Context context) {
		// Bound to the main looper so that runnables posted from onPlayerPositionChanged always
		// build views on the UI thread.
		mMainHandler = new Handler(Looper.getMainLooper());
		mHasShowSports = false;
		super.onActivityCreate(context);
	}
	
	@Override
	public void onActivityDestory() {
		if (mSportsView != null) {
			mSportsView.destory();
			mSportsView = null;
		}
		SportsLog.getInstance().onActivityDestory();
		
		if (mMainHandler != null) {
			// Passing null drops every pending runnable, including a queued automatic show, so
			// none of them runs after the activity is gone.
			mMainHandler.removeCallbacksAndMessages(null);
			mMainHandler = null;
		}		
		mVideoInfo = null;		
		mIsPlaying = false;
		mEndTipTextView = null;

		mHasShowSports = false;
		super.onActivityDestory();
	}
	
	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		if (mSportsView != null) {
			// When a view exists, its result is returned as is, with no fallback to the base
			// class.
			return mSportsView.handleKeyEvent(event);
		}
		return super.handleKeyEvent(event);
	}
	
	@Override
	public boolean onBackPressed() {
		// Back is consumed only when the view reports that it handled it.
		if (mSportsView != null && mSportsView.onBackPressed()) {
			return true;
		}
		return super.onBackPressed();
	}
	
	@Override
	public boolean onMenuPressed() {
		return super.onMenuPressed();
	}
	
	@Override
	public boolean canFocused() {
		return super.canFocused();
	}
	
	@Override
	public void focused() {
		super.focused();
	}
	
	@Override
	public void lostFocused() {
		super.lostFocused();
	}
	
	@Override
	public boolean canActivityFinish() {
		return super.canActivityFinish();
	}
	
	@Override
	public boolean willActivityFinish() {
		if (mSportsView != null && mSportsView.isPlaying() 
				&& mUIResources != null && mContext != null && mContext instanceof Activity) {
			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.QuitPlayerDialog);
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("title", mUIResources.getString("dialog_finish_title"));
			data.put("btn2", mUIResources.getString("sports_finish"));
			data.put("btn1", mUIResources.getString("sports_continue"));
			data.put("btn2listener", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.QuitPlayerDialog_OK);
					if (mSportsView != null) {
						mSportsView.finishSports();
					}
				}				
			});
			// One listener serves both the cancel button and the back key, so either way the
			// dialog is logged as cancelled.
			View.OnClickListener cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.QuitPlayerDialog_Cancel);
				}				
			};
			data.put("btn1listener", cancelListener);
			data.put("backlistener", cancelListener);
			ObserverManager.getInstance().notify("notify_pup_showdialog", null, data);
			return true;
		}
		else if (mSportsView != null && mSportsView.getViewState() == 3) {
			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.FinishSports_BackPressed);
			mSportsView.finishSports();
			return true;
		}
		else {
			return super.willActivityFinish();
		}
	}
	
	@Override
	public boolean isWorking() {
		if (mSportsView != null && mSportsView.isWorking()) {
			return true;
		}
		return super.isWorking();
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public Object getData(int type, Object obj) {
		Utility.LogD(LOG_TAG, "getData type="+type);
		if (mMainHandler == null) return null;		
		// Requires config_sports_auto == 1 and ready data. When a view exists in a positive state,
		// two fixed entries come first: finish (value 3) and mode switch (value 5). These values
		// match the actions handled by type 20002. For example, 4 videos give arrays of length 6,
		// with video i at slot i+2.
		if (type == 20001) {
			if (mUIResources != null && mIsReady && mVideoData != null && mVideoData.isReady()) {
				int isSupports = BaseSetting.getConfigInt("config_sports_auto", 0);
				if (isSupports == 1) {
					String areaCode = null;
					if (obj != null && obj instanceof String) {
						areaCode = (String) obj;
					}
					
					String[] titles = null;
					String[] desc = null;
					Object[] values = null;
					int current = -1;
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("title", mUIResources.getString("sports_title"));
					// At state 3 the list carries the fixed entries but no highlighted index, so
					// index stays -1.
					if (mSportsView != null && mSportsView.getViewState() == 3) {
						String[] vTitles = mVideoData.getVideoTitles(areaCode);
						String[] vDesc = mVideoData.getVideoDesc(areaCode);
						Object[] vValues = mVideoData.getVideoValues(areaCode);
						
						titles = new String[vTitles.length+2];
						desc = new String[vTitles.length+2];
						values = new Object[vTitles.length+2];
						
						titles[0] = mUIResources.getString("sports_finish");
						values[0] = 3;
						desc[0] = null;
						titles[1] = mUIResources.getString(mSportsView.isOverlay() ? "switch_to_normal" : "switch_to_overlay");
						values[1] = 5;
						desc[1] = null;
						for (int i=0;i<vTitles.length;i++) {
							titles[i+2] = vTitles[i];
							values[i+2] = vValues[i];
							desc[i+2] = vDesc[i];
						}
					}
					else if (mSportsView != null && mSportsView.getViewState() > 0) {
						String[] vTitles = mVideoData.getVideoTitles(areaCode);
						String[] vDesc = mVideoData.getVideoDesc(areaCode);
						Object[] vValues = mVideoData.getVideoValues(areaCode);
						
						titles = new String[vTitles.length+2];
						desc = new String[vTitles.length+2];
						values = new Object[vTitles.length+2];
						
						titles[0] = mUIResources.getString("sports_finish");
						values[0] = 3;
						desc[0] = null;
						titles[1] = mUIResources.getString(mSportsView.isOverlay() ? "switch_to_normal" : "switch_to_overlay");
						values[1] = 5;
						desc[1] = null;
						for (int i=0;i<vTitles.length;i++) {
							titles[i+2] = vTitles[i];
							values[i+2] = vValues[i];
							desc[i+2] = vDesc[i];
						}
						
						// The +2 skips the fixed entries. If getVideoIndex gives -1, the result 1
						// falls below 2 and is reset to -1.
						current = mVideoData.getVideoIndex(mSportsView.getSportsVideo(), areaCode)+2;
						if (current<2) {
							current = -1;
						}
					}
					else if (mVideoData != null) {
						// With no view, or at state 0, the plain list is returned with no fixed
						// entries and index -1.
						titles = mVideoData.getVideoTitles(areaCode);
						desc = mVideoData.getVideoDesc(areaCode);
						values = mVideoData.getVideoValues(areaCode);
					}
					data.put("names", titles);
					data.put("values", values);
					data.put("desc", desc);
					data.put("index", current);
					return data;
				}
			}
			return null;
		}
		else if (type == 20002) {
			int index = 0;
			// The index may arrive as an Integer or under "opt" in a Map; any other obj leaves 0,
			// which matches no branch.
			if (obj != null && obj instanceof Integer) {
				index = (Integer) obj;
			}
			else if (obj != null && obj instanceof Map) {
				Map<String, Object> itemData = (Map<String, Object>) obj;
				index = Utility.parseInt(itemData.get("opt"));				
			}

			if (index == 1) {
				if (!mIsReady || mContext == null || mMainHandler == null || mUIResources == null 
            			|| mVideoData == null || !mVideoData.isReady()) {
            		return null;
            	}
				
				// Set before the view is built so the automatic path in onPlayerPositionChanged
				// cannot offer a second time.
				mHasShowSports = true;
                if (mSportsView == null) {
                    mSportsView = new MicroSportsView(mContext, mUIResources, mMainHandler);
                }
                mSportsView.setVideoInfo(mVideoInfo);                    
                SportsVideo videoItem = mVideoData.getVideo();                
                if (videoItem != null) {
                	// Uses the first tag, or null when the video has none.
                	videoItem.currentTag = videoItem.tags.size() > 0 ? videoItem.tags.get(0) : null;                	
                	mSportsView.willShowSports(videoItem, true);
                }
			}
			else if (index == 2) {
				if (mSportsView != null && mSportsView.getViewState() == 2) {
					SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.DoneSports_Manual);
					mSportsView.doneSports();
				}
			}
			else if (index == 3) {
				if (mSportsView != null && mSportsView.getViewState() > 0) {
					SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.FinishSports_Manual);
					mSportsView.finishSports();
				}
			}
			else if (index == 4) {
				if (!mIsReady || mContext == null || mMainHandler == null || mUIResources == null 
            			|| mVideoData == null || !mVideoData.isReady()) {
            		return null;
            	}
				String areaCode = null;
				// If obj is not a Map, getVideo receives ID 0 and a null area code.
				int ID = 0;
				if (obj != null && obj instanceof Map) {
					Map<String, Object> itemData = (Map<String, Object>) obj;
					areaCode = (String)itemData.get("tag");
					ID = Utility.parseInt(itemData.get("id"));
				}
				
				SportsVideo videoItem = mVideoData.getVideo(ID, areaCode);
				if (videoItem != null) {
					// An active session is logged, finished and reset before the newly chosen
					// video starts.
					if (mSportsView != null && mSportsView.getViewState() > 0) {
						SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.ToStartSportsAgain);
						SportsLog.getInstance().finish();
						mSportsView.reset();
					}
					
					mHasShowSports = true;
	                if (mSportsView == null) {
	                    mSportsView = new MicroSportsView(mContext, mUIResources, mMainHandler);
	                }
	                mSportsView.setVideoInfo(mVideoInfo);
	                // An explicit tag from the menu item takes priority; otherwise the first tag
	                // is used.
	                if (!Utility.stringIsEmpty(areaCode)) {
	                	videoItem.currentTag = areaCode;	
	                }
	                else {
	                	videoItem.currentTag = videoItem.tags.size() > 0 ? videoItem.tags.get(0) : null;
	                }
	                mSportsView.willShowSports(videoItem, true);
				}
			}
			else if (index == 5) {
				if (mSportsView != null && mSportsView.getViewState() > 0) {
					mSportsView.swtichMode();
				}
			}
			return null;
		}
		else if (type == 20003) {
			// Returns true at most once per 86400 seconds (one day), unless DEBUG, and only when
			// manual start is not configured. It requires a stored timestamp above 0; for example,
			// stored 1000 and now 90000 gives 89000 > 86400, so it returns true and stores the
			// current seconds.
			int isManualStart = BaseSetting.getConfigInt("config_startsports_manual", 0);
			if (isManualStart != 1) {
				int alertLastTime = BaseSetting.getConfigInt("config_alertsports_time", 0);
				if (Utility.DEBUG 
						|| (alertLastTime > 0 && System.currentTimeMillis()/1000-alertLastTime > 86400)) {
					BaseSetting.setConfig("config_alertsports_time", String.valueOf(System.currentTimeMillis()/1000));
					return true;
				}
			}
			return null;
		}
		else if (type == 20004) {
			// Builds the tag list. With an active view and video, finish and switch entries come
			// first, and their slots 0 and 1 are listed as unselected; the highlighted index is
			// the current tag's position plus 2, or -1 if the tag is not found.
			if (mUIResources != null && mIsReady && mVideoData != null && mVideoData.isReady()) {
				int isSupports = BaseSetting.getConfigInt("config_sports_auto", 0);
				if (isSupports == 1) {
					String[] titles = null;
					Object[] values = null;
					int current = -1;
					String[] tags = mVideoData.getAllTags();
					ArrayList<Integer> unSelectIndexs = new ArrayList<Integer>();
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("title", mUIResources.getString("sports_title"));
					if (mSportsView != null && mSportsView.getViewState() > 0 && mSportsView.getSportsVideo() != null) {
						titles = new String[tags.length+2];
						values = new Object[tags.length+2];
						titles[0] = mUIResources.getString("sports_finish");
						values[0] = 3;
						titles[1] = mUIResources.getString(mSportsView.isOverlay() ? "switch_to_normal" : "switch_to_overlay");
						values[1] = 5;
						unSelectIndexs.add(0);
						unSelectIndexs.add(1);
						for (int i=0;i<tags.length;i++) {
							String tag = tags[i];
							titles[i+2] = tag;
							values[i+2] = tag;
						}
						current = mVideoData.getTagIndex(mSportsView.getSportsVideo().currentTag)+2;
						if (current<2) {
							current = -1;
						}
					}
					else {
						// Without an active video, names and values are the same tag array, and
						// unselected stays empty.
						titles = tags;
						values = tags;
					}
					data.put("unselected", unSelectIndexs);
					data.put("names", titles);
					data.put("values", values);
					data.put("index", current);						
					return data;
				}
			}
			return null;
		}
		else if (type == 20005) {
			// Builds the video list for one area code, titled with the code or the default title.
			// It has no fixed entries, so the index is not offset and is set only at view state 1
			// or 2.
			if (mUIResources != null && mIsReady && mVideoData != null && mVideoData.isReady()) {
				String areaCode = null;
				if (obj != null && obj instanceof String) {
					areaCode = (String) obj;
				}
				
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("title", Utility.stringIsEmpty(areaCode) ? mUIResources.getString("sports_title") : areaCode);
				
				int current = -1;
				String[] titles = mVideoData.getVideoTitles(areaCode);
				String[] desc = mVideoData.getVideoDesc(areaCode);
				Object[] values = mVideoData.getVideoValues(areaCode);
				if (mSportsView != null && mSportsView.getViewState() > 0 
						&& mSportsView.getViewState() < 3
						&& mSportsView.getSportsVideo() != null) {
					current = mVideoData.getVideoIndex(mSportsView.getSportsVideo(), areaCode);
				}
				data.put("names", titles);
				data.put("values", values);
				data.put("desc", desc);
				data.put("index", current);						
				return data;
			}
			return null;
		}
		else if (type == 20006) {
			// Always yields a Boolean, false when no video data exists.
			return (mVideoData != null && mVideoData.hasTags());
		}
		return super.getData(type, obj);		
	}
	
	public void sendLog() {
	}

	/**
	 * Returns true only for a Map with an Integer "vid" whose target has a positive position. It
	 * first applies the same readiness, already-shown and working checks that checkSupportVideo
	 * uses.
	 */
	private boolean isSupportSports(Object param) {		
		if (param == null || !(param instanceof Map) 
				|| Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO 
				|| !mIsReady || mVideoData == null || !mVideoData.isReady()
				|| mHasShowSports
				|| (mSportsView != null && mSportsView.isWorking())) {
			return false;
		}
		
		int cancelTime = BaseSetting.getConfigInt("config_cancelsports_time", 0);
		// The timestamp is in seconds and 172800 seconds is 48 hours; for example, a cancel at t
		// checked at t+100000 is still refused.
		if (cancelTime>0 && System.currentTimeMillis()/1000-cancelTime < 172800L) {
			return false;
		}
		
		try {
			Map<String, Object> data = (Map<String, Object>)param;
			Object oVid = data.get("vid");
			if (oVid != null && oVid instanceof Integer) {
				int vid = (Integer) oVid;
				TargetVideo target = mVideoData.getTargetVideo(vid);
				if (target == null) {
		        	Utility.LogD(LOG_TAG, "isSupportSports target is null v="+vid);
		        }
		        else {
		        	Utility.LogD(LOG_TAG, "isSupportSports target is not null v="+vid);
		        }
				if (target != null && target.position > 0) {
					Utility.LogD(LOG_TAG, "isSupportSports return true");
					return true;
				}
			}
		}
		catch (Throwable e) {
			if (e != null) e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns null when there is no video data, no Integer "vid", or when any throwable occurs.
	 */
	private TargetVideo getTargetVideo(Map<String, Object> param) {
		if (mVideoData != null) {			
			try {
				if (param != null) {
					Object oVid = param.get("vid");
					if (oVid != null && oVid instanceof Integer) {
						int vid = (Integer) oVid;
						return mVideoData.getTargetVideo(vid);
					}
				}
			}
			catch (Throwable e) {}
		}
		return null;
	}
	
	/**
	 * Called on the first Ready and from the data callback. Each rejection is logged with its own
	 * SportsLogStatus. Only a pass through every check stores mTargetVideo, which arms
	 * onPlayerPositionChanged.
	 */
	private void checkSupportVideo() {
		Utility.LogD(LOG_TAG, "checkSupportVideo");
		if (!mIsPlaying || mVideoInfo == null) {
			Utility.LogD(LOG_TAG, "mIsPlaying is false or mVideoInfo is null");
			return;
		}
		else if (mHasCheckSupportVideo) {
			Utility.LogD(LOG_TAG, "mHasCheckSupportVideo is true");
			return;
		}
		// Recorded before the checks, so a run with ready data counts as done even if it is
		// rejected. When data is not ready, the flag stays false so the callback's later call can
		// repeat the check.
		mHasCheckSupportVideo = mIsReady && mVideoData != null && mVideoData.isReady();
		
		// Cleared first so that any rejection below leaves nothing armed.
		mTargetVideo = null;		
		TargetVideo targetVideo = getTargetVideo(mVideoInfo);
		if (targetVideo == null) {
			Utility.LogD(LOG_TAG, "targetVideo is null");
			return;
		}
		else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			Utility.LogD(LOG_TAG, "sdk <= 8");
			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseSDK);
			return;
		}
		else {
			// The "decode" value must parse to 0; any other value refuses the offer.
			int openType = Utility.parseInt(mVideoInfo.get("decode"));
			if (openType != 0) {
				Utility.LogD(LOG_TAG, "decode = " + openType);
				SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseSW);
				return;
			}
		}
		
		if (!mIsReady || mVideoData == null || !mVideoData.isReady()) {
			Utility.LogD(LOG_TAG, "mVideoData is not ready");
			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseDataNotReady);
			return;
		}
		else if (mHasShowSports) {
			Utility.LogD(LOG_TAG, "mHasShowSports is true");
			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseHasShown);
			return;
		}
		else if (mSportsView != null && mSportsView.isWorking()) {
        	Utility.LogD(LOG_TAG, "mSportsView is working");
        	SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseWorking);
			return;
        }
		else {
        	// Uses the same 172800-second window as isSupportSports, measured from the stored
        	// cancel time in seconds.
        	int cancelTime = BaseSetting.getConfigInt("config_cancelsports_time", 0);
        	if (cancelTime>0 && System.currentTimeMillis()/1000-cancelTime < 172800L) {
    			Utility.LogD(LOG_TAG, "cancel sports in 24 hours");
    			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseCancel);    			
    			return;
    		}
        	else {
        		int refuseSportsTimes = BaseSetting.getConfigInt("config_refusesports_times", 0);
        		// Three or more refusals block offers for 172800 seconds after
        		// config_willshowsports_time. For example, 3 refusals with that time 50000 seconds
        		// ago are refused.
        		if (refuseSportsTimes > 2) {
        			int willShowTime = BaseSetting.getConfigInt("config_willshowsports_time", 0);
        			if (System.currentTimeMillis()/1000-willShowTime < 172800L)  {
        				Utility.LogD(LOG_TAG, "refuse sports more than 2 times in 48 hours");
	        			SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseDislike);
	        			return;
        			}
        		}
        		
        		int showLastTime = BaseSetting.getConfigInt("config_showsports_time", 0);
    			// Refused within 3600 seconds of the last show. An unset value of 0 makes the
    			// difference large, so the check passes.
    			if (System.currentTimeMillis()/1000-showLastTime < 3600L) {
    				Utility.LogD(LOG_TAG, "sports has shown in 1 hours");
    				SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.RefuseShown);
    				return;
    			}
    			else {
    				Utility.LogD(LOG_TAG, "mTargetVideo is ready");
    				mTargetVideo = targetVideo;
    				SportsLog.getInstance().setStatus(mVideoInfo, null, SportsLogStatus.VideoReady);
    				return;
    			}
        	}
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onPlayerStatusChanged(PlayerStatus status, Object data) {
        Utility.LogD(LOG_TAG, "onPlayerStatusChanged " + status.name());
        
        if (mEndTipTextView != null && status != PlayerStatus.Closed && status != PlayerStatus.Playing && status != PlayerStatus.Paused) {
        	try {
        		ViewGroup vg = (ViewGroup)mEndTipTextView.getParent();
	            if (vg != null) {
	            	vg.removeView(mEndTipTextView);
	            }
	            mEndTipTextView = null;
        	}
        	catch (Throwable e) {
        		if (e != null) e.printStackTrace();
        	}
        }
        
		switch (status) {
            case Ready:
            	mPlayerReadyTime = System.currentTimeMillis();
            	// A repeated Ready without an intervening Closed updates mVideoInfo but does not
            	// rerun checkValid or checkSupportVideo.
            	boolean isFirst = !mIsPlaying;
            	mIsPlaying = true;
            	mDuration = 0;
            	mPosition = 0;
            	if (mVideoData != null && isFirst) {
            		mVideoData.checkValid();
            	}
            	// Stored before checkSupportVideo, which reads it for "vid" and "decode".
            	if (data != null && data instanceof Map) {
            		mVideoInfo = (Map<String, Object>) data;
            	}
            	if (isFirst) {
            		checkSupportVideo();
            	}
            	break;
            case Closed:
            	// The log is finished only when no session is active; a working view keeps its log
            	// open past the player closing.
            	if (mSportsView == null || !mSportsView.isWorking()) {
            		SportsLog.getInstance().finish();
            	}
            	mIsPlaying = false;
            	mDuration = 0;
            	mPosition = 0;
            	mTargetVideo = null;
            	mPlayerReadyTime = 0;
            	// Reset so the next playback's Ready runs the support check again.
            	mHasCheckSupportVideo = false;
            	break;
            default:
            	break;
		}
	}
	
	/**
	 * Returns true when the view is playing, meaning the plugin takes over the end of playback.
	 * The tip itself is added later on the UI thread, which is why context and resources are
	 * checked again there.
	 */
	public boolean onPlayerEnd() {
		if (mSportsView != null && mSportsView.isPlaying() && mContext != null) {
			Utility.runInUIThread(new Runnable() {
                @Override
                public void run() {
                	if (mContext == null || mUIResources == null) {
                		return;
                	}
                	try {	
	                	Utility.LogD(LOG_TAG, "onPlayerEnd show toast_playerend_msg");
	                	String endText = mUIResources.getString("toast_playerend_msg");
	                	if (mEndTipTextView != null) {
	                    	ViewGroup vg = (ViewGroup)mEndTipTextView.getParent();
	                        if (vg != null) {
	                        	vg.removeView(mEndTipTextView);
	                        }
	                        mEndTipTextView = null;
	                	}
	                	
	                	FrameLayout rootView = null;
	                	View cView = ((Activity)mContext).findViewById(android.R.id.content);
	                	if (cView != null && cView instanceof FrameLayout) {
	                		rootView = (FrameLayout) cView;				
	                	}
	                	// Needs the content FrameLayout to have a FrameLayout as its first child;
	                	// otherwise no tip is shown.
	                	if (rootView == null || rootView.getChildCount() == 0) return;
	                	
	                	FrameLayout controllerView = null;
	                	View cv = rootView.getChildAt(0);
	                	if (cv != null && cv instanceof FrameLayout) {
	                		controllerView = (FrameLayout) cv;				
	                	}
	                	if (controllerView != null) {
		                	mEndTipTextView = new TextView(mContext);
		                	mEndTipTextView.setText(endText);
		                	mEndTipTextView.setTextColor(Color.WHITE);
		                	// The size comes from mUIResources.getSize(30) and is applied in
		                	// pixels.
		                	mEndTipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mUIResources.getSize(30));
		                	FrameLayout.LayoutParams errorLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		                	errorLayout.gravity = Gravity.CENTER;
		                	controllerView.addView(mEndTipTextView, errorLayout);
	                	}
                	}
                	catch (Throwable e) {
                		if (e != null) e.printStackTrace();
                	}
                }
            });
			return true;
		}
		return false;
	}
	
	public void onPlayerPositionChanged(int position, int duration, Object data) {
		// Position and duration are always stored; the rest of the method runs only when every
		// gate below passes.
		mPosition = position;
		mDuration = duration;
		// The target position is in seconds; for a target of 300, offers start from a position of
		// 300000 ms.
		if (!mIsReady || mContext == null || mVideoData == null || !mVideoData.isReady() || mUIResources == null 
				|| mMainHandler == null || !mIsPlaying || mPlayerReadyTime <= 0 || mTargetVideo == null
				|| mTargetVideo.position <= 0
				|| mPosition < mTargetVideo.position*1000
				|| mHasShowSports || mDuration <= 0) {
			return;
        }
		
		// Remaining time in whole seconds; for example, a duration of 1800000 and a position of
		// 1200000 give 600.
		int remainTime = (mDuration - mPosition)/1000;
		final SportsVideo videoItem = mVideoData.getVideo(mTargetVideo, remainTime);
		if (videoItem == null) {
			Utility.LogD(LOG_TAG, "onPlayerPositionChanged SportsVideo is null remainTime="+remainTime);
		}
		else {
			Utility.LogD(LOG_TAG, "onPlayerPositionChanged SportsVideo is not null remainTime="+remainTime);
		}
		if (videoItem != null) {
			// Requires more than 120000 ms (two minutes) since Ready unless DEBUG; otherwise it
			// waits for later position updates.
			if (Utility.DEBUG || System.currentTimeMillis() - mPlayerReadyTime > 120000) {
				// Set before posting so that later position updates cannot queue a second show.
				mHasShowSports = true;
	            mMainHandler.post(new Runnable() {
	                @Override
	                public void run() {
	                	// Fields are checked again because onActivityDestory or destory may have
	                	// cleared them before the runnable ran.
	                	if (mContext != null && mUIResources != null && mMainHandler != null) {
	                		if (mSportsView == null) {
		                        mSportsView = new MicroSportsView(mContext, mUIResources, mMainHandler);
		                    }
		                    mSportsView.setVideoInfo(mVideoInfo);
		                    videoItem.currentTag = videoItem.tags.size() > 0 ? videoItem.tags.get(0) : null;
		                    mSportsView.willShowSports(videoItem, false);
	                	}
	                }
	            });
            }
		}
	}

}
