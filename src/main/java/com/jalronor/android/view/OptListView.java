/*
 * Runs a vertical picker list driven by D-pad keys or touch. bind sizes the list and pads it with
 * blank space so that a row can sit in the middle. List positions are shifted by one leading row
 * to get adapter indices, which are pushed to the SelectableAdapter. Each change is then reported
 * to the OptListCallback after a short debounce. Left, right, centre and enter keys map to
 * previous, next and confirm callbacks, and reverse swaps left and right. When a touch scroll
 * stops, the list snaps to the selectable row nearest the middle.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.adapter.ListBaseAdapter;
import com.jalronor.android.adapter.SelectableAdapter;
import com.jalronor.android.view.widget.MRCustomStateRelativelayout;
import com.jalronor.android.view.widget.PickerListView;

public class OptListView extends MRCustomStateRelativelayout implements View.OnFocusChangeListener, View.OnKeyListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
    
    private View selectedImage;
    private TextView titleView;
    private PickerListView listView;
    private TextView emptyText;
    private View bgLine;
    private View bgContainer;
    private ImageView nextImage;
    private SelectableAdapter adapter = null;
    private OptListCallback callback = null;
    private OptListType type;
    /**
     * When true, LEFT triggers onNext and RIGHT triggers onPrevious instead of the reverse.
     */
    private boolean reverse = false;
    
    /**
     * Adapter index, not list position: list position p maps to index p - 1, clamped so it never
     * goes below 0.
     */
    private int selectedIndex = 0;
    /**
     * Cleared by disableEmptyView; while false, addData leaves the empty-text view's visibility
     * alone.
     */
    private boolean emptyEnabled = true;
    
    /**
     * Blank padding before the first row, in pixels, sized so one row is vertically centred.
     * onScrollStateChanged uses it to map scroll offsets back to rows.
     */
    private int listOffset;
    private int itemHeight;

    public OptListView(Context context) {
        super(context);
    }

    public OptListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OptListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor no children are looked up, so every view field stays null; this is
        // why the other methods null-check them.
        if(!isInEditMode()) {
            this.listView = (PickerListView)findViewById(R.id.OptListView);
            this.listView.setOnFocusChangeListener(this);
            this.listView.setOnItemSelectedListener(this);
            this.listView.setOnKeyListener(this);
            this.listView.setOnItemClickListener(this);
            this.listView.setOnScrollListener(this);
            
            this.titleView = (TextView)findViewById(R.id.OptListTitleTextView);
            
            this.selectedImage = this.findViewById(R.id.OptListSelectedImage);
            
            this.nextImage = (ImageView)this.findViewById(R.id.NextImageView);
            
            this.emptyText = (TextView)this.findViewById(R.id.EmptyTextView);
            
            this.bgLine = this.findViewById(R.id.OptListBgLine);
            
            this.bgContainer = this.findViewById(R.id.OptListBgContianer);
        }
    }
    
    public final ImageView getNextImage() {
    	return this.nextImage;
    }
    
    public final void disableEmptyView() {
        this.emptyEnabled = false;
    }
    
    /**
     * Must be called after inflation, because it resizes the list and background container that
     * onFinishInflate found. A height of zero or less leaves both layouts as they are and uses the
     * dp_648 dimension as the basis. Example: with height 600 px and a 72 px row, listOffset =
     * (600 - 72) / 2 = 264, so 264 px of blank space puts one row in the centre.
     */
    public final void bind(OptListCallback callback, OptListType type, boolean reverse, int height) {
        this.type = type;
        this.callback = callback;
        this.reverse = reverse;
        int defaultHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_648);
        int offset = defaultHeight;
        if (height > 0) {
            if (listView != null) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    listView.setLayoutParams(params);
                }
            }
            if (bgContainer != null) {
                ViewGroup.LayoutParams params = bgContainer.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    bgContainer.setLayoutParams(params);
                }
            }
            offset = height;
        }
        itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.dp_72);
        listOffset = (offset - itemHeight) / 2;
        if (listView != null) {
            listView.setBlankHeight(listOffset);
        }
    }
    
    /**
     * A null title changes nothing; this method only ever shows bgLine and never hides it.
     */
    public final void setTitle(String title) {
    	if(this.titleView != null && title != null) {
    		this.titleView.setText(title);
    		if(this.bgLine != null) {
    		    this.bgLine.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    public final OptListType getOptType() {
        return this.type;
    }
    
    public final SelectableAdapter getAdapter() {
        return this.adapter; 
    }
    
	public final void setAdapter(SelectableAdapter adapter) {
	    this.adapter = adapter;
	    if (this.listView != null) {
	        this.listView.setAdapter(adapter);
	    }
	}
	
	/**
	 * The data becomes the adapter's selected item rather than a new row. The empty message then
	 * follows whether the adapter has any rows.
	 */
	public final void addData(Object data) {
        if (this.adapter != null) {
            this.adapter.setSelectedItem(data);
            if (this.emptyText != null && this.emptyEnabled) {
                if(adapter.isEmpty()){
                    this.emptyText.setVisibility(View.VISIBLE);
                } else {
                    this.emptyText.setVisibility(View.GONE);
                }
            }
        }
    }
	
	public final Object getData() {
	    return this.adapter == null ? null : this.adapter.getSelectedItem(); 
	}

    /**
     * Selection highlighting in the adapter and the selection marker image both follow the list's
     * focus.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(this.adapter != null) {
            this.adapter.setSelectionEnabled(hasFocus);
        }
        if (this.selectedImage != null) {
            this.selectedImage.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
    		int position, long id) {
    	// List position 0 is the leading blank row, so it maps to index 0 like position 1 does.
    	// Only a change of index updates the adapter and schedules a report.
    	if (this.selectedIndex != position - 1) {
    		this.selectedIndex = position - 1;
    		if (this.selectedIndex < 0) {
    			this.selectedIndex = 0;
    		}
    		if (this.adapter != null) {
    			this.adapter.setSelectedIndex(this.selectedIndex);
    		}
    		// Any pending report is cancelled first, so quick moves produce a single
    		// onSelectionSettled for the last row. The report waits 10 ms in touch mode and 300 ms
    		// with keys.
    		removeCallbacks(selectionNotifier);
    		postDelayed(selectionNotifier, isInTouchMode() ? 10 : 300);
    	}
        // The next arrow is re-evaluated on every call, even when the index did not change, and is
        // shown only while highlighting is on.
        if(this.nextImage != null && this.callback != null) {
            this.nextImage.setVisibility(this.callback.canShowNext( this.adapter, this.selectedIndex) && isHighlightEnabled() ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // All four keys are consumed on both down and up, so the list never acts on them itself.
        // Callbacks fire only on ACTION_UP, giving one call per press.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            ret = true;
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (this.callback != null) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && !reverse
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && reverse) {
                        // Cancels a pending onSelectionSettled report before moving back, so no
                        // report for this list fires afterwards.
                        removeCallbacks(selectionNotifier);
                        this.callback.onPrevious(this);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && reverse
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && !reverse) {
                        this.callback.onNext(this);
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                            || keyCode == KeyEvent.KEYCODE_ENTER) {
                        this.callback.onConfirm(this);
                    }
                }
            }
        }
        return ret;
    }
    
    public final int getSelectedPosition() {
        // In touch mode the stored index is returned; otherwise the list's selected position minus
        // the leading blank row.
        return isInTouchMode() ? this.selectedIndex : (this.listView == null ? 0 : this.listView.getSelectedItemPosition() - 1);
    }
    
    /**
     * In touch mode the item comes from the adapter at selectedIndex; otherwise from the list's
     * own selection.
     */
    public final Object getSelectedItem() {
        Object r = null;
        if (isInTouchMode()) {
            if (adapter != null) {
                return adapter.getItem(selectedIndex);
            }
        } else if (listView != null) {
            r = listView.getSelectedItem();
        }
        return r;
    }
    
    public final int getLayoutWidth() {
        ViewGroup.LayoutParams params = getLayoutParams();
        return params == null ? 0 : params.width;
    }
    
    public final int getEdgeOffset() {
        return getContext().getResources().getDimensionPixelOffset(R.dimen.dp_54);
    }
    
    /**
     * Takes an adapter index and selects list position index + 1 to skip the blank row. The stored
     * and adapter indices are clamped at 0, but setSelection receives the unclamped value. Nothing
     * happens before the list view exists.
     */
    public final void setSelectedPosition(int position) {
        if (listView != null) {
            selectedIndex = position;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            listView.setSelection(position + 1);
            if (adapter != null) {
                adapter.setSelectedIndex(selectedIndex);
            }
        }
    }
    
    /**
     * Highlight state is applied to both the adapter and this view before the next arrow is
     * re-evaluated, since the arrow's visibility depends on isHighlightEnabled.
     */
    public final void setCustomState(boolean selected) {
        if (adapter != null) {
            adapter.setHighlightEnabled(selected);
        }
        setHighlightEnabled(selected);
        if (nextImage != null && callback != null) {
            nextImage.setVisibility(callback.canShowNext(adapter, selectedIndex) && isHighlightEnabled() ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) { 
        // position is a list position, the same as onItemSelected receives. In touch mode the list
        // does not deliver selection events, so onItemSelected is called directly to run the index
        // mapping and the debounce.
        if (this.listView != null && this.callback != null) {
            callback.onItemPicked(this);
            this.listView.setSelection(position);
            if (isInTouchMode()) {
                onItemSelected(parent, view, position, id);
            }
            // Only these three list types confirm on click. Confirm is posted 10 ms later so it
            // runs after the pick and the selection update.
            if (type == OptListType.LiveChannel || type == OptListType.LiveChannelOpts || type == OptListType.SettingOpts) { 
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onConfirm(OptListView.this);
                        }
                    }
                }, 10);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State 0 is SCROLL_STATE_IDLE, so snapping happens only once a touch scroll has stopped.
        if (scrollState == 0 && isInTouchMode()) {
            if (view != null && view.getChildCount() != 0 && this.listView != null) {
                int firstPosition = view.getFirstVisiblePosition();
                View firstView = view.getChildAt(0);
                int y = firstView.getTop();
                // Gives how far the content has scrolled past the blank padding. Example:
                // listOffset 264, itemHeight 72, first visible position 3 with top at -20 gives
                // 264 + 72 * 2 + 20 = 428.
                int blankOffset = (firstPosition == 0 ? 0 : listOffset + itemHeight * (firstPosition - 1)) - y;
                int y2 = 1;
                if (blankOffset > 0) {
                    // Rounds half up to a row, plus one for the blank row. For 428: 428 / 72 = 5,
                    // and the remainder 68 is at least 36, so y2 = 5 + 1 + 1 = 7.
                    y2 = blankOffset / itemHeight + 1 + (blankOffset % itemHeight >= itemHeight / 2 ? 1 : 0);
                }
                // Keeps y2 within 1 to count - 2, so neither the first nor the last list position
                // is chosen.
                if (y2 <= 0) {
                    y2 = 1;
                } else if (y2 >= listView.getCount() - 1) {
                    y2 = listView.getCount() - 2;
                }
                // Walks forward to the next selectable row first, and falls back to walking
                // backward if none is found before the end.
                while (!listView.isSelectable(y2) && y2 < listView.getCount() - 2) {
                    y2++;
                }
                while (!listView.isSelectable(y2) && y2 > 1) {
                    y2--;
                }
                // Snapping needs a callback; without one the list stays where the scroll left it.
                if (this.callback != null) { 
                    this.listView.setSelection(y2);
                    if (isInTouchMode()) {
                        onItemSelected(null, null, y2, 0);
                    }
                }
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a pending report. Errors thrown by
     * the callback are printed and do not propagate from the posted runnable.
     */
    private final Runnable selectionNotifier = new Runnable(){
    	@Override
    	public final void run() {
    		if (callback != null) {
    			try {
    			    callback.onSelectionSettled(OptListView.this);
    			} catch (NoClassDefFoundError e) {
    				e.printStackTrace();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    };
    
    /**
     * Decides whether onItemClick also confirms: only LiveChannel, LiveChannelOpts and SettingOpts
     * do.
     */
    public static enum OptListType{
    	None,
    	LiveChannelCategory,
    	LiveChannel,
    	LiveChannelOpts,
    	Settings,
    	SettingOpts,
    }
    
    public interface OptListCallback {
        public abstract void onPrevious(OptListView optListView);
        public abstract void onNext(OptListView optListView);
        public abstract void onConfirm(OptListView optListView);
        /**
         * Receives the adapter and the clamped adapter index; its answer is combined with the
         * highlight state to show or hide the next arrow.
         */
        public abstract boolean canShowNext(ListBaseAdapter adapter, int position);
        public abstract void onSelectionSettled(OptListView optListView);
        public abstract void onItemPicked(OptListView optListView);
    }
}
