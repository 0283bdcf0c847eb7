/*
 * Builds a vertical or horizontal tile scroll view from an XML node and keeps an embedded player
 * in step with scrolling. initView picks the widget type and reads attributes before the base
 * class builds the children. initChilds then runs addFocusBox, which measures the tiles, appends a
 * trailing spacer and hands the offsets and focus layers to the widget; it also wires every
 * child's focus events back to the widget. Each scroll change runs changePlayStatus, which pauses
 * or resumes the player it finds through the shared ViewCreaterContext, depending on whether that
 * player is fully on screen. The horizontal flag set in initView decides which widget cast every
 * later method uses.
 */
package com.jalronor.android.viewcreater;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.view.widget.MRScrollView;
import com.jalronor.android.view.widget.MoliHScrollView;
import com.jalronor.android.view.widget.MoliScrollView;
import com.jalronor.android.view.widget.ScrollStateDetector;

import java.util.List;

import org.w3c.dom.Node;

public class MoliScrollViewCreater extends ViewCreater{
	/**
	 * Set only in initView, from moli:viewType; the later casts to MoliHScrollView or
	 * MoliScrollView depend on it matching the widget that was created.
	 */
	private boolean mIsHorizontalScroll = false;
	/**
	 * The tile at index 1 of the focusable list, recorded by addFocusBox; it receives focus after
	 * the children are built and on a TV back press.
	 */
	private View mFirstTileView=null;
	/**
	 * Parsed from moli:focusSource with a default of 0; only the value 0 makes addFocusBox create
	 * the border and shadow layers.
	 */
	private int mFocusSocuceType=0;
	public MoliScrollViewCreater(Context context,ViewCreaterContext viewCreaterContext, ViewCreater parentViewCreater) {
		super(context, viewCreaterContext, parentViewCreater);
	}
	
	@Override
	protected void initView(Node xmlNode) {
		// A null context or node leaves mView unbuilt, and the other methods check mView before
		// using it.
		if(mContext==null ||xmlNode ==null) return;
		
		// A view set earlier is reused as it is; for a new view, any moli:viewType other than
		// MoliHScrollView gives the vertical widget.
		if (mView == null) {                        
        	String viewType = Utility.getAttribute(xmlNode, "moli:viewType");            	
        	if (!Utility.stringIsEmpty(viewType) && viewType.equals("MoliHScrollView")) {
        		mIsHorizontalScroll = true;
        	}
        	
        	if (mIsHorizontalScroll) {
        		mView = new MoliHScrollView(mContext);
        	} else {
        		mView = new MoliScrollView(mContext);
        	}
		}
		
		// Only the exact value none turns off the scroll bar on the scrolling axis; any other
		// value keeps the default.
		String scrollbars = Utility.getAttribute(xmlNode, "android:scrollbars");
		if (!Utility.stringIsEmpty(scrollbars) && scrollbars.equals("none")) {
			if (mIsHorizontalScroll) {
				((HorizontalScrollView) mView).setHorizontalScrollBarEnabled(false);
			} else {
				((ScrollView) mView).setVerticalScrollBarEnabled(false);
			}
		}

		String focusSource = Utility.getAttribute(xmlNode, "moli:focusSource");
		if (!Utility.stringIsEmpty(focusSource)) {
			// A non-numeric value falls back to 0, which selects the built-in border and shadow
			// focus layers.
			mFocusSocuceType = Utility.parseInt(focusSource, 0);			
		}

		super.initView(xmlNode);
		addScrollListener();
	}
	
	@Override
	protected void initChilds(Node xmlNode) {
		// The children must exist first, because addFocusBox measures their layout params and the
		// listener loop below walks mChildren.
		super.initChilds(xmlNode);
		if(mView==null) return;
		
		if(mView instanceof MoliHScrollView||mView instanceof MoliScrollView) {
			addFocusBox(mContext);
			// One listener is shared by all children: a tile gaining or losing focus goes to the
			// widget and is forwarded to the tile as a tile event, and a focus update moves the
			// focus animator or highlighter.
			FocusEventListener focusEventListener = new FocusEventListener() {
				/**
				 * Override to handle tile focus change
				 */
				@Override
				public void onFocusChange(ViewCreater viewCreater, boolean hasFocus) {
					onTileViewFocusChanged(hasFocus);
					viewCreater.onFocusChange("tile", hasFocus);
				}
				
				@Override
				public void onFocusChanged(ViewCreater viewCreater) {
					if(viewCreater==null||viewCreater.getView()==null) return;
					
					// The update runs only when the reporting child holds focus, and a null
					// animator or highlighter is skipped.
					if(viewCreater.getView().hasFocus()) {
						if(mView instanceof MoliScrollView) {
							if(((MoliScrollView) mView).getFocusAnimator()!=null)
								((MoliScrollView) mView).getFocusAnimator().updateFocus();
						} else  if(mView instanceof MoliHScrollView) {
							if(((MoliHScrollView) mView).getHighlighter()!=null)
								((MoliHScrollView) mView).getHighlighter().updateFocus();
						}
					}
				}
			};
			for(ViewCreater viewCreater:mChildren) {
				viewCreater.setFocusEventListener(focusEventListener);
			}
			// Runs only after the listener has been set on every child.
			if(mFirstTileView!=null) {
				mFirstTileView.requestFocus();
			}
		}
	}
	
