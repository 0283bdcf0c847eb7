/*
 * Binder that inflates a fixed layout resource with the context given at construction; subclasses
 * supply the holder and the update logic.
 */
package com.ixraren.player.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.debug.Dumpper;

public abstract class SimpleBinder<E, H> extends BaseBinder<E, H> {
	protected Context mContext;

	private int mLayoutId;

	protected SimpleBinder(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}

	@Override
	public View createView(ViewGroup parent) {
		// No root is passed, so the layout's top-level layout params are not resolved against the
		// parent here.
		return View.inflate(mContext, mLayoutId, null);
	}

	@Override
	protected Context getContext() {
	    return mContext;
    }

	@Override
	public void dump(Dumpper dumpper) {
		dumpper.dump(mContext);
		dumpper.dump(mLayoutId);
	}
}
