/*
 * Binder that shows any entry as a blank View built from the stored context. It keeps no holder
 * and leaves updateView as the inherited no-op.
 */
package com.ixraren.player.view;

import android.content.Context;
import android.view.View;

import com.ixraren.player.debug.Dumpper;

public class EmptyBinder<E> extends BaseBinder<E, EmptyBinder<E>> {
    private Context mContext;

    public EmptyBinder(Context context) {
        mContext = context;
    }

    @Override
    public void dump(Dumpper dumpper) {
        dumpper.dump("mContext", mContext);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected View createView() {
        return new View(mContext);
    }

    /**
     * Null is cached as the holder tag, and the inherited updateView ignores it.
     */
    @Override
    protected EmptyBinder<E> getHolder(View convertView) {
        return null;
    }
}
