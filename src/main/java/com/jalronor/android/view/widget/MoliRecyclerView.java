/*
 * Drives a grid RecyclerView with D-pad keys by keeping its own selection (adapter position,
 * column, and the pixel top where the selected row should sit) instead of moving Android focus
 * between items. dispatchKeyEvent asks the GridRecyclerAdapter for the neighbouring position, and
 * computeScrollTarget picks and clamps that row's target top between minScrollY and maxScrollY.
 * The list then scrolls by the gap between the row's current top and its target, and a posted
 * updateFocus marks and scales the item and moves the FocusAnimator overlay onto it.
 * selectPosition follows the same path for jumps. Every adapter access casts to
 * GridRecyclerAdapter.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.jalronor.android.adapter.GridRecyclerAdapter;
import com.jalronor.android.app.TvAppContext;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;

public class MoliRecyclerView extends RecyclerView {
	private SelectListener selectListener = null;
	private boolean animateFocus = true;

	private int scaleOffsetX;
	private int scaleOffsetY;
	private int itemViewId;

	private View leftView;
	private View rightView;
	private View upView;
	private View downView;

	private long lastKeyTime = 0;
	private boolean keyPressed = false;

	private FocusAnimator focusAnimator;

	/**
	 * Posted 100 ms after an up or down key is released and removed by the next up or down
	 * key-down, so it only gets past its check once no key is held; it then reads the first and
	 * last visible positions.
	 */
	private Runnable scrollCheckRunnable = new Runnable() {
		@Override
		public final void run() {
			if (!keyPressed && MoliRecyclerView.this.scrollStateListener != null) {
				MoliRecyclerView.this.getFirstVisiblePosition();
				MoliRecyclerView.this.getLastVisiblePosition();
			}
		}
	};

	protected ScrollStateListener scrollStateListener;

	/**
	 * Adapter position of the logical selection, kept apart from whichever child holds Android
	 * focus.
	 */
	private int selectedPosition = 0;
	/**
	 * Column of the selection, always clamped to 0..maxColumn; updateFocus uses it as a child
	 * index to place the overlay.
	 */
	private int selectedColumn = 0;
	/**
	 * Pixel top, relative to this view, where the selected row is kept; computeScrollTarget clamps
	 * it to 0..maxScrollY.
	 */
	private int selectedDy = 0;
	/**
	 * Span count minus one, refreshed on every key-down.
	 */
	private int maxColumn = 0;
	/**
	 * View height minus the height of item type 0 minus scaleOffsetY, e.g. 1000 - 300 - 20 = 680,
	 * so the selected row stays inside the view.
	 */
	private int maxScrollY = 0;
	/**
	 * Taken from scaleOffsetX.
	 */
	private int minScrollY = 0; // 头部偏移量

	public MoliRecyclerView(Context context) {
		super(context);
	}

	public MoliRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoliRecyclerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stores the views that focusSearch(int) returns for each arrow direction; passing this view
	 * itself makes that direction use the default search. Note the argument order: left, top,
	 * right, bottom.
	 */
	public final void setFocusNeighbors(View left, View top, View right, View bottom) {
		leftView = left;
		rightView = right;
		upView = top;
		downView = bottom;

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending check and drops the overlay, neighbours and listener so nothing
		// posted or held outlives the view, then calls the adapter's destory, which assumes a
		// GridRecyclerAdapter.
		this.removeCallbacks(this.scrollCheckRunnable);
		if (focusAnimator != null) {
			focusAnimator.reset();
			focusAnimator = null;
		}
		leftView = null;
		rightView = null;
		upView = null;
		downView = null;
		scrollStateListener = null;
		GridRecyclerAdapter adapter = (GridRecyclerAdapter) getAdapter();
		if (adapter != null)
			adapter.destory();
		super.onDetachedFromWindow();
	}

	/**
	 * Returns 0 when there are no children, so an empty list and a list starting at position 0
	 * give the same answer.
	 */
	public final int getFirstVisiblePosition() {
		return getChildCount() == 0 ? 0 : getChildAdapterPosition(getChildAt(0));
	}

	public final int getLastVisiblePosition() {
		return getChildCount() == 0 ? 0 : getChildAdapterPosition(getChildAt(getChildCount() - 1));
	}

	/**
	 * Gaining focus redraws the selection stored in selectedPosition. Losing it unmarks the item
	 * and hides the overlay but keeps selectedPosition, so the same item is highlighted when focus
	 * returns.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			updateFocus();
		} else {
			if (selectedView != null) {
				setItemSelected(selectedView, false);
				selectedView = null;
			}
			if (focusAnimator != null) {
				focusAnimator.setVisibility(View.INVISIBLE);
			}

		}
	}

	private View selectedView = null;

	/**
	 * Sets the selected state and, when animateFocus is on and the API level is above 14, scales
	 * the item to 1.1 or back after 150 ms with no animation time. It records the requested state
	 * in scaleFocus, which updateFocus reads; because updateFocus unselects the old item before
	 * selecting the new one, scaleFocus ends true while an item is selected. Below API 15
	 * scaleFocus stays false.
	 */
	private void setItemSelected(final View v, final boolean selected) {
		if (v == null)
			return;
		v.setSelected(selected);
		if (animateFocus) {
			v.clearAnimation();
				if (Build.VERSION.SDK_INT > 14) {
					scaleFocus = selected;
					v.postDelayed(new Runnable() {
	
						@Override
						public void run() {
							if (selected) {
								v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(0)
										.start();
							} else {
								v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0)
										.start();
							}
						}
	
					}, 150);
				} else {
					scaleFocus = false;
				}
		}
	}

	/**
	 * Installs a listener that locks MRImageLoader while the list is dragged or settling, and when
	 * idle limits loading to the visible range and unlocks it. The RecyclerView scroll callback
	 * forwards each state change to this listener.
	 */
	public final void initScrollListener() {
		this.scrollStateListener = new ScrollStateListener() {

			@Override
			public void onScrollStateChanged(MoliRecyclerView recyclerView,
					int scrollState) {
				Utility.LogD("Debug", "scrollState = " + scrollState);
				switch (scrollState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					MRImageLoader.getImageLoader().setLoadLimit(
							recyclerView.getFirstVisiblePosition(),
							recyclerView.getLastVisiblePosition());
					MRImageLoader.getImageLoader().unlock();
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					MRImageLoader.getImageLoader().lock();
					break;
				default:
					break;
				}
			}
		};
		addOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
				if (MoliRecyclerView.this.scrollStateListener != null) {
					MoliRecyclerView.this.scrollStateListener
							.onScrollStateChanged((MoliRecyclerView) recyclerView,
									scrollState);
				}
				super.onScrollStateChanged(recyclerView, scrollState);
			}

			@Override
			public void onScrolled(RecyclerView view, int dx, int dy) {
				super.onScrolled(view, dx, dy);
			}

		});
	}

	/**
	 * Key-up handles clicks and key-down handles D-pad moves; any key not handled here goes to the
	 * normal RecyclerView dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		int keyAction = keyEvent.getAction();
		int keyCode = keyEvent.getKeyCode();
		if (keyAction == KeyEvent.ACTION_UP) {
			// Releasing any key ends the throttle window, so the next press is accepted at once.
			lastKeyTime = 0;
			keyPressed = false;
			if (this.scrollStateListener != null && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP )) {
				this.postDelayed(scrollCheckRunnable, 100);
			}
			// Enter and centre click the selected item on release and are always consumed, even
			// when that item is not laid out.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				ViewHolder vh = findViewHolderForAdapterPosition(selectedPosition);
				if (vh != null && vh.itemView != null) {
					vh.itemView.performClick();
				}
				return true;
			}
		} else if (keyAction == KeyEvent.ACTION_DOWN) {
			long curTime = System.currentTimeMillis();
			// Key-downs, auto-repeats included, that arrive within 200 ms of the last accepted one
			// are swallowed. A key held with 50 ms repeats moves the selection about once every
			// 200 ms.
			if (curTime - lastKeyTime < 200)
				return true;
			lastKeyTime = curTime;
			keyPressed = true;

			if (this.scrollStateListener != null && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP)) {
				this.removeCallbacks(this.scrollCheckRunnable);
			}
			if (getAdapter() != null)
				maxColumn = ((GridRecyclerAdapter) getAdapter()).getSpanCount() - 1;

			boolean handled = false;
			GridRecyclerAdapter adapter = (GridRecyclerAdapter) getAdapter();
			// With no adapter or no items, nothing is handled and the key falls through to super.
			if (adapter == null || adapter.getRealItemCount() == 0) {
			} else if (!initialized) {
				if (!initialized) {
					// Until the scroll bounds are known, the key is swallowed and the bounds are
					// computed 100 ms later if the view has a height by then, so the first press
					// may do nothing.
					postDelayed(new Runnable() {

						@Override
						public void run() {
							GridRecyclerAdapter a = (GridRecyclerAdapter) getAdapter();
							if (!initialized && a != null && getHeight() > 0) {
								maxScrollY = getHeight() - a.getItemHeight(0) - scaleOffsetY;
								minScrollY = scaleOffsetX;
								initialized = true;
							}
						}
					}, 100);
				}
				handled = true;
			} else {
				// newSelectedPos stays -1 for keys other than the four arrows, or when the adapter
				// returns a negative position. That leaves the key unhandled, so focusSearch can
				// move focus out of the list.
				int newSelectedPos = -1;
				int newSelectedCol = selectedColumn;
				int newSelectedY = selectedDy;
				int direction = 0;
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					newSelectedPos = adapter.getPrevColumnPosition(selectedPosition);
					direction = View.FOCUS_LEFT;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					newSelectedPos = adapter.getNextColumnPosition(selectedPosition);
					direction = View.FOCUS_RIGHT;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					newSelectedPos = adapter.getPrevRowPosition(selectedPosition);
					direction = View.FOCUS_UP;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					newSelectedPos = adapter.getNextRowPosition(selectedPosition);
					direction = View.FOCUS_DOWN;
				}

				if (newSelectedPos >= 0) {
					// The column moves by the difference between the adapter's columns for the two
					// positions and is then clamped, e.g. column 3 plus a delta of 1 with
					// maxColumn 3 stays 3.
					final int columnDelta = adapter
							.getColumns(newSelectedPos)
							- adapter.getColumns(selectedPosition);
					newSelectedCol += columnDelta;
					newSelectedY = computeScrollTarget(newSelectedPos, direction);

					selectedPosition = newSelectedPos;
					if (newSelectedCol > maxColumn)
						selectedColumn = maxColumn;
					else if (newSelectedCol < 0)
						selectedColumn = 0;
					else
						selectedColumn = newSelectedCol;

					selectedDy = newSelectedY;

					adapter.getRows(selectedPosition);
					int firstPos = getFirstVisiblePosition();
					int firstDy = getChildAt(0).getTop();
					// toSelectedDy is where the new item's top is now: the first child's top plus
					// the adapter's y-distance from the first visible position. With a first top
					// of -40 and a distance of 600 it is 560, so a target selectedDy of 300 gives
					// a scroll of 260.
					int toSelectedDy = firstDy + adapter.computerDeltaY(firstPos, selectedPosition);
					int dy = toSelectedDy - selectedDy;
					
					Utility.LogD("Debug", String.format("firstPos=%d, mSelectedPos=%d, firstDy=%d, selectedDy=%d, toSelectedDy=%d, dy=%d", firstPos, selectedPosition, firstDy, toSelectedDy, selectedDy, dy));
					TvAppContext.getInstance();
					// A stat event carrying the new position is sent on every accepted move.
					TvAppContext.sendStatEvent(getContext(), "viewStatus", "MoliRecyclerView", new String[]{"pos"}, new Object[]{selectedPosition});
					
					smoothScrollBy(0, dy);

					// updateFocus is posted so it runs after this frame, when the holder for the
					// new position may be bound; it reposts itself until it is.
					post(new Runnable() {

						@Override
						public void run() {
							updateFocus();
						}
					});
					handled = true;
				}
			}
			if (handled)
				return true;
		}

		return super.dispatchKeyEvent(keyEvent);
	}

	@Override
	public final void setAdapter(Adapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw,
			int oldh) {
		// The scroll bounds need both a height and an adapter; when either is missing here, the
		// first arrow key computes them later.
		if (h > 0) {
			GridRecyclerAdapter adapter = (GridRecyclerAdapter) getAdapter();
			if (adapter != null) {
				maxScrollY = getHeight() - adapter.getItemHeight(0) - scaleOffsetY;
				minScrollY = scaleOffsetX;
				initialized = true;
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);

	}

	/**
	 * False until the scroll bounds are computed; while it is false, arrow keys are swallowed.
	 */
	boolean initialized = false;

	/**
	 * Jumps the selection to position with an immediate scroll. With no children yet it retries
	 * every 10 ms; with no adapter or no items it does nothing. The image loader stays locked
	 * across the jump and is limited to the new visible range on the next frame.
	 */
	public final void selectPosition(final int position) {
		GridRecyclerAdapter adapter = (GridRecyclerAdapter) getAdapter();
		if (adapter == null || adapter.getRealItemCount() == 0) {
		} else if (getChildCount() == 0) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					selectPosition(position);
				}
			}, 10);
		} else {
			int newSelectedPos = position;
			int newSelectedCol = selectedColumn;
			int newSelectedY = selectedDy;

			final int columnDelta = adapter
					.getColumns(newSelectedPos)
					- adapter.getColumns(selectedPosition);
			newSelectedCol += columnDelta;
			// FOCUS_FORWARD sends computeScrollTarget to its jump branch.
			newSelectedY = computeScrollTarget(newSelectedPos, View.FOCUS_FORWARD);

			selectedPosition = newSelectedPos;
			if (newSelectedCol > maxColumn)
				selectedColumn = maxColumn;
			else if (newSelectedCol < 0)
				selectedColumn = 0;
			else
				selectedColumn = newSelectedCol;

			selectedDy = newSelectedY;
			
			int firstPos = getFirstVisiblePosition();
			int firstDy = getChildAt(0).getTop();
			int toSelectedDy = firstDy + adapter.computerDeltaY(firstPos, selectedPosition);
			int dy = toSelectedDy - selectedDy;
			
			Utility.LogD("Debug", String.format("firstPos=%d, mSelectedPos=%d, firstDy=%d, selectedDy=%d, toSelectedDy=%d, dy=%d", firstPos, selectedPosition, firstDy, toSelectedDy, selectedDy, dy));
			MRImageLoader.getImageLoader().lock();
			this.scrollBy(0, dy);
			this.post(new Runnable() {

				@Override
				public void run() {
					updateFocus();
					MRImageLoader.getImageLoader().setLoadLimit(
							getFirstVisiblePosition(),
							getLastVisiblePosition());
					MRImageLoader.getImageLoader().unlock();
				}
			});
		}
	}

	/**
	 * Returns the top the row at position should have after a move in direction, clamped to
	 * 0..maxScrollY, and 0 for an empty adapter. Up and down add the adapter's y-distance to the
	 * current selectedDy, e.g. 500 + 300 = 800, clamped to 680; left and right keep selectedDy.
	 */
	private int computeScrollTarget(int position, int direction) {
		int newSelectedY = 0;
		GridRecyclerAdapter adapter = (GridRecyclerAdapter) getAdapter();
		if (adapter == null || adapter.getRealItemCount() == 0) {
		} else {
			if (direction == View.FOCUS_UP) {
				newSelectedY = selectedDy + adapter.computerDeltaY(selectedPosition, position);
				// Rows other than position 0 may not rise above minScrollY, which leaves that
				// space above them; position 0 may sit at 0.
				if (newSelectedY < minScrollY && position > 0) {
					newSelectedY = minScrollY;
				}
			} else if (direction == View.FOCUS_DOWN) {
				newSelectedY = selectedDy + adapter.computerDeltaY(selectedPosition, position);
			} else if (direction == View.FOCUS_LEFT
					|| direction == View.FOCUS_RIGHT) {
				newSelectedY = selectedDy;
			} else {
				// For jumps the target is the smaller of the distance from the list's top and
				// maxScrollY plus the distance from the last item, so items near the end sit
				// lower. For example, 1200 and -300 with maxScrollY 680 give min(1200, 380) = 380.
				newSelectedY = Math.min(adapter.computerDeltaY(0, position), maxScrollY + adapter.computerDeltaY(adapter.getRealItemCount() - 1, position));
				if (newSelectedY < minScrollY && position > 0) {
					newSelectedY = minScrollY;
				}
			}
			if (newSelectedY < 0)
				newSelectedY = 0;
			if (newSelectedY > maxScrollY) {
				newSelectedY = maxScrollY;
			}
		}
		return newSelectedY;
	}

	/**
	 * Moves the selection back to position 0 at the top. The highlight is redrawn only while this
	 * view is focused and has an item; otherwise the old item is unmarked and the overlay hidden.
	 */
	public final void resetSelection() {
		selectedDy = 0;
		selectedColumn = 0;
		selectedPosition = 0;
		if (isFocused() && getAdapter() != null && ((GridRecyclerAdapter) getAdapter()).getRealItemCount() > selectedPosition) {
			updateFocus();
		} else {
			if (selectedView != null) {
				setItemSelected(selectedView, false);
				selectedView = null;
				if (focusAnimator != null) {
					focusAnimator.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public final void setItemViewId(int id) {
		itemViewId = id;
	}
	
	private boolean scaleFocus = false;

	/**
	 * Marks the item at selectedPosition and moves the overlay onto it. When that holder is not
	 * bound yet, or is the footer, it posts itself again until it is.
	 */
	final void updateFocus() {
		if (getAdapter() == null || ((GridRecyclerAdapter) getAdapter()).getRealItemCount() <= selectedPosition) {
			return;
		}
		ViewHolder vh = findViewHolderForAdapterPosition(selectedPosition);
		if(vh == null || ((GridRecyclerAdapter) getAdapter()).isFooterViewHolder(vh)) {
			post(new Runnable() {

				@Override
				public void run() {
					updateFocus();
				}
			});
			return;
		}
		View focusView = vh.itemView;

		if (this.isFocused()) {
			setItemSelected(selectedView, false);
			selectedView = focusView;
			setItemSelected(selectedView, true);
		} else {
			setItemSelected(selectedView, false);
			selectedView = null;
		}
		if (focusAnimator != null) {
			int focusLeft = 0;
			// The left edge comes from the child at index selectedColumn plus this view's left;
			// when that index exceeds the child count, the last child's left is used.
			if (selectedColumn < getChildCount()) {
				focusLeft = getChildAt(selectedColumn).getLeft() + getLeft();
			} else {
				focusLeft = getChildAt(getChildCount() - 1).getLeft();
			}
			// Top and height come from selectedDy and the adapter's height for the item's view
			// type, not from the laid-out child.
			int focusTop = selectedDy + getTop();
			int focusWidth = getChildAt(0).getWidth();
			int focusHeight = ((GridRecyclerAdapter)getAdapter()).getItemHeight(((GridRecyclerAdapter)getAdapter()).getItemViewType(selectedPosition));
			// bounds of the inner view given by itemViewId, if any
			int targetLeft = 0;
			int targetTop = 0;
			int targetWidth = 0;
			int targetHeight = 0;
			// When itemViewId is found in the item, the overlay targets that inner view, shifted
			// by its screen offset from the item.
			if (itemViewId != 0) {
				View targetView = focusView.findViewById(itemViewId);
				if (targetView != null) {
					int[] tmpPositions = new int[2];
					focusView.getLocationOnScreen(tmpPositions);
					int[] focusPositions = new int[2];
					targetView.getLocationOnScreen(focusPositions);
					int left = selectedColumn < getChildCount() ? getChildAt(selectedColumn).getLeft() + getLeft() : getChildAt(getChildCount() - 1).getLeft();
					targetLeft = left + focusPositions[0] - tmpPositions[0];
					targetTop = selectedDy + getTop() + focusPositions[1] - tmpPositions[1];
					targetWidth = targetView.getWidth();
					targetHeight = targetView.getHeight();
				}
			}
			// Otherwise the whole item is outlined, minus the adapter's bottom offset for the
			// position.
			if (targetWidth == 0) {
				targetHeight = ((GridRecyclerAdapter)getAdapter()).getItemHeight(((GridRecyclerAdapter)getAdapter()).getItemViewType(selectedPosition)) - ((GridRecyclerAdapter)getAdapter()).getBottomOffset(selectedPosition);
				targetWidth = focusWidth;
				targetTop = focusTop;
				targetLeft = focusLeft;
			}
			// Enlarges the box by 1.1 about the item's centre to match the item's own scale, then
			// trims 2 px: a 200 px width becomes floor(220) - 2 = 218, and the box's centre moves
			// 1.1 times as far from the item's centre.
			if (scaleFocus) {
				int ratioWidth = (int)Math.floor((float)targetWidth * 1.1f) - 2;
				int ratioHeight = (int)Math.floor((float)targetHeight * 1.1f) - 2;
				float ratioRight = focusLeft + focusWidth / 2.0f;
				targetLeft = (int) (ratioRight - (ratioRight - (targetWidth / 2.0f + targetLeft)) * 1.1f - ratioWidth / 2);
				float ratioBottom = focusTop + focusHeight / 2.0f;
				targetTop = (int) (ratioBottom - (ratioBottom - (targetHeight / 2.0f + targetTop)) * 1.1f - ratioHeight / 2);
				targetWidth = ratioWidth;
				targetHeight = ratioHeight;
			}
			if (focusAnimator != null) {
				// The overlay slides over 200 ms when it is already visible and this view is
				// focused, and jumps otherwise, as when focus first arrives.
				focusAnimator.reset().left(targetLeft).top(targetTop).width(targetWidth)
				.height(targetHeight).duration((focusAnimator.getVisibility() == View.VISIBLE && isFocused() ? 200 : 0)).start();
			}
			focusAnimator.setVisibility(isFocused() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Makes the list itself focusable, since key handling happens here rather than in the
		// items.
		this.setFocusable(true);
	}

	/**
	 * Returns the stored neighbour for each arrow direction. A null neighbour is returned as it
	 * is, so focus does not move that way; only a neighbour equal to this view, or a non-arrow
	 * direction, uses the default search.
	 */
	@Override
	public View focusSearch(int direction) {
		return (direction == View.FOCUS_DOWN) && (this.downView != this) ? this.downView
				: (direction == View.FOCUS_UP) && (this.upView != this) ? this.upView
						: (direction == View.FOCUS_LEFT) && (this.leftView != this) ? this.leftView
								: (direction == View.FOCUS_RIGHT)
										&& (this.rightView != this) ? this.rightView
										: super.focusSearch(direction);
	}

	@Override
	public View focusSearch(View focused, int direction) {
		return super.focusSearch(focused, direction);
	}

	/**
	 * offsetX becomes minScrollY and offsetY is taken off maxScrollY; both take effect the next
	 * time the bounds are computed.
	 */
	public final void setOffsets(int offsetX, int offsetY) {
		this.scaleOffsetX = offsetX;
		this.scaleOffsetY = offsetY;
	}

	/**
	 * Wraps the given overlay view; without it, updateFocus only marks items.
	 */
	public final void initFocusAnimator(View view) {
		this.focusAnimator = new FocusAnimator(view, null);
	}

	public final void setAnimateFocus(boolean state) {
		this.animateFocus = state;
	}

	public interface ItemClickListener {
		public void onItemClick(View itemView, int position);
	}
	
	public interface SelectListener {
	}
	
	/**
	 * Receives each scroll state change that the listener from initScrollListener forwards.
	 */
	public interface ScrollStateListener {
		public void onScrollStateChanged(MoliRecyclerView recyclerView,
                int scrollState);
	}

}