	/**
	 * Routes a tile's focus gain or loss to whichever widget type mIsHorizontalScroll selects,
	 * since the two widgets use different method names.
	 */
	public void onTileViewFocusChanged(boolean hasFocus) {
		if(mView==null) return;
		
		if(mView instanceof MoliHScrollView||mView instanceof MoliScrollView) {
			if (hasFocus) {
				if (mIsHorizontalScroll) {
					((MoliHScrollView) mView).notifyFocusGained();
				} else {
					((MoliScrollView) mView).onFocusGained();
				}
			} else {
				if (mIsHorizontalScroll) {
					((MoliHScrollView) mView).postFocusLost();
				} else {
					((MoliScrollView) mView).scheduleFocusLost();	
				}
			}
		}
	}

	/**
	 * Requires the widget's child 0 to be a FrameLayout and each tile's layout params to be
	 * MarginLayoutParams; otherwise the casts throw ClassCastException.
	 */
	private void addFocusBox(Context context) {
		if(!(mView instanceof MoliScrollView||mView instanceof MoliHScrollView)) return;
		
		FrameLayout child=null;
		if (mView instanceof MoliScrollView) {
			child = (FrameLayout) ((MoliScrollView) mView).getChildAt(0);
		} else {
			child = (FrameLayout) ((MoliHScrollView) (mView)).getChildAt(0);
		}
		// Starting at MAX_VALUE lets the first Math.min take the first measured tile's margin.
		int offset = Integer.MAX_VALUE;
		int focusSize = Integer.MAX_VALUE;
		int contentSize=0;
		//find the smallest leading margin and the furthest trailing edge of the tiles
		List<ViewCreater> focusableViews=getFocusableViewCreaters();
		if(focusableViews!=null&&focusableViews.size()>0) {
			for(int i=1;i<focusableViews.size();i++) {
				ViewCreater viewCreater=focusableViews.get(i);
				if(viewCreater!=null) {
					View view=viewCreater.getView();
					if(i==1) {//index 0 is skipped, so index 1 is the first tile
						mFirstTileView=view;
						if(mViewCreaterContext!=null) {
							// Clearing the context's first focus view leaves the initial focus to
							// mFirstTileView, which initChilds requests.
							mViewCreaterContext.setFirstFocusView(null);
						}
					}

					FrameLayout.MarginLayoutParams params=(FrameLayout.MarginLayoutParams)view.getLayoutParams();
					offset=Math.min(offset, mIsHorizontalScroll?params.leftMargin:params.topMargin);
					// Vertical example: two tiles with topMargin 40 and 60, height 200 and bottom
					// margin 0 give offset 40 and contentSize max(240, 260) = 260.
					contentSize=Math.max(contentSize, mIsHorizontalScroll?(params.width+params.leftMargin+params.rightMargin):(params.height+params.topMargin+params.bottomMargin));
				}
			}
			//max focus size=scale(90)
			int maxFocusSize=AppHelper.scaleByWidth(90);
			// The focus size is the leading gap capped at scaleByWidth(90). An offset of 40 stays
			// 40. If the list has exactly one entry, the loop measures nothing, offset stays
			// MAX_VALUE and the cap is used.
			focusSize=offset;
			if(focusSize>maxFocusSize) {
				focusSize=maxFocusSize;
			}
		}

		//place an RelativeLayout for limitting content size and the width/height is MATCH_PARENT which 
		//make scrollview's scroll bounds
        RelativeLayout relativeLayout = new RelativeLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(focusSize, -1);
		if(mIsHorizontalScroll) {
			params.leftMargin=contentSize;
		} else {
			params.topMargin=contentSize;
		}
		params.gravity=Gravity.TOP;
		// The minimum size focusSize + contentSize (40 + 260 = 300 in the example) makes the
		// content extend past the furthest tile edge by the same gap that precedes the first tile.
		if(mIsHorizontalScroll) {
			child.setMinimumWidth(focusSize+contentSize);
		} else {
			child.setMinimumHeight(focusSize+contentSize);
		}
		
    	if(mIsHorizontalScroll) {
            child.addView(relativeLayout, params);
    	} else {
            child.addView(relativeLayout, params);
    	}
    	
    	RelativeLayout focusbackLayout=null;
    	RelativeLayout backLeyout=null;
    	// Only focusSource 0 creates the hidden border (scaled 82 square) and shadow layers. Other
    	// values create neither and skip the highlighter or animator setup, but highlighting or
    	// scaling is still enabled and the offsets are still set.
    	if(mFocusSocuceType==0) {
	    	focusbackLayout=new RelativeLayout(context);
	    	focusbackLayout.setBackgroundResource(R.drawable.white_border);
	    	focusbackLayout.setVisibility(View.INVISIBLE);
	        FrameLayout.LayoutParams focusBackParams = new FrameLayout.LayoutParams(AppHelper.scaleByWidth(82), AppHelper.scaleByWidth(82));
	        focusBackParams.gravity = Gravity.TOP;
	        child.addView(focusbackLayout, focusBackParams);
	        
	        backLeyout=new RelativeLayout(context);
	        backLeyout.setBackgroundResource(R.drawable.focus_shadow);
	        backLeyout.setVisibility(View.INVISIBLE);
	        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
	        backParams.gravity = Gravity.TOP;
	        child.addView(backLeyout,backParams);
    	}
 
    	if(mIsHorizontalScroll) {
    		if(mFocusSocuceType==0) {
    			((MoliHScrollView) mView).createHighlighter(focusbackLayout, backLeyout);
    		}
    		((MoliHScrollView) mView).enableHighlight();
    		((MoliHScrollView)mView).setScrollMargins(offset,focusSize);
    	} else {
    		if(mFocusSocuceType==0) {
    			((MoliScrollView) mView).initFocusAnimator(focusbackLayout, backLeyout);
    		}
    		((MoliScrollView) mView).enableScaleOnFocus();
    		((MoliScrollView) mView).setOffsets(offset,focusSize);
    	}
	}
	
