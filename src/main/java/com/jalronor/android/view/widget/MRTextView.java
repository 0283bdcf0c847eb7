/*
 * Text view that reacts to its selected and enabled state. It can run a marquee while both
 * selected and enabled, use fake bold while selected, and switch to a larger pixel text size while
 * selected and enabled. The marquee flag also makes isFocused report true, so the text view acts
 * as if it had focus. The constructor applies the XML attributes first and then records the
 * current text size as the unselected size.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalronor.android.R;

public class MRTextView extends MRCustomStateTextView {

    /**
     * Text size in px captured at the end of the constructor; it is restored when the view is not
     * both enabled and selected.
     */
    private float orignalTextSize = 0;
    /**
     * Text size in px from attribute 4; 0 turns off size switching.
     */
    private float selectedTextSize = 0;
    private boolean isMarquee = false;
    private TextUtils.TruncateAt savedEllipsize = null;
    private boolean marqueeOnSelect = false;
    private boolean marqueeEnabled = false;
    private boolean boldOnSelect = false;

    public final void setBold(boolean isBold) {
        getPaint().setFakeBoldText(isBold);
    }

    public final void startMarquee() {
        this.isMarquee = true;
        // Saves the current ellipsize mode so that stopMarquee can restore it.
        savedEllipsize = getEllipsize();
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }

    public final void stopMarquee() {
        this.isMarquee = false;
        // With nothing saved, the current ellipsize mode stays in place.
        if (savedEllipsize != null)
            setEllipsize(savedEllipsize);
    }

    public final void setEllipsizeMode(TextUtils.TruncateAt truncateAt) {
        this.isMarquee = false;
        setEllipsize(truncateAt);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (this.marqueeOnSelect) {
            // Runs only while also enabled; setEnabled below checks the same pair from the other
            // side.
            if (selected && isEnabled())
                startMarquee();
            else
                stopMarquee();
        }
        if (boldOnSelect)
            setBold(selected);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (this.marqueeOnSelect) {
            if (enabled && isSelected())
                startMarquee();
            else
                stopMarquee();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs on each drawable state change. Example: an 18 px original and a 24 px selected size
        // switch to 24 only while enabled and selected.
        if (orignalTextSize > 0 && selectedTextSize > 0) {
            if (isEnabled() && isSelected())
                setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            else
                setTextSize(TypedValue.COMPLEX_UNIT_PX, orignalTextSize);
        }
    }

    @Override
    public boolean isFocused() {
        // While the marquee is on, the view always claims focus, whatever its real focus state.
        if (isMarquee)
            return true;

        return super.isFocused();
    }

    public MRTextView(Context context) {
        this(context, null);
    }

    public MRTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        if (attrs != null) {
            TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.MRTextView);
            if (values.hasValue(0)) {
                setBold(values.getBoolean(0, false));
            }
            if (values.hasValue(1)) {
                boldOnSelect = values.getBoolean(1, false);
            }
            if (values.hasValue(2)) {
                marqueeOnSelect = values.getBoolean(2, false);
            }
            if (values.hasValue(3)) {
                marqueeEnabled = values.getBoolean(3, false);
                // The marquee state is applied as the attribute is read.
                if (marqueeEnabled)
                    startMarquee();
                else
                    stopMarquee();
            }
            if (values.hasValue(4)) {
                selectedTextSize = values.getDimension(4, 0);
            }
            values.recycle();
        }
        // Read after all attributes, so it is the size set from XML rather than the selected size.
        orignalTextSize = getTextSize();
    }

}
