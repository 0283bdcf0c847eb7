/*
 * Wraps an overlay video player in a ViewCreater node that can move into full screen and back, and
 * drives a shared PlayerManager through the activity lifecycle. init inflates the hidden overlay
 * and registers this creater in the ViewCreaterContext. play(provider) shows the overlay and
 * either reuses the current manager or replaces the global one. switchPlayerView moves the view
 * between its parent node and the activity's content view, swapping the full-screen and overlay
 * controllers as status listeners. Ending playback stops the manager, unbinds both controllers and
 * hides the view, and onMediaEnd either restarts a Circle playlist or performs that teardown.
 */
package com.jalronor.android.viewcreater;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalronor.android.R;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.view.TempFocusableView;
import com.jalronor.android.view.player.OverlayPlayerController;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerEventListener;
import com.jalronor.android.view.player.PlayerManager;
import com.jalronor.android.view.player.PlayerView;

import org.w3c.dom.Node;

public class PlayerViewCreater extends ViewCreater implements PlayerEventListener{
	private PlayerView mPlayerView=null;
	private PlayerManager mPlayerManager=null;
	private OverlayPlayerController mOverlayPlayerController=null;
	private PlayerController mPlayerController=null;
	
	/**
	 * True when init received no XML node.
	 */
	private boolean mIsManual=false;
	private boolean mIsFullScreen=false;
	/**
	 * Public and read by MoliScrollViewCreater, which skips auto pause and resume while it is set.
	 */
	public boolean mIsPauseFromFullScreen=false;
	
	private PlayList.PlayListStyle mPlayListStyle=PlayList.PlayListStyle.Sequence;
	/**
	 * The parent node, overlay layout params and focused view are saved on entering full screen
	 * and used to put the view back; the parent and focus are cleared on return.
	 */
	private ViewCreater mLastParentViewCreater=null;
	private ViewGroup.LayoutParams mOverlayLayoutParams=null;
	private View mLastFocusedView=null;
	
	public PlayerViewCreater(Context context,ViewCreaterContext viewCreaterContext, ViewCreater parentViewCreater) {
		super(context, viewCreaterContext, parentViewCreater);
	}
	
	@Override
	public void init(Node xmlNode) {
		mIsManual=xmlNode==null;
		// Inflated without a parent and hidden until play(provider) shows it.
		mView = LayoutInflater.from(getContext()).inflate(R.layout.playerview_overlay_layout, null);
		mView.setVisibility(View.GONE);
		mPlayerView=(PlayerView)mView.findViewById(R.id.PlayerView);
		mOverlayPlayerController=(OverlayPlayerController)mView.findViewById(R.id.PlayerController);
		
		if(mViewCreaterContext!=null) {
			// Registers this creater in the shared context so other creaters can look it up.
			mViewCreaterContext.setPlayerViewCreater(this);
		}
	}
	
    @Override
    public void onActivityResume(Activity activity) {
    	super.onActivityResume(activity);
    }
    
    @Override
    public void onActivityPause(Activity activity) {
		super.onActivityPause(activity);
		// A released manager receives no lifecycle calls.
		if (mPlayerManager != null && !mPlayerManager.isReleased()) {
			mPlayerManager.onActivityPause(activity);  
		}
    }

    @Override
    public void onActivityStart(Activity activity) {
    	super.onActivityStart(activity);
    	// Restarts only if this creater's manager is still the global instance and not released.
    	// If it was released or replaced, onMediaEnd runs instead.
    	if (mPlayerManager != null && !mPlayerManager.isReleased()
    			&& mPlayerManager == PlayerManager.getInstance()) {
    		mPlayerManager.onActivityRestart(activity);
    	} else if (mPlayerManager != null) {
    		onMediaEnd();
    	}
    	
    }
    
	@Override
	public void destroy() {
		// Performs the same teardown as playDestroy but does not leave full screen, and the base
		// destroy runs before the view is hidden.
		if(mPlayerManager!=null) {
			mPlayerManager.stopPlayer();
			mPlayerManager=null;
		}
		if(mOverlayPlayerController!=null) {
			mOverlayPlayerController.setController(null);
		}
		if(mPlayerController!=null) {
			mPlayerController.setPlayerCore(null);
		}
		super.destroy();
		if(mView!=null) {
			mView.setVisibility(View.GONE);
		}
	}
	
	public void play() {
		// play and pause do nothing without a live manager; pause passes true to the manager.
		if(mPlayerManager!=null&&!mPlayerManager.isReleased()) {
			mPlayerManager.resume();
		}
	}
	
	public void pause() {
		if(mPlayerManager!=null&&!mPlayerManager.isReleased()) {
			mPlayerManager.pause(true);
		}
	}
	
