package com.jalronor.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalronor.android.R;

/**
 * RelativeLayout with the two drawable states of MRCustomStateTextView, highlight and
 * currentselected, for list rows whose selector marks the focused and the playing entry.
 */
public class MRCustomStateRelativelayout extends RelativeLayout {
	private static final int[] highlightState = { R.attr.state_highlight };
	private static final int[] currentSelectedState = { R.attr.state_currentselected };
	private boolean highlight = false;
	private boolean currentSelected = false;

	public MRCustomStateRelativelayout(Context context) {
		this(context, null);
	}

	public MRCustomStateRelativelayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MRCustomStateRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomViewState);
			if (typedArray != null) {
				setHighlightEnabled(typedArray.getBoolean(R.styleable.CustomViewState_state_highlight, false));
				setCurrent(typedArray.getBoolean(R.styleable.CustomViewState_state_currentselected, false));
				typedArray.recycle();
			}
		}
	}

	public final void setHighlightEnabled(boolean highlight) {
		if (this.highlight != highlight) {
			this.highlight = highlight;
			invalidate();
			refreshDrawableState();
		}
	}

	public final boolean isHighlightEnabled() {
		return highlight;
	}

	public final void setCurrent(boolean currentSelected) {
		if (this.currentSelected != currentSelected) {
			this.currentSelected = currentSelected;
			invalidate();
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		// As in MRCustomStateTextView, highlight shows only while the row is also selected.
		if (highlight && isSelected()) {
			mergeDrawableStates(drawableState, highlightState);
		}
		if (currentSelected) {
			mergeDrawableStates(drawableState, currentSelectedState);
		}
		return drawableState;
	}
}
