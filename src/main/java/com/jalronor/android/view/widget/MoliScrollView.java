/*
 * Scrolls a vertical page so the focused descendant, or the enclosing block that sits directly in
 * a FrameLayout inside a ScrollView, is visible with configurable margins, and slides a
 * FocusAnimator overlay onto that descendant. requestChildFocus triggers scrollIntoView, which
 * waits a frame when the view has no size yet. Focus state is driven from outside through
 * onFocusGained and scheduleFocusLost; the loss is posted, so a gain in the same frame cancels it.
 * Scroll positions are forwarded to two optional listeners.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.jalronor.android.AppHelper;

public class MoliScrollView extends ScrollView {
	private View.OnFocusChangeListener focusChangeListener;
	private MRScrollView.ScrollChangedListener scrollListener = null;
	private boolean focused;
	private final Rect visibleRect = new Rect();
	private final Rect clipRect = new Rect();
	private int topOffset;
	private int bottomOffset;
	private boolean scrollPending = false;
	private int anchorOffset = 0;
	private View anchorView = null;
	private boolean scaleEnabled = false;

	public MoliScrollView(Context context) {
		super(context);
	}

	public MoliScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MoliScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	    this.setSmoothScrollingEnabled(true);
	}
			  
	@Override
	protected void onDetachedFromWindow() {
		if (this.focusAnimator != null) {
			this.focusAnimator.reset();
			this.focusAnimator = null;
		}
		this.focusChangeListener = null;
		this.anchorView = null;
		if(this.scrollChangeListener != null) {
			this.scrollChangeListener.release();
			this.scrollChangeListener = null;
		}
		super.onDetachedFromWindow();
	}
		
	/**
	 * Returning false turns off ScrollView's own arrow and page key scrolling, so only focus
	 * changes scroll this view.
	 */
	@Override
	public boolean executeKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean requestChildRectangleOnScreen(View child,
			Rect rectangle, boolean immediate) {
		boolean scrolled = super.requestChildRectangleOnScreen(child, rectangle,
				immediate);
		return scrolled;
	}

	@Override
	public void requestChildFocus(View child, View focusedView) {
		// Scrolls before passing focus on; the overlay animates only when focus was already
		// gained, otherwise it jumps.
		scrollIntoView(focusedView, focused);
		super.requestChildFocus(child, focusedView);
	}
	
	private void scrollIntoView(final View child, final boolean scroll) {
		child.getDrawingRect(visibleRect);
		// A view with no size is not laid out yet. The overlay is hidden and the call is retried
		// next frame, but only while focus is still gained; scrollPending keeps onFocusGained from
		// showing the overlay meanwhile.
		if(visibleRect.width() == 0 && visibleRect.height() == 0) {
			if(focusAnimator != null) {
				focusAnimator.setVisibility(View.INVISIBLE);
			}
			scrollPending = true;
			post(new Runnable() {

				@Override
				public void run() {
					if(isFocusGained()) {
						scrollPending = false;
						if(focusAnimator != null) {
							focusAnimator.setVisibility(View.VISIBLE);
						}
						scrollIntoView(child, scroll);
					}
				}
			});
			return;
		}
		offsetDescendantRectToMyCoords(child, visibleRect);
		// The rect kept on screen is the enclosing block from findAncestor when there is one,
		// otherwise the view itself.
		View ancestor = findAncestor(child, 4);
		Rect rect = new Rect();
		if(ancestor != null && ancestor != child) {
			ancestor.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(ancestor, rect);
		} else {
			rect = visibleRect;
		}
		clipRect.left = rect.left;
		clipRect.top = rect.top;
		clipRect.right = rect.right;
		clipRect.bottom = rect.bottom;
		// The top margin is subtracted and clamped at 0 and the bottom margin is added; ScrollView
		// then computes the scroll needed to show that rect.
		clipRect.top -= child == anchorView ? anchorOffset : topOffset;
		if(clipRect.top < 0) {
			clipRect.top = 0;
		}
		clipRect.bottom += bottomOffset;
		int scrollY = computeScrollDeltaToGetChildRectOnScreen(clipRect);
		if (scrollY != 0) {
			smoothScrollBy(0, scrollY);
		}
		if(focusAnimator != null) {
			int focusLeft = visibleRect.left;
			int focusTop = visibleRect.top;
			int focusWidth = visibleRect.width();
			int focusHeight = visibleRect.height();

			int animateDuration = 0;
			// Scaling grows the height by maxOffset and the width by the same ratio. With
			// maxOffset 20 and a 300x200 view the ratio is 1.1, so the box starts 14 px further
			// left and 9 px higher and measures 327x218. Scaled moves last 150 ms, plain ones 200
			// ms, and moves made before focus is gained take 0.
			int maxOffset = AppHelper.scaleByWidth(20);
			float scaleRate = ((float)(maxOffset + focusHeight) * 1.0f) / (float)focusHeight;
			if(scaleEnabled) {
				focusTop -= maxOffset / 2 - 1;
				int scaledWidth = (int)((float)focusWidth * scaleRate);
				focusLeft -= (scaledWidth - focusWidth) / 2 - 1;
				focusWidth = scaledWidth - 3;
				focusHeight += maxOffset - 2;
				focusAnimator.prepareScale();
				animateDuration = scroll ? 150 : 0;
			}
			if(animateDuration == 0) {
				animateDuration = scroll ? 200 : 0;
			}
			focusAnimator.reset().left(focusLeft).top(focusTop).width(focusWidth)
			.height(focusHeight).duration(animateDuration).start();
		}
	}
	
	/**
	 * Walks up at most depth parents and returns the view whose parent is a FrameLayout inside a
	 * ScrollView, or null if none is found.
	 */
	private View findAncestor(View child, int depth) {
		if(child == null) return null;

		View ancestor = null;
		if (depth > 0) {
			ViewParent parent = child.getParent();
			if (parent != null && parent instanceof FrameLayout && parent.getParent() != null && parent.getParent() instanceof ScrollView) {
				ancestor = child;
			} else if(parent != null) {
				ancestor = findAncestor((ViewGroup)parent, depth - 1);
			}
		}
		return ancestor;
	}
	
	private FocusAnimator focusAnimator;
	
	/**
	 * Margins added above and below the focused rect before scrolling.
	 */
	public final void setOffsets(int top, int bottom) {
		this.topOffset = top;
		this.bottomOffset = bottom;
	}
	
	public final void initFocusAnimator(View focus, View residentFocus) {
		this.focusAnimator = new FocusAnimator(focus, residentFocus);
	}

	public final FocusAnimator getFocusAnimator() {
		return this.focusAnimator;
	}
	
	public final void enableScaleOnFocus() {
		scaleEnabled = true;
	}

	/**
	 * Cancels a pending focus loss; the overlay and listener are updated only when changing from
	 * unfocused.
	 */
	public final void onFocusGained() {
		this.removeCallbacks(focusLostRunnable);
		if(!focused) {
			focused = true;
			if(focusAnimator != null && !scrollPending) {
				focusAnimator.setVisibility(View.VISIBLE);
			}
			if (focusChangeListener != null) {
				focusChangeListener.onFocusChange(this, true);
			}
		}
	}
	
	/**
	 * Clears the pending-scroll and focus flags, hides the overlay and notifies the listener.
	 */
	private Runnable focusLostRunnable = new Runnable() {

			@Override
			public void run() {
				scrollPending = false;
				focused = false;
				if (focusAnimator != null) {
					focusAnimator.setVisibility(View.INVISIBLE);
				}
				if (focusChangeListener != null) {
					focusChangeListener.onFocusChange(MoliScrollView.this, false);
				}
			}
	};
	
	/**
	 * Posting lets an onFocusGained later in the same frame remove the loss before it runs.
	 */
	public final void scheduleFocusLost() {
		this.post(this.focusLostRunnable);
	}
	
	public final boolean isFocusGained() {
		return this.focused;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.scrollListener != null) {
			scrollListener.onScrollChanged(l, t, oldl, oldt);
		}
		if (this.scrollChangeListener != null) {
			this.scrollChangeListener.onScroll(l, t, oldl, oldt);
		}
	}
	
	public final void setScrollListener(MRScrollView.ScrollChangedListener listener) {
		this.scrollListener = listener;
	}
	
	private ScrollStateDetector scrollChangeListener = null;
	public final void setScrollChangeListener(ScrollStateDetector listener) {
		scrollChangeListener = listener;
	}
}