    /**
     * Override to focus on the first tile item
     */
    @Override
    public boolean onBackPressed() {
    	// On TV, a back press while the first tile lacks focus moves focus there and is consumed;
    	// otherwise the base handling runs.
    	if(mView!=null&&Utility.isTV()&&(mView instanceof MoliScrollView||mView instanceof MoliHScrollView)
    			&&mFirstTileView!=null&&!mFirstTileView.isFocused()) {
    		mFirstTileView.requestFocus();
    		return true;
    	}
    	return super.onBackPressed();
    }
		
	private void addScrollListener() {
		if(mView==null) return;
		
		if(mView instanceof MoliHScrollView||mView instanceof MoliScrollView) {
			// The two widgets name their setters the other way round. On the horizontal one,
			// setScrollChangeListener takes the play-status listener and setScrollObserver takes
			// the ScrollStateDetector. The vertical one uses setScrollListener and
			// setScrollChangeListener.
			if(mIsHorizontalScroll) {
				//listener for the player's play status
				((MoliHScrollView) mView).setScrollChangeListener(new MRScrollView.ScrollChangedListener() {
					@Override
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						changePlayStatus();
					}
				});
	            //listener for tile focus item
				((MoliHScrollView) mView).setScrollObserver(
	                    new ScrollStateDetector(mIsHorizontalScroll, (FrameLayout) mView, this));
			} else {
				//listener for the player's play status
				((MoliScrollView) mView).setScrollListener(new MRScrollView.ScrollChangedListener() {
					@Override
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						changePlayStatus();
					}
				});
	            //listener for tile focus item
				((MoliScrollView) mView).setScrollChangeListener(
	                    new ScrollStateDetector(mIsHorizontalScroll, (FrameLayout) mView, this));
			}
		}
	}
	
	/**
	 * Runs on every scroll change and looks the player up in the shared context each time. It does
	 * nothing if there is no player, the player has no view, or it was paused when full screen was
	 * left.
	 */
	private void changePlayStatus() {
        PlayerViewCreater localPlayerView=(PlayerViewCreater)(mViewCreaterContext==null?null:mViewCreaterContext.getPlayerCreaterView());
        if(localPlayerView==null||localPlayerView.mIsPauseFromFullScreen||localPlayerView.getView()==null) {
        	return;
        }
        
        View playerView=localPlayerView.getView();
        int[] location=new int[2];
        playerView.getLocationInWindow(location);
        // Along the scroll axis, the player counts as off screen when it starts before 0 or ends
        // past the screen size. With a screen height of 1080, a player at top -10 with height 300
        // is paused, while one at top 100 ends at 400 and is resumed if paused.
        if((!mIsHorizontalScroll&&(location[1]<0||location[1]+playerView.getHeight()>AppHelper.getScreenHeight()))
        		||(mIsHorizontalScroll&&(location[0]<0||location[0]+playerView.getWidth()>AppHelper.getScreenWidth()))) { 
        	if(localPlayerView.isPlaying()) {
	        	localPlayerView.pause();
	        	// When data plugin flag TYPE_DATA_OVERLAYSHOW is false, an off-screen player is fully torn down
	        	// instead of only paused.
	        	if(!DataPluginHelper.getDataBoolean(DataPluginHelper.TYPE_DATA_OVERLAYSHOW,null,true)) {
	        		localPlayerView.playDestroy();
	        	}
        	}
        } else if((!mIsHorizontalScroll&&(location[1]>0||location[1]+playerView.getHeight()<AppHelper.getScreenHeight()))
        		||(mIsHorizontalScroll&&(location[0]>0||location[0]+playerView.getWidth()<AppHelper.getScreenWidth()))) {
        	if(localPlayerView.isPause()) {
            	localPlayerView.play();
        	}
        }
	}
}
