package com.ixraren.wallpaperplayer.view.standard.group;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.view.BaseBinder;

/**
 * A row of the program tree shown as one line of text (getText of the entry).
 */
abstract class TextItemBinder<E> extends BaseBinder<E, TextView> {
	private final Context mContext;

	TextItemBinder(Context context) {
		mContext = context.getApplicationContext();
	}

	@Override
	protected Context getContext() {
		return mContext;
	}

	@Override
	public View createView(ViewGroup parent) {
		TextView text = new TextView(mContext);
		text.setTextColor(Color.WHITE);
		text.setPadding(16, 8, 16, 8);
		text.setSingleLine(true);
		return text;
	}

	@Override
	protected TextView getHolder(View convertView) {
		return (TextView) convertView;
	}

	@Override
	protected void updateView(TextView holder, E entry) {
		holder.setText(getText(entry));
	}

	protected abstract CharSequence getText(E entry);

	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump("mContext", mContext);
	}
}
