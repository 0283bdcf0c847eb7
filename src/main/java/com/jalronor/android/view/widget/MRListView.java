/*
 * List with a separate selector view that moves among fixed row slots while the ListView scrolls
 * beneath it. Up and down keys update selectedPos and the selector slot, animate the selector, and
 * smooth-scroll the list so the selected row lands under it. A delayed runnable then snaps the
 * list exactly and notifies the item-selected listener. Subclasses call configure with the row
 * height; onSizeChanged then derives how many slots the selector may use. Keys and selectItem wait
 * for that, and refreshSelector reads the item count that gates them.
 */
package com.jalronor.android.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;

public class MRListView extends RelativeLayout{
	protected View selectorView = null;
	protected ListView listView = null;
	/**
	 * Slot of the selector, from 0 to visibleCount; its y offset is selectorPos*itemHeight.
	 */
	protected int selectorPos = 0;
	/**
	 * Highest slot the selector may reach; recomputed on each nonzero size change.
	 */
	protected int visibleCount = 3;
	/**
	 * Zero until configure; onSizeChanged divides by it, so configure must run before the view
	 * gets a nonzero height.
	 */
	protected int itemHeight = 0;
	/**
	 * Adapter position of the selected row.
	 */
	protected int selectedPos = 0;
	/**
	 * Cached count, updated only by refreshSelector and not by setAdapter.
	 */
	protected int itemCount = 0;
	protected BaseAdapter adapter = null;
	/**
	 * Set once a nonzero height is known; key moves and selectItem wait for it.
	 */
	protected boolean laidOut = false;
	private OnKeyListener keyListener = null;
	/**
	 * When true, an up key on the first row is left unconsumed so focus can move to views above.
	 */
	protected boolean stopAtTop = false;
	protected AdapterView.OnItemSelectedListener onItemSelectedListener = null;
	
	private boolean attached = false;
	
	
	@Override
	protected void onAttachedToWindow() {
	    attached = true;
	    super.onAttachedToWindow();
	}

	@Override
    protected void onDetachedFromWindow() {
        // Removes a pending snap so it does not run after detach; the listener is dropped too.
        removeCallbacks(fixPosRunnable);
        attached = false;
        onItemSelectedListener = null;
        super.onDetachedFromWindow();
    }
	
	public final boolean isAttached(){
	    return attached;
	}
	
	public MRListView(Context context) {
		super(context);
	}
	
	public MRListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MRListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if(isInEditMode())
			return;
		
