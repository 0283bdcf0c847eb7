/*
 * Builds a horizontal row of subtitle text items and scrolls it across the screen with a linear
 * translate animation. Callers add items with addItem, configure speed, scroller type, offset and
 * repeat count through the setters, then call startScroll. When the animation finishes the view
 * asks a ScrollSubtitleView parent to remove it and calls reset, which cancels the animation,
 * empties the row and nulls the container. Because container is only assigned in onFinishInflate,
 * every method that checks it does nothing after reset.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.Utility;
import com.jalronor.android.AppHelper;
import com.jalronor.android.R;
import com.jalronor.android.model.ScrollSubtitleData;

public class ScrollSubtitleContainerView extends RelativeLayout {
    LinearLayout container;
    private ScrollSubtitleData.ScrollerType scrollerType;
    /**
     * Set by startRepeat; when false, the first repeat of the scroll animation triggers reset
     * instead of continuing.
     */
    boolean repeating;
    /**
     * Cached row width in pixels; zero means not yet measured, and resetContentWidth clears it to
     * force a re-read.
     */
    private int contentWidth;
    private int scrollOffset;
    private int speed;
    private int repeatCount;

    public ScrollSubtitleContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollSubtitleContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSubtitleContainerView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            container = (LinearLayout)findViewById(R.id.scrollsubtitlecontainer);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        reset();
        removeAllViews();
        super.onDetachedFromWindow();
    }

    public final void addItem(ScrollSubtitleData.ScrollSubtitleItemData item) {
        // Items that are null, have an empty message, or arrive after reset are ignored.
        if (item != null && container != null && !Utility.stringIsEmpty(item.message)) {
            TextView view = ((TextView)LayoutInflater.from(getContext()).inflate(
                    R.layout.scrollsubtitletext_layout, null));
            // Each item is as wide as its text and fills the row height; a negative margin is
            // ignored so the item sits flush against the previous one.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if (item.margin >= 0) {
                params.leftMargin = item.margin;
            }
            container.addView(view, params);
            view.setText(item.message);
            // A color of 0 keeps the text color from the inflated layout.
            if (item.mTextColor != 0) {
                view.setTextColor(item.mTextColor);
            }
            if (item.mTextFontSize > 0) {
                try {
                    // The size comes from a dimension resource chosen by the item; any lookup
                    // failure is swallowed and the layout's default size stays.
                    float size = getContext().getResources().getDimension(item.getTestSizeResId());
                    if (size > 0) {
                        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                    }
                } catch (Exception e) {}
            }
            AppHelper.setViewBackground(item.mStartColor, item.mEndColor, item.mColorOrientation, view);
        }
    }

    public final void startScroll() {
        if (container != null && container.getChildCount() != 0 && speed != 0) {
            // The width is read once here and again inside the posted task, because before layout
            // it is still zero.
            if (contentWidth == 0) {
                contentWidth = container.getWidth();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (speed == 0) {
                        return;
                    }
                    if (contentWidth == 0 && container != null) {
                        contentWidth = container.getWidth();
                    }
                    // Travel distance is the starting offset plus the row width; for example an
                    // offset of 1280 and a row 720 px wide give 2000 px.
                    int width = Math.abs(scrollOffset) + contentWidth;
                    if (width == 0) {
                        return;
                    }
                    // Speed is in pixels per second: 2000 px at speed 100 gives 2000 * 1000 / 100
                    // = 20000 ms. The multiplication is done in int before widening to long.
                    long duraton = width * 1000 / speed;
                    // Only the two right-to-left scroller types animate; any other type leaves the
                    // row where it is.
                    if (scrollerType == ScrollSubtitleData.ScrollerType.ScrollFromRightToLeft || scrollerType == ScrollSubtitleData.ScrollerType.ScrollFromRightToLeft_FromOut) {
                        if (container != null) {
                            container.clearAnimation();
                            // Moves from scrollOffset pixels right of the row's position to its
                            // full width left of it, so the text enters from the right and leaves
                            // completely on the left.
                            TranslateAnimation animation = new TranslateAnimation(
                                    scrollOffset, -contentWidth, 0, 0);

                            animation.setDuration(duraton);
                            animation.setInterpolator(new LinearInterpolator());
                            // A repeat count of zero or less leaves the animation to play once.
                            if (repeatCount > 0) {
                                animation.setRepeatCount(repeatCount);
                            }
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    if (container != null) {
                                        // Undoes the INVISIBLE set by setScrollOffset for positive
                                        // offsets, so the row appears only once it starts moving.
                                        container.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                    if (!repeating) {
                                        reset();
                                    }
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    final ScrollSubtitleContainerView pView = ScrollSubtitleContainerView.this; 
                                    ViewGroup pParentView = (ViewGroup)pView.getParent(); 
                                    // Only a ScrollSubtitleView parent is asked to drop this
                                    // container; under any other parent the view stays and is just
                                    // reset.
                                    if (pParentView != null && pParentView instanceof ScrollSubtitleView) {
                                        ((ScrollSubtitleView)pParentView).removeContainer(pView);
                                    }
                                    reset();
                                }
                            });
                            container.startAnimation(animation);
                        }
                    }
                }
            });
        }
    }

    public final void reset() {
        repeating = false;
        repeatCount = 0;
        if (container != null) {
            Animation animation = container.getAnimation();
            if (animation != null) {
                try {
                    // The listener is removed before cancel so that cancelling does not fire
                    // onAnimationEnd, which would call reset again and remove the view from its
                    // parent.
                    animation.setAnimationListener(null);
                    animation.cancel();
                    if (container != null) {
                        container.clearAnimation();
                    }
                } catch (StackOverflowError e) {
                } catch (Exception e) {}
            }
            if (container != null && container.getChildCount() > 0) {
                container.removeAllViews();
            }
        }
        // Nulling the container makes addItem, startScroll and setScrollOffset no-ops from here
        // on.
        container = null;
    }

    public final void setScrollOffset(int offset) {
        if (container != null && container.getChildCount() != 0) {
            if (scrollerType == ScrollSubtitleData.ScrollerType.ScrollFromRightToLeft || scrollerType == ScrollSubtitleData.ScrollerType.ScrollFromRightToLeft_FromOut) {
                // For right-to-left scrolling the enclosing scroll view is returned to its start
                // so the translation begins from a known position.
                HorizontalScrollView scrollview = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
                if (scrollview != null) {
                    scrollview.scrollTo(0, 0);
                }
            }
            // A positive offset starts the row off to the right, so it is hidden until the
            // animation's start callback shows it.
            if (offset > 0) {
                container.setVisibility(View.INVISIBLE);
            }
            scrollOffset = offset;
        }
    }

    public final void startRepeat() {
        // Must be called before the first repeat fires, otherwise the repeat callback resets the
        // scroller.
        repeating = true;
    }

    public final void setRepeatCount(int repeatCount2) {
        repeatCount = repeatCount2;
    }

    public final void setSpeed(int speed2) {
        speed = speed2;
    }

    public final void setScrollerType(ScrollSubtitleData.ScrollerType type) {
        scrollerType = type;
    }

    public final void resetContentWidth() {
        contentWidth = 0;
    }
}
