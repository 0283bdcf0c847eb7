package com.ixraren.wallpaperplayer.view.standard.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The description row under a live schedule entry: the text, on several lines.
 */
public class DescItemBinder extends TextItemBinder<String> {

	public DescItemBinder(Context context) {
		super(context);
	}

	@Override
	public View createView(ViewGroup parent) {
		TextView text = (TextView) super.createView(parent);
		text.setSingleLine(false);
		text.setMaxLines(6);
		return text;
	}

	@Override
	protected CharSequence getText(String desc) {
		return desc;
	}
}
