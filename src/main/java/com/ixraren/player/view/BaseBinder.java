/*
 * Turns entries of type E into Android views for list-style adapters. getView either builds a new
 * view through the createView chain and caches its holder on it, or reuses the holder already
 * cached on a recycled view, and then fills the view through updateView. Each view is tagged with
 * its binder and its holder so that the static lookups can recover them later.
 */
package com.ixraren.player.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.debug.DebugLog;
import com.ixraren.player.debug.Dumpable;

public abstract class BaseBinder<E, H> implements Binder<E>, Dumpable {
    private static final String TAG = BaseBinder.class.getSimpleName();

    /**
     * The protected constructor keeps unrelated classes outside this package from creating
     * instances.
     */
    public static class Log extends DebugLog {
        protected Log() {
        }
    }

    public static final int VIEW_TAG_BINDER = 0x21010101;
    public static final int VIEW_TAG_HOLDER = 0x22020202;

    /**
     * Set by setDelayUpdate. When true, a newly created view is returned without being filled, and
     * only recycled views go through updateView.
     */
    private boolean mDelayUpdate = false;

    @Override
    public View getView(E entry, View convertView, ViewGroup parent) {
        Object holder = null;
        if (convertView == null) {
            convertView = createView(entry, parent);
            convertView.setTag(VIEW_TAG_BINDER, this);
            holder = getHolder(convertView);
            convertView.setTag(VIEW_TAG_HOLDER, holder);
            if (mDelayUpdate) {
                return convertView;
            }
        } else {
            holder = convertView.getTag(VIEW_TAG_HOLDER);
        }
        // Errors thrown by subclass update code are logged instead of rethrown, so one bad entry
        // still gives the adapter a view to show.
        try {
            updateView((H) holder, entry, parent);
        } catch (Throwable e) {
            Log.e(TAG, "getView", e);
        }
        return convertView;
    }

    /**
     * bindObject sees the entry before the other createView variants run, because those variants
     * do not receive it.
     */
    protected View createView(E entry, ViewGroup parent) {
        bindObject(entry);
        return createView(parent);
    }

    // Subclasses must override one of the createView variants; the defaults delegate to each other.
    protected View createView(ViewGroup parent) {
        return createView();
    }

    protected View createView() {
        return createView(null);
    }

    protected void bindObject(E entry) {
    }

    protected abstract Context getContext();

    protected abstract H getHolder(View convertView);

    protected void updateView(H holder, E entry, ViewGroup parent) {
        updateView(holder, entry);
    }

    protected void updateView(H holder, E entry) {
    }

    protected void setDelayUpdate() {
        mDelayUpdate = true;
    }

    /**
     * Both lookups read the tags set in getView, so a view that never passed through getView gives
     * null.
     */
    public static Binder<?> getBinderOfView(View view) {
        return (Binder<?>) view.getTag(VIEW_TAG_BINDER);
    }

    public static Object getHolderOfView(View view) {
        return view.getTag(VIEW_TAG_HOLDER);
    }
}
