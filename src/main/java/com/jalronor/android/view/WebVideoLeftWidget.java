/*
 * Builds a vertical tab menu for a TV video-info screen: a poster, then detail, episodes,
 * recommend and related-album tabs stacked in a container inside a scroll view, where the episodes
 * tab can expand into one row per episode. D-pad keys on the scroll view move focusIndex and slide
 * a separate selector view over the focused row, while clicks commit a row into lastIndex and pass
 * the clicked view to the single external click listener. refreshSelection repaints each row's
 * icon, text color and alpha from focusIndex, lastIndex and the expanded flag, and selector moves
 * call it. setVodMode must run before addEpisodes, which inserts episode rows right after the
 * episodes tab, and pixel measures are taken on the first window focus.
 */
package com.jalronor.android.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.BitmapUtils;
import com.belnovio.android.util.MRImageLoader;
import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.app.TvAppContext;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.config.AppSettings;
import com.jalronor.android.view.widget.MRScrollView;

import java.io.File;
import java.util.ArrayList;

public class WebVideoLeftWidget extends RelativeLayout {
	private ImageView posterView;
	OnClickListener clickListener;
	private LinearLayout descItem;
	LinearLayout episodeItem;
	private LinearLayout recommendItem;
	private LinearLayout relatedAlbumItem;
	LinearLayout container;
	private MRScrollView scrollView;
	private ImageView upArrow;
	private ImageView downArrow;
	private RelativeLayout moveLayout;
	private RelativeLayout downArrowLayout;
	protected View selectorView;
	/**
	 * Number of rows the D-pad can reach: collapsed it counts only the visible tabs (4 with
	 * episodes outside VOD mode), expanded it counts every container child except a hidden
	 * related-album tab.
	 */
	protected int itemCount = 3;
	/**
	 * Visible row under the selector; while collapsed this is a row position rather than a
	 * container index, because hidden episode rows sit between the episodes tab and the recommend
	 * tab, and refreshSelection maps it back to a view.
	 */
	protected int focusIndex = 0;
	/**
	 * Row of the last committed click; the selector returns here when the scroll view loses focus.
	 */
	int lastIndex = 0;
	/**
	 * Selector's current y in pixels, as last set by moveSelection; compared there so an unchanged
	 * position does nothing.
	 */
	protected int offsetY = 0;
	private int itemHeight = 0;
	boolean expanded = false;
	/**
	 * Free pixels between the bottom of the list and the down-arrow area, measured once on first
	 * window focus and used to decide how far an expanded list must lift.
	 */
	private int scrollBase = 0;
	/**
	 * itemHeight times the number of episodes; stays 0 until addEpisodes gets a non-empty list.
	 */
	private int listHeight = 0;
	private int scrollTop = 0;
	private int collapseHeight = 0;
	private boolean initialized = false;
	/**
	 * When false, scroll changes do not refresh the arrows; it is held false for one second after
	 * a collapse starts.
	 */
	private boolean autoUpdate = true;
	boolean selectionPending = false;
	ImageView versionHint = null;
	private Boolean vodMode = false;
	/**
	 * View currently in the selected state, so the next refreshSelection can clear it before
	 * selecting another.
	 */
	private View selectedView = null;
	/**
	 * True only while a selector slide runs; a cancelled slide clears it, so only a slide that
	 * finishes repaints the rows at its end.
	 */
	private boolean animating = false;

	public WebVideoLeftWidget(Context context) {
		super(context);
	}

	public WebVideoLeftWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoLeftWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Layout previews get no view lookups, listeners or images.
		if (isInEditMode())
			return;

		this.selectorView = findViewById(R.id.VideoInfoSelector);

		this.posterView = (ImageView) findViewById(R.id.videoinfo_poster);

		this.descItem = (LinearLayout) findViewById(R.id.videoinfo_desc_item);
		this.episodeItem = (LinearLayout) findViewById(R.id.videoinfo_episode_item);
		this.recommendItem = (LinearLayout) findViewById(R.id.videoinfo_recomend_item);
		this.relatedAlbumItem = (LinearLayout) findViewById(R.id.videoinfo_relatedalbum_item);
		this.scrollView = (MRScrollView) findViewById(R.id.VideoInfo_ScrollView);
		this.container = (LinearLayout) findViewById(R.id.videoinfo_container);
		this.moveLayout = (RelativeLayout) findViewById(R.id.VideoInfoMoveLayout);
		this.downArrowLayout = (RelativeLayout) findViewById(R.id.DownArrowLayout);
		this.upArrow = (ImageView) findViewById(R.id.UpArrow);
		this.downArrow = (ImageView) findViewById(R.id.DownArrow);

		
		// Collapses the episode rows if they are open, then commits row 0.
		descItem.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				toggleExpanded(false, -1, true);
				focusIndex = 0;
				lastIndex = 0;
				
