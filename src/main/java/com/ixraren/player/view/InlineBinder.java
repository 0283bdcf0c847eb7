/*
 * Binder that looks up an existing child by id inside the parent given to getView instead of
 * creating a view, then fills that child in place.
 */
package com.ixraren.player.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.debug.Dumpper;

public abstract class InlineBinder<E, H> extends BaseBinder<E, H> {
	protected Context mContext;
	private int mViewId;

	protected InlineBinder(int viewId) {
		mViewId = viewId;
	}

	@Override
	public View createView(ViewGroup parent) {
		// The context is taken from the parent each time, so getContext returns null until the
		// first view has been created.
		mContext = parent.getContext();
		return parent.findViewById(mViewId);
	}

	@Override
	protected Context getContext() {
	    return mContext;
    }

	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump(mContext);
		dumpper.dump(mViewId);
	}
}
