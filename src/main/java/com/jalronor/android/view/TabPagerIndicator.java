/*
 * Tab strip bound to a ViewPager. setViewPager registers this view as the pager's page change
 * listener, builds one tab per adapter page and selects page 0. A tab click or tab focus calls
 * selectTab, which moves the pager; the pager's onPageSelected then marks the matching tab through
 * updateSelectedTab, which also slides and stretches the background indicator image under that
 * tab. Page callbacks are forwarded to pageChangeListener when it is set. A DPAD_DOWN release
 * hands focus to the current page through its onReset and hides the indicator. useDefaultTabLayout
 * must run before setViewPager, or the tabs are plain TextViews.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.adapter.ViewPagerAdapter;

public class TabPagerIndicator extends RelativeLayout implements View.OnFocusChangeListener, BoxResetListener, ViewPager.OnPageChangeListener {

	public static final String TAG = TabPagerIndicator.class.getSimpleName();

	private static final CharSequence EMPTY_TITLE = "";

	private RelativeLayout tabContainer = null;
	private ImageView tabBgImage = null;
	private ViewPager viewPager;
	/**
	 * Zero means tabs are built as plain TextViews instead of being inflated.
	 */
	private int tabLayoutRes = 0;

	/**
	 * Stays -1 until buildTabs sets it to 0, and is then kept in step with the pager by selectTab
	 * and onPageSelected.
	 */
	private int selectedIndex = -1;
	private float scrollOffset = 0.0f;
	private int scrollState;
	private int lastScrollPosition = 0;

	public interface TabClickListener {
	}

	public interface TabSelectionListener {
	}

	private ViewPager.OnPageChangeListener pageChangeListener;
	private TabClickListener clickListener;
	private TabSelectionListener selectionListener;

	/**
	 * The tag is the Integer index set in buildTabs. The tab is marked at once, and when the pager
	 * then reports the page, updateSelectedTab finds it already selected and skips the animation.
	 */
	private final View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int oldTabIndex = viewPager.getCurrentItem();
			int tabIndex = (Integer) v.getTag();
			updateSelectedTab(tabIndex);
			selectTab(tabIndex);
		}
	};
	
	public TabPagerIndicator(Context context) {
		super(context);
	}
	
	public TabPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void useDefaultTabLayout() {
		tabLayoutRes = R.layout.tabview_layout;
	}
	
	/**
	 * -1 means the indicator position has not been computed yet. showIndicator then derives it
	 * from the first tab.
	 */
	private int indicatorX = -1;
	private float indicatorScale = 1f;
	
	/**
	 * Position and scale are recomputed only when a tab changes from unselected to selected.
	 * Example: a tab with left 100 and width 200 under a 120 px indicator gives indicatorX = 100 +
	 * 100 - 60 = 140. With dp_40 equal to p px, the scale is (200 + 2p) / 120.
	 */
	private void updateSelectedTab(int tabIndex) {
		
		final int count = this.tabContainer.getChildCount();
		for (int i = 0; i < count; ++i) {
			View childAt = this.tabContainer.getChildAt(i); 
			boolean currTabSelected = i == tabIndex;
			if (currTabSelected) {
				if (!childAt.isSelected()) {
					childAt.setSelected(true);
					indicatorX = childAt.getLeft() + childAt.getWidth()/2 - tabBgImage.getWidth()/2;
					int thumbWidth = childAt.getWidth();
					int padding = childAt.getContext().getResources().getDimensionPixelSize(R.dimen.dp_40);
					indicatorScale = (float)(thumbWidth+padding*2) / (float)tabBgImage.getWidth();
					
					// A hidden indicator is not animated, but the stored values are used by
					// showIndicator when it next appears.
					if (tabBgImage != null && tabBgImage.getVisibility() == View.VISIBLE) {
						tabBgImage.clearAnimation();
						
						ViewPropertyAnimator anim = tabBgImage.animate();
						anim.scaleX(indicatorScale);
						anim.x(indicatorX);
						anim.setDuration(100);
						anim.start();
					} else {
						childAt.setSelected(true);
					}
				}
				
			} else {
				childAt.setSelected(false);
			}
		}
	}
	
	public final int getCurrentItem() {
		return this.viewPager.getCurrentItem();
	}

	@Override
	public void onReset() {
		boolean done = false;
		final int count = this.tabContainer.getChildCount();
		for (int i = 0; i < count; ++i) {
			View childAt = this.tabContainer.getChildAt(i);
			if (childAt.isSelected()) {
				childAt.requestFocus();
				done = true;
				break;
			}
		}
		if (!done) {
			this.tabContainer.getChildAt(0).requestFocus();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A ViewGroup skips onDraw by default. Clearing that flag lets onDraw run on later draws.
		this.setWillNotDraw(false);
		
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (this.isInEditMode()) return;
		
		tabContainer = (RelativeLayout)this.findViewById(R.id.TabContainer);
		tabBgImage = (ImageView)this.findViewById(R.id.TabBgImageView);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
        Utility.LogD(TAG, "onPageScrollStateChanged: " + state);
        // Stored for onPageSelected to read.
        scrollState = state;

        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            int selectedPosition = selectedIndex;
        }

        if (scrollState == ViewPager.SCROLL_STATE_DRAGGING) {
            // A new drag restarts the pixel comparison in onPageScrolled from 0.
            lastScrollPosition = 0;
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Utility.LogD(TAG, "onPageScrolled: " + position + " " + positionOffset + " " + positionOffsetPixels);
        scrollOffset = positionOffset;

        int newPosition = selectedIndex;
        if (lastScrollPosition > positionOffsetPixels) {
            newPosition = selectedIndex;
        } else if (lastScrollPosition < positionOffsetPixels) {
            newPosition = selectedIndex + 1;
            if (newPosition >= viewPager.getAdapter().getCount()) {
                newPosition = viewPager.getAdapter().getCount() - 1;
            }
        }
        // Kept for the next callback's comparison.
        lastScrollPosition = positionOffsetPixels;

        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

	@Override
	public void onPageSelected(int position) {
        Utility.LogD(TAG, "onPageSelected: " + position);
		// This runs before selectedIndex is updated, so the tab matching position is marked even
		// when selectTab has already set the index.
		updateSelectedTab(position);

        if (selectedIndex != position) {
			selectedIndex = position;
        }
        int currentPosition = position;
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPosition = selectedIndex;
        }

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

	private void buildTabs() {
		// Rebuilding discards the old tabs and resets the index to the first page.
		tabContainer.removeAllViews();

		PagerAdapter adapter = viewPager.getAdapter();

		selectedIndex = 0;
		scrollOffset = 0;

		final int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			CharSequence text = adapter.getPageTitle(i);
			// A missing page title becomes an empty string instead of null text.
			if (text == null) {
				text = EMPTY_TITLE;
			}
		
			int mLayout = tabLayoutRes;
			View tabView;
			if (mLayout != 0) {
				// Inflating with a null root ignores the layout root's own layout params. The
				// params built below decide the tab's size and margin.
				tabView = LayoutInflater.from(getContext()).inflate(mLayout, null);
			} else {
				tabView = new TextView(getContext());
			}

			tabView.setTag(i);
			tabView.setFocusable(true);
			tabView.setOnClickListener(tabClickListener);

			if (tabView instanceof TextView) {
				TextView textView = (TextView) tabView;
				textView.setText(text);
			} else if (tabView instanceof Button) {
				Button button = (Button) tabView;
				button.setText(text);
			}

			// Example: on a 1920 px wide screen, TabW = 1920 / 7 = 274 and TabH = 274 * 193 / 332
			// = 159 after integer division.
			final int TabW = (AppHelper.getScreenWidth() / 7);
			final int TabH = TabW * 193 / 332;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, TabH);
			params.leftMargin = this.getContext().getResources().getDimensionPixelSize(R.dimen.dp_40);
			// each tab is placed to the right of the previous one, found by its id
			if (i > 0) {
				// The rule points to the id that the previous iteration gave the tab before this
				// one.
				params.addRule(RelativeLayout.RIGHT_OF, 10000+i-1);
			}
			tabContainer.addView(tabView, params);
			tabView.setOnFocusChangeListener(this);
			// Ids run 10000, 10001, ..., matching the RIGHT_OF rules above.
			tabView.setId(10000+i);
			// Only the first tab starts out selected, since selectedIndex was just reset to 0.
			if (i == selectedIndex) {
				tabView.setSelected(true);
			}
		}

		this.requestLayout();
	}
	
	/**
	 * Throws if the pager has no adapter. Binding the same pager again skips the rebuild but still
	 * moves to page 0. A previously bound pager loses its listener, and the new pager's listener
	 * is replaced by this view.
	 */
	public final void setViewPager(ViewPager vp) {
		if (viewPager != vp) {
			if (viewPager != null)
				viewPager.setOnPageChangeListener(null);

			PagerAdapter adapter = vp.getAdapter();
			if (adapter == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}

			viewPager = vp;
			viewPager.setOnPageChangeListener(this);
			buildTabs();
		}
		selectTab(0);
	}

	public final void selectTab(int item) {
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// The index is set before the pager moves, so it is already current when onPageSelected
		// arrives.
		selectedIndex = item;
		viewPager.setCurrentItem(item, true);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			this.showIndicator(true);
			
			int index = 0;
			int count = tabContainer.getChildCount();
			for (int i = 0; i < count; ++i) {
				View tab = tabContainer.getChildAt(i);
				if (tab == view) {
					index = i;
					break;
				}
			}
			
			int currentIndex = viewPager.getCurrentItem();
			selectTab(index);
			if (index != currentIndex) {
				// 切换到其他tab时，重置其滚动位置
				ViewPagerAdapter adapter = (ViewPagerAdapter)viewPager.getAdapter();
				if (adapter != null) {
					TileContainerView view1 = (TileContainerView)adapter.getViewAt(index);
					if (view1 != null) {
						view1.resetScroll();
					}
				}
			}
		}
	}
	
	/**
	 * The first time it is shown, the indicator is placed from tab 0 using its layout-param width
	 * rather than its measured width. While tab 0 still has width 0, the call is retried every 10
	 * ms until it does. Showing acts only when the image is GONE, and hiding only when it is
	 * VISIBLE.
	 */
	public final void showIndicator(boolean show) {
		if (tabBgImage == null || tabContainer == null)
			return;
		
		int count = this.tabContainer.getChildCount();
		if (count == 0)
			return;
			
		if (indicatorX == -1 && show) {
			View child = this.tabContainer.getChildAt(0);
			int width = child.getWidth();
			if (width > 0) {
				int targetWidth = tabBgImage.getLayoutParams().width;
				indicatorX = child.getLeft() + child.getWidth()/2 - targetWidth/2;
				int thumbWidth = child.getWidth();
				int padding = child.getContext().getResources().getDimensionPixelSize(R.dimen.dp_40);
				indicatorScale = (float)(thumbWidth+padding*2) / (float)targetWidth;
			} else {
				// tabs are not laid out yet, try again shortly
				this.postDelayed(new Runnable() {
					
					@Override
                    public void run() {
						showIndicator(true);
                    }
				}, 10);
				return;
			}
		}
		
		if (show && tabBgImage.getVisibility() == View.GONE) {
			tabBgImage.setVisibility(View.VISIBLE);
			
			ViewPropertyAnimator anim = tabBgImage.animate();
			anim.scaleX(indicatorScale);
			anim.x(indicatorX);
			// A zero duration puts the indicator in place at once, without a visible slide.
			anim.setDuration(0);
			anim.start();
			
		} else if (!show && tabBgImage.getVisibility() == View.VISIBLE) {
			tabBgImage.setVisibility(View.GONE);
			tabBgImage.clearAnimation();
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean done = false;
        final int action = event.getAction();
        final int keyCode = event.getKeyCode();
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN: {
            	done = true;
            	if (action == KeyEvent.ACTION_UP) {
            		ViewPagerAdapter adapter = (ViewPagerAdapter)viewPager.getAdapter();
        			int tabIndex = viewPager.getCurrentItem();
            		View tab = adapter.getViewAt(tabIndex);
            		if (tab instanceof BoxResetListener) {
            			((BoxResetListener)tab).onReset();
            		}
            		
            		this.showIndicator(false);
            	}
            	break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
            	if (viewPager.getCurrentItem() == tabContainer.getChildCount()-1) {
            		done = true;
            		break;
            	}
            	
            	break;
            }
        }
        if (done) {
        	return true;
        }
        else
        	return super.dispatchKeyEvent(event);
	}
}
