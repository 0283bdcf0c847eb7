/*
 * Shows, hides, focuses and auto-hides the views of several Binders stacked in one ViewGroup. Each
 * view is addressed by its child index, and sets of views are int bitmasks where bit i stands for
 * child i. addBinder creates a child view and tags it with a ViewItem that holds its per-view
 * settings. setVisibleViews is the one place that applies a new visible set, and showView,
 * hideView, toggleView, setViewFlags and the timer all pass through it. One main-thread Handler
 * message fires at the earliest auto-hide deadline, and key events and focus requests go to the
 * focused child or to the group itself.
 */
package com.ixraren.wallpaperplayer.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixraren.player.debug.Dumpable;
import com.ixraren.player.debug.Dumpper;
import com.ixraren.player.debug.Log;
import com.ixraren.player.view.Binder;
import com.ixraren.player.view.BinderParent;

import java.util.AbstractList;

/**
 * <pre>
 * Manages a ViewGroup that holds the views of MULTI {@link Binder}s.</br>
 * </pre>
 * 
 */
public class BinderParentImpl<E> implements BinderParent, View.OnFocusChangeListener, Dumpable {
    /** 该View在显示前先更新数据Update Data On Show*/
    public static final int VIEW_FLAG_UPDATE_ON_SHOW = 1;
    /** 使View失效，不响应显示View的请求*/
    public static final int VIEW_FLAG_DISABLE_SHOW = 2;

    /**
     * Key under which each child view stores its ViewItem via setTag/getTag; getItem reads it
     * back, so a child added some other way yields a null item.
     */
    private static final int VIEW_TAG = 0x21010123;
    private static final int MSG_TIMER = 1;

    private String mName;
    private String TAG, TAG2;

    private E mObject;
    private ViewGroup mViewGroup;
    /**
     * Bit i set means child i is disabled; setVisibleViews masks these bits out of every requested
     * set.
     */
    private int mDisableViews = 0;
    /**
     * Bit i set means child i is currently VISIBLE; an int only has room for indexes 0 to 31.
     */
    private int mVisibleViews = 0;
    /**
     * Focus state: 0 or more is the focused child index, -1 the group itself, -2 nothing, and -3
     * means the focused child was hidden while the group held focus, which makes requestFocus
     * return false.
     */
    private int mFocused = -2;
    /**
     * Uptime in milliseconds at which the pending MSG_TIMER fires, or Long.MAX_VALUE when none is
     * pending; setTimer only ever moves it earlier.
     */
    private long mTimeExpire = Long.MAX_VALUE;

