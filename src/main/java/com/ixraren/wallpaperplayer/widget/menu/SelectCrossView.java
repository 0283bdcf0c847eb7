package com.ixraren.wallpaperplayer.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A cross selector: a row of columns (horizontal items), each with its own list of choices
 * (vertical items). Choosing a choice is reported to the onItemSelectedListener with the column
 * and choice indexes.
 */
public abstract class SelectCrossView extends LinearLayout {

	public interface onItemSelectedListener {
		void onItemSelected(BaseCrossItemView parent, int horIndex, BaseCrossItemView itemView, int verIndex);
	}

	protected onItemSelectedListener mOnItemSelectedListener;

	public SelectCrossView(Context context) {
		super(context);
	}

	public SelectCrossView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedListener(onItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
	}
}