	/**
	 * Stops and drops the manager, unbinds both controllers, returns from full screen if needed,
	 * then hides the view.
	 */
	public void playDestroy() {
		if(mPlayerManager!=null) {
			mPlayerManager.stopPlayer();
			mPlayerManager=null;
		}
		if(mOverlayPlayerController!=null) {
			mOverlayPlayerController.setController(null);
		}
		if(mPlayerController!=null) {
			mPlayerController.setPlayerCore(null);
		}
		if(mIsFullScreen) {
			switchPlayerView(false);
		}
		mView.setVisibility(View.GONE);
	}
	
	/**
	 * Both item getters return null once the manager is gone or released.
	 */
	public PlayItem getCurretnPlayItem() {
		if(mPlayerManager!=null&&!mPlayerManager.isReleased()) {
			return mPlayerManager.getCurrentItem();
		}
		return null;
	}
	
	public PlayItem getStartItem() {
		if(mPlayerManager!=null&&!mPlayerManager.isReleased()) {
			return mPlayerManager.getRequestedItem();
		}
		return null;
	}
	
	/**
	 * Ends through onMediaEnd, so a Circle playlist with a live manager and items restarts instead
	 * of stopping.
	 */
	public void finish() {
		if(mPlayerManager!=null) {
			onMediaEnd();
		} 
	}
	
	public boolean isManual() {
		return mIsManual;
	}
	