    @SuppressLint("HandlerLeak")
    private Handler mMainHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_TIMER:
                Log.d(TAG, TAG2 + "handleMessage: MSG_HIDE");
                // Reset before rescheduling, because setTimer only accepts a deadline earlier than
                // this one, so the next deadline computed by hideViewsOnTimer can be armed.
                mTimeExpire = Long.MAX_VALUE;
                hideViewsOnTimer();
                break;
            }
        }
    };

    /**
     * Constructor
     * 
     * @param sTag - TAG
     * @param tag - object TAG
     * @param view - Parent view
     * @param object - object view related.
     */
    public BinderParentImpl(String sTag, String tag, ViewGroup view, E object) {
        mName = sTag;
        TAG = mName;
        TAG2 = tag;

        mViewGroup = view;
        // Lets onFocusChange hand focus that the group gains on to a child.
        mViewGroup.setOnFocusChangeListener(this);

        mObject = object;
    }

    /**
     * Add a child {@link Binder}<br/>
     * Add view to parent.<br/>
     * parent contain all binder's view.<br/>
     */
    public void addBinder(Binder<E> binder) {
        // A null convertView asks the binder to create the view. A view that already has a parent
        // is not added again, so it is only indexed if that parent is this group.
        View v = binder.getView(mObject, null, mViewGroup);
        // Starts hidden; only setVisibleViews makes it visible.
        v.setVisibility(View.INVISIBLE);
        if (v.getParent() == null) {
            mViewGroup.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        ViewItem item = new ViewItem();
        item.mBinder = binder;
        // A nested BinderParent gets focus and key events through its own routing instead of
        // through its raw view.
        if (binder instanceof BinderParent) {
            item.mBinderParent = (BinderParent) binder;
        }
        item.mView = v;

        v.setTag(VIEW_TAG, item);
    }

    public Binder<E> getBinder(int index) {
    	ViewItem item = getItem(index);
        return item != null ? item.mBinder : null;
    }

    public void setViewElapse(int index, long elapse) {
    	ViewItem item = getItem(index);
        if (item != null) {
            item.mElapse = elapse;
        }
    }

    public void setViewExpire(int index, long elapse) {
        // Only a currently visible child can get a deadline. The value is stored as is and
        // compared with SystemClock.uptimeMillis, so it acts as an absolute uptime; 0 or less arms
        // no timer and is skipped by hideViewsOnTimer.
        if (((1 << index) & mVisibleViews) == 0) {
            return;
        }

        ViewItem item = getItem(index);
        if (item != null) {
            item.mExpire = elapse;
            if (elapse > 0) {
                setTimer(elapse);
            }
        }
    }

    public void addViewExclusion(int indexCurrent, int indexShow) {
    	ViewItem item = getItem(indexCurrent);
        if (item != null) {
            // Records that showing indexCurrent must hide indexShow, because showView puts these
            // bits in its mask with a 0 value. Example: after addViewExclusion(1, 3), showView(1,
            // ...) clears bit 3.
            item.mExclusions |= 1 << indexShow;
        }
    }

    /**
     * 设置child-view的属性
     */
    public void setViewFlags(int index, int flags, int mask) {
        Log.d(TAG, TAG2 + "setViewFlags(" + index + ", " + flags + ", " + mask + ")");
        ViewItem item = getItem(index);
        if (item != null) {
            int oldf = item.mFlags;
            // Only bits in mask change. Example: mFlags 0b01, flags 0b10, mask 0b10 gives 0b11,
            // and change is then 0b10, the disable bit.
            item.mFlags &= ~mask;
            item.mFlags |= (flags & mask);
            int change = (oldf ^ item.mFlags);
            if ((change & VIEW_FLAG_DISABLE_SHOW) != 0) {
                int disable = 1 << index;
                // When the view is newly disabled, re-applying the current set lets the
                // mDisableViews filter hide it. Re-enabling only clears the bit and does not show
                // the view again.
                if ((oldf & VIEW_FLAG_DISABLE_SHOW) == 0) {
                    mDisableViews |= disable;
                    // hide disabled view.
                    setVisibleViews(mVisibleViews, mFocused);
                } else {
                    mDisableViews &= ~disable;
                }
            }
        }
    }

    public void setViewFlags(int index, int flag, boolean value) {
        // Sets the flag when value is true and clears it otherwise, leaving the other flags alone.
        setViewFlags(index, value ? flag : 0, flag);
    }

    public void setViewUpdateOnShow(int index, boolean value) {
        setViewFlags(index, VIEW_FLAG_UPDATE_ON_SHOW, value);
    }

    public void setViewEnabled(int index, boolean value) {
        setViewFlags(index, VIEW_FLAG_DISABLE_SHOW, !value);
    }

    public boolean setVisibleViews(int views, int focus) {
        Log.d(TAG, TAG2 + "setVisibleViews(" + views + ", " + focus + ") mFocused=" + mFocused + ", mVisibleViews="
                + mVisibleViews + ", mDisableViews=" + mDisableViews);
        // Disabled children are never shown, whatever the caller asks.
        views &= ~mDisableViews;
        Log.d(TAG, TAG2 + "setVisibleViews visibleViews filter by disabled " + views);

        // Children only get focus moves while the group or one of its descendants holds focus.
        boolean updateFocus = mViewGroup.hasFocus();
        boolean bRet = false;
        // When the set is unchanged, this returns true only if a focus move succeeded.
        if (views == mVisibleViews) {
            // Visible views is unchanged, just request focus to new focused
            if (updateFocus && (focus != mFocused)) {
                bRet = requestChildFocus(focus);
            }
            return bRet;
        }

        // Example: going from 0b011 to 0b110 gives changes 0b101, so child 0 is hidden, child 2 is
        // shown and child 1 is left alone.
        int changes = (mVisibleViews ^ views);
        mVisibleViews = views;

        long tm = SystemClock.uptimeMillis();
        long expire = Long.MAX_VALUE;
        for (int i = 0; i < 32; i++, changes >>= 1, views >>= 1) {
            if ((changes & 1) == 0) {
                continue;
            }

            ViewItem item = getItem(i);
            if (item == null) {
                continue;
            }

            if ((views & 1) == 0) {
                Log.d(TAG, TAG2 + "setVisibleViews hide " + i);
                if (mFocused == i) {
                    Log.d(TAG, TAG2 + "setVisibleViews lost focused " + i);
                    // Losing the focused child leaves -3 when focus is about to be re-homed below;
                    // otherwise it leaves -1, so keys go to the group itself.
                    mFocused = updateFocus ? (-3) : (-1);
                }
                item.mView.setVisibility(View.INVISIBLE);
                // Clearing the deadline keeps hideViewsOnTimer and dispatchKeyEvent from treating
                // the hidden child as auto-hiding.
                item.mExpire = 0;

            } else {
                Log.d(TAG, TAG2 + "setVisibleViews show " + i);

                if ((item.mFlags & VIEW_FLAG_UPDATE_ON_SHOW) != 0) {
                    // Passing the existing view lets the binder refresh it in place before it
                    // appears.
                    item.mBinder.getView(mObject, item.mView, mViewGroup);
                }
                item.mView.setVisibility(View.VISIBLE);

                // A positive mElapse arms auto-hide at now plus mElapse, and only the earliest
                // deadline drives the one timer. Example: at 1000 with elapses 3000 and 5000, the
                // timer is set for 4000.
                if (item.mElapse > 0) {
                    item.mExpire = item.mElapse + tm;
                    if (item.mExpire < expire) {
                        expire = item.mExpire;
                    }
                }
            }
        }
        // If nothing was armed, Long.MAX_VALUE never beats mTimeExpire, so the timer is left as it
        // is.
        setTimer(expire);
        if (updateFocus) {
            requestChildFocus(focus);
        }

        // Any change to the visible set reports true, whether or not the focus request succeeded.
        bRet = true;
        return bRet;
    }

    public boolean isViewVisible(int idx) {
        int bitmask = 1 << idx;
        return (mVisibleViews & bitmask) == bitmask;
    }

    public boolean setVisibleViews(int views, int mask, int focus) {
        // Only the masked bits come from views; the rest keep their current state. Example:
        // visible 0b1010, views 0b0001 and mask 0b0011 give 0b1001.
        views &= mask;
        views |= (mVisibleViews & ~mask);
        return setVisibleViews(views, focus);
    }

    public void hideAllViews() {
        // When every child is hidden while the group holds focus, requestChildFocus falls through
        // to focusing the group itself.
        setVisibleViews(0, -1);
    }

    public boolean showView(int index, boolean focused) {
    	ViewItem item = getItem(index);
        // The mask covers this child and its exclusions, while views has only this child's bit, so
        // the exclusions are hidden and other children are untouched.
        int mask = 1 << index;

        // show this view and hide its exclusions
        return setVisibleViews(mask, item.mExclusions | mask, focused ? index : -1);
    }

    public boolean hideView(int index) {
        int mask = 1 << index;
        return setVisibleViews(0, mask, -1);
    }

    public boolean toggleView(int index, boolean focused) {
        int mask = 1 << index;
        return (mVisibleViews & mask) == 0 ? showView(index, focused) : hideView(index);
    }

    public void updateView(int index) {
    	ViewItem item = getItem(index);
        // index must name a child added through addBinder, because its binder and view are used
        // directly.
        item.mBinder.getView(mObject, item.mView, mViewGroup);
    }

    public void updateAllViews() {
        for (int i = 0; i < mViewGroup.getChildCount(); i++) {
            updateView(i);
        }
    }

    public void updateAllVisibleViews() {
        int m = 1;
        // m moves along as bit i, so only children whose visible bit is set are refreshed.
        for (int i = 0; i < mViewGroup.getChildCount(); i++, m <<= 1) {
            if ((mVisibleViews & m) != 0) {
                updateView(i);
            }
        }
    }

    public int getFocusedIndex() {
        return mFocused;
    }

    /**
     * Returns the index that was hidden, or -1 when no child had focus or the visible set did not
     * change.
     */
    public int hideFocusedView() {
        int idx = -1;
        if (mFocused >= 0) {
            idx = mFocused;
            if (!hideView(mFocused)) {
                idx = -1;
            }
        }
        return idx;
    }

    private ViewItem getItem(int index) {
        ViewItem item;
        // An index at or past the child count throws IndexOutOfBoundsException.
        if ((index < mViewGroup.getChildCount())) {
            item = (ViewItem) mViewGroup.getChildAt(index).getTag(VIEW_TAG);
        } else {
            throw new IndexOutOfBoundsException("" + index);
        }

        return item;
    }

    private boolean requestChildFocus(int idx) {
        boolean hasFocus = false;
        Log.d(TAG, TAG2 + "requestChildFocus(" + idx + ") mFocused=" + mFocused);
        // The requested child is tried only when it is a non-negative index, not already focused
        // and visible.
        if (idx >= 0 && idx != mFocused && (((1 << idx) & mVisibleViews) != 0)) {
            ViewItem item = getItem(idx);
            if (item != null) {
                hasFocus = item.requestFocus();
                if (hasFocus) {
                    mFocused = idx;
                    Log.d(TAG, TAG2 + "requestChildFocus focused at " + mFocused);
                    return true;
                }
            }
        }

        // If a child is already focused, no request is made and the current focus is reported as
        // kept.
        if (mFocused >= 0) {
            // request focus old focused view.
            hasFocus = true;
            Log.d(TAG, TAG2 + "requestChildFocus focused at old " + mFocused);

        } else {
            if (mFocused < 0 && mVisibleViews != 0) {
                // request focus to last visible.
                int m = 1 << (mViewGroup.getChildCount() - 1);
                for (int i = mViewGroup.getChildCount() - 1; i >= 0; i--, m >>= 1) {
                    if ((mVisibleViews & m) == 0) {
                        continue;
                    }
                    ViewItem item = getItem(i);
                    if (item != null) {
                        hasFocus = item.requestFocus();
                        if (hasFocus) {
                            mFocused = i;
                            Log.d(TAG, TAG2 + "requestChildFocus focused at " + mFocused);
                            return true;
                        }
                    }
                }
            }

            // Last resort: focus the group itself (-1), or record -2 when the group cannot take
            // focus.
            if (mViewGroup.requestFocus()) {
                hasFocus = true;
                Log.d(TAG, TAG2 + "requestChildFocus focused at self");
                mFocused = -1;

            } else {
                hasFocus = false;
                Log.d(TAG, TAG2 + "requestChildFocus focused at none");
                mFocused = -2;
            }
        }
        return hasFocus;
    }

    /**
     * Drops each visible child whose positive deadline has passed and arms the timer for the
     * earliest deadline still ahead. Example: at 5000 with deadlines 4000 and 7000, the first
     * child is hidden and the timer is set for 7000.
     */
    private void hideViewsOnTimer() {
        int visibleViews = mVisibleViews;
        long tm = SystemClock.uptimeMillis();
        long expire = Long.MAX_VALUE;
        int m = 1;
        for (int i = 0; i < mViewGroup.getChildCount(); i++, m <<= 1) {
            if ((mVisibleViews & m) != 0) {
                ViewItem item = getItem(i);
                if (item != null && item.mExpire > 0) {
                    if (item.mExpire <= tm) {
                        visibleViews &= ~m;
                    } else if (item.mExpire < expire) {
                        expire = item.mExpire;
                    }
                }
            }
        }
        // Armed before setVisibleViews; that call only clears bits here, so it adds no deadline of
        // its own.
        setTimer(expire);
        setVisibleViews(visibleViews, -1);
    }

    private void setTimer(long expire) {
        if (expire < mTimeExpire) {
            Log.d(TAG, TAG2 + "setTimer " + (expire - SystemClock.uptimeMillis()));
            mMainHandler.removeMessages(MSG_TIMER);
            mTimeExpire = expire;
            mMainHandler.sendEmptyMessageAtTime(MSG_TIMER, mTimeExpire);
        }
    }

    @Override
    public boolean requestFocus() {
        Log.d(TAG, TAG2 + "requestFocus mFocused=" + mFocused);
        if (mFocused == -3) {
            return false;
        }
        int oldFocused = mFocused;
        // Clearing mFocused first makes requestChildFocus really re-request the old child instead
        // of treating it as already focused, and lets it fall back to other children if that
        // request fails.
        mFocused = -1;
        return requestChildFocus(oldFocused);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, TAG2 + "dispatchKeyEvent mFocused=" + mFocused);
        boolean bRet = false;
        if (mFocused >= 0) {
        	ViewItem item = getItem(mFocused);
            if (item != null) {
                bRet = item.dispatchKeyEvent(event);
                // A key handled by an auto-hiding child pushes its deadline to now plus mElapse.
                // The pending timer is not moved: when it fires, hideViewsOnTimer finds the later
                // deadline and re-arms.
                if (bRet && item.mExpire > 0) {
                    long expire = SystemClock.uptimeMillis() + item.mElapse;
                    if (expire > item.mExpire) {
                        item.mExpire = expire;
                    }
                }
            } else {
                Log.w(TAG, TAG2 + "dispatchKeyEvent mFocused is invalid (" + mFocused + ")");
            }
        } else if (mFocused == -1) {
            Log.d(TAG, TAG2 + "dispatchKeyEvent to self");
            bRet = mViewGroup.dispatchKeyEvent(event);
        }
        return bRet;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.d(TAG, TAG2 + "onFocusChange hasFocus=" + hasFocus);
        // Focus gained by the group is forwarded to a child; losing focus changes nothing here.
        if (hasFocus) {
            requestFocus();
        }
    }

    public int getVisibleViews() {
        return mVisibleViews;
    }

    /**
     * Per-child state kept as the child view's tag: binder, optional nested parent, auto-hide
     * elapse, absolute expiry (0 for none), exclusion bitmask and flags.
     */
    private class ViewItem implements Dumpable {
        Binder<E> mBinder;
        BinderParent mBinderParent;
        View mView;
        long mElapse;
        long mExpire;
        int mExclusions;
        int mFlags;

        boolean requestFocus() {
            return mBinderParent == null ? mView.requestFocus() : mBinderParent.requestFocus();
        }

        boolean dispatchKeyEvent(KeyEvent event) {
            return mBinderParent == null ? mView.dispatchKeyEvent(event) : mBinderParent.dispatchKeyEvent(event);
        }

        public String toString() {
            return "ViewItem-" + mBinder.getClass().getName();
        }

        @Override
        public void dump(Dumpper dumpper) {
            dumpper.dump("mBinder", mBinder);
            dumpper.dump("mBinderParent", mBinderParent);
            dumpper.dump("mView", mView);
            dumpper.dump("mElapse", mElapse);
            dumpper.dump("mExpire", mExpire);
            dumpper.dump("mExclusions", mExclusions);
            dumpper.dump("mFlags", mFlags);
        }
    }

    public void dump(Dumpper dumpper) {
        dumpper.dump("mDisableViews", mDisableViews);
        dumpper.dump("mVisibleViews", mVisibleViews);
        dumpper.dump("mViewGroup", mViewGroup);
        // Exposes the items as a list that reads the children through getItem on demand.
        dumpper.dump("mItems", new AbstractList<BinderParentImpl<E>.ViewItem>() {
            @Override
            public BinderParentImpl<E>.ViewItem get(int location) {
                return getItem(location);
            }

            @Override
            public int size() {
                return mViewGroup.getChildCount();
            }
        });
    }
}
