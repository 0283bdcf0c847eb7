/*
 * Shows a topic's play lists and keeps each visible row's look in step with playback, history and
 * focus. The playing row shows its playing state at full opacity, rows marked played in history
 * drop to half opacity, and the row under the selector goes back to full opacity. When the
 * selection changes, a show or hide notice for an episode list is posted through ObserverManager,
 * depending on whether the chosen play list has more than one play. The focus handlers toggle the
 * selector and, when focus leaves, restore the playing or history look on the last selected row.
 * setItemsDimmed fades the other rows on TV, and shiftOut and shiftIn slide the view sideways and
 * back.
 */
package com.jalronor.android.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.adapter.FlipTopicAdapter;
import com.jalronor.android.adapter.FlipTopicItemListener;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.view.widget.MRListView;

import java.util.ArrayList;

public class FlipTopicListView extends MRListView {
	
	/**
	 * Becomes true after the first focus change of either kind. Until then, gaining focus also
	 * posts the episode-list notice for row 0.
	 */
	public boolean focusChanged = false;
	
	/**
	 * Written by the selection listener: true when the newly selected play list has more than one
	 * play, false otherwise.
	 */
	public boolean showEpisodeList;
	/**
	 * Records whether setItemsDimmed last dimmed the rows, so that undimming only runs after a
	 * dim.
	 */
	private boolean dimmed = false;
	/**
	 * Pairs shiftOut with shiftIn so that each one moves the view only once before the other is
	 * called.
	 */
	private boolean shifted;

	/**
	 * Adapter position of the last row the selection listener accepted. Subtracting the first
	 * visible position gives that row's child index, which is how its look is restored later.
	 */
	public int selectedPosition = 0;
	/**
	 * While true, the selection listener ignores every change. Gaining focus resets it to false.
	 */
	public boolean suppressSelection = false;
	
	public FlipTopicListView(Context context) {
		super(context);
	}

