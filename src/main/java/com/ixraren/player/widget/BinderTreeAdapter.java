package com.ixraren.player.widget;

import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.view.Binder;

/**
 * A tree level whose item views are made by a Binder of its item type.
 */
public abstract class BinderTreeAdapter<E> extends TreeAdapter {
	private Binder<E> mBinder;

	protected void setBinder(Binder<E> binder) {
		mBinder = binder;
	}

	@Override
	public abstract E getItem(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mBinder.getView(getItem(position), convertView, parent);
	}
}