		selectorView = findViewById(R.id.ListViewSelector);
		listView = (ListView)findViewById(R.id.ListView);
		listView.setSmoothScrollbarEnabled(true);
		// Consumes every up and down event, press and release alike; only presses (action 0) move
		// anything. Other keys go to the listener passed to configure.
		listView.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				int action = event.getAction();
				if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP){
					if (action == 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						int newPos = selectedPos + 1;
						// Example with itemHeight 60 and the selector at slot 2: down moves it to
						// slot 3, clamped to visibleCount. The list then scrolls newPos to offset
						// 180. moveSelector updates selectorPos before the scroll reads it.
						if (newPos < itemCount && laidOut) {
							moveSelector(selectorPos + 1, true);
							listView.removeCallbacks(fixPosRunnable);
							// Removing first restarts the 300 ms wait, so during rapid presses
							// only the last one snaps and notifies.
							listView.postDelayed(fixPosRunnable, 300);
							if(Build.VERSION.SDK_INT >= 11)
								listView.smoothScrollToPositionFromTop(newPos, selectorPos*itemHeight, 200);
							else
								listView.smoothScrollToPosition(newPos);
							selectedPos = newPos;
						}
					} else if (action == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						int newPos = selectedPos - 1;
						if (newPos == -1 && stopAtTop) {
							// let the key go on to the views above
							return false;
						} else {
							// With stopAtTop false, an up key on the first row is consumed while
							// nothing moves.
							if (newPos >= 0) {
								if (laidOut) {
									// Going up keeps the selector at slot 1 or lower but not below
									// 1 until row 0 is reached. Example: slot 1 moving to row 3
									// gives max(1,0)=1; row 0 gives slot 0.
									moveSelector(newPos == 0 ? 0 : Math.max(1, selectorPos - 1), true);
									listView.removeCallbacks(fixPosRunnable);
									listView.postDelayed(fixPosRunnable, 300);
									if(Build.VERSION.SDK_INT >= 11)
										listView.smoothScrollToPositionFromTop(newPos, selectorPos*itemHeight, 200);
									else
										listView.smoothScrollToPosition(newPos);
									selectedPos = newPos;
								}
							}
						}
					}
					result = true;
				} else {
					if(keyListener != null && keyListener.onKey(v, keyCode, event))
						result = true;
				}
				return result;
			}
			
		});
	}
	
	/**
	 * Places selectedPos exactly at the selector's offset wherever the smooth scroll stopped, then
	 * reports the selection with id 0.
	 */
	private Runnable fixPosRunnable = new Runnable() {
        @Override
        public final void run() {
            if(listView != null && isAttached()){
                Utility.LogD("Debug", String.format("_fixPosRunnable _selectedPos=%d _selectorPos=%d", selectedPos, selectorPos));
            	listView.setSelectionFromTop(selectedPos, selectorPos*itemHeight);
            	if(onItemSelectedListener != null)
            		onItemSelectedListener.onItemSelected(listView, getSelectedView(), selectedPos, 0);
            }
        }
    };
	
	/**
	 * Passes null instead of the previously focused rectangle.
	 */
	@Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
    	return super.requestFocus(direction, null);
    }
	
	/**
	 * Each call adds another non-selectable blank footer 1.7 rows tall; with itemHeight 60 it is
	 * 102 pixels.
	 */
	protected final void configure(int itemHeight, OnKeyListener keyListener) {
		this.keyListener = keyListener;
		this.itemHeight = itemHeight;

		if(listView != null){
			LayoutInflater m_layoutInflator = LayoutInflater.from(getContext());
			View footerView = m_layoutInflator.inflate(R.layout.pickerlist_blankview, null);
			View blankLayout = footerView.findViewById(R.id.BlankLayout);
			blankLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(this.itemHeight * 1.7)));
			listView.addFooterView(footerView, null, false);
		}
	}
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (h != 0) {
        	// Example: height 500 and itemHeight 60 give (500-30)/60 = 7, minus 1, so slots 0..6.
        	visibleCount = ((h - itemHeight / 2) / itemHeight) - 1;
        	laidOut = true;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
	
	@SuppressLint("NewApi")
	private boolean moveSelector(int newPos, boolean hasAnim) {
		if(selectorView == null)
			return false;
		
		boolean offset = false;
		if(newPos < 0)
			newPos = 0;
		else if(newPos > visibleCount)
			newPos = visibleCount;
		if(selectorPos != newPos)
		{
			int oldPos = selectorPos;
			selectorPos = newPos;
			if(Build.VERSION.SDK_INT >= 14){
				ViewPropertyAnimator anim = selectorView.animate();
				anim.cancel();
				if(hasAnim){
					anim.setDuration(150);
					anim.y(selectorPos*itemHeight);
					anim.start();
				}
				else
					selectorView.setY(selectorPos*itemHeight);
			}
			else{
				selectorView.clearAnimation();
				TranslateAnimation anim = new TranslateAnimation(0, 0, oldPos*itemHeight, selectorPos*itemHeight);
				anim.setFillAfter(true);
				if(hasAnim)
					anim.setDuration(150);
				else
					anim.setDuration(0);
				if(selectorView.getVisibility() == View.VISIBLE)
					selectorView.startAnimation(anim);
			}
			offset = true;
		}
		return offset;
	}
	
	/**
	 * Acts only on TV with at least one item. On older versions, showing the selector reapplies a
	 * zero-length translation to its current slot.
	 */
	protected final void setSelectorVisible(boolean visible){
	    if(selectorView != null && Utility.isTV() && itemCount > 0){
	        if(Build.VERSION.SDK_INT >= 14){
	            selectorView.setVisibility(visible ? View.VISIBLE : View.GONE);
	        }
	        else{
	            if(visible){
	                selectorView.setVisibility(View.VISIBLE);
	                TranslateAnimation anim = new TranslateAnimation(0, 0, selectorPos*itemHeight, selectorPos*itemHeight);
	                anim.setFillAfter(true);
	                anim.setDuration(0);
	                selectorView.startAnimation(anim);
	            }
	            else{
	                selectorView.clearAnimation();
	                selectorView.setVisibility(View.GONE);
	            }
	        }
	    }
	}
	
	public final void setAdapter(BaseAdapter adapter){
		this.adapter = adapter;
		if(listView != null)
			listView.setAdapter(this.adapter);
	}
	
	public final BaseAdapter getAdapter(){
		return this.adapter;
	}
	
	/**
	 * Does nothing with zero items. Before layout it retries every 150 ms while the view is not
	 * GONE and is still attached.
	 */
	public void selectItem(final int pos){
		if(listView != null && itemCount != 0){
			if(!laidOut){
			    if(getVisibility() != View.GONE){
    				Utility.postInUIThread(new Runnable(){
    					@Override
    					public void run() {
    					    if(isAttached())
    					        selectItem(pos);
    					}
    				}, 150);
			    }
			}
			else{
				int selectorPos = 0;
				// Example with 20 items, visibleCount 6 and the selector at slot 2: pos 18 gives
				// 18+6-2=22≥20, so slot 6+18-20+1=5. Pos 1 gives 1-2<0, so slot 1. Pos 10 keeps
				// slot 2. Pos 0 gives slot 0.
				int newVisibleCount = Math.min(visibleCount, itemCount - 1);
				if(pos > 0 && pos < itemCount){
					if(pos + newVisibleCount - this.selectorPos >= itemCount){
						selectorPos = newVisibleCount + pos - itemCount + 1;
					}
					else if(pos - this.selectorPos < 0){
						selectorPos = pos;
					}
					else{
						selectorPos = this.selectorPos;
					}
				}
				
				// A row after the first is never placed at slot 0.
				moveSelector(selectorPos == 0 && pos > 0 ? 1 : selectorPos, false);
				// Uses the field, which moveSelector has just set after clamping, and not the
				// local slot.
				listView.setSelectionFromTop(pos, this.selectorPos * itemHeight);
				selectedPos = pos;
				if(onItemSelectedListener != null)
            		onItemSelectedListener.onItemSelected(listView, getSelectedView(), selectedPos, 0);
			}
		}
	}

	/**
	 * Takes the child at selectedPos minus the first visible position, and falls back to the
	 * ListView's own selected view when that row is off screen.
	 */
	public final View getSelectedView(){
		View view = null;
		if(listView != null)
		{
			int first = listView.getFirstVisiblePosition();
			Utility.LogD("Debug", String.format("first=%d selectedPos=%d pos=%d", first, selectedPos, listView.getSelectedItemPosition()));
			int index = selectedPos - first;
			if(index >= 0 && index < listView.getChildCount())
				view = listView.getChildAt(index);
			else
				view = listView.getSelectedView();
		}
		return view;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		if(listView != null)
			listView.setOnItemClickListener(onItemClickListener);
	}
	
	public final void setOnScrollListener(AbsListView.OnScrollListener onScrollListener){
		if(listView != null)
			listView.setOnScrollListener(onScrollListener);
	}
	
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener){
		this.onItemSelectedListener = onItemSelectedListener;
	}
	
	/**
	 * Must be called after the adapter's data changes, since the count drives key moves and
	 * selectItem. The selector shows only on TV with items.
	 */
	protected void refreshSelector(){
		itemCount = getCount();
		if(selectorView == null)
			return;
        if(!Utility.isTV() || itemCount <= 0)
        	selectorView.setVisibility(View.GONE);
        else
        	selectorView.setVisibility(View.VISIBLE);
		
	}
	
	public final int getCount(){
		return adapter != null ? adapter.getCount() : 0;
	}
	
	public final Object getItem(int pos){
		return adapter != null ? adapter.getItem(pos) : null;
	}
	
	public int getSelectedPos(){
		return selectedPos;
	}
	
	public final ListView getListView() {
		return listView;
	}
}
