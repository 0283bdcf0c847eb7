package com.ixraren.wallpaperplayer.widget.menu;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The view of one cross selector item; it shows its data's text and is marked when it is the
 * current item.
 */
public class BaseCrossItemView extends TextView {
	private BaseCrossItemData mData;

	public BaseCrossItemView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(16, 8, 16, 8);
	}

	public void bind(BaseCrossItemData data) {
		mData = data;
		setText(data == null ? "" : data.getText());
	}

	public BaseCrossItemData getData() {
		return mData;
	}

	public void setCurrent(boolean current) {
		setSelected(current);
		setAlpha(current ? 1.0f : 0.6f);
	}
}
