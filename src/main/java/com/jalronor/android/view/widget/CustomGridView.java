/*
 * A RelativeLayout that wraps a MoliGridView, a selector view and a top shadow, and handles D-pad
 * navigation itself. It tracks the adapter index (selectedPos) apart from the selector's on-screen
 * cell (selectorRow and selectorColumn). On each key press it either animates the selector to a
 * new cell or keeps the selector in place and scrolls the grid, so the selected row lines up under
 * it. Layout is read lazily: layoutRunnable is posted every 30 ms until the height is non-zero.
 * After setItems, initSelectionRunnable waits for columnCount, then resets the selection and
 * measures the real cell size. setCellMetrics must run before layout, because cellWidth and
 * cellHeight are used as divisors.
 */
package com.jalronor.android.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.adapter.TvLoadMoreAdapter;
import com.jalronor.android.app.TvAppContext;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.List;

public class CustomGridView extends RelativeLayout{

	protected View selectorView = null;
	protected MoliGridView gridView = null;
	protected View topShadowView = null;

	/**
	 * The selector's cell on screen, always clamped to 0..maxRow and 0..maxColumn. It differs from
	 * selectedPos once the grid has scrolled.
	 */
	protected int selectorRow = 0;
	protected int selectorColumn = 0;

	/**
	 * Last selector row and column that fit on screen, recalculated from the real height and
	 * column count once layout is ready.
	 */
	protected int maxRow = 2;
	protected int maxColumn = 2;

	protected int cellHeight = 0;
	protected int cellWidth = 0;
	protected int topPadding = 0;
	protected int selectorSpacing = 0;
	protected int cellGap = 0;
	protected int selectedPos = 0; // for postion selection animation
	protected int columnCount;
	protected int itemCount = 0;

	protected TvLoadMoreAdapter adapter = null;

	protected boolean layoutReady = false;

	private View leftView;
	private View upView;
	private View rightView;
	private View downView;

	private View.OnKeyListener keyListener = null;
	protected boolean selectorEnabled = false;

	/**
	 * Key gate: selectionChanged is set by the grid's onItemSelected, and fixSelection is set when
	 * a selector move or a snap finishes. A D-pad press clears both, and the next press is
	 * swallowed until both are true again.
	 */
	private boolean selectionChanged = false;
	private boolean fixSelection = false;
	private boolean selectionReady = false;
	private boolean dataLoading = false;
	private int selectorLeft;
	private int selectorTop;
	/**
	 * True once the selector margins have been set. It stops layoutRunnable from recomputing them
	 * after reattach; measureRunnable may still recompute them.
	 */
	private boolean _selectorPositioned;
	private long lastTime;
	private View scaledView;
	
