/*
 * A HorizontalScrollView that scrolls to keep the focused descendant in view and moves a separate
 * highlighter, a FocusAnimator, over it. requestChildFocus calls scrollToChild, which measures the
 * child in this view's coordinates, widens the bounds by the margins, smooth-scrolls by the
 * computed delta and animates the highlighter to the child, enlarged when highlight is enabled.
 * Callers set focus state through notifyFocusGained and postFocusLost; it controls highlighter
 * visibility, the retry while a child is laying out, and whether moves animate. Scroll positions
 * are classified into an edge state and forwarded to a change listener and a ScrollStateDetector.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.jalronor.android.AppHelper;

public class MoliHScrollView extends HorizontalScrollView {

    /**
     * Reused on each scrollToChild call rather than allocated.
     */
    protected final Rect drawingRect = new Rect();
    protected final Rect scrollBounds = new Rect();
    /**
     * View remains in scrolling state but can't get child coordinates
     */
    protected boolean waitingForLayout = false;
    /**
     * Added around the target container before the scroll delta is computed; set through
     * setScrollMargins.
     */
    protected int scrollLeftMargin, scrollRightMargin;
    protected FocusAnimator highlighter;
    private boolean highlightEnabled = false;
    /**
     * Focus flag driven by notifyFocusGained and focusLostRunnable, not by the view's own focus;
     * requestChildFocus passes it as the animate flag.
     */
    private boolean focused;
    private MRScrollView.ScrollChangedListener scrollChangeListener;
    /**
     * Run by postFocusLost a loop pass later, so a notifyFocusGained arriving first removes it and
     * a hop between children neither hides the highlighter nor reports a loss.
     */
    private OnFocusChangeListener focusChangeListener;    private Runnable focusLostRunnable = new Runnable() {
        @Override
        public final void run() {
            waitingForLayout = false;
            focused = false;
            if (highlighter != null)
                highlighter.setVisibility(View.INVISIBLE);
            if (focusChangeListener != null)
                focusChangeListener.onFocusChange(MoliHScrollView.this, false);
        }
    };

    public MoliHScrollView(Context context) {
        super(context);
    }

    public MoliHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MoliHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setSmoothScrollingEnabled(true);
    }

    /**
     * Drops the highlighter and releases the observer, so createHighlighter and setScrollObserver
     * must be called again after re-attaching.
     */
    protected void onDetachedFromWindow() {
        focusChangeListener = null;
        removeCallbacks(focusLostRunnable);
        focused = false;
        if (highlighter != null)
            highlighter.reset();
        highlighter = null;
        if (scrollObserver != null) {
            scrollObserver.release();
            scrollObserver = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Always false, so the base class scrolls on no key events; scrolling follows focus changes
     * through requestChildFocus.
     */
    public boolean executeKeyEvent(KeyEvent event) {
        return false;
    }

    public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate) {
        return super.requestChildRectangleOnScreen(child, rectangle, immediate);
    }

    public void requestChildFocus(View child, View focused) {
        // Runs before super, animating only when already focused, so the first focus entry jumps
        // straight to the child.
        scrollToChild(focused, this.focused);
        super.requestChildFocus(child, focused);
    }

    protected final void scrollToChild(final View child, final boolean animate) {
        child.getDrawingRect(drawingRect);
        // On a retry that finds focus gone nothing happens, and waitingForLayout stays true until
        // focusLostRunnable clears it.
        if ((drawingRect.width() == 0 && drawingRect.height() == 0) || child.isLayoutRequested()) {
            // A child is changing/adding, and it's unsafe to call offsetDescendantRectToMyCoords.
            // So just hide highlighter
            if (highlighter != null)
                highlighter.setVisibility(View.INVISIBLE);
            waitingForLayout = true;
            post(new Runnable() {
                @Override
                public final void run() {
                    if (isFocusing()) {
                        waitingForLayout = false;
                        if (highlighter != null)
                            highlighter.setVisibility(View.VISIBLE);
                        scrollToChild(child, animate);
                    }
                }
            });
        } else {
            offsetDescendantRectToMyCoords(child, drawingRect);
            // Scroll bounds use the enclosing item container, while the highlighter still uses the
            // child's own rectangle.
            View bgView = findItemContainer(child, 4);
            Rect container = new Rect();
            if (bgView != null && bgView != child) {
                bgView.getDrawingRect(container);
                offsetDescendantRectToMyCoords(bgView, container);
            } else
                container = drawingRect;
            int distance = 0;
            // A container at least as wide as this view leaves distance at 0, so nothing scrolls.
            if (getWidth() > container.width()) {
                scrollBounds.left = container.left;
                scrollBounds.top = container.top;
                scrollBounds.right = container.right;
                scrollBounds.bottom = container.bottom;

                // Extend width to get more space for highlighter
                scrollBounds.left -= scrollLeftMargin;
                // Only the left edge is clamped; the right edge may pass the content width.
                if (scrollBounds.left < 0)
                    scrollBounds.left = 0;
                scrollBounds.right += scrollRightMargin;

                distance = computeScrollDeltaToGetChildRectOnScreen(scrollBounds);
            }

            if (distance != 0) {
                this.smoothScrollBy(distance, 0);
            }
            if (highlighter != null) {
                int x = drawingRect.left;
                int y = drawingRect.top;
                int w = drawingRect.width();
                int h = drawingRect.height();

                int time = 0;
                // Enlarges the box: with an offset of 20, h 100 and w 200, the rate is 1.2, y
                // moves up 9, x moves left 19, and the result is 237 by 118.
                if (highlightEnabled) {
                    int offset = AppHelper.scaleByWidth(20);
                    float mRate = (h + offset) * 1.0f / h;
                    y -= offset / 2 - 1;
                    int scaledWidth = (int) (w * mRate);
                    x -= (scaledWidth - w) / 2 - 1;

                    w = scaledWidth - 3;
                    h = offset - 2 + h;

                    highlighter.prepareScale();
                    time = animate ? 150 : 0;
                } else
                    time = animate ? 200 : 0;
                if (time == 0) {
                    if (animate)
                        time = 200;
                }
                highlighter.reset().left(x).top(y).width(w).height(h).duration(time).start();
            }
        }
    }

    /**
     * Walks up at most checkCount parents and returns the view whose parent is a FrameLayout
     * directly inside a MoliHScrollView. For child, LinearLayout, FrameLayout, this scroll view,
     * it returns the LinearLayout; it returns null when the limit runs out or no parent is left.
     */
    private View findItemContainer(View item, int checkCount) {
        if (item == null || checkCount <= 0)
            return null;
        ViewParent container = item.getParent();
        if (container == null || (!(container instanceof FrameLayout) || container.getParent() == null || !(container.getParent() instanceof MoliHScrollView)))
            return container != null ? findItemContainer((ViewGroup) container, checkCount - 1) : null;
        else
            return item;
    }

    public final void setScrollMargins(int left, int right) {
        scrollLeftMargin = left;
        scrollRightMargin = right;
    }

    public final void createHighlighter(View highlighter, View bounding) {
        this.highlighter = new FocusAnimator(highlighter, bounding);
    }

    public final FocusAnimator getHighlighter() {
        return highlighter;
    }

    public final void enableHighlight() {
        highlightEnabled = true;
    }

    /**
     * Cancels a pending loss; only a change from unfocused shows the highlighter, unless a layout
     * retry will show it, and reports focus.
     */
    public final void notifyFocusGained() {
        removeCallbacks(focusLostRunnable);
        if (!focused) {
            focused = true;
            if (highlighter != null && !waitingForLayout)
                highlighter.setVisibility(View.VISIBLE);
            if (focusChangeListener != null)
                focusChangeListener.onFocusChange(MoliHScrollView.this, true);
        }
    }

    public final void postFocusLost() {
        post(focusLostRunnable);
    }

    public final boolean isFocusing() {
        return focused;
    }

    public static interface SwipeListener {
    }

    /**
     * Starts at -100 before any scroll, then -1 at the left end, 1 at the right end and 0 between.
     */
    private int scrollEdge = -100;
    private float touchStartX = 0;
    private int swipeDirection = -1;
    private SwipeListener swipeListener = null;
    private boolean touchReleased = false;
    private ScrollStateDetector scrollObserver = null;
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (getWidth() + l >= computeHorizontalScrollRange())
            scrollEdge = 1;
        // Checked after the right edge, so content no wider than the view reports -1 at offset 0.
        if (l == 0)
            scrollEdge = -1;
        if (l > 0 && getWidth() + l < computeHorizontalScrollRange())
            scrollEdge = 0;
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null)
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        if (scrollObserver != null)
            scrollObserver.onScroll(l, t, oldl, oldt);
    }

    /**
     * The first move records the start x. Horizontal travel beyond a fifth of the screen width
     * sets swipeDirection to 1 for rightward and 0 for leftward; with a swipe listener and a prior
     * release, the state is cleared instead.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (touchStartX == 0) {
                    touchStartX = ev.getX();
                    break;
                }
                if (ev.getX() - touchStartX > AppHelper.getScreenWidth() / 5) {
                    swipeDirection = 1;
                    if (swipeListener != null && touchReleased) {
                        touchReleased = false;
                        scrollEdge = -1;
                        touchStartX = 0;
                        swipeDirection = -1;
                        break;
                    }
                } else if (ev.getX() - touchStartX < -AppHelper.getScreenWidth() / 5) {
                    swipeDirection = 0;
                    if (swipeListener != null && touchReleased) {
                        touchReleased = false;
                        scrollEdge = -1;
                        touchStartX = 0;
                        swipeDirection = -1;
                        break;
                    }
                }
                break;
            // A release clears the start point and direction and marks the touch released for the
            // next swipe check.
            case MotionEvent.ACTION_UP:
                touchStartX = 0;
                swipeDirection = -1;
                touchReleased = true;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public final void setScrollChangeListener(MRScrollView.ScrollChangedListener listener) {
        scrollChangeListener = listener;
    }

    public final void setScrollObserver(ScrollStateDetector observer) {
        scrollObserver = observer;
    }
}
