/*
 * Builds a horizontally scrolling strip of text tabs inside a RelativeLayout whose child views are
 * found by ID once inflation finishes. The D-pad listener on the scroll view moves selectedIndex
 * one tab at a time, scrolls just far enough to show the next tab, slides the selector under it
 * and updates the edge arrows and shadows. setTabs rebuilds every tab view and wires each click to
 * the same selection state, so setTabMargins must run first to supply the item layout and margins.
 * The selector is kept only on TV; elsewhere moveSelector returns at once.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.R;
import com.jalronor.android.app.TvAppContext;

import java.util.ArrayList;

/**
 * 这个类封装了一个HorizontalScrollView显示数个tab各tab的样式由调用者提供，使用方法：
 * 1.调用setTabMargins设置各个margin 2.调用setTabs设置tab
 * 3.setOnItemClickListener注册点击事件，想要获得选中的tab，可以在响应点击事件后获取
 * 4.调用selectFirstTab选中第一个tab(在selector不可见时，这一步可以忽略)
 */
public class TabHorizontalListView extends RelativeLayout {
	public static int INVALID_POS = -1;
	public static int INVALID_OFFSET = -2;

	// 各个组成view
	private LinearLayout tabContainer = null;
	private ImageView selectorView = null;
	private MRHorizontalScrollView scrollView = null;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	private ImageView leftShadow = null;
	private ImageView rightShadow = null;
	private int firstLeftMargin;
	private int itemMargin;
	private int lastRightMargin;
	private int itemLayoutRes;
	
	// 内部状态维护
	private int selectedIndex = 0;
	/**
	 * The selector's last target x in this layout's coordinates; the pre-API-14 animation does not
	 * move the view's real position, so this value is also the next animation's start.
	 */
	private int selectorX = 0;
	private int tabCount = 0;
	/**
	 * A copy of the labels used by getSelectedName; it is cleared on detach, after which the name
	 * reads as empty.
	 */
	private ArrayList<String> tabNames = new ArrayList<String>();

	// 回调
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private AdapterView.OnItemClickListener itemClickListener;

	public TabHorizontalListView(Context context) {
		super(context);
	}

	public TabHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		tabNames.clear();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// In the layout editor preview the view lookups and listeners are skipped.
		if (isInEditMode())
			return;

		tabContainer = (LinearLayout) findViewById(R.id.TabContainer);
		leftArrow = (ImageView) findViewById(R.id.LeftArrow);
		rightArrow = (ImageView) findViewById(R.id.RightArrow);
		leftShadow = (ImageView) findViewById(R.id.LeftShadow);
		rightShadow = (ImageView) findViewById(R.id.RightShadow);
		selectorView = (ImageView) findViewById(R.id.SelectorView);
		if (selectorView != null) {
			// Off TV the selector is hidden and set to null, so moveSelector returns immediately
			// and the focus listener leaves it alone.
			if (Utility.isTV())
				selectorView.setEnabled(false);
			else {
				if (android.os.Build.VERSION.SDK_INT < 14)
					selectorView.clearAnimation();
				selectorView.setVisibility(View.GONE);
				selectorView = null;
			}
		}

		// There is no null check, so the layout must contain this scroll view or the next line
		// throws.
		scrollView = (MRHorizontalScrollView) findViewById(R.id.HorizontalScrollView);
		scrollView.setSmoothScrollingEnabled(true);
		scrollView.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(tabContainer.getChildCount() == 0) {
					return;
				}

				// The current tab stays selected whether or not the strip has focus; only its
				// enabled state follows focus.
				View itemView = tabContainer.getChildAt(selectedIndex);
				if (itemView != null) {
					itemView.setSelected(true);
					itemView.setEnabled(hasFocus);
				}
				
				if (selectorView != null) {
					selectorView.setEnabled(hasFocus);
				}

				// On losing focus, the current tab's label gets end ellipsis when it is an
				// MRTextView.
				if (!hasFocus) {
					View itemView1 = tabContainer
							.getChildAt(selectedIndex);
					if (itemView1 != null && itemView1.findViewById(R.id.tag) != null && itemView1.findViewById(R.id.tag) instanceof MRTextView) {
						((MRTextView)itemView1.findViewById(R.id.tag)).setEllipsizeMode(TextUtils.TruncateAt.END);
					}
				}