	/**
	 * Posted 50 ms after a move, so the grid has scrolled before the selected child is looked up
	 * and scaled.
	 */
	private Runnable selectorUpdateRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (isAttached()) {
				updateScaleAnimation(true);
			}
		}
	};
	
	/**
	 * Polls until the view has a height, then derives the columns, grid width, maxRow and the
	 * selector's start margins. It returns early when detached, when already done, or when
	 * retryCount is above 30.
	 */
	private Runnable layoutRunnable = new Runnable() {
		public void run() {
			if(!isAttached() || layoutReady || retryCount > 30)
				return;
			int height = getHeight(), width;
			// Not laid out yet, so it tries again in 30 ms. A GONE view never gets a height, so
			// polling stops in that case.
			if(height == 0){
				if(getVisibility() != View.GONE){
					postDelayed(layoutRunnable, 30);
				}
				return;
			}
			// Before API 11 the column count comes from the grid width; for example, 1000 / 240
			// gives 4 columns.
			if(android.os.Build.VERSION.SDK_INT >= 11){
				columnCount = gridView.getNumColumns();
			}else{
				columnCount = gridView.getWidth() / cellWidth;
			}
			if(adapter != null){
				adapter.setExtraCount(columnCount);
			}
			
			gridView.setColumnCount(columnCount);
			// The grid is narrowed to exactly its columns; for example, 4 × 240 = 960. The
			// leftover width is then split as a margin in the selector's left.
			width = columnCount * cellWidth;
			if(width != gridView.getWidth()){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
				params.width = width;
				gridView.setLayoutParams(params);
			}
			
			// For example, a height of 700 and cells of 200 give 3 full rows, so the selector rows
			// are 0 to 2.
			maxRow = height/cellHeight - 1;
			maxColumn = columnCount - 1;
			
			if(selectorView != null && !_selectorPositioned){
				int selectorHeight = selectorView.getHeight();
				int selectorWidth = selectorView.getWidth();

				int top = selectorSpacing/2 + topPadding;
				// For example, a spacing of 20, a padding of 30, cells of 200 and a selector
				// height of 40 give a base of 40, and 44 − 10 − 20 = 14.
				top = (int)(top * 1.1f - cellHeight * 0.05f - selectorHeight/2);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
				params.topMargin = top;
				selectorTop = top;
				// Centres the selector on the first column and adds half the slack; for example,
				// 120 − 130 + (1000 − 960) / 2 = 10.
				int left = cellWidth/2 - selectorWidth/2 + (getWidth() - width)/2;
				selectorLeft = left;
				params.leftMargin = left;
				selectorView.setLayoutParams(params);
				_selectorPositioned = true;
			}
			layoutReady = true;
		}
	};

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private boolean attached;
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		retryCount = 0;
		// Set before posting, because every runnable first checks isAttached.
		attached = true;
		if(getVisibility() != View.GONE)
			postDelayed(layoutRunnable, 30);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending work is dropped, and each runnable also checks isAttached, so a late run returns
		// early. Neighbour views are cleared and must be set again after reattach.
		removeCallbacks(layoutRunnable);
		removeCallbacks(setSelectionRunnable);
		removeCallbacks(measureRunnable);
		removeCallbacks(fixPosRunnable);
		removeCallbacks(initSelectionRunnable);
		removeCallbacks(selectorUpdateRunnable);
		downView = upView = rightView = leftView = null;
		attached = false;
		super.onDetachedFromWindow();
	}

	public final boolean isAttached() {
		return attached;
	}
	
	private int retryCount = 0;

	@Override
	public void setVisibility(int visibility) {
		// Making the view visible before layout is done restarts the polling with a fresh retry
		// count.
		if(visibility != View.GONE && !layoutReady){
			retryCount = 0;
			removeCallbacks(layoutRunnable);
			postDelayed(layoutRunnable, 30);
		}
		super.setVisibility(visibility);
	}
	
	public final void setLeftView(View view){
		leftView = view;
	}
	
	public final void setUpView(View view){
		upView = view;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if(this.isInEditMode())
			return;

		selectorView = findViewById(R.id.GridViewSelector);
		topShadowView = findViewById(R.id.TopShadowView);

		gridView = ((MoliGridView) findViewById(R.id.GridView));
		gridView.setSmoothScrollbarEnabled(true);
		gridView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Every key is consumed until layoutReady, so no key moves focus before the cell
				// geometry exists.
				if (!layoutReady) {
					return true;
				}
				final int action = event.getAction();
				if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						|| keyCode == KeyEvent.KEYCODE_DPAD_UP
						|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT
						|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
					if (action == KeyEvent.ACTION_DOWN) {
						if (!selectionReady || dataLoading) {
							return true;
						}
						if (!fixSelection || !selectionChanged) {// consume event while animating
							return true;
						}
						lastTime = System.currentTimeMillis();
						int row = 0;
						int column = 0;
						int pos = 0;
						// Down onto a partial last row moves to the last item. For example, with 4
						// columns and 10 items, pressing down from index 6 (row 1) gives 10, which
						// is out of range, so the target becomes 9. From index 8, already in the
						// last row, the target 12 stays out of range.
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							pos = selectedPos + columnCount;
							if (pos >= itemCount && selectedPos/columnCount != (itemCount - 1)/columnCount) {
								pos = itemCount - 1;
							}
							row = selectorRow + 1;
							column = pos%columnCount;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							pos = selectedPos - columnCount;
							row = selectorRow - 1;
							column = selectorColumn;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
							pos = selectedPos - 1;
							row = selectorRow;
							column = selectorColumn - 1;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
							pos = selectedPos + 1;
							row = selectorRow;
							column = selectorColumn + 1;
						}
						// A target outside the grid goes to keyListener, which moves focus to the
						// neighbour view on that side if one is set.
						if (column < 0 || pos < 0 || pos >= itemCount
							|| column > maxColumn) {
							return consumed
									|| (keyListener != null && keyListener.onKey(v, keyCode, event));
						}
						// Pending snaps are cancelled and both gate flags cleared, so further
						// presses are swallowed until this move settles.
						gridView.removeCallbacks(fixPosRunnable);
						gridView.removeCallbacks(setSelectionRunnable);
						gridView.resetSelectedItem(); // reset select item
						fixSelection = false;
						selectionChanged = false;
						selectedPos = pos;
						Utility.LogD("CustomGridView", "_selectedPos="+selectedPos);
						
						consumed = true;
						boolean needMoveSelector = false;
						if (selectorView != null) {
							Utility.LogD("CustomGridView" ,
								String.format("needMoveSelector currentRow=%d, currentColumn=%d, row=%d, column=%d",
										selectorRow, selectorColumn, row, column));
							// The selector moves only if the clamped cell differs. For example,
							// pressing down while on maxRow clamps back to maxRow, so the grid
							// scrolls instead.
							int clampedRow = row;
							if (clampedRow < 0) {
								clampedRow = 0;
							} else if (clampedRow > maxRow) {
								clampedRow = maxRow;
							}
							
							int clampedColumn = column;
							if (clampedColumn < 0) {
								clampedColumn = 0;
							} else if (clampedColumn > maxColumn) {
								clampedColumn = maxColumn;
							}
							needMoveSelector = (selectorRow != clampedRow || selectorColumn != clampedColumn);
						}
						
						// Only needMoveSelector decides this branch. Moving the selector resets
						// fixSelection when its animation ends. Otherwise the selector stays at
						// its edge, the grid scrolls for 200 ms, and fixPosRunnable snaps the
						// selection 10 ms after that.
						if ((needMoveSelector && row > maxRow) || needMoveSelector) {
							showSelector(row, column, true);
							// Called after showSelector has updated selectorRow, so the scroll
							// aligns the target with the new selector row.
							smoothScrollToRow(pos, selectorRow * cellHeight, 100);
						} else {
							fixSelection = true;
							smoothScrollToRow(pos, selectorRow * cellHeight, 200);
							gridView.postDelayed(fixPosRunnable, 210);
						}
						scheduleSelectorUpdate(true);
					} else {
						if (action == KeyEvent.ACTION_UP) {
							lastTime = 0;
						}
						// Up and repeat events for D-pad keys are consumed too, so half of a press
						// never reaches other listeners.
						consumed = true;
					}
				}
				
				return consumed
						|| (keyListener != null && keyListener.onKey(v, keyCode, event));
			}
		});
		gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus can happen before layout, so polling is restarted and the selector
				// is shown.
				if (hasFocus) {
					TvAppContext.getInstance();
					TvAppContext.sendStatEvent(getContext(), "viewStatus", "gridViewFocused");
					if (!layoutReady) {
						retryCount = 0;
						removeCallbacks(layoutRunnable);
						postDelayed(layoutRunnable, 30);
					}
					updateSelectorVisibility(true);
				} else {
					updateSelectorVisibility(false);
				}
			}
		});
		gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,
					long id) {
				Utility.LogD("CustomGridView", "onItemSelected pos = " + pos);
				selectionChanged = true;
				TvAppContext.getInstance();
				TvAppContext.sendStatEvent(getContext(), "viewStatus", "gridItemSelected", 
						new String[] {"pos", "obj"}, new Object[] {pos, getItem(pos)});
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		// An empty grid refuses focus, so the D-pad passes over it.
		if (itemCount > 0) {
			return super.requestFocus(direction, previouslyFocusedRect);
		}
		return false;
	}

	/**
	 * Builds the edge-key handler. It returns true for any D-pad key even when no neighbour is
	 * set, so the key stops here. The selectorHeight argument is stored in cellGap, and
	 * startSelectorMargin in selectorSpacing. Until this runs, keyListener is null and edge keys
	 * are not consumed.
	 */
	public final void setCellMetrics(int cellWidth, int cellHeight, int topMargin, int selectorHeight, int startSelectorMargin){
		this.keyListener = new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (gridView == null) {
					return false;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && leftView != null) {
						leftView.requestFocus();
					}
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
					if (event.getAction() == KeyEvent.ACTION_DOWN && rightView != null) {
						rightView.requestFocus();
					}
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_UP){
					if (event.getAction() == KeyEvent.ACTION_DOWN && upView != null) {
						upView.requestFocus();
					}
				}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN){
					if (event.getAction() == KeyEvent.ACTION_DOWN && downView != null) {
						downView.requestFocus();
					}
				}else{
					return false;
				}
				
				return true;
			}
		};
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.topPadding = topMargin;
		this.cellGap = selectorHeight;
		this.selectorSpacing = startSelectorMargin;
	}

	public final int getCellWidth(){
		return cellWidth;
	}

	public final int getCellHeight(){
		return cellHeight;
	}

	/**
	 * The child at selectedPos is scaled to 1.1 while the selector is visible, and the previous
	 * child goes back to 1.0. A hidden selector gives a null target, so only the reset happens.
	 * Nothing changes if the target is the same view.
	 */
	private void updateScaleAnimation(boolean animate) {
		View targetView = null;
		if (selectorView != null && selectorView.getVisibility() == View.VISIBLE) {
			targetView = gridView.getViewAtPosition(selectedPos);
		}
		if (scaledView != targetView) {
			if (scaledView != null) {
				ViewPropertyAnimator.animate(scaledView).cancel();
				ViewHelper.setScaleX(scaledView, 1.0f);
				ViewHelper.setScaleY(scaledView, 1.0f);
			}
			if (targetView != null) {
				ViewPropertyAnimator.animate(targetView).cancel();
				if (animate) {
					ViewPropertyAnimator.animate(targetView)
						.scaleX(1.1f)
						.scaleY(1.1f)
						.setDuration(50)
						.start();
				} else {
					ViewHelper.setScaleX(targetView, 1.1f);
					ViewHelper.setScaleY(targetView, 1.1f);
				}
			} 
			scaledView = targetView;
		}
	}

	/**
	 * Reposting replaces any pending update, so only the last move's update runs.
	 */
	private void scheduleSelectorUpdate(boolean animate) {
		if (gridView != null) {
			gridView.removeCallbacks(selectorUpdateRunnable);
			if (animate) {
				gridView.postDelayed(selectorUpdateRunnable, 50);
			} else {
				updateScaleAnimation(false);
			}
		}
	}
	
	public final void setDataLoading(boolean isDataLoading) {
		this.dataLoading = isDataLoading;
		Utility.LogD("CustomGridView", "setIsDataLoading " + String.valueOf(dataLoading));
	}
	
	/**
	 * Scrolls so the row of pos sits at selectedTop, assuming every row is cellHeight tall. For
	 * example, with 4 columns, pos 13, first visible 4 and a first child top of −50, the row delta
	 * is 2, so destTop is 350. With a selector top of 200, the grid scrolls by 150.
	 */
	private void smoothScrollToRow(int pos, int selectedTop, int duration) {
		if (gridView == null || gridView.getChildCount() == 0) {
			return;
		}
		int visibleFirstPos = gridView.getFirstVisiblePosition();
		View firstView = gridView.getChildAt(0);
		int deltaRow = pos/columnCount - visibleFirstPos/columnCount;
		int destTop = (deltaRow * cellHeight) + firstView.getTop();
		gridView.smoothScrollBy(destTop - selectedTop, duration);
	}
	
	public final int getColumnCount(){
		return columnCount;
	}

	private Runnable fixPosRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (gridView == null || !isAttached()) {
				return;
			}
			Utility.LogD("CustomGridView", 
					String.format("_fixPosRunnable selectedPos=%d, selectorRow=%d, selectorColumn=%d",
							selectedPos, selectorRow, selectorColumn));
			setSelectionAt(selectedPos, selectorRow * cellHeight);
		}
	};
	
	/**
	 * A zero-duration scroll aligns the row at once, so setSelection finds the target child
	 * already in place.
	 */
	private void setSelectionAt(int posToScroll, int offset) {
		if (gridView != null) {
			smoothScrollToRow(posToScroll, offset, 0);
			gridView.setSelection(posToScroll);
			
			if (Utility.DEBUG) {
				View selectedView = gridView.getSelectedView();
				if (selectedView == null) {
					Utility.LogD("CustomGridView", "offset=" + offset + " getSelectedView is null");
				} else {
					Utility.LogD("CustomGridView", "offset=" + offset + " getSelectedView top=" + selectedView.getTop());
				}
			}
		}
	}
	
	private Runnable setSelectionRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Skipped if the grid has already reported a selection, so a newer selection is not
			// overwritten.
			if (gridView == null || selectionChanged || !isAttached()) {
				return;
			}
			gridView.setSelection(selectedPos);
			Utility.LogD("CustomGridView", "_setSelectionRunnable _selectedPos="+selectedPos);
		}
	};
	
	@SuppressLint("NewApi")
	private boolean showSelector(int row, int column, boolean posChanged) {
		if (selectorView != null) {
			boolean needMoveSelector = true;
			Utility.LogD("CustomGridView" ,
					String.format("showSelector currentRow=%d, currentColumn=%d, row=%d, column=%d, animated=%s",
							selectorRow, selectorColumn, row, column, String.valueOf(posChanged)));
			// Out-of-range rows and columns are clamped, which is why selectorRow is never
			// negative or past maxRow.
			if (row < 0) {
				row = 0;
			} else if (row > maxRow) {
				row = maxRow;
			}
			
			if (column < 0) {
				column = 0;
			} else if (column > maxColumn) {
				column = maxColumn;
			}
			// A key-driven call returns false without moving when the clamped cell is unchanged. A
			// call with posChanged false always repositions, with a zero duration.
			if (posChanged) {
				needMoveSelector = (selectorRow != row || selectorColumn != column);
				if (!needMoveSelector) {
					Utility.LogD("CustomGridView" ,
							String.format("showSelector currentRow=%d, currentColumn=%d, row=%d, column=%d",
									selectorRow, selectorColumn, row, column));
					return false;
				}
			}
			final int oldSelectorRow = selectorRow;
			final int oldSelectorColumn = selectorColumn;
			
			selectorRow = row;
			selectorColumn = column;
			if (selectorView.getVisibility() == View.VISIBLE) {
				// Absolute placement from the start margins; for example, a left of 10, column 2
				// and cells of 240 give x = 490.
				ViewPropertyAnimator.animate(selectorView).x(selectorLeft + (selectorColumn * cellWidth))
					.y(selectorTop + (selectorRow * cellHeight))
					.setDuration(posChanged?100:0)
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animator) {
						}
						
						@Override
						public void onAnimationRepeat(Animator animator) {
						}
						
						@Override
						public void onAnimationEnd(Animator animator) {
							// Opens the key gate. If the grid hasn't reported a selection yet,
							// selectedPos is pushed to it.
							fixSelection = true;
							if(!selectionChanged){
								gridView.postDelayed(setSelectionRunnable, 0);
							}
						}
						
						@Override
						public void onAnimationCancel(Animator animator) {
						}
					}).start();
			}
			
			if (topShadowView != null) {
				// The shadow is shown whenever the selector is below the first visible row.
				topShadowView.setVisibility(selectorRow != 0 ? View.VISIBLE : View.GONE);
			}
			return true;
		}
		return false;
	}
	
	protected final void updateSelectorVisibility(boolean visible) {
		// Does nothing unless Utility.isTV() is true and there are items. Both branches then
		// reopen fixSelection and rescale the selected child immediately.
		if (selectorView == null || !Utility.isTV() || itemCount <= 0) {
			return;
		}
		Utility.LogD("CustomGridView", "showSelector " + String.valueOf(visible));
		if (visible) {
			selectorView.setVisibility(View.VISIBLE);
			showSelector(selectorRow, selectorColumn, false);
		} else {
			if (Build.VERSION.SDK_INT < 11) {
				ViewPropertyAnimator.animate(selectorView).cancel();
				selectorView.clearAnimation();
			}
			selectorView.setVisibility(View.GONE);
		}
		fixSelection = true;
		scheduleSelectorUpdate(false);
	}

	public final void setGridAdapter(TvLoadMoreAdapter adapter) {
		this.adapter = adapter;
		if (gridView != null) {
			gridView.setAdapter(adapter);
		}
	}

	/**
	 * New data swallows keys (selectionReady false) until initSelectionRunnable has reset the
	 * selection to index 0. It also restarts layout polling if needed.
	 */
	public final void setItems(List<Object> items) {
		if (adapter != null) {
			MRImageLoader.getImageLoader().setLoadLimit(0, Integer.MAX_VALUE);
			MRImageLoader.getImageLoader().unlock();
			adapter.setItems(items);
			updateItemCount();
			Utility.LogD("CustomGridView", "begin initSelection");
			selectionReady = false;
			gridView.resetScrollState();
			post(initSelectionRunnable);
			if (!layoutReady) {
				retryCount = 0;
				removeCallbacks(layoutRunnable);
				postDelayed(layoutRunnable, 30);
			}
		}
	}

	/**
	 * Appending only updates the count; the selection and selectedPos are left as they are.
	 */
	public final void appendItems(List<Object> items) {
		if (adapter != null) {
			adapter.appendItems(items);
			updateItemCount();
		}
	}
	
	public final TvLoadMoreAdapter getAdapter() {
		return this.adapter;
	}
	
	
	private boolean cellSizeMeasured = false;
	/**
	 * Reads the real size from the first child, retrying every 50 ms until the child has a size.
	 * If the size differs from the configured metrics, it repeats the layoutRunnable width and
	 * selector formulas. Once it succeeds it does not run again.
	 */
	private Runnable measureRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isAttached()) {
				return;
			}
			if (gridView == null) {
				return;
			}
			gridView.removeCallbacks(measureRunnable);
			if (cellSizeMeasured) {
				return;
			}
			if (!layoutReady) {
				return;
			}
			if (itemCount <= 0 || itemCount <= 0) {
				return;
			}
			View firstView = gridView.getFirstChildView();
			if (firstView == null) {
				gridView.postDelayed(measureRunnable, 50);
				return;
			}
			int cellWidth = firstView.getWidth();
			int cellHeight = firstView.getHeight();
			if (cellWidth == 0 || cellHeight == 0) {
				gridView.postDelayed(measureRunnable, 50);
				return;
			}
			if (CustomGridView.this.cellWidth != cellWidth 
					|| CustomGridView.this.cellHeight != cellHeight) {
				CustomGridView.this.cellWidth = cellWidth;
				CustomGridView.this.cellHeight = cellHeight;
				maxRow = getHeight()/CustomGridView.this.cellHeight - 1;
				
				int width = columnCount * CustomGridView.this.cellWidth;
				if (width != gridView.getWidth()) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
					params.width = width;
					gridView.setLayoutParams(params);
				}
				if ( selectorView != null) {
					int selectorHeight = selectorView.getHeight();
					int selectorWidth = selectorView.getWidth();
					int top = selectorSpacing/2 + topPadding;
					top = (int)(top * 1.1f - CustomGridView.this.cellHeight * 0.05f - selectorHeight/2);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selectorView.getLayoutParams();
					params.topMargin = top;
					selectorTop = top;
					int left = CustomGridView.this.cellWidth/2 - selectorWidth/2 + (getWidth() - width)/2;
					selectorLeft = left;
					params.leftMargin = left;
					selectorView.setLayoutParams(params);
					_selectorPositioned = true;
				}
			}
			cellSizeMeasured = true;
		}
	};

	/**
	 * Waits in 200 ms steps until layoutRunnable has set columnCount, then resets and measures. It
	 * opens selectionReady 100 ms later so the scroll can settle.
	 */
	private Runnable initSelectionRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isAttached()) {
				return;
			}
			if (columnCount == 0) {
				postDelayed(initSelectionRunnable, 200);
				return;
			}
			resetSelection();
			measureRunnable.run();
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					selectionReady = true;
				}
			}, 100);
			Utility.LogD("CustomGridView", "end initSelection");
		}
	};

	/**
	 * Moves the selector and grid to index 0. For example, 10 items in 4 columns gives 3 rows, and
	 * 0 % 3 = 0, so the selector lands on row 0, column 0, with a top offset of 0.
	 */
	public final void resetSelection() {
		if (gridView == null || itemCount == 0) {
			return;
		}
		Utility.LogD("CustomGridView", "setSelection pos=0");
		int pos = 0;
		int column = pos % columnCount;
		// number of rows needed for all items
		int row = itemCount % columnCount == 0? itemCount/columnCount : itemCount/columnCount + 1;
		showSelector(Math.min(maxRow, pos % row), column, false);
		setSelectionAt(0, selectorRow * cellHeight);
		selectedPos = 0;
		Utility.LogD("CustomGridView", "setSelection _selectedPos="+selectedPos);
		
		scheduleSelectorUpdate(false);
	}
	
	public final void setOnItemClickListener(AdapterView.OnItemClickListener l){
		if(gridView != null)
			gridView.setOnItemClickListener(l);
	}

	public final void setAdapterListener(TvLoadMoreAdapter.LoadMoreListener listener){
		if(adapter != null)
			adapter.setLoadMoreListener(listener);
	}
	
	public final void setOnGridScrollListener(MoliGridView.OnGridScrollListener listener) {
		if (gridView != null) {
			gridView.setOverscrollListener(listener);
		}
	}
	
	/**
	 * When focused, the selector is shown for the new count. When unfocused and empty, it is
	 * hidden and its cell reset to 0,0, which also hides the top shadow.
	 */
	private void updateItemCount() {
		itemCount = getItemCount();
		if (gridView != null && gridView.isFocused()) {
			updateSelectorVisibility(true);
		} else {
			if (itemCount <= 0) {
				updateSelectorVisibility(false);
				showSelector(0,0,false);
			}
		}
	}
	
	public final int getItemCount(){
		// Uses the adapter's base count, not getCount, so extra cells set through setExtraCount
		// are not counted as items.
		return adapter != null ? adapter.getBaseCount() : 0;
	}
	
	public final Object getItem(int position){
		return adapter != null ? adapter.getItem(position) : null;
	}
	
	public final MoliGridView getGridView(){
		return gridView;
	}

}
