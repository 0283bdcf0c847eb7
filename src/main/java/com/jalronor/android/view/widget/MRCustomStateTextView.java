/*
 * TextView with two extra drawable states, highlight and current-selected, which can be set from
 * XML attributes or from the setters. Each setter refreshes the drawable state, which makes
 * onCreateDrawableState add the states. Both flags are written to a SavedState parcel on save and
 * restored through the setters.
 */
package com.jalronor.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalronor.android.R;

public class MRCustomStateTextView extends TextView {
	/**
	 * Single-state arrays merged into the drawable state when their flags apply.
	 */
	private static final int[] highlightState = { R.attr.state_highlight };
	private static final int[] currentSelectedState = { R.attr.state_currentselected };
	private boolean highlight = false;
	private boolean currentSelected = false;

	public MRCustomStateTextView(Context context) {
		this(context, null);
	}

	public MRCustomStateTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MRCustomStateTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Reads only attributes given explicitly, so unset ones leave the flags false without
		// calling the setters.
		if (attrs != null) {
			final TypedArray typedArray = context.obtainStyledAttributes(
					attrs, R.styleable.CustomViewState);
			if (typedArray != null) {
				if (typedArray.hasValue(R.styleable.CustomViewState_state_highlight)) {
					this.setHighlight(typedArray.getBoolean(R.styleable.CustomViewState_state_highlight, false));
				}
				if (typedArray.hasValue(R.styleable.CustomViewState_state_currentselected)) {
					this.setCurrentSelected(typedArray
							.getBoolean(R.styleable.CustomViewState_state_currentselected, false));
				}
				// The TypedArray is recycled after reading, as the platform requires.
				typedArray.recycle();
			}
		}
	}

	public final void setHighlight(boolean highlight) {
		// Acts only on a change; refreshDrawableState rebuilds the state so state-list drawables
		// update.
		if (this.highlight != highlight) {
			this.highlight = highlight;
			invalidate();
			refreshDrawableState();
		}
	}

	public final void setCurrentSelected(boolean currentSelected) {
		if (this.currentSelected != currentSelected) {
			this.currentSelected = currentSelected;
			invalidate();
			refreshDrawableState();
		}
	}

	@Override
	protected int[] onCreateDrawableState(int exraSpace) {
		int[] drawableState;
		// Asks for 2 extra slots, one for each custom state that may be merged.
		// mergeDrawableStates writes into the free trailing slots of the same array, so both
		// variables point at one array that holds every merged state. Highlight is added only
		// while the view is also selected; current-selected is added on its own.
		int[] baseState = super.onCreateDrawableState(exraSpace + 2);
		if ((this.highlight) && (isSelected())) {
			drawableState = baseState;
			mergeDrawableStates(drawableState, highlightState);
		} else {
			drawableState = baseState;
		}
		if (this.currentSelected) {
			baseState = drawableState;
			mergeDrawableStates(baseState, currentSelectedState);
		} else {
			baseState = drawableState;
		}
		return drawableState;
	}

	/**
	 * Carries both flags as boxed Booleans next to the superclass state.
	 */
	static class SavedState extends BaseSavedState {
		private boolean highLight = false;
		private boolean currentSelected = false;

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public final SavedState createFromParcel(Parcel parcel) {
				return new SavedState(parcel);
			}

			public final SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		/**
		 * Reads in the same order writeToParcel writes.
		 */
		private SavedState(Parcel parcel) {
			super(parcel);
			this.highLight = (Boolean) parcel.readValue(null);
			this.currentSelected = (Boolean) parcel.readValue(null);
		}

		@Override
		public void writeToParcel(Parcel parcel, int flags) {
			super.writeToParcel(parcel, flags);
			parcel.writeValue(Boolean.valueOf(this.highLight));
			parcel.writeValue(Boolean.valueOf(this.currentSelected));
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder
					.append("MRCustomStateTextView.SavedState{")
					.append(Integer.toHexString(System.identityHashCode(this)))
					.append(" highLight=").append(this.highLight)
					.append(" currentSelected=").append(this.currentSelected);
			return builder.toString();
		}

		/**
		 * Used by onSaveInstanceState to wrap the superclass state.
		 */
		SavedState(Parcelable superState) {
			super(superState);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable dummy = super.onSaveInstanceState();
		SavedState ss = new SavedState(dummy);
		ss.highLight = this.highlight;
		ss.currentSelected = this.currentSelected;
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Expects the state produced by onSaveInstanceState here.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		this.setHighlight(ss.highLight);
		this.setCurrentSelected(ss.currentSelected);
		requestLayout();
	}
}