				if (hasFocus) {
					TvAppContext.getInstance().sendStatEvent(
							getContext(),
							"viewStatus",
							"tagScrollViewFocused",
							new String[] { "pos", "name" },
							new Object[] { selectedIndex, getSelectedName() });
				}
			}
		});

		scrollView.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
						|| keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Only key-down moves the selection. Left and right are consumed on both
					// actions, except that a move past either end returns false so focus can pass
					// to a neighbouring view.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						int newPos = selectedIndex;
						if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
							newPos++;
						else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
							newPos--;

						if (newPos == selectedIndex)
							return false;
						if (newPos < 0 || newPos >= tabContainer.getChildCount())
							return false;

						View curView = tabContainer.getChildAt(selectedIndex);
						View nextView = tabContainer.getChildAt(newPos);
						if (curView == null || nextView == null)
							return false;
						int rightPosInTabContainer;
						// The first and last tabs use the container edges, so their outer margins
						// are included when scrolling to them.
						if (newPos == tabContainer.getChildCount() - 1)
							rightPosInTabContainer = tabContainer.getWidth();
						else
							rightPosInTabContainer = nextView.getRight()
									+ itemMargin;
						int leftPosInTabContainer;
						if (newPos == 0)
							leftPosInTabContainer = 0;
						else
							leftPosInTabContainer = nextView.getLeft()
									- itemMargin;

						// Scrolls by half of each tab's width plus the margin, which is the
						// distance between the two tabs' centres. Example: widths 100 and 120 with
						// margin 20 give 130; moving left at scrollX 50 clamps this to -50, so
						// scrolling stops at 0.
						int distance = 0;
						int curScrollX = scrollView.getScrollX();
						if (leftPosInTabContainer - scrollView.getScrollX() < 0) {
							distance = -(curView.getWidth() + nextView
									.getWidth()) / 2 - itemMargin;
							if (distance + curScrollX < 0)
								distance = -curScrollX;
						} else if (rightPosInTabContainer - scrollView.getScrollX() > scrollView
								.getWidth()) {
							distance = (curView.getWidth() + nextView.getWidth()) / 2
									+ itemMargin;

							// Clamped so the scroll never passes its maximum, the container width
							// minus the viewport width.
							if (distance + curScrollX > tabContainer.getWidth()
									- scrollView.getWidth())
								distance = tabContainer.getWidth()
										- scrollView.getWidth() - curScrollX;
						}

						scrollView.smoothScrollBy(distance, 0);
						// Uses the target scroll position instead of getScrollX, because the
						// smooth scroll has only just started.
						int newScrollX = curScrollX + distance;
						moveSelector(newPos, true, newScrollX);
						setLeftArrowVisible(newScrollX > 0);
						setRightArrowVisible(newScrollX < tabContainer
								.getWidth() - scrollView.getWidth());

						curView.setSelected(false);
						selectedIndex = newPos;
						nextView.setSelected(true);

						// The listener receives a null parent and an id of 0.
						if (itemSelectedListener != null)
							itemSelectedListener.onItemSelected(null, nextView,
									selectedIndex, 0);
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
						|| keyCode == KeyEvent.KEYCODE_ENTER) {
					// The click fires on key-up, but both actions are consumed.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						View curView = tabContainer.getChildAt(selectedIndex);
						if (curView != null)
							curView.performClick();
					}
					return true;
				}
				return false;
			}
		});
		
		// Off TV the arrows also follow touch scrolling: 0 hides the left arrow, the maximum
		// scroll hides the right one, and any position between shows both.
		if (!Utility.isTV()) {
			scrollView.setScrollChangedListener(new MRHorizontalScrollView.ScrollChangeListener() {
				@Override
				public final void onScrolled(int x) {
					if (x == 0) {
						setLeftArrowVisible(false);
					}
					else if (x == (tabContainer.getMeasuredWidth() - scrollView.getWidth())) {
						setRightArrowVisible(false);
					}
					else if (x > 0 && x < tabContainer.getMeasuredWidth()) {
						setLeftArrowVisible(true);
						setRightArrowVisible(true);
					}
				}
			});
		}

	}

	public final void setTabMargins(int firstLeftMargin, int itemMargin,
			int lastRightMargin, int itemLayoutRes) {
		this.firstLeftMargin = firstLeftMargin;
		this.itemMargin = itemMargin;
		this.lastRightMargin = lastRightMargin;
		this.itemLayoutRes = itemLayoutRes;
	}

	public final void setTabs(ArrayList<String> tabs) {
		// A null list counts as empty: the old views are removed and nothing is added.
		tabCount = tabs == null ? 0 : tabs.size();
		tabNames.clear();

		setLeftArrowVisible(false);
		setRightArrowVisible(false);

		tabContainer.removeAllViews();

		selectedIndex = 0;
		selectorX = 0;

		if (tabCount > 0) {
			tabNames.addAll(tabs);

			for (int i = 0; i < tabs.size(); i++) {
				String tab = tabs.get(i);
				View itemView = LayoutInflater.from(getContext()).inflate(
						itemLayoutRes, null);
				((TextView) itemView.findViewById(R.id.tag)).setText(tab);
				// The tag carries the index that the click listener reads back.
				itemView.setTag(Integer.valueOf(i));
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				// A single tab gets both firstLeftMargin and lastRightMargin.
				if (i == 0)
					lp.leftMargin = firstLeftMargin;
				else
					lp.leftMargin = itemMargin;
				if (i == tabs.size() - 1)
					lp.rightMargin = lastRightMargin;

				tabContainer.addView(itemView, lp);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public final void onClick(final View v) {
						int index = Utility.parseInt(v.getTag());
						if (index < 0 || index >= tabContainer.getChildCount())
							return;
						// A click changes selectedIndex and the selected states only when an
						// item-selected listener is registered; the click listener runs
						// afterwards, so it sees the new index.
						if (itemSelectedListener != null) {
							View curView = tabContainer
									.getChildAt(selectedIndex);
							View clickedView = tabContainer.getChildAt(index);
							if (curView == null || clickedView == null)
								return;

							curView.setSelected(false);
							clickedView.setSelected(true);
							itemSelectedListener.onItemSelected(null, v, index,
									0);

							selectedIndex = index;
						}
						if (itemClickListener != null)
							itemClickListener.onItemClick(null, v, index, 0);
					}
				});
			}
		}

		// Posted so that the check runs after the new tabs are measured; the right arrow shows
		// only when the tabs are wider than the viewport.
		Utility.postInUIThread(new Runnable() {
			@Override
			public final void run() {
				// 根据实际情况设置
				setRightArrowVisible(tabContainer.getMeasuredWidth() > scrollView
						.getWidth());
			}
		}, 0);
	}

	public final void selectFirstTab() {
		if (tabContainer.getChildCount() > 0) {
			// The root of the item layout must be a RelativeLayout, because here and in
			// moveSelector it is cast to one.
			RelativeLayout firstItemView = (RelativeLayout) tabContainer
					.getChildAt(0);
			if (firstItemView != null) {
				firstItemView.setSelected(true);
				if (selectorView != null) {
					selectorView.setVisibility(View.VISIBLE);
					selectorView.setEnabled(hasFocus());
				}

				// Places the selector without animation at scroll offset 0.
				moveSelector(0, false, 0);
			}
		}
	}

	private void setLeftArrowVisible(boolean isVisible) {
		if (isVisible) {
			if (leftArrow != null) {
	            leftArrow.setVisibility(View.VISIBLE);
	        }
    		
			if (leftShadow != null) {
				leftShadow.setVisibility(View.VISIBLE);
			}
		} else {
			if (leftArrow != null) {
				leftArrow.setVisibility(View.INVISIBLE);
			}
    		
			if (leftShadow != null) {
				leftShadow.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setRightArrowVisible(boolean isVisible) {
		if (isVisible) {
			if (rightArrow != null)
				rightArrow.setVisibility(View.VISIBLE);
			if (rightShadow != null)
				rightShadow.setVisibility(View.VISIBLE);
		} else {
			if (rightArrow != null)
				rightArrow.setVisibility(View.INVISIBLE);
			if (rightShadow != null)
				rightShadow.setVisibility(View.INVISIBLE);
		}
	}

	public final void moveSelector(int newPos, boolean animated, int scrollX) {
		if (selectorView == null)
			return;

		RelativeLayout newItemView = (RelativeLayout) tabContainer
				.getChildAt(newPos);
		if (newItemView == null)
			return;

		newItemView.setSelected(true);
		// Centres the selector under the tab in this layout's coordinates. Example: scroll view
		// left 40, tab left 300 and width 120, selector width 80 and scrollX 200 give 40 + 300 +
		// 60 - 40 - 200 = 160.
		int targetX = scrollView.getLeft()
				+ newItemView.getLeft()
				+ newItemView.getWidth()
				/ 2
				- selectorView.getWidth()
				/ 2 - scrollX;

		// An unchanged target returns early, so a running animation is not restarted.
		if (selectorX == targetX)
			return;

		int oldX = selectorX;
		selectorX = targetX;

		if (android.os.Build.VERSION.SDK_INT >= 14) {
			ViewPropertyAnimator animate = selectorView.animate();
			// Cancelling first stops a running slide from overriding a direct setX or a new
			// target.
			animate.cancel();
			if (animated)
				animate.x(targetX).setDuration(200).start();
			else
				selectorView.setX(targetX);
		} else {
			// The older path animates only a visible selector, yet selectorX is already updated,
			// so a hidden selector later slides from this new target.
			if (selectorView.getVisibility() == View.VISIBLE) {
				selectorView.clearAnimation();
				TranslateAnimation a = new TranslateAnimation(oldX,
						targetX, 0, 0);
				a.setFillAfter(true);
				a.setDuration(animated ? 200 : 0);
				selectorView.startAnimation(a);
			}
		}
	}

	public final void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener l) {
		itemSelectedListener = l;
	}

	/**
	 * Selection reported the way TabListView reports it; a tab chosen by a click is a manual
	 * choice.
	 */
	public final void setOnTabSelectListener(final TabListView.OnTabSelectListener listener) {
		// Uses the same single listener slot as setOnItemSelectedListener, so each call replaces
		// the other's listener; a null argument clears it.
		setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onSelectTab(true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	public final void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
	}

	public final boolean isEmpty() {
		return tabCount == 0;
	}

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final String getSelectedName() {
		// Returns empty text for an index outside the stored names, including after detach has
		// cleared them.
		return selectedIndex >= 0 && selectedIndex < tabNames.size() ? tabNames
				.get(selectedIndex) : "";
	}
}
