/*
 * A topic-tag tab strip. setTabs inflates one clickable tab per string into tabContainer, and each
 * tab's click handler is given this view. The arrow, shadow and indicator methods then update that
 * strip. onFinishInflate must run before any other method, because it looks up every child view
 * those methods use. The two indicator-moving methods share indicatorX as their last target
 * position. On TV the indicator can be made visible and the scroll callback is not installed.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.R;
import com.belnovio.android.util.Utility;

import java.util.ArrayList;

public class FlipTopicTagTabView extends RelativeLayout {

    LinearLayout tabContainer = null;
    ImageView indicator = null;
    FlipTopicHorizontalListView tabScroller = null;
    private ImageView leftEdgeShadow = null;
    private ImageView rightEdgeShadow = null;
    ImageView leftArrow = null;
    ImageView rightArrow = null;

    TabSelectListener listener;
    int pendingIndex = 0;
    /**
     * Holds the last x target given to either indicator method. slideIndicatorTo starts its
     * translation from this value.
     */
    int indicatorX = 0;

    /**
     * Reset to 0 when the view is detached, so a reattached strip starts from zero.
     */
    public int savedScrollX = 0;
    
    public FlipTopicTagTabView(Context context) {
        super(context);
    }

    public FlipTopicTagTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void showIndicatorIfTv() {
        if(Utility.isTV()) indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling first stops an earlier property animation from fighting this one. For example,
     * 87.6f is stored as 87 in indicatorX, but the animation still moves to exactly 87.6 over 200
     * ms.
     */
    public final void animateIndicatorX(float targetX) {
        indicatorX = (int)targetX;
        ViewPropertyAnimator animator = indicator.animate();
        animator.cancel();
        animator.x(targetX).setDuration(200).start();
    }

    /**
     * A TranslateAnimation moves only the drawing, offset from the layout position, from the
     * previous indicatorX to x. For example, with indicatorX 40 and x 160 it slides 40 to 160 and
     * then stores 160. fillAfter keeps the end offset after the animation finishes.
     */
    public final void slideIndicatorTo(int x) {
        indicator.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(indicatorX, x, 0, 0);
        indicatorX = x;
        animation.setFillAfter(true);
        animation.setDuration(200);
        indicator.startAnimation(animation);
    }

    public final void setTabSelectListener(TabSelectListener tabSelectListener) {
        this.listener = tabSelectListener;
    }

    /**
     * Tabs are appended to tabContainer, which is not cleared first. Each tab's tag is its Integer
     * index, which the click listener can read. For three tags, tabs 0 and 1 get the spacing right
     * margin and tab 2 gets none. An empty list adds nothing.
     */
    public final void setTabs(ArrayList<String> tags) {
        for(int i=0; i<tags.size(); i++) {
            final String tag = tags.get(i);
            final boolean last = (i == tags.size() - 1);
            RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.flip_topic_tag_tab, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            if(!last) {
                params.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.flip_tag_tab_spacing);
            }
            final TextView textView = ((TextView)tabLayout.findViewById(R.id.flip_topic_tag_tab_text));
            textView.setText(tag);
            tabLayout.setTag(i);
            tabLayout.setOnClickListener(new TabClickListener(this, tabLayout));
            tabContainer.addView(tabLayout, params);
        }
    }

    /**
     * Each view is changed only when its visibility differs from the target. GONE also removes the
     * view from layout.
     */
    public final void setLeftArrowsVisible(boolean visible) {
        if(visible) {
            if(leftEdgeShadow.getVisibility() != View.VISIBLE) leftEdgeShadow.setVisibility(View.VISIBLE);
            if(leftArrow.getVisibility() != View.VISIBLE) leftArrow.setVisibility(View.VISIBLE);
        } else {
            if(leftEdgeShadow.getVisibility() != View.GONE) leftEdgeShadow.setVisibility(View.GONE);
            if(leftArrow.getVisibility() != View.GONE) leftArrow.setVisibility(View.GONE);
        }
    }

    /**
     * The check runs later on the UI thread, after the current message has finished, not
     * synchronously.
     */
    public final void postScrollCheck() {
        this.post(new ScrollCheckRunnable(this));
    }

    public final void setRightArrowsVisible(boolean visible) {
        if(visible) {
            if(rightEdgeShadow.getVisibility() != View.VISIBLE) rightEdgeShadow.setVisibility(View.VISIBLE);
            if(rightArrow.getVisibility() != View.VISIBLE) rightArrow.setVisibility(View.VISIBLE);
        } else {
            if(rightEdgeShadow.getVisibility() != View.GONE) rightEdgeShadow.setVisibility(View.GONE);
            if(rightArrow.getVisibility() != View.GONE) rightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Hides only the arrow and leaves the left shadow as it is.
     */
    public final void hideLeftArrow() {
        if(leftArrow.getVisibility() != View.GONE) leftArrow.setVisibility(View.GONE);
    }

    public final void hideRightArrow() {
        if(rightArrow.getVisibility() != View.GONE) rightArrow.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        savedScrollX = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In an editor preview this returns before any lookup, so every child field stays null.
        if(this.isInEditMode()) return;
        this.tabContainer = (LinearLayout) this.findViewById(R.id.flip_tag_tab_hscroller_view);
        this.leftEdgeShadow = (ImageView) this.findViewById(R.id.flip_tag_tab_left_shadow);
        this.rightEdgeShadow = (ImageView) this.findViewById(R.id.flip_tag_tab_right_shadow);
        this.leftArrow = (ImageView) this.findViewById(R.id.flip_tag_tab_left_arrow);
        this.rightArrow = (ImageView) this.findViewById(R.id.flip_tag_tab_right_arrow);
        this.indicator = (ImageView) this.findViewById(R.id.flip_tag_tab_indicator);
        this.tabScroller = (FlipTopicHorizontalListView) this.findViewById(R.id.flip_tag_tab_hscroller);
        this.tabScroller.setSmoothScrollingEnabled(true);
        this.tabScroller.setOnFocusChangeListener(new FocusChangeHandler(this));
        this.tabScroller.setOnKeyListener(new KeyHandler(this));
        // Scroll tracking is only needed for touch devices
        if(!Utility.isTV()) this.tabScroller.setScrollListener(new ScrollCallback(this));
    }
}
