/*
 * Builds a vertical column of text tabs stacked with RelativeLayout BELOW rules, plus an indicator
 * image that animates to the selected tab. setTabs must run first: it inflates the indicator and
 * the tabs and gives each tab the id idBase plus its index, which every later lookup uses.
 * currentIndex follows the highlighted tab that the D-pad moves. enabledIndex follows the
 * disabled, clicked tab, which gaining focus reselects. Center and Enter click the current tab.
 * Losing focus hides the indicator and clears the highlight.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalronor.android.R;

public class MRTabContainerView extends RelativeLayout {

    /**
     * Offset for tab view ids: the tab at index 2 gets id 1002, and every findViewById adds the
     * same offset back.
     */
    private final int idBase = 1000;
    /**
     * Index of the tab that is disabled as the active, clicked one; onFocusChanged reselects it on
     * focus gain.
     */
    private int enabledIndex = 0;
    /**
     * Index of the highlighted tab; up/down keys and the indicator work from it.
     */
    private int currentIndex = 0;
    /**
     * Called by selectTab with the tab view when set.
     */
    private OnClickListener selectListener;
    private OnClickListener clickListener;

    private ImageView indicator = null;
    private RelativeLayout tabsLayout = null;
    /**
     * Number of names from the last setTabs; onKeyDown bounds the down key with it.
     */
    private int tabCount = 0;

    /**
     * When true, selecting a tab also disables it and moves enabledIndex, so selection and click
     * state stay together.
     */
    private boolean disableSelectedTab = false;
    /**
     * When true, selectTab asks the nearest ScrollView ancestor to bring the current tab into
     * view.
     */
    private boolean scrollToSelected = false;

    /**
     * The tab layout must inflate to a TextView and the indicator layout to an ImageView, because
     * setTabs casts them.
     */
    private int tabLayoutRes = R.layout.tab_layout;
    private int indicatorLayoutRes = R.layout.tabbg_layout;

    /**
     * Used as the tabs layout padding and also to widen the rectangle requested on screen.
     */
    private int paddingTop = 0;
    private int paddingBottom = 0;

    /**
     * The indicator gets a fixed size only when both height and width are positive; otherwise it
     * wraps its content.
     */
    private int indicatorHeight = 0;
    private int indicatorWidth = 0;
    private boolean scaleIndicatorText = false;
    /**
     * 0 lets each tab wrap its content height.
     */
    private int tabHeight = 0;

    public final void setOnTabClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public MRTabContainerView(Context context) {
        this(context, null);
    }

    public MRTabContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRTabContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);

        if (attrs != null) {
            // Attributes are read by their position in the styleable. Each is applied only when
            // present, so the field defaults above stay otherwise.
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MRTabContainerView);
            if (values.hasValue(0)) {
                this.scrollToSelected = values.getBoolean(0, false);
            }
            if (values.hasValue(1)) {
                this.disableSelectedTab = values.getBoolean(1, true);
            }
            if (values.hasValue(3)) {
                this.tabLayoutRes = values.getResourceId(3, R.layout.tab_layout);
            }
            if (values.hasValue(4)) {
                this.indicatorLayoutRes = values.getResourceId(4, R.layout.tabbg_layout);
            }
            if (values.hasValue(5)) {
                this.indicatorHeight = values.getDimensionPixelOffset(5, 0);
            }
            if (values.hasValue(7)) {
                this.paddingTop = values.getDimensionPixelSize(7, 0);
            }
            if (values.hasValue(8)) {
                this.paddingBottom = values.getDimensionPixelSize(8, 0);
            }
            if (values.hasValue(6)) {
                this.indicatorWidth = values.getDimensionPixelOffset(6, 0);
            }
            if (values.hasValue(9)) {
                this.tabHeight = values.getDimensionPixelOffset(9, 0);
            }
            if (values.hasValue(2)) {
                this.scaleIndicatorText = values.getBoolean(2, false);
            }
            // The TypedArray is shared and must be recycled after reading.
            values.recycle();
        }

    }

    public final void setTabs(String[] tabNames, Object[] tabTags) {
        // Needs at least as many tags as names; extra tags are ignored, and with fewer tags
        // nothing is built.
        if (tabNames != null && tabTags != null && tabNames.length <= tabTags.length) {
            if (this.tabLayoutRes != 0 && this.indicatorLayoutRes != 0) {
                tabCount = tabNames.length;
                this.enabledIndex = 0;
                this.currentIndex = 0;
                // The indicator is added before the tabs layout, so RelativeLayout draws it
                // underneath the tabs. It stays invisible until selectTab can place it.
                this.indicator = (ImageView) LayoutInflater.from(getContext()).inflate(this.indicatorLayoutRes, null);
                LayoutParams indicatorLayoutParams = (indicatorHeight > 0 && indicatorWidth > 0) ? new LayoutParams(indicatorWidth, indicatorHeight) : new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                addView(indicator, indicatorLayoutParams);
                indicator.setVisibility(View.INVISIBLE);

                this.tabsLayout = new RelativeLayout(getContext());
                tabsLayout.setPadding(0, paddingTop, 0, paddingBottom);
                addView(tabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                // Holds the previous tab's id; 0 for the first tab, so only later tabs get a BELOW
                // rule, for example tab 1 below id 1000.
                int previousIndex = 0;
                for (int i = 0; i < tabNames.length; i++) {
                    String name = tabNames[i];
                    Object tag = tabTags[i];

                    TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(this.tabLayoutRes, null);
                    tab.setText(name);
                    tab.setTag(tag);
                    tab.setId(i + idBase);

                    LayoutParams tabLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (tabHeight > 0) ? tabHeight : LayoutParams.WRAP_CONTENT);
                    if (previousIndex > 0)
                        tabLayoutParams.addRule(RelativeLayout.BELOW, previousIndex);
                    // Tab 0 starts disabled because enabledIndex was just reset to 0.
                    if (i == this.enabledIndex)
                        tab.setEnabled(false);

                    final int index = i;
                    tab.setOnClickListener(new OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // A touch moves selection without animation, then runs the click
                            // logic.
                            selectTab(index, false, 0);
                            clickTab(index);
                        }
                    });
                    tabsLayout.addView(tab, tabLayoutParams);
                    previousIndex = i + idBase;
                }
            }
        }
    }

    public final void selectTab(int index, final boolean callScroll, long duration) {
        View tab = findViewById(index + idBase);
        // Selection state only changes for an existing tab that is not yet selected. Scrolling,
        // the listener and the indicator move still run on reselection.
        if (tab != null && !tab.isSelected()) {
            tab.setSelected(true);
            if (this.disableSelectedTab)
                tab.setEnabled(false);
            // The old tab is deselected and, when disableSelectedTab is set, re-enabled so that it
            // can be clicked again.
            if (this.currentIndex != index) {
                View preTab = this.findViewById(this.currentIndex + idBase);
                if (preTab != null) {
                    preTab.setSelected(false);
                    if (this.disableSelectedTab)
                        preTab.setEnabled(true);
                }
            }

            this.currentIndex = index;

            if (this.disableSelectedTab)
                this.enabledIndex = index;
        }

        if (this.scrollToSelected) {
            ViewParent viewParent = getParent();
            // Walks up the parents until a ScrollView or a parent that is not a View is reached.
            while (viewParent != null && !(viewParent instanceof ScrollView) && viewParent instanceof View) {
                viewParent = viewParent.getParent();
            }
            if (viewParent != null && viewParent instanceof ScrollView) {
                ScrollView sv = (ScrollView) viewParent;

                View currentBtn = this.findViewById(this.currentIndex + idBase);
                if (currentBtn != null) {
                    // Example: a tab at top 200 with height 60 and both paddings 10 requests the
                    // rectangle from 190 to 270, across the full width.
                    int top = currentBtn.getTop() - this.paddingTop;
                    int width = getWidth();
                    int height = currentBtn.getTop() + currentBtn.getHeight() + this.paddingBottom;

                    Rect rect = new Rect(0, top, width, height);
                    sv.requestChildRectangleOnScreen(this, rect, false);
                }
            }
        }

        if (this.selectListener != null && tab != null)
            selectListener.onClick(tab);

        // A zero indicator height means it has not been laid out yet, so it is not moved before
        // the first layout.
        if (indicator != null && indicator.getHeight() > 0) {
            View currentTab = findViewById(currentIndex + idBase);
            if (currentTab != null) {
                if (indicator.getVisibility() != View.VISIBLE)
                    indicator.setVisibility(View.VISIBLE);
                ViewPropertyAnimator propertyAnimator = indicator.animate();
                // Only key-driven moves animate: 200 ms for a single press and 20 ms while the key
                // repeats.
                if (callScroll)
                    propertyAnimator.setDuration(duration);
                else
                    propertyAnimator.setDuration(0);
                // Centers the indicator on the tab: tab top 200, height 60 and indicator height 40
                // give y = 230 - 20 = 210.
                float y = (currentTab.getTop() + currentTab.getHeight() / 2) - indicator.getHeight() / 2;
                propertyAnimator.y(y);
                if (this.scaleIndicatorText && currentTab instanceof TextView) {
                    // Example: a 100 px tab and an 80 px indicator give scale 3.0.
                    float scaleX = currentTab.getWidth() * 2.4f / indicator.getWidth();
                    propertyAnimator.scaleX(scaleX);
                    // Example: tab left 0 and width 100 with indicator height 40 give x = 50 - 46
                    // = 4.
                    float left = currentTab.getLeft() + currentTab.getWidth() / 2 - indicator.getHeight() * 1.15f;
                    propertyAnimator.x(left);
                }
                propertyAnimator.start();
            }
        }
    }

    /**
     * Marks a tab as the clicked one by disabling it and re-enabling the previous one. With
     * disableSelectedTab set only the click listener is notified, because selectTab already keeps
     * enabledIndex in step.
     */
    public final void clickTab(int index) {
        View tab = findViewById(index + idBase);
        // Clicking a tab that is already disabled leaves the state as it is but still notifies the
        // click listener below.
        if (!this.disableSelectedTab && tab != null && tab.isEnabled()) {
            tab.setEnabled(false);
            if (this.enabledIndex != index) {
                View preTab = this.findViewById(this.enabledIndex + idBase);
                if (preTab != null)
                    preTab.setEnabled(true);
            }
            this.enabledIndex = index;
        }
        if (this.clickListener != null && tab != null)
            clickListener.onClick(tab);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // Focus gain jumps the indicator, without animation, to the clicked tab rather than
            // the last highlighted one.
            this.selectTab(this.enabledIndex, false, 0);
        } else {
            if (this.indicator != null) {
                // Before Honeycomb, a running animation from the nineoldandroids library is
                // cancelled so that it cannot reshow the hidden indicator.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    com.nineoldandroids.view.ViewPropertyAnimator.animate(this.indicator).cancel();
                    this.indicator.clearAnimation();
                }
                this.indicator.setVisibility(View.INVISIBLE);
            }
            View current = findViewById(currentIndex + idBase);
            // currentIndex is kept, but the view is deselected, so the next selectTab with that
            // index passes the isSelected check again.
            if (current != null)
                current.setSelected(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (currentIndex < tabCount)
                    selectTab(currentIndex + 1, true, (event.getRepeatCount() != 0) ? 20 : 200);
                // Up and down are always consumed, even at the ends, so these keys never move
                // focus out of the container.
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (currentIndex > 0)
                    selectTab(currentIndex - 1, true, (event.getRepeatCount() != 0) ? 20 : 200);
                handled = true;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Clicks the highlighted tab, which may differ from enabledIndex.
                clickTab(currentIndex);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