				highlightItem(descItem);
				
				if (clickListener != null)
					clickListener.onClick(descItem);
			}
		});

		episodeItem.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				// When collapsed, a click on the episodes tab moves focus to the row it occupies,
				// which is index 1.
				if (!expanded)
					focusIndex = 1;
				// toggleExpanded collapses whenever the list is already expanded, so clicking this
				// tab alternately opens and closes the episode rows.
				toggleExpanded(true, -1, true);
				highlightItem(episodeItem);
				
				if (clickListener != null)
					clickListener.onClick(episodeItem);
			}
		});

		recommendItem.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				toggleExpanded(false, -1, true);
				// With no episodes the episodes tab is GONE, so recommend sits on row 1 instead of
				// row 2.
				if (episodeItem.getVisibility() == View.GONE) {
					focusIndex = 1;
				} else {
					focusIndex = 2;
				}
				lastIndex = focusIndex;
				
				refreshCurrent();

				if (clickListener != null)
					clickListener.onClick(recommendItem);
			}
		});

		relatedAlbumItem.setOnClickListener(new OnClickListener() {
			public final void onClick(View v) {
				toggleExpanded(false, -1, true);
				// After the collapse itemCount holds the collapsed row count, so this tab is its
				// last row; for example 4 rows gives focusIndex 3.
				focusIndex = itemCount - 1;
				lastIndex = focusIndex;
				
				refreshCurrent();

				if (clickListener != null)
					clickListener.onClick(relatedAlbumItem);
			}
		});

		loadPoster(null);
		
		setItemStyle(descItem, R.drawable.videoinfo_des_default, getResources().getString(R.string.videoinfo_detail), R.color.text_color);
		setItemStyle(episodeItem, R.drawable.videoinfo_episode_default, getResources().getString(R.string.videoinfo_episode), R.color.text_color);
		setItemStyle(recommendItem, R.drawable.videoinfo_recomend_select_default, getResources().getString(R.string.videoinfo_recommend), R.color.text_color);
		setItemStyle(relatedAlbumItem, R.drawable.videoinfo_relatedalbum_default, getResources().getString(R.string.videoinfo_relatedalbum), R.color.text_color);
		
		setViewAlpha(descItem, 0.6f);
		setViewAlpha(episodeItem, 0.6f);
		setViewAlpha(recommendItem, 0.6f);
		setViewAlpha(relatedAlbumItem, 0.6f);
		
		highlightItem(descItem);
		
		// Tabs get negative tags, while addEpisodes tags episode rows with their non-negative list
		// index, so the click listener can tell the two apart.
		descItem.setTag(-1);
		episodeItem.setTag(-2);
		recommendItem.setTag(-3);
		relatedAlbumItem.setTag(-4);
		
		// When this config flag is not 1, an extra hint image is appended inside the related-album
		// tab.
		if (AppSettings.getConfigInt("feature_videoinfo_vodplaylist", 0) != 1) {
			this.versionHint = new ImageView(getContext());
			versionHint.setImageResource(R.drawable.version_hint);
			LinearLayout.LayoutParams vhLayout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			vhLayout.topMargin = getResources().getDimensionPixelOffset(R.dimen.dp_10);
			relatedAlbumItem.addView(versionHint, vhLayout);
		}
		
		this.scrollView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public final void onFocusChange(View v, boolean hasFocus) {
				// Before the first window focus the selector has no measured position, so focus
				// changes only send the stat event.
				if (initialized) {
					setSelectorVisible(hasFocus);
					refreshSelection();
					// Losing focus drops any uncommitted D-pad position and puts the selector back
					// on the committed row at the current scroll.
					if (!hasFocus) {
						focusIndex = lastIndex;
						moveSelection(lastIndex, false, scrollView
								.getScrollY());
					}
				}
				
				if (hasFocus) {
					TvAppContext.getInstance().sendStatEvent(getContext(),
							"viewStatus",
							"leftViewFocused");
				}
			}
		});
		
		this.scrollView.setOnKeyListener(new View.OnKeyListener() {
			public final boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int newIndex = focusIndex;
						
						if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
							newIndex = focusIndex + 1;
						} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
							newIndex = focusIndex - 1;
						}
						
						// Moves past row 0 or past itemCount-1 are swallowed, so vertical keys
						// never move focus out of the list.
						if (newIndex == focusIndex || newIndex < 0
								|| newIndex >= itemCount)
							return true;

						int offset = 0;
						View oldItem = container.getChildAt(focusIndex);
						View newItem = container.getChildAt(newIndex);
						// Row 0 uses top 0, so moving to it scrolls up whenever the view is
						// scrolled at all.
						int top = newItem.getTop();
						int bottom = (newIndex == itemCount) ? container.getHeight() : newItem.getBottom();
						if (newIndex == 0)
							top = 0;
						int yOffset = scrollView.getScrollY();

						// A row leaving the viewport scrolls by the mean of the two row heights,
						// clamped to the scroll range; with 50 px rows and scrollY 20, moving up
						// gives -50, clamped to -20, landing at scroll 0.
						if (top - scrollView.getScrollY() < 0) {
							offset = -(oldItem.getHeight() + newItem.getHeight()) / 2;
							if (offset + yOffset < 0)
								offset = -yOffset;
						} else if (bottom - scrollView.getScrollY() > scrollView.getHeight()) {
							offset = (oldItem.getHeight() + newItem.getHeight()) / 2;
							if (offset + yOffset > container.getHeight() - scrollView.getHeight())
								offset = container.getHeight() - scrollView.getHeight() - yOffset;
						}
						
						scrollView.smoothScrollBy(0, offset);
						
						focusIndex = newIndex;
						// smoothScrollBy animates, so getScrollY still holds the old value; the
						// selector is placed against the expected final scroll yOffset + offset.
						moveSelection(newIndex, true, yOffset + offset);
					}

					handled = true;
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					// Acts on key release; the press is still consumed below.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						// Expanded rows, row 0 and the episodes tab on row 1 match their container
						// index and are clicked directly; collapsed rows past the episodes tab are
						// mapped to recommend or related album, depending on whether the episodes
						// tab is GONE.
						if (expanded || focusIndex == 0 || (episodeItem.getVisibility() != View.GONE && focusIndex == 1)) {
							container.getChildAt(focusIndex).performClick();
						} else if ((episodeItem.getVisibility() == View.GONE && focusIndex == 1) ||
								(episodeItem.getVisibility() != View.GONE && focusIndex == 2)) {
							if (recommendItem.getVisibility() != View.GONE)
								recommendItem.performClick();
						} else if ((episodeItem.getVisibility() == View.GONE && focusIndex == 2) ||
								(episodeItem.getVisibility() != View.GONE && focusIndex == 3)) {
							relatedAlbumItem.performClick();
						}
					}
					handled = true;
					break;
				}

				return handled;
			}
		});
		
		// Arrow fades follow every scroll unless autoUpdate is off.
		this.scrollView.setOnScrollChangedListener(new MRScrollView.ScrollChangedListener() {
			public final void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
				if (autoUpdate)
					updateArrows();
			}
		});
	}
	
	/**
	 * Moving right from the scroll view jumps to the info view's play button when the host is a
	 * WebVideoActivity and that view is visible; otherwise the normal focus search runs.
	 */
	@Override
	public View focusSearch (View view, int direction) {
		if (view == scrollView && direction == View.FOCUS_RIGHT) {
			Context context = getContext();
			WebVideoActivity activity = null;
			if (context != null && context instanceof WebVideoActivity) {
				activity = (WebVideoActivity) context;
			}
			if (activity != null) {
				WebVideoInfoView v = activity.getInfoView();
				if (v != null && v.getVisibility() == View.VISIBLE)
					return v.getPlayButton();
			}
		}
		return super.focusSearch(view, direction);
	}

	/**
	 * Resolves the focused and committed rows to views, using the same collapsed-row mapping as
	 * the Enter key, then dims every row to its default look and brightens those that should stand
	 * out.
	 */
	final void refreshSelection() {
		View selected;
		if ((episodeItem.getVisibility() != View.GONE && !expanded && focusIndex == 2) ||
				(episodeItem.getVisibility() == View.GONE && focusIndex == 1)) {
			selected = recommendItem;
		} else if ((episodeItem.getVisibility() != View.GONE && !expanded && focusIndex == 3) ||
				(episodeItem.getVisibility() == View.GONE && focusIndex == 2)) {
			selected = relatedAlbumItem;
		} else {
			selected = container.getChildAt(focusIndex);
		}
		
		View lastSelect;
		if ((episodeItem.getVisibility() != View.GONE && !expanded && lastIndex == 2) ||
				(episodeItem.getVisibility() == View.GONE && lastIndex == 1)) {
			lastSelect = recommendItem;
		} else if ((episodeItem.getVisibility() != View.GONE && !expanded && lastIndex == 3) ||
				(episodeItem.getVisibility() == View.GONE && lastIndex == 2)) {
			lastSelect = relatedAlbumItem;
		} else {
			lastSelect = container.getChildAt(lastIndex);
		}
		
		if (container != null && container.getChildCount() > 0) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View v = container.getChildAt(i);
				
				setViewAlpha(v, 0.6f);
				
				// res stays -1 for episode rows, so setItemStyle keeps their icon and only resets
				// the text color.
				int res = -1;
				if (v == descItem)
					res = R.drawable.videoinfo_des_default;
				else if (v == episodeItem)
					res = R.drawable.videoinfo_episode_default;
				else if (v == recommendItem)
					res = R.drawable.videoinfo_recomend_select_default;
				else if (v == relatedAlbumItem)
					res = R.drawable.videoinfo_relatedalbum_default;
				
				setItemStyle(v, res, null, R.color.text_color);
			}
		}
		
		// The focused row is brightened only while the list has focus and the selector shows.
		if (selected != null && scrollView.hasFocus() && selectorView.getVisibility() == View.VISIBLE) {
			setViewAlpha(selected, 1.0f);
		}
		
		// The episodes tab stays lit while focus or the committed row lies inside the expanded
		// episode group.
		if (isMiddleIndex(focusIndex) && expanded && scrollView.hasFocus() && selectorView.getVisibility() == View.VISIBLE) {
			setViewAlpha(episodeItem, 1.0f);
		} else if (isMiddleIndex(lastIndex) && expanded) {
			highlightItem(episodeItem);
			
			setViewAlpha(episodeItem, 1.0f);
		}
		
		// The committed row keeps its highlighted style whenever focus has moved off it or the
		// list is unfocused.
		if ((lastSelect != null && focusIndex != lastIndex) || !scrollView.hasFocus()) {
			highlightItem(lastSelect);
			setViewAlpha(lastSelect, 1.0f);
		}
		
		if (selectedView != null)
			selectedView.setSelected(false);
		
		if (selected != null) {
			selected.setSelected(true);
			selectedView = selected;
		}
	}

	/**
	 * True for the episodes tab and its rows: with N episodes there are N+4 children, and this
	 * accepts indexes 1 through N+1, excluding desc and the last two tabs.
	 */
	private boolean isMiddleIndex(int index) {
		return index >= 0 &&index <= container.getChildCount() && index > 0 && index < container.getChildCount() - 2;
	}

	/**
	 * Collapses when expanded, whatever expand says; otherwise expands only if expand is true.
	 * Nothing changes unless the episodes tab is visible, but refreshCurrent always runs at the
	 * end.
	 */
	void toggleExpanded(boolean expand, int selectedItem, boolean animate) {
		if (episodeItem.getVisibility() == View.VISIBLE && container != null) {
			if (expanded) {
				// Hides indexes 2 through childCount-3, which are the episode rows, leaving
				// recommend and related album visible.
				for (int i = 2; i < container.getChildCount() - 2; i++) {
					View v = container.getChildAt(i);
					if (Build.VERSION.SDK_INT < 14)
						v.clearAnimation();
					v.setVisibility(View.GONE);
				}
				itemCount = (vodMode) ? 3 : 4;
				expanded = false;
				// Arrow updates pause while the layout slides back, then resume after 1000 ms.
				this.autoUpdate = false;
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) moveLayout.getLayoutParams();
				posterView.setVisibility(View.VISIBLE);
				upArrow.setVisibility(View.INVISIBLE);
				downArrow.setVisibility(View.INVISIBLE);
				// Animates the move layout's top margin from its lifted value back to 0.
				animateOffset(layout.topMargin, false);
				Utility.postInUIThread(new Runnable() {
					public final void run() {
						autoUpdate = true;
					}
				}, 1000);
			} else if (expand) {
				// selectedItem is an episode position, so its row sits at container index
				// selectedItem+2; -1 matches no row and highlights nothing.
				for (int i = 2; i < container.getChildCount() - 1; i++) {
					View v = container.getChildAt(i);
					if (i == selectedItem + 2) {
						focusIndex = selectedItem + 2;
						if (animate) {
							highlightItem(v);
							highlightItem(episodeItem);
						} else {
							setViewAlpha(v, 1.0f);
							setViewAlpha(episodeItem, 1.0f);
						}
					}
					v.setVisibility(View.VISIBLE);
				}
				// Every child is reachable when expanded, except the GONE related-album tab in VOD
				// mode.
				itemCount = (vodMode) ? container.getChildCount() - 1 : container.getChildCount();
				expanded = true;
				
				// Lifts the layout just enough when the episode rows overflow the free space by
				// less than the scroll view's top minus dp_49; example: scrollBase 100, scroll
				// view top 400, dp_49 49 px and listHeight 300 lift by 200. Longer lists lift by
				// top minus collapseHeight and hide the poster.
				if (listHeight > scrollBase
						&& listHeight < scrollView.getTop() + scrollBase
								- getResources().getDimensionPixelSize(R.dimen.dp_49)) {
					animateOffset(-(listHeight - scrollBase), true);
				} else if (listHeight > scrollView.getTop() + scrollBase - collapseHeight) {
					animateOffset(-(scrollView.getTop() - collapseHeight), true);
					posterView.setVisibility(View.INVISIBLE);
					updateArrows();
				}
			}
		}
		refreshCurrent();
	}

	/**
	 * Fades the up arrow in when scrolled below the top and out at scroll 0; visibility is set
	 * only when each 300 ms fade ends.
	 */
	public final void updateArrows() {
		if (upArrow != null && downArrow != null) {
			if (scrollView.getScrollY() > 0) {
				if (upArrow.getVisibility() != View.VISIBLE) {
					AlphaAnimation animationFadeIn = new AlphaAnimation(0.0f,
							1.0f);
					animationFadeIn.setDuration(300);
					AnimationListener listener = new AnimationListener() {
                        public final void onAnimationEnd(Animation animation) {
                            upArrow.setVisibility(View.VISIBLE);
                        }

                        public final void onAnimationRepeat(Animation animation) {
                        }

                        public final void onAnimationStart(Animation animation) {
                        }
                    };
					animationFadeIn.setAnimationListener(listener);
					upArrow.startAnimation(animationFadeIn);
				}
			} else if (scrollView.getScrollY() == 0) {
				if (upArrow.getVisibility() == View.VISIBLE) {
					AlphaAnimation animationFadeOut = new AlphaAnimation(1.0f,
							0.0f);
					animationFadeOut.setDuration(300);
					AnimationListener listener = new AnimationListener() {
                        public final void onAnimationEnd(Animation animation) {
                            upArrow.setVisibility(View.INVISIBLE);
                        }

                        public final void onAnimationRepeat(Animation animation) {
                        }

                        public final void onAnimationStart(Animation animation) {
                        }
                    };
					animationFadeOut.setAnimationListener(listener);
					upArrow.startAnimation(animationFadeOut);
				}
			}
			// Content height is estimated as childCount times itemHeight, counting hidden rows
			// too; the down arrow hides only when the remainder equals the viewport height
			// exactly.
			if (container.getChildCount() * itemHeight - scrollView.getScrollY() > scrollView.getHeight()) {
				if (downArrow.getVisibility() != View.VISIBLE) {
					AlphaAnimation animationFadeIn = new AlphaAnimation(0.0f,
							1.0f);
					animationFadeIn.setDuration(300);
					AnimationListener listener = new AnimationListener() {
						public final void onAnimationEnd(Animation animation) {
							downArrow.setVisibility(View.VISIBLE);
						}

						public final void onAnimationRepeat(Animation animation) {
						}

						public final void onAnimationStart(Animation animation) {
						}
					};
					animationFadeIn.setAnimationListener(listener);
					downArrow.startAnimation(animationFadeIn);
				}
			} else if (container.getChildCount() * itemHeight - scrollView.getScrollY() == scrollView.getHeight()) {
				if (downArrow.getVisibility() == View.VISIBLE) {
					AlphaAnimation animationFadeOut = new AlphaAnimation(1.0f,
							0.0f);
					animationFadeOut.setDuration(300);
					AnimationListener listener = new AnimationListener() {
						public final void onAnimationEnd(Animation animation) {
							downArrow.setVisibility(View.INVISIBLE);
						}

						public final void onAnimationRepeat(Animation animation) {
						}

						public final void onAnimationStart(Animation animation) {
						}
					};
					animationFadeOut.setAnimationListener(listener);
					downArrow.startAnimation(animationFadeOut);
				}
			}
		}
	}

	public final void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Below SDK 14 this code positions the selector with a zero-length fill-after translate to
	 * offsetY; that translate is cleared before hiding and reapplied on show.
	 */
	public final void setSelectorVisible(boolean visible) {
		if (this.selectorView != null)
			if (!visible) {
				if (Build.VERSION.SDK_INT < 14) {
					selectorView.clearAnimation();
				}
				this.selectorView.setVisibility(View.GONE);
			} else {
				this.selectorView.setVisibility(View.VISIBLE);
				
				if (Build.VERSION.SDK_INT < 14) {
					TranslateAnimation trans = new TranslateAnimation(0, 0, offsetY, offsetY);				
					trans.setFillAfter(true);
					trans.setDuration(0);
					
					selectorView.startAnimation(trans);
				}
			}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs once, on the first window focus, when layout positions are known; the focus
		// listener ignores the selector until then.
		if (!initialized) {
			this.initialized = true;
			this.scrollTop = this.scrollView.getTop();
			this.collapseHeight = getResources().getDimensionPixelSize(R.dimen.dp_49);
			this.itemHeight = getResources().getDimensionPixelSize(R.dimen.dp_50);
			// Example: down-arrow layout top 700, scroll view top 400, four children of 50 px give
			// scrollBase 100.
			this.scrollBase = (this.downArrowLayout.getTop()
					- (this.scrollView.getTop() + this.container.getChildCount()
							* this.itemHeight));
			setSelectorVisible(false);
			if (Build.VERSION.SDK_INT >= 14) {
				this.selectorView.setY(this.scrollTop);
			} else {
				TranslateAnimation trans = new TranslateAnimation(0, 0, scrollTop, scrollTop);
				trans.setFillAfter(true);
				trans.setDuration(0);
				
				selectorView.startAnimation(trans);
			}

		}
	}

    /**
     * Animates the move layout's top margin over 200 ms: from 0 to the given value when offset is
     * true, or from the given value back to 0 when false.
     */
    @SuppressLint({ "NewApi" })
	private void animateOffset(int oldOffset, boolean offset) {
		final int start;
		final int target;
		
		if (offset) {
			start = 0;
			target = oldOffset;
		} else {
			start = oldOffset;
			target = 0;
		}

        // Below SDK 11 the margin jumps straight to the target.
        if (Build.VERSION.SDK_INT >= 11) {
            final ValueAnimator va = ValueAnimator.ofInt(start, target);
            va.setTarget(moveLayout);
            ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)moveLayout.getLayoutParams();
                    layout.topMargin = value;
                    moveLayout.setLayoutParams(layout);
                }
            };
            va.addUpdateListener(listener);
            va.setDuration(200).start();
        } else {
            RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)moveLayout.getLayoutParams();
            layout.topMargin = target;
            moveLayout.setLayoutParams(layout);
        }
	}

	/**
	 * Places the selector at scrollTop + itemHeight*index - scrollY; with scrollTop 400, 50 px
	 * rows, index 3 and scrollY 50 that is 500. An unchanged offset does nothing, not even a
	 * repaint.
	 */
	public final void moveSelection(int index, boolean slide, int scrollY) {
		if (this.selectorView != null) {
			int oldOffset = offsetY;
			int newOffset = scrollTop + itemHeight
					* index - scrollY;
			if (offsetY != newOffset) {
				offsetY = newOffset;
				if (Build.VERSION.SDK_INT >= 14) {
					ViewPropertyAnimator animator = selectorView.animate();
					
					animator.setListener(new AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							animating = true;
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							animating = false;
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							if (animating) {
								refreshSelection();
								animating = false;
							}
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});

					// Stops any running slide before starting the next; its cancel callback clears
					// animating so the old slide does not repaint.
					animator.cancel();
					
					if (slide) {
						animator.y(newOffset).setDuration(100).start();
					} else {
						// Without sliding, the selector jumps and the rows repaint at once.
						selectorView.setY(newOffset);
						refreshSelection();
					}
				} else {
					// Below SDK 14 a fill-after translate from the old to the new offset holds the
					// position, and the rows repaint when it ends; it is started only while the
					// selector is visible.
					TranslateAnimation animation = new TranslateAnimation(0, 0, oldOffset, newOffset);
					animation.setAnimationListener(new AnimationListener() {
						public void onAnimationEnd(Animation anim) {
							refreshSelection();
						}

						public void onAnimationRepeat(Animation anim) {
						}

						public void onAnimationStart(Animation anim) {
						}
					});
					animation.setFillAfter(true);
					animation.setDuration(slide ? 100 : 0);

					if (selectorView.getVisibility() == View.VISIBLE)
						selectorView.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Resets all state and rebuilds the container with just the four tabs in fixed order, dropping
	 * any episode rows; the episodes tab stays GONE until addEpisodes gets episodes.
	 */
	public final void setVodMode(Boolean vodMode) {
		this.vodMode = vodMode;
		this.relatedAlbumItem.setVisibility(vodMode ? GONE : VISIBLE);
		this.episodeItem.setVisibility(View.GONE);
		this.focusIndex = 0;
		this.lastIndex = 0;
		this.offsetY = 0;
		this.itemCount = 3;
		container.removeAllViews();
		container.addView(descItem);
		container.addView(episodeItem);
		container.addView(recommendItem);
		container.addView(relatedAlbumItem);
		
		moveSelection(0, false, 0);
	}

	/**
	 * Inserts one hidden, dimmed row per titled episode right after the episodes tab and makes
	 * that tab visible; an empty or null list only sets itemCount.
	 */
	public final void addEpisodes(ArrayList<WebVideoCollection> episodes) {
		if (episodes != null && episodes.size() > 0) {
			this.episodeItem.setVisibility(View.VISIBLE);
			// Walking the list backwards while always inserting at index 2 leaves the rows in list
			// order, episode 0 first.
			for (int index = episodes.size() - 1; index >= 0; index--) {
				String text = (episodes.get(index)).getTitle();
				if (container != null && text != null) {
					LinearLayout child = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.videoinfo_episode_child_view_layout, null);
					LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layout.height = getContext().getResources().getDimensionPixelSize(R.dimen.dp_50);
					View view = child.findViewById(R.id.videoinfo_child_txt);
					if (view != null && view instanceof TextView) {
						((TextView) view).setText(text);
					}
					child.setTag(Integer.valueOf(index));
					// Click handling is attached only if setClickListener ran before this call; a
					// row click commits its container index and forwards the row.
					if (clickListener != null)
						child.setOnClickListener(new View.OnClickListener() {
							public final void onClick(View v) {
								focusIndex = container.indexOfChild(v);
								lastIndex = focusIndex;
								
								refreshSelection();
								
								clickListener.onClick(v);
							}
						});
					setViewAlpha(child, 0.6f);
					child.setVisibility(View.GONE);
					container.addView(child, 2, layout);
				}
			}
			
			// Collapsed rows are desc, episodes and recommend, plus related album outside VOD
			// mode.
			itemCount = vodMode ? 3 : 4;
			listHeight = itemHeight * episodes.size();
		} else {
			// Without episodes the episodes tab stays GONE, leaving one row fewer.
			itemCount = vodMode ? 2 : 3;
		}
	}
	
	/**
	 * From SDK 14 alpha is set directly; below it a zero-length fill-after alpha animation holds
	 * the value, and GONE views are skipped.
	 */
	private static void setViewAlpha(View v, float alpha) {
		if (Build.VERSION.SDK_INT >= 14)
			v.setAlpha(alpha);
		else
			if (v.getVisibility() != View.GONE) {
				AlphaAnimation anim = new AlphaAnimation(alpha, alpha);
				anim.setDuration(0);
				anim.setFillAfter(true);
				v.startAnimation(anim);				
			}
	}
	
	/**
	 * Gives a tab its selected icon and blue text at full alpha; episode rows keep their icon and
	 * only turn blue.
	 */
	private void highlightItem(View v) {
		if (v != null) {
			if (v == descItem)
				setItemStyle(v, R.drawable.videoinfo_des_select, null, R.color.color_blue);
			else if (v == episodeItem)
				setItemStyle(v, R.drawable.videoinfo_episode_select, null, R.color.color_blue);
			else if (v == recommendItem)
				setItemStyle(v, R.drawable.videoinfo_recomend_select, null, R.color.color_blue);
			else if (v == relatedAlbumItem)
				setItemStyle(v, R.drawable.videoinfo_relatedalbum_select, null, R.color.color_blue);
			else
				setItemStyle(v, -1, null, R.color.color_blue);
			
			setViewAlpha(v, 1.0f);
		}
	}

	/**
	 * Tabs and episode rows share the child image and text ids; icon -1 leaves the image and a
	 * null name leaves the text unchanged.
	 */
	private void setItemStyle(View view, int icon, String name,
			int iconLabelColor) {
		if (view != null) {
			ImageView iconView = (ImageView) view
					.findViewById(R.id.videoinfo_child_image);
			TextView nameView = (TextView) view
					.findViewById(R.id.videoinfo_child_txt);
			if (icon != -1 && iconView != null)
				iconView.setImageResource(icon);
			if (nameView != null) {
				if (name != null)
					nameView.setText(name);
				nameView.setTextColor(getResources().getColor(iconLabelColor));
			}
		}
	}

	/**
	 * Passes scrollY 0, so the selector position ignores the current scroll.
	 */
	void refreshCurrent() {
		moveSelection(focusIndex, false, 0);
	}
	
	/**
	 * which is matched against the tab string ids in selectTab; any other value does nothing.
	 */
	public final void selectItem(int which) {
		selectTab(which, 0);
	}

	public final void selectEpisode(int index) {
		selectTab(R.string.videoinfo_episode, index);
	}

	public final void selectDetail() {
		selectTab(R.string.videoinfo_detail, 0);
	}

	/**
	 * Selects a tab by its label string id, clicking it as a user would; an episode request while
	 * the episodes tab is hidden does nothing.
	 */
	private void selectTab(int resId, int withParam) {
		if (resId == R.string.videoinfo_detail) {
			selectionPending = true;
			descItem.performClick();
		} else if (resId == R.string.videoinfo_episode && episodeItem.getVisibility() == View.VISIBLE) {
			selectionPending = true;
			// Episode rows follow the episodes tab, so with the tab at index 1 and withParam 3
			// focus goes to index 5, the fourth episode.
			focusIndex = container.indexOfChild(episodeItem) + withParam + 1;	
			if (expanded)
				refreshCurrent();
			else {
				toggleExpanded(true, withParam, true);
				lastIndex = focusIndex;
				refreshSelection();
			}
			
			// The chosen episode row is clicked 200 ms later, after the expansion started above,
			// so its own listener commits it and notifies the click listener.
			Utility.postInUIThread(new Runnable() {
				public final void run() {
					container.getChildAt(focusIndex).performClick();
				}
			}, 200);
		} else if (resId == R.string.videoinfo_recommend) {
			selectionPending = true;
			if (episodeItem.getVisibility() == View.GONE) {
				focusIndex = 1;
			} else {
				focusIndex = 2;
			}
			recommendItem.performClick();
		} else if (resId == R.string.videoinfo_relatedalbum) {
			selectionPending = true;
			if (episodeItem.getVisibility() == View.GONE) {
				focusIndex = 2;
			} else {
				focusIndex = 3;
			}
			relatedAlbumItem.performClick();
		}
	}
	
	/**
	 * Shows a reflected poster: a cached file at the icon path is decoded right away; otherwise
	 * the default poster shows now while the image downloads in the background and replaces it on
	 * the UI thread.
	 */
	public final void loadPoster(final String url) {
		if(posterView==null)
			return;

		boolean showDefaultPoster=true;
		if(!Utility.stringIsEmpty(url)) {
			final String path = WebVideo.getIconPath(url);
			if(!Utility.stringIsEmpty(path)) {
				File f = new File(path);
				if (f.exists()) {
					showDefaultPoster = false;

					try {
						Bitmap b = BitmapUtils.loadBitmap(path);
						if (b != null) {
							// The reflected copy replaces the decoded bitmap, which is recycled.
							Bitmap bitmap = BitmapUtils.createReflectedBitmap(b);
							b.recycle();
							b = bitmap;
							if (b != null) {
								posterView.setImageBitmap(b);
								if (null != posterView.getDrawable() && posterView.getDrawable() instanceof BitmapDrawable) {
									BitmapDrawable dra=(BitmapDrawable)posterView.getDrawable();
									dra.setAntiAlias(true);
								}
							}
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						showDefaultPoster = true;
						System.gc();
					} catch (Exception e) {
						e.printStackTrace();
						showDefaultPoster = true;
					}
				} else {
					showDefaultPoster = true;
					// The default poster is shown first; the download writes to path, then the UI
					// thread decodes and sets the reflected image.
					Utility.runInBackgroundAsync(new Runnable() {
						public final void run() {
							try {
								MRImageLoader.loadImageFromWeb(url, path);
								Utility.runInUIThread(new Runnable() {
									public final void run() {
										Bitmap b = BitmapUtils.loadBitmap(WebVideo.getIconPath(url));
										if (b != null) {
											Bitmap bitmap = BitmapUtils.createReflectedBitmap(b);
											b.recycle();
											b = bitmap;
											if (b != null) {
												posterView.setImageBitmap(b);
												if (null != posterView.getDrawable() && posterView.getDrawable() instanceof BitmapDrawable) {
													BitmapDrawable dra=(BitmapDrawable)posterView.getDrawable();
													dra.setAntiAlias(true);
												}
											}
										}
									}
								});
							} catch (OutOfMemoryError e) {
								System.gc();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}			
		}
		
		// Used for an empty url or path, a missing file, or a decode that threw.
		if (showDefaultPoster)
		try {
			BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.video_info_thumb_default);
			if (drawable != null) {
				drawable.setAntiAlias(true);
				Bitmap bitmap = drawable.getBitmap();
				bitmap = BitmapUtils.createReflectedBitmap(bitmap);
				this.posterView.setImageBitmap(bitmap);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Limits D-pad navigation to the first two rows until another call sets itemCount.
	 */
	public final void reduceItemCount() {
		itemCount = 2;
	}
}