	public FlipTopicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipTopicListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			configure(getContext().getResources().getDimensionPixelSize(R.dimen.dp_84), new OnKeyListener() {
	            @Override
	            public boolean onKey(View v, int keyCode, KeyEvent event) {
	            	// Right pad is consumed, and so blocked, when the selected play list has at
	            	// most one play. Every other key returns false.
	            	if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
	            		PlayList playData = (PlayList) FlipTopicListView.this.getItem(selectedPos);
	                	if (playData != null && playData.getPlayCount() <= 1) {
	                		return true;
	                	}
	                }
	            	return false;
	            }
	        });
			
			stopAtTop = true;
	        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (!suppressSelection) {
						//Force clear last selected item.
						FlipTopicItemView lastItemView = null;
						// A row scrolled out of view yields no FlipTopicItemView, so lastItemView
						// stays null and nothing is restored.
						if (listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()) instanceof FlipTopicItemView)
							lastItemView = (FlipTopicItemView) listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
						if (getAdapter() instanceof FlipTopicAdapter && getAdapter() != null) {
							// The row being left keeps its playing state at full opacity when it
							// is the play list's current index and is playing; otherwise a
							// history-played row drops to 0.5. A row matching neither case keeps
							// its current alpha.
							if (getAdapter() != null && selectedPosition == ((FlipTopicAdapter) getAdapter()).getPlayList().getIndex() 
									&& ((FlipTopicAdapter) getAdapter()).isCurrentlyPlaying(selectedPosition) && lastItemView != null) {
								lastItemView.setContentAlpha(1.0f);
								lastItemView.showPlayingState();
							} else if (((FlipTopicAdapter) getAdapter()).isHistoryPlayed(selectedPosition) && lastItemView != null)
								lastItemView.setContentAlpha(0.5f);
						}
						
						// The new row is shown at full opacity without the playing state, but only
						// while the inner list holds focus, so a selection made while unfocused
						// leaves its look alone.
						if (view instanceof FlipTopicItemView && listView.hasFocus()) {
							((FlipTopicItemView) view).setContentAlpha(1.0f);
							((FlipTopicItemView) view).clearPlayingState();
						}
						
						// Updated only after the old row is restored, because that step needs the
						// previous value.
						selectedPosition = position;
						Object data = getItem(position);
						if (data != null && (data instanceof PlayList)) {
							PlayList playList = (PlayList) data;
							if (playList != null) {
								// More than one episode shows the episode list for selectedPos;
								// one or none hides it.
								if (playList.getPlayCount() > 1) {
									showEpisodeList = true;
									ObserverManager.getInstance().notify("notify_fliptopic_show_episode_listview", null, selectedPos);
								} else {
									showEpisodeList = false;
									ObserverManager.getInstance().notify("notify_fliptopic_hide_episode_listview", null, null);
								}
							}
						}
					}
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
	        
	        listView.setOnFocusChangeListener(new OnFocusChangeListener() {
	            public void onFocusChange(View v, boolean hasFocus) {
	            	if (hasFocus) {
	            		// Gaining focus shows the selector, lifts suppression and strips the
	            		// playing state from the selected row so it looks like a plain focused
	            		// row.
	            		setSelectorVisible(true);
	            		
	            		suppressSelection = false;
	            		FlipTopicItemView selectedItemView = null;
	            		if (listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition()) instanceof FlipTopicItemView)
	            			selectedItemView = (FlipTopicItemView) listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
	            		if (selectedItemView != null) {
	            			selectedItemView.setContentAlpha(1.0f);
	            			selectedItemView.clearPlayingState();
	            		}
	            		
	            		// Only on TV is a notice posted to restore full opacity elsewhere.
	            		if (Utility.isTV())
							ObserverManager.getInstance().notify("notify_fliptopic_listview_restore_all_opacity", null, null);
	            		
	            		// Runs only on the first focus gain. It checks row 0 whatever
	            		// selectedPosition holds, and posts the show notice with position 0 when
	            		// that play list has more than one play.
	            		Object firstItem = getItem(0);
	            		if (firstItem != null) {
	            			if (firstItem instanceof PlayList && !focusChanged) {
								PlayList playList = (PlayList) firstItem;
								if (playList.getPlayCount() > 1) {
									ObserverManager.getInstance().notify("notify_fliptopic_show_episode_listview", null, 0);
								}
							}
	            		}
	            	} else {
	            		// Losing focus hides the selector and gives the selected row back either
	            		// its playing state at full opacity, or half opacity with no playing state
	            		// if history marks it played.
	            		setSelectorVisible(false);
	            		
	    	            Object data = getItem(selectedPosition);
						if (data != null && data instanceof PlayList && getAdapter() != null && getAdapter() instanceof FlipTopicAdapter) {
							FlipTopicAdapter adapter = (FlipTopicAdapter) getAdapter();
		            		View view = listView.getChildAt(selectedPosition - listView.getFirstVisiblePosition());
		            		FlipTopicItemView lastItemView = null;
		            		if (view != null && view instanceof FlipTopicItemView)
		            			lastItemView = (FlipTopicItemView) view;
							if (adapter != null && adapter.getPlayList() != null && selectedPosition == adapter.getPlayList().getIndex() 
									&& adapter.isCurrentlyPlaying(selectedPosition) && lastItemView != null) {
								lastItemView.setContentAlpha(1.0f);
								lastItemView.showPlayingState();
							} else if (adapter != null && adapter.isHistoryPlayed(selectedPosition) && lastItemView != null) {
								lastItemView.setContentAlpha(0.5f);
								lastItemView.clearPlayingState();
							}
						}
	            	}
					// Set after both branches, so the row-0 notice can fire only when the first
					// focus change is a gain.
					focusChanged = true;
	            }
	        });
	        
	        // Starts on row 0 with the selector hidden until the list is focused.
	        listView.setSelection(0);
	        setSelectorVisible(false);
		}
	}
	
	/**
	 * A click on a row hands its play list to the listener's onSelected.
	 */
	public final void setItemListener(final FlipTopicItemListener listener) {
		// A null listener clears the click listener. Clicked rows whose item is not a PlayList are
		// ignored.
		setOnItemClickListener(listener == null ? null : new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object data = getItem(position);
				if (data instanceof PlayList)
					listener.onSelected((PlayList) data, position);
			}
		});
	}

	public final void clearAdapter() {
		// Releases and drops only a FlipTopicAdapter; any other adapter type is left in place.
		if (adapter != null && adapter instanceof FlipTopicAdapter) {
			((FlipTopicAdapter) adapter).release();
			adapter = null;
		}
	}
	
	public final void setPlayListData(final WebVideoPlayList playList, final ArrayList<VodPlayListHistory> history) {
		// New data reaches the adapter only if it is a FlipTopicAdapter. refreshSelector runs
		// either way, so itemCount follows getCount.
		if (adapter != null && adapter instanceof FlipTopicAdapter)
			((FlipTopicAdapter) adapter).setPlayList(playList, history);
		refreshSelector();
	}
	
	@Override
	public final int getSelectedPos() {
		return selectedPos;
	}
	
	@Override
	protected final void refreshSelector() {
		itemCount = getCount();
	}
	
	@SuppressLint("NewApi")
	public final void setItemsDimmed(boolean dimmed) {
		// Does nothing off TV, and in that case dimmed is left unchanged.
		if (!Utility.isTV())
			return;
		// Captured once, so each animation frame walks this many children even if the list lays
		// out again during the 150 ms.
		final int childCount = listView.getChildCount();
		if (dimmed) {
			if (Build.VERSION.SDK_INT >= 11) {
				// Fades from 1.0 to 0.5 each non-selected row that history has not marked played,
				// since those already sit at 0.5. The selected row is held at 1.0 on every frame.
				ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.5f);
				animator.setDuration(150);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						Float ratio = (Float) animation.getAnimatedValue();
						for (int i = 0; i < childCount; i++) {
							// i is a child index; selectedPos minus the first visible position
							// maps the current row onto it. For example, first visible 10 and
							// selectedPos 12 keep child 2 at full opacity.
							if (i != selectedPos - listView.getFirstVisiblePosition()) {
								Object playData = getItem(listView.getFirstVisiblePosition() + i);
								
								if ((playData != null && playData instanceof PlayList && getAdapter() instanceof FlipTopicAdapter && getAdapter() != null && 
										((FlipTopicAdapter) getAdapter()).isHistoryPlayed(listView.getFirstVisiblePosition() + i)) || !(listView.getChildAt(i) instanceof FlipTopicItemView)) {
									continue;
								}
								((FlipTopicItemView) listView.getChildAt(i)).setContentAlpha(ratio);
							} else {
								if (listView.getChildAt(i) instanceof FlipTopicItemView)
									((FlipTopicItemView) listView.getChildAt(i)).setContentAlpha(1.0f);
							}
						}
					}
				});
				animator.start();
				// Set when the animation starts, not when it ends.
				this.dimmed = true;
			} else {
				// Without ValueAnimator, the same rows jump straight to 0.5.
				for (int i = 0; i < childCount; i++) {
					if (i != selectedPos - listView.getFirstVisiblePosition()) {
						Object playData = getItem(listView.getFirstVisiblePosition() + i);
						if ((playData != null && playData instanceof PlayList && getAdapter() instanceof FlipTopicAdapter && getAdapter() != null && 
								((FlipTopicAdapter) getAdapter()).isHistoryPlayed(listView.getFirstVisiblePosition() + i)) || !(listView.getChildAt(i) instanceof FlipTopicItemView)) {
							continue;
						}
						((FlipTopicItemView) listView.getChildAt(i)).setContentAlpha(0.5f);
					} else {
						if (listView.getChildAt(i) instanceof FlipTopicItemView)
							((FlipTopicItemView) listView.getChildAt(i)).setContentAlpha(1.0f);
					}
				}
				this.dimmed = true;
			}
		} else {
			// Undimming runs only after a dim, so a second call does nothing.
			if (this.dimmed) {
				if (Build.VERSION.SDK_INT >= 11) {
					// Children whose alpha is not 1.0 and that are not history-played fade from
					// 0.5 back to 1.0. History-played rows stay dimmed.
					ValueAnimator animator = ValueAnimator.ofFloat(0.5f, 1.0f);
					animator.setDuration(150);
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							Float ratio = (Float) animation.getAnimatedValue();
							for (int i = 0; i < childCount; i++) {
								if (!(listView.getChildAt(i) instanceof FlipTopicItemView))
									continue;
								FlipTopicItemView itemView = ((FlipTopicItemView) listView.getChildAt(i));
								if (itemView.getAlpha() != 1.0f) {
									Object playData = getItem(listView.getFirstVisiblePosition() + i);
									
									if ((playData == null || !(playData instanceof PlayList) || !(getAdapter() instanceof FlipTopicAdapter) 
											|| getAdapter() == null || !((FlipTopicAdapter) getAdapter()).isHistoryPlayed(listView.getFirstVisiblePosition() + i))) {
										itemView.setContentAlpha(ratio);
									}
								}
							}
						}
					});
					animator.start();
					this.dimmed = false;
				} else {
					for (int i = 0; i < childCount; i++) {
						if (listView.getChildAt(i) instanceof FlipTopicItemView) {
							FlipTopicItemView itemView = ((FlipTopicItemView) listView.getChildAt(i));
							if (Build.VERSION.SDK_INT >= 11) {
								if (itemView.getAlpha() == 1.0f)
									continue;
								Object playData = getItem(listView.getFirstVisiblePosition() + i);
								if (playData != null && playData instanceof PlayList && getAdapter() instanceof FlipTopicAdapter && getAdapter() != null && 
										((FlipTopicAdapter) getAdapter()).isHistoryPlayed(listView.getFirstVisiblePosition() + i)) {
									continue;
								} else {
									itemView.setContentAlpha(1.0f);
								}
							} else {
								Object playData = getItem(listView.getFirstVisiblePosition() + i);
								if (playData != null && playData instanceof PlayList && getAdapter() instanceof FlipTopicAdapter && getAdapter() != null && 
										((FlipTopicAdapter) getAdapter()).isHistoryPlayed(listView.getFirstVisiblePosition() + i)) {
									continue;
								} else {
									// Below API 11, rows that are not history-played only have
									// their animation cleared; no alpha is set.
									itemView.clearAnimation();
								}
							}
						}
						this.dimmed = false;
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds every visible row. It clears the playing state first; the playing row then gets 1.0
	 * and its playing state (on TV only while this view lacks focus), history-played rows get 0.5
	 * and the rest get 1.0. Call it after the adapter's playing or history state changes.
	 */
	public final void refreshItemStates() {
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (listView.getChildAt(i) instanceof FlipTopicItemView && getAdapter() != null) {
				FlipTopicItemView itemView = (FlipTopicItemView) listView.getChildAt(i);
				itemView.clearPlayingState();
				
				FlipTopicAdapter adapter = null;
				if (getAdapter() != null && getAdapter() instanceof FlipTopicAdapter)
					adapter = (FlipTopicAdapter) getAdapter();
				if (adapter != null && adapter.isCurrentlyPlaying(listView.getFirstVisiblePosition() + i)) {
					itemView.setContentAlpha(1.0f);
					if (Utility.isTV()) {
						if (!hasFocus())
							itemView.showPlayingState();
					} else
						itemView.showPlayingState();
				} else if (itemView != null && adapter != null) {
					if (adapter.isHistoryPlayed(listView.getFirstVisiblePosition() + i)) {
						itemView.setContentAlpha(0.5f);
					} else {
						itemView.setContentAlpha(1.0f);
					}
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	public final void shiftOut() {
		if (!shifted) {
			// Moves the view left by two thirds of its left edge over 500 ms. For example, left
			// 300 gives translationX -200, so the view appears at x 100. The margin path gives
			// leftMargin 100 and adds 200 to rightMargin.
			if (Build.VERSION.SDK_INT >= 14) {
				animate().translationX(getLeft() * -2 / 3).setDuration(500).start();
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				params.leftMargin = getLeft() / 3;
				params.rightMargin += getLeft() * 2 / 3;
				setLayoutParams(params);
			}
			shifted = true;
		}
	}
	
	public final void shiftIn() {
		if (shifted) {
			if (Build.VERSION.SDK_INT >= 11) {
				// Triples x to undo shiftOut. Continuing the example, x 100 becomes 300 and the
				// translation returns to 0. The margin path turns leftMargin 100 back into 300 and
				// removes 200 from rightMargin.
				setX(getX() * 3);
			} else {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
				int leftMargin = params.leftMargin;
				params.leftMargin = leftMargin * 3;
				params.rightMargin -= leftMargin * 2;
				setLayoutParams(params);
			}
			shifted = false;
		}
	}
}