	public boolean isPlaying() {
		// Unlike play, pause and isPause, this check does not test isReleased first.
		if(mPlayerManager!=null&&mPlayerManager.isPlaying()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isFullScreen() {
		return mIsFullScreen;
	}
	
	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		// Keys are handled only while the full-screen controller is visible, and that controller
		// sees each event first. On key-up, BACK leaves full screen unless handleBackKey consumes
		// it, and is consumed either way. MENU toggles the panel, and any other key returns false.
		if(mPlayerController!=null&&mPlayerController.getVisibility()==View.VISIBLE) {
			if(mPlayerController.handleKeyEvent(event)) {
				return true;
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if(event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
					if(!mPlayerController.handleBackKey()) {
						switchPlayerView(false);
					}
					return true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
					mPlayerController.togglePanel();
					return true;
				}
			}
		}
		return false;
	}
	
	public void play(PlayListProvider provider) {
		if(mPlayerView!=null&&mOverlayPlayerController!=null) {
			// Leaves full screen first so the new playlist starts in the overlay.
			if(mIsFullScreen) {
				switchPlayerView(false);
			}
			mView.setVisibility(View.VISIBLE);
			// If this creater's manager is still the global instance, only the playlist is
			// swapped. Otherwise the global player is stopped, both controllers are unbound, and a
			// new manager bound to this listener and the PlayerView is built.
			if(mPlayerManager!=null&&mPlayerManager==PlayerManager.getInstance()) {
				mPlayerManager.setPlayList(provider);
			} else {
				if(PlayerManager.getInstance()!=null) {
					PlayerManager.getInstance().stopPlayer();
				}
				if(mOverlayPlayerController!=null) {
					mOverlayPlayerController.setController(null);
				}
				if(mPlayerController!=null) {
					mPlayerController.setPlayerCore(null);
				}

				mPlayerManager = new PlayerManager(getContext(), this, mPlayerView);
				// The overlay controller is bound before open, which also receives it, and
				// startPlayer runs last.
				mOverlayPlayerController.setController(mPlayerManager);
				mPlayerManager.open(provider,mOverlayPlayerController);
				mPlayerManager.startPlayer();
			}
		}
	}
	
	public void switchPlayerView(boolean fullScreen) {
		// Asking for the current state is a no-op, so mIsPauseFromFullScreen is not updated
		// either.
		if(mIsFullScreen==fullScreen) return;
		if(fullScreen) {
			// Entering requires a live manager, an Activity context with a content view, a parent
			// node and a root node; otherwise it returns and mIsFullScreen stays unchanged.
			if(mPlayerManager==null||mPlayerManager.isReleased()) {
				return;
			}
			mLastParentViewCreater=getParent();
			ViewGroup topView=(ViewGroup)(((Activity)getContext()).findViewById(android.R.id.content));
			if(topView==null) return;
			ViewCreater rootViewCreator=getRootViewCreater();
			if(mLastParentViewCreater==null||rootViewCreator==null) return;
			
			// Layout params and focus are saved before the view is detached and the whole tree
			// hidden, so the switch back can restore both.
			mOverlayLayoutParams=mView.getLayoutParams();
			removeFromParent();

			mLastFocusedView=rootViewCreator.getView().findFocus();
			rootViewCreator.setVisibility(View.GONE);

			topView.addView(mView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			// The full-screen controller is inflated and added only on the first switch and reused
			// after that; bringToFront keeps it above the player view.
			if(mPlayerController==null) {
				mPlayerController=(PlayerController)LayoutInflater.from(getContext()).inflate(R.layout.playerui_layout, null);	
				topView.addView(mPlayerController,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
			mPlayerController.setPlayerCore(mPlayerManager);
			mPlayerController.setVisibility(View.VISIBLE);
			mPlayerController.bringToFront();
			
			mOverlayPlayerController.setVisibility(View.GONE);
	        // Status updates go to the full-screen controller while the overlay controller is
	        // hidden.
	        mPlayerManager.setStatusListener(mPlayerController);
		} else {
			if(mLastParentViewCreater==null) return;
			ViewCreater rootViewCreator=mLastParentViewCreater.getRootViewCreater();
			if(rootViewCreator==null) return;
			// Leaving requires the saved parent node, its root, and the view still having a
			// parent.
			ViewGroup parentView=(ViewGroup)mView.getParent();
			if(parentView==null) return;
			
			//create a temp focusable view
			TempFocusableView tempView=new TempFocusableView(mContext);
			parentView.addView(tempView);
			tempView.setTarget(null);
			
			rootViewCreator.setVisibility(View.VISIBLE);
	
			parentView.removeView(mView);
			// Without saved params, the view is re-added as MATCH_PARENT in both directions.
			if(mOverlayLayoutParams==null) {
				mOverlayLayoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			}
			mLastParentViewCreater.addChild(this, mOverlayLayoutParams);			
			mPlayerController.setVisibility(View.GONE);

			mOverlayPlayerController.setVisibility(View.VISIBLE);
	        // Set overlay controller
			if (mPlayerManager != null && !mPlayerManager.isReleased()) {
				mPlayerManager.setStatusListener(mOverlayPlayerController);
			}

			if(mLastFocusedView!=null) {
				mLastFocusedView.requestFocus();
			}
			//remove temp focusable view
			parentView.removeView(tempView);
			mLastFocusedView=null;
			mLastParentViewCreater=null;
		}
		
		// mIsFullScreen still holds the old state here, so the flag becomes true only when full
		// screen is left while paused; every other switch clears it.
		if(mIsFullScreen&&isPause()) {
			mIsPauseFromFullScreen=true;
		} else {
			mIsPauseFromFullScreen=false;
		}
		mIsFullScreen=fullScreen;
	}

	@Override
	public void onMediaEnd() {
		// With Circle style and a live manager, a missing or empty playlist is torn down. A list
		// whose current item is its first item replays that item on the same manager. Any other
		// position rewinds to 0 and goes through play(provider). Sequence and Repeat both take the
		// teardown branch.
		if(mPlayListStyle==PlayList.PlayListStyle.Circle&&mPlayerManager!=null&&!mPlayerManager.isReleased()) {
			PlayListProvider playList=mPlayerManager.getPlayList();
			if(playList==null||playList.getPlayCount()<=0) {
				if(mPlayerManager!=null) {
					mPlayerManager.stopPlayer();
					mPlayerManager=null;
				}
				if(mOverlayPlayerController!=null) {
					mOverlayPlayerController.setController(null);
				}
				if(mPlayerController!=null) {
					mPlayerController.setPlayerCore(null);
				}
				if(mIsFullScreen) {
					switchPlayerView(false);
				}
				mView.setVisibility(View.GONE);
			} else if(playList!=null&&playList.getItem(0)!=null&&playList.getItem(0)==playList.getCurrentItem()) {
				playList.setCurrentPos(0);
				mPlayerManager.playItem(playList.getCurrentItem(), true, true);
			} else {
				// For example, a three-item list ending on item 2 is set to position 0, and
				// play(playList) then reuses or replaces the manager.
				playList.setCurrentPos(0);
				play(playList);
			}
		} else {
			if(mPlayerManager!=null) {
				mPlayerManager.stopPlayer();
				mPlayerManager=null;
			}
			if(mOverlayPlayerController!=null) {
				mOverlayPlayerController.setController(null);
			}
			if(mPlayerController!=null) {
				mPlayerController.setPlayerCore(null);
			}
			if(mIsFullScreen) {
				switchPlayerView(false);
			}
			mView.setVisibility(View.GONE);
		}
	}
	
    @Override
    public boolean isSupportBrightness() {
        return false;
    }
    
    /**
     * Reads the manager's paused field, and is false when there is no live manager.
     */
    public boolean isPause() {
    	if(mPlayerManager!=null&&!mPlayerManager.isReleased()) {
    		return mPlayerManager.paused;
    	}
    	return false;
    }
    
    /**
     * Maps an ordinal to a style: Circle.ordinal() selects Circle, and an unknown value such as -1
     * falls back to Sequence, the initial style.
     */
    public void setPlayListStyle(int playListStyle){
    	if(playListStyle==PlayList.PlayListStyle.Circle.ordinal()) {
    		mPlayListStyle=PlayList.PlayListStyle.Circle;
    	} else if(playListStyle==PlayList.PlayListStyle.Sequence.ordinal()) {
    		mPlayListStyle=PlayList.PlayListStyle.Sequence;
    	} else if(playListStyle==PlayList.PlayListStyle.Repeat.ordinal()) {
    		mPlayListStyle=PlayList.PlayListStyle.Repeat;
    	} else {
    		mPlayListStyle=PlayList.PlayListStyle.Sequence;
    	}
    }
}
