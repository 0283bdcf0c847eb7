/*
 * One pager page of tiles. bindTiles inflates a TileView for each TileData, places them on a grid
 * and gives them one shared white border view. onReset moves focus into this page, asking the
 * bound TabPagerIndicator to select this page when it is not current; if the view is not attached
 * yet, the focus request waits until onAttachedToWindow. dispatchNavigation passes DPAD up, left
 * and right to the neighbouring listeners' onReset. onFinishInflate must run before bindTiles or
 * resetScroll can reach the tile layer.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belnovio.android.util.TileLoader;
import com.jalronor.android.R;
import com.jalronor.android.model.Category;
import com.jalronor.android.model.TileData;

import java.util.ArrayList;

public class TileContainerView extends LinearLayout implements BoxResetListener {

	private RelativeLayout tileLayer = null;
	private WhiteBorderView whiteBorder = null;
	private IndexScrollView indexScroll = null;
	private TileView firstTile = null;
	private TileView lastTile = null;
	
	/**
	 * Each is asked to take focus (onReset) when navigation leaves this page in its direction.
	 */
	private BoxResetListener upListener = null;
	private BoxResetListener leftListener = null;
	private BoxResetListener rightListener = null;
	
	private TabPagerIndicator tabIndicator;
	private int tabIndex;
	
	public final void bindTab(TabPagerIndicator indicator, int tab) {
		this.tabIndicator = indicator;
		this.tabIndex = tab;
	}

	/**
	 * Stores the listener that DPAD_UP resets.
	 */
	public final void setTabIndicator(BoxResetListener listener) {
		this.upListener = listener;
	}
	
	public final void setPreviousContainer(BoxResetListener listener) {
		this.leftListener = listener;
	}

	public final void setNextContainer(BoxResetListener listener) {
		this.rightListener = listener;
	}

	/**
	 * Set when onReset could not move focus because the view was detached. It is cleared on the
	 * next attach.
	 */
	private boolean pendingFocus = false;
	@Override
	public void onReset() {
		
		// bindTab must be called first. Focus goes, in order, to the last bordered tile,
		// the first tile, or the tile layer.
		if (this.tabIndex != tabIndicator.getCurrentItem()) {
			if (attached) {
				if (this.whiteBorder != null
				        && this.whiteBorder.getTarget() != null) {
					this.whiteBorder.getTarget().requestFocus();
				} else if (this.firstTile != null) {
					this.firstTile.requestFocus();
				} else {
					this.tileLayer.requestFocus();
				}
			} else {
				// focus is requested again once the view is attached
				pendingFocus = true;
			}
			// The tab is switched after the focus request, whether that request ran now or was
			// deferred.
			tabIndicator.selectTab(this.tabIndex);
		} else {
			if (this.whiteBorder != null
			        && this.whiteBorder.getTarget() != null) {
				this.whiteBorder.getTarget().requestFocus();
			} else if (this.firstTile != null) {
				this.firstTile.requestFocus();
			} else {
				this.tileLayer.requestFocus();
			}
		}
	}

	public TileContainerView(Context context) {
		super(context);
	}
	
	public TileContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private boolean attached = false;
	@Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	attached = true;
    	
    	if (pendingFocus) {
    		pendingFocus = false;
    		// Posting delays the retry until after the attach work has finished.
    		post(new Runnable() {
    			
				@Override
				public void run() {
		            onReset();
				}
			});
    	}
    }
    
	@Override
    protected void onDetachedFromWindow() {
    attached = false;
    	super.onDetachedFromWindow();
    }
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (this.isInEditMode()) return;
		
		tileLayer = (RelativeLayout)this.findViewById(R.id.TileContainer);
		indexScroll = (IndexScrollView)this.findViewById(R.id.ScrollView);
		// The scroll view gets a reference back to this container.
		indexScroll.setTileContainer(this);
		
	}
	
	public final View getFirstTile() {
		return this.firstTile;
	}
	
	public final View getLastTile() {
		return this.lastTile;
	}
	
	public final void bindTiles(ArrayList<TileData> tileData, OnClickListener listener, TileLoader option) {
		final int maxTileSize = TileView.getTileSize();
		float maxRight = 0f;
		
		{
			// maxRight is the rightmost grid edge of any tile. Tiles that reach it are allowed to
			// move right.
			for (TileData data: tileData) {
				maxRight = Math.max(maxRight, data.left + data.width);
			}
		}
		
		whiteBorder = (WhiteBorderView)this.findViewById(R.id.white_boder);
		// The border is sized to exactly one grid cell.
		RelativeLayout.LayoutParams wlp= (RelativeLayout.LayoutParams)whiteBorder.getLayoutParams();
		wlp.width = maxTileSize;
		wlp.height = maxTileSize;
		whiteBorder.setLayoutParams(wlp);
		
		for (TileData data: tileData) {
			TileView.TileStyle style = TileView.getStyleFor(data);
			
			final int layoutRes = TileView.getLayoutRes(style);
			TileView v = (TileView)LayoutInflater.from(getContext()).inflate(layoutRes, null);
			
			// tiles sit on a grid of tile-size cells with a 5px gap
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Example: with a 200 px tile size, left 2 gives a margin of 2 * 205 = 410. Width 2
			// gives 2 * 200 + 1 * 5 = 405 px, spanning the gap between the two cells.
			params.leftMargin = (int)(data.left * (maxTileSize + 5));
			params.topMargin = (int)(data.top * (maxTileSize + 5));
			
			v.setLayoutSize((int)(data.width * maxTileSize + (data.width-1) * 5),(int)(data.height * maxTileSize + (data.height-1) * 5), style);
			
			v.bind(data, style, option);
			
			v.setCanMoveRight(data.left + data.width >= maxRight);
			v.setOnClickListener(listener);
			v.borderView = whiteBorder;
			
			tileLayer.addView(v, params);
			// firstTile is set only once, so a second bindTiles call keeps the earlier first tile
			// while lastTile moves to the newest one.
			if (firstTile == null) firstTile = v;
			lastTile = v;
		}
		
		FocusedBoxView focusedBoxView = (FocusedBoxView)this.findViewById(R.id.FocusedBoxView);
		whiteBorder.focusBox = focusedBoxView;
	}
	
	/**
	 * Returns the first tile whose data tag is LIVERECENT, or null when there is none or the layer
	 * was never found.
	 */
	public final TileView findDefaultTile() {
		if (tileLayer != null) {
			for (int i = 0; i < tileLayer.getChildCount(); ++i) {
				TileView tile = (TileView)tileLayer.getChildAt(i);
				if (tile.getData() != null && tile.getData().tag == Category.LIVERECENT) {
					return tile;
				}
			}
			return null;
		}
		return null;
	}

	
	public final void resetScroll() {
		if (tileLayer != null) {
			// Clearing the border's target makes the next onReset fall back to the first tile.
			if (this.whiteBorder != null)
				this.whiteBorder.setTarget(null);
			
			if (indexScroll != null) {
				indexScroll.setScrollX(0);
			}
		}
	}
	
	/**
	 * Returns true for every direction, even when no listener is set.
	 */
	public final boolean dispatchNavigation(int direction) {
		if (KeyEvent.KEYCODE_DPAD_UP == direction) {
			if (upListener != null) upListener.onReset();
		} else if (KeyEvent.KEYCODE_DPAD_LEFT == direction) {
			if (leftListener != null) leftListener.onReset();
		} else if (KeyEvent.KEYCODE_DPAD_RIGHT == direction) {
			if (rightListener != null) rightListener.onReset();
		}
		return true;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
